/*
 * Fetches a list of test topics for one topic type from a remote API, shows them in a ListView,
 * and lets the user select or deselect topics and delete downloaded files for the selected ones.
 * onCreateView inflates the layout, reads the ids of downloaded topics from the local database and
 * starts the fetch; the OkHttp callback moves parsing to the UI thread, which fills listTopic and
 * listSearch with the same model objects and marks each one selected. listSearch backs the adapter
 * and is rebuilt from listTopic by the search callbacks. countSelected and isSelectAll are kept in
 * step by selectAllItem and the adapter's per-item callbacks, and drive the "Selected topic (n/m)"
 * label and the checkbox image.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ChooseTopicAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractChooseTopic;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractSearchChooseTopic;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.model.TestTopicModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTopicFragment extends Fragment {
    View v;
    HomeActivity rootActivity;
    TextView tvSelectedTopic;
    ImageView imgSelect;
    ChooseTopicAdapter adapter;
    ListView lvTopic;
    RelativeLayout lnContainer;
    TextView tvClear;
    int testType;

    /**
     * listSearch holds a subset of the same objects as listTopic, so selection and download flags
     * changed through either list show in both.
     */
    public List<TestTopicModel> listTopic = new ArrayList<>();
    public List<TestTopicModel> listSearch = new ArrayList<>();

    /**
     * Static, so shared by every instance; getListTopic() returns the first list for testType 1
     * and the second for any other type.
     */
    public static List<TestTopicModel> listTopicPar1 = new ArrayList<>();
    public static List<TestTopicModel> listTopicPar2 = new ArrayList<>();

    int status;
    UserModel userModel = new UserModel();
    /**
     * Query string appended to the topic endpoint; stays empty when the type is not 1 to 4.
     */
    String testOption= "";
    boolean isSelectAll;
    /**
     * Builds the query from the type, e.g. type 2 gives "?topic_type[]=2" and type 4 requests both
     * 2 and 3.
     */
    public static ChooseTopicFragment newInstance(int type) {
        ChooseTopicFragment myFragment = new ChooseTopicFragment();
        myFragment.testType = type;
        if (type == 1 || type == 2 || type == 3) {
            myFragment.testOption = "?topic_type[]=" + type;
        }else if (type == 4) {
            // type 4 combines parts 2 and 3
            myFragment.testOption = "?topic_type[]=2&topic_type[]=3";
        }
        // Stored in the arguments because the framework recreates fragments through the
        // no-argument constructor, which loses the fields; onAttach reads them back.
        Bundle args = new Bundle();
        args.putInt("testType", myFragment.testType);
        args.putString("testOption", myFragment.testOption);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        rootActivity = (HomeActivity) context;
        if (getArguments() != null) {
            testType = getArguments().getInt("testType");
            testOption = getArguments().getString("testOption", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.choose_topic_fragment, container, false);
        initView();
        // Downloaded ids must be loaded before the fetch so the response handler can flag those
        // topics; without the table the list stays empty and no topic is flagged.
        if(rootActivity.getMyDbHelperV2().isTableExists("File_Topic")){
            listTopicDownload = rootActivity.getMyDbHelperV2().getFileTopicHelper().getListTopicId();
        }
        userModel.getDataFromShare(rootActivity);
        // Fetches only when listTopic is empty, so a recreated view of a retained instance reuses
        // its topics instead of appending duplicates.
        if(listTopic.size() == 0){
            // Users with a monthly VIP value above zero get the unfiltered query; others get an
            // extra status=2 filter.
            if(userModel.getMonthlyVip()>0){
                getListTopic("https://api.example/api/v1/ielts-test/bank/topic/index" + testOption);
            }else {
                getListTopic("https://api.example/api/v1/ielts-test/bank/topic/index" + testOption + "&status=2");
            }

        }

        initEvent();
        return v;
    }

    public void initView() {
        tvSelectedTopic = v.findViewById(R.id.tvSelectedTopic);
        imgSelect = v.findViewById(R.id.imgSelect);
        lvTopic = v.findViewById(R.id.lvTopic);
        tvClear = v.findViewById(R.id.tvClear);

        lnContainer = v.findViewById(R.id.rlContainer);
        // The adapter is reused across view recreation because it is bound to listSearch, which
        // outlives the view.
        if(adapter == null){
            adapter = new ChooseTopicAdapter(rootActivity, listSearch, myInterface);
            Log.e("check adapter","____ create new adapter");
        }else {
            Log.e("check adapter","____ using old adapter");
        }
        Log.e("check adapter","____ adapter "+adapter+"__interface "+interactSearchChooseTopic+"");

        lvTopic.setAdapter(adapter);
        // For a fresh instance this shows 0/0, and since 0 equals 0 the checkbox shows selected
        // until data arrive.
        tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        if (countSelected == listTopic.size()) {
            imgSelect.setImageResource(R.drawable.cb_selected);
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
        }
    }
    public void getListTopic(String url){
        Log.e("topic", url);
            rootActivity.showLoading();
        // ConnectUtils hands the result to the callback, and both paths post back to the UI thread
        // because views and the adapter may only be touched there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread so the posted runnable only
                        // parses a string.
                        String dataString = response.body().string();
                        Log.e("fail", "___share sucess " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                try {
                                    JSONObject object = new JSONObject(dataString);
                                    // Any other status leaves the lists untouched apart from
                                    // hiding the loading view; a JSONException part way through
                                    // keeps the topics already added.
                                    if(object.getString("status").equalsIgnoreCase("success")){
                                        JSONArray jsonArray = object.getJSONArray("data");
                                        for(int i=0;i<jsonArray.length();i++){
                                            TestTopicModel model = new TestTopicModel();
                                            model.initDataFromJson(jsonArray.getJSONObject(i));
                                            // Each topic starts selected, which is why the
                                            // counters are set to the full count after the loop,
                                            // e.g. 12 topics give "Selected topic (12/12)".
                                            model.setSelected(1);
                                            model.setPart(testType);
                                            if(listTopicDownload.contains(model.getId())){
                                                model.setDownloaded(1);
                                            }
                                            listTopic.add(model);
                                            listSearch.add(model);
                                        }
                                        if(testType == 1){
                                            // Assigns the reference, not a copy, so later
                                            // selection and download changes to listTopic are seen
                                            // through getListTopic(); types 2, 3 and 4 all share
                                            // the second list.
                                            listTopicPar1 = listTopic;
                                        }else {
                                            listTopicPar2 = listTopic;
                                        }
                                        adapter.notifyDataSetChanged();
                                        isSelectAll = true;
                                        countSelected = listTopic.size();
                                        imgSelect.setImageResource(R.drawable.cb_selected);
                                        tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url,callback, ShareUtils.getAuthorization(rootActivity));
            }
        });
        thread.start();
    }

    public void initEvent() {
        View.OnClickListener myClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // The checkbox and its container both toggle select-all.
                    case R.id.imgSelect:
                    case R.id.rlContainer:
                        selectAllItem();
                        break;
                    case R.id.tvClear:
                        clearFileTopic();
                        break;
                }
            }
        };

        lnContainer.setOnClickListener(myClick);
        imgSelect.setOnClickListener(myClick);
        tvClear.setOnClickListener(myClick);
    }

    /**
     * Returns the static list for the part, which holds whatever the latest fetch for that part
     * stored rather than necessarily this instance's list.
     */
    public List<TestTopicModel> getListTopic() {
        if (testType == 1) {
            return listTopicPar1;
        } else {
            return listTopicPar2;
        }
    }

    public InteractChooseTopic getInteractChooseTopic() {
        return interactChooseTopic;
    }

    public InteractSearchChooseTopic getInteractSearchChooseTopic() {
        return interactSearchChooseTopic;
    }

    public void setInteractSearchChooseTopic(InteractSearchChooseTopic interactSearchChooseTopic) {
        this.interactSearchChooseTopic = interactSearchChooseTopic;
    }

    /**
     * Emptying both lists makes the next onCreateView fetch again; the adapter is not notified and
     * countSelected is not reset here.
     */
    InteractChooseTopic interactChooseTopic = new InteractChooseTopic() {
        @Override
        public void onUnlockSuccess() {
            listTopic.clear();
            listSearch.clear();
        }
    };


    public int countSelected = 0;




    InteractSearchChooseTopic interactSearchChooseTopic = new InteractSearchChooseTopic() {
        @Override
        public void onSearching(String text) {
            // Matching is a case-sensitive substring test, e.g. "food" matches "Seafood" but not
            // "Food"; empty text restores every topic.
            if(text.length()>0){
                listSearch.clear();
                for(int i=0;i<listTopic.size();i++){
                    if(listTopic.get(i).getTitle().contains(text)){
                        listSearch.add(listTopic.get(i));
                    }
                }
                Log.e("search",listSearch.size()+" hao2");
            }else {
                listSearch.clear();
                listSearch.addAll(listTopic);
            }

            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }else {
                Log.e("search", " adapter null");
            }

        }

        @Override
        public void closeSearch() {
            // Calls the adapter directly, so it relies on initView having created it.
            listSearch.clear();
            listSearch.addAll(listTopic);
            adapter.notifyDataSetChanged();
        }
    };

    List<Integer> listTopicDownload = new ArrayList<>();
    List<String> listUrlDelete = new ArrayList<>();

    /**
     * Counts topics that are both selected and downloaded; with 3 such topics the dialog asks "Do
     * you want to clear data of 3 topic", with none only a toast appears.
     */
    public void clearFileTopic(){
        int countPr = 0;
        for(int i=0; i<listTopic.size(); i++){
            if(listTopic.get(i).getSelected() == 1 && listTopic.get(i).getDownloaded() == 1){
                countPr++;
            }
        }

        if(countPr == 0){
            Utils.showShortToast(rootActivity,"No data to clear!");
        }else {
            ConfirmDialog confirmDialog = ConfirmDialog.NewInstanst("Do you want to clear data of " +  countPr + " topic", new InteractConfirmDialog() {
                @Override
                public void onOkClick() {
                    // Cleared first so paths from an earlier confirmation are not processed again.
                    listUrlDelete.clear();
                    for(int i=0; i<listTopic.size(); i++){
                        if(listTopic.get(i).getSelected() == 1 && listTopic.get(i).getDownloaded() == 1){
                            // The file urls for a topic are read before deleteListFile runs for
                            // it, then its downloaded flag is reset so the adapter shows it as not
                            // downloaded.
                            listUrlDelete.addAll(rootActivity.getMyDbHelperV2().getFileTopicHelper().getListFileUrlDelete(listTopic.get(i).getId()));
                            rootActivity.getMyDbHelperV2().getFileTopicHelper().deleteListFile(listTopic.get(i).getId());
                            listTopic.get(i).setDownloaded(0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Log.e("topic",listUrlDelete+" ");
                    // Each url is turned into a local path by Utils.getVideoPlayLink; paths with
                    // no file on disk are skipped.
                    for(int i=0;i<listUrlDelete.size();i++){
                        File file = new File(Utils.getVideoPlayLink(listUrlDelete.get(i),rootActivity));

                        Log.e("topic",Utils.getVideoPlayLink(listUrlDelete.get(i),rootActivity)+"");
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }

                @Override
                public void onCancelClick() {

                }
            });
            confirmDialog.setCancelable(true);
            confirmDialog.show(getChildFragmentManager(),"");
        }

    }

    /**
     * Toggles on isSelectAll rather than on the actual count and sets every topic and
     * countSelected to all or none, e.g. 5 topics with isSelectAll false become "Selected topic
     * (5/5)".
     */
    public void selectAllItem(){
        if(!isSelectAll){
            imgSelect.setImageResource(R.drawable.cb_selected);
            isSelectAll = true;
            countSelected = listTopic.size();
            for(int i=0;i<listTopic.size();i++){
                listTopic.get(i).setSelected(1);
            }
        }else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
            countSelected = 0;
            for(int i=0;i<listTopic.size();i++){
                listTopic.get(i).setSelected(0);
            }
        }
        tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        adapter.notifyDataSetChanged();
    }

    /**
     * Per-item callbacks from the adapter move countSelected by one; counts always refer to
     * listTopic, so the label shows the full total even while a search filters the list.
     */
    InteractSelectItem myInterface = new InteractSelectItem() {

        @Override
        public void onSelected() {
            countSelected++;
            // The checkbox turns on only when the count reaches the total, e.g. with 4 topics and
            // 3 selected, one more selection gives 4 and checks it.
            if(countSelected == listTopic.size()){
                imgSelect.setImageResource(R.drawable.cb_selected);
                isSelectAll = true;
            }
            tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        }

        @Override
        public void onUnSelected() {
            countSelected--;
            // Any single deselection means not all topics are selected, so the checkbox and
            // isSelectAll are cleared without comparing counts.
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
            tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        }
    };
}
