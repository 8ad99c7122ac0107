/*
 * Robolectric tests that sign in seeded accounts on HomeActivity and click through the support
 * chat, the welcome and guide dialogs, the rate prompt, outside links, the microphone explanation
 * and the logging paths. Each test then checks both the views and what the Backend handle
 * recorded. setUp runs AppHost.prepare and then Backend.start before every test. The helpers
 * uploaded and logFile read the two places a log line can be: files the backend received, and
 * icorrect_log.txt in the app's files directory. The two log tests expect a line to land in the
 * local file first, then appear in an upload after a restart or destroy, and then be gone from the
 * file.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zenrarel.ielts.speaking.test.jobs.NotificationsTest.shown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.chat.ConversationDetailDialogFragment;
import com.zenrarel.ielts.speaking.test.demoActivity;
import com.zenrarel.ielts.speaking.test.dialog.DialogPremiumVersion;
import com.zenrarel.ielts.speaking.test.dialog.DialogRateApp;
import com.zenrarel.ielts.speaking.test.dialog.GuideUserDialog;
import com.zenrarel.ielts.speaking.test.dialog.HelloUserDialog;
import com.zenrarel.ielts.speaking.test.dialog.PermissionExplainDialog;
import com.zenrarel.ielts.speaking.test.dialog.ReportAndSupportDialogFragment;
import com.zenrarel.ielts.speaking.test.dialog.ZoomMultiImageDialog;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import backend.Backend;
import backend.Media;

/** Support chat, guide and welcome, rate-app and outside links, permission explanation, crash and action logs. */
@RunWith(RobolectricTestRunner.class)
public class SupportGuideLogsTest {
    /**
     * Backend handle, set anew in setUp, that the tests use to query tables and uploaded files.
     */
    Backend b;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    /**
     * Decodes each uploaded file as UTF-8 and returns the first one whose text holds the marker,
     * or null when none does, so callers that chain contains on the result fail with an exception
     * rather than an assertion.
     */
    static String uploaded(Backend b, String text) {
        for (byte[] f : b.files.values()) {
            String s = new String(f, StandardCharsets.UTF_8);
            if (s.contains(text)) return s;
        }
        return null;
    }

    /**
     * Returns "" when the log file does not exist, so a contains check is simply false and an
     * assertFalse after an upload holds whether the file was emptied or removed.
     */
    static String logFile(Activity a) throws Exception {
        File f = new File(a.getFilesDir(), "icorrect_log.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void supportChatShowsTheConversationAndSendsATextAndAnImage() throws Exception {
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn("student@example.com", "secret12").get();
        a.findViewById(R.id.imgChat).performClick();
        AppHost.settle();
        ReportAndSupportDialogFragment chat = shown(a, ReportAndSupportDialogFragment.class);
        View v = chat.getView();
        // Before the first message the student's conversation shows the no-data marker.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_no_data).getVisibility());

        ((EditText) v.findViewById(R.id.edtChat)).setText("My recording does not play.");
        v.findViewById(R.id.rlSendChat).performClick();
        AppHost.settle();
        assertTrue(AppHost.visibleTexts(v.findViewById(R.id.lvConversation)).contains("My recording does not play."));
        // The input box is cleared once the message is sent.
        assertEquals("", ((EditText) v.findViewById(R.id.edtChat)).getText().toString());

        // The gallery hands back one picture.
        v.findViewById(R.id.rlChoosePic).performClick();
        // The picture button starts an activity for a result, and the test takes that request from
        // the shadow instead of a real gallery.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media%3A42");
        // Registers PNG bytes under the URI so the app can read them through its content resolver,
        // then delivers RESULT_OK with that URI as the gallery's answer.
        shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(Media.png(600, 0x3366CC)));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        AppHost.settle();

        // Counts the student's chat rows: the text and the picture make two, and their files
        // arrays add up to one, so exactly one message carries exactly one file.
        JsonObject student = b.find("users", "email", "student@example.com");
        int sent = 0, images = 0;
        for (JsonObject m : b.table("chat"))
            if (m.get("user_id").equals(student.get("id"))) {
                sent++;
                images += m.getAsJsonArray("files").size();
            }
        assertEquals(2, sent);
        assertEquals(1, images);

        // The picture's row (the newest, at the bottom) opens it zoomed.
        ListView list = v.findViewById(R.id.lvConversation);
        // The row is built from the adapter at the last index rather than taken from the list's
        // children, so it does not depend on which rows are laid out.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.imageReport).performClick();
        AppHost.settle();
        ZoomMultiImageDialog zoom = shown(a, ZoomMultiImageDialog.class);
        // The zoom pager has one page, matching the single sent image.
        assertEquals(1, ((ViewPager) zoom.getView().findViewById(R.id.viewPagerImage)).getAdapter().getCount());
    }

