/*
 * Shows one comment and its replies in a full-screen dialog, lets the user post a reply, and gives
 * authors and the share owner a long-press menu to edit, delete or hide a row. onCreateView
 * inflates the views and wires the listeners. It then either builds the adapter and fetches the
 * replies at once, or first downloads the share detail and does the same from that response. Every
 * request is sent through ConnectUtils with a callback that reads the body on the network thread
 * and moves all view and list work onto the UI thread with runOnUiThread. The adapter, list, popup
 * and edit dialog all read and change the same listData list by index. Each request keeps its own
 * LogApiModel field, which is opened when the call starts and written to the file log when the
 * call finishes.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListSubCommentAdapter;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractCommentAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractEditComment;
import com.zenrarel.ielts.speaking.test.interact.InteractListSubComment;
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
 * The dialog must be attached to a HomeActivity, because onAttach casts its context to that class.
 * It is created through one of the newInstant factories, which set parentId and shareId before the
 * fragment is shown.
 */
public class DialogListSubComment extends DialogFragment {
    EditText edtComment;
    /**
     * Id of the comment whose replies are listed. It builds the reply-list URL and is sent as
     * post_id when the user replies.
     */
    int parentId;
    ListView lvListSubComment;
    /**
     * Backing list of the adapter, shared by reference, so rows are added or removed here and then
     * shown with notifyDataSetChanged. After the first load, index 0 holds the parent comment.
     * List positions from clicks, the popup, delete and edit all index into this list.
     */
    List<CommentModel> listData = new ArrayList<>();
    ListSubCommentAdapter adapter;
    /**
     * firstItem, visibleItem and totalItem are updated on every scroll event. Only firstItem is
     * read, to place the long-press popup.
     */
    int firstItem;
    int visibleItem;
    int totalItem;
    /**
     * Last input text shorter than 255 characters. The text watcher puts it back when an edit goes
     * over the limit.
     */
    String userComment = "";
    /**
     * Filled from stored preferences in onCreateView. Its user id decides whether the long-press
     * menu appears and which actions it offers.
     */
    UserModel userModel = new UserModel();
    HomeActivity rootActivity;
    ButtonFlat2 btnSent;
    RelativeLayout rlLoading;
    ImageView imgBack;
    /**
     * Set on the first successful reply-list response, so the parent row is inserted only once
     * even if the list is loaded again.
     */
    CommentModel parent;
    /**
     * Overlay made visible when the long-press popup opens. The popup's dismiss listener hides it
     * again.
     */
    LinearLayout lnBackground;
    /**
     * Share the comments belong to. It is passed to the adapter, its owner id gates the menu, and
     * its rating is copied onto new replies. It is null until loadShareData finishes when the
     * dialog was built without a share model.
     */
    SharingModel shareDetail;
    /**
     * logApi17, logApi24, logApi36 and logApi47 each hold the log record of one kind of request:
     * share detail, reply, reply list and delete. Each is created when its request starts and
     * completed in that request's callback. Starting the same request again replaces the field.
     */
    LogApiModel logApi17;
    LogApiModel logApi24;
    LogApiModel logApi36;
    LogApiModel logApi47;
    /**
     * Used to fetch the share detail when none was passed in, and sent as testID in the experience
     * request after a reply.
     */
    int shareId;
    /**
     * Row-action handler given to the adapter. Like and reply clicks do nothing here. A thank
     * click closes the dialog and hands off to the host callback.
     */
    InteractCommentAdapter callback = new InteractCommentAdapter() {
        @Override
        public void onLikeClick(CommentModel commentModel) {

        }

        @Override
        public void onReplyClick(CommentModel commentModel) {

        }


        @Override
        public void onThankClick(CommentModel commentModel) {
            // The dialog is closed before the host is told, so whatever the host shows next does
            // not open underneath this full-screen dialog.
            dismiss();
            if (mainComentCallBack != null) {
                mainComentCallBack.onNotEnoughPointThank();
            }
        }
    };
    /**
     * Static, so one listener is shared by every instance. The first factory sets it and the
     * second clears it to null, so the latest newInstant call decides which listener receives
     * events.
     */
    static InteractListSubComment mainComentCallBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a HomeActivity. Every later call that goes
        // through rootActivity relies on this cast.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built. A frameless light theme
        // without a title bar makes the dialog fill the screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * shareModel must not be null, since its share id is read here. With a model present,
     * onCreateView skips the share-detail request and lists replies straight away.
     */
    public static DialogListSubComment newInstant(int parentId, InteractListSubComment calback, SharingModel shareModel) {
        DialogListSubComment out = new DialogListSubComment();
        out.setParentId(parentId);
        // Assigning the static replaces the listener for any other open instance too.
        mainComentCallBack = calback;
        out.shareDetail = shareModel;
        out.shareId = shareModel.getShareId();
        return out;
    }


