/*
 * Lists service packs, each with a checkbox image and an info icon, and reports taps through a
 * ChoseServicePackDialog callback. The selection state is kept on the ServicePackModel objects.
 * The click listener flips that flag, and getView redraws the checkbox from it on every bind, so
 * the two stay consistent. Any pack except the base one can be toggled, while tapping the base
 * pack only shows a toast. Without a callback, the rows still display, but tapping the container
 * does nothing and the info icon does nothing.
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

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackDialog;
import com.zenrarel.ielts.speaking.test.model.ServicePackModel;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.util.List;

public class ListServicePackAdapter extends BaseAdapter {
    HomeActivity mContext ;
    List<ServicePackModel> listPack ;
    LayoutInflater inflater ;
    ChoseServicePackDialog.InteractServicePackAdapter callback ;
    public ListServicePackAdapter(HomeActivity context , List<ServicePackModel> list , ChoseServicePackDialog.InteractServicePackAdapter callback){
        this.mContext = context ;
        this.listPack = list ;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback ;
    }

    @Override
    public int getCount() {
        return listPack.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null){
            v = inflater.inflate(R.layout.item_service , parent , false );
            Holder newHolder = new Holder();
            newHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            newHolder.tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            newHolder.imgSelect = (ImageView) v.findViewById(R.id.imgSelect);
            newHolder.imgInfo = (ImageView) v.findViewById(R.id.imgInfo);
            newHolder.lnContainer = (LinearLayout) v.findViewById(R.id.lnContainer);
            v.setTag(newHolder);
        }
        // Final so that the container's click listener can change this row's checkbox image.
        final Holder holder = (Holder) v.getTag();

        final ServicePackModel pack = listPack.get(position);
        holder.tvTitle.setText(pack.getTitle());
        // Appending a space turns the price into text for setText.
        holder.tvPrice.setText(pack.getPrice()+" ");
        // The checkbox is redrawn from the model on every bind, so a reused row shows the current
        // pack's state.
        if (pack.isSelected() ){
            holder.imgSelect.setImageResource(R.drawable.cb_selected);
        }else {
            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        }
        // Set on every bind with this row's position, and the tap is ignored when there is no
        // callback.
        holder.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onDetail(position);
            }
        });

        if (callback!= null){
            // Attached only when a callback exists. The callback never changes after construction,
            // so every bind either resets this listener or never sets one.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a non-base pack, the model flag and the image flip together. The
                    // callback is told only afterwards, so it sees the new selection state.
                    if ( pack.getType() != UrlHelper.BASE_SERVICE){
                        if (pack.isSelected()){
                            pack.setSelected(false);
                            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
                        }else {
                            pack.setSelected(true);
                            holder.imgSelect.setImageResource(R.drawable.cb_selected);
                        }
                        // Reports only the position, so the receiver must read the pack from its
                        // own list to learn the new state.
                        callback.onClickItem(position);
                    }else {
                        // the base pack cannot be deselected
                        Utils.showShortToast(mContext ,  mContext.getResources().getString(R.string.baserPackRequire));
                    }
                }
            });
        }

        return v;
    }

    /**
     * Caches the row's views, stored in the row's tag when it is inflated.
     */
    class Holder {
        TextView tvTitle , tvPrice ;
        ImageView imgSelect , imgInfo;
        LinearLayout lnContainer ;
    }

}