    @Test
    public void theReportIconTalksToSupportAndRefusesAnEmptyMessage() throws Exception {
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn("demo@example.com", "secret12").get();
        a.findViewById(R.id.imgReportProblem).performClick();
        AppHost.settle();
        View v = shown(a, ConversationDetailDialogFragment.class).getView();
        // The support greeting is already in the conversation before anything is sent.
        assertTrue(AppHost.visibleTexts(v).contains("Hello! Write to us here if you need help with the app."));

        ((EditText) v.findViewById(R.id.edtChat)).setText("   ");
        v.findViewById(R.id.rlSendChat).performClick();
        // Text of spaces only gets the toast, and the test sends real text straight after.
        assertEquals("Enter messages...", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.edtChat)).setText("How do I order a grading?");
        v.findViewById(R.id.rlSendChat).performClick();
        AppHost.settle();
        JsonObject m = b.find("chat", "message", "How do I order a grading?");
        // The row belongs to the demo account (id 1) and is addressed to the support01 account's
        // id.
        assertEquals(1, m.get("user_id").getAsInt());
        assertEquals(b.find("users", "email", "support01@example.com").get("id"), m.get("to"));
        assertTrue(AppHost.visibleTexts(v).contains("How do I order a grading?"));
    }

    @Test
    public void theFirstHomeScreenWelcomesAndContinueShowsTheGuideFromTheBackend() throws Exception {
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn("demo@example.com", "secret12").get();
        // The first home screen opens the welcome, with the account's display name after
        // "Welcome".
        HelloUserDialog hello = shown(a, HelloUserDialog.class);
        assertEquals("Welcome Demo Learner", ((TextView) hello.getView().findViewById(R.id.tvWelcome)).getText().toString());
        hello.getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();

        GuideUserDialog guide = shown(a, GuideUserDialog.class);
        View g = guide.getView();
        // Shown in reverse order of the backend's list.
        assertEquals("Get graded", ((TextView) g.findViewById(R.id.tvTitle)).getText().toString());
        ViewPager pager = g.findViewById(R.id.viewPager);
        // Two pages. Page 0 shows the last backend entry, and after moving to page 1 the title
        // becomes the other entry and the button reads "Got it".
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppHost.settle();
        assertEquals("Take a practice test", ((TextView) g.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Got it", ((ButtonFlat) g.findViewById(R.id.btnCancel)).getText());
        g.findViewById(R.id.btnCancel).performClick();
        AppHost.settle();
        // Closing the guide removes it and brings up the premium dialog next.
        assertFalse(guide.isAdded());
        assertNotNull(shown(a, DialogPremiumVersion.class));

        // The welcome is shown once.
        a.findViewById(R.id.lnHome).performClick();
        AppHost.settle();
        // The first-guide flag is stored as 1, which keeps the welcome from returning on later
        // home visits.
        assertEquals(1, ShareUtils.getFirstShowGuide(a));
    }

    @Test
    public void rateNowOpensTheStoreAndOutsideLinksStartTheirApps() throws Exception {
        // A premium user back on another day is asked to rate the app.
        ShareUtils.saveFirstShowGuide(RuntimeEnvironment.getApplication(), 1);
        // Saves an old last-shown date so the current launch counts as a later day and the rate
        // dialog appears.
        ShareUtils.saveTimeShowRateApp(RuntimeEnvironment.getApplication(), "2020-1-1");
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn("lan@example.com", "secret12").get();
        DialogRateApp rate = shown(a, DialogRateApp.class);
        rate.getView().findViewById(R.id.btnRateNow).performClick();
        // Rate now opens the store entry for the app's own package and saves the rated flag.
        assertEquals("market://details?id=com.zenrarel.ielts.speaking.test", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(ShareUtils.getIsRateApp(a));

        a.findViewById(R.id.lnSpeakingFormula).performClick();
        Intent formula = shadowOf(a).getNextStartedActivity();
        // The formula link targets the other package and passes the stored access token as the
        // access_token extra.
        assertEquals("com.ielts.speaking.formulas", formula.getPackage());
        assertEquals(ShareUtils.getAccesToken(a), formula.getStringExtra("access_token"));
    }

    @Test
    public void withoutTheSupportConversationTheReportIconOpensTheFanPage() throws Exception {
        JsonObject u = NotificationsTest.newUser(b);
        // With show_conversation 0 the report icon starts an outside page instead of the support
        // chat.
        u.addProperty("show_conversation", 0);
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn(u.get("email").getAsString(), "secret12").get();
        a.findViewById(R.id.imgReportProblem).performClick();
        assertEquals("fb://page/1000000000000000", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMicrophoneOnceRefusedIsExplainedBeforeItIsAskedAgain() throws Exception {
        // Makes the package manager report that the microphone rationale should be shown, which
        // the app answers with the explanation dialog at start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn("demo@example.com", "secret12").get();
        PermissionExplainDialog explain = shown(a, PermissionExplainDialog.class);
        explain.getView().findViewById(R.id.btnRequest).performClick();
        AppHost.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The request carries code 203 and RECORD_AUDIO as its first permission, and the
        // explanation dialog is dismissed.
        assertEquals(203, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        assertFalse(explain.isAdded());
    }

    @Test
    public void demoActivityShowsItsLayout() {
        // setup() runs the activity through create, start and resume before its layout is checked.
        Activity demo = Robolectric.buildActivity(demoActivity.class).setup().get();
        assertNotNull(demo.findViewById(R.id.rlFirstDeposit));
    }

    @Test
    public void aCrashIsLoggedEndsTheProcessAndIsUploadedAtTheNextStart() throws Exception {
        HomeActivity a = (HomeActivity) AppHost.launchSignedIn("demo@example.com", "secret12").get();
        // A one-element array lets the anonymous SecurityManager write the exit status; -1 means
        // no exit was seen.
        int[] exit = {-1};
        // The empty checkPermission allows everything else, while checkExit records the status and
        // throws so System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("the process ends here");
            }
        });
        try {
            // The exception escapes a plain thread, so it goes to the default uncaught-exception
            // handler; the test expects that handler to write the log and call System.exit(2).
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker failed at step 14");
            });
            worker.start();
            worker.join();
        } finally {
            // Restored in finally so later tests run without the manager even if join is
            // interrupted.
            System.setSecurityManager(null);
        }
        assertEquals(2, exit[0]);
        assertTrue(logFile(a).contains("worker failed at step 14"));

        // A new process and launch stand for the next start, which uploads the crash text tagged
        // log_crash_app and removes it from the local file.
        AppHost.newProcess();
        AppHost.launch(null);
        assertTrue(uploaded(b, "worker failed at step 14").contains("log_crash_app"));
        assertFalse(logFile(a).contains("worker failed at step 14"));
    }

    @Test
    public void userActionsAreLoggedAndUploadedWhenTheAppCloses() throws Exception {
        // The controller is kept so the test can drive the lifecycle to destroy later.
        ActivityController<HomeActivity> c = AppHost.launchSignedIn("demo@example.com", "secret12");
        HomeActivity a = c.get();
        a.findViewById(R.id.lnGuide).performClick();
        AppHost.settle();
        GuideUserDialog guide = shown(a, GuideUserDialog.class);
        guide.getView().findViewById(R.id.btnCancel).performClick();
        AppHost.settle();
        String skip = null;
        // Keeps the last log line with the skip action; passing that line as the assertion message
        // prints it if a field is missing.
        for (String line : logFile(a).split("\n")) if (line.contains("\"action\":\"guide_user_click_skip\"")) skip = line;
        assertTrue(skip, skip.contains("\"not_show\":\"1\"") && skip.contains("\"user_id\":\"1\"") && skip.contains("\"device_id\":\"robolectric-device\""));

        // Pausing, stopping and destroying in that order closes the screen, which uploads the log
        // tagged on_destroy.
        c.pause().stop().destroy();
        AppHost.settle();
        assertTrue(uploaded(b, "guide_user_click_skip").contains("on_destroy"));
        assertFalse(logFile(a).contains("guide_user_click_skip"));
    }
}
