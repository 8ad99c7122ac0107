/*
 * Schedules a daily reminder alarm and turns each firing into a notification when today's mission
 * is not done. setUpDailyMissionAlarming records in ShareUtils that reminders are on, picks the
 * next occurrence of the given hour and registers a day-long inexact repeat that broadcasts back
 * to onReceive. onReceive asks Utils whether today's mission is complete and, if not, calls
 * showNotification, which posts a notification that opens HomeActivity. The alarm and the
 * notification each use fixed ids, so a new call replaces the earlier one rather than adding
 * another.
 */
package com.zenrarel.ielts.speaking.test.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.util.Calendar;

public class DailyMissionReceiver extends BroadcastReceiver {
    /**
     * Request code of the alarm's PendingIntent; scheduling again with the same code and intent
     * cancels the earlier alarm before setting the new one, so only one daily alarm exists.
     */
    public static int request_daily_alarm = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Nothing is shown on days when the mission is already done, but the alarm keeps repeating
        // either way.
        if (!Utils.checkCompletedTodayMission(context)) {
            showNotification(context, "Please complete your daily speaking !", "Daily Mission", null, null);
        }
    }

    public static void setUpDailyMissionAlarming(Context context, int hour) {
        ShareUtils.saveIsShowAllarming(context, true);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Today at hour:00:00 is used only when the current hour is still earlier; otherwise the
        // date moves a day ahead. For example, with hour 20, at 19:45 the first trigger is today
        // 20:00, while at 20:10 or 21:30 it is tomorrow 20:00.
        if (calendar.get(Calendar.HOUR_OF_DAY) < hour) {
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                    hour, 0, 0);
        } else {
            // Adding 24 hours before reading the date lets Calendar carry over month and year
            // ends, so 31 December becomes 1 January.
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                    hour, 0, 0);
        }
        Intent intent = new Intent(context, DailyMissionReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, request_daily_alarm, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, request_daily_alarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // RTC does not wake the device, so a trigger during sleep is delivered at the next wake,
        // and the inexact repeat lets the system shift each daily firing.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        ShareUtils.saveIsSetupReminder(context, true);
    }


    /**
     * Posts under notification id 0, so a newer call replaces the shown one, as does the chat
     * notification in MyFirebaseMessagingService, which also uses id 0. key and value become an
     * extra on the HomeActivity intent only when key is non-null.
     */
    public static void showNotification(Context context, String content, String title, String key, String value) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (key != null) {
            intent.putExtra(key, value);
        }
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_UPDATE_CURRENT makes a later call with request code 0 replace the extras of the
            // existing PendingIntent, so the newest key and value reach HomeActivity.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "push_notification")
                        .setSmallIcon(R.mipmap.ic_luncher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

}
