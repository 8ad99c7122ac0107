/*
 * Shows a chat with one other user as a frameless dialog over HomeActivity. It loads the message
 * history from a server page by page, and lets the user send text or pick images to upload.
 * onCreateView registers the dialog with the activity, then initView finds the widgets, loadData
 * requests page 1 and binds listChat to the adapter, and initEvent wires the socket listener, the
 * image-picker result, the paging scroll listener and the send button. Server replies arrive off
 * the UI thread and are posted back with runOnUiThread before listChat or views change. Dismissing
 * the dialog marks the chat seen and asks the caller to refresh.
 */
package com.zenrarel.ielts.speaking.test.chat;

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

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ReportAndSupportAdapter;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.ProgressRequestBody;
import com.zenrarel.ielts.speaking.test.interact.InteractFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractRefreshListData;
import com.zenrarel.ielts.speaking.test.interact.InteractShowingChat;
import com.zenrarel.ielts.speaking.test.model.ChatModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import io.socket.emitter.Emitter;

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

/**
 * Must be hosted by HomeActivity, which forwards activity results, socket events and incoming
 * chats to it. New entries are inserted at index 0 and fetched pages are appended at the end.
 * After each change the list is scrolled to its last row.
 */
public class ConversationDetailDialogFragment extends DialogFragment {

    View view;
    RelativeLayout rlParent;
    ImageView imgReport;
    LinearLayout lnLoading, lnNodata, lnLoadingFooter;
    RelativeLayout lnFooter;
    ListView lvConversation;
    ImageView imgBack;
    EditText edtChat;
    TextView tvTitle, tvNodata;
    RelativeLayout rlChoosePic, rlSendChat;
    ReportAndSupportAdapter adapter;
    HomeActivity rootActivity;
    /**
     * Total message count reported by the server; initData stops appending rows once listChat
     * reaches it.
     */
    int totalMessages;
    UserModel user;
    /**
     * Written by onScroll on every scroll; the paging check reads firstItem to tell whether the
     * top row is visible.
     */
    int firstItem, visibleItem, totalItem;
    /**
     * Shared by reference with the adapter, so each in-place change here must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<ChatModel> listChat = new ArrayList<>();
    /**
     * URL of the most recently requested page; interactRefreshListData reloads it after clearing
     * the list.
     */
    String currentUrl = "";
    /**
     * Page index starting at 1; the scroll listener increments it before loading more, and a
     * failed paging load decrements it again.
     */
    int currentPage = 1;
    /**
     * Request code passed to startActivityForResult and matched in fragmentCallback, including its
     * cleanup in finally.
     */
    int PICK_IMAGE_MULTIPLE = 1;
    InteractFragment fragmentCallback;
    String toUserId;
    /**
     * Caller's listener, notified from onDismiss.
     */
    InteractRefreshListData interact;
    Emitter.Listener onNewMessage;
    /**
     * Reloads the page in currentUrl without showing the footer spinner, after dropping all loaded
     * rows.
     */
    InteractRefreshListData interactRefreshListData = new InteractRefreshListData() {
        @Override
        public void onRefresh() {
            listChat.clear();
            getListPost(currentUrl, false);
        }
    };
    /**
     * Handed to the activity in onCreateView so it can push a chat into this dialog; the entry
     * goes to index 0 and the list scrolls to its end.
     */
    InteractShowingChat interactShowingChat = new InteractShowingChat() {
        @Override
        public void onChat(ChatModel chatModel) {
            listChat.add(0, chatModel);
            adapter.notifyDataSetChanged();
            lvConversation.setSelection(adapter.getCount() - 1);
        }
    };

    /**
     * Stores the listener and the partner id directly on the new instance's fields.
     */
    public static ConversationDetailDialogFragment newInstance(InteractRefreshListData interact, String toUserId) {

        ConversationDetailDialogFragment fragment = new ConversationDetailDialogFragment();
        fragment.interact = interact;
        fragment.toUserId = toUserId;
        return fragment;
    }

