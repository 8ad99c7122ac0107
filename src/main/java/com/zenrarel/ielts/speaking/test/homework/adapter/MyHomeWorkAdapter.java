/*
 * Lists the homework assigned to the user, one row each with its name, end date, a label for the
 * test parts it covers and a coloured status. getView binds a recycled row and initPart sets the
 * parts label and status text, with later checks overriding earlier ones.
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

/***
 * @class MyHomeWorkAdapter  hiiện thị các homework äuộc gán đến user
 *
 */

public class MyHomeWorkAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<HomeWorkModel> listData;

    public MyHomeWorkAdapter(List<HomeWorkModel> listData, Context context) {
        this.listData = listData;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is filled only when a row is inflated; for a recycled view it is replaced
        // by the one kept in the tag.
        Holder holder = new Holder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_homework, parent, false);

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvStart = (TextView) convertView.findViewById(R.id.tvStart);
            holder.tvEnd = (TextView) convertView.findViewById(R.id.tvEnd);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        HomeWorkModel homework = listData.get(position);
        // Test activities get a "TEST : " prefix; the type check ignores case and a null type
        // counts as not a test.
        if (homework.getActivityType() != null && homework.getActivityType().equalsIgnoreCase(HomeWorkModel.TYPE_TEST))
            holder.tvName.setText("TEST : " + homework.getName());
        else
            holder.tvName.setText(homework.getName());
        String endDate = homework.getEnd();
        // tvStart is the view that shows the end date.
        holder.tvStart.setText("End :" + endDate);
        initPart(homework, holder);
        return convertView;
    }

    void initPart(HomeWorkModel homework, Holder holder) {
        // test option: which parts of the test the homework covers
        switch (homework.getTestOption()) {
            // tvDate shows the parts label: option 4, for example, gives "II&III", and any value
            // outside 1 to 6 clears it.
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
        // Status -1 is late, 0 not completed, 1 submitted, STATUS_CORRECTED corrected and -2 out
        // of date; any other value leaves the recycled view's text and colour unchanged.
        switch (homework.getStatus()) {
            case -1:
                holder.tvEnd.setText("Late");
                holder.tvEnd.setTextColor(Color.parseColor("#E96008"));
                break;
            case 0:
                holder.tvEnd.setText("Not completed");
                holder.tvEnd.setTextColor(Color.parseColor("#E1BB11"));
                break;
            case 1:
                holder.tvEnd.setText("Submitted");
                holder.tvEnd.setTextColor(Color.parseColor("#08AAE9"));
                break;
            case HomeWorkModel.STATUS_CORRECTED:
                holder.tvEnd.setText("Corrected");
                holder.tvEnd.setTextColor(Color.parseColor("#09BF1E"));
                break;
            case -2:
                holder.tvEnd.setText("Out of date");
                holder.tvEnd.setTextColor(Color.parseColor("#E13611"));
                break;
            default:
                break;
        }

        // An AI score replaces the status text, adding "& Corrected" when the status is corrected.
        if (homework.getHasAiRespose() == 1) {
            String message = "AI Scored";
            if (homework.getStatus() == HomeWorkModel.STATUS_CORRECTED)
                message = message + " & Corrected";
            holder.tvEnd.setText(message);
            holder.tvEnd.setTextColor(Color.parseColor("#09BF1E"));
        }
        // Checked last so it overrides both: a test homework with status 0, isTested 1 and an AI
        // response shows "Loaded Test".
        if (checkTestedButNotCompleted(homework)) {
            holder.tvEnd.setText("Loaded Test");
            holder.tvEnd.setTextColor(Color.parseColor("#E13611"));
        }
    }

    /***
     *
     * kiểm tra homework hoàn thành chưa. Vì homework da từng tong test qua thì đánh dấu false, khi nào nộp mới được đánh da hoan thanh
     * @param homework
     * @return
     */

    public boolean checkTestedButNotCompleted(HomeWorkModel homework) {


        // Submitted, corrected and late homework is never reported as loaded but incomplete.
        if (homework.getStatus() == 1
                || homework.getStatus() == HomeWorkModel.STATUS_CORRECTED
                || homework.getStatus() == -1)
            return false;

        // Otherwise only test activities qualify, and only when isTested is non-zero, so statuses
        // 0 and -2 can return true.
        if (homework.getActivityType() != null && homework.getActivityType().equalsIgnoreCase(HomeWorkModel.TYPE_TEST)) {
            if (homework.getIsTested() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * tvDate holds the parts label, tvStart the end date and tvEnd the status text.
     */
    class Holder {
        TextView tvName;
        TextView tvDate;
        TextView tvStart;
        TextView tvEnd;

    }
}
