/*
 * Receives push messages and either hands chat messages straight to an open chat screen or posts a
 * notification that reopens HomeActivity with the payload. onMessageReceived acts only on messages
 * carrying both a notification part and an "ic_data" JSON string; a "type" of 60 goes to
 * showChatNotification, any other value to showNotification. showChatNotification uses the static
 * homeActivity reference to deliver a ChatModel on the UI thread when the chat is visible, and
 * otherwise falls back to a notification. onNewToken passes each new registration token to
 * ConnectUtils.registerDevice.
 */
package com.zenrarel.ielts.speaking.test.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.model.ChatModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    /**
     * Set by HomeActivity and cleared when it is destroyed; showChatNotification checks it for null.
     */
    public static HomeActivity homeActivity;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData());

        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData().get("ic_data"));
        // Messages missing either the notification part or ic_data are only logged; nothing is
        // shown for them.
        if (remoteMessage.getNotification() != null && remoteMessage.getData().get("ic_data") != null) {
            Log.e(TAG, "onMessageReceived: " + remoteMessage.getNotification().getTitle());
            Log.e(TAG, "onMessageReceived: " + remoteMessage.getNotification().getBody());
            try {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("ic_data"));
                // getInt throws JSONException when type is absent or not numeric, so such payloads
                // end in the catch below without any notification.
                int type = jsonObject.getInt("type");
                if (type == 60) {
                    showChatNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), remoteMessage.getData().get("ic_data"));
                } else {
                    showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), remoteMessage.getData().get("ic_data"));
                }
                Log.d(TAG, "onMessageReceived: " + remoteMessage.getNotification().getTitle() + "__" + remoteMessage.getNotification().getBody());
            } catch (JSONException e) {
                Log.e(TAG, "onMessageReceived: ", e);
            }
        }

    }

    /**
     * Uses request code 111 and notification id 123, distinct from the chat path's 333 and 0, so a
     * general push and a chat push can be shown at the same time. The whole ic_data string travels
     * as the "data" extra.
     */
    private void showNotification(String content, String title, String data) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("data", data);

        // getFlag adds FLAG_ONE_SHOT, so this PendingIntent can be sent only once;
        // FLAG_UPDATE_CURRENT swaps in the latest data extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 111, intent, getFlag() | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "push_notification")
                        .setSmallIcon(R.mipmap.ic_luncher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(123, notificationBuilder.build());
    }

    private void showChatNotification(String content, String title, String data) {
        // The in-app path is taken only when HomeActivity is alive and reports its chat as
        // showing; in every other case the message becomes a notification.
        if (homeActivity != null && homeActivity.isCheckChatIsShowing()) {

            try {
                Log.e("data", data);
                JSONObject jsonObject = new JSONObject(data);
                JSONObject dataPayload = jsonObject.getJSONObject("data_payload");

                ArrayList<String> listLink = new ArrayList<>();
                // A JSON null in file_links reads back as the string "null" through getString,
                // which leaves listLink empty; otherwise each element's file_link is collected in
                // array order.
                if (!dataPayload.getString("file_links").equals("null")) {
                    JSONArray array = dataPayload.getJSONArray("file_links");
                    for (int i = 0; i < array.length(); i++) {
                        listLink.add(array.getJSONObject(i).getString("file_link"));
                    }
                }
                ChatModel chatModel = new ChatModel(dataPayload.getString("message"), false, listLink);

                // FCM calls onMessageReceived off the main thread, so the chat update is posted to
                // the activity's UI thread.
                homeActivity.runOnUiThread(() -> {
                    homeActivity.getInteractShowingChat().onChat(chatModel);
                });


            } catch (JSONException e) {
                // A malformed data_payload is printed and dropped; this path shows no
                // notification.
                e.printStackTrace();
            }


        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("data", data);
            // Unlike showNotification, this intent also carries fragmentChat "1" alongside the
            // data extra.
            intent.putExtra("fragmentChat", "1");

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 333 , intent, getFlag() | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "push_notification")
                            .setSmallIcon(R.mipmap.ic_luncher)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 0 is shared with DailyMissionReceiver.showNotification, so a chat notification
            // and a daily reminder replace each other.
            notificationManager.notify(0, notificationBuilder.build());
        }


    }

    private int getFlag() {
        int flag;
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_ONE_SHOT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_ONE_SHOT;
        }

        return flag;
    }

    @Override
    public void onNewToken(final String s) {
        // Firebase calls this for each new token, including the first one issued after install;
        // the token is forwarded unchanged.
        super.onNewToken(s);
        Log.d(TAG, "onNewToken: " + s);
        ConnectUtils.registerDevice(getBaseContext(), s);
    }
}