    /**
     * The cast means any host other than HomeActivity fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a light theme without a title bar; the window background is made
        // transparent in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_and_support, container, false);

        // Tells the activity a chat is open and gives it the insertion hook; onDismiss sets the
        // flag back to false.
        rootActivity.setCheckChatIsShowing(true);
        rootActivity.setInteractShowingChat(interactShowingChat);

        // Window features have to be requested before the dialog's content is installed, which has
        // not happened yet while onCreateView runs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Keeps the soft keyboard closed when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initView must run first because loadData and initEvent use the views it finds. loadData
        // must create the adapter before any listener or reply calls notifyDataSetChanged.
        initView();
        loadData();
        initEvent();
        return view;
    }

    void initView() {
        tvNodata = (TextView) view.findViewById(R.id.tv_no_data);
        rlParent = (RelativeLayout) view.findViewById(R.id.rlParent);
        imgReport = (ImageView) view.findViewById(R.id.imageReport);
        lnLoadingFooter = (LinearLayout) view.findViewById(R.id.lnLoadingDataFooter);
        lvConversation = (ListView) view.findViewById(R.id.lvConversation);
        imgBack = (ImageView) view.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        edtChat = (EditText) view.findViewById(R.id.edtChat);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.icorrect_support));
        rlChoosePic = (RelativeLayout) view.findViewById(R.id.rlChoosePic);
        rlSendChat = (RelativeLayout) view.findViewById(R.id.rlSendChat);
    }

    /**
     * The fetch is only started when listChat is empty. It completes asynchronously, so the
     * adapter is bound to the empty list first and the reply fills it later. With no rows,
     * getCount() - 1 is -1.
     */
    void loadData() {
        if (listChat.size() == 0) {
            user = UserModel.getUserFromShare(rootActivity);
            currentUrl = APIHelper.getListCC(user.getUserId(), toUserId, currentPage);
            getListPost(currentUrl, false);
        }
        adapter = new ReportAndSupportAdapter(rootActivity, listChat);
        lvConversation.setAdapter(adapter);
        lvConversation.setSelection(adapter.getCount() - 1);
    }

