/*
 * Shows a full-screen support chat with staff. It loads the conversation page by page from a
 * server, sends text messages and picked images, and marks the chat as seen when closed.
 * onCreateView registers the dialog with HomeActivity and starts the first page load. Each
 * response is parsed by initData into listChat, which the adapter displays. New local messages go
 * in at index 0, and loaded pages are appended at the end. Network callbacks arrive off the main
 * thread and post view and list changes through runOnUiThread. listChat, nextPage and currentUrl
 * are shared between the loaders and the scroll listener.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ReportAndSupportAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.ProgressRequestBody;
import com.zenrarel.ielts.speaking.test.interact.InteractFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractRefreshListData;
import com.zenrarel.ielts.speaking.test.interact.InteractShowingChat;
import com.zenrarel.ielts.speaking.test.model.ChatModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportAndSupportDialogFragment extends DialogFragment {
    View view;
    RelativeLayout rlParent, rlChoosePic, rlSendChat;
    ImageView imgReport;

    HomeActivity rootActivity;
    ReportAndSupportAdapter adapter;
    ListView lvConversation;
    /**
     * Shared with the adapter by reference, so any change here shows after notifyDataSetChanged.
     * Sent and pushed messages are inserted at index 0, and fetched pages are appended.
     */
    ArrayList<ChatModel> listChat = new ArrayList<>();
    LinearLayout lnLoading, lnLoadingFooter, lnNodata;
    RelativeLayout lnFooter;
    TextView tvNodata, tvTitle;
    ImageView imgBack;
    EditText edtChat;
    /**
     * firstItem, visibleItem and totalItem are refreshed by onScroll. firstItem is read when
     * scrolling stops to decide whether to load an older page.
     */
    int firstItem, totalItem, visibleItem, mLastFirstVisibleItem, totalSharing;
    /**
     * Remembers the first-page URL so a refresh can reload from the start.
     */
    String currentUrl = "";
    /**
     * Request code for the image picker; the activity result is matched against it in
     * fragmentCallback.
     */
    int PICK_IMAGE_MULTIPLE = 1;
    /**
     * Passed to HomeActivity so the activity can forward onActivityResult here, since the picker
     * is started through rootActivity.
     */
    InteractFragment fragmentCallback;
    InteractRefreshListData interact;

    /**
     * onDismiss calls onRefresh on the listener; it is not kept when the system recreates the fragment.
     */
    public static ReportAndSupportDialogFragment newInstance(InteractRefreshListData interact) {
        ReportAndSupportDialogFragment f = new ReportAndSupportDialogFragment();
        f.interact = interact;
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a HomeActivity, which every later
        // call depends on.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a no-title light theme lets the dialog fill the window without the
        // default dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater lf, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        view = lf.inflate(R.layout.fragment_report_and_support, container, false);
        // Tells the activity the chat is open and gives it interactShowingChat for incoming
        // messages; onDismiss resets the flag to false.
        rootActivity.setCheckChatIsShowing(true);
        rootActivity.setInteractShowingChat(interactShowingChat);

        // requestFeature must run before the dialog's content view is set, and onCreateView runs
        // before DialogFragment sets it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initView();
        // The adapter is built after initView because initView may already have started the first
        // load. That load's callback calls adapter.notifyDataSetChanged on the UI thread.
        adapter = new ReportAndSupportAdapter(rootActivity, listChat);
        lvConversation.setAdapter(adapter);
        lvConversation.setSelection(adapter.getCount() - 1);

        initEvent();
        return view;
    }

    void initView() {
        tvNodata = (TextView) view.findViewById(R.id.tv_no_data);
        rlParent = (RelativeLayout) view.findViewById(R.id.rlParent);
        imgReport = view.findViewById(R.id.imageReport);
        lnLoadingFooter = view.findViewById(R.id.lnLoadingDataFooter);
        lvConversation = view.findViewById(R.id.lvConversation);

        imgBack = view.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        edtChat = view.findViewById(R.id.edtChat);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.icorrect_support));

        rlChoosePic = view.findViewById(R.id.rlChoosePic);
        rlSendChat = view.findViewById(R.id.rlSendChat);
        // The first page is requested only while listChat is empty. If the view is rebuilt for the
        // same instance that already holds messages, no reload happens.
        if (listChat.size() == 0) {
            getListPost("https://support-chat.example/api/v1/cc/index", false);
            currentUrl = "https://support-chat.example/api/v1/cc/index";
        }

    }

    void initEvent() {
        rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Handles the picker result that HomeActivity forwards. A single pick arrives in getData
        // and a multi-pick in getClipData. Each image is decoded, resized to a buffer file, shown
        // at index 0 and then uploaded.
        fragmentCallback = new InteractFragment() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                try {
                    if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK && null != data) {
                        if (data.getData() != null) {
                            Uri contentUri = data.getData();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(rootActivity.getContentResolver(), contentUri);
                            // The buffer file name is the URI text after its last '%'. If the URI
                            // has no '%', lastIndexOf returns -1 and the whole string is used.
                            // sendImage rebuilds the same path from this name, so both must match.
                            String md5Name = contentUri.toString().substring(contentUri.toString().lastIndexOf("%") + 1);
                            createResizeFile(bitmap, md5Name);
                            ArrayList<String> listPic = new ArrayList<>();
                            listPic.add(contentUri.toString());
                            listChat.add(0, new ChatModel("", true, listPic));
                            adapter.notifyDataSetChanged();
                            ArrayList<String> listImages = new ArrayList<>();
                            listImages.add(contentUri.toString().substring(contentUri.toString().lastIndexOf("%") + 1));
                            sendImage(listImages);
                            rootActivity.removeFragmentCallBack(fragmentCallback);
                            lvConversation.setSelection(adapter.getCount() - 1);

                        } else if (data.getClipData() != null) {
                            ClipData cd = data.getClipData();

                            ArrayList<String> listPic = new ArrayList<>();
                            ArrayList<String> listImages = new ArrayList<>();
                            for (int i = 0; i < cd.getItemCount(); i++) {
                                Uri contentUri = cd.getItemAt(i).getUri();
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(rootActivity.getContentResolver(), contentUri);

                                String md5Name = contentUri.toString().substring(contentUri.toString().lastIndexOf("%") + 1);
                                createResizeFile(bitmap, md5Name);

                                listPic.add(contentUri.toString());
                                listImages.add(contentUri.toString().substring(contentUri.toString().lastIndexOf("%") + 1));

                            }
                            // All picked images form one chat entry with several pictures, and
                            // they are uploaded together as numbered file parts in one request.
                            listChat.add(0, new ChatModel("", true, listPic));

                            rootActivity.removeFragmentCallBack(fragmentCallback);
                            adapter.notifyDataSetChanged();
                            lvConversation.setSelection(adapter.getCount() - 1);
                            sendImage(listImages);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while decoding, resizing or starting the upload ends here with a
                    // toast.
                    Toast.makeText(rootActivity, "Something went wrong", Toast.LENGTH_LONG).show();
                } finally {
                    // The finally block unregisters the callback for this request code even when
                    // an exception was thrown, so a later activity result does not reach this
                    // fragment.
                    if (requestCode == PICK_IMAGE_MULTIPLE) {
                        rootActivity.removeFragmentCallBack(fragmentCallback);
                    }
                }
            }
        };

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rlChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is registered just before launching, so the activity has a listener
                // when the result comes back.
                rootActivity.addFragmentCallBack(fragmentCallback);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // setAction replaces ACTION_PICK with ACTION_GET_CONTENT, while the image type and
                // the multiple-selection extra stay on the intent.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                rootActivity.startActivityForResult(intent, PICK_IMAGE_MULTIPLE);
            }
        });

        lvConversation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once the top row is visible and scrolling stops, the next older page is
                // requested. org.json returns the text "null" for a JSON null, so both empty and
                // "null" mean there are no more pages.
                if (firstItem == 0 && scrollState == SCROLL_STATE_IDLE) {
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                        lvConversation.getChildAt(0);
                        getListPost(nextPage, true);
                    }
                }

                // Tracks scroll direction by comparing first visible positions; the result is only
                // logged.
                if (view.getId() == lvConversation.getId()) {
                    final int currentFirstVisibleItem = lvConversation.getFirstVisiblePosition();

                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        Log.e("abc", "scrolling down...");
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        Log.e("abc", "scrolling up...");
                    }

                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;

            }
        });

        rlSendChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is blank after trimming is rejected, but the untrimmed text is what
                // gets sent.
                if (edtChat.getText().toString().trim().length() > 0) {
                    sendChat(edtChat.getText().toString());
                } else
                    Toast.makeText(rootActivity, "Enter messages...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    InteractRefreshListData interactRefreshListData = new InteractRefreshListData() {
        @Override
        public void onRefresh() {
            listChat.clear();
            getListPost(currentUrl, false);
        }
    };

    /**
     * Called by HomeActivity for a message pushed while the chat is open. It inserts the message
     * at index 0 and scrolls to the last position.
     */
    InteractShowingChat interactShowingChat = new InteractShowingChat() {
        @Override
        public void onChat(ChatModel chatModel) {
            listChat.add(0, chatModel);
            adapter.notifyDataSetChanged();
            lvConversation.setSelection(adapter.getCount() - 1);
        }
    };

    void getListPost(String url, boolean isLoadMore) {
        // Clearing nextPage first means repeated idle scroll events at the top do not request the
        // same page again while this request is still running; onFailure restores the earlier value.
        final String previousPage = nextPage;
        nextPage = "";
        if (isLoadMore)
            lnLoadingFooter.setVisibility(View.VISIBLE);
        // The request is started from a new thread. Both callbacks switch to the UI thread before
        // touching views or listChat.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nextPage = previousPage;
                                lnLoadingFooter.setVisibility(View.GONE);
                                Utils.showErrToast(rootActivity);
                            }
                        });
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read on the callback thread before posting, because OkHttp's
                        // body string can be read only once.
                        final String STR = response.body().string();
                        Log.e("fail", "___share sucess " + STR);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoadingFooter.setVisibility(View.GONE);
                                // Parsing appends the page to listChat the same way for a first
                                // load and a load-more; isLoadMore only controls the footer
                                // spinner.
                                initData(STR);
                                adapter.notifyDataSetChanged();

                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        });
        mThread.start();
    }

    /**
     * Expects a top-level "data" object holding the message array "data", the count "total" and
     * "next_page_url". A missing key throws and shows the error toast, but messages added before
     * the throw stay in the list. A total of 0 shows the no-data text.
     */
    void initData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("data");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            totalSharing = jsonObject.getInt("total");
            if (totalSharing == 0) {
                tvNodata.setVisibility(View.VISIBLE);
            } else tvNodata.setVisibility(View.GONE);
            // Stored for the scroll listener. A JSON null comes back as the text "null", which
            // ends paging.
            nextPage = jsonObject.getString("next_page_url");
            if (nextPage != null) {
                Log.e("nextPage", "nextpage__" + nextPage);
            } else Log.e("nextPage", "nextpage__isnull " + nextPage);
            for (int i = 0; i < jsonArray.length(); i++) {
                ChatModel chatModel;
                ArrayList<String> listImages = new ArrayList<>();
                // A malformed or missing attachment field only drops that message's attachments.
                // The inner catch keeps the message with whatever links were collected.
                try {
                    // staff messages list their attachments under "file_links", user messages under "file_link"
                    if (jsonArray.getJSONObject(i).getString("created_by").equals("staff")) {
                        if (!jsonArray.getJSONObject(i).getString("file_links").equals("null")) {
                            JSONArray files = jsonArray.getJSONObject(i).getJSONArray("file_links");
                            for (int t = 0; t < files.length(); t++) {
                                listImages.add(files.getJSONObject(t).getString("file_link"));
                            }
                        }
                    } else {
                        if (!jsonArray.getJSONObject(i).getString("file_link").equals("null")) {
                            JSONArray files = jsonArray.getJSONObject(i).getJSONArray("file_link");
                            for (int t = 0; t < files.length(); t++) {
                                listImages.add(files.getJSONObject(t).getString("file_link"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A message from "staff" is built with false and every other sender with true; the
                // adapter receives this flag.
                if (jsonArray.getJSONObject(i).getString("created_by").equals("staff"))

                    chatModel = new ChatModel(jsonArray.getJSONObject(i).getString("message"), false, listImages);
                else {
                    chatModel = new ChatModel(jsonArray.getJSONObject(i).getString("message"), true, listImages);
                }
                // Appending stops once listChat reaches the server's total. With a total of 3 and
                // 2 messages held, a page of 2 adds only its first item.
                if (listChat.size() < totalSharing)
                    listChat.add(chatModel);
            }
        } catch (Exception e) {
            // The outer catch covers a bad envelope: malformed JSON, a missing "data" object or
            // array, or a missing "total" or "next_page_url".
            Utils.showErrToast(rootActivity);
            Log.e("Exception", e.getMessage());
        }
    }

    //send chat
    void sendChat(String chat) {
        // Posts the text as the form field "message" from a new thread. The message appears in the
        // list only after the server answers with status "success".
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody requestBody = new FormBody.Builder().add("message", chat).build();
                ConnectUtils.connectApiWithHeader(requestBody, "https://support-chat.example/api/v1/cc/store", new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                e.printStackTrace();
                                rootActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootActivity.hideLoading();
                                        rootActivity.showErrorDialog();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                final String STR = response.body().string();
                                rootActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(STR);
                                            String status = jsonObject.getString("status");
                                            // On success the sent message is added at index 0, and
                                            // the text box is cleared if it still holds that text.
                                            if (status.equalsIgnoreCase("success")) {
                                                ArrayList<String> listImages = new ArrayList<>();
                                                listChat.add(0, new ChatModel(chat, true, listImages));
                                                adapter.notifyDataSetChanged();
                                                lvConversation.setSelection(adapter.getCount() - 1);
                                                if (edtChat.getText().toString().equals(chat))
                                                    edtChat.setText("");
                                                tvNodata.setVisibility(View.GONE);
                                            } else {
                                                // On a non-success status the server's "messages"
                                                // text is shown. If that key is missing, the catch
                                                // shows the generic error dialog instead.
                                                String messages = jsonObject.getString("messages");
                                                rootActivity.showErrorDialog(messages);
                                            }
                                        } catch (Exception e) {
                                            rootActivity.showErrorDialog();
                                        }
                                    }
                                });
                            }
                        }
                        , ShareUtils.getAuthorization(rootActivity));
            }
        });
        mThread.start();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the buffer path for the name, creating parent
     * folders as needed. Images wider than 500 pixels are scaled to 500 wide with the same aspect
     * ratio, so 2000x1500 gives ratio 1.333 and height (int)(500/1.333) = 375. Any error is
     * printed and skipped.
     */
    void createResizeFile(Bitmap bitmap, String name) {
        try {
            File file = new File(Utils.getBufferImage(rootActivity, name));
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedOutputStream bos;
            Log.e("imagesize", "W " + bitmap.getWidth() + " H " + bitmap.getHeight());
            double mRatio = (1.0 * bitmap.getWidth()) / bitmap.getHeight();
            if (bitmap.getWidth() > 500) {
                // A ratio above 500 makes the scaled height 0, and createScaledBitmap throws for a
                // zero height; the catch below then absorbs it.
                Bitmap outBmp = Bitmap.createScaledBitmap(bitmap, 500, (int) (500 / mRatio), false);
                bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                outBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            } else {
                bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the buffer files written by createResizeFile, so it must run after them, and it is
     * called directly from the result callback. Each file becomes a part "file[i]" named with its
     * buffer name plus ".jpg".
     */
    void sendImage(ArrayList<String> listImages) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        String comment = "";
        // addFormDataPart changes the builder itself, so the empty "message" part added here is
        // also in the body built below.
        RequestBody requestBody = builder
                .addFormDataPart("message", comment)
                .build();
        for (int i = 0; i < listImages.size(); i++) {
            File file = new File(Utils.getBufferImage(rootActivity, listImages.get(i)));
            builder.addFormDataPart("file[" + i + "]", listImages.get(i) + ".jpg", RequestBody.create(MEDIA_TYPE_JPG, file));
        }
        RequestBody requestBodyProgress = builder.build();

        // Wraps the multipart body to report upload progress, which is only logged.
        RequestBody requestBodyS = new ProgressRequestBody(requestBodyProgress, new ProgressRequestBody.Listener() {
            @Override
            public void onProgress(long progress) {
                Log.e("__progress", "_____" + progress);
            }
        });

        ConnectUtils.connectApiWithHeader(requestBodyS, "https://support-chat.example/api/v1/cc/store", new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail update avatar ");
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String STR = response.body().string();
                        Log.e("sucess", "___sucess " + STR);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rootActivity.hideLoading();
                                    JSONObject jsonObject = new JSONObject(STR);
                                    String status = jsonObject.getString("status");
                                    // The picked images were already added to listChat when
                                    // chosen, so success only scrolls and hides the no-data text.
                                    if (status.equalsIgnoreCase("success")) {
                                        lvConversation.setSelection(adapter.getCount() - 1);
                                        tvNodata.setVisibility(View.GONE);
                                    } else {
                                        String messages = jsonObject.getString("messages");
                                        rootActivity.showErrorDialog(messages);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                }
                            }
                        });
                    }
                }
                , ShareUtils.getAuthorization(rootActivity));

    }

    /**
     * The next page URL from the last response. getListPost clears it while a request runs and
     * puts it back on failure.
     */
    String nextPage = "";
    /**
     * Content type given to each uploaded image file part.
     */
    MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");


    /**
     * Uses edtChat's window token, so it works only after initView has found the field.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = edtChat;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * On close the chat flag is cleared, a seen update is sent, and the listener from newInstance,
     * if any, is told to refresh.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        rootActivity.setCheckChatIsShowing(false);
        updateSeenChat("https://support-chat.example/api/v1/cc/update");
        if (interact != null)
            interact.onRefresh();
    }

    /**
     * Sends a PUT with an empty form body. Both the response and any failure are only logged, so
     * closing the dialog never waits on or reports this call.
     */
    public void updateSeenChat(String url) {
        RequestBody requestBodyUpdateSeen = new FormBody.Builder().build();
        ConnectUtils.connectPutApiWithHeader(requestBodyUpdateSeen, url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("fail", "___fail ");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String STR = response.body().string();
                Log.e("fail", "___share sucess " + STR);
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

}
