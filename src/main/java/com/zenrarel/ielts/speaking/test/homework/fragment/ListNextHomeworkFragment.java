/*
 * Lists upcoming homework for one status with NextHomeWorkAdapter; items cannot be opened, and
 * every tap only shows a "not ready" toast. loadDataApi runs quietly: it shows no loading
 * indicator, network failures do nothing visible and parse errors only print a stack trace. The
 * request is chosen by distribute code as in ListMyHomeworkFragment, "activities" are parsed off
 * the UI thread and swapped into the adapter's list on the UI thread, keeping the server's order.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.NextHomeWorkAdapter;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListNextHomeworkFragment extends Fragment {

    HomeActivity rootActivity;
    UserModel user;
    ListView lvHomework;
    NextHomeWorkAdapter adapter;
    /**
     * Backing list shared with the adapter; cleared and refilled in place.
     */
    List<HomeWorkModel> listData = new ArrayList<>();
    /**
     * Set only by newInstant and not written to the arguments Bundle.
     */
    int status;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        user = UserModel.getUserFromShare(rootActivity);
    }

    public static ListNextHomeworkFragment newInstant(int status) {
        ListNextHomeworkFragment myFragment = new ListNextHomeworkFragment();
        myFragment.status = status;
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_homework, container, false);
        initView(rootView);
        adapter = new NextHomeWorkAdapter(listData, rootActivity);
        lvHomework.setAdapter(adapter);
        lvHomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row gives the same toast regardless of position.
                Utils.showShortToast(rootActivity, "This homework is not ready!");
            }
        });
        loadDataApi();
        return rootView;
    }

    /**
     * Starts a worker thread that sends the list request; unlike the other list screens no loading
     * indicator is shown or hidden.
     */
    void loadDataApi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new FormBody.Builder()
                        .build();
                final Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // The posted runnable is empty, so a failed request leaves the list
                        // unchanged with no message.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            final String body = response.body().string();
                            // Logs the whole response body at error level before parsing.
                            Log.e("success", "___Succes " + body);
                            // Throws if "activities" is missing or not an array, which lands in
                            // the silent catch below.
                            JSONArray arr = new JSONObject(body).getJSONArray("activities");
                            final List<HomeWorkModel> newData = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                HomeWorkModel model = new HomeWorkModel();
                                model.initFromJson(arr.getJSONObject(i));
                                newData.add(model);
                            }
                            // Order is kept as received; no reverse here.
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listData.clear();
                                    listData.addAll(newData);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (final Exception ex) {
                            // Parse errors only print a stack trace; earlier list contents remain
                            // on screen.
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ex.printStackTrace();
                                }
                            });
                        }
                    }
                };
                // Same endpoint choice as ListMyHomeworkFragment: empty or "CPN" codes use the
                // standard list, others the experiment variant with the code.
                if (user.getDistributeCode().equalsIgnoreCase("") || user.getDistributeCode().contains("CPN")) {
                    ConnectUtils.connectGetApi(APIHelper.getListHomeWork(user.getEmail(), status), callback);
                } else {
                    ConnectUtils.connectGetApi(APIHelper.getListHomeWorkForExperiment(user.getEmail(), user.getDistributeCode(), status), callback);
                }
            }
        }).start();
    }

    /**
     * Only the list view is bound; this screen has no empty-state text.
     */
    void initView(View rootView) {
        lvHomework = rootView.findViewById(R.id.lvListHomework);
    }


}
