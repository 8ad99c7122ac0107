/*
 * Shows the user's gift codes as a paged list on one page of a pager (through
 * InteractPagerFragment), handing a picker callback to the adapter. The first page is requested
 * when the view is created or when the pager calls onLoadData, but only while the list is empty;
 * scrolling to the bottom requests nextPage. getListGiftCode sends the request from a new thread
 * and handles the response on the UI thread, where initData appends codes that still have uses
 * left. addGiftCode inserts a code locally, merging it by id with an existing entry. The isLoading
 * flag allows one request at a time.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.MyGiftCodeAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractPickGiftCodeDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftCodeFragment extends Fragment implements InteractPagerFragment {
    HomeActivity rootActivity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be HomeActivity, or this cast throws ClassCastException.
        rootActivity = (HomeActivity) context;
    }
    LinearLayout lnLoading,lnNodata;
    ListView lvTrans;
    MyGiftCodeAdapter adapter;
    /**
     * This list is shared with the adapter, so every change is followed by notifyDataSetChanged.
     */
    List<GiftCodeModel> mListGiftCode = new ArrayList<>();
    String nextPage = "";
    /**
     * This is true from the start of a request until its callback runs on the UI thread; while it
     * is set, getListGiftCode returns at once, so scroll events cannot stack requests.
     */
    boolean isLoading = false;
    int firstItem, visibleItem, totalItem;
    View rootView;
    /**
     * This is set by newInstant and read only when initView builds the adapter.
     */
    InteractPickGiftCodeDialog callBack;

    LogApiModel logApi;

    @Override
    public void onLoadData() {
        // The pager calls this; loading only when the list is empty means returning to this page
        // keeps what is already loaded.
        if(mListGiftCode.size() == 0)
            getListGiftCode("https://speaking-app.example/me/giftcode");
    }

    public static MyGiftCodeFragment newInstant(InteractPickGiftCodeDialog callBack){
        MyGiftCodeFragment fragment= new MyGiftCodeFragment();
        fragment.callBack = callBack;
        return fragment;
    }

    /**
     * Needs onCreateView to have run first, since it uses lnNodata and adapter. Each entry with an
     * equal id gets numOfUse raised by one; if none matches, the code is appended with numOfUse
     * set to 1. Example: with id 7 at 2 uses, adding id 7 makes it 3, while adding id 9 appends a
     * new row at 1.
     */
    public void addGiftCode(GiftCodeModel giftCode){
        lnNodata.setVisibility(View.GONE);
        boolean isAvailable = false;
        for(int pos = 0; pos< mListGiftCode.size(); pos++){
            if(giftCode.getId() == mListGiftCode.get(pos).getId()){
                mListGiftCode.get(pos).setNumOfUse(mListGiftCode.get(pos).getNumOfUse() + 1);
                isAvailable = true;
            }
        }

        if(!isAvailable){
            giftCode.setNumOfUse(1);
            mListGiftCode.add(giftCode);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction, container, false);

        rootActivity.showBanner();
        initView();
        if(mListGiftCode.size() == 0)
            getListGiftCode("https://speaking-app.example/me/giftcode");
        return rootView;
    }

    public void initView(){
        lvTrans = rootView.findViewById(R.id.lvTransaction);
        lnLoading = rootView.findViewById(R.id.lnLoadingData);

        lnNodata = rootView.findViewById(R.id.lnNodata);
        TextView tvNodata = rootView.findViewById(R.id.tvNodata);
        tvNodata.setText(rootActivity.getString(R.string.noGiftCode));

        adapter = new MyGiftCodeAdapter(rootActivity,mListGiftCode, callBack);
        lvTrans.setAdapter(adapter);
        lvTrans.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once scrolling stops at the end of the list
                if (firstItem + visibleItem == totalItem && scrollState == 0) {
                    // There is no loading-panel check here; repeated requests are stopped by
                    // isLoading inside getListGiftCode.
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                        getListGiftCode(nextPage);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });

    }

    public void  getListGiftCode(String url){
        if(isLoading)
            return;
        // The flag is set on the calling thread before the worker starts, so a second call
        // straight after is rejected.
        isLoading = true;
        logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.my_giftcode);
        logApi.addData(LogActionName.URL,url);
        lnLoading.setVisibility(View.VISIBLE);

        // The request is started from a new thread, and each callback result is posted back with
        // runOnUiThread before any view or list is touched.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                lnLoading.setVisibility(View.GONE);

                                logApi.setStatus(LogActionName.FAIL);
                                logApi.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApi.addData(LogActionName.RESPONSE, dataString);
                                // isLoading is cleared before parsing, so even a parse failure
                                // lets the next scroll try again.
                                isLoading = false;
                                lnLoading.setVisibility(View.GONE);
                                try {
                                    JSONObject jsData = new JSONObject(dataString);
                                    if (jsData.getString("status").equalsIgnoreCase("success")) {
                                        logApi.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);

                                        // initData parses the same string again and appends to
                                        // mListGiftCode; the adapter is refreshed only after that.
                                        initData(dataString);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        logApi.setStatus(LogActionName.ERROR);
                                        logApi.setMessage(jsData.getString("messages"));
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                        // An error status is shown as a dialog with the server's
                                        // messages text rather than in the empty panel.
                                        rootActivity.showErrorDialog(jsData.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logApi.setStatus(LogActionName.EXCEPTION);
                                    logApi.setMessage("fail 2 " + e.getMessage());
                                    logApi.addException(e);
                                    LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                }
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Appends the codes in data.data, skipping any with numOfUse of 0 or less, and records
     * next_page_url. That value is the text "null" when the server sends JSON null, which the
     * scroll check treats as the end.
     */
    public void initData(String dataString){
        try {
            JSONObject jsData = new JSONObject(dataString);
            jsData = jsData.getJSONObject("data");
            JSONArray jsArrData = jsData.getJSONArray("data");
            nextPage = jsData.getString("next_page_url");
            for(int i=0; i < jsArrData.length(); i++){
                GiftCodeModel giftCode = new GiftCodeModel();
                giftCode.initMyCodeDataFromJson(jsArrData.getJSONObject(i));
                if(giftCode.getNumOfUse() > 0){
                    mListGiftCode.add(giftCode);
                }
            }

            // The logged list_size is the total held after this page, not the count this page
            // added.
            LogApiModel logData = new LogApiModel(LogActionName.show_gift_code);
            JSONObject jsListSize = new JSONObject();
            try {
                jsListSize.put("list_size",""+mListGiftCode.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logData.setData(jsListSize);
            LogUtils.writeToFileLog(logData.convertToJson(),rootActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty panel is shown only here, and addGiftCode hides it again; this still runs
        // after a parse error because the exception is caught above.
        if(mListGiftCode.size() == 0)
            lnNodata.setVisibility(View.VISIBLE);
    }


}
