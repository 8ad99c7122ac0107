/*
 * Lists topic titles, one item_topic_vip row per TestTopicModel, with the title as the only bound
 * field.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.TestTopicModel;

import java.util.List;

public class TopicVipAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mContext;
    List<TestTopicModel> mList;

    public TopicVipAdapter(Context mContext, List<TestTopicModel> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view gets the new holder stored in its tag; a recycled view replaces it with the
        // holder from its tag, so tvTopic always points at this view's TextView.
        Holder holder = new Holder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic_vip,parent,false);
            holder.tvTopic = (TextView) convertView.findViewById(R.id.tvTopic);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        TestTopicModel model = mList.get(position);
        holder.tvTopic.setText(model.getTitle());
        return convertView;
    }

    class Holder{
        TextView tvTopic;
    }
}
