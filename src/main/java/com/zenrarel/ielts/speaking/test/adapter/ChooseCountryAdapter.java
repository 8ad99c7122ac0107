/*
 * Checkbox-style list adapter for countries. Each row shows the country name, a flag image that
 * Glide loads from the model's avatar value, and a selected or unselected box. Tapping the row
 * background flips the model's selected flag between 0 and 1, tells the InteractSelectItem
 * listener which way it went, and redraws the box. The state lives in the CountryModel objects,
 * which the caller's list shares by reference, so it survives row recycling.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.model.CountryModel;

import java.util.List;

public class ChooseCountryAdapter extends BaseAdapter {
    Context context;
    List<CountryModel> mList;
    InteractSelectItem myInterface;
    LayoutInflater inflater;

    public ChooseCountryAdapter(Context context, List<CountryModel> mList, InteractSelectItem myInterface) {
        this.context = context;
        this.mList = mList;
        this.myInterface = myInterface;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        Holder holder = new Holder();
        View rowView;
        // A new row is inflated and its four child views are cached in a holder stored as the
        // row's tag; a recycled row reads that holder back.
        if(convertView == null){
            rowView = inflater.inflate(R.layout.item_choose_country,parent,false);
            holder.imgSelect = (ImageView) rowView.findViewById(R.id.imgSelect);
            holder.imgAvatar = (ImageView) rowView.findViewById(R.id.imgFlag);
            holder.tvNameCountry = (TextView) rowView.findViewById(R.id.tvCountryName);
            holder.lnBackground = (LinearLayout) rowView.findViewById(R.id.lnBackGround);
            rowView.setTag(holder);
        }else{
            rowView = convertView;
            holder = (Holder) rowView.getTag();
        }

        CountryModel country = mList.get(position);
        holder.tvNameCountry.setText(country.getCountryName());
        Glide.with(context).load(country.getAvatar()).into(holder.imgAvatar);
        // Zero means unselected and any other value draws the selected box, so each bind repaints
        // the box for this position instead of keeping a recycled row's old state.
        if(country.getSelected() == 0)
            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        else holder.imgSelect.setImageResource(R.drawable.cb_selected);

        final Holder finalHolder = holder;
        // The listener is replaced on every bind, so it always refers to the model at this
        // position and not one that a recycled row showed earlier. Example: tapping a country with
        // selected 0 sets it to 1, fires onSelected and turns the box to cb_selected; a second tap
        // sets it back to 0 and fires onUnSelected.
        holder.lnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(country.getSelected() == 0){
                    country.setSelected(1);
                    myInterface.onSelected();
                } else{
                    country.setSelected(0);
                    myInterface.onUnSelected();
                }
                if(country.getSelected() == 0){
                    finalHolder.imgSelect.setImageResource(R.drawable.cb_un_selected);
                } else finalHolder.imgSelect.setImageResource(R.drawable.cb_selected);
            }
        });


        return rowView;
    }



    class Holder{
        TextView tvNameCountry;
        ImageView imgAvatar,imgSelect;
        LinearLayout lnBackground;
    }
}
