/*
 * Shows the question-and-answer messages for one order and lets the user post new ones. A JSON
 * order object passed to newInstant supplies the order id and status. initView reads these, binds
 * the adapter to the listQA list and fetches existing messages only for completed or responded
 * orders. Both the fetch and the send pass their work from the OkHttp callbacks to runOnUiThread
 * before touching views, the list or the adapter. Each request is recorded in the file log with
 * its URL, response and outcome. The host must be a HomeActivity, which provides loading
 * indicators, error dialogs and the authorization value.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListQAAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.QAModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class QandAFragment extends Fragment {

    /**
     * Request log entries kept in fields so the callbacks can set status, message and response
     * after the request returns.
     */
    LogApiModel logApi37,logApi38;
    ButtonFlat2 btnSend;
    LinearLayout lnMessage;
    RelativeLayout lnParent;
    JSONObject jsonData;
    /**
     * Order status read from the "status" key and checked in getListQA against the completed and
     * responded constants; 0 if it could not be read.
     */
    int status;
    EditText edtQA;
    ListView lvQA;
    HomeActivity rootActivity;
    View v;
    ListQAAdapter adapter;
    /**
     * Backing list shared with the adapter; initData and sendQA append to it, and it outlives the
     * view, which lets initView skip a refetch when it already holds items.
     */
    List<QAModel> listQA = new ArrayList<>();
    /**
     * Stays 0 until "id" is read; used both in the fetch URL and in the posted form.
     */
    int orderId = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a HomeActivity; every later call
        // to show loading, show dialogs, write logs or post to the UI thread goes through this
        // reference.
        rootActivity = (HomeActivity) context;
    }

    /**
     * The JSON is kept in a field and, as text, in the fragment arguments. The status defaults to 0
     * when it can't be read.
     */
    public static QandAFragment newInstant(JSONObject json) {
        QandAFragment fr = new QandAFragment();
        fr.jsonData = json;

        try {
            Bundle args = new Bundle();
            args.putString("json", json.toString());
            fr.setArguments(args);
            fr.status = json.getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fr;
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up its child views through v.
        v = inflater.inflate(R.layout.fragment_qanda, container, false);

        // Must run before the listeners below are attached, since it assigns btnSend, lvQA and
        // lnParent.
        initView();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on the trimmed text, so a message of only spaces is not
                // logged or sent.
                if(!edtQA.getText().toString().trim().equalsIgnoreCase("")){
                    LogApiModel logApiModel = new LogApiModel(LogActionName.QA_order_detail_send_comment);
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("content_comment",edtQA.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    logApiModel.setData(jsonData);

                    LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
                    // sendQA reads the text from edtQA itself, so the field is cleared only after
                    // this call; sendQA keeps its own copy so it can restore the text if the send
                    // fails.
                    sendQA();
                    edtQA.setText("");
                    Utils.hideSoftKeyBoard(rootActivity,edtQA);
                }
            }
        });

        lvQA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideSoftKeyBoard(rootActivity,edtQA);
            }
        });

        lnParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyBoard(rootActivity,edtQA);
            }
        });

        // Logged each time the view is created, not once per fragment.
        LogApiModel log = new LogApiModel(LogActionName.show_QA_order_detail);
        LogUtils.writeToFileLog(log.convertToJson(),rootActivity);
        return v;
    }

    public void initView() {
        lvQA = (ListView) v.findViewById(R.id.lvQA);
        edtQA = (EditText) v.findViewById(R.id.edtQA);
        btnSend = (ButtonFlat2) v.findViewById(R.id.btnSend);
        lnMessage = (LinearLayout) v.findViewById(R.id.lnMessage);
        lnParent = (RelativeLayout) v.findViewById(R.id.lnParent);

        adapter = new ListQAAdapter(rootActivity,listQA);
        lvQA.setAdapter(adapter);

        // If the framework recreates the fragment, it uses the no-argument constructor and the
        // jsonData field is lost, so the order is rebuilt from the text saved in the arguments.
        if (jsonData == null && getArguments() != null) {
            try {
                jsonData = new JSONObject(getArguments().getString("json"));
                status = jsonData.getInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // A missing "id" key is only printed, and orderId stays 0.
            orderId = jsonData.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // initData appends rather than replaces, so refetching when the view is recreated over a
        // filled list would duplicate every message.
        if(listQA.size() == 0){
            // For example, orderId 42 gives .../api/v1/order/42/question.
            getListQA("https://api.speaking-service.example/api/v1/order/" + orderId + "/question");
        }
    }

    public void getListQA(String url){
        
        // Only completed or responded orders load messages. For any other status the lnMessage
        // view is shown and the method returns before showLoading, so no loading state is left
        // open.
        if(status == UrlHelper.ORDER_COMPLETED || status == UrlHelper.ORDER_RESPONSED){
            lnMessage.setVisibility(View.GONE);
        }else {
            lnMessage.setVisibility(View.VISIBLE);
            return;
        }
        // Paired with hideLoading in both the failure and the response callbacks.
        rootActivity.showLoading();
        logApi37 = new LogApiModel(LogActionName.CALL_API+LogActionName.List_QandA);
        logApi37.addData(LogActionName.URL,url);
        // The request is started from a background thread. Every callback path passes its UI work
        // to runOnUiThread, because views, listQA and the adapter are touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callBack = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("fail","___fail ");
                                e.printStackTrace();
                                rootActivity.hideLoading();

                                logApi37.setStatus(LogActionName.FAIL);
                                logApi37.setMessage("fail " + e.getMessage());

                                LogUtils.writeToFileLog(logApi37.convertToJson(),rootActivity);
                            }
                        });
                        
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read once here, on the callback thread, before switching
                        // threads; the UI runnable only uses the captured string.
                        String responsemsg = response.body().string();
                        Log.e("fail","___share sucess "+responsemsg);

                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();

                                logApi37.addData(LogActionName.RESPONSE,responsemsg);

                                try {

                                    JSONObject jsonObject = new JSONObject(responsemsg);

                                    // The status is compared without regard to case. A missing
                                    // "status" or "messages" key throws and ends in the catch
                                    // block, which logs an exception but shows no dialog.
                                    if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                        logApi37.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi37.convertToJson(),rootActivity);

                                        // Fills listQA before notifyDataSetChanged so the adapter
                                        // redraws with the new items.
                                        initData(responsemsg);

                                        adapter.notifyDataSetChanged();

                                    }else {
                                        logApi37.setStatus(LogActionName.ERROR);
                                        logApi37.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi37.convertToJson(),rootActivity);
                                        rootActivity.showErrorDialog(jsonObject.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logApi37.setStatus(LogActionName.EXCEPTION);
                                    logApi37.setMessage("fail 2 " + e.getMessage());
                                    logApi37.addException(e);
                                    LogUtils.writeToFileLog(logApi37.convertToJson(),rootActivity);
                                }
                            }
                        });

                    }
                };

                // The authorization value stored through ShareUtils is sent as a header.
                ConnectUtils.connectGetApiWithHeader(url,callBack, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    public void initData(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            // Walks the array from the end, so [A, B, C] is appended as C, B, A, after any items
            // already in the list.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                QAModel qaModel = new QAModel();
                qaModel.initDataFromJson(jsonArray.getJSONObject(i),rootActivity);
                listQA.add(qaModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendQA(){
        // Captured before the caller clears edtQA, so failures and error responses can put the
        // text back.
        final String message = edtQA.getText().toString();
        FormBody.Builder builder = new FormBody.Builder();
        // Sent as text, for example "42"; the message is the untrimmed field text, unlike the
        // trimmed check in the click handler.
        builder.add("order_id",orderId + "");
        builder.add("message",edtQA.getText().toString());

        FormBody body = builder.build();

        logApi38 = new LogApiModel(LogActionName.CALL_API+ LogActionName.Creat_QandA);
        logApi38.addData(LogActionName.URL,"https://api.speaking-service.example/api/v1/order/question" );
        logApi38.addData("order_id",orderId + "");
        logApi38.addData("message",edtQA.getText().toString());
        // The authorization header is passed as the last argument, after the callback.
        ConnectUtils.connectApiWithHeader(body,"https://api.speaking-service.example/api/v1/order/question" , new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("fail","___fail ");
                        e.printStackTrace();

                        logApi38.setStatus(LogActionName.FAIL);
                        logApi38.setMessage("fail " + e.getMessage());
                        // Restores the unsent text so the user can retry without retyping.
                        edtQA.setText(message);
                        rootActivity.showErrorDialog(rootActivity.getString(R.string.errorMessage));

                        LogUtils.writeToFileLog(logApi38.convertToJson(),rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responsemsg = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi38.addData(LogActionName.RESPONSE,responsemsg);
                        Log.e("Sucess","___Sucess " + responsemsg);

                        try {
                            JSONObject data = new JSONObject(responsemsg);

                            // Any status other than success restores the text and shows the
                            // server's "messages" value.
                            if (data.getString("status").equalsIgnoreCase("success")) {

                                logApi38.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi38.convertToJson(),rootActivity);
                            } else {
                                logApi38.setStatus(LogActionName.ERROR);
                                logApi38.setMessage(data.getString("messages"));
                                edtQA.setText(message);
                                rootActivity.showErrorDialog(data.getString("messages"));
                                LogUtils.writeToFileLog(logApi38.convertToJson(),rootActivity);
                            }

                            UserModel userModel = new UserModel();
                            userModel.getDataFromShare(rootActivity);


                            // Runs for both success and error statuses; the returned "data" object
                            // becomes one new item at the end of the list, and a missing "data"
                            // key lands in the catch block below.
                            JSONObject jsonObject = data.getJSONObject("data");
                            QAModel qaModel = new QAModel();
                            qaModel.initDataFromJson(jsonObject,rootActivity);
                            listQA.add(qaModel);

                            // Redraws the list so the new message appears at the bottom.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi38.setStatus(LogActionName.EXCEPTION);
                            logApi38.setMessage("fail 2 " + e.getMessage());
                            logApi38.addException(e);
                            LogUtils.writeToFileLog(logApi38.convertToJson(),rootActivity);
                        }
                    }
                });

            }
        },ShareUtils.getAuthorization(rootActivity));
    }

}
