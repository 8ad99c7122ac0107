/*
 * Drives the app's free-trial screen end to end under Robolectric, against a backend started anew
 * for each test, using the sign-in, click, row-reading and dialog helpers from OrdersTest. Each
 * test first puts shares into the backend with share, then signs a user in and taps the free-trial
 * tab. It then checks what the list, the panel for the user's own share and any dialog show, and
 * which rows the backend holds afterwards. panel digs that panel out of the free-trial fragment's
 * view. share ranks each new share by a like count built from the backend's next id.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.click;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.dialog;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.find;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.rows;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.scrollToEnd;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.signIn;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.submittedTest;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.text;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.user;
import static com.zenrarel.ielts.speaking.test.jobs.OrdersTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ExplainTrialServiceDialog;
import com.zenrarel.ielts.speaking.test.fragment.FreeTrailFragment;
import com.zenrarel.ielts.speaking.test.fragment.MycoinFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Free trial: the week's most liked shares, and a free grading for one's own share among them. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {
    /**
     * Started in setUp before every test; share, panel's callers and the assertions all read and
     * write rows through it.
     */
    Backend b;

    /**
     * Runs before every test: AppHost.prepare first, then a fresh Backend, so no test sees rows
     * another test inserted.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    /** Job 5: the trial shares page by page, one's own share shown, submitted for the free trial for gold. */
    @Test
    public void trialSharesPageByPageAndOwnShareSubmitted() throws Exception {
        // Six shares, each made with a fresh call to user(b, 0), are more than the first page
        // holds. Only scrolling can bring them all into the list.
        for (int i = 0; i < 6; i++) share(user(b, 0), "Practice of the week " + i);
        JsonObject u = user(b, 0);
        // Inserted after the six, so its like count comes from a later nextId() call than theirs.
        JsonObject mine = share(u, "My own practice this week");
        Activity a = signIn(u);
        click(a.findViewById(R.id.lnFreeTrail));
        ListView list = a.findViewById(R.id.lvSocialSharing);
        // The first page holds five rows, and the user's own share must be among them before any
        // scrolling.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(rows(list).contains("My own practice this week"));
        // Scrolling to the end fires the scroll-state change that loads the next page.
        scrollToEnd(list);
        String all = rows(list);
        for (int i = 0; i < 6; i++) assertTrue(all, all.contains("Practice of the week " + i));
        // Seven shares were inserted here, so a count above seven, with all six earlier messages
        // present, shows later pages were added to the first rather than replacing it.
        assertTrue(list.getAdapter().getCount() > 7);

        // The panel is the direct child of the fragment's root with id lnParent; it carries the
        // own share's message and the send button.
        View panel = panel(a);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("My own practice this week", text(panel, R.id.tvMessage));
        click(a.findViewById(R.id.btnSend));
        // The order is looked up by the share it was made from, so it proves the submission used
        // this share and not another.
        JsonObject order = b.find("orders", "trial_share_id", mine.get("id"));
        assertEquals(mine.get("test_id").getAsInt(), order.get("test_id").getAsInt());
        assertEquals(0, order.get("cost").getAsInt());
        // u is read again after the send, so this assertion relies on it reflecting the gold total
        // the backend holds after the submission.
        assertEquals(480, u.get("point_total").getAsInt());
        assertEquals(a.getString(R.string.submit_trial), ShadowToast.getTextOfLatestToast());
        // The send button is hidden once the share has been submitted.
        assertEquals(View.GONE, a.findViewById(R.id.btnSend).getVisibility());
    }

    /** Without a share among the week's best, the info button explains the free trial. */
    @Test
    public void trialExplainedWithoutOwnShare() throws Exception {
        JsonObject u = user(b, 0);
        Activity a = signIn(u);
        click(a.findViewById(R.id.lnFreeTrail));
        // A user with no share among the week's best gets no panel; the floating button is the
        // only way to learn about the trial.
        assertEquals(View.GONE, panel(a).getVisibility());
        click(a.findViewById(R.id.buttonFloat));
        assertTrue(AppHost.visibleTexts(view(dialog(a, ExplainTrialServiceDialog.class)))
                .contains("The most liked shared tests each week get a free grading by a teacher."));
    }

    /** Without enough gold for the trial, the app refuses and offers free gold. */
    @Test
    public void trialRefusedForLackOfGold() throws Exception {
        JsonObject poor = user(b, 0);
        // The gold is lowered before sign-in, so the app loads a total too small for the trial.
        poor.addProperty("point_total", 10);
        share(poor, "A share without gold behind it");
        Activity a = signIn(poor);
        click(a.findViewById(R.id.lnFreeTrail));
        click(a.findViewById(R.id.btnSend));
        ConfirmDialog confirm = dialog(a, ConfirmDialog.class);
        assertTrue(AppHost.visibleTexts(view(confirm)).contains(a.getString(R.string.noCoinToSubmitTrial)));
        // The refusal must come before any order reaches the backend.
        assertNull(b.find("orders", "user_id", poor.get("id")));
        click(view(confirm).findViewById(R.id.btnOk));
        // Confirming the dialog must lead to the gold screen.
        assertTrue(find(((HomeActivity) a).getSupportFragmentManager(), MycoinFragment.class) != null);
    }

    /** The panel of one's own trial share on the free trial screen. */
    static View panel(Activity a) {
        // Looks for the free-trial fragment through OrdersTest.find, then scans only the direct
        // children of its root view.
        ViewGroup root = (ViewGroup) find(((HomeActivity) a).getSupportFragmentManager(), FreeTrailFragment.class).getView();
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i).getId() == R.id.lnParent) return root.getChildAt(i);
        // A missing panel fails the test with a message rather than a NullPointerException later.
        throw new AssertionError("no panel");
    }

    /** A share of a submitted test of the user made this week, liked more than any before it. */
    JsonObject share(JsonObject u, String message) {
        JsonObject s = new JsonObject();
        s.add("user_id", u.get("id"));
        // Each share points at a test that submittedTest returns for the user, so the order made
        // from it can carry that test's id.
        s.add("test_id", submittedTest(b, u).get("id"));
        s.addProperty("message", message);
        // The like count is 100000 plus the backend's next id, so it depends on the order in which
        // shares and other rows take ids.
        s.addProperty("likes", 100000 + b.nextId());
        return b.insert("shares", s);
    }
}
