/*
 * Fetches VIP test topics for one speaking part from the backend and shows them in a list. When
 * the view is created and no topics are held yet, the URL is chosen by part and getListTopic is
 * called. getListTopic shows the host's loading indicator and sends an authorized GET from a new
 * thread. The callbacks do all UI work on the activity's UI thread: they parse the reply, append
 * topics, bump the static UnlockTopicHomeFragment.count and report the running total through the
 * activity. The host must be a HomeActivity.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.TopicVipAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractUpdateNumTopicVip;
import com.zenrarel.ielts.speaking.test.model.TestTopicModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTopicVipFragment extends Fragment {

    /**
     * Set in onAttach by a plain cast, so attaching to any other activity type throws
     * ClassCastException.
     */
    HomeActivity rootActivity;
    ListView lvTopic;
    View rootView;
    TopicVipAdapter adapter;
    int part;
    /**
     * Created once per fragment instance, not per view, so topics loaded earlier survive a view
     * being rebuilt and are handed to the new adapter.
     */
    List<TestTopicModel> listTopic = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    public static ListTopicVipFragment newInstance(int part) {
        ListTopicVipFragment vipTopic = new ListTopicVipFragment();
        // The part is stored on the field and in the arguments. Part 1 requests topic type 1, and
        // any other value requests types 2 and 3.
        vipTopic.part = part;
        Bundle args = new Bundle();
        args.putInt("part", part);
        vipTopic.setArguments(args);
        return vipTopic;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup viewGroup, Bundle saveInstance) {
        rootView = inflate.inflate(R.layout.list_topic_vip_fragment, viewGroup, false);
        lvTopic = rootView.findViewById(R.id.lvTopic);
        // A fragment re-created by the system loses the field set in newInstance, so part is read
        // back from the arguments, with the current field as the fallback.
        if (getArguments() != null)
            part = getArguments().getInt("part", part);
        adapter = new TopicVipAdapter(rootActivity, listTopic);
        lvTopic.setAdapter(adapter);
        // Fetches only when nothing is loaded, so rebuilding the view does not request or append
        // the same topics twice.
        if (listTopic.size() == 0) {
            if (part == 1) {
                // The counter is static and shared, and only a part 1 load resets it, so topics
                // from other parts loaded after it add to the same total.
                UnlockTopicHomeFragment.count = 0;
            }
            String url;
            if (part == 1) {
                url = "https://app-backend.example/api/v1/ielts-test/bank/topic/index?topic_type[]=1&status=3";
            } else
                url = "https://app-backend.example/api/v1/ielts-test/bank/topic/index?topic_type[]=2&topic_type[]=3&status=3";
            getListTopic(url);
        }
        return rootView;
    }

    public void getListTopic(final String url) {
        Log.e("topic", url);
        rootActivity.showLoading();
        // The callbacks may run off the main thread, so every view, adapter and activity call
        // inside them is posted with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a transport failure the list is left as it is; the user only sees the
                        // error toast once loading is hidden.
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                Utils.showErrToast(rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        // The body is read here, before posting, so the UI-thread runnable only
                        // parses a string that is already in memory.
                        final String data = res.body().string();
                        Log.e("fail", "___share sucess " + data);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                try {
                                    JSONObject mJsonObject = new JSONObject(data);
                                    String status_response = mJsonObject.getString("status");
                                    // Any other status hides the loader and changes nothing else:
                                    // no message is shown and the list stays as it was.
                                    if (status_response.equalsIgnoreCase("success")) {

                                        JSONArray mJsonArray = mJsonObject.getJSONArray("data");
                                        for (int j = 0; j < mJsonArray.length(); j++) {
                                            // One increment per topic received; for example, a
                                            // reset counter and a part 1 reply with 5 topics give
                                            // "Unlock 5 topics".
                                            UnlockTopicHomeFragment.count++;
                                            TestTopicModel mTopic = new TestTopicModel();
                                            mTopic.initDataFromJson(mJsonArray.getJSONObject(j));
                                            listTopic.add(mTopic);
                                        }
                                        InteractUpdateNumTopicVip mInteractUpdateNumTopicVip = rootActivity.getInteractUpdateNumTopicVip();
                                        // The activity may have no listener registered, in which
                                        // case the total is not reported.
                                        if (mInteractUpdateNumTopicVip != null)
                                            mInteractUpdateNumTopicVip.onFinishLoadVipTopic("Unlock " + UnlockTopicHomeFragment.count + " topics");
                                        // Called only after every element has parsed; if an
                                        // element fails, the topics added before it stay in
                                        // listTopic but the adapter is not notified.
                                        adapter.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));

            }
        }).start();
    }
}
