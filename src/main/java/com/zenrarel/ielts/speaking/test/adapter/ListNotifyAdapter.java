/*
 * Binds NotifyModel entries to notification rows. For each row it loads the avatar with Glide,
 * renders the message from HTML, formats the server time, and shows unread items (status 0) in
 * bold. The holder is stored on the row's tag, so views are looked up only when a row is first
 * inflated.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.NotifyModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListNotifyAdapter extends BaseAdapter {
    Context context ;
    List<NotifyModel> listNotify ;
    LayoutInflater inflater ;

    public ListNotifyAdapter(Context context , List<NotifyModel> listNotify){
        this.context = context ;
        this.listNotify = listNotify ;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class Holder {
        CircleImageView imgAvatar ;
        TextView tvMessage , tvTime;
        LinearLayout lnBackground ;
    }

    @Override
    public int getCount() {
        return listNotify.size();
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
        // A fresh Holder is filled only when inflating, and a reused row swaps it for the one
        // stored in its tag.
        Holder holder = new Holder();
        if (v == null) {
            v = inflater.inflate(R.layout.item_notify, parent, false);
            holder.imgAvatar = (CircleImageView) v.findViewById(R.id.imgAvatar);
            holder.tvMessage = (TextView) v.findViewById(R.id.tvMessage);
            holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            holder.lnBackground = (LinearLayout) v.findViewById(R.id.lnBackGround);
            v.setTag(holder);
        }else
            holder = (Holder) v.getTag();

        NotifyModel nm = listNotify.get(position);
        // Glide loads the avatar URL into this row's image view.
        Glide.with(context).load(nm.getAvatar()).into(holder.imgAvatar);
        // The message is parsed as HTML, so its markup shows as styled text.
        holder.tvMessage.setText(Html.fromHtml(nm.getMessage()));
        holder.tvTime.setText(Utils.converServetime(nm.getCreatedTime()));
        // unread notifications are shown in bold
        if (nm.getStatus() == 0){
            holder.tvMessage.setTypeface(null , Typeface.BOLD);
        }else
            holder.tvMessage.setTypeface(null , Typeface.NORMAL);
        return v;
    }
}
