/*
 * Binds ChatConversationModel entries to inbox rows. A row view is inflated once and its avatar
 * and text views are cached in a Holder tag. Every getView then refills them from the entry at
 * that position: the avatar through Glide tied to the activity, and the age text through the same
 * Utils conversion that the Q&A thread uses.
 */
package com.zenrarel.ielts.speaking.test.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.ChatConversationModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The support inbox: one row per user with the avatar, the name, the last message and its age.
 */
public class ChatConversationAdapter extends BaseAdapter {
    HomeActivity context;
    LayoutInflater inflater;
    /**
     * Kept by reference, so conversations the caller adds or changes show up after
     * notifyDataSetChanged.
     */
    List<ChatConversationModel> listConversation;

    public ChatConversationAdapter(HomeActivity context, List<ChatConversationModel> listConversation) {
        this.context = context;
        this.listConversation = listConversation;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listConversation.size();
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
            v = inflater.inflate(R.layout.item_list_chat_conversation, parent, false);
            holder.imgAvatar = (CircleImageView) v.findViewById(R.id.imgAvatar);
            holder.tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            holder.tvMessage = (TextView) v.findViewById(R.id.tvMessage);
            holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            v.setTag(holder);
        } else
            holder = (Holder) v.getTag();

        ChatConversationModel model = listConversation.get(position);
        // Loading on every bind replaces the avatar that a recycled row showed for another user.
        Glide.with(context).load(model.getAvatar()).into(holder.imgAvatar);
        holder.tvUserName.setText(model.getDisplayName());
        holder.tvMessage.setText(model.getMessage());
        holder.tvTime.setText(Utils.converServetime(model.getTime()));
        return v;
    }

    class Holder {
        CircleImageView imgAvatar;
        TextView tvUserName, tvMessage, tvTime;
    }
}
