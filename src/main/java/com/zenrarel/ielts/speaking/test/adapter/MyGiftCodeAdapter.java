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
import com.zenrarel.ielts.speaking.test.interact.InteractPickGiftCodeDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;

import java.util.List;

/**
 * The user's own gift codes with the number of uses left. When the list is opened to pick a code
 * for an order, each row has a use button that hands the code to the callback.
 */
public class MyGiftCodeAdapter extends BaseAdapter {
    HomeActivity context;
    LayoutInflater inflater;
    List<GiftCodeModel> mList;
    /**
     * Null when the list is only shown (gift-code screen); then the use button is hidden.
     */
    InteractPickGiftCodeDialog callBack;

    public MyGiftCodeAdapter(HomeActivity context, List<GiftCodeModel> list, InteractPickGiftCodeDialog callBack) {
        this.context = context;
        mList = list;
        this.callBack = callBack;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        View v = convertView;
        Holder holder;
        if (v == null) {
            holder = new Holder();
            v = inflater.inflate(R.layout.item_my_gift_code, parent, false);
            holder.imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
            holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            holder.tvDescription = (TextView) v.findViewById(R.id.tvDescription);
            holder.tvUseCode = (TextView) v.findViewById(R.id.tvUseCode);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        final GiftCodeModel giftCode = mList.get(position);
        // For example, discount 20 with code ABC held twice gives "Sale Off 20%" and "ABC (x2)".
        holder.tvTitle.setText("Sale Off " + giftCode.getDiscount() + "%");
        holder.tvDescription.setText(giftCode.getCode() + " (x" + giftCode.getNumOfUse() + ")");
        Glide.with(context).load(giftCode.getAvatar()).into(holder.imgAvatar);

        if (callBack == null) {
            holder.tvUseCode.setVisibility(View.GONE);
        } else {
            holder.tvUseCode.setVisibility(View.VISIBLE);
            // Set on every bind, so a recycled row hands on the code it now shows.
            holder.tvUseCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.choose_gift_code_click_usecode).convertToJson(), context);
                    callBack.onPickedGift(giftCode);
                }
            });
        }
        return v;
    }

    class Holder {
        ImageView imgAvatar;
        TextView tvTitle, tvDescription, tvUseCode;
    }
}
