/*
 * Shows test feedback as an expandable list. Each group is a ResponseModel with a title and score,
 * and its children are that response's ProblemModel entries. Each child shows the problem, its
 * solution and a "View sample" link that opens a SampleDialog through the host HomeActivity's
 * support fragment manager. getGroup/getChild return null and every id is 0; the views read
 * listData by position directly.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.SampleDialog;
import com.zenrarel.ielts.speaking.test.model.ProblemModel;
import com.zenrarel.ielts.speaking.test.model.ResponseModel;

import java.util.List;

public class TestResponseAdapter extends BaseExpandableListAdapter {

    List<ResponseModel> listData;
    LayoutInflater inflater;
    HomeActivity mContext;
    int childCount = 0;


    public TestResponseAdapter(List<ResponseModel> listData, HomeActivity context) {
        this.listData = listData;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return listData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the size of the group's problem list.
        return listData.get(groupPosition).getListProblem().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_header_response, parent, false);
            GroupHolder holder = new GroupHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        }

        // Recycled group views reuse the GroupHolder stored in their tag.
        GroupHolder holder = (GroupHolder) convertView.getTag();
        ResponseModel item = listData.get(groupPosition);
        // A title "Fluency" with score 7 is shown as "Fluency : 7".
        holder.tvTitle.setText(item.getTitle() + " : " + item.getScrore());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_problem_solution, parent, false);
            ChildHolder holder = new ChildHolder();
            holder.tvProblem = (TextView) convertView.findViewById(R.id.tvProblem);
            holder.tvSolution = (TextView) convertView.findViewById(R.id.tvSolution);
            holder.tvSample = (TextView) convertView.findViewById(R.id.tvSample);
            convertView.setTag(holder);
        }

        final ProblemModel problem = listData.get(groupPosition).getListProblem().get(childPosition);

        ChildHolder holder = (ChildHolder) convertView.getTag();

        holder.tvProblem.setText(problem.getProblem());
        holder.tvSolution.setText(problem.getSolution());
        // The link text is built as bold, italic, underlined HTML on every bind.
        holder.tvSample.setText(Html.fromHtml("<b><i><u>" + "View sample" + "</u></i></b>"));
        // The sample link is hidden when the sample text is the word "null" in any letter case;
        // this compares the text, not a null reference.
        if (problem.getSampleText().equalsIgnoreCase("null")) holder.tvSample.setVisibility(View.GONE);
        else holder.tvSample.setVisibility(View.VISIBLE);

        // The listener is set again on every bind so that the captured problem matches the child
        // this recycled view now shows.
        holder.tvSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleDialog.NewInstanst(problem).show(mContext.getSupportFragmentManager(), "sample");
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can't be selected; only the sample link reacts to taps.
        return false;
    }

    class GroupHolder {
        TextView tvTitle;
    }

    class ChildHolder {
        TextView tvProblem, tvSolution;
        TextView tvSample;
    }
}
