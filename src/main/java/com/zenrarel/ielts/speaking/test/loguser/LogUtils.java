/*
 * Persists and uploads user action logs. writeToFileLog hands each JSON log to
 * writeFileLogOnDestroy on a new thread. That method adds user, device, app version and
 * previous-action fields. It then appends the result as one line to a file in the app's files
 * directory, or keeps it in memory while isReadyToWrite is false. uploadLogUser posts the whole
 * log file as a multipart form. Depending on the server reply and isOutApp, it reopens the file
 * stream or sets isReadyToWrite, so buffered lines go to disk on the next write. The static fields
 * are shared state, guarded by the LogUtils class lock that both the writer and the upload
 * response handler take.
 */
package com.zenrarel.ielts.speaking.test.loguser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.ProgressRequestBody;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    /**
     * Opened lazily and shared across threads; new FileOutputStream(file) has no append flag, so
     * each opening truncates the file.
     */
    public static FileOutputStream logFileStream;
    /**
     * One shared instance, refreshed from stored data at the start of every write.
     */
    static UserModel userModel = new UserModel();
    /**
     * Stays false until an upload response sets it; until then every log is only buffered in
     * listFirstLog.
     */
    public static boolean isReadyToWrite = false;
    /**
     * Lines held before writing is enabled; they are written in order ahead of the next log and
     * then cleared.
     */
    public static List<String> listFirstLog = new ArrayList<>();
    /**
     * Action of the last log enriched, attached to the next one as "previous_action"; starts
     * empty.
     */
    public static String previousAction = "";

    /**
     * Each call starts its own thread, so two quick calls may reach the synchronized writer in
     * either order.
     */
    public static void writeToFileLog(final String data, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeFileLogOnDestroy(data, context);
            }
        }).start();

    }


    /**
     * Synchronized on LogUtils.class, the same lock the upload response handler takes, so the
     * stream and the buffer are not swapped in the middle of a write.
     */
    public static synchronized void writeFileLogOnDestroy(String data, Context context) {
        try {
            userModel.getDataFromShare(context);
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String versionName = "";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // If data is not valid JSON, jsonObject stays null and the later toString() throws,
            // which the outer catch prints, so that log is dropped. If data parses but has no
            // "action", getString throws before any field is added, and the unenriched object is
            // still written.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                String action = jsonObject.getString("action");
                // Firebase receives the raw input, before the device and user fields are added.
                HomeActivity.sendFirebaseLog(action, data);
                jsonObject.put("user_id", userModel.getUserId());
                jsonObject.put("device_id", androidId);
                jsonObject.put("device_name", Utils.getDeviceName());
                jsonObject.put("os_version", Utils.getAndroidVersion());
                jsonObject.put("version_app", versionName);
                jsonObject.put("previous_action", previousAction);
                // Updated only after every field was added, so a log that failed enrichment does
                // not become the previous action.
                previousAction = action;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isReadyToWrite) {
                if (logFileStream == null) {
                    // Opening here truncates whatever the file held, e.g. content kept by an
                    // earlier session.
                    File fileDir = context.getFilesDir();
                    final File file = new File(fileDir, LogActionName.FILE_LOG_NAME);
                    logFileStream = new FileOutputStream(file);
                }
                // Buffered lines go first so the file stays in the order the logs arrived.
                if (listFirstLog.size() > 0) {
                    for (int i = 0; i < listFirstLog.size(); i++) {
                        String log = listFirstLog.get(i) + "\n";
                        logFileStream.write(log.getBytes());
                    }
                    listFirstLog.clear();
                }
                // One JSON object per line, newline-terminated.
                String logContent = jsonObject.toString() + "\n";
                Log.e("log", "log_action " + logContent);
                logFileStream.write(logContent.getBytes());
            } else {
                // These strings reach the file only after isReadyToWrite becomes true and another
                // log is written.
                listFirstLog.add(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the stream but leaves the field set; callers that need a fresh stream must null or
     * replace it themselves, as the upload handler does.
     */
    public static void closeFileLog() {
        if (logFileStream != null) {
            try {
                logFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request is built and sent on a new thread, and the reply is parsed on the activity's UI
     * thread.
     */
    public static void uploadLogUser(final HomeActivity context, final boolean isOutApp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fileDir = context.getFilesDir();
                final File file = new File(fileDir, LogActionName.FILE_LOG_NAME);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // The log file is sent as text/plain in form field "file" under the log file name.
                builder.addFormDataPart("file", LogActionName.FILE_LOG_NAME, RequestBody.create(MediaType.parse("text/plain"), file)).build();
                // The stored secret key is sent as form field "secretkey".
                builder.addFormDataPart("secretkey", ShareUtils.getSecretKey(context));
                MultipartBody requestBody = builder.build();

                ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(long progress) {


                    }
                });

                Callback callback = new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read on the OkHttp callback thread, because string() does
                        // blocking I/O, and only the string is passed to the UI thread.
                        final String data = response.body().string();
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same lock as writeFileLogOnDestroy, so a write cannot run while
                                // the stream is being reopened.
                                synchronized (LogUtils.class) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // On "success" with isOutApp, the stream is closed and
                                    // reopened on the same file, which empties it so later logs
                                    // start after the uploaded content. On a non-success reply
                                    // with isOutApp, nothing changes.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        if (isOutApp) {
                                            File fileDir = context.getFilesDir();
                                            final File file = new File(fileDir, LogActionName.FILE_LOG_NAME);
                                            try {
                                                closeFileLog();
                                                logFileStream = null;
                                                logFileStream = new FileOutputStream(file);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // logFileStream is still opened lazily in
                                            // writeFileLogOnDestroy, which truncates the uploaded
                                            // content.
                                            isReadyToWrite = true;
                                        }
                                    } else if (!isOutApp) {
                                        // On a non-success reply, the unsent content is read whole
                                        // into a buffer sized to the file length. This happens
                                        // before reopening, because reopening truncates the file.
                                        File fileDir = context.getFilesDir();
                                        final File file = new File(fileDir, LogActionName.FILE_LOG_NAME);
                                        byte[] buffer = new byte[(int) file.length()];
                                        try {
                                            FileInputStream fis = new FileInputStream(file);
                                            fis.read(buffer);
                                            fis.close();
                                            String savedLog = new String(buffer);
                                            // Only when no stream is open is the file recreated
                                            // with the saved content plus a newline; with an open
                                            // stream the file is left as it is. Writing is enabled
                                            // in both cases.
                                            if (logFileStream == null) {
                                                logFileStream = new FileOutputStream(file);
                                                savedLog = savedLog + "\n";
                                                logFileStream.write(savedLog.getBytes());
                                            }
                                            isReadyToWrite = true;

                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                }

                            }
                        });
                    }
                };

                // Sent to the stored log URL with the stored authorization header.
                ConnectUtils.connectApiWithHeader(progressRequestBody, ShareUtils.getLogUrl(context), callback, ShareUtils.getAuthorization(context));
            }
        }).start();
    }
}
