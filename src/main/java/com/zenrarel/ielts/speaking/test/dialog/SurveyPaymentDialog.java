/*
 * Asks the user why a payment failed, using a survey whose title, message and answers are read
 * from JSON stored through ShareUtils, then posts the chosen answers to a server. onCreateView
 * wires the views in initView, attaches click handlers in initEvent, and then fills the texts and
 * the shared answer list in initAnswer. This order matters because initAnswer writes into views
 * and a list that initView already set up. On submit, checkForSubmit requires a selected answer or
 * a typed other reason, and submitAnswer sends a multipart form from a background thread. The
 * reply is handled on the UI thread, where it is logged and the dialog is dismissed. onDismiss
 * logs the dismissal and notifies dismissCallBack when one is set.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.SurveyPaymentAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractPaymentSurveyAdapter;
import com.zenrarel.ielts.speaking.test.interact.OnDismissCallback;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SurveyAnswer;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyPaymentDialog extends DialogFragment  {
    SurveyPaymentAdapter adapter;
    ListView lvAnswer;
    TextView tvMessage,tvTitle;
    RelativeLayout rlContainer;
    ButtonFlat btnOk,btnCancel,btnCancelOther,btnSubmitOther;
    String message;
    OnDismissCallback dismissCallBack;
    HomeActivity rootActivity;
    EditText edReason;
    /**
     * False by default. When set true and the device is offline, tapping OK does nothing at all.
     */
    Boolean isNetworkRequire=false;
    LinearLayout lnOther;
    /**
     * The adapter gets this same list object in initView, and initAnswer fills it afterwards. Both
     * checkForSubmit and submitAnswer read the selection state from it.
     */
    List<SurveyAnswer>listAnswer=new ArrayList<SurveyAnswer>();
    /**
     * When the adapter reports a click on the other answer, the panel holding the free-text reason
     * is revealed.
     */
    InteractPaymentSurveyAdapter callback=new InteractPaymentSurveyAdapter() {
        @Override
        public void onOtherClick(SurveyAnswer answer) {
            lnOther.setVisibility(View.VISIBLE);
        }
    };


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    String okText=null;
    String cancelText=null;
    String title=null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, because any other host makes this cast throw.
        this.rootActivity = (HomeActivity) context;
    }

    public static SurveyPaymentDialog NewInstanst( ) {
        return new SurveyPaymentDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_confirm_dialog).convertToJson(),rootActivity);
        // The dismissal callback is optional and is invoked only when it has been assigned.
        if (dismissCallBack!=null){
            dismissCallBack.onDismiss();
        }
    }

    void initView(View view){
        btnOk = (ButtonFlat)view.findViewById(R.id.btnOk);
        btnCancel= (ButtonFlat)view.findViewById(R.id.btnCancel);
        btnCancelOther=(ButtonFlat)view.findViewById(R.id.btnCancelOther);
        btnSubmitOther=(ButtonFlat)view.findViewById(R.id.btnSubmitOther);
        tvMessage= (TextView)view.findViewById(R.id.tvMessage);
        tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        lvAnswer=(ListView)view.findViewById(R.id.lvAnswer);
        rlContainer=(android.widget.RelativeLayout) view.findViewById(R.id.rlContainer);
        edReason=(EditText)view.findViewById(R.id.edReason);
        lnOther=(LinearLayout)view.findViewById(R.id.lnOther);
        // The adapter is built on listAnswer while it is still empty, and the answers are added to
        // that list by initAnswer afterwards.
        adapter=new SurveyPaymentAdapter(rootActivity,listAnswer,callback);
        lvAnswer.setAdapter(adapter);
    }

    void initEvent(){
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel and a tap on the outer container both dismiss the dialog and write the
                // same cancel log entry.
                switch (view.getId()){
                    case R.id.btnCancel:
                        dismiss();
                        LogUtils.writeToFileLog(new LogApiModel("show_survey_payment_fail_cancel").convertToJson(),rootActivity);
                        break;
                    case R.id.btnOk:

                        LogUtils.writeToFileLog(new LogApiModel("show_survey_payment_fail_click_submit").convertToJson(),rootActivity);

                        // When a network is required and the device is offline, the tap is logged
                        // but nothing else happens.
                        if (isNetworkRequire && !Utils.isOnline(rootActivity)) {

                        }else {
                            if (checkForSubmit()){
                                submitAnswer();
                            }
                        }

                        break;
                    case R.id.rlContainer:
                        dismiss();
                        LogUtils.writeToFileLog(new LogApiModel("show_survey_payment_fail_cancel").convertToJson(),rootActivity);
                        break;
                }
            }
        };
        // Only these three views get the shared listener. The other-panel buttons are found in
        // initView but receive no handler here.
        rlContainer.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Keeps the soft keyboard hidden on the host activity's window when the dialog opens.
        rootActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        View view=inflater.inflate(R.layout.dialog_survey_payment,container,false);
        initView(view);
        initEvent();
        // Must run after initView, because it sets text and visibility on tvTitle and tvMessage.
        initAnswer();
        LogUtils.writeToFileLog(new LogApiModel("show_survey_payment_fail").convertToJson(),rootActivity);
        return view;
    }

    /**
     * Returns true as soon as any answer is selected; failing that, it returns true if the
     * adapter's other reason is non-empty. Otherwise it shows a toast and returns false. For
     * example, with no selection and an empty reason, the user sees the toast and nothing is sent.
     */
    boolean checkForSubmit(){
        for (int i=0;i<listAnswer.size();i++){
            if (listAnswer.get(i).isSelected()){
                return true;
            }
        }
        if (!adapter.getOtherReason().equalsIgnoreCase("")){
            return true;
        }
        Utils.showShortToast(rootActivity,"Please tell us your problem before submit!");
        return false;
    }

    void submitAnswer(){
        // This log model gathers the URL, the answer ids and the server reply. It is written
        // exactly once, on whichever outcome occurs.
        final LogApiModel logApi=new LogApiModel(LogActionName.CALL_API+LogActionName.submitServeyPayment);
        logApi.addData(LogActionName.URL,"https://service.example//me/survery");
        rootActivity.showLoading();
        // The form is built and the request is sent off the UI thread, and each result is handed
        // back to the UI thread.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // answerIndex counts only selected answers, so the form keys stay contiguous. For
                // example, if the answers with ids 4 and 9 are selected out of three, the form
                // gets answer[0]=4 and answer[1]=9, and the log gets "4,9,".
                int answerIndex=0;
                String answerIds="";
                for (int index=0;index<listAnswer.size();index++){
                    SurveyAnswer answer=listAnswer.get(index);
                    if (answer.isSelected()){
                        builder.addFormDataPart("answer["+answerIndex+"]",""+answer.getId());
                        answerIndex++;
                        answerIds+=answer.getId()+",";
                    }
                }
                logApi.addData("data",answerIds);
                // The other reason is sent and logged only when it is non-empty.
                if (!adapter.getOtherReason().equalsIgnoreCase("")){
                    builder.addFormDataPart("other",adapter.getOtherReason());
                    logApi.addData("other",adapter.getOtherReason());
                }
                ConnectUtils.connectApiWithHeader(builder.build(), "https://service.example//me/survery", new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // On a network failure, the dialog hides loading, shows the error dialog,
                        // logs FAIL with the exception message, dismisses itself and shows an
                        // error toast.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                logApi.setStatus(LogActionName.FAIL);
                                logApi.setMessage("fail "+e.getMessage());
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                dismiss();
                                Utils.showErrToast(rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the HTTP callback thread before switching to the UI
                        // thread. The raw text is also added to the log.
                        final String dataString=response.body().string();
                        logApi.addData(LogActionName.RESPONSE,dataString);
                        Log.e("response",dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rootActivity.hideLoading();
                                    JSONObject object=new JSONObject(dataString);
                                    // Both a "success" status and any other status show the same
                                    // toast and dismiss the dialog; only the logged status
                                    // differs. Non-JSON text or a missing "status" key falls into
                                    // the catch block, which logs EXCEPTION, shows an error toast
                                    // and dismisses.
                                    if (object.getString("status").equalsIgnoreCase("success")){
                                        logApi.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                        Utils.showShortToast(rootActivity,"Your problem have sent to Example Team!");
                                    }else {
                                        logApi.setStatus(LogActionName.ERROR);
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                        Utils.showShortToast(rootActivity,"Your problem have sent to Example Team!");
                                    }
                                    dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    logApi.setStatus(LogActionName.EXCEPTION);
                                    logApi.addException(e);
                                    LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                    Utils.showErrToast(rootActivity);
                                    dismiss();
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        });
        thread.start();
    }

    void initAnswer(){
        try {
            // The stored JSON must contain "title", "message" and "answer". An empty title or
            // message hides its view. Any parse error is printed and swallowed, which can leave
            // the list empty or only partly filled while the dialog still shows.
            JSONObject jsonObject=new JSONObject(ShareUtils.getPaymentFailSurvey(rootActivity));
            String title=jsonObject.getString("title");
            String message=jsonObject.getString("message");
            if (!title.equalsIgnoreCase("")){
                tvTitle.setText(title);
            }else {
                tvTitle.setVisibility(View.GONE);
            }
            if (!message.equalsIgnoreCase("")){
                tvMessage.setText(message);
            }else {
                tvMessage.setVisibility(View.GONE);
            }
            JSONArray  jsonArray=jsonObject.getJSONArray("answer");
            // Answers are added in array order, each built by SurveyAnswer.initDataFromJson.
            for (int i=0;i<jsonArray.length();i++){
                listAnswer.add(SurveyAnswer.initDataFromJson(jsonArray.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Boolean getNetworkRequire() {
        return isNetworkRequire;
    }

    public void setNetworkRequire(Boolean networkRequire) {
        isNetworkRequire = networkRequire;
    }
}
