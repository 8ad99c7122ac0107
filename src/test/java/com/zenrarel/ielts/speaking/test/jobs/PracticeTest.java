/*
 * Robolectric tests that drive the signed-in home screen against a Backend started for each test:
 * they click option rows, topic lists and dialogs, then check visible texts, toasts, Backend table
 * rows, files under the app's files directory and rows of the device's v2 database. Each test
 * makes its own learner with newUser and enters the app with signIn, and find looks up fragments
 * in the activity and one level of child fragments. Simulated answers are advanced by
 * untilRecording and untilFinished. These step the main looper a second at a time while holding
 * its queue's monitor, so the app's timer thread and the screen move together.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.AfterFinishTestDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogPremiumVersion;
import com.zenrarel.ielts.speaking.test.fragment.ChooseTopicFragment;
import com.zenrarel.ielts.speaking.test.fragment.SimulatorFragment;
import com.zenrarel.ielts.speaking.test.fragment.SubmitTestDetailFragment;
import com.zenrarel.ielts.speaking.test.fragment.TestTopicFragmentHome;
import com.zenrarel.ielts.speaking.test.fragment.UnlockTopicHomeFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Practice tests from the app's start: choosing the option and topics, downloading topic media, taking the test. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * The Backend of the running test, set in setUp and read by newUser, lastTest and the tests
     * that change its tables or files.
     */
    Backend b;

    /**
     * Runs before each test: AppHost.prepare first, then a new Backend.start call whose result
     * replaces b.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    @Test
    public void chooseFullTestSearchTopicsAndMeetTheLockedOnes() throws Exception {
        Activity a = signIn(newUser(b));
        // Option 5 opens the full test, whose topic screen holds one ChooseTopicFragment tab per
        // part.
        a.findViewById(R.id.lnOption5).performClick();
        AppHost.settle();
        List<ChooseTopicFragment> tabs = tabs(a);
        assertEquals(List.of("Selected topic (3/3)", "Clear", "Hometown", "Work and studies", "Free time"), AppHost.visibleTexts(tabs.get(0).getView()));
        assertEquals(List.of("Selected topic (5/5)", "Clear", "A person who inspired you", "A memorable journey", "A useful skill",
                "Role models and learning", "Technology and society"), AppHost.visibleTexts(tabs.get(1).getView()));

        // The search box filters the shown tab's list: "Home" leaves only Hometown on part I,
        // while the counter and Clear stay.
        a.findViewById(R.id.imgSearch).performClick();
        ((EditText) a.findViewById(R.id.edtSearch)).setText("Home");
        AppHost.settle();
        assertEquals(List.of("Selected topic (3/3)", "Clear", "Hometown"), AppHost.visibleTexts(tabs.get(0).getView()));
        // Search is closed and the pager moved to its second page before searching again, so the
        // filter is also checked on the parts II and III tab.
        a.findViewById(R.id.imgClose).performClick();
        ((ViewPager) a.findViewById(R.id.pagerSharing)).setCurrentItem(1);
        a.findViewById(R.id.imgSearch).performClick();
        ((EditText) a.findViewById(R.id.edtSearch)).setText("Technology");
        AppHost.settle();
        assertEquals(List.of("Selected topic (5/5)", "Clear", "Technology and society"), AppHost.visibleTexts(tabs.get(1).getView()));
        a.findViewById(R.id.imgClose).performClick();

        // The more-topics button leads a non-premium learner to the unlock screen listing locked
        // topics.
        a.findViewById(R.id.btnMoreTopic).performClick();
        AppHost.settle();
        View unlock = find(a, UnlockTopicHomeFragment.class).getView();
        // containsAll checks only that these texts are shown, whatever else the unlock screen
        // holds.
        assertTrue(AppHost.visibleTexts(unlock).containsAll(List.of("Unlock 2 topics", "PART 1", "PART 2 & 3", "Travel", "A special gift")));
        // Starting from the unlock screen without premium ends at the premium dialog instead of a
        // test.
        unlock.findViewById(R.id.btnStartTest).performClick();
        AppHost.settle();
        DialogPremiumVersion premium = find(a, DialogPremiumVersion.class);
        assertTrue(AppHost.visibleTexts(premium.getView()).contains("Upgrade to the Premium version to use all functions?"));
    }

    @Test
    public void premiumLearnerListsEveryTopicAndLearnerPicksAtLeastTheTopicsAPartNeeds() throws Exception {
        Activity a = signIn(b.get("users", 2));   // lan@example.com, a premium member
        a.findViewById(R.id.lnOption1).performClick();
        AppHost.settle();
        assertEquals(View.GONE, a.findViewById(R.id.btnMoreTopic).getVisibility());
        assertTrue(AppHost.visibleTexts(a.findViewById(R.id.lvTopic)).contains("Travel"));
        // Premium lists every topic, Travel included, and starts with all four selected.
        assertEquals("Selected topic (4/4)", ((TextView) a.findViewById(R.id.tvSelectedTopic)).getText().toString());

        ListView topics = a.findViewById(R.id.lvTopic);
        // Clicking the select icon on a selected row deselects it, so two clicks take the counter
        // from 4/4 to 2/4.
        topics.getChildAt(0).findViewById(R.id.imgSelect).performClick();
        topics.getChildAt(1).findViewById(R.id.imgSelect).performClick();
        assertEquals("Selected topic (2/4)", ((TextView) a.findViewById(R.id.tvSelectedTopic)).getText().toString());
        a.findViewById(R.id.btnStartTest).performClick();
        AppHost.settle();
        assertEquals("You must choose at least 3 topics", ShadowToast.getTextOfLatestToast());
        assertNull(find(a, SimulatorFragment.class));

        // The left action returns to the option list, where option 5 leads to the full test's two
        // tabs.
        a.findViewById(R.id.imgLeftAction).performClick();
        AppHost.settle();
        a.findViewById(R.id.lnOption5).performClick();
        AppHost.settle();
        tabs(a).get(1).getView().findViewById(R.id.imgSelect).performClick();   // no topic of part II & III
        a.findViewById(R.id.btnStartTest).performClick();
        AppHost.settle();
        assertEquals("You must choose at least 1 topic at part II and III", ShadowToast.getTextOfLatestToast());
        assertNull(find(a, SimulatorFragment.class));
    }

    @Test
    public void downloadATopicsMediaWithTheFillerVideos() throws Exception {
        Activity a = signIn(newUser(b));
        a.findViewById(R.id.lnOption1).performClick();
        AppHost.settle();
        ListView topics = a.findViewById(R.id.lvTopic);
        assertEquals("Hometown", ((TextView) topics.getChildAt(0).findViewById(R.id.tvTopic)).getText().toString());
        // The download icon of the first row, Hometown, asks for confirmation before anything is
        // fetched.
        topics.getChildAt(0).findViewById(R.id.imgDownload).performClick();
        AppHost.settle();
        View confirm = find(a, ConfirmDialog.class).getView();
        assertTrue(AppHost.visibleTexts(confirm).contains("Do you want download topic : Hometown"));
        confirm.findViewById(R.id.btnOk).performClick();
        AppHost.settle();

        // After confirmation the topic's intro and question videos, and default_part1.mp4 as well,
        // are on disk and not empty.
        File videos = new File(a.getFilesDir(), "icorrect_data/videos_question");
        for (String name : List.of("t101_intro.mp4", "q1011.mp4", "q1012.mp4", "q1013.mp4", "q1014.mp4", "default_part1.mp4"))
            assertTrue(name, new File(videos, name).length() > 0);
        // File_Topic records only the topic's own five files for topic 101; default_part1.mp4 is
        // not among them.
        assertEquals(List.of("t101_intro.mp4", "q1011.mp4", "q1012.mp4", "q1013.mp4", "q1014.mp4"), topicFiles(a, 101));
        // The row's download icon now shows ic_complete, read through the drawable's shadow
        // resource id.
        assertEquals(R.drawable.ic_complete, shadowOf(((android.widget.ImageView) topics.getChildAt(0).findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearingDownloadedTopicsRemovesTheirFilesAndRecords() throws Exception {
        Activity a = signIn(newUser(b));
        a.findViewById(R.id.lnOption1).performClick();
        AppHost.settle();
        // With nothing downloaded, Clear only toasts; the toast is read without settle, so it is
        // shown during the click itself.
        a.findViewById(R.id.tvClear).performClick();
        assertEquals("No data to clear!", ShadowToast.getTextOfLatestToast());

        ListView topics = a.findViewById(R.id.lvTopic);
        // The second row is topic 102, whose intro and three question videos are downloaded and
        // recorded.
        topics.getChildAt(1).findViewById(R.id.imgDownload).performClick();
        AppHost.settle();
        find(a, ConfirmDialog.class).getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        assertEquals(List.of("t102_intro.mp4", "q1021.mp4", "q1022.mp4", "q1023.mp4"), topicFiles(a, 102));

        a.findViewById(R.id.tvClear).performClick();
        AppHost.settle();
        View confirm = find(a, ConfirmDialog.class).getView();
        // The confirmation counts the downloaded topics: one here.
        assertTrue(AppHost.visibleTexts(confirm).contains("Do you want to clear data of 1 topic"));
        confirm.findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        // Confirming removes both the File_Topic rows and the video files themselves.
        assertEquals(List.of(), topicFiles(a, 102));
        assertFalse(new File(a.getFilesDir(), "icorrect_data/videos_question/q1021.mp4").exists());
    }

    @Test
    public void takePart1TestRepeatAQuestionAndSaveIt() throws Exception {
        JsonObject user = newUser(b);
        Activity a = signIn(user);
        a.findViewById(R.id.lnOption1).performClick();
        AppHost.settle();
        a.findViewById(R.id.btnStartTest).performClick();
        AppHost.settle();
        JsonObject test = lastTest(user);
        // Starting the test creates it on the Backend at once with status 0.
        assertEquals(0, test.get("status").getAsInt());
        // A hidden loading panel means the question media was ready, so the test can be started.
        assertEquals(View.GONE, a.findViewById(R.id.lnLoadingData).getVisibility());
        a.findViewById(R.id.imgStartOrReview).performClick();

        // The first recording is an introduction question, where no repeat is offered.
        untilRecording(a, () -> assertEquals("no repeat in the introduction", View.GONE, a.findViewById(R.id.btnRepeat).getVisibility()));
        for (int i = 0; i < 4; i++) untilRecording(a, () -> {});   // answered to the time limit
        // Clicking repeat during a recording asks the same question again, so the next two
        // recordings belong to one question.
        untilRecording(a, () -> a.findViewById(R.id.btnRepeat).performClick());
        untilRecording(a, () -> a.findViewById(R.id.btnRepeat).performClick());
        // On the third recording of that question the repeat button is hidden.
        untilRecording(a, () -> assertEquals("two repeats at most", View.GONE, a.findViewById(R.id.btnRepeat).getVisibility()));
        // The remaining questions run out to their limit until the after-test dialog appears.
        AfterFinishTestDialog finished = untilFinished(a);
        assertTrue(AppHost.visibleTexts(finished.getView()).containsAll(List.of("Order correction", "Share now")));
        // Finishing only marks the test completed (status 1); saving below moves it to 2.
        assertEquals(1, lastTest(user).get("status").getAsInt());   // completed on the device

        finished.getView().findViewById(R.id.lnContainer).performClick();
        a.findViewById(R.id.imgSave).performClick();
        AppHost.settle();
        ConfirmSaveDialog save = find(a, ConfirmSaveDialog.class);
        assertTrue(AppHost.visibleTexts(save.getView()).contains("Do you want to save this test?"));
        save.getView().findViewById(R.id.btnSave).performClick();
        AppHost.settle();
        // showedToast accepts any toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("Saved successfully."));

        test = lastTest(user);
        assertEquals(2, test.get("status").getAsInt());
        assertEquals(14, test.getAsJsonObject("answers").size());   // 4 introduction questions and 3 topics of 4, 3 and 3
        // 14 answers at the 30 s part 1 limit give 420 s.
        assertEquals(14 * 30, test.get("duration").getAsInt());      // each answer ran to the part 1 limit of 30 s
        String repeated = null;
        // Keeps the answer key whose recording list has three entries; each other key holds one.
        for (String q : test.getAsJsonObject("answers").keySet())
            if (test.getAsJsonObject("answers").getAsJsonArray(q).size() == 3) repeated = q;
        assertNotNull("the repeated question keeps its three recordings", repeated);
        File answers = new File(a.getFilesDir(), "icorrect_data/test_answers/test_" + test.get("id").getAsString());
        // 13 questions with one recording and one with three give 16 answer files.
        assertEquals(16, answers.list().length);
        assertTrue(new File(a.getFilesDir(), "icorrect_data/videos_question/q1001.mp4").exists());
        // The pattern matches any stored URL ending in =q1001.mp4, the same name topicFiles cuts
        // after the last '='.
        try (Cursor c = ((HomeActivity) a).getMyDbHelperV2().getMyDataBaseV2().rawQuery("select count from file where videoUrl like ?", new String[]{"%=q1001.mp4"})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));   // the saved video is counted once, for this test
        }

        OrdersTest.openMyTest(a, 0);   // its detail fetches the repeated question's repeat video too
        View detail = find(a, SubmitTestDetailFragment.class).getView();
        assertEquals(View.GONE, detail.findViewById(R.id.lnLoadingData).getVisibility());
        // 1 + 16 = 17 rows: the part's header and one row per recording.
        assertEquals(1 + 16, ((ListView) detail.findViewById(R.id.lvAnswer)).getAdapter().getCount());   // the part's header and each recording
    }

    @Test
    public void part2CueCardWithNoteTakingThenPart3EndsWithTheEndOfTestVideo() throws Exception {
        JsonObject user = newUser(b);
        Activity a = signIn(user);
        // Option 4 leads to a parts II and III test, where the topic list's second and third rows
        // are toggled.
        a.findViewById(R.id.lnOption4).performClick();
        AppHost.settle();
        ListView topics = a.findViewById(R.id.lvTopic);
        topics.getChildAt(1).findViewById(R.id.imgSelect).performClick();   // only "A person who inspired you" for part 2
        topics.getChildAt(2).findViewById(R.id.imgSelect).performClick();
        a.findViewById(R.id.btnStartTest).performClick();
        AppHost.settle();
        // The note-taking minute counts down on a thread with Thread.sleep, which the host's clock doesn't drive: it
        // is shortened to 2 s so that the test runs in seconds.
        SimulatorFragment simulator = find(a, SimulatorFragment.class);
        // takeNoteTime is not public, so reflection with setAccessible sets it on this simulator
        // before the test is started.
        java.lang.reflect.Field noteTime = SimulatorFragment.class.getDeclaredField("takeNoteTime");
        noteTime.setAccessible(true);
        noteTime.setInt(simulator, 2);
        a.findViewById(R.id.imgStartOrReview).performClick();

        List<String> seen = new ArrayList<>();
        // The first recording of part 2 is the cue card: its texts are taken while it records and
        // the cue card panel replaces the display, with no repeat.
        untilRecording(a, () -> {
            seen.add(((TextView) a.findViewById(R.id.tvContent)).getText().toString());
            seen.add(((TextView) a.findViewById(R.id.tvCueCard)).getText().toString());
            seen.add(((TextView) a.findViewById(R.id.tvCountDown)).getText().toString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.lnCueCard).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.rlDisplay).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.btnRepeat).getVisibility());
        });
        assertEquals("Describe a person who has inspired you.", seen.get(0));
        assertTrue(seen.get(1).startsWith("You should say:"));
        untilRecording(a, () -> a.findViewById(R.id.btnRepeat).performClick());   // the first follow-up, repeated twice
        untilRecording(a, () -> a.findViewById(R.id.btnRepeat).performClick());
        AfterFinishTestDialog finished = untilFinished(a);
        finished.getView().findViewById(R.id.lnContainer).performClick();
        a.findViewById(R.id.imgSave).performClick();
        AppHost.settle();
        find(a, ConfirmSaveDialog.class).getView().findViewById(R.id.btnSave).performClick();
        AppHost.settle();
        JsonObject test = lastTest(user);
        // The cue card at 180 s and five answers at 45 s give 180 + 225 = 405 s.
        assertEquals(6, test.getAsJsonObject("answers").size());        // the cue card, 2 follow-ups and 3 discussion questions
        assertEquals(180 + 5 * 45, test.get("duration").getAsInt());    // limits: part 2 three minutes, part 3 45 s
        File videos = new File(a.getFilesDir(), "icorrect_data/videos_question");
        // Part 2's intro, the topic's note-end video and the end-of-test video were fetched for
        // this test.
        for (String name : List.of("intro_part2.mp4", "t201_note_end.mp4", "end_of_test.mp4"))
            assertTrue(name, new File(videos, name).exists());

        OrdersTest.openMyTest(a, 0);
        List<String> detail = AppHost.visibleTexts(find(a, SubmitTestDetailFragment.class).getView());
        // The cue card recording's own length, fetched back: the 3 min limit plus the second or so that its stop took,
        // as the timer thread and the test's steps both move the host's clock.
        assertTrue(detail.toString(), detail.stream().anyMatch(text -> text.matches("03:0\\d")));
    }

    @Test
    public void aVideoMissingOnTheServerStopsTheLoadingWithTheRetryPanel() throws Exception {
        // Removing q1002.mp4 from the Backend's files makes loading the part 1 media fail; the
        // finally block puts the bytes back even when the assertion fails.
        byte[] video = b.files.remove("q1002.mp4");
        try {
            Activity a = signIn(newUser(b));
            a.findViewById(R.id.lnOption1).performClick();
            AppHost.settle();
            a.findViewById(R.id.btnStartTest).performClick();
            AppHost.settle();
            // The failed load leaves the simulator showing its error panel.
            assertEquals(View.VISIBLE, find(a, SimulatorFragment.class).getView().findViewById(R.id.lnError).getVisibility());
        } finally {
            b.files.put("q1002.mp4", video);
        }
    }

    @Test
    public void aTopicThatBecamePremiumIsRefusedWhenTheTestIsCreated() throws Exception {
        Activity a = signIn(newUser(b));
        a.findViewById(R.id.lnOption1).performClick();
        AppHost.settle();
        JsonObject freeTime = b.get("topics", 103);
        // Status 3 is set after the topic list was drawn, so only the server's check at test
        // creation sees it; finally restores 2 before the assertions.
        freeTime.addProperty("status", 3);   // made premium-only after the list was shown
        try {
            a.findViewById(R.id.btnStartTest).performClick();
            AppHost.settle();
        } finally {
            freeTime.addProperty("status", 2);
        }
        DialogPremiumVersion premium = find(a, DialogPremiumVersion.class);
        assertNotNull(premium);
        assertTrue(AppHost.visibleTexts(premium.getView()).contains("This function is limited"));
        assertNull(find(a, SimulatorFragment.class));
        // The learner stays on the topic screen with the premium dialog and no simulator.
        assertNotNull(find(a, TestTopicFragmentHome.class));
    }

    @Test
    public void quittingAnUnfinishedTestAsksFirstThenDeletesItOnTheServer() throws Exception {
        JsonObject user = newUser(b);
        Activity a = signIn(user);
        // Option 3 starts a test with the default topic selection, and btnFinish is clicked during
        // the first recording.
        a.findViewById(R.id.lnOption3).performClick();
        AppHost.settle();
        a.findViewById(R.id.btnStartTest).performClick();
        AppHost.settle();
        JsonObject test = lastTest(user);
        a.findViewById(R.id.imgStartOrReview).performClick();
        untilRecording(a, () -> a.findViewById(R.id.btnFinish).performClick());
        // Leaving an unfinished test asks first; confirming removes the simulator and deletes the
        // test row on the Backend.
        a.findViewById(R.id.imgLeftAction).performClick();
        AppHost.settle();
        View confirm = find(a, ConfirmDialog.class).getView();
        assertTrue(AppHost.visibleTexts(confirm).contains("You have not finished this test. Do you want to quit?"));
        confirm.findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        assertNull(find(a, SimulatorFragment.class));
        assertNull(b.find("tests", "id", test.get("id")));
    }

    /** A learner of its own (a copy of the demo account under a new e-mail), so tests don't share server data. */
    static JsonObject newUser(Backend b) {
        // Deep-copies user 1 and drops its id before insert; the learner address takes a number
        // from nextId so each copy differs. lastTest later matches tests by the id of the object
        // insert returns.
        JsonObject u = b.get("users", 1).deepCopy();
        u.remove("id");
        u.addProperty("email", "learner" + b.nextId() + "@example.com");
        return b.insert("users", u);
    }

    static Activity signIn(JsonObject user) throws Exception {
        // get() on what launchSignedIn returns yields the signed-in activity that the tests click
        // through.
        return AppHost.launchSignedIn(user.get("email").getAsString(), user.get("password").getAsString()).get();
    }

    JsonObject lastTest(JsonObject user) {
        // Scans the whole tests table and keeps the last row whose user_id equals the user's id,
        // so the latest in table order wins; null when the user has none.
        JsonObject last = null;
        for (JsonObject t : b.table("tests")) if (t.get("user_id").equals(user.get("id"))) last = t;
        return last;
    }

    static <T extends Fragment> T find(Activity a, Class<T> type) {
        // Looks at each top-level fragment, then at its direct children, returning the first
        // instance of type; deeper nesting is not searched and null means none was found.
        for (Fragment f : ((HomeActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    /** The two topic tabs of the full test: part I, then parts II and III. */
    static List<ChooseTopicFragment> tabs(Activity a) {
        List<ChooseTopicFragment> tabs = new ArrayList<>();
        // Every child of TestTopicFragmentHome is cast to ChooseTopicFragment, in the child
        // manager's order; find returning null here throws.
        for (Fragment f : find(a, TestTopicFragmentHome.class).getChildFragmentManager().getFragments()) tabs.add((ChooseTopicFragment) f);
        return tabs;
    }

    /** The files the device's v2 database records for a downloaded topic. */
    static List<String> topicFiles(Activity a, int topicId) {
        List<String> names = new ArrayList<>();
        // The stored URL is cut after its last '=', e.g. "...=q1021.mp4" becomes q1021.mp4; with
        // no '=' lastIndexOf gives -1 and the whole URL is kept.
        try (Cursor c = ((HomeActivity) a).getMyDbHelperV2().getMyDataBaseV2().rawQuery("select videourl from File_Topic where topicid = ?", new String[]{"" + topicId})) {
            while (c.moveToNext()) names.add(c.getString(0).substring(c.getString(0).lastIndexOf('=') + 1));
        }
        return names;
    }

    /**
     * Lets the device's clock run one second at a time until the simulator records the next answer, and does there
     * what the user does while it records. The app's answer timer runs on another thread, posting to the screen each
     * second and counting with SystemClock.sleep, which the host's clock answers at once: holding the screen's queue
     * while the screen runs a second makes the timer wait for the screen as a real second would; released, it counts
     * on to the part's time limit and ends the answer.
     */
    static void untilRecording(Activity a, Runnable whileRecording) throws InterruptedException {
        View recorder = a.findViewById(R.id.rlRecord);
        // A recording still showing is let run out first, in 10 ms real steps, so that the next
        // visible recorder belongs to the next answer.
        for (int s = 0; s < 500 && recorder.getVisibility() == View.VISIBLE; s++) {   // the last answer runs to its limit
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int s = 0; s < 500; s++) {
            boolean recording;
            // whileRecording runs inside the lock as well, so the timer thread cannot advance the
            // answer while the user's action is carried out.
            synchronized (Looper.getMainLooper().getQueue()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                recording = recorder.getVisibility() == View.VISIBLE;
                if (recording) whileRecording.run();
            }
            if (recording) return;
            Thread.sleep(10);   // threads that count in real time (note taking) post meanwhile
        }
        // 500 simulated seconds without a recording mean the simulator stopped.
        fail("no answer was recorded");
    }

    /** Plays on, answering each question to its limit, until the test ends with the after-test dialog. */
    static AfterFinishTestDialog untilFinished(Activity a) throws InterruptedException {
        // At most 200 simulated seconds: each step idles one second under the queue lock, gives
        // other threads 20 ms of real time, then runs what they posted.
        for (int s = 0; s < 200; s++) {
            synchronized (Looper.getMainLooper().getQueue()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AfterFinishTestDialog d = find(a, AfterFinishTestDialog.class);
            // The dialog is returned only once its view exists, after a settle so its contents are
            // drawn.
            if (d != null && d.getView() != null) {
                AppHost.settle();
                return d;
            }
        }
        throw new AssertionError("the test did not finish");
    }
}
