/*
 * Lists the current user's tests stored in the local database, read once per view through the host
 * activity's database helper. Selecting a row writes a log entry with that test's server id and
 * opens LocalTestDetailFragment for it through the host activity. Creating the view also shows the
 * banner, sets fragment index 4 on the host, unlocks the swipe menu and logs the screen view.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListLocalTestAdapter;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListLocalTestFragment extends Fragment {
    ListLocalTestAdapter adapter;
    HomeActivity rootActivity;
    List<TestModel> listData =new ArrayList<>();
    LinearLayout lnNodata;
    UserModel user =new UserModel();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires HomeActivity as host; every later call in this fragment goes through
        // it.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootActivity.showBanner();
        View view =inflater.inflate(R.layout.fragment_list_local_test, container, false);
        ImageView imgLeft =view.findViewById(R.id.imgLeftAction);
        TextView tvTitle =view.findViewById(R.id.tvTitle);
        lnNodata =view.findViewById(R.id.lnNodata);
        TextView tvNodata =view.findViewById(R.id.tvNodata);
        tvNodata.setText(rootActivity.getString(R.string.noTest));
        tvTitle.setText(rootActivity.getString(R.string.myTest));
        ListView listView =view.findViewById(R.id.lvLocalTest);
        user.getDataFromShare(rootActivity);
        // The query is keyed by the logged-in user id, so user must be loaded from shared storage
        // first. The result replaces listData before the adapter is built on it.
        listData =rootActivity.getMyDbHelperV2().getTestHelperV2().getListOfTest(user.getUserId());
        rootActivity.setIndexFragment(4);
        rootActivity.unlockSwipeMenu();
        adapter =new ListLocalTestAdapter(rootActivity,listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                LogApiModel logApiModel =new LogApiModel(LogActionName.my_test_click_item);
                JSONObject data =new JSONObject();
                try {
                    // Only put can throw here; the log entry is still written if it does, with
                    // whatever data holds.
                    data.put("test_id",listData.get(i).getServerId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApiModel.setData(data);
                LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);

                // The clicked TestModel object itself is passed to the detail fragment.
                rootActivity.changeFragment(LocalTestDetailFragment.newInstant(listData.get(i)));
            }
        });
        // The no-data view is only made visible, once, from the size loaded above.
        if (listData.size()==0)
            lnNodata.setVisibility(View.VISIBLE);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootActivity.showMenu();
            }
        });
        LogApiModel logApi =new LogApiModel(LogActionName.show_my_test);
        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
        return view;
    }
}
