package com.zenrarel.ielts.speaking.test.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

/**
 * Re-arms the daily reminder after boot, but only if reminders were enabled through
 * setUpDailyMissionAlarming.
 */
public class ReBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ShareUtils.getIsShowAllarming(context)) {
            // Re-arms at the stored reminder time, or at REMINDER_TIME when none was saved, as the home screens do.
            int hour = ShareUtils.getReminderTime(context);
            DailyMissionReceiver.setUpDailyMissionAlarming(context, hour == -1 ? UrlHelper.REMINDER_TIME : hour);
        }
    }
}