    void initEvent() {

        // Socket events are delivered off the UI thread, hence the hop to runOnUiThread. args[0]
        // must be a JSON text that ChatModel can parse; a parse failure is only printed.
        onNewMessage = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(rootActivity,
                                "new mess " + args[0], Toast.LENGTH_SHORT).show();

                        try {
                            ChatModel chatModel = new ChatModel(new JSONObject(args[0].toString()));
                            listChat.add(0, chatModel);
                            adapter.notifyDataSetChanged();
                            lvConversation.setSelection(adapter.getCount() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The listener is registered only while Utils.isActiveSocketChat is set.
        if (Utils.isActiveSocketChat) {
            rootActivity.getSocketPresenter().addOnNewMessEvent(onNewMessage);
        }

        rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        // The picker is launched from the activity, so the activity forwards its result here. The
        // click handler adds this callback, and each branch below removes it again.
        fragmentCallback = new InteractFragment() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                try {
                    Uri imageUri;
                    // A single pick arrives in getData and a multiple pick in getClipData. A null
                    // intent or a cancel falls through to the finally block.
                    if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK) {
                        if (data != null) {

                            if (data.getData() != null) {

                                imageUri = data.getData();
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(rootActivity.getContentResolver(), imageUri);
                                // The file name is the URI text after its last '%'. For example,
                                // "...media%3A1234" gives "3A1234". A URI with no '%' gives
                                // lastIndexOf -1, so the whole string is used. sendImage derives
                                // the same name to find the resized file.
                                createResizeFile(bitmap, imageUri.toString().substring(imageUri.toString().lastIndexOf("%") + 1));

                                ArrayList<String> arrImage = new ArrayList<>();
                                arrImage.add(imageUri.toString());

                                // The picked image is shown at once as the user's own message,
                                // before the upload finishes; sendImage does not add another entry
                                // on success.
                                ChatModel chatModel = new ChatModel("", true, arrImage);
                                listChat.add(0, chatModel);
                                adapter.notifyDataSetChanged();

                                ArrayList<String> listImage = new ArrayList<>();
                                listImage.add(imageUri.toString().substring(imageUri.toString().lastIndexOf("%") + 1));
                                sendImage(listImage);

                                rootActivity.removeFragmentCallBack(fragmentCallback);
                                lvConversation.setSelection(adapter.getCount() - 1);
                            } else if (data.getClipData() != null) {

                                ClipData clipData = data.getClipData();

                                ArrayList<String> listAllImage = new ArrayList<>();
                                ArrayList<String> listUri = new ArrayList<>();
                                // Every selected item is resized and saved under its derived name.
                                // The full URIs are kept for display and the short names for the
                                // upload.
                                for (int i = 0; i < clipData.getItemCount(); i++) {

                                    ClipData.Item item = clipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(rootActivity.getContentResolver(), uri);
                                    createResizeFile(bitmap, uri.toString().substring(uri.toString().lastIndexOf("%") + 1));

                                    listAllImage.add(uri.toString());
                                    listUri.add(uri.toString().substring(uri.toString().lastIndexOf("%") + 1));
                                }
                                ChatModel chatModel = new ChatModel("", true, listAllImage);

                                listChat.add(0, chatModel);
                                rootActivity.removeFragmentCallBack(fragmentCallback);
                                adapter.notifyDataSetChanged();
                                lvConversation.setSelection(adapter.getCount() - 1);
                                sendImage(listUri);
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(rootActivity, "Something went wrong", Toast.LENGTH_LONG).show();
                } finally {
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
                rootActivity.addFragmentCallBack(fragmentCallback);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");//set to specif for image
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                rootActivity.startActivityForResult(intent, PICK_IMAGE_MULTIPLE);
            }
        });

        lvConversation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The scroll state is idle, and firstItem 0 means the top row is visible. Only
                // then is the next page requested. An empty nextPage or the text "null" means
                // there are no more pages.
                if (firstItem == 0 && scrollState == SCROLL_STATE_IDLE) {
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                        lvConversation.getChildAt(0);
                        // The page counter advances before the request; getListPost's failure path
                        // undoes this because it is called with isShowFooter true.
                        currentPage++;
                        currentUrl = APIHelper.getListCC(user.getUserId(), toUserId, currentPage);
                        getListPost(currentUrl, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int totalItemCount) {
                // Stored so onScrollStateChanged, which gets no positions of its own, can test
                // whether the top row is visible.
                firstItem = first;
                visibleItem = visible;
                totalItem = totalItemCount;
            }


        });

        rlSendChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only message is rejected. Otherwise the untrimmed text is
                // sent.
                if (edtChat.getText().toString().trim().length() > 0) {
                    sendChat(edtChat.getText().toString());
                } else {
                    Toast.makeText(rootActivity, "Enter messages...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs the GET on a new thread with the stored authorization header. On success the reply body
     * is read on the callback thread, and the UI thread then hides the footer, parses the page
     * into listChat and refreshes the adapter.
     */
    void getListPost(String url, boolean isShowFooter) {
        // Clearing nextPage here makes the scroll check fail while this request is in flight, so
        // reaching the top again cannot start a second load; initData sets it again from
        // next_page_url, or onFailure restores the earlier value.
        final String previousPage = nextPage;
        nextPage = "";
        if (isShowFooter) {
            lnLoadingFooter.setVisibility(View.VISIBLE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nextPage = previousPage;
                                // Only paging loads incremented currentPage, so only they step it
                                // back. For example, a failed page 3 returns the counter to 2, and
                                // the next scroll to the top retries page 3.
                                if (isShowFooter) {
                                    currentPage--;
                                }
                                lnLoadingFooter.setVisibility(View.GONE);
                                Utils.showErrToast(rootActivity);
                            }
                        });
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can only be read once, so it is read here, off the UI thread,
                        // before the switch.
                        final String dataString = response.body().string();
                        Log.e("fail", "___share sucess " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoadingFooter.setVisibility(View.GONE);
                                initData(dataString);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                };

                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();

    }

    /**
     * Expects {"data":{"data":[...],"total":n,"next_page_url":...}}. Each row becomes a ChatModel,
     * marked as the user's own when its user_id matches the logged-in user. An exception stops
     * parsing with an error toast, and rows added before it stay in the list.
     */
    void initData(String json) {
        try {
            JSONObject jsonObjectTmp = new JSONObject(json);
            JSONObject jsonObject = jsonObjectTmp.getJSONObject("data");
            final JSONArray ja_data = jsonObject.getJSONArray("data");

            totalMessages = jsonObject.getInt("total");

            // The no-data label depends only on the server total, not on how many rows are already
            // in the list.
            if (totalMessages == 0) {
                tvNodata.setVisibility(View.VISIBLE);
            } else {
                tvNodata.setVisibility(View.GONE);
            }

            // With org.json a JSON null comes back as the text "null", which is why the scroll
            // check also tests for that text.
            nextPage = jsonObject.getString("next_page_url");
            if (nextPage != null) {
                Log.e("nextPage", "nextpage__" + nextPage);
            } else {
                Log.e("nextPage", "nextpage__isnull " + nextPage);
            }

            for (int i = 0; i < ja_data.length(); i++) {
                ArrayList<String> listImage = new ArrayList<>();

                try {
                    // file_links may be JSON null, read as "null", or an array of objects carrying
                    // file_link. A bad entry is caught here, so the message is still added with
                    // whatever images were read.
                    if (!ja_data.getJSONObject(i).getString("file_links").equals("null")) {
                        JSONArray jaFileLinks = ja_data.getJSONObject(i).getJSONArray("file_links");
                        for (int j = 0; j < jaFileLinks.length(); j++) {
                            listImage.add(jaFileLinks.getJSONObject(j).getString("file_link"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ChatModel chatModel;
                if (ja_data.getJSONObject(i).getString("user_id").equalsIgnoreCase(user.getUserId())) {
                    chatModel = new ChatModel(ja_data.getJSONObject(i).getString("message"), true, listImage);
                } else {

                    chatModel = new ChatModel(ja_data.getJSONObject(i).getString("message"), false, listImage);
                }

                // Caps the list at the server total. For example, with total 25 and 25 rows
                // already held, further rows are dropped. Entries inserted locally count toward
                // the cap too.
                if (listChat.size() < totalMessages) {
                    listChat.add(chatModel);
                }
            }

        } catch (Exception e) {
            Utils.showErrToast(rootActivity);
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts the text as a form to the store endpoint from a new thread. Unlike images, the message
     * appears in the list only after the server answers with status "success".
     */
    void sendChat(String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody body = new FormBody.Builder()
                        .add("user_id", user.getUserId())
                        .add("to", toUserId)
                        .add("message", message)
                        .build();
                String url = "https://client.example/api/v1/cc/store";

                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a network failure the activity's loading state is cleared and
                                // a generic error dialog is shown; the typed text stays in the
                                // field.
                                rootActivity.hideLoading();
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
                                try {
                                    JSONObject jsonObject = new JSONObject(dataString);
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        ArrayList<String> listImage = new ArrayList<>();
                                        // The added entry uses the sent text, and the field is
                                        // cleared only if it still holds that text.
                                        listChat.add(0, new ChatModel(message, true, listImage));
                                        adapter.notifyDataSetChanged();
                                        lvConversation.setSelection(adapter.getCount() - 1);
                                        if (edtChat.getText().toString().equals(message)) {
                                            edtChat.setText("");
                                        }
                                        tvNodata.setVisibility(View.GONE);
                                    } else {
                                        // For any status other than "success", the server's
                                        // "messages" text is shown. A malformed reply goes to the
                                        // generic dialog below.
                                        rootActivity.showErrorDialog(jsonObject.getString("messages"));
                                    }

                                } catch (Exception e) {
                                    rootActivity.showErrorDialog();
                                }
                            }
                        });
                    }
                };

                ConnectUtils.connectApiWithHeader(body, url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to the buffer path for the given name, creating
     * parent folders as needed. Images wider than 500 px are scaled to 500 wide, keeping the
     * aspect ratio. For example, 2000x1500 gives a ratio of 1.333 and a size of 500x375. Narrower
     * images are written unscaled, and errors are only printed.
     */
    void createResizeFile(Bitmap bitmapTmp, String name) {
        Bitmap bitmap;
        try {
            File file = new File(Utils.getBufferImage(rootActivity, name));
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            Log.e("imagesize", "W " + bitmapTmp.getWidth() + " H " + bitmapTmp.getHeight());
            double ratio = (1.0 * bitmapTmp.getWidth()) / (bitmapTmp.getHeight());
            if (bitmapTmp.getWidth() > 500) {
                bitmap = Bitmap.createScaledBitmap(bitmapTmp, 500, (int) (500 / ratio), false);
                // FileOutputStream truncates an existing file, so picking the same image again
                // overwrites the earlier resize.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.close();
            } else {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                bitmapTmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Content type attached to every uploaded file part.
     */
    final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * Sends a multipart form with an empty message and parts files[0], files[1] and so on. Each
     * part reads the file createResizeFile saved under the same name, so the resize must finish
     * first. The progress wrapper only logs percentages.
     */
    void sendImage(ArrayList<String> listImage) {
        MultipartBody.Builder buildernew = new MultipartBody.Builder();
        buildernew.setType(MultipartBody.FORM);
        buildernew.addFormDataPart("user_id", user.getUserId());
        buildernew.addFormDataPart("to", toUserId);
        buildernew.addFormDataPart("message", "");
        for (int i = 0; i < listImage.size(); i++) {
            File file = new File(Utils.getBufferImage(rootActivity, listImage.get(i)));
            // The part name in the form is the derived name plus ".jpg".
            buildernew.addFormDataPart("files[" + i + "]", listImage.get(i) + ".jpg",
                    RequestBody.create(MEDIA_TYPE_JPG, file)).build();
        }
        MultipartBody requestBody = buildernew.build();
        RequestBody progressBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
            @Override
            public void onProgress(long percent) {
                Log.e("__progress", "_____" + percent);
            }
        });

        ConnectUtils.connectApiWithHeader(progressBody, "https://client.example/api/v1/cc/store", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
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
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                Log.e("sucess", "___sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rootActivity.hideLoading();
                            JSONObject jsonObject = new JSONObject(dataString);
                            // The image entry was already added when it was picked, so success
                            // only scrolls to the end and hides the no-data label.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                lvConversation.setSelection(adapter.getCount() - 1);
                                tvNodata.setVisibility(View.GONE);
                            } else {
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            rootActivity.showErrorDialog();
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Uses the chat field's window token, so it works whichever view currently has focus in the
     * dialog.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtChat.getWindowToken(), 0);
    }

    /**
     * Runs on every dismissal, whether from the back icon or otherwise. It clears the showing
     * flag, sends the mark-as-seen request and lets the caller refresh its list.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        rootActivity.setCheckChatIsShowing(false);
        updateSeenChat("https://chat.example/api/v1/cc/update");
        if (interact != null) {
            interact.onRefresh();
        }
    }

    /**
     * Sends an empty-bodied PUT with the stored authorization header; the reply or failure is only
     * logged.
     */
    public void updateSeenChat(String urlServer) {
        RequestBody body = new FormBody.Builder().build();
        String urlRefresh = urlServer;

        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fail", "___fail ");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
            }
        };
        ConnectUtils.connectPutApiWithHeader(body, urlRefresh, callback, ShareUtils.getAuthorization(rootActivity));
    }


    /**
     * Paging cursor from the server's next_page_url. An empty value or "null" means no older page.
     * getListPost also empties it while a request is in flight.
     */
    String nextPage = "";
}
