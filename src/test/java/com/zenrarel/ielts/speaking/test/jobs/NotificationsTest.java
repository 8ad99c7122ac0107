/*
 * Drives the signed-in home screen under Robolectric against a Backend started before each test,
 * seeding notification rows with Backend.notify and checking both the views and the backend's
 * tables. Helpers build accounts, payloads and RemoteMessage bundles. tapRow and dragToEnd act as
 * the user would, then call AppHost.settle so queued work finishes before any assertion. The push
 * tests create MyFirebaseMessagingService directly and feed it a token and messages. They then
 * read what the NotificationManager shadow holds and replay the tap intent into a new
 * HomeActivity.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.DialogListSubComment;
import com.zenrarel.ielts.speaking.test.fragment.MyWalletHomeFragment;
import com.zenrarel.ielts.speaking.test.fragment.SharingDetailFragment;
import com.zenrarel.ielts.speaking.test.fragment.TestOptionFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.service.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Notifications (list, mark read, open the target) and push messages (notification, tap, device token). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Replaced by setUp before every test, so rows seeded in one test never reach the next.
     */
    Backend b;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    /** A new account (a copy of the demo learner) holding no notifications yet. */
    static JsonObject newUser(Backend b) {
        // Deep-copies the demo learner (row 1) so changes to the new account leave the seed row
        // alone. Dropping the copied id keeps the new row from carrying the demo's id, and nextId
        // makes each email unique across calls.
        JsonObject u = b.get("users", 1).deepCopy();
        u.remove("id");
        u.addProperty("email", "notify" + b.nextId() + "@example.com");
        // The object that insert returns is the one the tests use afterwards, for its id and
        // email.
        return b.insert("users", u);
    }

    /** A pay_load with its keys in "data", as the backend raises them for shares and comments. */
    static JsonObject payLoad(int type, int... keyValues) {
        JsonObject data = new JsonObject();
        // Values fill the keys in order: payLoad(31, 712, 723) gives share_id 712 and parent_id
        // 723, while payLoad(21, 714) gives share_id 714 only. A third value would index past the
        // two keys and throw ArrayIndexOutOfBoundsException.
        String[] keys = {"share_id", "parent_id"};
        for (int i = 0; i < keyValues.length; i++) data.addProperty(keys[i], keyValues[i]);
        data.addProperty("avatar", "avatar_default.png");
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.add("data", data);
        return p;
    }

    static <T> T shown(HomeActivity a, Class<T> type) {
        // Returns the first attached fragment of the given class in the activity's support
        // manager, or null; child fragment managers are not searched.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static void tapRow(ListView lv, int i) {
        // performItemClick needs a row view, so one is built fresh from the adapter at that
        // position. This also works for rows scrolled off screen, such as row 24. settle then lets
        // the navigation that follows finish.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        AppHost.settle();
    }

    /** A slow drag of the finger up the list, let go at rest, as a user scrolls to the end. */
    static void dragToEnd(ListView lv) {
        // Worked numbers: forty moves, 100 ms and 100 px apart, carry the finger 4000 px up over
        // 4000 ms. The up event comes 1000 ms later at the same point, so the release has no speed
        // and the list stops where the finger stopped instead of flinging.
        long t = SystemClock.uptimeMillis();
        // Starts at the horizontal middle, 10 px above the bottom edge; the list must already be
        // laid out, since its width and height are read.
        float x = lv.getWidth() / 2f, y = lv.getHeight() - 10;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++)
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 4000, 0));
        AppHost.settle();
    }

    @Test
    public void notificationsListPageByPageAndOpeningOneMarksItReadAndOpensTheWallet() throws Exception {
        // Worked numbers: 25 rows against a first page of 20. The first load shows 20, including
        // Deposit 25, so the list is newest first, and the drag loads the remaining 5.
        JsonObject u = newUser(b);
        for (int i = 1; i <= 25; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("type", 41);
            p.addProperty("avatar", "avatar_default.png");
            b.notify(u, "Deposit " + i + " added to your wallet.", p);
        }
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn(u.get("email").getAsString(), "secret12").get();
        // The badge reads 25 before anything is read and is expected to be hidden once all rows
        // are marked read at the end.
        assertEquals("25", ((TextView) a.findViewById(R.id.tvNotify)).getText().toString());

        a.findViewById(R.id.lnNotify).performClick();
        AppHost.settle();
        ListView lv = a.findViewById(R.id.lvNotify);
        assertEquals(20, lv.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(lv).contains("Deposit 25 added to your wallet."));
        dragToEnd(lv);
        assertEquals(25, lv.getAdapter().getCount());

        // Row 24 is the last of the 25; rows made with type 41 are expected to lead to the wallet
        // home fragment.
        tapRow(lv, 24);
        assertTrue(shown(a, MyWalletHomeFragment.class) != null);
        // Leaving the list marks them all read.
        for (JsonObject n : b.table("notifications"))
            if (n.get("user_id").equals(u.get("id"))) assertEquals(1, n.get("status").getAsInt());
        assertEquals(View.GONE, a.findViewById(R.id.tvNotify).getVisibility());
    }

    @Test
    public void notificationsOpenTheShareOrTheRepliesTheyConcern() throws Exception {
        // The reply is added first and the like second, so with newest first row 0 is the like
        // (share 714) and row 1 the reply (share 712, parent 723).
        JsonObject u = newUser(b);
        b.notify(u, "Lan Nguyen replied to your comment.", payLoad(31, 712, 723));
        b.notify(u, "Lan Nguyen liked your shared test.", payLoad(21, 714));
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn(u.get("email").getAsString(), "secret12").get();
        a.findViewById(R.id.lnNotify).performClick();
        AppHost.settle();
        ListView lv = a.findViewById(R.id.lvNotify);

        tapRow(lv, 0);
        assertTrue(AppHost.visibleTexts(shown(a, SharingDetailFragment.class).getView()).contains("First try at Part 1 about work and studies."));
        // Popping returns to the list, and the list view is looked up again rather than reused
        // from before the detail opened.
        a.getSupportFragmentManager().popBackStackImmediate();
        AppHost.settle();
        tapRow((ListView) a.findViewById(R.id.lvNotify), 1);
        DialogListSubComment replies = shown(a, DialogListSubComment.class);
        // The replies dialog draws in its own window, so its texts are read from the dialog's
        // decor view rather than the activity's.
        assertTrue(AppHost.visibleTexts(replies.getDialog().getWindow().getDecorView()).contains("Great tip, thank you!"));
    }

    @Test
    public void withNoNotificationsTheListSaysSo() throws Exception {
        // A fresh account has no rows, so the badge is hidden from the start and opening the list
        // shows the empty-state block and its message.
        JsonObject u = newUser(b);
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn(u.get("email").getAsString(), "secret12").get();
        assertEquals(View.GONE, a.findViewById(R.id.tvNotify).getVisibility());
        a.findViewById(R.id.lnNotify).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnNodata).getVisibility());
        assertEquals("You have no notifications.", ((TextView) a.findViewById(R.id.tvNodata)).getText().toString());
    }

    static RemoteMessage push(String title, String body, String icData) {
        // A null title puts no gcm.n keys, leaving a message with data only, and a null icData
        // leaves out the ic_data key. The last test sends one of each and expects neither to post
        // a notification.
        Bundle bundle = new Bundle();
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        if (icData != null) bundle.putString("ic_data", icData);
        return new RemoteMessage(bundle);
    }

    static NotificationManager notifications() {
        // The application's NotificationManager, whose Robolectric shadow records what the service
        // posted.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushRegistersTheDevicePostsANotificationAndTappingItOpensTheShare() throws Exception {
        // Signing in as the demo user (row 1) is why the token is then checked on that row.
        AppHost.launchSignedIn("demo@example.com", "secret12");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("fcm-token-14");
        AppHost.settle();
        // onNewToken is expected to reach the backend for the signed-in user and end up in that
        // row's device_token.
        assertEquals("fcm-token-14", b.get("users", 1).get("device_token").getAsString());

        service.onMessageReceived(push("New like", "Lan Nguyen liked your shared test.", "{\"type\":21,\"share_id\":714}"));
        // Reads the notification posted under id 123, the id this service is expected to use.
        Notification n = shadowOf(notifications()).getNotification(123);
        assertEquals("push_notification", n.getChannelId());
        assertEquals("Lan Nguyen liked your shared test.", shadowOf(n).getContentText().toString());

        // The intent saved in the content PendingIntent is what a tap would fire; building
        // HomeActivity with it replays the tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        AppHost.settle();
        assertTrue(AppHost.visibleTexts(shown(opened, SharingDetailFragment.class).getView()).contains("First try at Part 1 about work and studies."));
        // Backing out of the share is expected to land on TestOptionFragment beneath it.
        opened.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(shown(opened, TestOptionFragment.class) != null);

        // A second push's notification opens what that push concerns.
        service.onMessageReceived(push("New like", "Minh Tran liked your shared test.", "{\"type\":21,\"share_id\":715}"));
        // The second push reuses id 123, so its PendingIntent must carry the new ic_data in the
        // data extra. A stale one would still open share 714.
        assertEquals("{\"type\":21,\"share_id\":715}", shadowOf(shadowOf(notifications()).getNotification(123).contentIntent).getSavedIntent().getStringExtra("data"));
    }

    @Test
    public void pushNeedsItsNotificationAndIcDataAndAChatPushGoesIntoTheOpenChat() throws Exception {
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn("demo@example.com", "secret12").get();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Each push lacks one part: the first has no notification keys and the second has no
        // ic_data.
        service.onMessageReceived(push(null, null, "{\"type\":21,\"share_id\":714}"));
        service.onMessageReceived(push("Hello", "No data", null));
        assertEquals(0, shadowOf(notifications()).size());

        // This opens the support chat, so the type 60 push arrives while its conversation is on
        // screen. It is expected to be appended there instead of posted as a notification.
        a.findViewById(R.id.imgReportProblem).performClick();
        AppHost.settle();
        service.onMessageReceived(push("Support", "We answered you",
                "{\"type\":60,\"data_payload\":{\"message\":\"We answered you\",\"file_links\":null}}"));
        AppHost.settle();
        assertEquals(0, shadowOf(notifications()).size());
        // The chat is found by scanning fragments for a view that holds lvConversation; if no
        // fragment has one, chat stays null.
        ListView chat = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getView().findViewById(R.id.lvConversation) != null) chat = f.getView().findViewById(R.id.lvConversation);
        assertTrue(AppHost.visibleTexts(chat).contains("We answered you"));
    }
}
