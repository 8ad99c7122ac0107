/*
 * Binds QAModel messages to list rows. Each row view is inflated once, its child views are cached
 * in a Holder set as the view's tag, and every getView refills them from the message at that
 * position. The avatar is loaded through Glide tied to the activity, and the age text comes from
 * Utils.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.QAModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The question-and-answer thread of an order: each message with its author's avatar and name and
 * the time since it was sent.
 */
public class ListQAAdapter extends BaseAdapter {
    HomeActivity context;
    LayoutInflater inflater;
    /**
     * Kept by reference, so messages the caller adds show up after notifyDataSetChanged.
     */
    List<QAModel> listQA;

    public ListQAAdapter(HomeActivity context, List<QAModel> listQA) {
        this.context = context;
        this.listQA = listQA;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listQA.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Holder holder;
        // A null view means no row can be recycled; otherwise the recycled view's tag already
        // holds its Holder.
        if (v == null) {
            holder = new Holder();
            v = inflater.inflate(R.layout.item_qanda, parent, false);
            holder.imgAvatar = (CircleImageView) v.findViewById(R.id.imgAvatar);
            holder.tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            holder.tvMessage = (TextView) v.findViewById(R.id.tvMessage);
            holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            v.setTag(holder);
        } else
            holder = (Holder) v.getTag();

        QAModel qa = listQA.get(position);
        // Loading on every bind replaces the avatar a recycled row showed for another message.
        Glide.with(context).load(qa.getUserAvatar()).into(holder.imgAvatar);
        holder.tvUserName.setText(qa.getUserName());
        holder.tvMessage.setText(qa.getMessage());
        // created_at is UTC; this shows the age, e.g. "3 days".
        holder.tvTime.setText(Utils.converServetime(qa.getTime()));
        return v;
    }

    class Holder {
        CircleImageView imgAvatar;
        TextView tvUserName, tvMessage, tvTime;
    }
}
