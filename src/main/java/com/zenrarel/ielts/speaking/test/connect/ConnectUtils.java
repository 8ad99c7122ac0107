/*
 * Sends HTTP requests with OkHttp and routes each reply through a shared wrapper that also watches
 * for a server maintenance code. Each connect method starts a new thread that builds a fresh
 * client and request and enqueues it, so results arrive later on OkHttp's threads rather than the
 * UI thread. getCallbackCheck reads the body, hands the response to the caller's callback, then
 * parses a copy on the UI thread of HomeActivity, so setContext must have been given the activity
 * first. getUserInfo also registers the device for notifications until ShareUtils records that
 * registration succeeded.
 */
package com.zenrarel.ielts.speaking.test.connect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.dialog.DialogNotifyMainTain;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.google.firebase.installations.FirebaseInstallations;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class ConnectUtils {

    /**
     * Set when the maintenance dialog is shown; nothing in this class sets it back to false, so no
     * further dialog appears while it stays true.
     */
    public static  AtomicBoolean isShowMainTain = new AtomicBoolean(false);

    /**
     * POSTs the body with no Authorization header. The new thread only builds the request and
     * enqueues it, and enqueue returns at once; connect, write and read timeouts are 20 seconds
     * each.
     */
    public static void connectApi(RequestBody requestBody, String url, final Callback callBack) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Callback callbackCheck = getCallbackCheck(callBack);

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                client.newCall(request).enqueue(callbackCheck);
            }
        }).start();
    }

    /**
     * Plain GET with no header; its timeouts are 40 seconds each, twice those of the other methods
     * here.
     */
    public static void connectGetApi(String url, final Callback callBack) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Callback callbackCheck = getCallbackCheck(callBack);


                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(40, TimeUnit.SECONDS)
                        .writeTimeout(40, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                client.newCall(request).enqueue(callbackCheck);
            }
        }).start();
    }

    /**
     * GET that sends accessToken unchanged as the Authorization header value, so any scheme prefix
     * must already be part of the string.
     */
    public static void connectGetApiWithHeader(String url, Callback callBack, String accessToken) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Callback callbackCheck = getCallbackCheck(callBack);


                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", accessToken)
                        .build();
                client.newCall(request).enqueue(callbackCheck);
            }
        }).start();
    }

    /**
     * POST with an Authorization header; of the connect methods, only this one catches errors
     * thrown while the request is built.
     */
    public static void connectApiWithHeader(RequestBody requestBody, String url, Callback callBack, String accessToken) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Anything thrown while building the request, such as a malformed URL, is
                // printed and passed to the caller's callback as a failure.
                try {
                    Callback callbackCheck = getCallbackCheck(callBack);


                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", accessToken)
                            .post(requestBody)
                            .build();
                    client.newCall(request).enqueue(callbackCheck);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The Call argument is null on this path, so the caller's onFailure must not
                    // depend on it.
                    callBack.onFailure(null, new IOException(ex));
                }
            }
        }).start();
    }

    /**
     * DELETE with a body and an Authorization header; connectApiDeleteWithHeader builds exactly
     * the same request.
     */
    public static void connectDeleteApiWithHeader(RequestBody requestBody, String url, Callback callBack, String accessToken) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Callback callbackCheck = getCallbackCheck(callBack);

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", accessToken)
                        .delete(requestBody)
                        .build();
                client.newCall(request).enqueue(callbackCheck);
            }
        }).start();
    }

    /**
     * PUT with a body and an Authorization header, set up the same way as the DELETE variants.
     */
    public static void connectPutApiWithHeader(RequestBody requestBody, String url, Callback callBack, String accessToken) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Callback callbackCheck = getCallbackCheck(callBack);

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", accessToken)
                        .put(requestBody)
                        .build();
                client.newCall(request).enqueue(callbackCheck);
            }
        }).start();
    }

    public static void connectApiDeleteWithHeader(RequestBody requestBody, String url, Callback callBack, String accessToken) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Callback callbackCheck = getCallbackCheck(callBack);


                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", accessToken)
                        .delete(requestBody)
                        .build();
                client.newCall(request).enqueue(callbackCheck);
            }
        }).start();
    }





    /**
     * POSTs an empty form to the user-info endpoint with the Android ID, app version and
     * os=android as query values. If the device is not yet recorded as registered, it then fetches
     * a Firebase installation token and registers it; the two requests run independently, and
     * registration does not wait for the user-info reply.
     */
    public static void getUserInfo(String accessToken, Callback callback, Context context) {
        FormBody formBody = new FormBody.Builder().build();
        String andoridId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String versionName;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            // Without package info the request still goes out, with app_version=unknown.
            versionName = "unknown";
            e.printStackTrace();
        }
        ConnectUtils.connectApiWithHeader(formBody, APIHelper.getUserInfo + "?device_id=" + andoridId + "&app_version=" + versionName + "&os=android", callback, accessToken);
        if (!ShareUtils.getIsRegisted(context)) {
            // getToken(false) reuses the cached installation token unless it has expired. No
            // failure listener is attached, so a failed fetch leaves the flag false and
            // getUserInfo tries again on its next call.
            FirebaseInstallations.getInstance().getToken(false)
                    .addOnSuccessListener(result -> {
                        registerDevice(context, result.getToken());
                    });

        }
    }


    /**
     * A null or empty token sends nothing. Authorization comes from the value stored in
     * ShareUtils, not from a parameter.
     */
    public static void registerDevice(Context mContext, String token) {
        Log.e("ddd", "registerDevice");
        if (!TextUtils.isEmpty(token)) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            FormBody.Builder body = new FormBody.Builder();
            body.add("token", token);
            body.add("device_id", androidId);
            ConnectUtils.connectApiWithHeader(body.build(), APIHelper.registDevice, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ddd", "onFailure: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.body() != null) {
                        try {
                            String data = response.body().string();
                            JSONObject js = new JSONObject(data);
                            String status = js.getString("status");
                            // Only a status of success, in any letter case, marks the device as
                            // registered, which stops getUserInfo from registering again; any
                            // other status or a parse error is only logged.
                            if (status.equalsIgnoreCase(APIHelper.statusSucess)) {
                                ShareUtils.saveIsRegisted(mContext, true);
                            }
                            Log.e("ddd", "register device success: " + data);
                        } catch (Exception ex) {
                            Log.e("ddd", "register device fail ", ex);
                        }
                    }
                }
            }, ShareUtils.getAuthorization(mContext));
        }
    }

    /**
     * Static reference to the home activity; getCallbackCheck uses it to reach the UI thread and
     * the fragment manager, so it must be set through setContext before any reply arrives.
     */
    public static HomeActivity context;
    public static Context getContext() {
        return ConnectUtils.context;
    }

    public static void setContext(HomeActivity context) {
        ConnectUtils.context = context;
    }

    /**
     * Wraps the caller's callback: failures pass straight through, and replies also go through the
     * maintenance check.
     */
    public static Callback getCallbackCheck(final Callback callback) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String dataStringTemp = "";
                try {
                    // Requesting Long.MAX_VALUE loads the whole body into the source's buffer.
                    // Reading from a clone leaves that buffer intact, so the caller's callback can
                    // still read the body afterward.
                    BufferedSource bodyData = response.body().source();
                    bodyData.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = bodyData.buffer();
                    Buffer copyBuffer = buffer.clone();
                    dataStringTemp = copyBuffer.readString(StandardCharsets.UTF_8);
                } catch (IOException ex) {
                    // The connection dropped while the body was read, so the wrapped callback
                    // hears of it through onFailure, as of any other failed call.
                    callback.onFailure(call, ex);
                    return;
                } catch (Exception ex) {
                }
                String dataString = dataStringTemp;
                // The caller's callback runs first, on this OkHttp thread, before the maintenance
                // check is posted to the UI thread.
                callback.onResponse(call, response);

                ((HomeActivity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // A reply with no integer error_code throws here, and the error is
                            // only printed.
                            int errorCode = jsonObject.getInt("error_code");
                            if (errorCode == 503) {
                                // Server under maintenance
                                if (!isShowMainTain.get()) {
                                    isShowMainTain.set(true);
                                    DialogNotifyMainTain mainTainDialog = new DialogNotifyMainTain();
                                    mainTainDialog.setCancelable(true);
                                    mainTainDialog.show(((HomeActivity)getContext()).getSupportFragmentManager(), "null");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        };
    }
}
