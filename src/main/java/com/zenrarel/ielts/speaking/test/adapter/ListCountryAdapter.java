/*
 * Binds a list of CountryModel items to item_country rows, each showing the country name and a
 * flag image that Glide loads from the model's avatar value. getView reuses a Holder kept as the
 * row tag, so recycled rows skip the view lookups.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.CountryModel;

import java.util.List;

public class ListCountryAdapter extends BaseAdapter {
    HomeActivity mContext;
    /**
     * Backing list; its size is the row count, and getView indexes it by position.
     */
    List<CountryModel> listContry;
    LayoutInflater inflater;

    public ListCountryAdapter(HomeActivity mContext, List<CountryModel> listData) {
        this.mContext = mContext;
        this.listContry = listData;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listContry.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not looked up through the adapter; getView reads the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; recycled rows keep their Holder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country, parent, false);
            Holder holder = new Holder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgFlag);
            holder.tvCountryName = (TextView) convertView.findViewById(R.id.tvCountryName);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        CountryModel couurrent = listContry.get(position);
        holder.tvCountryName.setText(couurrent.getCountryName());
        // Glide loads into the reused ImageView each time, so a recycled row gets the image for
        // its current position.
        Glide.with(mContext).load(couurrent.getAvatar()).into(holder.imgAvatar);
        return convertView;
    }

    /**
     * View references for one country row.
     */
    class Holder {
        ImageView imgAvatar;
        TextView tvCountryName;
    }
}
