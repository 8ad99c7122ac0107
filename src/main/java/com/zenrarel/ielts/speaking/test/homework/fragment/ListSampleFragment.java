/*
 * Shows the list of samples fetched from the server for one activity and opens a detail screen
 * when a row is tapped. onAttach caches the host activity, the stored user and the activityID/type
 * arguments, and onCreateView binds the views, wires the adapter over listData and starts
 * loadDataApi. The load runs on a worker thread, and its callback parses the response's "data"
 * array and passes the rows to the UI thread. listData is the one list shared by the adapter and
 * the click handler, so it is changed in place and only on the UI thread.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.homework.SampleModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.SampleAdapter;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListSampleFragment extends Fragment {
    HomeActivity rootActivity;
    UserModel user;
    List<SampleModel> listData = new ArrayList<>();
    ListView lvHomework;

    LinearLayout lnLoading;
    TextView tvNodata;
    LinearLayout lnNodata;
    String activityID;
    int type = 0;

    SampleAdapter adapter;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be HomeActivity; attaching to any other activity throws
        // ClassCastException here.
        rootActivity = (HomeActivity) context;
        // The user is read once per attach, and loadDataApi later sends its email with the
        // request.
        user = UserModel.getUserFromShare(rootActivity);
        // Arguments survive recreation, so they overwrite whatever newInstant put on the fields; a
        // missing key gives a null activityID or a type of 0.
        Bundle args = getArguments();
        if (args != null) {
            activityID = args.getString("activityID");
            type = args.getInt("type");
        }
    }

    /**
     * activityID and type are stored on the instance and in its arguments, which onAttach reads
     * back after recreation. onCreateView and loadDataApi read them from the instance.
     */
    public static ListSampleFragment newInstant(String activityID, int type) {
        ListSampleFragment listSampleFragment = new ListSampleFragment();
        listSampleFragment.activityID = activityID;
        listSampleFragment.type = type;
        Bundle args = new Bundle();
        args.putString("activityID", activityID);
        args.putInt("type", type);
        listSampleFragment.setArguments(args);
        return listSampleFragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_sample, container, false);
        initView(view);
        // The adapter holds this same listData object, which is why the load clears and refills it
        // instead of assigning a new list.
        adapter = new SampleAdapter(listData, type, rootActivity);
        lvHomework.setAdapter(adapter);
        lvHomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the logged event name depends on type; every row opens the same detail
                // screen.
                if(type == SampleAdapter.TYPE_SAMPLE) {
                    HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_VIEW_SAMPLE_DETAIL", "");
                }else {
                    HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_VIEW_OTHER_DETAIL", "");
                }
                // position indexes listData directly, which matches the row because the adapter
                // shows this very list.
                rootActivity.changeFragment(OtherTestDetailFragment.newInstant(listData.get(position)));
            }
        });
        loadDataApi();
        return view;
    }
    void loadDataApi() {
        // The loading panel appears before the thread starts and is hidden again on each of the
        // three outcomes: network failure, parse failure and success.
        lnLoading.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody body = new FormBody.Builder()
                        .build();
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Views are touched only inside runOnUiThread, since this callback is not
                        // guaranteed to run on the UI thread.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoading.setVisibility(View.GONE);
                                Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A body that is not JSON, or that has no "data" array, throws here
                            // and falls to the catch below, which shows the same error toast as a
                            // network failure.
                            String str = response.body().string();
                            Log.e("success", "___Succes " + type + "___" + str);
                            JSONObject jsonObject = new JSONObject(str);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // A fresh list is filled here and swapped in on the UI thread, so a
                            // repeated load replaces the rows instead of appending to them.
                            List<SampleModel> newData = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SampleModel sampleModel = new SampleModel();
                                sampleModel.initFromJson(jsonArray.getJSONObject(i));
                                newData.add(sampleModel);
                            }
                            // Parsing finishes before anything is posted, so the visible list is
                            // never half filled.
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listData.clear();
                                    listData.addAll(newData);
                                    lnLoading.setVisibility(View.GONE);
                                    // An empty result leaves the list blank and shows the no-data
                                    // panel in its place.
                                    if(listData.size() == 0) {
                                        lnNodata.setVisibility(View.VISIBLE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception ex) {
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ex.printStackTrace();
                                    lnLoading.setVisibility(View.GONE);
                                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                                }
                            });
                        }

                    }
                };
                // Both branches send type, and only the last argument differs: 1 for TYPE_SAMPLE
                // and 0 for any other type.
                if (type == SampleAdapter.TYPE_SAMPLE) {
                    ConnectUtils.connectGetApi(APIHelper.getListSample(user.getEmail(), activityID, type, 1), callback);
                } else {
                    ConnectUtils.connectGetApi(APIHelper.getListSample(user.getEmail(), activityID, type, 0), callback);
                }
            }
        });
        thread.start();
    }
    void initView(View view) {
        lvHomework = (ListView) view.findViewById(R.id.lvListTest);
        lnLoading = (LinearLayout) view.findViewById(R.id.lnLoadingData);
        lnNodata = (LinearLayout) view.findViewById(R.id.lnNodata);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
        // The no-data message is set in code, so it overrides any text the layout gives this view.
        tvNodata.setText("No data, please come back later!");

    }
}
