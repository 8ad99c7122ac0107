/*
 * Shows a full-screen dialog that lists the comments on one shared test, lets the user post a
 * comment, and lets the share owner or a comment's author delete, hide or edit it from a
 * long-press popup. When a SharingModel is passed in, it is kept in a static field and used at
 * once to fill the counters and load comments. When only an id is passed, loadShareData fetches
 * the share first and then runs the same fillData then getListComment chain. Each request goes
 * through ConnectUtils with a callback that moves to the UI thread, updates the loading and
 * no-data panels, changes listData and its adapter, and writes a LogApiModel record. A successful
 * post can also set the daily-comment mission flag, which onDismiss then reads.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListCommentAdapter;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractCommentAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractEditComment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.CommentModel;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps bound views, the comment list behind the adapter, and one LogApiModel per request kind, so
 * each async callback can finish the record it started.
 */
public class DialogListMainComment extends DialogFragment {
    HomeActivity rootActivity;
    ListView lvListComment;
    ButtonFlat2 btnSent;
    EditText edtComment;
    RelativeLayout rlLoading;
    ListCommentAdapter adapter;
    /**
     * Backing list shared with ListCommentAdapter; each change made here is followed by
     * adapter.notifyDataSetChanged on the UI thread.
     */
    List<CommentModel> listData = new ArrayList<>();
    /**
     * The three scroll values are refreshed on every scroll event; only firstItem is read, to
     * place the long-press popup relative to the visible rows.
     */
    int shareId, firstItem, visibleItem, totalItem;
    /**
     * Static, so it holds whichever share the latest newInstant call or loadShareData set;
     * onCreateView reads it to choose between showing data at once and fetching the share first.
     */
    static SharingModel share;
    TextView tvNumOfComment, tvNumOfLike;
    UserModel userModel = new UserModel();
    /**
     * Last text that passed the length check in the watcher; it is written back into the field
     * when input grows too long.
     */
    String userComment = "";
    LinearLayout lnBackground, lnLoading, lnNodata;
    ImageView imgClose;
    TextView tvNodata;
    /**
     * Each record belongs to one request kind: 17 is share detail, 24 is create comment, 26 is the
     * comment list, 47 is delete or hide. Each is replaced at the start of a new request of that
     * kind.
     */
    LogApiModel logApi17, logApi24, logApi26, logApi47;
    /**
     * Handed to the adapter in fillData; like and reply do nothing in this dialog, and thank
     * closes it.
     */
    InteractCommentAdapter callback = new InteractCommentAdapter() {
        @Override
        public void onLikeClick(CommentModel model) {

        }

        @Override
        public void onReplyClick(CommentModel model) {

        }

        @Override
        public void onThankClick(CommentModel model) {
            dismiss();
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, or this cast throws while attaching; every handler
        // below uses rootActivity for strings, dialogs and runOnUiThread.
        this.rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless light theme; with the transparent window background set in onCreateView, the
        // inflated layout draws the whole screen itself.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * The share is stored statically and its id copied, so onCreateView takes the fillData path
     * with no request for share detail.
     */
    public static DialogListMainComment newInstant(SharingModel share) {
        DialogListMainComment.share = share;
        DialogListMainComment dialog = new DialogListMainComment();
        dialog.setShareId(share.getShareId());
        return dialog;
    }

    /**
     * Clears any share left over in the static field, so onCreateView must fetch this id's detail
     * before comments can load.
     */
    public static DialogListMainComment newInstant(int shareID) {
        DialogListMainComment dialog = new DialogListMainComment();
        dialog.setShareId(shareID);
        DialogListMainComment.share = null;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_main_comment, container, false);
        // The user is read from stored preferences here, before any handler compares user ids for
        // edit, delete or hide rights.
        userModel.getDataFromShare(rootActivity);
        HomeActivity.sendFirebaseLog("SHOW_MAIN_COMMENT", shareId + "");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so nothing shows behind the layout's own
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Views must be bound before initEvent adds listeners and before either load path touches
        // the panels.
        initView(view);
        initEvent();
        // With a share, the counters and adapter come first and the list second; without one,
        // loadShareData runs that same pair after the detail arrives.
        if (DialogListMainComment.share != null) {
            fillData();
            getListComment();
        } else {
            loadShareData();
        }
        LogApiModel logApi = new LogApiModel(LogActionName.show_dialog_main_comment);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogApiModel logApi = new LogApiModel(LogActionName.dismiss_list_main_comment_dialog);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

        // The flag is set by sentComment after the day's first comment; it is cleared after the
        // mission dialog is shown, so the dialog appears once per flag.
        if (Utils.isShowMissonComplete && userModel.checkShowdailyMission()) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string
                    .complete_mission));
            DailyMissionDialog dialog1 = DailyMissionDialog.newInstance(rootActivity.getListDailyMission(), true, null);
            dialog1.setCancelable(true);
            dialog1.show(rootActivity.getSupportFragmentManager(), "null");
            Utils.isShowMissonComplete = false;
        }
    }

    void initView(View view) {
        rlLoading = view.findViewById(R.id.rlLoading);
        lvListComment = view.findViewById(R.id.lvListComment);
        btnSent = view.findViewById(R.id.btnSend);
        edtComment = view.findViewById(R.id.edtComment);
        tvNumOfComment = view.findViewById(R.id.tvNumOfComment);
        tvNumOfLike = view.findViewById(R.id.tvNumOfLike);
        lnBackground = view.findViewById(R.id.lnBackGround);
        imgClose = view.findViewById(R.id.imgClose);
        lnLoading = view.findViewById(R.id.lnLoadingData);
        lnNodata = view.findViewById(R.id.lnNodata);
        tvNodata = view.findViewById(R.id.tvNodata);
    }


    /**
     * Needs a non-null share and bound views. It creates the adapter over listData, which
     * getListComment later appends to, so it must run before that call. For example, a share with
     * 12 comments and 3 likes shows "12" and "3".
     */
    void fillData() {
        tvNumOfComment.setText(share.getNumOfComment() + "");
        tvNumOfLike.setText(share.getNumOfLike() + "");
        adapter = new ListCommentAdapter(rootActivity, share, listData, callback);
        lvListComment.setAdapter(adapter);
    }

    void initEvent() {
        btnSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the tap is ignored with no message and the text stays in the
                // field.
                if (!Utils.isOnline(rootActivity))
                    return;
                // Text of only whitespace is ignored; for example "   " trims to length 0, so
                // nothing is logged or sent.
                if (edtComment.getText().toString().trim().length() > 0) {
                    LogApiModel logApi = new LogApiModel(LogActionName.dialog_main_comment_send_comment);
                    JSONObject data = new JSONObject();
                    try {
                        // A JSONException here is only printed; the log record is still written,
                        // with whatever data holds.
                        data.put("content_comment", edtComment.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logApi.setData(data);
                    LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                    // sentComment reads and trims the field again itself, so the text sent is the
                    // one checked above.
                    sentComment();
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogApiModel logApi = new LogApiModel(LogActionName.dialog_main_comment_click_close);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                dismiss();
            }
        });
        lvListComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                DialogListMainComment.this.firstItem = firstVisibleItem;
                DialogListMainComment.this.visibleItem = visibleItemCount;
                DialogListMainComment.this.totalItem = totalItemCount;
            }
        });
        // Long-press hides the keyboard first and then checks rights; it returns true in every
        // case so no item click follows.
        lvListComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                ((InputMethodManager) rootActivity.getSystemService(rootActivity.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
                // only the share owner or the comment author can manage a comment
                if (userModel.getUserId().equalsIgnoreCase(share.getUserId()) ||
                        userModel.getUserId().equalsIgnoreCase(listData.get(position).getUserId())) {
                    final PopupWindow popupWindow = popupDisplay(position);
                    // Dims the screen behind the popup; the popup's dismiss listener hides it
                    // again.
                    lnBackground.setVisibility(View.VISIBLE);
                    // position minus firstItem is the row's place among visible rows. With
                    // firstItem 10, row 11 gives 1 and gets a y offset of -80 px; row 15 gives 5
                    // and is shifted up by 550 px so the popup opens above it.
                    if (position - firstItem < 3)
                        popupWindow.showAsDropDown(view, 250, -80);
                    else
                        popupWindow.showAsDropDown(view, 250, -550);
                }
                return true;
            }
        });
        lvListComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap on a row only hides the keyboard.
                Utils.hideSoftKeyBoard(rootActivity, edtComment);
            }
        });
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Up to 254 characters are accepted. Pasting 300 characters into a 10-character
                // comment restores those 10, and setText fires this listener again with the
                // shorter text, which then passes.
                String text = String.valueOf(s);
                // keep the last accepted text when the limit is reached
                if (text.length() < 255) {
                    userComment = text;
                } else {
                    edtComment.setText(userComment);
                    // setText resets the cursor, so it is moved back to the end of the restored
                    // text.
                    edtComment.setSelection(edtComment.getText().toString().length());
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.over_letter));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the loading panel, logs the URL, and sends an authorized GET; a reply is parsed on the
     * UI thread by initListCommentResponse.
     */
    void getListComment() {
        lnLoading.setVisibility(View.VISIBLE);
        logApi26 = new LogApiModel(LogActionName.CALL_API + LogActionName.Comment_for_share_id);
        logApi26.addData(LogActionName.URL, APIHelper.getListMainComment(shareId));
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If nothing is loaded yet, the error appears in the no-data panel;
                        // otherwise the current list stays and an error dialog opens.
                        if (listData.size() == 0) {
                            lnNodata.setVisibility(View.VISIBLE);
                            tvNodata.setText(rootActivity.getString(R.string.errorMessage));
                        } else
                            rootActivity.showErrorDialog();
                        lnLoading.setVisibility(View.GONE);
                        logApi26.setStatus(LogActionName.FAIL);
                        logApi26.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi26.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread; the body is read here because string() does
                // I/O and a body can be read only once.
                final String dataString = response.body().string();
                Log.e("Sucess", "___Sucess " + dataString);
                logApi26.addData(LogActionName.RESPONSE, dataString);
                initListCommentResponse(dataString);
            }
        };
        ConnectUtils.connectGetApiWithHeader(APIHelper.getListMainComment(shareId), callback, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Expects a reply shaped as status plus data.data holding an array of comments; every step
     * that touches views is posted to the UI thread.
     */
    void initListCommentResponse(final String dataString) {
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(dataString);
                    lnLoading.setVisibility(View.GONE);
                    JSONObject jsonData = object.getJSONObject("data");
                    JSONArray jsonArray = jsonData.getJSONArray("data");
                    List<CommentModel> temp = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommentModel cm = new CommentModel();
                        JSONObject jsonComment = jsonArray.getJSONObject(i);
                        cm.innitDataFromJson(jsonComment, rootActivity);
                        temp.add(cm);
                    }
                    // Each page is reversed before it is appended, so an array [A, B, C] adds C,
                    // B, A to the end of listData.
                    Collections.reverse(temp);
                    // Appends, so entries already in the list stay in place.
                    listData.addAll(temp);
                    adapter.notifyDataSetChanged();

                    // Status is checked only after items are added; an error status still keeps
                    // any comments that were parsed.
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        logApi26.setStatus(LogActionName.SUCCESS);
                        LogUtils.writeToFileLog(logApi26.convertToJson(), rootActivity);
                    } else {
                        logApi26.setStatus(LogActionName.ERROR);
                        logApi26.setMessage(object.getString("messages"));
                        LogUtils.writeToFileLog(logApi26.convertToJson(), rootActivity);
                        rootActivity.showErrorDialog(object.getString("messages"));
                    }
                    // Runs whatever the status, so an empty list always shows the no-comment text.
                    if (listData.size() == 0) {
                        lnNodata.setVisibility(View.VISIBLE);
                        tvNodata.setText(rootActivity.getString(R.string.noComment));
                    }
                } catch (Exception e) {
                    // Missing keys or bad JSON end here, showing the generic error dialog and
                    // logging the exception.
                    e.printStackTrace();
                    rootActivity.showErrorDialog();
                    logApi26.setStatus(LogActionName.EXCEPTION);
                    logApi26.setMessage("fail 2" + e.getMessage());
                    logApi26.addException(e);
                    LogUtils.writeToFileLog(logApi26.convertToJson(), rootActivity);
                }
            }
        });
    }

    /**
     * The request is started from a new thread; both callbacks post their view work back to the UI
     * thread.
     */
    void loadShareData() {
        lnLoading.setVisibility(View.VISIBLE);
        logApi17 = new LogApiModel(LogActionName.CALL_API + LogActionName.get_the_test_share_detail);
        logApi17.addData(LogActionName.URL, "https://api.example/api/v1/ielts-test/share/" + shareId);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoading.setVisibility(View.GONE);
                                lnNodata.setVisibility(View.VISIBLE);
                                tvNodata.setText(rootActivity.getString(R.string.errorMessage));
                                logApi17.setStatus(LogActionName.FAIL);
                                logApi17.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApi17.addData(LogActionName.RESPONSE, dataString);
                                    lnLoading.setVisibility(View.GONE);
                                    Log.e("fail", "___Succes " + dataString);
                                    JSONObject object = new JSONObject(dataString);
                                    // Status only decides what is logged; parsing continues either
                                    // way, so a reply without data throws and lands in the catch
                                    // below.
                                    if (object.getString("status").equalsIgnoreCase("success")) {
                                        logApi17.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                    } else {
                                        logApi17.setStatus(LogActionName.ERROR);
                                        logApi17.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                    }
                                    JSONObject objData = object.getJSONObject("data");
                                    JSONObject testDetail = objData.getJSONObject("test_detail");
                                    JSONObject test = testDetail.getJSONObject("test");

                                    // Replaces the static share, which fillData, the long-press
                                    // check and the counters read from now on.
                                    share = new SharingModel();
                                    share.getDataFromJson(objData, rootActivity);
                                    // org.json returns "null" from getString for a JSON null, so
                                    // the rating object is read only when one is present.
                                    if (!objData.getString("has_rating").equalsIgnoreCase("null")) {
                                        JSONObject rating = objData.getJSONObject("has_rating");
                                        if (rating.has("rating"))
                                            share.setUserRated(rating.getDouble("rating"));
                                    }
                                    // From here the flow matches the direct path: counters and
                                    // adapter first, then the comment list.
                                    fillData();
                                    getListComment();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    logApi17.setStatus(LogActionName.EXCEPTION);
                                    logApi17.setMessage("fail 2" + e.getMessage());
                                    logApi17.addException(e);
                                    LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                    Log.e("fail", "___exception ");
                                    // The loading panel was hidden before parsing, so a failure
                                    // here leaves only the no-data panel with the error text.
                                    lnNodata.setVisibility(View.VISIBLE);
                                    tvNodata.setText(rootActivity.getString(R.string.errorMessage));
                                }
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader("https://api.example/api/v1/ielts-test/share/" + shareId, callback, ShareUtils.getAuthorization(rootActivity));

            }
        });
        thread.start();
    }


    /**
     * Posts the trimmed text with the share id as post_id and a type of "0", logs the same three
     * fields, and sends the request with the authorization header.
     */
    void sentComment() {
        rlLoading.setVisibility(View.VISIBLE);
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("message", edtComment.getText().toString().trim());
        formBody.add("post_id", shareId + "");
        formBody.add("type", "0");   // them type vao
        FormBody body = formBody.build();

        logApi24 = new LogApiModel(LogActionName.CALL_API + LogActionName.Create_comment);
        logApi24.addData(LogActionName.URL, "https://api.example/api/v1/ielts-test/comment");
        logApi24.addData("message", edtComment.getText().toString().trim());
        logApi24.addData("post_id", shareId + "");
        logApi24.addData("type", "0");


        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.sendFirebaseLog("MAIN_COMMENT_SENT_COMMENT_FAIL", "error");
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        logApi24.setStatus(LogActionName.FAIL);
                        logApi24.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi24.addData(LogActionName.RESPONSE, data);
                        rlLoading.setVisibility(View.GONE);
                        Log.e("Sucess", "___Sucess " + data);
                        // The field is cleared as soon as any reply arrives, before its status is
                        // known.
                        edtComment.setText("");
                        try {
                            JSONObject object = new JSONObject(data);
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi24.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);

                                JSONObject obj = object.getJSONObject("data");
                                CommentModel cm = new CommentModel();
                                cm.innitDataFromJson(obj, rootActivity);
                                // A rating above zero is copied onto the new comment as text; for
                                // example 6.5 becomes "6.5".
                                if (share != null && share.getUserRated() > 0) {
                                    cm.setRate(share.getUserRated() + "");
                                }
                                // The adapter exists only after fillData ran, which also means
                                // share is set; without it the new comment is neither shown nor
                                // counted.
                                if (adapter != null) {
                                    listData.add(cm);
                                    adapter.notifyDataSetChanged();
                                    share.setNumOfComment(share.getNumOfComment() + 1);
                                    tvNumOfComment.setText(share.getNumOfComment() + "");
                                }

                                // first comment of the day completes the daily mission
                                if (ShareUtils.getDailyComment(rootActivity, userModel.getUserId()) == 0) {
                                    // Storing 1 makes later comments on the same day skip this
                                    // block; the flag set next is read in onDismiss.
                                    ShareUtils.saveDailyComment(rootActivity, 1, userModel.getUserId());
                                    Utils.isShowMissonComplete = true;
                                    // The mission request runs on its own thread when
                                    // Utils.isCallExp allows it; its reply message is shown as a
                                    // toast and a failure opens the error dialog.
                                    if (Utils.isCallExp(rootActivity, userModel)) {
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FormBody formBody = new FormBody.Builder().add("email", userModel.getEmail()).add("token", ShareUtils.getAccesToken(rootActivity)).add("type", "3").add("user", "YOUR_API_USER").add("pass", "YOUR_API_PASSWORD").build();
                                                ConnectUtils.connectApi(formBody, "https://exp.example/api/v1/mission", new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        rootActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                rootActivity.showErrorDialog();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        final String data = response.body().string();
                                                        Log.e("fail", "___Succes " + data);
                                                        rootActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    JSONObject object = new JSONObject(data);
                                                                    Utils.showShortToast(rootActivity, object.getString("message"));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                        thread.start();


                                    }

                                }
                                // Separate from the daily check, so this call is made after every
                                // successful comment when isCallExp is true, with the share id as
                                // testID.
                                if (Utils.isCallExp(rootActivity, userModel)) {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FormBody formBody = new FormBody.Builder().add("email", userModel.getEmail()).add("token", ShareUtils.getAccesToken(rootActivity)).add("action", "31").add("testID", shareId + "").add("user", "YOUR_API_USER").add("pass", "YOUR_API_PASSWORD").build();
                                            ConnectUtils.connectApi(formBody, "https://exp.example/api/v1/exp", new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    rootActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            rootActivity.showErrorDialog();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    final String data = response.body().string();
                                                    Log.e("fail", "___Succes " + data);
                                                    rootActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                JSONObject object = new JSONObject(data);
                                                                Utils.showShortToast(rootActivity, object.getString("message"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                    thread.start();
                                }

                                Utils.hideSoftKeyBoard(rootActivity, edtComment);
                                // The list now has at least this comment, so any no-data panel is
                                // hidden.
                                lnNodata.setVisibility(View.GONE);
                                HomeActivity.sendFirebaseLog("MAIN_COMMENT_SENT_COMMENT_SUCCESS", cm.getId() + "");
                            } else {
                                // A non-success status logs and shows the server's messages text
                                // and leaves the list unchanged.
                                logApi24.setStatus(LogActionName.ERROR);
                                logApi24.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(object.getString("messages"));
                                HomeActivity.sendFirebaseLog("MAIN_COMMENT_SENT_COMMENT_FAIL"
                                        , object.getString("messages"));
                            }
                        } catch (Exception e) {
                            // Parse errors or missing keys in the reply show the generic error
                            // dialog; the field has already been cleared.
                            e.printStackTrace();
                            rootActivity.showErrorDialog();
                            logApi24.setStatus(LogActionName.EXCEPTION);
                            logApi24.setMessage("fail 2" + e.getMessage());
                            logApi24.addException(e);
                            LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        };
        ConnectUtils.connectApiWithHeader(body, "https://api.example/api/v1/ielts-test/comment", callback, ShareUtils.getAuthorization(rootActivity));
    }

    public int getShareId() {
        return shareId;
    }

    /**
     * Set by both newInstant factories before the fragment is shown; every request here builds its
     * URL or body from this id.
     */
    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    /**
     * Builds, but does not show, the long-press menu for one row; the caller places it. It reads
     * share and the row's author, so share must be set, and the row position is fixed when the
     * menu is built.
     */
    public PopupWindow popupDisplay(final int position) {

        final PopupWindow popupWindow = new PopupWindow(rootActivity);
        // With a null background the inflated layout alone supplies the popup's look.
        popupWindow.setBackgroundDrawable(null);
        // inflate your layout or dynamically add view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_long_click, null);

        TextView tvDelete = (TextView) view.findViewById(R.id.tvDelete);
        TextView tvEdit = (TextView) view.findViewById(R.id.tvEdit);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        // the share owner can only hide comments written by others
        if (userModel.getUserId().equalsIgnoreCase(share.getUserId())
                && !userModel.getUserId().equalsIgnoreCase(listData.get(position).getUserId())) {
            // For the owner on another user's comment, edit is removed and delete is relabeled,
            // but the button still calls the same destroy endpoint.
            tvEdit.setVisibility(View.GONE);
            tvDelete.setText("Hide comment");
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tvDelete:
                        // Uses the position captured when the popup was built, then closes the
                        // popup.
                        deleteComment(position, "https://api.example/api/v1/ielts-test/comment/destroy/");
                        popupWindow.dismiss();
                        break;
                    case R.id.tvEdit:
                        InteractEditComment callback = new InteractEditComment() {
                            @Override
                            public void onEditComment(String content) {
                                // The edit dialog's callback only replaces the row's message and
                                // refreshes the list; nothing is fetched again.
                                listData.get(position).setMessage(content);
                                adapter.notifyDataSetChanged();
                            }
                        };
                        DialogEditComment dialog = DialogEditComment.newInstant(callback, listData.get(position).getMessage(), listData.get(position).getId());
                        dialog.setCancelable(true);
                        dialog.show(rootActivity.getSupportFragmentManager(), "edit comment");
                        popupWindow.dismiss();

                        break;
                    case R.id.tvCancel:
                        popupWindow.dismiss();
                        break;
                }
            }
        };
        tvDelete.setOnClickListener(listener);
        tvEdit.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
        // Focusable so the popup takes input from the list while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // Every way the popup closes goes through this listener, which hides the dim layer shown
        // by the long-press handler.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lnBackground.setVisibility(View.GONE);
            }
        });

        return popupWindow;
    }


    /**
     * Sends an authorized DELETE to the given base URL with the comment id appended, with an empty
     * form body, while the activity's loading view is shown.
     */
    public void deleteComment(final int position, final String url) {
        logApi47 = new LogApiModel(LogActionName.CALL_API + LogActionName.delete_comment_or_hide_comment);
        logApi47.addData(LogActionName.URL, url + listData.get(position).getId());
        Log.e("dev", listData.get(position).getId() + "");
        rootActivity.showLoading();
        FormBody formBody = new FormBody.Builder().build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        logApi47.setStatus(LogActionName.FAIL);
                        logApi47.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi47.convertToJson(), rootActivity);
                        rootActivity.showErrorDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        try {
                            logApi47.addData(LogActionName.RESPONSE, data);
                            JSONObject object = new JSONObject(data);
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi47.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi47.convertToJson(), rootActivity);
                                // Removes by the index captured when the popup opened and lowers
                                // the counter by one, for example 12 to 11.
                                listData.remove(position);
                                adapter.notifyDataSetChanged();
                                share.setNumOfComment(share.getNumOfComment() - 1);
                                tvNumOfComment.setText(share.getNumOfComment() + "");
                            } else {
                                logApi47.setStatus(LogActionName.ERROR);
                                logApi47.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi47.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(object.getString("messages"));
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            logApi47.setStatus(LogActionName.EXCEPTION);
                            logApi47.setMessage("fail 2" + ex.getMessage());
                            logApi47.addException(ex);
                            LogUtils.writeToFileLog(logApi47.convertToJson(), rootActivity);
                            rootActivity.showErrorDialog();
                        }
                    }
                });
            }
        };
        // The id is appended straight to the base, so id 57 makes the URL end in 57.
        ConnectUtils.connectApiDeleteWithHeader(formBody, url + listData.get(position).getId(), callback, ShareUtils.getAuthorization(rootActivity));
    }

}
