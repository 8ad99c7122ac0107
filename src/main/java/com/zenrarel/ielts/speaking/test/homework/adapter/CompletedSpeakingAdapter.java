/*
 * Lists submitted homework. getView recycles rows through a tagged Holder and sets the name and
 * submitted date. initPart then fills the part label and the status text from the model's test
 * option and status codes.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;

import java.util.List;

public class CompletedSpeakingAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<HomeWorkModel> listData;

    public CompletedSpeakingAdapter(List<HomeWorkModel> listData, Context mcontext) {
        this.listData = listData;
        context = mcontext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder = new Holder();
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_homework, parent, false);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvStart = (TextView) view.findViewById(R.id.tvStart);
            holder.tvEnd = (TextView) view.findViewById(R.id.tvEnd);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // tvStart shows the submitted date, while tvDate is reused for the part label that
        // initPart sets.
        final HomeWorkModel model = listData.get(position);
        holder.tvName.setText(model.getName());
        holder.tvStart.setText(model.getStubmitedDate());
        initPart(model, holder);
        return view;
    }

    class Holder {
        TextView tvName;

        TextView tvDate;
        TextView tvStart;
        TextView tvEnd;
    }

    /**
     * Maps test options 1 to 6 to a part label; for example, 4 gives "II&III" and 6 gives "I&II".
     * Any other value clears the label, so a recycled row does not keep its old text.
     */
    void initPart(HomeWorkModel model, Holder holder) {
        switch (model.getTestOption()) {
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
        // Statuses -1 and 1 both show a blue "Submitted", and STATUS_CORRECTED shows a green
        // "Corrected". STATUS_CORRECTED must differ from -1 and 1, or these case labels clash and
        // the switch will not compile. Any other status leaves tvEnd unchanged, so it keeps
        // whatever a recycled row last showed.
        switch (model.getStatus()) {
            case -1:
                holder.tvEnd.setText("Submitted");
                holder.tvEnd.setTextColor(Color.parseColor("#08AAE9"));
                break;
            case 1:
                holder.tvEnd.setText("Submitted");
                holder.tvEnd.setTextColor(Color.parseColor("#08AAE9"));
                break;
            case HomeWorkModel.STATUS_CORRECTED:
                holder.tvEnd.setText("Corrected");
                holder.tvEnd.setTextColor(Color.parseColor("#09BF1E"));
                break;
        }
    }
}
