/*
 * Binds a list of filter options to checkbox rows. Each row shows the option's title and a checked
 * or unchecked icon taken from its selected flag. Tapping a row flips that flag on the shared
 * model and tells the InteractSelectItem listener. Because the flag lives on the model, a row
 * rebuilt later shows the same state.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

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
import com.zenrarel.ielts.speaking.test.model.FilterOptionModel;

import java.util.List;

public class ChooseOptionAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<FilterOptionModel> listTestOption;
    InteractSelectItem myInterface;

    public ChooseOptionAdapter(Context mcontex, List<FilterOptionModel> listTestOption, InteractSelectItem myInterface) {
        context = mcontex;
        this.listTestOption = listTestOption;
        this.myInterface = myInterface;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listTestOption.size();
    }

    /**
     * Items are not exposed through getItem or getItemId; rows are bound straight from
     * listTestOption by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh Holder is built on every call but kept only when a new row is inflated. A
        // recycled row reuses the Holder stored in its tag.
        Holder holder = new Holder();
        if (view == null) {
            view = inflater.inflate(R.layout.item_choose_test, parent, false);
            holder.imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
            holder.tvTest = (TextView) view.findViewById(R.id.tvTest);
            holder.lnBackground = (LinearLayout) view.findViewById(R.id.lnBackGround);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final FilterOptionModel testOption = listTestOption.get(position);

        holder.tvTest.setText(testOption.getTitle());
        // Only 0 counts as unselected; any other value shows the checked icon.
        if (testOption.getSelected() == 0) {
            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        } else {
            holder.imgSelect.setImageResource(R.drawable.cb_selected);
        }
        final Holder finalHolder = holder;
        // The listener is replaced on every bind, so a recycled row acts on the option now at this
        // position, not the one it showed before.
        holder.lnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between 0 and 1, and a nonzero value other than 1 also becomes 0. The
                // listener is told before the icon is redrawn.
                if (testOption.getSelected() == 0) {
                    testOption.setSelected(1);
                    myInterface.onSelected();
                } else {
                    testOption.setSelected(0);
                    myInterface.onUnSelected();
                }
                if (testOption.getSelected() == 0) {
                    finalHolder.imgSelect.setImageResource(R.drawable.cb_un_selected);
                } else {
                    finalHolder.imgSelect.setImageResource(R.drawable.cb_selected);
                }
            }
        });

        return view;
    }

    class Holder {
        ImageView imgSelect;
        TextView tvTest;
        LinearLayout lnBackground;
    }


}
