/*
 * Drives the app's My tests screens and the move of its data folder under Robolectric, against a
 * fresh backend per test. Tests make server-side tests with serverTest or submittedTest. Some also
 * lay an old data folder on shared storage with oldInstall: a copy of the bundled v2 database
 * holding test rows, the question videos and answer recordings. Signing in then moves that folder
 * into the app's files directory and syncs unsent tests to the server. The tests check the moving
 * dialog, the local database through localStatuses and the files left behind; others list, page,
 * play back and delete tests. answersPlayed counts playback by watching the avatar, and
 * scrollToEnd mimics a finger scroll to the last row.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static com.zenrarel.ielts.speaking.test.jobs.PracticeTest.find;
import static com.zenrarel.ielts.speaking.test.jobs.PracticeTest.newUser;
import static com.zenrarel.ielts.speaking.test.jobs.PracticeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ChangeFolderToInternalDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.SyncDataSubmitTestDialog;
import com.zenrarel.ielts.speaking.test.fragment.ListLocalTestFragment;
import com.zenrarel.ielts.speaking.test.fragment.ListTestSubmit;
import com.zenrarel.ielts.speaking.test.fragment.LocalTestDetailFragment;
import com.zenrarel.ielts.speaking.test.fragment.SubmitTestDetailFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** My tests (tests on the device, syncing them, tests on the server) and moving the data folder, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MyTestsTest {
    /**
     * Started anew in setUp for each test; the helpers below insert server rows and read the
     * backend's files through it.
     */
    Backend b;

    /**
     * Runs before every test, so each starts with fresh backend tables.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    @Test
    public void movingTheDataFolderIntoTheAppCopiesAndCountsItsFiles() throws Exception {
        // The user signs in through the sign-in screen, since the folder move starts as part of
        // the sign-in.
        JsonObject user = newUser(b);
        File old = oldInstall(user, serverTest(user));
        Activity a = AppHost.launch(null).get();
        ((EditText) a.findViewById(R.id.edEmail)).setText(user.get("email").getAsString());
        ((EditText) a.findViewById(R.id.edPassword)).setText("secret12");
        a.findViewById(R.id.btnSignIn).performClick();
        String progress = null;
        // Polls for up to 1000 rounds of 10 ms of real time, stopping at the first progress text
        // the moving dialog shows.
        for (int i = 0; i < 1000 && progress == null; i++) {
            Thread.sleep(10);
            synchronized (Looper.getMainLooper().getQueue()) {   // the copying thread's progress waits for the screen
                shadowOf(Looper.getMainLooper()).idle();
                ChangeFolderToInternalDialog moving = find(a, ChangeFolderToInternalDialog.class);
                if (moving != null && moving.getView() != null)
                    progress = ((TextView) moving.getView().findViewById(R.id.tvProgress)).getText().toString();
            }
        }
        assertEquals("1/11", progress);   // the database, 6 question videos and 4 answers
        AppHost.settle();

        // After settling, the dialog is gone, the old folder is removed, and the database, the
        // videos and the answers sit under the app's files directory.
        assertNull(find(a, ChangeFolderToInternalDialog.class));
        assertFalse(old.exists());
        File moved = new File(a.getFilesDir(), "icorrect_data");
        for (String path : List.of("icorrectv2.db", "videos_question/q1001.mp4", "videos_question/t101_intro.mp4"))
            assertTrue(path, new File(moved, path).exists());
        // The single test folder under test_answers holds all four answers.
        assertEquals(4, new File(moved, "test_answers").listFiles()[0].list().length);
    }

    /**
     * Recreating the activity while the move is under way must neither stop the move nor leave the
     * dialog behind.
     */
    @Test
    public void aRotationWhileTheDataFolderMovesStillMovesIt() throws Exception {
        JsonObject user = newUser(b);
        File old = oldInstall(user, serverTest(user));
        ActivityController<HomeActivity> screen = AppHost.launch(null);
        ((EditText) screen.get().findViewById(R.id.edEmail)).setText(user.get("email").getAsString());
        ((EditText) screen.get().findViewById(R.id.edPassword)).setText("secret12");
        screen.get().findViewById(R.id.btnSignIn).performClick();
        // Recreates as soon as the moving dialog appears, then stops polling.
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(10);
            synchronized (Looper.getMainLooper().getQueue()) {   // the copying thread waits for the screen, so the rotation comes mid-copy
                shadowOf(Looper.getMainLooper()).idle();
                if (find(screen.get(), ChangeFolderToInternalDialog.class) != null) {
                    screen.recreate();
                    break;
                }
            }
        }
        AppHost.settle();

        // After recreate, screen.get() returns the new activity, so the checks read its state.
        assertNull(find(screen.get(), ChangeFolderToInternalDialog.class));
        assertFalse(old.exists());
        assertEquals(4, new File(screen.get().getFilesDir(), "icorrect_data/test_answers").listFiles()[0].list().length);
    }

    /**
     * Two unsent tests on the device are sent at sign-in. Each server row then holds its four
     * answers, the device rows take status 5, and the list shows both.
     */
    @Test
    public void testsKeptOnTheDeviceAreSentToTheServerAndListedThere() throws Exception {
        JsonObject user = newUser(b);
        int first = serverTest(user), second = serverTest(user);
        oldInstall(user, first, second);
        Activity a = signIn(user);
        // No sync error dialog means every test was sent.
        assertNull(find(a, SyncDataSubmitTestDialog.class));
        for (int id : new int[]{first, second}) {
            JsonObject test = b.get("tests", id);
            assertEquals(2, test.get("status").getAsInt());
            assertEquals(4, test.getAsJsonObject("answers").size());
            assertEquals(16, test.get("duration").getAsInt());
        }
        assertEquals(List.of(5, 5), localStatuses(a, user));   // marked as sent

        a.findViewById(R.id.lnMyTest).performClick();
        AppHost.settle();
        assertNotNull(find(a, ListTestSubmit.class));
        assertEquals(2, ((ListView) a.findViewById(R.id.lvLocalTest)).getAdapter().getCount());
    }

    @Test
    public void testsKeptOnTheDeviceAreListedPlayedBackAndDeleted() throws Exception {
        JsonObject user = newUser(b);
        int kept = serverTest(user), gone = serverTest(user);
        // Removing one server row makes the sync fail on that test, so the error dialog appears
        // and both tests stay on the device.
        b.table("tests").remove(b.get("tests", gone));   // the server no longer has this one: the sync stops there
        oldInstall(user, kept, gone);
        Activity a = signIn(user);
        SyncDataSubmitTestDialog sync = find(a, SyncDataSubmitTestDialog.class);
        assertTrue(AppHost.visibleTexts(sync.getView()).containsAll(List.of("Could not sync data.", "Later", "Try again")));
        sync.getView().findViewById(R.id.btnCancel).performClick();
        AppHost.settle();

        a.findViewById(R.id.lnMyTest).performClick();
        AppHost.settle();
        assertNotNull(find(a, ListLocalTestFragment.class));
        ListView list = a.findViewById(R.id.lvLocalTest);
        assertEquals(2, list.getAdapter().getCount());
        // Rows show the delete button, title, saved date and total duration of the device's test.
        assertEquals(List.of("Delete", "Practice Part I", "03-05-2025", "00:16"), AppHost.visibleTexts(list.getChildAt(0)));

        // Opens the first row by clicking its laid-out child view.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.settle();
        LocalTestDetailFragment detail = find(a, LocalTestDetailFragment.class);
        assertTrue(AppHost.visibleTexts(detail.getView()).containsAll(List.of("Practice Part 1", "Question 1001", "00:04")));
        assertEquals(View.GONE, a.findViewById(R.id.tvAnswerEmpty).getVisibility());
        a.findViewById(R.id.imgStartOrReview).performClick();
        assertEquals(4, answersPlayed(a, 60));   // each question's video, then the answer recorded for it
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgStartOrReview).getVisibility());
        // The left action goes back to the list.
        a.findViewById(R.id.imgLeftAction).performClick();
        AppHost.settle();

        list = a.findViewById(R.id.lvLocalTest);
        // The deleted first row is the test whose server row was removed: its answer folder
        // empties while the other test keeps its four answers.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        AppHost.settle();
        View confirm = find(a, ConfirmDialog.class).getView();
        assertTrue(AppHost.visibleTexts(confirm).contains("Do you want to delete this test?"));
        confirm.findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        assertEquals(1, list.getAdapter().getCount());
        // Only one of the user's tests is left in the device database.
        assertEquals(1, localStatuses(a, user).size());
        assertEquals(0, new File(a.getFilesDir(), "icorrect_data/test_answers/test_" + gone).list().length);
        assertEquals(4, new File(a.getFilesDir(), "icorrect_data/test_answers/test_" + kept).list().length);
    }

    /**
     * Twelve submitted tests, each with its own creation time, fill two pages of ten. The newest
     * is listed first and opens with its questions and answers, and deleting the second row
     * removes it from the server.
     */
    @Test
    public void testsOnTheServerAreListedPageByPageOpenedAndDeleted() throws Exception {
        JsonObject user = newUser(b);
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= 12; i++) ids.add(submittedTest(user, String.format("2025-04-%02d 10:00:00", i)));
        Activity a = signIn(user);
        a.findViewById(R.id.lnMyTest).performClick();
        AppHost.settle();
        ListView list = a.findViewById(R.id.lvLocalTest);
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());

        // Back to the top before reading the first row, which holds the test created last.
        list.setSelection(0);
        AppHost.settle();
        assertEquals(List.of("Delete", "Practice Part I", "2025-04-12", "00:16"), AppHost.visibleTexts(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.settle();
        SubmitTestDetailFragment detail = find(a, SubmitTestDetailFragment.class);
        assertTrue(AppHost.visibleTexts(detail.getView()).containsAll(List.of("Test detail", "Practice Part 1",
                "Good morning. Can you tell me your full name, please?", "00:04", "Where is your hometown?", "00:14")));
        a.findViewById(R.id.imgStartOrReview).performClick();
        // The server test holds two answers, so the review plays two.
        assertEquals(2, answersPlayed(a, 90));
        a.findViewById(R.id.imgLeftAction).performClick();
        AppHost.settle();

        list = a.findViewById(R.id.lvLocalTest);
        // Rows are newest first, so row 1 is ids.get(10). After it is deleted, the test created
        // third latest moves up into row 1.
        list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        AppHost.settle();
        find(a, ConfirmDialog.class).getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        assertNull(b.find("tests", "id", ids.get(10)));
        assertEquals(List.of("Delete", "Practice Part I", "2025-04-10", "00:16"), AppHost.visibleTexts(list.getChildAt(1)));
    }

    /**
     * Rows 0 and 1 are ids.get(2) and ids.get(1), the two newest; only ids.get(0) must remain.
     */
    @Test
    public void twoTestsDeletedOneRightAfterTheOtherLeaveTheThirdListed() throws Exception {
        JsonObject user = newUser(b);
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= 3; i++) ids.add(submittedTest(user, String.format("2025-04-%02d 10:00:00", i)));
        HomeActivity a = (HomeActivity) signIn(user);
        a.findViewById(R.id.lnMyTest).performClick();
        AppHost.settle();
        ListView list = a.findViewById(R.id.lvLocalTest);
        for (int row = 0; row < 2; row++) { // the second is confirmed before the first one's answer arrives
            list.getChildAt(row).findViewById(R.id.btnDelete).performClick();
            // Runs the pending fragment transactions without idling the looper, so the second
            // delete is confirmed before the first one's response is handled.
            a.getSupportFragmentManager().executePendingTransactions();
            find(a, ConfirmDialog.class).getView().findViewById(R.id.btnOk).performClick();
            a.getSupportFragmentManager().executePendingTransactions();
        }
        AppHost.settle();
        assertNull(b.find("tests", "id", ids.get(2)));
        assertNull(b.find("tests", "id", ids.get(1)));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(List.of("Delete", "Practice Part I", "2025-04-01", "00:16"), AppHost.visibleTexts(list.getChildAt(0)));
    }

    /**
     * A test that has an order in the orders table keeps its server row when deleted.
     */
    @Test
    public void aTestWithAGradingOrderStaysWhenDeleted() throws Exception {
        JsonObject user = newUser(b);
        int id = submittedTest(user, "2025-04-01 10:00:00");
        JsonObject order = new JsonObject();
        order.add("user_id", user.get("id"));
        order.addProperty("test_id", id);
        b.insert("orders", order);
        Activity a = signIn(user);
        a.findViewById(R.id.lnMyTest).performClick();
        AppHost.settle();
        ListView list = a.findViewById(R.id.lvLocalTest);
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        AppHost.settle();
        find(a, ConfirmDialog.class).getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        assertNotNull(b.find("tests", "id", id));
        // The list still shows the one test.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A test the server made for the user (as the simulator has it made), completed on the device but not sent yet. */
    int serverTest(JsonObject user) {
        // A part 1 test with status 1, duration 0, no activity, intro topic 100, part 1 topic 101,
        // and empty answers and reanswers. Its id is read from the row insert returns.
        JsonObject t = new JsonObject();
        t.add("user_id", user.get("id"));
        t.addProperty("type", 1);
        t.addProperty("status", 1);
        t.addProperty("duration", 0);
        t.add("activity_id", null);
        JsonObject topics = new JsonObject();
        topics.addProperty("introduce", 100);
        JsonArray part1 = new JsonArray();
        part1.add(101);
        topics.add("part1", part1);
        t.add("topics", topics);
        t.add("answers", new JsonObject());
        t.add("reanswer", new JsonObject());
        return b.insert("tests", t).get("id").getAsInt();
    }

    /** A part 1 test already on the server with two recorded answers. */
    int submittedTest(JsonObject user, String createdAt) {
        int id = serverTest(user);
        // Edits go to the row b.get returns, and the tests rely on them reaching the backend's
        // data.
        JsonObject t = b.get("tests", id);
        t.addProperty("status", 2);
        t.addProperty("duration", 16);
        t.addProperty("created_at", createdAt);
        // One answer file per question, named after that question, so playback has a recording for
        // each.
        for (String q : List.of("1001", "1011")) {
            JsonArray files = new JsonArray();
            files.add("a501_" + q + ".mp3");
            t.getAsJsonObject("answers").add(q, files);
        }
        return id;
    }

    /**
     * What an earlier version of the app left on shared storage: the data folder with the v2 database holding the
     * user's part 1 practice tests (saved on the device, not sent yet), their recorded answers and the question videos.
     */
    File oldInstall(JsonObject user, int... serverIds) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The old folder lives at the root of external storage; the move checks above look for it
        // to be gone afterwards.
        File root = new File(Environment.getExternalStorageDirectory(), "icorrect_data");
        new File(root, "videos_question").mkdirs();
        File db = new File(root, "icorrectv2.db");
        // Starts from the database bundled in the app's assets, so the table layout is the one the
        // app reads.
        try (InputStream in = c.getAssets().open("icorrectv2.db"); OutputStream out = new FileOutputStream(db)) {
            in.transferTo(out);
        }
        // Each entry is a video name, question id and question type. A null id marks an intro
        // video, stored as type 1; any other entry is a type 2 question.
        String[][] videos = {{"t100_intro", null, null}, {"q1001", "1001", "0"}, {"q1002", "1002", "0"},
                {"t101_intro", null, null}, {"q1011", "1011", "1"}, {"q1012", "1012", "1"}};
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int serverId : serverIds) {
            // Each test gets its own answer folder, named after its server id.
            File answers = new File(root, "test_answers/test_" + serverId);
            answers.mkdirs();
            List<TestConversationModel> sentences = new ArrayList<>();
            for (String[] v : videos) {
                TestConversationModel s = new TestConversationModel();
                s.setVideoUrl(b.base + "/file?filename=" + v[0] + ".mp4");
                // The same video files are written again for each test, leaving one copy of each
                // on disk.
                write(new File(root, "videos_question/" + v[0] + ".mp4"), b.files.get(v[0] + ".mp4"));
                s.setType(v[1] == null ? 1 : 2);
                if (v[1] != null) {
                    s.setQuestionId(v[1]);
                    s.setQuestionType(Integer.parseInt(v[2]));
                    s.setTestComponent(1);
                    s.setQuestionText("Question " + v[1]);
                    // Every answer reuses the same backend recording, so every answer in every
                    // test has the same length.
                    File answer = new File(answers, v[1] + "_round_0_1700000000000.mp3");
                    write(answer, b.files.get("a501_1001.mp3"));   // a 4 s recording
                    AnswerModel a = new AnswerModel();
                    a.setType(1);
                    a.setQuestionId(v[1]);
                    a.setQuestionContent("Question " + v[1]);
                    a.setAnswerUrl(answer.getPath());
                    a.setTimeDuration(4);
                    a.setDuration("00:04");
                    s.getListAnswer().add(a);
                }
                sentences.add(s);
            }
            TestModel t = new TestModel();
            t.setType(1);
            t.setTitle("Practice Part I");
            t.setDate("03-05-2025");
            t.setUserId(user.get("id").getAsString());
            t.setServerId(serverId);
            // The test's content is its sentences as a JSON string, tied to the server id.
            t.setContent(TestModel.getJsonStringFromList(sentences, serverId));
            sql.insert("test", null, t.getContentValue());
        }
        for (String[] v : videos)   // each test uses each video once
            sql.execSQL("insert into file (videoUrl,count) values (?, ?)", new Object[]{b.base + "/file?filename=" + v[0] + ".mp4", serverIds.length});
        // Closed before the app opens the database itself.
        sql.close();
        return root;
    }

    static void write(File f, byte[] data) throws Exception {
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** Statuses of the user's tests in the device's v2 database. */
    static List<Integer> localStatuses(Activity a, JsonObject user) {
        List<Integer> out = new ArrayList<>();
        // Reads the app's own open v2 database, filtered by user id; the cursor closes at the end
        // of the try block.
        try (Cursor c = ((HomeActivity) a).getMyDbHelperV2().getMyDataBaseV2().rawQuery("select status from test where userId = ?", new String[]{user.get("id").getAsString()})) {
            while (c.moveToNext()) out.add(c.getInt(0));
        }
        return out;
    }

    /** Plays the detail screen's review for up to the given seconds; the number of answers heard (the avatar shows while one plays). */
    static int answersPlayed(Activity a, int seconds) {
        View avatar = a.findViewById(R.id.lnUserAvatar);
        int played = 0;
        boolean shown = false;
        // Checks every 500 ms of looper time, seconds times 2 checks in all.
        for (int s = 0; s < seconds * 2; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Counts only a change from hidden to shown, so an answer shown over several checks
            // counts once; hidden, shown, shown, hidden, shown counts 2.
            if (avatar.getVisibility() == View.VISIBLE && !shown) played++;
            shown = avatar.getVisibility() == View.VISIBLE;
        }
        return played;
    }

    /** The user scrolls to the list's last row and lets go. */
    static void scrollToEnd(ListView list) throws Exception {
        // Selects the last row, then idles 100 ms so the list lays it out before the scroll is
        // reported.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        // AbsListView.reportScrollStateChange is not public, so it is called by reflection: touch
        // scroll then idle, as a finger that scrolls and lets go would report.
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Settling lets the next page that the idle state requests arrive and fill the adapter.
        AppHost.settle();
    }
}
