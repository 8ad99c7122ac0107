/*
 * Binds TransactionModel rows. Each row view is inflated once, with its text views cached in a
 * Holder tag, and every getView sets the amount followed by unit, the description and the time
 * text of the entry at that position. Subclasses change only unit.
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
import com.zenrarel.ielts.speaking.test.model.TransactionModel;

import java.util.List;

/**
 * Rows of the wallet (diamond) history: signed amount, description and local time.
 */
public class ListTransactionAdapter extends BaseAdapter {
    HomeActivity context;
    LayoutInflater inflater;
    List<TransactionModel> mList;
    /**
     * Written after each amount; TransactionPointAdapter shows gold instead.
     */
    String unit = " $";

    public ListTransactionAdapter(HomeActivity context, List<TransactionModel> list) {
        this.context = context;
        // The caller's list is kept by reference, so rows it adds show after notifyDataSetChanged.
        mList = list;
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
            v = inflater.inflate(R.layout.item_transaction, parent, false);
            holder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
            holder.tvDescription = (TextView) v.findViewById(R.id.tvDescription);
            holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        TransactionModel trans = mList.get(position);
        // For example, an amount of 50 shows "50 $", or "50 Gold" in the gold subclass.
        holder.tvMoney.setText(trans.getAmount() + unit);
        holder.tvDescription.setText(trans.getDescription());
        // The time string is shown exactly as the model holds it.
        holder.tvTime.setText(trans.getTime());
        return v;
    }

    class Holder {
        TextView tvMoney, tvDescription, tvTime;
    }
}