    /**
     * Without a share model, onCreateView first loads the share by shareId and only builds the
     * adapter once that request succeeds. The host listener is cleared, so thank and reply-success
     * events reach no one.
     */
    public static DialogListSubComment newInstant(int parentId, int shareId) {
        DialogListSubComment out = new DialogListSubComment();
        out.setParentId(parentId);
        out.shareId = shareId;
        mainComentCallBack = null;
        out.shareDetail = null;
        return out;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.dialog_sub_comment, container, false);
        // User data must be loaded before any long press, because the menu check compares this
        // user id with the share owner and the comment author.
        userModel.getDataFromShare(rootActivity);
        HomeActivity.sendFirebaseLog("SHOW_SUB_COMMENT", parentId + "");
        // requestFeature only works before the dialog window has content, and onCreateView runs
        // before the inflated view is attached to it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Views must be looked up before initEvent, which attaches listeners to them.
        initView(rootView);
        initEvent();

        // without a share model the share detail is loaded first
        if (shareDetail != null) {
            fillData();
            getListComment();
        } else {
            loadShareData();
        }
        // Marks the opening of the dialog in the file log. A matching closing entry is written in
        // onDismiss.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_dialog_sub_comment).convertToJson(), rootActivity);
        return rootView;
    }

    /**
     * Each id must exist in dialog_sub_comment. A missing one leaves its field null, and initEvent
     * then fails on it.
     */
    void initView(View view) {
        rlLoading = view.findViewById(R.id.rlLoading);
        lvListSubComment = view.findViewById(R.id.lvListSubComment);

        btnSent = view.findViewById(R.id.btnSend);
        edtComment = view.findViewById(R.id.edtComment);
        imgBack = view.findViewById(R.id.imgBack);
        lnBackground = view.findViewById(R.id.lnBackGround);
    }


    /**
     * Builds the adapter over the shared listData, so later changes only need
     * notifyDataSetChanged. It must run before the reply-list response is parsed, because that
     * code calls the adapter directly.
     */
    void fillData() {
        adapter = new ListSubCommentAdapter(rootActivity, listData, callback, shareDetail);
        lvListSubComment.setAdapter(adapter);
    }

    /**
     * Wires the back button, send button, list scroll, long press, item tap and the input length
     * cap.
     */
    void initEvent() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_sub_comment_click_back).convertToJson(), rootActivity);
                dismiss();
            }
        });
        btnSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the device is offline, a tap on send is ignored with no message.
                if(!Utils.isOnline(rootActivity)){
                    return;
                }
                // Text that is blank after trimming is not sent. For example, three spaces trim to
                // length 0.
                if (edtComment.getText().toString().trim().length() > 0) {
                    // The trimmed text is logged before sentComment reads it again from the field.
                    LogApiModel logApiEvent = new LogApiModel(LogActionName.dialog_sub_comment_send_comment);
                    JSONObject dataObject = new JSONObject();
                    try {
                        dataObject.put("content_comment", edtComment.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logApiEvent.setData(dataObject);
                    LogUtils.writeToFileLog(logApiEvent.convertToJson(), rootActivity);
                    sentComment();
                }
            }
        });
        lvListSubComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the index of the first visible row so the long-press handler can work out
                // where the pressed row sits on screen.
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;

            }
        });
        lvListSubComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Hides the keyboard before the popup opens.
                InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(rootActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
                // only the share owner or the comment author gets the menu
                if (userModel.getUserId().equalsIgnoreCase(shareDetail.getUserId()) || userModel.getUserId().equalsIgnoreCase(listData.get(position).getUserId())) {
                    final PopupWindow menu = popupDisplay(position);
                    lnBackground.setVisibility(View.VISIBLE);
                    // position minus firstItem is the row's place among the visible rows. The
                    // first three visible rows open the menu 80 px above the row's bottom; lower
                    // rows open it 550 px up. Example: firstItem 5 and position 7 give 2, so the
                    // offset is -80; position 9 gives 4, so the offset is -550.
                    if (position - firstItem < 3) {
                        menu.showAsDropDown(view, 250, -80);
                    } else {
                        menu.showAsDropDown(view, 250, -550);
                    }

                }
                // Returning true consumes the long press, so the item-click handler does not also
                // run for it.
                return true;
            }
        });
        lvListSubComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A plain tap on any row only hides the keyboard.
                Utils.hideSoftKeyBoard(rootActivity, edtComment);
            }
        });
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String value = String.valueOf(charSequence);
                // Up to 254 characters are accepted. At 255 or more, the text is reset to the last
                // accepted value, the cursor moves to the end and a toast is shown. The reset
                // calls this method again with the old text, which passes the check, so the reset
                // does not loop. For example, pasting to reach 300 characters brings back the
                // earlier text.
                if (value.length() < 255) {
                    userComment = value;
                } else {
                    edtComment.setText(userComment);
                    edtComment.setSelection(edtComment.getText().toString().length());
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.over_letter));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Shows the spinner and sends an authorised GET for the parent comment with its replies. The
     * response goes to initListCommentResponse.
     */
    void getListComment() {
        rlLoading.setVisibility(View.VISIBLE);
        logApi36 = new LogApiModel(LogActionName.CALL_API + LogActionName.Child_comment);
        logApi36.addData(LogActionName.URL, APIHelper.getListSubComment(parentId));
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this on a background thread, so view changes and dialogs are posted
                // to the UI thread.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        logApi36.setStatus(LogActionName.FAIL);
                        logApi36.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi36.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, and it is read here on the network thread before
                // parsing moves to the UI thread.
                final String dataString = response.body().string();
                logApi36.addData(LogActionName.RESPONSE, dataString);
                Log.e("Sucess", "___Sucess " + dataString);
                initListCommentResponse(dataString);
            }
        };
        ConnectUtils.connectGetApiWithHeader(APIHelper.getListSubComment(parentId), callback,
                ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Expects a success status and a data object. The parent comment's own fields sit in data, and
     * the replies are in data.childs.data.
     */
    void initListCommentResponse(final String dataString) {
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    rlLoading.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(dataString);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        logApi36.setStatus(LogActionName.SUCCESS);
                        LogUtils.writeToFileLog(logApi36.convertToJson(), rootActivity);
                        JSONObject data = object.getJSONObject("data");
                        // A missing childs object or data array throws a JSONException, which the
                        // catch below reports as a generic error.
                        JSONArray childArray = data.getJSONObject("childs").getJSONArray("data");
                        List<CommentModel> list = new ArrayList<>();
                        for (int i = 0; i < childArray.length(); i++) {
                            CommentModel temp = new CommentModel();
                            temp.innitDataFromJson(childArray.getJSONObject(i), rootActivity);
                            list.add(temp);
                        }
                        // Reverses the order in which the server returned the replies. For
                        // example, [c3, c2, c1] becomes [c1, c2, c3].
                        Collections.reverse(list);
                        // the parent comment is shown first, above its replies
                        if (parent == null) {
                            parent = new CommentModel();
                            parent.innitDataFromJson(data, rootActivity);
                            list.add(0, parent);
                        }
                        // Appends to listData instead of replacing it, so rows already present
                        // stay in place.
                        listData.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        logApi36.setStatus(LogActionName.ERROR);
                        logApi36.setMessage(object.getString("messages"));
                        LogUtils.writeToFileLog(logApi36.convertToJson(), rootActivity);
                        rootActivity.showErrorDialog(object.getString("messages"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rootActivity.showErrorDialog();
                    logApi36.setStatus(LogActionName.EXCEPTION);
                    logApi36.setMessage("fail 2" + e.getMessage());
                    logApi36.addException(e);
                    LogUtils.writeToFileLog(logApi36.convertToJson(), rootActivity);
                }
            }
        });
    }


    /**
     * Posts the reply with post_id set to parentId and type 1, using the trimmed text still in the
     * input field. On success, the new comment is added to the list and the follow-up requests may
     * run.
     */
    void sentComment() {
        rlLoading.setVisibility(View.VISIBLE);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("message", edtComment.getText().toString().trim());
        builder.add("post_id", "" + parentId);
        builder.add("type", "" + 1);
        Log.e("parram ", "__postId " + parentId);
        FormBody body = builder.build();
        logApi24 = new LogApiModel(LogActionName.CALL_API + LogActionName.Create_comment);
        logApi24.addData(LogActionName.URL, "https://api.speaking.example/api/v1/ielts-test/comment");
        logApi24.addData("message", edtComment.getText().toString().trim());
        logApi24.addData("post_id", "" + parentId);
        logApi24.addData("type", "" + 1);
        // Sent with the stored authorization header. The callback below handles both the network
        // result and the server's status.
        ConnectUtils.connectApiWithHeader(body, "https://api.speaking.example/api/v1/ielts-test/comment", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        HomeActivity.sendFirebaseLog("SUB_COMMENT_SENT_REPLY_FAIL", "error");
                        logApi24.setStatus(LogActionName.FAIL);
                        logApi24.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read once, on the network thread, and then everything else runs on
                // the UI thread.
                final String dataString = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        Log.e("Sucess", "___Sucess " + dataString);
                        logApi24.addData(LogActionName.RESPONSE, dataString);
                        try {
                            JSONObject object = new JSONObject(dataString);
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi24.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);
                                // Clearing the field also runs the text watcher, which resets
                                // userComment to an empty string.
                                edtComment.setText("");
                                JSONObject temp = object.getJSONObject("data");
                                CommentModel commentAdd = new CommentModel();
                                commentAdd.innitDataFromJson(temp, rootActivity);
                                // The user's rating of the share is copied onto the new reply only
                                // when it is above zero. Otherwise the reply keeps whatever rate
                                // came from the server.
                                if (shareDetail != null && shareDetail.getUserRated() > 0) {
                                    commentAdd.setRate("" + shareDetail.getUserRated());
                                }
                                // When the adapter has not been built yet because the share detail
                                // is still loading, the new reply is not added to listData.
                                if (adapter != null) {
                                    listData.add(commentAdd);
                                    adapter.notifyDataSetChanged();
                                }

                                // daily comment mission
                                if (ShareUtils.getDailyComment(rootActivity, userModel.getUserId()) == 0) {
                                    // Setting the stored value to 1 means later replies from this
                                    // user skip this block for as long as it stays 1.
                                    ShareUtils.saveDailyComment(rootActivity, 1, userModel.getUserId());
                                    Utils.isShowMissonComplete = true;
                                    // The mission request is sent only when Utils.isCallExp allows
                                    // it for this user.
                                    if(Utils.isCallExp(rootActivity, userModel)) {
                                        // Builds and sends the mission request from a new thread
                                        // instead of the UI thread. Its result is shown as a toast
                                        // of the server's message.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FormBody.Builder builder = new FormBody.Builder();
                                                builder.add("email", userModel.getEmail());
                                                builder.add("token", ShareUtils.getAccesToken(rootActivity));
                                                builder.add("type", "3");
                                                builder.add("user", "YOUR_API_USER");
                                                builder.add("pass", "YOUR_API_PASSWORD");
                                                FormBody body = builder.build();
                                                // A network failure shows the error dialog. A
                                                // response that cannot be parsed is only printed to
                                                // the log.
                                                ConnectUtils.connectApi(body, "https://mission.partner.example/api/v1/mission", new Callback() {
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
                                                        final String dataString = response.body().string();
                                                        Log.e("fail", "___Succes " + dataString);
                                                        rootActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    JSONObject object = new JSONObject(dataString);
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

                                // Separate from the mission block above, so this request is
                                // attempted after every successful reply whenever isCallExp holds.
                                // It sends shareId as testID.
                                if(Utils.isCallExp(rootActivity,userModel)) {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FormBody.Builder formBuilder = new FormBody.Builder()
                                                    .add("email", userModel.getEmail())
                                                    .add("token", ShareUtils.getAccesToken(rootActivity))
                                                    .add("action", 31 + "")
                                                    .add("testID", shareId + "")
                                                    .add("user", "YOUR_API_USER")
                                                    .add("pass", "YOUR_API_PASSWORD");
                                            // Same handling as the mission request: a toast of the
                                            // server message on response, and the error dialog on
                                            // failure.
                                            ConnectUtils.connectApi(formBuilder.build(), "https://mission.partner.example/api/v1/exp", new Callback() {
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
                                                    final String dataString = response.body().string();
                                                    Log.e("fail", "___Succes " + dataString);
                                                    rootActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                JSONObject object = new JSONObject(dataString);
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
                                // Hides the keyboard and then tells the host listener, if one is
                                // set, that a reply was posted.
                                Utils.hideSoftKeyBoard(rootActivity, edtComment);
                                if (mainComentCallBack != null) {
                                    mainComentCallBack.onSentReplySucess();
                                }
                                HomeActivity.sendFirebaseLog("SUB_COMMENT_SENT_REPLY_SUCCESS", commentAdd.getId() + "");
                            } else {
                                logApi24.setStatus(LogActionName.ERROR);
                                logApi24.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(object.getString("messages"));
                                HomeActivity.sendFirebaseLog("SUB_COMMENT_SENT_REPLY_FAIL", object.getString("messages"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            rootActivity.showErrorDialog();
                            logApi24.setStatus(LogActionName.EXCEPTION);
                            logApi24.setMessage("fail 2 " + e.getMessage());
                            logApi24.addException(e);
                            LogUtils.writeToFileLog(logApi24.convertToJson(), rootActivity);

                        }

                    }
                });

            }
        }, ShareUtils.getAuthorization(rootActivity));
    }


    public int getParentId() {
        return parentId;
    }

    /**
     * Called by both factories, before the view is created and the parent id is first used.
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * Builds the long-press menu for the row at position. It is called only after the
     * owner-or-author check, and shareDetail must already be loaded.
     */
    public PopupWindow popupDisplay(final int position) {

        final PopupWindow popupWindow = new PopupWindow(rootActivity);

        // With no background drawable set, only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(null);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_long_click, null);
        final TextView tvDelete, tvEdit, tvCancel;
        tvDelete = view.findViewById(R.id.tvDelete);
        tvEdit = view.findViewById(R.id.tvEdit);
        tvCancel = view.findViewById(R.id.tvCancel);
        // the share owner may only hide other users' comments
        if (userModel.getUserId().equalsIgnoreCase(shareDetail.getUserId()) && !userModel.getUserId().equalsIgnoreCase(listData.get(position).getUserId())) {
            // The share owner on someone else's comment cannot edit, and Delete is relabelled as
            // hiding. It calls the same destroy endpoint.
            tvEdit.setVisibility(View.GONE);
            tvDelete.setText("Hide comment");
        }
        // One listener serves all three menu entries and tells them apart by view id. position is
        // captured when the menu is built.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tvCancel:
                        popupWindow.dismiss();
                        break;
                    case R.id.tvDelete:
                        // The comment is deleted by the list index captured when the menu opened.
                        deleteComment(position, "https://api.speaking.example/api/v1/ielts-test/comment/destroy/");
                        popupWindow.dismiss();
                        break;
                    case R.id.tvEdit:
                        // On a successful edit, the dialog returns the new text, which replaces
                        // the message of the same row locally without reloading the list.
                        DialogEditComment dialogEditComment = DialogEditComment.newInstant(new InteractEditComment() {
                            @Override
                            public void onEditComment(String commentString) {
                                listData.get(position).setMessage(commentString);
                                adapter.notifyDataSetChanged();
                            }
                        }, listData.get(position).getMessage(), listData.get(position).getId());
                        dialogEditComment.setCancelable(true);
                        dialogEditComment.show(rootActivity.getSupportFragmentManager(), "edit comment");
                        popupWindow.dismiss();
                    default:
                        break;
                }
            }
        };
        tvDelete.setOnClickListener(listener);
        tvEdit.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
        // Focusable lets the popup take focus away from the list while it is open.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // Every way the popup can close goes through this listener, so the overlay shown by the
        // long press is always hidden again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lnBackground.setVisibility(View.GONE);
            }
        });
        return popupWindow;
    }

    /**
     * Sends an authorised delete for the comment id appended to url, with an empty form body. It
     * uses the activity's loading indicator instead of the dialog spinner. On success it removes
     * the row at position, so listData must not have shifted since the menu opened.
     */
    public void deleteComment(final int position, String url) {
        logApi47 = new LogApiModel(LogActionName.CALL_API + LogActionName.delete_comment_or_hide_comment);
        // The logged URL is built the same way as the request URL below, so the log shows the
        // exact id that was sent.
        logApi47.addData(LogActionName.URL, url + listData.get(position).getId());
        rootActivity.showLoading();
        FormBody body = new FormBody.Builder().build();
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
                final String dataString = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        try {
                            logApi47.addData(LogActionName.RESPONSE, dataString);
                            JSONObject object = new JSONObject(dataString);
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi47.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi47.convertToJson(), rootActivity);
                                // Removes the row locally after the server confirms. For example,
                                // deleting position 2 moves later rows up by one.
                                listData.remove(position);
                                adapter.notifyDataSetChanged();

                            } else {
                                logApi47.setStatus(LogActionName.ERROR);
                                logApi47.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi47.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(object.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi47.setStatus(LogActionName.EXCEPTION);
                            logApi47.setMessage("fail 2 " + e.getMessage());
                            logApi47.addException(e);
                            LogUtils.writeToFileLog(logApi47.convertToJson(), rootActivity);
                            rootActivity.showErrorDialog();
                        }

                    }
                });

            }
        };
        ConnectUtils.connectApiDeleteWithHeader(body, url + listData.get(position).getId(), callback, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Shows the spinner and fetches the share by shareId from a new thread. On success it builds
     * shareDetail and then calls fillData and getListComment in that order, because the reply-list
     * response uses the adapter.
     */
    void loadShareData() {
        rlLoading.setVisibility(View.VISIBLE);
        logApi17 = new LogApiModel(LogActionName.CALL_API + LogActionName.get_the_test_share_detail);
        logApi17.addData(LogActionName.URL, "https://api.speaking.example/api/v1/ielts-test/share/" + shareId);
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
                                rlLoading.setVisibility(View.GONE);
                                rootActivity.showErrorDialog();
                            }
                        });
                        // These log updates run on the callback thread, after the UI work has been
                        // posted and not inside it.
                        logApi17.setStatus(LogActionName.FAIL);
                        logApi17.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the network thread, and parsing and model building
                        // run on the UI thread.
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApi17.addData(LogActionName.RESPONSE, dataString);
                                    rlLoading.setVisibility(View.GONE);
                                    Log.e("fail", "___Succes " + dataString);
                                    JSONObject object = new JSONObject(dataString);
                                    if (object.getString("status").equalsIgnoreCase("success")) {
                                        logApi17.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                        JSONObject data = object.getJSONObject("data");
                                        // throws when the test detail is missing
                                        data.getJSONObject("test_detail").getJSONObject("test");
                                        // shareDetail is created only after the test-detail check
                                        // passes, so a response without that object leaves it
                                        // null.
                                        shareDetail = new SharingModel();
                                        shareDetail.getDataFromJson(data, rootActivity);
                                        // A JSON null read with getString comes back as the text
                                        // "null", so the rating object is read only when one
                                        // exists. For example, "has_rating": {"rating": 4.5} sets
                                        // the user rating to 4.5, while "has_rating": null skips
                                        // this step.
                                        if (!data.getString("has_rating").equalsIgnoreCase("null")) {
                                            JSONObject rateObject = data.getJSONObject("has_rating");
                                            if (rateObject.has("rating")) {
                                                shareDetail.setUserRated(rateObject.getDouble("rating"));
                                            }

                                        }
                                        // The adapter needs shareDetail, so it is built here only
                                        // after the share has been parsed. The reply list is then
                                        // requested.
                                        fillData();
                                        getListComment();


                                    } else {
                                        logApi17.setStatus(LogActionName.ERROR);
                                        logApi17.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                        rootActivity.showErrorDialog(object.getString("messages"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("fail", "___exception ");
                                    logApi17.setStatus(LogActionName.EXCEPTION);
                                    logApi17.setMessage("fail 2" + e.getMessage());
                                    logApi17.addException(e);
                                    LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                    rootActivity.showErrorDialog();
                                }
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader("https://api.speaking.example/api/v1/ielts-test/share/" + shareId, callback, ShareUtils.getAuthorization(rootActivity));
            }
        });
        thread.start();
    }

    /**
     * Runs for every way the dialog closes, such as the back arrow, a thank click or the system
     * back button, and logs that it closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_list_sub_comment_dialog).convertToJson(), rootActivity);
    }
}
