/*
 * List adapter that shows each string of a band list as one item_band row and reuses recycled row
 * views through a holder kept in the row's tag.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;

import java.util.List;

public class BandScoreAdapter extends BaseAdapter {
    List<String> listBand;
    LayoutInflater inflater;
    HomeActivity mContext;

    /**
     * The caller's list is kept by reference, so later changes to it appear when the list view
     * next refreshes.
     */
    public BandScoreAdapter(HomeActivity context,List<String> listBand) {
        this.mContext = context;
        this.listBand = listBand;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return listBand.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder = new Holder();
        View rowView;
        // Only a new row is inflated and has its view looked up; a recycled row already carries
        // its holder in its tag, which avoids findViewById on every scroll.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_band, viewGroup, false);
            holder.tvBand = (TextView) rowView.findViewById(R.id.tvBand);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (Holder) rowView.getTag();
        }

        // The text is set on every call because a recycled row still shows the band of the
        // position it displayed last.
        String temp = listBand.get(i);

        holder.tvBand.setText(temp);
        return rowView;
    }

    class Holder {
        TextView tvBand;
    }
}
