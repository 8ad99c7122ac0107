/*
 * Lets the user choose which speaking-test topics to practise, then passes the chosen topic ids to
 * SimulatorFragment to start a simulated test. For any testOption other than
 * UrlHelper.OPTION_FULL, it fetches topics from a server on a background thread and keeps them in
 * listTopic. It copies them into listSearch for the visible ListView and tracks a selection count
 * shown in a header label. For the full option it works through child fragments behind a tabbed
 * ViewPager and reads their lists when the test starts. Selected topics that already have stored
 * files can have those files and their database rows cleared after a confirmation dialog.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ChooseTopicAdapter;
import com.zenrarel.ielts.speaking.test.adapter.ChooseTopicPagerAdapter;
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
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.material.tabs.TabLayout;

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
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

/**
 * State is held in fields, so listTopic, the counters and the pager adapter outlive a recreated
 * view for as long as this fragment instance lives.
 */
public class TestTopicFragmentHome extends Fragment {
    View v;
    HomeActivity rootActivity;
    ImageView imgSelect, imgSearch, imgBack,imgClose;
    TabLayout tabSharing;
    ViewPager pagerSharing;
    ChooseTopicPagerAdapter adapter;
    EditText edtSearch;
    TextView tvSelectedTopic, tvClear;
    ListView lvTopic;
    RelativeLayout lnContainTab, lnContainListView,lnSearch,lnHeader,rlContainer;
    ButtonFlat btnStartTest;
    LinearLayout btnMoreTopic;
    List<TestTopicModel> listTopic = new ArrayList<>();
    List<TestTopicModel> listSearch = new ArrayList<>();
    ChooseTopicAdapter topicAdapter;
    /**
     * Number of topics currently marked selected. Comparing it with listTopic.size() decides the
     * select-all checkbox image. myInterface, clickSelectAll and the loader all update it.
     */
    public int countSelected = 0;
    UserModel userModel = new UserModel();
    /**
     * Ids handed to SimulatorFragment; startTest rebuilds it from scratch each time.
     */
    List<Integer> listTopicId = new ArrayList<>();
    /**
     * Ids of topics that already have stored files. Loaded topics whose id appears here are
     * flagged as downloaded.
     */
    List<Integer> listTopicDownload = new ArrayList<>();
    List<String> listUrlDelete = new ArrayList<>();
    /**
     * Index of the ViewPager page last selected. In full mode, search text and close-search are
     * routed to that page's child fragment.
     */
    int pagePosition = 0;
    /**
     * Set only by newInstance, as a plain field rather than through setArguments. Every branch
     * compares it against UrlHelper option constants.
     */
    int testOption;

