/*
 * Binds submitted samples to list rows that show the submitter's email, the creation date and the
 * score, reusing inflated rows through a Holder stored as the view tag. The type passed in is
 * kept, and the static constants name its values, but getView draws every type the same way.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.homework.SampleModel;

import java.util.List;

public class SampleAdapter extends BaseAdapter {
    /**
     * Type values: 1 for samples, 0 for others and -1 for all statuses. These are public and
     * static but not final.
     */
    public static int TYPE_SAMPLE = 1, TYPE_OTHER = 0, TYPE_ALL_STATUS = -1;
    int type;
    List<SampleModel> listData;
    Context context;
    LayoutInflater inflater;

    public SampleAdapter(List<SampleModel> listData, int type, Context context) {
        this.type = type;
        this.listData = listData;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listData.size();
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
        Holder holder = new Holder();
        // Inflates and caches views only for a new row; a recycled row reuses the Holder in its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sample, parent,
                    false);
            holder.tvName = convertView
                    .findViewById(R.id.tvName);
            // The date is written into the layout's tvTime view.
            holder.tvDate = convertView
                    .findViewById(R.id.tvTime);

            holder.tvScore = convertView
                    .findViewById(R.id.tvScore);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SampleModel data = listData.get(position);
        holder.tvName.setText(data.getEmail());
        holder.tvDate.setText(data.getCreatedDate());
        // A score that is null, or the literal text null in any letter case, shows as blank.
        // Clearing the field matters because a recycled row would otherwise keep the previous
        // score. For example, NULL gives an empty field and 6.5 shows as 6.5.
        if (data.getScore() != null && !data.getScore().equalsIgnoreCase("null")) {
            holder.tvScore.setText(data.getScore());
        } else {
            holder.tvScore.setText("");
        }
        return convertView;
    }

    class Holder {
        TextView tvName;
        TextView tvDate;
        TextView tvScore;
    }


}
