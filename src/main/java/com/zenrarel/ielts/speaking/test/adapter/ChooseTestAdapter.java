/*
 * List adapter for test options, where each row shows the option title and a checkbox image.
 * Tapping the row background toggles the TestOption's selected flag between 0 and 1, reports the
 * change to the InteractSelectItem listener with onSelected or onUnSelected, and repaints the box
 * at once. The flag is kept on the model objects, which the caller's list shares by reference.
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

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.model.TestOption;

import java.util.List;

public class ChooseTestAdapter extends BaseAdapter {
    Context context;
    List<TestOption> listTestOption;
    InteractSelectItem myInterface;
    LayoutInflater inflater;

    public ChooseTestAdapter(Context context, List<TestOption> listTestOption, InteractSelectItem myInterface) {
        this.context = context;
        this.listTestOption = listTestOption;
        this.myInterface = myInterface;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listTestOption.size();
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
        // Only a new row is inflated; the holder with the title, checkbox and background views
        // rides in the row tag, so a recycled row skips the lookups.
        if(convertView == null){
            rowView = inflater.inflate(R.layout.item_choose_test,parent,false);
            holder.imgSelect = (ImageView) rowView.findViewById(R.id.imgSelect);
            holder.tvTest = (TextView) rowView.findViewById(R.id.tvTest);
            holder.lnBackground = (LinearLayout) rowView.findViewById(R.id.lnBackGround);
            rowView.setTag(holder);
        }else{
            rowView = convertView;
            holder = (Holder) rowView.getTag();
        }

        TestOption testOption = listTestOption.get(position);
        holder.tvTest.setText(testOption.getTitle());
        // Zero draws the empty box and any other value the checked one; the repaint matters
        // because a recycled row still shows the previous option's state.
        if(testOption.getSelected() == 0)
            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        else holder.imgSelect.setImageResource(R.drawable.cb_selected);

        final Holder finalHolder = holder;
        // A fresh listener on each bind captures this position's option, so a recycled row never
        // toggles the model it displayed before. The flag is flipped before the icon is chosen, so
        // the icon always shows the new value.
        holder.lnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(testOption.getSelected() == 0){
                    testOption.setSelected(1);
                    myInterface.onSelected();
                } else{
                    testOption.setSelected(0);
                    myInterface.onUnSelected();
                }
                if(testOption.getSelected() == 0){
                    finalHolder.imgSelect.setImageResource(R.drawable.cb_un_selected);
                } else finalHolder.imgSelect.setImageResource(R.drawable.cb_selected);
            }
        });
        return rowView;
    }



    class Holder{
        TextView tvTest;
        ImageView imgSelect;
        LinearLayout lnBackground;
    }
}
