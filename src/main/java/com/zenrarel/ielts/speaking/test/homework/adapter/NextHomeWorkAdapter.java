/*
 * Binds a list of homework entries to list rows, inflating the row layout only when no view can be
 * reused and caching its four text views in a Holder kept as the view's tag. Each row shows the
 * entry's name and start and hides the end field. initPart then labels the row with the test
 * parts, mapping the test option number to a Roman-numeral label.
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
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;

import java.util.List;

public class NextHomeWorkAdapter extends BaseAdapter {
    /**
     * Read by position in getCount and getView, so it must not be null.
     */
    List<HomeWorkModel> listData;
    Context context;
    LayoutInflater inflater;

    public NextHomeWorkAdapter(List<HomeWorkModel> listData, Context context) {
        this.listData = listData;
        this.context = context;
        // The inflater is fetched once from the context and reused for every row.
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
        // A null convertView means there is no row to reuse, so the layout is inflated, its views
        // are looked up once, and the Holder is stored as the tag; a reused row takes its Holder
        // from the tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_homework, parent,
                    false);
            holder.tvName = convertView
                    .findViewById(R.id.tvName);
            holder.tvDate = convertView
                    .findViewById(R.id.tvDate);

            holder.tvStart = convertView
                    .findViewById(R.id.tvStart);
            holder.tvEnd = convertView
                    .findViewById(R.id.tvEnd);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HomeWorkModel data = listData.get(position);
        holder.tvName.setText(data.getName());
        holder.tvStart.setText("Start :" + data.getStart());
        holder.tvEnd.setText("End : Day " + data.getEnd());
        // The end field is hidden on every row, including recycled ones.
        holder.tvEnd.setVisibility(View.GONE);
        initPart(data,holder);
        return convertView;
    }

    /**
     * Picks the part label from the test option: 1 to 3 give I, II and III, 4 gives II&III, 5
     * gives FULL and 6 gives I&II. Any other value clears the label, so a recycled row never keeps
     * the previous entry's label.
     */
    void initPart(HomeWorkModel data,Holder holder){
        switch (data.getTestOption()){
            case 1:
                holder.tvDate.setText("I");
                break;
            case 2:
                holder.tvDate.setText("II");
                break;
            case 3:
                holder.tvDate.setText("III");
                break;
            case 4:
                holder.tvDate.setText("II&III");
                break;
            case 5:
                holder.tvDate.setText("FULL");
                break;
            case 6:
                holder.tvDate.setText("I&II");
                break;
            default:
                holder.tvDate.setText("");
                break;
        }
    }
    /**
     * Cache of a row's views, stored as that row's tag; tvDate holds the part label that initPart
     * writes.
     */
    class Holder {
        TextView tvName;
        TextView tvDate;
        TextView tvStart;
        TextView tvEnd;
    }
}
