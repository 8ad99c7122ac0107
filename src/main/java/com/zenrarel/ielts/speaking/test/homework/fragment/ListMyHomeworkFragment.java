/*
 * Loads the user's homework for one status and shows it in reversed server order, guarding opening
 * of items behind a premium check. newInstant stores the status both in a field and in the
 * arguments Bundle, and onCreateView reads it back from the Bundle, so the value survives the
 * system re-creating the fragment. loadDataApi picks one of two list requests by the user's
 * distribute code, parses "activities" into a new list off the UI thread and swaps it into the
 * adapter's list on the UI thread.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.MyHomeWorkAdapter;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMyHomeworkFragment extends Fragment {

    HomeActivity rootActivity;
    UserModel user;
    ListView lvHomework;
    MyHomeWorkAdapter adapter;
    /**
     * Backing list shared with the adapter; only replaced in content, on the UI thread.
     */
    List<HomeWorkModel> listData = new ArrayList<>();
    int status;
    TextView tvNodata;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        user = UserModel.getUserFromShare(rootActivity);
    }

    /**
     * The Bundle copy is what a re-created instance sees, since the field assignment is lost then.
     */
    public static ListMyHomeworkFragment newInstant(int status) {
        ListMyHomeworkFragment myFragment = new ListMyHomeworkFragment();
        myFragment.status = status;
        Bundle args = new Bundle();
        args.putInt("status", status);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_homework, container, false);
        if (getArguments() != null) {
            // Falls back to the current field value when the Bundle has no "status" key.
            status = getArguments().getInt("status", status);
        }
        initView(rootView);
        adapter = new MyHomeWorkAdapter(listData, rootActivity);
        lvHomework.setAdapter(adapter);
        lvHomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeWorkModel model = listData.get(position);
                if (user.checkFuntionCode("1")) {
                    rootActivity.changeFragment(HomeworkDetailHomeFragment.newInstant(listData.get(position)));
                } else {
                    // Unlike the class list screen, there is no tested-but-not-completed check
                    // here, so non-premium users reach detail for any status other than 0 or -2.
                    if (user.getMonthlyVip() <= 0 && (model.getStatus() == 0 || model.getStatus() == -2)) {
                        rootActivity.showWarningPremiumVersion(true);
                    } else {
                        rootActivity.changeFragment(HomeworkDetailHomeFragment.newInstant(listData.get(position)));
                    }
                }
            }
        });
        loadDataApi();
        return rootView;
    }


    /**
     * Shows the loading indicator and starts a worker thread that sends the list request with a
     * callback which hides the indicator and updates the list or shows an error toast.
     */
    void loadDataApi() {
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new FormBody.Builder()
                        .build();
                final Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            rootActivity.hideLoading();
                            final String body = response.body().string();
                            // Throws if "activities" is absent or not an array; the catch below
                            // reports it with a toast.
                            JSONArray arr = new JSONObject(body).getJSONArray("activities");
                            // Parsed into a separate list so listData is untouched until the
                            // UI-thread swap.
                            final List<HomeWorkModel> newData = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                HomeWorkModel model = new HomeWorkModel();
                                model.initFromJson(arr.getJSONObject(i));
                                newData.add(model);
                            }
                            // Reverses the server's order before display.
                            Collections.reverse(newData);
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listData.clear();
                                    listData.addAll(newData);
                                    adapter.notifyDataSetChanged();
                                    // Empty-state text is shown when the response held no
                                    // activities.
                                    if (listData.size() == 0) {
                                        tvNodata.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNodata.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } catch (final Exception ex) {
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ex.printStackTrace();
                                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                                }
                            });
                        }
                    }
                };
                // Both branches send a request: an empty or "CPN" distribute code uses the
                // standard list, any other code is passed to the experiment variant.
                if (user.getDistributeCode().equalsIgnoreCase("") || user.getDistributeCode().contains("CPN")) {
                    ConnectUtils.connectGetApi(APIHelper.getListHomeWork(user.getEmail(), status), callback);
                } else {
                    ConnectUtils.connectGetApi(APIHelper.getListHomeWorkForExperiment(user.getEmail(), user.getDistributeCode(), status), callback);
                }
            }
        }).start();
    }

    void initView(View rootView) {
        lvHomework = rootView.findViewById(R.id.lvListHomework);
        tvNodata = rootView.findViewById(R.id.tvNodata);
    }
}