    String paramUrl;
    /**
     * Whether the select-all checkbox is shown checked. clickSelectAll toggles on this flag, not
     * on countSelected.
     */
    boolean isSelectAll;
    int status;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, otherwise this cast throws ClassCastException.
        rootActivity = (HomeActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.test_topic_fragment_home, container, false);
        rootActivity.lockSwipeMenu();
        initView();
        // Checking that the table exists avoids querying File_Topic before it has been created.
        // Without it, listTopicDownload stays empty and no topic is flagged downloaded.
        if (rootActivity.getMyDbHelperV2().isTableExists("File_Topic")) {
            listTopicDownload = rootActivity.getMyDbHelperV2().getFileTopicHelper().getListTopicId();
        }
        userModel.getDataFromShare(rootActivity);
        // Users with a positive monthly VIP value get the unrestricted request below and have no
        // more-topics button.
        if (userModel.getMonthlyVip() > 0) {
            btnMoreTopic.setVisibility(View.GONE);
        }
        // A fragment returning from the back stack keeps its listTopic, so fetching only when it
        // is empty avoids appending the same topics twice. onUnlockSuccess empties it on purpose
        // to force a refetch.
        if (listTopic.size() == 0) {
            if (testOption != UrlHelper.OPTION_FULL) {
                paramUrl = "https://api.example/api/v1/ielts-test/bank/topic/index";
                // A single part adds one topic_type[] parameter equal to testOption.
                // OPTION_PART2AND3 repeats the parameter to request types 2 and 3 together.
                if (testOption == UrlHelper.OPTION_PART2
                        || testOption == UrlHelper.OPTION_PART3
                        || testOption == UrlHelper.OPTION_PART1) {
                    paramUrl = paramUrl + "?topic_type[]=" + testOption;
                } else if (testOption == UrlHelper.OPTION_PART2AND3) {
                    paramUrl = paramUrl + "?topic_type[]=2&topic_type[]=3";
                }
                if (userModel.getMonthlyVip() > 0) {
                    getListTopic(paramUrl);
                } else {
                    // Non-VIP requests add a status parameter of 2, also kept in the status field.
                    status = 2;
                    getListTopic(paramUrl + "&status=" + status);
                }
            }
        }
        initEvent();
        return v;
    }

    /**
     * Use this factory so testOption is set before onCreateView builds the request and picks the
     * layout.
     */
    public static TestTopicFragmentHome newInstance(int option) {
        TestTopicFragmentHome testFragmentHome = new TestTopicFragmentHome();
        testFragmentHome.testOption = option;
        return testFragmentHome;
    }

    public void initView() {
        lnSearch = v.findViewById(R.id.lnSearch);
        lnHeader = v.findViewById(R.id.header);
        imgClose=v.findViewById(R.id.imgClose);
        imgSearch = v.findViewById(R.id.imgSearch);
        imgBack = v.findViewById(R.id.imgLeftAction);
        tabSharing = v.findViewById(R.id.tabSharing);
        pagerSharing = v.findViewById(R.id.pagerSharing);
        btnStartTest = v.findViewById(R.id.btnStartTest);
        btnMoreTopic = v.findViewById(R.id.btnMoreTopic);
        lnContainTab = v.findViewById(R.id.lnContainTab);
        lnContainListView = v.findViewById(R.id.lnContainListView);
        imgSelect = v.findViewById(R.id.imgSelect);
        tvSelectedTopic = v.findViewById(R.id.tvSelectedTopic);
        lvTopic = v.findViewById(R.id.lvTopic);
        tvClear = v.findViewById(R.id.tvClear);
        edtSearch = v.findViewById(R.id.edtSearch);
        rlContainer=v.findViewById(R.id.rlContainer);
        // While listTopic is still empty both numbers are 0, so the checkbox starts checked (0 ==
        // 0). The loader sets it again once data arrives.
        tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        if (countSelected == listTopic.size()) {
            imgSelect.setImageResource(R.drawable.cb_selected);
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
        }

        // The pager adapter lives in a field and is reused when the view is recreated. It uses the
        // child fragment manager, so its pages belong to this fragment.
        if (adapter == null) {
            adapter = new ChooseTopicPagerAdapter(getChildFragmentManager());
        }
        pagerSharing.setAdapter(adapter);
        tabSharing.setupWithViewPager(pagerSharing);
        // The ListView shows listSearch rather than listTopic. Filtering rewrites listSearch while
        // listTopic remains the full source.
        topicAdapter = new ChooseTopicAdapter(rootActivity, listSearch, myInterface);
        lvTopic.setAdapter(topicAdapter);
        // Single-part options hide the tabs and show the plain list instead.
        if (testOption != UrlHelper.OPTION_FULL) {
            lnContainTab.setVisibility(View.GONE);
            lnContainListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row toggles from ChooseTopicAdapter report here, and only the counter and header change. For
     * example, with 5 topics and 4 selected, one onSelected makes "Selected topic (5/5)" and
     * checks select-all.
     */
    InteractSelectItem myInterface = new InteractSelectItem() {
        @Override
        public void onSelected() {
            countSelected++;
            if (countSelected == listTopic.size()) {
                imgSelect.setImageResource(R.drawable.cb_selected);
                isSelectAll=true;
            }
            tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        }

        @Override
        public void onUnSelected() {
            // Any unselect means not every topic is selected, so the checkbox is cleared without
            // comparing counts.
            countSelected--;
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll=false;
            tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        }
    };

    public void initEvent() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both imgSelect and the surrounding rlContainer toggle select-all, so a tap on
                // either one works.
                switch (v.getId()) {
                    case R.id.imgLeftAction:
                        rootActivity.popBackStrack();
                        break;
                    case R.id.imgSelect:
                        clickSelectAll();
                        break;
                    case R.id.tvClear:
                        clearFileTopic();
                        break;
                    case R.id.btnStartTest:
                        startTest();
                        break;
                    case R.id.btnMoreTopic:
                        openMoreTopic();
                        break;
                    case R.id.imgSearch:
                        lnSearch.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the header's space in the layout while the search bar is
                        // shown, unlike GONE.
                        lnHeader.setVisibility(View.INVISIBLE);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgClose:
                        lnSearch.setVisibility(View.GONE);
                        lnHeader.setVisibility(View.VISIBLE);
                        // Emptying the field also fires onTextChanged with an empty string.
                        edtSearch.setText("");
                        Utils.hideSoftKeyBoard(rootActivity,edtSearch);
                        if (testOption != UrlHelper.OPTION_FULL) {
                            listSearch.clear();
                            // Restores every topic to the visible list after search mode is left.
                            listSearch.addAll(listTopic);
                            topicAdapter.notifyDataSetChanged();
                        } else {
                            // In full mode the search state lives in the current page's child
                            // fragment. Its interface can be null, so it is checked before use.
                            InteractSearchChooseTopic interactSearchChooseTopic = adapter.getChooseTopicFragment(pagePosition).getInteractSearchChooseTopic();
                            if (interactSearchChooseTopic != null) {
                                interactSearchChooseTopic.closeSearch();
                            }
                        }
                        break;
                    case R.id.rlContainer:
                        clickSelectAll();
                        break;
                }
            }
        };
        imgBack.setOnClickListener(listener);
        btnStartTest.setOnClickListener(listener);
        btnMoreTopic.setOnClickListener(listener);
        imgSelect.setOnClickListener(listener);
        tvClear.setOnClickListener(listener);
        imgSearch.setOnClickListener(listener);
        imgClose.setOnClickListener(listener);
        rlContainer.setOnClickListener(listener);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-sensitive substring match on the title. With titles "Work"
                // and "Hometown", typing "Wo" keeps only "Work", while "wo" keeps neither.
                String search = String.valueOf(s);
                if (testOption != UrlHelper.OPTION_FULL) {
                    if (search.length() > 0) {
                        listSearch.clear();
                        for (int i = 0; i < listTopic.size(); i++) {
                            if (listTopic.get(i).getTitle().contains(search)) {
                                listSearch.add(listTopic.get(i));
                            }
                        }
                    } else {
                        // An empty query shows every topic again.
                        listSearch.clear();
                        listSearch.addAll(listTopic);
                    }
                    topicAdapter.notifyDataSetChanged();
                } else {
                    // Full mode forwards the text to the search interface of the page at
                    // pagePosition.
                    InteractSearchChooseTopic interactSearchChooseTopic = adapter.getChooseTopicFragment(pagePosition).getInteractSearchChooseTopic();
                    if (interactSearchChooseTopic != null) {
                        Log.e("interface ", "___" + adapter.getChooseTopicFragment(pagePosition).getInteractSearchChooseTopic());
                        Log.e("search", search + " hao1");
                        interactSearchChooseTopic.onSearching(search);
                    }else {
                        Log.e("search"," interface null");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pagerSharing.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping the selected page lets search and close-search reach the tab the user is
                // looking at.
                pagePosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fetches topics from url and appends them to both listTopic and listSearch. The loading
     * indicator is shown first, and each callback path hides it. The request starts on a new
     * thread, and all view changes are posted with runOnUiThread.
     */
    public void getListTopic(String url) {
        Log.e("topic", url);
        rootActivity.showLoading();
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
                        // The body is read on the callback's thread, and only the resulting string
                        // is passed to the UI thread.
                        final String dataString = response.body().string();
                        Log.e("fail", "___share sucess " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                try {
                                    JSONObject objectResult = new JSONObject(dataString);
                                    String status = objectResult.getString("status");
                                    // A status other than "success" hides the loader but leaves
                                    // the lists and header unchanged, with no toast.
                                    if (status.equalsIgnoreCase("success")) {
                                        JSONArray dataArray = objectResult.getJSONArray("data");
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            TestTopicModel topicModel = new TestTopicModel();
                                            JSONObject itemObject = dataArray.getJSONObject(i);
                                            topicModel.initDataFromJson(itemObject);
                                            // Each loaded topic is tagged with testOption as its
                                            // part and starts selected. It is marked downloaded
                                            // when its id is in listTopicDownload.
                                            topicModel.setPart(testOption);
                                            topicModel.setSelected(1);
                                            if (listTopicDownload.contains(topicModel.getId())) {
                                                topicModel.setDownloaded(1);
                                            }
                                            listTopic.add(topicModel);
                                            listSearch.add(topicModel);
                                        }
                                        topicAdapter.notifyDataSetChanged();
                                        // Every loaded topic was set selected, so the count equals
                                        // the list size and select-all is on. For example, 8
                                        // topics shows "Selected topic (8/8)".
                                        isSelectAll=true;
                                        countSelected = listTopic.size();

                                        imgSelect.setImageResource(R.drawable.cb_selected);

                                        tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON shows the generic error toast; topics parsed
                                    // before the failing item stay in both lists.
                                    e.printStackTrace();
                                    Utils.showErrToast(rootActivity);
                                }
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        });
        thread.start();
    }

    /**
     * Rebuilds listTopicId from each topic's selected flag, not from countSelected, keeping the
     * order of listTopic.
     */
    public void getListTopicIdSelected() {
        listTopicId.clear();
        for (int i = 0; i < listTopic.size(); i++) {
            if (listTopic.get(i).getSelected() == 1) {
                listTopicId.add(listTopic.get(i).getId());
            }
        }
    }

    public void startTest() {

        if (testOption != UrlHelper.OPTION_FULL) {
            // Only Part 1 alone needs at least 3 selected topics, and the check uses
            // countSelected. Other single-part options have no minimum here.
            if (testOption == UrlHelper.OPTION_PART1 && countSelected < 3) {
                Utils.showShortToast(rootActivity, "You must choose at least 3 topics");
            } else {
                getListTopicIdSelected();
                rootActivity.changeFragment(SimulatorFragment.newInstant(testOption, listTopicId));
                Log.e("topic", "" + listTopicId);
            }
        } else {
            // Full mode reads the selections from the two child tabs. Page 0 must supply at least
            // 3 ids and page 1 at least one more.
            listTopicId.clear();
            List<TestTopicModel> listPart1 = adapter.getChooseTopicFragment(0).getListTopic();
            for (int i = 0; i < listPart1.size(); i++) {
                if (listPart1.get(i).getSelected() == 1) {
                    listTopicId.add(listPart1.get(i).getId());
                }
            }
            if (listTopicId.size() < 3) {
                Utils.showShortToast(rootActivity, "You must choose at least 3 topics");
            } else {
                // part1Size marks where the first tab's ids end. The second tab's ids are appended
                // after them, so the list passed on keeps that order.
                int part1Size = listTopicId.size();
                List<TestTopicModel> listPart2And3 = adapter.getChooseTopicFragment(1).getListTopic();
                for (int i = 0; i < listPart2And3.size(); i++) {
                    if (listPart2And3.get(i).getSelected() == 1) {
                        listTopicId.add(listPart2And3.get(i).getId());
                    }
                }
                // An unchanged size means nothing was added from the second tab. For example, 4
                // ids from the first tab and none from the second leaves the size at 4.
                if (listTopicId.size()==part1Size){
                    Utils.showShortToast(rootActivity,"You must choose at least 1 topic at part II and III");
                }else {
                    rootActivity.changeFragment(SimulatorFragment.newInstant(testOption, listTopicId));
                    Log.e("topic", "" + listTopicId);

                }
            }

        }
    }

    /**
     * Registers an unlock callback on the activity, then opens UnlockTopicHomeFragment. onDetach
     * clears the callback again.
     */
    public void openMoreTopic() {
        rootActivity.setInteractChooseTopic(new InteractChooseTopic() {
            @Override
            public void onUnlockSuccess() {
                btnMoreTopic.setVisibility(View.GONE);
                if (testOption != UrlHelper.OPTION_FULL) {
                    // Emptying listTopic makes the next onCreateView refetch. The VIP check then
                    // decides again whether the status parameter is added.
                    listTopic.clear();
                    listSearch.clear();
                    topicAdapter.notifyDataSetChanged();
                } else {
                    // Full mode passes the unlock on to both tab fragments so each can reload its
                    // own list.
                    adapter.getChooseTopicFragment(0).getInteractChooseTopic().onUnlockSuccess();
                    adapter.getChooseTopicFragment(1).getInteractChooseTopic().onUnlockSuccess();
                }
            }
        });
        rootActivity.changeFragment(new UnlockTopicHomeFragment());
    }

    /**
     * Toggles based on isSelectAll and sets the selected flag of every topic in listTopic. The
     * count becomes the list size or 0 to match.
     */
    public void clickSelectAll() {
        if (!isSelectAll) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            isSelectAll = true;
            countSelected = listTopic.size();
            for (int i = 0; i < listTopic.size(); i++) {
                listTopic.get(i).setSelected(1);
            }
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
            countSelected = 0;
            for (int i = 0; i < listTopic.size(); i++) {
                listTopic.get(i).setSelected(0);
            }
        }
        tvSelectedTopic.setText("Selected topic (" + countSelected + "/" + listTopic.size() + ")");
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * Counts topics that are both selected and downloaded. With none, a toast explains there is
     * nothing to clear; otherwise a confirmation dialog shows the count.
     */
    public void clearFileTopic() {
        int countSelectedDownload = 0;
        for (int i = 0; i < listTopic.size(); i++) {
            if (listTopic.get(i).getSelected() == 1 && listTopic.get(i).getDownloaded() == 1) {
                countSelectedDownload++;
            }
        }
        if (countSelectedDownload == 0) {
            Utils.showShortToast(rootActivity, "No data to clear!");
        } else {
            ConfirmDialog dialog = ConfirmDialog.NewInstanst("Do you want to clear data of " + countSelectedDownload + " topic", new InteractConfirmDialog() {
                @Override
                public void onOkClick() {
                    // Each topic's file urls are read before its rows are deleted, since the
                    // lookup needs those rows. The model is then marked not downloaded so the list
                    // shows the change.
                    listUrlDelete.clear();
                    for (int i = 0; i < listTopic.size(); i++) {
                        if (listTopic.get(i).getSelected() == 1 && listTopic.get(i).getDownloaded() == 1) {
                            listUrlDelete.addAll(rootActivity.getMyDbHelperV2().getFileTopicHelper().getListFileUrlDelete(listTopic.get(i).getId()));
                            rootActivity.getMyDbHelperV2().getFileTopicHelper().deleteListFile(listTopic.get(i).getId());
                            listTopic.get(i).setDownloaded(0);
                        }
                    }
                    topicAdapter.notifyDataSetChanged();
                    Log.e("topic", listUrlDelete + " ");
                    // Each stored url is turned into a local path by Utils.getVideoPlayLink. The
                    // file is deleted only if it exists at that path.
                    for (int i = 0; i < listUrlDelete.size(); i++) {
                        File file = new File(Utils.getVideoPlayLink(listUrlDelete.get(i), rootActivity));
                        Log.e("topic", Utils.getVideoPlayLink(listUrlDelete.get(i), rootActivity));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onCancelClick() {
                }
            });
            dialog.setCancelable(true);
            // The dialog is shown with the child fragment manager, so it belongs to this fragment.
            dialog.show(getChildFragmentManager(), "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the unlock callback so the activity stops holding this fragment's listener after
        // detach.
        rootActivity.setInteractChooseTopic(null);
    }
}
