/*
 * Lists the user's saved speaking tests and lets each row be deleted on the server. getView
 * inflates or reuses a row, fills it from the TestModel at that position and attaches a delete
 * handler. The handler checks connectivity, logs the click and opens a confirmation dialog whose
 * OK callback calls deleteTheTest. deleteTheTest sends the delete request, and its callbacks move
 * to the UI thread before they log, remove the test's local audio folder with deleteRecursive and
 * drop the item from the shared listData. Each step writes a LogApiModel entry through LogUtils.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ListTestSubmitAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Backs every row, and getCount reads its size. A successful delete removes items from this
     * same list reference, so the caller's list is changed in place.
     */
    List<TestModel> listData;
    /**
     * Serves as the Context for inflation, connectivity checks and logging. It is also the
     * activity whose fragment manager shows the dialog and whose runOnUiThread brings network
     * results back to the main thread.
     */
    HomeActivity mContext;
    LogApiModel logApi;


    public ListTestSubmitAdapter(HomeActivity mContext, List<TestModel> listData) {
        this.mContext = mContext;
        this.listData = listData;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A row is inflated and its views cached in a Holder stored as the tag only when view is
        // null. A reused row brings its Holder back through getTag on the next line.
        Holder holder = new Holder();
        if (view == null) {
            view = inflater.inflate(R.layout.item_local_test, viewGroup, false);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            holder.btnDelete = (ButtonFlat) view.findViewById(R.id.btnDelete);
            view.setTag(holder);
        }
        holder = (Holder) view.getTag();
        final TestModel test = listData.get(position);
        holder.tvDate.setText(test.getDate());
        holder.tvDuration.setText(Utils.convertSecToTime(test.getDuration()));
        // Types 1 to 5 each pick an avatar and a fixed title. Any other value sets neither, so a
        // reused row keeps the image and title of the item it last showed.
        switch (test.getType()) {
            case 4:
                holder.imgAvatar.setImageResource(R.drawable.avt_p23);
                holder.tvTitle.setText("Practice Part II And III");
                break;

            case 1:
                holder.imgAvatar.setImageResource(R.drawable.avt_p1);
                holder.tvTitle.setText("Practice Part I");
                break;

            case 2:
                holder.imgAvatar.setImageResource(R.drawable.avt_p2);
                holder.tvTitle.setText("Practice Part II");
                break;

            case 3:
                holder.imgAvatar.setImageResource(R.drawable.avt_p3);
                holder.tvTitle.setText("Practice Part III");
                break;
            case 5:
                holder.imgAvatar.setImageResource(R.drawable.avt_full);
                holder.tvTitle.setText("Practice Full Test");
                break;
        }
        // The listener is set again on every bind so that it captures the test at the current
        // position, not the item the reused row last held.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline clicks end here silently: nothing is logged and no dialog appears.
                if (!Utils.isOnline(mContext))
                    return;
                LogApiModel logBtnDelete = new LogApiModel(LogActionName.my_test_click_delete);
                JSONObject item = new JSONObject();
                try {
                    item.put("test_id", "" + test.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logBtnDelete.setData(item);
                LogUtils.writeToFileLog(logBtnDelete.convertToJson(), mContext);
                // Nothing is deleted until the user confirms; cancel only writes a log entry.
                InteractConfirmDialog interactConfirmDialog = new InteractConfirmDialog() {
                    @Override
                    public void onOkClick() {
                        LogApiModel logBtnOk = new LogApiModel(LogActionName.confirm_delete_test_click_ok);
                        LogUtils.writeToFileLog(logBtnOk.convertToJson(), mContext);
                        deleteTheTest(test);
                    }

                    @Override
                    public void onCancelClick() {
                        LogApiModel logBtnCancel = new LogApiModel(LogActionName.confirm_delete_test_click_cancel);
                        LogUtils.writeToFileLog(logBtnCancel.convertToJson(), mContext);
                    }
                };
                ConfirmDialog.NewInstanst(mContext.getString(R.string.deleteTest), interactConfirmDialog).show(mContext.getSupportFragmentManager(), "");
                LogApiModel logAlertDialog = new LogApiModel(LogActionName.show_confirm_delete_test);
                LogUtils.writeToFileLog(logAlertDialog.convertToJson(), mContext);
            }
        });

        return view;
    }

    /**
     * Sends the delete request for the test. On success it deletes the local audio folder and then
     * drops the test's row.
     */
    public void deleteTheTest(final TestModel test) {
        // One log model per request, shared by both callbacks. It records the URL now and the
        // status, message or response when the reply arrives.
        final LogApiModel logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.xoa_bai_test);
        logApi.addData(LogActionName.URL, APIHelper.getDeleteTestUrl("" + test.getId()));
        // The delete request carries no form fields; the test id travels only in the URL.
        FormBody formBody = new FormBody.Builder().build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on a background thread, so logging runs on the UI thread. A
                // failure leaves the row and its files in place.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("delete sucess ", "__delete fail");
                        logApi.setStatus(LogActionName.FAIL);
                        logApi.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the UI thread, because string() reads from the
                // network and a body can be read only once.
                final String dataString = response.body().string();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi.addData(LogActionName.RESPONSE, dataString);
                            Log.e("delete sucess ", "__delete sucess " + dataString);
                            JSONObject jsonObject = new JSONObject(dataString);

                            // Only a "status" of "success", in any letter case, deletes local
                            // data. A missing "status" key throws JSONException and ends in the
                            // catch below.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                                // The path is root + audio folder + "test_" + id + "/", so id 42
                                // gives ".../test_42/". If the folder is absent, only the row is
                                // removed.
                                File file = new File(Utils.getRootPath(mContext) + UrlHelper.dataSaveAudioFolder + "test_" + test.getId() + "/");
                                Log.e("xoa_test", Utils.getRootPath(mContext) + UrlHelper.dataSaveAudioFolder + "test_" + test.getId() + "/");
                                if (file.exists()) {
                                    Log.e("xoa_test", "folder con ton tai");
                                    deleteRecursive(file);
                                }
                                // The row is removed after the folder is deleted; the row and
                                // folder are found through the test captured at request time.
                                listData.remove(test);
                                notifyDataSetChanged();

                            } else {
                                // A non-success reply keeps the row and logs the server's
                                // "messages" text. If that key is absent, the JSONException path
                                // logs instead.
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            logApi.setStatus(LogActionName.EXCEPTION);
                            logApi.setMessage("fail 2 " + e2.getMessage());
                            logApi.addException(e2);
                            LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                        }
                    }
                });
            }
        };
        String url = APIHelper.getDeleteTestUrl("" + test.getId());
        // The authorization value from ShareUtils is passed along with the request, and the
        // callback above handles the reply.
        ConnectUtils.connectDeleteApiWithHeader(formBody, url, callback, ShareUtils.getAuthorization(mContext));
    }

    /**
     * Deletion is depth first: children are deleted before their parent because File.delete does
     * not remove a directory that still has entries. A plain file skips the loop and is deleted
     * directly.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Caches a row's child views so a reused row is filled without repeating the findViewById
     * lookups.
     */
    class Holder {
        TextView tvDate;
        TextView tvTitle;
        TextView tvDuration;
        ImageView imgAvatar;
        ButtonFlat btnDelete;
    }
}
