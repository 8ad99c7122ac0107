/*
 * Exercises the homework section of the app under Robolectric: a seeded student signs in, moves
 * from the home screen into the homework lists, and the tests read what each fragment and dialog
 * shows and which rows the backend stores. Tests either use seeded homework or add one through
 * newHomework. They open it from the list with click, play it through with openAndRun, and inspect
 * its hw_progress row through progressOf. Time only moves when waitFor or AppHost.settle drives
 * the main looper, so taps are mostly followed by a settle before their result is read. find walks
 * nested fragment managers, and the row helpers build each adapter position into a fresh view, so
 * rows off screen are read too.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogPremiumVersion;
import com.zenrarel.ielts.speaking.test.dialog.RatingOrderDialog;
import com.zenrarel.ielts.speaking.test.homework.dialog.HomewordFilterDialog;
import com.zenrarel.ielts.speaking.test.homework.dialog.ImageDialog;
import com.zenrarel.ielts.speaking.test.homework.dialog.ShortAnswerNotice;
import com.zenrarel.ielts.speaking.test.homework.dialog.TipsDialog;
import com.zenrarel.ielts.speaking.test.homework.fragment.FragmentChooseClass;
import com.zenrarel.ielts.speaking.test.homework.fragment.FragmentChooseStatus;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkDetailHomeFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkHomeFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkResponseFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkSimulatorFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListHomeworkAndClassFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListNextHomeworkFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListSampleFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.OtherTestDetailFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.SubmitedHomeworkFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Homework of school classes: the homework home and its filter, doing and handing in a homework, its correction, samples and classmates' answers. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * Credentials of the seeded student. The copied user in the locked-homework test keeps the
     * seeded row's other fields, which is why signIn can use the same PASSWORD for it.
     */
    static final String STUDENT = "student@example.com", PASSWORD = "secret12";
    /**
     * Started anew in setUp for each test; tests change its tables and seed config directly to set
     * up their preconditions.
     */
    Backend b;

    /**
     * Runs before every test, so rows a test inserts or edits do not carry into the next one.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    /**
     * Covers the homework home. Its filter label counts the chosen classes and statuses out of
     * those available, and unticking every class is refused with a toast. One class with Late
     * unticked narrows the list to two rows. A homework not yet started shows a toast instead of
     * opening. Every date is built with day, relative to today in UTC.
     */
    @Test
    public void homeworkHomeListsTheClassesHomeworkAndFiltersIt() throws Exception {
        HomeActivity home = signIn(STUDENT);
        home.findViewById(R.id.lnHome).performClick();
        AppHost.settle();
        home.findViewById(R.id.lnHomeWork).performClick();
        AppHost.settle();
        assertNotNull(find(home.getSupportFragmentManager(), HomeworkHomeFragment.class));

        ListHomeworkAndClassFragment mine = find(home.getSupportFragmentManager(), ListHomeworkAndClassFragment.class);
        ListView list = mine.getView().findViewById(R.id.lvListHomework);
        // Before any filtering every class and every status is chosen, hence 2/2 and 5/5.
        assertEquals("Filter: class (2/2) status (5/5)", ((TextView) mine.getView().findViewById(R.id.tvFilter)).getText().toString());
        assertTrue(rows(list).contains("I | Week 1: Hometown and work | End :" + day(-14) + " 23:59:59 | AI Scored & Corrected"));
        assertTrue(rows(list).contains("II | Week 2: Cue card, a journey | End :" + day(-7) + " 23:59:59 | Late"));
        assertTrue(rows(list).contains("III | Review: technology discussion | End :" + day(-5) + " 23:59:59 | Out of date"));
        assertTrue(rows(list).contains("I&II | TEST : Mock test: Part 1 and 2 | End :" + day(6) + " 23:59:59 | Not completed"));

        // Only class A's homework that is not late; no class at all is refused.
        mine.getView().findViewById(R.id.lnFilter).performClick();
        AppHost.settle();
        HomewordFilterDialog filter = find(mine.getChildFragmentManager(), HomewordFilterDialog.class);
        View classes = find(filter.getChildFragmentManager(), FragmentChooseClass.class).getView();
        // All classes start chosen, so Select all here clears them, which is what makes the next
        // OK raise the noClass toast.
        classes.findViewById(R.id.tvSelectAll).performClick();
        filter.getView().findViewById(R.id.btnOk).performClick();
        assertEquals(home.getString(R.string.noClass), ShadowToast.getTextOfLatestToast());
        // tick toggles an option: one class goes back on, giving 1/2. Late was on, so ticking it
        // turns it off, giving 4/5.
        tick(classes, "IELTS Evening A");
        tick(find(filter.getChildFragmentManager(), FragmentChooseStatus.class).getView(), "Late");
        filter.getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        assertEquals("Filter: class (1/2) status (4/5)", ((TextView) mine.getView().findViewById(R.id.tvFilter)).getText().toString());
        // Only the chosen class's homework not marked Late remains, in the order the adapter
        // gives, which the test fixes exactly.
        assertEquals(List.of("II&III | Week 3: Cue card and discussion | End :" + day(4) + " 23:59:59 | Not completed",
                "I | Week 1: Hometown and work | End :" + day(-14) + " 23:59:59 | AI Scored & Corrected"), rows(list));

        // The next homework is seen, not opened.
        ListView next = find(home.getSupportFragmentManager(), ListNextHomeworkFragment.class).getView().findViewById(R.id.lvListHomework);
        assertEquals(List.of("III | Next: technology and society | Start :" + day(2) + " 00:00:00",
                "FULL | Week 4: Full test | Start :" + day(5) + " 00:00:00"), rows(next));
        // The row view is built fresh from the adapter, since the item may not be laid out on
        // screen.
        next.performItemClick(next.getAdapter().getView(0, null, next), 0, 0);
        AppHost.settle();
        assertEquals("This homework is not ready!", ShadowToast.getTextOfLatestToast());
        // The toast alone is not enough; the detail screen must also not have opened.
        assertNull(find(home.getSupportFragmentManager(), HomeworkDetailHomeFragment.class));
    }

    /**
     * A copy of the student with function_code "2", added to class "2", sees that class's
     * homework. Opening a not-completed one must offer premium instead of the detail.
     */
    @Test
    public void notCompletedHomeworkIsLockedForAStudentWithoutTheHomeworkFunctionAndPremium() throws Exception {
        // A deep copy, so the edits below do not change the seeded student's row.
        JsonObject user = b.find("users", "email", STUDENT).deepCopy();
        String email = "club" + b.nextId() + "@example.com";
        // Dropping the id keeps the copy from being inserted under the seeded student's id.
        user.remove("id");
        user.addProperty("email", email);
        user.addProperty("function_code", "2");
        b.insert("users", user);
        // Class membership is a list of emails, so adding the new email enrols the copy in class
        // "2".
        b.get("hw_classes", "2").getAsJsonArray("members").add(email);

        HomeActivity home = signIn(email);
        ListView list = find(home.getSupportFragmentManager(), ListHomeworkAndClassFragment.class).getView().findViewById(R.id.lvListHomework);
        click(list, "Free time warm-up");
        assertNotNull(find(home.getSupportFragmentManager(), DialogPremiumVersion.class));
        assertNull(find(home.getSupportFragmentManager(), HomeworkDetailHomeFragment.class));
    }

    /**
     * A speaking homework is played through with a raised minimum answer time, so the short-answer
     * notice appears. The tip and the image of a question are checked, the work is saved, and the
     * list, the progress row, the test's answers and the order's response are verified afterwards.
     */
    @Test
    public void doingAHomeworkAndHandingItIn() throws Exception {
        JsonObject homework = newHomework("speaking", 1, 100, 103);
        // The class asks for answers longer than the 30 s a part 1 answer may last.
        JsonObject config = b.seed.getAsJsonObject("config");
        JsonElement minAnswerTime = config.get("min_answer_time");
        config.addProperty("min_answer_time", 40);
        // The seed config is restored in finally, so the raised minimum does not outlive this test
        // even when an assertion fails.
        try {
            HomeActivity home = signIn(STUDENT);
            HomeworkSimulatorFragment simulator = openAndRun(home, homework);

            ShortAnswerNotice notice = find(home.getSupportFragmentManager(), ShortAnswerNotice.class);
            assertEquals(config.get("short_answer_message").getAsString(), text(notice.getView(), R.id.tvMessage));
            notice.getView().findViewById(R.id.imgClose).performClick();
            AppHost.settle();

            ListView answers = simulator.getView().findViewById(R.id.lvAnswer);
            // rowView finds the answer row by the question text it shows, and the tap goes to that
            // row's own tip button.
            rowView(answers, "What do you usually do in your free time?").findViewById(R.id.btnTip).performClick();
            AppHost.settle();
            TipsDialog tips = find(home.getSupportFragmentManager(), TipsDialog.class);
            assertEquals("Name one or two activities, say how often you do them and why you enjoy them.", text(tips.getView(), R.id.tvContent));
            tips.dismiss();
            rowView(answers, "Is there a hobby you would like to take up?").findViewById(R.id.imgQuestionImage).performClick();
            AppHost.settle();
            ImageDialog image = find(home.getSupportFragmentManager(), ImageDialog.class);
            assertEquals("Is there a hobby you would like to take up?", text(image.getView(), R.id.tvQuestion));
            image.dismiss();

            simulator.getView().findViewById(R.id.btnAction).performClick();
            AppHost.settle();
            // Saving goes through the confirm dialog; the toast below shows the save reached the
            // server.
            find(home.getSupportFragmentManager(), ConfirmSaveDialog.class).getView().findViewById(R.id.btnSave).performClick();
            AppHost.settle();
            assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
            home.onBackPressed();
            AppHost.settle();
            // Back on the list, the new homework row must show as Corrected with the end date
            // newHomework gave it.
            assertTrue(rows(list(home)).contains("I | " + homework.get("name").getAsString() + " | End :" + day(7) + " 23:59:59 | Corrected"));
        } finally {
            config.add("min_answer_time", minAnswerTime);
        }
        // Read after finally restored the config, so these checks only look at backend rows.
        JsonObject progress = progressOf(homework);
        assertTrue(progress.get("submitted_date").getAsString().length() > 0);
        JsonObject test = b.get("tests", progress.get("test_id").getAsString());
        assertEquals(7, test.getAsJsonObject("answers").size());
        assertTrue(b.get("orders", progress.get("order_id").getAsString()).has("response"));
    }

    /**
     * A homework of type test hands itself in at the end without the save dialog, and the progress
     * row keeps the question position and the tested flag.
     */
    @Test
    public void aTestHomeworkPostsItsPositionAndIsHandedInWhenFinished() throws Exception {
        JsonObject homework = newHomework("test", 1, 100, 103);
        HomeActivity home = signIn(STUDENT);
        openAndRun(home, homework);
        AppHost.settle();

        assertNull(find(home.getSupportFragmentManager(), ConfirmSaveDialog.class));
        JsonObject progress = progressOf(homework);
        assertEquals(7, progress.get("question_index").getAsInt());
        assertEquals(1, progress.get("is_tested").getAsInt());
        assertTrue(progress.get("submitted_date").getAsString().length() > 0);
    }

    /**
     * Topic 104 makes the homework need premium: the premium dialog appears, no detail opens, and
     * the homework home stays.
     */
    @Test
    public void aHomeworkOnAPremiumTopicOffersPremiumAndCloses() throws Exception {
        JsonObject homework = newHomework("speaking", 1, 100, 104);
        HomeActivity home = signIn(STUDENT);
        click(list(home), homework.get("name").getAsString());
        AppHost.settle();

        assertNotNull(find(home.getSupportFragmentManager(), DialogPremiumVersion.class));
        assertNull(find(home.getSupportFragmentManager(), HomeworkDetailHomeFragment.class));
        assertNotNull(find(home.getSupportFragmentManager(), HomeworkHomeFragment.class));
    }

    /**
     * A corrected seeded homework shows its answers, links to the AI response in a browser, and
     * shows its result. Accepting the result updates the order and turns the button into Review,
     * and that state holds when the homework is opened again.
     */
    @Test
    public void aCorrectedHomeworkShowsTheAnswersAndTheResultAndItsOrderIsAccepted() throws Exception {
        HomeActivity home = signIn(STUDENT);
        click(list(home), "Week 1: Hometown and work");
        // The condition is never true, so this is a plain three-second wait that lets the detail
        // load.
        waitFor(() -> false, 3);
        HomeworkDetailHomeFragment detail = find(home.getSupportFragmentManager(), HomeworkDetailHomeFragment.class);

        SubmitedHomeworkFragment myTest = find(detail.getChildFragmentManager(), SubmitedHomeworkFragment.class);
        ListView answers = myTest.getView().findViewById(R.id.lvAnswer);
        assertEquals(12, answers.getAdapter().getCount()); // 11 answers under their part header
        assertNotNull(rowView(answers, "Where is your hometown?"));
        TextView aiResponse = myTest.getView().findViewById(R.id.btnAction);
        assertEquals("View AI Response ", aiResponse.getText().toString());
        aiResponse.performClick();
        // The seeded progress row for test 601 gives the order id the browser link and the result
        // must use.
        JsonObject progress = b.find("hw_progress", "test_id", 601);
        // The browser intent carries the order id and the access token the app stored at sign-in.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals("https://backend.example/ai-response/index.html?order_id=" + progress.get("order_id").getAsString()
                + "&token=" + com.zenrarel.ielts.speaking.test.util.ShareUtils.getAccesToken(home), browser.getDataString());

        HomeworkResponseFragment result = find(detail.getChildFragmentManager(), HomeworkResponseFragment.class);
        JsonObject order = b.get("orders", progress.get("order_id").getAsString());
        List<String> shown = AppHost.visibleTexts(result.getView());
        assertTrue(shown.contains("Overall : " + order.getAsJsonObject("response").get("overall_score").getAsString()));
        assertTrue(shown.contains("Practice Part I"));
        assertTrue(shown.contains("Accept result"));
        result.getView().findViewById(R.id.tvAcceptOrder).performClick();
        AppHost.settle();
        // The tap must have updated the order row itself, not only the button.
        assertEquals(4, order.get("status").getAsInt());
        assertEquals("Review", text(result.getView(), R.id.tvAcceptOrder));
        assertNotNull(find(home.getSupportFragmentManager(), RatingOrderDialog.class));

        // Opened again, the accepted result offers the review.
        find(home.getSupportFragmentManager(), RatingOrderDialog.class).dismiss();
        home.onBackPressed();
        AppHost.settle();
        click(list(home), "Week 1: Hometown and work");
        // Found again through the activity, since find recurses into the reopened detail fragment.
        result = find(home.getSupportFragmentManager(), HomeworkResponseFragment.class);
        assertEquals("Review", text(result.getView(), R.id.tvAcceptOrder));
    }

    /**
     * The detail's two ListSampleFragment pages list a sample and a classmate's answer. Opening
     * the sample shows its answers and its correction, with no option to accept it.
     */
    @Test
    public void samplesAndClassmatesAnswersOpenWithTheirCorrection() throws Exception {
        HomeActivity home = signIn(STUDENT);
        click(list(home), "Week 1: Hometown and work");
        waitFor(() -> false, 3);
        HomeworkDetailHomeFragment detail = find(home.getSupportFragmentManager(), HomeworkDetailHomeFragment.class);
        List<ListSampleFragment> pages = new ArrayList<>();
        // Relies on getFragments returning the pages in order: the samples first, then classmates'
        // answers.
        for (Fragment f : detail.getChildFragmentManager().getFragments()) if (f instanceof ListSampleFragment) pages.add((ListSampleFragment) f);
        ListView samples = pages.get(0).getView().findViewById(R.id.lvListTest);
        ListView others = pages.get(1).getView().findViewById(R.id.lvListTest);
        assertEquals(List.of("lan@example.com | " + day(-16) + " 10:00:00 | 8.5"), rows(samples));
        assertEquals(List.of("demo@example.com | " + day(-14) + " 10:00:00 | 4.0"), rows(others));

        click(samples, "lan@example.com");
        waitFor(() -> false, 3);
        OtherTestDetailFragment other = find(home.getSupportFragmentManager(), OtherTestDetailFragment.class);
        assertEquals("lan@example.com", text(other.getView(), R.id.tvTitle));
        ListView answers = find(other.getChildFragmentManager(), SubmitedHomeworkFragment.class).getView().findViewById(R.id.lvAnswer);
        assertEquals(12, answers.getAdapter().getCount());
        List<String> correction = AppHost.visibleTexts(find(other.getChildFragmentManager(), HomeworkResponseFragment.class).getView());
        assertTrue(correction.contains("Overall : 8.5"));
        // A correction of someone else's answer must not offer Accept result.
        assertTrue(!correction.contains("Accept result"));
    }

    // ---- the user's steps ----

    static HomeActivity signIn(String email) throws Exception {
        // launchSignedIn gives a controller whose get returns the started activity, cast to
        // HomeActivity for its fragment manager.
        return (HomeActivity) AppHost.launchSignedIn(email, PASSWORD).get();
    }

    /**
     * Looked up anew on each call, so it finds the list fragment attached now rather than one held
     * from before a back navigation.
     */
    static ListView list(HomeActivity home) {
        return find(home.getSupportFragmentManager(), ListHomeworkAndClassFragment.class).getView().findViewById(R.id.lvListHomework);
    }

    /** Opens the homework from the list, waits for its media, plays it through (answers are recorded when asked) until the end. */
    static HomeworkSimulatorFragment openAndRun(HomeActivity home, JsonObject homework) {
        // Rows of a test-type homework show its name after "TEST : ", so the click must search for
        // that text.
        boolean exam = homework.get("activity_type").getAsString().equals("test");
        click(list(home), (exam ? "TEST : " : "") + homework.get("name").getAsString());
        HomeworkSimulatorFragment simulator = find(home.getSupportFragmentManager(), HomeworkSimulatorFragment.class);
        View start = simulator.getView().findViewById(R.id.imgStartOrReview);
        // Waits up to 20 s for the start button to appear.
        waitFor(() -> start.getVisibility() == View.VISIBLE, 20);
        start.performClick();
        // This wait only lasts if the tap hides the start button; it ends when the button shows
        // again at the end of the playthrough, after at most 60 s.
        waitFor(() -> start.getVisibility() == View.VISIBLE, 60);
        return simulator;
    }

    /** Lets time pass (videos end, timers run) until done, at most the given seconds. */
    static void waitFor(BooleanSupplier done, int seconds) {
        // The condition is checked before each step, so if it already holds no time passes;
        // otherwise each step moves the main looper by one second of simulated time.
        for (int i = 0; i < seconds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                // A short real sleep gives background threads time to post their results between
                // simulated seconds.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception clears.
                Thread.currentThread().interrupt();
            }
        }
        AppHost.settle();
    }

    static void click(ListView list, String text) {
        int i = indexOf(list, text);
        // Clicks with a freshly built row view, position i and id 0, then settles so the click's
        // fragment changes have run.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        AppHost.settle();
    }

    /** Taps the option of a filter page. */
    static void tick(View page, String title) {
        ListView options = page.findViewById(R.id.lvOption);
        // The tap goes to the row's lnBackGround view rather than through performItemClick.
        options.getAdapter().getView(indexOf(options, title), null, options).findViewById(R.id.lnBackGround).performClick();
    }

    static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches only a whole visible text, and the first matching row wins.
            if (AppHost.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        // The failure lists every row, so a changed label shows what the list held instead.
        throw new AssertionError(text + " not in " + rows(list));
    }

    static View rowView(ListView list, String text) {
        return list.getAdapter().getView(indexOf(list, text), null, list);
    }

    /** The rows as the user reads them. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Texts are joined with " | ", the form the tests compare rows against, such as class,
            // name, end and status.
            out.add(String.join(" | ", AppHost.visibleTexts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth first: a fragment's own manager is searched before its child managers, and the first
     * match is returned.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // A DialogFragment counts only before its dialog exists or while the dialog shows, so
            // a dismissed dialog still held by the manager is skipped.
            if (type.isInstance(f) && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null
                    || ((DialogFragment) f).getDialog().isShowing())) return type.cast(f);
            // Only added fragments are searched into.
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    static String day(int fromToday) {
        // ISO date in UTC; day(-14) gives the date 14 days before today, in the form the rows
        // print before the time.
        return LocalDate.now(ZoneOffset.UTC).plusDays(fromToday).toString();
    }

    // ---- preconditions in the stand-in ----

    /** A new homework of the student's "Speaking Club B" class, started yesterday. */
    JsonObject newHomework(String type, int option, int... topics) {
        JsonObject a = new JsonObject();
        // The id comes from the backend's counter as a string, and the name repeats it, so two
        // homework made in one test get different names.
        a.addProperty("id", String.valueOf(b.nextId()));
        // Class "2" is the class the signed-in student belongs to, so the new homework appears in
        // the student's list.
        a.addProperty("class_id", "2");
        a.addProperty("name", "Practice " + a.get("id").getAsString());
        a.addProperty("activity_type", type);
        a.addProperty("test_option", option);
        JsonArray ids = new JsonArray();
        for (int t : topics) ids.add(t);
        a.add("topics", ids);
        // Started yesterday and ending in seven days, so the homework is open now and listed as
        // not completed.
        a.addProperty("start", day(-1) + " 00:00:00");
        a.addProperty("end", day(7) + " 23:59:59");
        return b.insert("hw_activities", a);
    }

    JsonObject progressOf(JsonObject homework) {
        // Finds the first progress row whose activity id and email match the homework and the
        // student; ids are compared as strings.
        for (JsonObject p : b.table("hw_progress")) {
            if (p.get("activity_id").getAsString().equals(homework.get("id").getAsString()) && p.get("email").getAsString().equals(STUDENT)) return p;
        }
        // No row means the app never recorded work on this homework.
        throw new AssertionError("no work on " + homework);
    }
}
