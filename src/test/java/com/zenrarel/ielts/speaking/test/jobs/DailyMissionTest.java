/*
 * Signs in the experiment account DAILY through the HomeworkTest helpers and checks the daily
 * mission screens: the list of completed missions, taking today's mission in the simulator, and
 * leaving the screen before the missions load. It also covers the daily reminder. It asserts the
 * alarm's type, interval and 20:00 trigger through ShadowAlarmManager, fires it, and reads the
 * posted notification. The last test sends BOOT_COMPLETED before and after sign-in to show that
 * the alarm is re-armed only once it had been set up. Each test starts from AppHost.prepare and a
 * started Backend.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static com.zenrarel.ielts.speaking.test.jobs.HomeworkTest.find;
import static com.zenrarel.ielts.speaking.test.jobs.HomeworkTest.rows;
import static com.zenrarel.ielts.speaking.test.jobs.HomeworkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.ICorrectApp;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmGetFeedbackDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.fragment.TestOptionFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.DailyTestHomeFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.DailyTestMissionFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkSimulatorFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListCompetedMissionFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import backend.Backend;

/** Daily speaking missions of an experiment user and the daily reminder alarm. */
@RunWith(RobolectricTestRunner.class)
public class DailyMissionTest {
    /**
     * The account whose seeded missions and progress rows these tests rely on.
     */
    static final String DAILY = "daily@example.com";
    Backend b;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    @Test
    public void todaysMissionIsTakenAndShowsAsCompleted() throws Exception {
        HomeActivity home = HomeworkTest.signIn(DAILY);
        DailyTestMissionFragment mission = find(home.getSupportFragmentManager(), DailyTestMissionFragment.class);
        ListView completed = find(home.getSupportFragmentManager(), ListCompetedMissionFragment.class).getView().findViewById(R.id.lvListHomework);
        // Past missions show dates from HomeworkTest.day, one and two days back at 10:00:00, with
        // their status last.
        assertEquals(List.of("I | Daily mission: hometown | " + HomeworkTest.day(-1) + " 10:00:00 | Submitted",
                "I | Daily mission: work and studies | " + HomeworkTest.day(-2) + " 10:00:00 | Corrected"), rows(completed));

        mission.getView().findViewById(R.id.btnStartNow).performClick();
        AppHost.settle();
        HomeworkSimulatorFragment simulator = find(home.getSupportFragmentManager(), HomeworkSimulatorFragment.class);
        View start = simulator.getView().findViewById(R.id.imgStartOrReview);
        // The start control is tapped only once visible. The second wait for it to show again gets
        // a longer bound.
        waitFor(() -> start.getVisibility() == View.VISIBLE, 20);
        start.performClick();
        waitFor(() -> start.getVisibility() == View.VISIBLE, 60);
        simulator.getView().findViewById(R.id.btnAction).performClick();
        AppHost.settle();
        // Saving the answer, then putting off feedback, before going back to the mission screen.
        find(home.getSupportFragmentManager(), ConfirmSaveDialog.class).getView().findViewById(R.id.btnSave).performClick();
        AppHost.settle();
        find(home.getSupportFragmentManager(), ConfirmGetFeedbackDialog.class).getView().findViewById(R.id.btnLater).performClick();
        home.onBackPressed();
        AppHost.settle();

        mission = find(home.getSupportFragmentManager(), DailyTestMissionFragment.class);
        // With today's mission done, the completed panel replaces the daily test panel.
        assertEquals(View.VISIBLE, mission.getView().findViewById(R.id.lnCompleted).getVisibility());
        assertEquals(View.GONE, mission.getView().findViewById(R.id.lnDailyTest).getVisibility());
        completed = find(home.getSupportFragmentManager(), ListCompetedMissionFragment.class).getView().findViewById(R.id.lvListHomework);
        assertEquals(3, completed.getAdapter().getCount());
        // Today's mission now heads the list, shown without the date that the two older rows
        // carry.
        assertEquals("I | Daily mission: free time | Submitted", rows(completed).get(0));
        JsonObject progress = b.find("hw_progress", "activity_id", "133");
        // The mission's progress row in the Backend gets a non-empty submitted_date.
        assertTrue(progress.get("submitted_date").getAsString().length() > 0);

        // With today's mission done, the reminder stays silent.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // Fires whatever alarm is scheduled next and expects no notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.settle();
        assertEquals(0, shadowNotifications().getAllNotifications().size());
    }

    @Test
    public void leavingTheDailyMissionsBeforeTheyArriveOpensTheNextScreen() throws Exception {
        HomeActivity home = HomeworkTest.signIn(DAILY);
        home.findViewById(R.id.lnHome).performClick();
        AppHost.settle();
        synchronized (Looper.getMainLooper().getQueue()) {   // the missions' answer waits for the screen, so it comes after the user left
            home.findViewById(R.id.lnHomeWork).performClick();
            // idle runs the tasks posted so far, so the home fragment exists before the user
            // leaves.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(find(home.getSupportFragmentManager(), DailyTestHomeFragment.class));
            home.findViewById(R.id.lnHome).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppHost.settle();
        // Once the remaining work runs, the daily screen is gone and the test option screen is
        // still shown.
        assertNull(find(home.getSupportFragmentManager(), DailyTestHomeFragment.class));
        assertTrue(find(home.getSupportFragmentManager(), TestOptionFragment.class).isVisible());
    }

    @Test
    public void theDailyReminderIsScheduledAndPostsTheReminder() throws Exception {
        HomeActivity home = HomeworkTest.signIn(DAILY);
        assertNotNull(find(home.getSupportFragmentManager(), DailyTestHomeFragment.class));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A wall-clock (RTC) alarm repeating every INTERVAL_DAY. Its trigger is compared in whole
        // seconds with nextEightPm.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(nextEightPm(), alarm.getTriggerAtMs() / 1000);

        alarms.fireAlarm(alarm);
        AppHost.settle();
        // The first posted notification carries the reminder title and text, the app's channel,
        // and an intent that opens HomeActivity.
        Notification reminder = shadowNotifications().getAllNotifications().get(0);
        assertEquals("Daily Mission", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Please complete your daily speaking !", reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ICorrectApp.CHANNEL_ID, reminder.getChannelId());
        assertEquals(HomeActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rebootReArmsTheReminderOnlyOnceItWasSetUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Launching without signing in and then rebooting schedules no alarm.
        AppHost.launch(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        assertNull(alarms.peekNextScheduledAlarm());

        HomeworkTest.signIn(DAILY);
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarms.peekNextScheduledAlarm().operation); // a reboot clears the alarms
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        // After sign-in has set up the reminder, the boot broadcast schedules it again at the next
        // 20:00.
        assertEquals(nextEightPm(), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
    }

    /**
     * The application's NotificationManager, which the shadow below wraps.
     */
    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static org.robolectric.shadows.ShadowNotificationManager shadowNotifications() {
        return shadowOf(notifications());
    }

    /** Today's 20:00, or tomorrow's once it has passed, in seconds. */
    static long nextEightPm() {
        // Example: at 21:30 the hour is at least 20, so 24 hours are added and the date becomes
        // tomorrow, giving tomorrow at 20:00:00. At 19:59 the date stays today.
        Calendar at = Calendar.getInstance();
        if (at.get(Calendar.HOUR_OF_DAY) >= 20) at.add(Calendar.HOUR_OF_DAY, 24);
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 20, 0, 0);
        // set leaves the millisecond field untouched, and dividing by 1000 drops it. The alarm's
        // trigger is divided the same way before comparing.
        return at.getTimeInMillis() / 1000;
    }
}
