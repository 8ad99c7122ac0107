/*
 * Shows one combined request's homework list and class list, and lets the user narrow the homework
 * by class and status through a filter dialog. onAttach caches the host activity and the stored
 * user. onCreateView wires an adapter over listData and starts loadDataApi. The response fills
 * listClass and the full list listBaseData on a worker thread, then copies listBaseData into
 * listData on the UI thread. filterCallback later rebuilds listData from listBaseData, so
 * listBaseData stays the unfiltered source and listData is only ever the filtered view the adapter
 * draws.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.MyHomeWorkAdapter;
import com.zenrarel.ielts.speaking.test.homework.dialog.HomewordFilterDialog;
import com.zenrarel.ielts.speaking.test.homework.interact.InteractFilterHomework;
import com.zenrarel.ielts.speaking.test.model.ClassModel;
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

public class ListHomeworkAndClassFragment extends Fragment {

    /**
     * Cast in onAttach, so a host that is not a HomeActivity throws ClassCastException there.
     */
    HomeActivity rootActivity;
    UserModel user;
    ListView lvHomework;
    MyHomeWorkAdapter adapter;
    /**
     * Full parsed result in reversed server order; every filter pass restarts from this copy.
     */
    List<HomeWorkModel> listBaseData = new ArrayList<>();
    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    List<HomeWorkModel> listData = new ArrayList<>();
    /**
     * Sent with the list request; set only by newInstant and not written to the arguments Bundle.
     */
    int status;
    TextView tvNodata, tvFilter;
    /**
     * Handed to the filter dialog so it reopens on the tab the user last used; updated by
     * filterCallback.
     */
    int lastSelectedTab = 0;
    LinearLayout lnFilter;
    /**
     * Classes from the response; its size is the denominator of the class count in the filter
     * label.
     */
    List<ClassModel> listClass = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        user = UserModel.getUserFromShare(rootActivity);
    }

    public static ListHomeworkAndClassFragment newInstant(int status) {
        ListHomeworkAndClassFragment myFragment = new ListHomeworkAndClassFragment();
        myFragment.status = status;
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_homework_and_class, container, false);
        initView(rootView);
        // The adapter is built over listData before loading starts, so the list is empty until the
        // response arrives.
        adapter = new MyHomeWorkAdapter(listData, rootActivity);
        lvHomework.setAdapter(adapter);
        lvHomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeWorkModel model = listData.get(position);
                // Users for whom checkFuntionCode("1") holds open the detail screen with no
                // premium or completion check.
                if (user.checkFuntionCode("1")) {
                    rootActivity.changeFragment(HomeworkDetailHomeFragment.newInstant(listData.get(position)));
                } else {
                    // Users with monthlyVip of zero or less get the premium warning for items
                    // whose status is 0 or -2.
                    if (user.getMonthlyVip() <= 0 && (model.getStatus() == 0 || model.getStatus() == -2)) {
                        rootActivity.showWarningPremiumVersion(true);
                    } else if (adapter.checkTestedButNotCompleted(model)) {
                        rootActivity.showErrorDialog("This test is loaded but not completed. Please contact admin to reset it!");
                    } else {
                        rootActivity.changeFragment(HomeworkDetailHomeFragment.newInstant(listData.get(position)));
                    }
                }
            }
        });
        // Runs on every view creation, so returning to this fragment reloads and resets the filter
        // label.
        loadDataApi();
        return rootView;
    }


    /**
     * Shows the loading indicator, then on a new thread builds the response callback and issues
     * the GET only when the distribute code is empty or contains "CPN"; any other code just hides
     * the indicator and leaves the list unchanged.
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
                        // OkHttp delivers callbacks off the main thread, so the hide and toast are
                        // posted to the UI thread.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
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
                            JSONObject object = new JSONObject(body);
                            // getJSONArray throws if "classes" is missing or not an array; the
                            // catch below turns that into the error toast.
                            JSONArray arr = object.getJSONArray("classes");
                            // Both lists are cleared before refilling so a repeated load does not
                            // duplicate entries; the static FragmentChooseClass.listOption is also
                            // reset to a new empty list here.
                            listClass.clear();
                            listBaseData.clear();
                            FragmentChooseClass.listOption = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                ClassModel model = new ClassModel();
                                model.initDataFromJson(arr.getJSONObject(i));
                                listClass.add(model);
                            }
                            arr = object.getJSONArray("result");
                            for (int i = 0; i < arr.length(); i++) {
                                HomeWorkModel model = new HomeWorkModel();
                                model.initFromJson(arr.getJSONObject(i));
                                listBaseData.add(model);
                            }
                            // Reverses the server's "result" order before display.
                            Collections.reverse(listBaseData);
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listData.clear();
                                    listData.addAll(listBaseData);
                                    adapter.notifyDataSetChanged();
                                    // A fresh load shows everything selected, e.g. three classes
                                    // give "Filter: class (3/3) status (5/5)"; lastSelectedTab is
                                    // not reset.
                                    tvFilter.setText("Filter: class (" + listClass.size() + "/" + listClass.size() + ") status (5/5)");
                                    if (listBaseData.size() == 0) {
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
                if (user.getDistributeCode().equalsIgnoreCase("") || user.getDistributeCode().contains("CPN")) {
                    ConnectUtils.connectGetApi(APIHelper.getListHomeWorkAndClass(user.getEmail(), status), callback);
                } else {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootActivity.hideLoading();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Binds the views; tapping the filter row opens the dialog with the current classes and last
     * tab.
     */
    void initView(View rootView) {
        tvFilter = rootView.findViewById(R.id.tvFilter);
        lvHomework = rootView.findViewById(R.id.lvListHomework);
        tvNodata = rootView.findViewById(R.id.tvNodata);
        lnFilter = rootView.findViewById(R.id.lnFilter);
        lnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomewordFilterDialog.newInstant(filterCallback, listClass, lastSelectedTab).show(getChildFragmentManager(), "");
            }
        });
    }

    /**
     * Receives the chosen class and status ids as comma-separated strings plus the selected
     * counts, then rebuilds listData from listBaseData and drops items whose class or status is
     * not listed.
     */
    InteractFilterHomework filterCallback = new InteractFilterHomework() {
        @Override
        public void onSelected(String listClassId, String listStatusId, int totalSelectedClass, int totalSelectedStatus, int currSelectTab) {
            lastSelectedTab = currSelectTab;
            // The status denominator is fixed at 5, matching the initial label.
            tvFilter.setText("Filter: class (" + totalSelectedClass + "/" + listClass.size() + ") status (" + totalSelectedStatus + "/5)");
            listData.clear();
            listData.addAll(listBaseData);
            // Walks backwards so removing index i never shifts an index still to be visited.
            for (int i = listData.size() - 1; i >= 0; i--) {
                HomeWorkModel model = listData.get(i);
                // A trailing comma is appended and ",id," is searched, so ids match only as whole
                // tokens and the first id must also be preceded by a comma, e.g. ",3,7" becomes
                // ",3,7," and keeps classes 3 and 7 but not 37.
                if (!(listClassId + ",").contains("," + model.getClassId() + ",")) {
                    listData.remove(i);
                } else if (!(listStatusId + ",").contains("," + model.getStatus() + ",")) {
                    listData.remove(i);
                }
            }

            // Empty-state text follows the filtered list, not the full list.
            if (listData.size() == 0) {
                tvNodata.setVisibility(View.VISIBLE);
            } else {
                tvNodata.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    };
}
