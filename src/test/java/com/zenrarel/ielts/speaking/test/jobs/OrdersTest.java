/*
 * Drives the grading-order flow end to end under Robolectric. Each test seeds the backend's tables
 * directly through the static helpers, launches HomeActivity signed in or signs in through the
 * form, and clicks through dialogs and the order-detail pager. It then asserts on the screen, on
 * toasts and on the same JsonObject rows it seeded. These assertions rely on the backend holding
 * and updating those very objects, so a field such as the user's usd shows a charge or refund
 * without being read back. Every click helper ends in AppHost.settle, so a request and its
 * callbacks finish before the next step.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.database.DataBaseHelperV2;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackDialog;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackNoTargetDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogListBands;
import com.zenrarel.ielts.speaking.test.dialog.ErrorDialog;
import com.zenrarel.ielts.speaking.test.dialog.PackageDetailDialog;
import com.zenrarel.ielts.speaking.test.dialog.PickGiftCodeDialog;
import com.zenrarel.ielts.speaking.test.dialog.RatingOrderDialog;
import com.zenrarel.ielts.speaking.test.dialog.SampleDialog;
import com.zenrarel.ielts.speaking.test.fragment.OrderDetailFragmentFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;

/** Grading orders: ordering a test's grading, my orders, order detail, cancel / re-order / finish / rate. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Replaced by setUp before every test, so rows a test adds never reach the next one.
     */
    Backend b;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    // ---- jobs ----

    /** Job 1 from a submitted test: packs listed (base fixed, others toggled, detail), order paid in diamonds, answers uploaded. */
    @Test
    public void orderFromSubmittedTestPaysAndUploadsTheAnswers() throws Exception {
        // Worked numbers: the user starts with 20 diamonds, the base pack plus the pack at row 1
        // cost 5, and 20 − 5 leaves 15. The stored packages are ids 1 and 4.
        JsonObject u = user(b, 20);
        JsonObject test = submittedTest(b, u);
        // Deep-copied because the upload rewrites the test's answers in place, and the comparison
        // below needs the value from before.
        JsonArray answersBefore = test.getAsJsonObject("answers").get("1001").getAsJsonArray().deepCopy();
        Activity a = signIn(u);
        openMyTest(a, 0);
        a.findViewById(R.id.imgSubmit).performClick();
        AppHost.settle();
        View d = view(dialog(a, ChoseServicePackNoTargetDialog.class));
        ViewGroup packs = d.findViewById(R.id.lnListPack);
        // Three packs are listed. Tapping the first, the base pack, only shows the toast saying it
        // is required and does not turn it off.
        assertEquals(3, packs.getChildCount());
        click(packs.getChildAt(0).findViewById(R.id.lnContainer));
        assertEquals(a.getString(R.string.baserPackRequire), ShadowToast.getTextOfLatestToast());
        // The info icon opens the pack's detail without toggling it; only the container tap below
        // adds the pack.
        click(packs.getChildAt(1).findViewById(R.id.imgInfo));
        assertTrue(AppHost.visibleTexts(view(dialog(a, PackageDetailDialog.class))).contains("The sounds and words you mispronounce, with how to say them."));
        click(packs.getChildAt(1).findViewById(R.id.lnContainer));
        assertEquals("5", text(d, R.id.tvCost));

        click(d.findViewById(R.id.btnCreateOrder));
        click(view(dialog(a, ConfirmDialog.class)).findViewById(R.id.btnOk));

        JsonObject order = b.find("orders", "test_id", test.get("id"));
        assertEquals(5, order.get("cost").getAsInt());
        assertEquals("[1,4]", ids(order.getAsJsonArray("packages")));
        assertEquals(15.0, u.get("usd").getAsDouble(), 0);
        assertNotEquals(answersBefore, test.getAsJsonObject("answers").get("1001")); // uploaded again
        // A successful order closes the pack dialog, so dialog() returns null.
        assertNull(dialog(a, ChoseServicePackNoTargetDialog.class));
        assertEquals(a.getString(R.string.orderSucess), ShadowToast.getTextOfLatestToast());
    }

    /** Job 1 from a test kept on the device: target and its history, a gift code picked, the discounted order. */
    @Test
    public void orderFromLocalTestWithTargetAndPickedGiftCode() throws Exception {
        // Worked numbers: SALE20 takes 20 % off and the cost shown is 4, so the balance falls from
        // 20 to 16 and the held use of the code drops from 1 to 0.
        JsonObject u = user(b, 20);
        JsonObject test = submittedTest(b, u);
        own(b, u, 3); // SALE20
        JsonObject target = new JsonObject();
        target.add("user_id", u.get("id"));
        target.addProperty("current", 5.5);
        b.insert("targets", target);
        // Launched signed out so localTest can write the device database before the sign-in form
        // is used.
        Activity a = AppHost.launch(null).get();
        String answer = localTest(a, u, test.get("id").getAsInt());
        signIn(a, u);
        ChoseServicePackDialog order = orderLocalTest(a);
        View d = view(order);
        // The current band of 5.5 in the targets row gives a next target one band higher, 6.5,
        // which the placed order also stores.
        assertEquals("Next target is 6.5", text(d, R.id.tvTarget));
        click(d.findViewById(R.id.imgTarget));
        assertTrue(String.join("|", AppHost.visibleTexts(view(dialog(a, com.zenrarel.ielts.speaking.test.dialog.AchievementsDialog.class)))).contains("5.5"));
        ViewGroup packs = d.findViewById(R.id.lnListPack);
        click(packs.getChildAt(2).findViewById(R.id.lnContainer));
        click(d.findViewById(R.id.imgGiftCode));
        // The gift-code picker is a child of the order dialog, so it is looked up in that dialog's
        // child fragment manager rather than the activity's.
        PickGiftCodeDialog pick = (PickGiftCodeDialog) find(order.getChildFragmentManager(), PickGiftCodeDialog.class);
        ListView codes = view(pick).findViewById(R.id.lvTransaction);
        click(codes.getAdapter().getView(0, null, codes).findViewById(R.id.tvUseCode));
        assertEquals("SALE20", ((EditText) d.findViewById(R.id.edtGiftCode)).getText().toString());
        assertEquals("20 %", text(d, R.id.tvDiscount));
        assertEquals("4", text(d, R.id.tvCost));
        click(packs.getChildAt(2).findViewById(R.id.lnContainer)); // a pack toggled off and on again keeps the code's discount
        click(packs.getChildAt(2).findViewById(R.id.lnContainer));
        assertEquals("20 %", text(d, R.id.tvDiscount));
        assertEquals("4", text(d, R.id.tvCost));

        click(d.findViewById(R.id.btnCreateOrder));
        click(view(dialog(a, ConfirmDialog.class)).findViewById(R.id.btnOk));

        JsonObject placed = b.find("orders", "test_id", test.get("id"));
        assertEquals(4, placed.get("cost").getAsInt());
        assertEquals(20, placed.get("discount").getAsInt());
        assertEquals("6.5", placed.get("target").getAsString());
        assertEquals(16.0, u.get("usd").getAsDouble(), 0);
        assertEquals(0, b.find("user_giftcodes", "user_id", u.get("id")).get("num_of_use").getAsInt());
        String stored = test.getAsJsonObject("answers").get("1001").getAsJsonArray().get(0).getAsString();
        assertTrue(stored.endsWith("answer_1001.mp3")); // the recording on the device was uploaded
        // The uploaded bytes must match the length of the recording localTest wrote, tying the
        // upload to the file on the device.
        assertEquals(Files.size(new File(answer).toPath()), b.files.get(stored).length);
        assertEquals(a.getString(R.string.orderSucess), ShadowToast.getTextOfLatestToast());
    }

    /** Job 1 by an account made on the sign-up screen: with no target yet, the band is picked from the list. */
    @Test
    public void newAccountPicksItsTargetForItsFirstOrder() throws Exception {
        // An account from the sign-up screen has no targets row; its balance is set on the backend
        // row directly before ordering.
        String email = AccountTest.fresh();
        Activity a = AccountTest.signUp(email);
        JsonObject u = b.find("users", "email", email);
        u.addProperty("usd", 20.0);
        JsonObject test = submittedTest(b, u);
        localTest(a, u, test.get("id").getAsInt());
        a = AppHost.launch(null).get(); // the next start, signed in
        View d = view(orderLocalTest(a));
        // With no target the field is enabled for picking, and ordering without one is refused
        // with a toast.
        assertTrue(d.findViewById(R.id.tvTarget).isEnabled());
        click(d.findViewById(R.id.btnCreateOrder));
        assertEquals("You have to choose your target", ShadowToast.getTextOfLatestToast());

        click(d.findViewById(R.id.tvTarget));
        ListView bands = view(dialog(a, DialogListBands.class)).findViewById(R.id.lvLisCountry);
        // Row 3 of the band list is expected to read 6.0, which becomes the order's target.
        bands.performItemClick(bands.getAdapter().getView(3, null, bands), 3, 0);
        AppHost.settle();
        assertEquals("6.0", text(d, R.id.tvTarget));
        click(d.findViewById(R.id.btnCreateOrder));
        click(view(dialog(a, ConfirmDialog.class)).findViewById(R.id.btnOk));
        assertEquals("6.0", b.find("orders", "test_id", test.get("id")).get("target").getAsString());
    }

    /** Job 2: my orders, page by page, with their statuses. */
    @Test
    public void myOrdersListsPageByPageWithStatuses() throws Exception {
        JsonObject u = user(b, 0);
        // Statuses run 1 + i % 6, so twelve orders give statuses 1 to 6 twice, covering every
        // status string checked below. The first page holds 10, and scrolling loads the last 2.
        for (int i = 0; i < 12; i++) order(b, u, submittedTest(b, u), 1 + i % 6, 1);
        Activity a = signIn(u);
        a.findViewById(R.id.lnMyOrder).performClick();
        AppHost.settle();
        ListView list = a.findViewById(R.id.lvListOrder);
        assertEquals(10, list.getAdapter().getCount());
        String rows = rows(list);
        for (int s : new int[]{R.string.pending, R.string.accepted, R.string.responded, R.string.complete, R.string.expired, R.string.cancelled})
            assertTrue(rows, rows.contains(a.getString(s)));
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
    }

    /** Job 3: a graded order's detail: result with a sample, Q&A with the examiner, the test's answers, info and log. */
    @Test
    public void orderDetailShowsResultQuestionsTestAndInfo() throws Exception {
        JsonObject u = user(b, 0);
        // Status 3 gives the order a graded response, which the result page, the Q&A reply and the
        // info log all read from.
        JsonObject o = order(b, u, submittedTest(b, u), 3, 1);
        Activity a = signIn(u);
        ViewPager pager = openOrder(a, 0);
        // An order of type 1 has four pages: result, Q&A, the test's answers, and info.
        assertEquals(4, pager.getAdapter().getCount());
        Fragment result = page(pager, 0);
        String shown = String.join("|", AppHost.visibleTexts(result.getView()));
        String overall = o.getAsJsonObject("response").get("overall_score").getAsString();
        assertTrue(shown, shown.contains("Overall : " + overall));
        assertTrue(shown, shown.contains("Fluency : " + o.getAsJsonObject("response").get("fluency").getAsString()));
        click(result.getView().findViewById(R.id.tvSample));
        View sample = view(dialog(a, SampleDialog.class));
        assertEquals(View.VISIBLE, sample.findViewById(R.id.lnAudioSample).getVisibility());
        assertEquals("00:09", text(sample, R.id.tvDuration));
        dialog(a, SampleDialog.class).dismiss();

        select(pager, 1);
        View qa = page(pager, 1).getView();
        ((EditText) qa.findViewById(R.id.edtQA)).setText("How can I improve my fluency?");
        click(qa.findViewById(R.id.btnSend));
        // After one send the order has two question rows: the one sent and the reply that the
        // reopened thread shows below.
        assertEquals(2, b.table("order_questions").stream().filter(q -> q.get("order_id").equals(o.get("id"))).count());
        assertTrue(rows(qa.findViewById(R.id.lvQA)).contains("How can I improve my fluency?"));
        click(a.findViewById(R.id.imgLeftAction)); // back to my orders; the examiner has answered meanwhile
        pager = openOrder(a, 0);
        select(pager, 1);
        String thread = rows(page(pager, 1).getView().findViewById(R.id.lvQA));
        assertTrue(thread, thread.contains("How can I improve my fluency?") && thread.contains("Fluency: you got " + o.getAsJsonObject("response").get("fluency").getAsString()));

        select(pager, 2);
        String answers = String.join("|", AppHost.visibleTexts(page(pager, 2).getView()));
        assertTrue(answers, answers.contains("Good morning. Can you tell me your full name, please?"));

        select(pager, 3);
        String info = String.join("|", AppHost.visibleTexts(page(pager, 3).getView()));
        assertTrue(info, info.contains("Examiner grading") && info.contains("The examiner responded: overall band " + overall + "."));
    }

    /** Job 3, AI order: the AI response page replaces the result and Q&A. */
    @Test
    public void aiOrderShowsTheAiResponsePage() throws Exception {
        JsonObject u = user(b, 0);
        // Type 10 makes this an AI order: three pages, the first titled AI Response and loaded in
        // a WebView.
        JsonObject o = order(b, u, submittedTest(b, u), 3, 10);
        Activity a = signIn(u);
        ViewPager pager = openOrder(a, 0);
        assertEquals("AI Response", pager.getAdapter().getPageTitle(0));
        assertEquals(3, pager.getAdapter().getCount());
        WebView web = page(pager, 0).getView().findViewById(R.id.wvContent);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the app's stored access token and the order id, and the page it names is
        // then fetched to check that it shows the overall band.
        assertEquals("https://speaking-review.example/ai-response/index.html?token=" + ShareUtils.getAccesToken(a) + "&order_id=" + o.get("id").getAsInt(), url);
        String pageText = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(pageText, pageText.contains("Overall band " + o.getAsJsonObject("response").get("overall_score").getAsString()));
    }

    /** Job 4: a pending order cancelled (diamonds back), an expired one ordered again. */
    @Test
    public void cancelRefundsAndReorderRenews() throws Exception {
        // The user starts with 0 diamonds, so the 3.0 after cancelling is exactly the pending
        // order's cost of 3 coming back.
        JsonObject u = user(b, 0);
        JsonObject expired = order(b, u, submittedTest(b, u), 5, 1);
        JsonObject pending = order(b, u, submittedTest(b, u), 1, 1);
        Activity a = signIn(u);
        a.findViewById(R.id.lnMyOrder).performClick();
        AppHost.settle();
        ListView list = a.findViewById(R.id.lvListOrder);
        View row = list.getChildAt(0); // newest first: the pending one
        click(row.findViewById(R.id.btnAction));
        click(view(dialog(a, ConfirmDialog.class)).findViewById(R.id.btnOk));
        // Status 6 is the cancelled state. The row view taken before the click is checked, so the
        // row is expected to update in place.
        assertEquals(6, pending.get("status").getAsInt());
        assertEquals(3.0, u.get("usd").getAsDouble(), 0);
        assertEquals(a.getString(R.string.cancelled), text(row, R.id.tvStatus));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3 diamonds are back in your wallet"));

        // Row 1 holds the expired order (status 5). Its action reads reorder and puts the order
        // back to status 1, pending.
        row = list.getChildAt(1);
        assertEquals(a.getString(R.string.reorder), ((com.gc.materialdesign.views.ButtonFlat) row.findViewById(R.id.btnAction)).getText());
        click(row.findViewById(R.id.btnAction));
        click(view(dialog(a, ConfirmDialog.class)).findViewById(R.id.btnOk));
        assertEquals(1, expired.get("status").getAsInt());
        assertEquals(a.getString(R.string.pending), text(row, R.id.tvStatus));
    }

    /** Job 4: the result accepted (order complete), then rated with stars and a comment. */
    @Test
    public void finishAndRateAnOrder() throws Exception {
        JsonObject u = user(b, 0);
        // Accepting a responded order (status 3) is expected to move it to 4, relabel the button
        // Review and open the rating dialog at once.
        JsonObject o = order(b, u, submittedTest(b, u), 3, 1);
        Activity a = signIn(u);
        ViewPager pager = openOrder(a, 0);
        View result = page(pager, 0).getView();
        click(result.findViewById(R.id.tvAcceptOrder));
        assertEquals(4, o.get("status").getAsInt());
        assertEquals("Review", text(result, R.id.tvAcceptOrder));
        View rating = view(dialog(a, RatingOrderDialog.class));
        ((android.widget.RatingBar) rating.findViewById(R.id.rating_bar_container)).setRating(4);
        ((EditText) rating.findViewById(R.id.edtComment)).setText("Clear and useful feedback.");
        click(rating.findViewById(R.id.btnOk));
        // Four stars are expected to be stored as 8, twice the star count, together with the
        // comment.
        assertEquals(8, o.get("rate").getAsInt());
        assertEquals("Clear and useful feedback.", o.get("comment").getAsString());
        assertEquals(a.getString(R.string.confirmCommit), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a, RatingOrderDialog.class));
    }

    /** A review that edits only the comment keeps the stars given before. */
    @Test
    public void reviewingARatedOrderKeepsItsStars() throws Exception {
        JsonObject u = user(b, 0);
        // Status 4 with rate 6 already set, so the button opens the rating dialog straight away.
        // The bar is left untouched, so the stored rate must stay 6.
        JsonObject o = order(b, u, submittedTest(b, u), 4, 1);
        o.addProperty("rate", 6);
        o.addProperty("comment", "Useful.");
        Activity a = signIn(u);
        click(page(openOrder(a, 0), 0).getView().findViewById(R.id.tvAcceptOrder));
        View rating = view(dialog(a, RatingOrderDialog.class));
        ((EditText) rating.findViewById(R.id.edtComment)).setText("Useful and clear.");
        click(rating.findViewById(R.id.btnOk));
        assertEquals(6, o.get("rate").getAsInt());
        assertEquals("Useful and clear.", o.get("comment").getAsString());
    }

    // ---- rules and error paths ----

    /** The server checks the balance: diamonds spent elsewhere meanwhile make it refuse, and the app shows why. */
    @Test
    public void orderRefusedWhenTheDiamondsRanShort() throws Exception {
        // Worked numbers: 20 diamonds at sign-in, then 1 set on the backend row. The app still
        // lets the order through and only the server refuses, so no order is made, the balance
        // stays 1 and the pack dialog stays open for another try.
        JsonObject u = user(b, 20);
        JsonObject test = submittedTest(b, u);
        Activity a = signIn(u);
        u.addProperty("usd", 1.0); // spent on another device after signing in here
        openMyTest(a, 0);
        click(a.findViewById(R.id.imgSubmit));
        click(view(dialog(a, ChoseServicePackNoTargetDialog.class)).findViewById(R.id.btnCreateOrder));
        click(view(dialog(a, ConfirmDialog.class)).findViewById(R.id.btnOk));
        assertTrue(errorTexts(a).contains("You do not have enough Diamonds."));
        assertNull(b.find("orders", "test_id", test.get("id")));
        assertEquals(1.0, u.get("usd").getAsDouble(), 0);
        assertTrue(dialog(a, ChoseServicePackNoTargetDialog.class) != null);
    }

    /** A test that is already ordered can't be ordered again. */
    @Test
    public void orderedTestCannotBeOrderedAgain() throws Exception {
        JsonObject u = user(b, 20);
        // An order in status 2 already exists for the only test, so Submit only shows a toast and
        // opens no pack dialog.
        order(b, u, submittedTest(b, u), 2, 1);
        Activity a = signIn(u);
        openMyTest(a, 0);
        click(a.findViewById(R.id.imgSubmit));
        assertEquals(a.getString(R.string.unableToCreateOrder), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a, ChoseServicePackNoTargetDialog.class));
    }

    /** A typed gift code is checked: an unknown one shows the server's refusal, an owned one its discount. */
    @Test
    public void giftCodeCheckedBeforeOrdering() throws Exception {
        JsonObject u = user(b, 20);
        JsonObject test = submittedTest(b, u);
        // Only SALE10 (gift code 2) is held; SALE20 is typed but not owned, so the check fails and
        // the discount stays 0 %.
        own(b, u, 2); // SALE10
        Activity a = AppHost.launch(null).get();
        localTest(a, u, test.get("id").getAsInt());
        signIn(a, u);
        View d = view(orderLocalTest(a));
        EditText code = d.findViewById(R.id.edtGiftCode);
        code.setText("SALE20");
        click(d.findViewById(R.id.imgCheck));
        assertTrue(errorTexts(a).contains("The gift code is invalid or has been used."));
        assertEquals("0 %", text(d, R.id.tvDiscount));
        dialog(a, ErrorDialog.class).dismiss();
        // Leading and trailing spaces and lower case are expected to be accepted, so the typed
        // code is trimmed and matched regardless of case. The 10 % discount brings the cost to 2.
        code.setText(" sale10 ");
        click(d.findViewById(R.id.imgCheck));
        assertEquals("10 %", text(d, R.id.tvDiscount));
        assertEquals("2", text(d, R.id.tvCost));
    }

    /** Until the examiner responds, the result page says so and no question can be asked. */
    @Test
    public void pendingOrderHasNoResultNorQuestionsYet() throws Exception {
        JsonObject u = user(b, 0);
        // Status 1 carries no response, so the result page shows noResponse and the Q&A page shows
        // its waiting block.
        order(b, u, submittedTest(b, u), 1, 1);
        Activity a = signIn(u);
        ViewPager pager = openOrder(a, 0);
        assertTrue(AppHost.visibleTexts(page(pager, 0).getView()).contains(a.getString(R.string.noResponse)));
        select(pager, 1);
        View qa = page(pager, 1).getView();
        assertEquals(View.VISIBLE, qa.findViewById(R.id.lnMessage).getVisibility());
        assertTrue(AppHost.visibleTexts(qa).contains(a.getString(R.string.waitForResponse)));
    }

    // ---- helpers: preconditions in the stand-in's store and on the device ----

    /** A fresh user, like the demo user, with this many diamonds. */
    static JsonObject user(Backend b, double usd) {
        // The copy gets its id from nextId and is added straight to the users table, so the
        // returned object is the very row the backend serves. The email is made unique from the
        // same id.
        JsonObject u = b.get("users", 1).deepCopy();
        int id = b.nextId();
        u.addProperty("id", id);
        u.addProperty("email", "user" + id + "@example.com");
        u.addProperty("usd", usd);
        b.table("users").add(u);
        return u;
    }

    /** A submitted Part 1 test of the user with recorded answers (those of the seed's test 501). */
    static JsonObject submittedTest(Backend b, JsonObject u) {
        // Deep copy of seed test 501 with a new id, this user as owner and the current time, so
        // each call adds a separate test with the same answers.
        JsonObject t = b.get("tests", 501).deepCopy();
        t.addProperty("id", b.nextId());
        t.add("user_id", u.get("id"));
        t.addProperty("created_at", Backend.now());
        b.table("tests").add(t);
        return t;
    }

    /** An order of the user for the test, in that status; responded and later ones carry the grade. */
    static JsonObject order(Backend b, JsonObject u, JsonObject test, int status, int type) {
        JsonObject o = new JsonObject();
        o.add("user_id", u.get("id"));
        o.add("test_id", test.get("id"));
        o.addProperty("type", type);
        o.addProperty("status", status);
        JsonArray packages = new JsonArray();
        // Each seeded order embeds service pack 1 without its options, costs 3 with no discount,
        // and targets 6.5.
        JsonObject pack = b.get("service_packs", 1).deepCopy();
        pack.remove("options");
        packages.add(pack);
        o.add("packages", packages);
        o.addProperty("price", 3);
        o.addProperty("discount", 0);
        o.addProperty("cost", 3);
        o.addProperty("target", "6.5");
        // Only statuses 3 and 4 get a grade from TestRoutes.grade; every other status stores a
        // JSON null response.
        o.add("response", status == 3 || status == 4 ? backend.TestRoutes.grade(b, test) : null);
        o.add("rate", null);
        o.add("comment", null);
        b.insert("orders", o);
        // Only the first min(status, 3) log steps are written: status 1 gets one, 2 gets two, and
        // 3 to 6 get all three. Statuses 5 and 6 have a null response, so their third line ends
        // with an empty band, "overall band .".
        String[] steps = {"Order placed: waiting for an examiner.", "An examiner accepted your order.", "The examiner responded: overall band "
                + (o.get("response").isJsonNull() ? "" : o.getAsJsonObject("response").get("overall_score").getAsString()) + "."};
        for (int s = 1; s <= Math.min(status, 3); s++) {
            JsonObject log = new JsonObject();
            log.add("order_id", o.get("id"));
            log.addProperty("type", s);
            log.addProperty("description", steps[s - 1]);
            log.addProperty("updated_at", Backend.now());
            b.insert("order_logs", log);
        }
        return o;
    }

    /** The user holds one use of the gift code. */
    static void own(Backend b, JsonObject u, int giftcodeId) {
        // One row with num_of_use 1, a single use, which placing an order with this code is
        // expected to bring to 0.
        JsonObject owned = new JsonObject();
        owned.add("user_id", u.get("id"));
        owned.addProperty("giftcode_id", giftcodeId);
        owned.addProperty("num_of_use", 1);
        b.insert("user_giftcodes", owned);
    }

    /**
     * A Part 1 test an older version of the app kept on the device (its data already moved to internal storage): two
     * questions with their recordings; its server copy is the given test. Returns the first recording's path.
     */
    static String localTest(Context c, JsonObject u, int serverId) throws Exception {
        // Marking the data as already moved makes the app look for recordings in internal storage,
        // where the files below are written.
        ShareUtils.saveChangeFolderData(c, true);
        DataBaseHelperV2 db = new DataBaseHelperV2(c);
        // The database is copied from assets and opened before the test is inserted, then closed
        // at the end.
        db.copyAssets();
        db.openDataBase();
        // The folder is named after the server id, and the first file's name, answer_1001.mp3, is
        // what the uploaded path is later checked to end with.
        String dir = c.getFilesDir().getAbsolutePath() + "/icorrect_data/test_answers/test_" + serverId + "/";
        new File(dir).mkdirs();
        JSONArray sentences = new JSONArray();
        String[][] questions = {{"1001", "Good morning. Can you tell me your full name, please?"}, {"1002", "What shall I call you?"}};
        // Each question gets one answer whose answerUrl is the file just written. The sentence
        // JSON adds the question's video URL on the file domain and its index.
        for (int i = 0; i < questions.length; i++) {
            String path = dir + "answer_" + questions[i][0] + ".mp3";
            Files.write(new File(path).toPath(), backend.Media.mp4(6000));
            JSONObject answer = new JSONObject().put("answerUrl", path).put("questionContent", questions[i][1]).put("repeatTime", 0)
                    .put("duration", "00:06").put("timeDuration", 6).put("type", 0).put("cueCard", "").put("imageUrl", "");
            sentences.put(new JSONObject().put("videoUrl", ShareUtils.getFileDomain(c) + "q" + questions[i][0] + ".mp4").put("type", 0)
                    .put("testComponent", 1).put("questionText", questions[i][1]).put("questionType", 0).put("questionId", questions[i][0])
                    .put("topicIndex", 0).put("questionIndex", i).put("isFollowUp", false).put("listAnswer", new JSONArray().put(answer)));
        }
        TestModel t = new TestModel();
        t.setType(1);
        t.setTitle("Practice Part I");
        t.setDate("03-05-2025");
        t.setServerId(serverId);
        t.setUserId(u.get("id").getAsString());
        // The content is the JSON read back from the device: the sentence list, a duration of 12
        // (two answers of 6 each) and the server id that links it to the backend test.
        t.setContent(new JSONObject().put("listSentense", sentences).put("duration", 12).put("serverId", serverId).toString());
        db.getTestHelperV2().insertTest(t);
        db.close();
        return dir + "answer_1001.mp3";
    }

    // ---- helpers: driving the app ----

    static Activity signIn(JsonObject u) throws Exception {
        // Launches the app already signed in with the shared password; the overload below instead
        // fills the form of an activity that is already open.
        return AppHost.launchSignedIn(u.get("email").getAsString(), "secret12").get();
    }

    /**
     * Used after localTest, so the device data already exists when the account signs in.
     */
    static void signIn(Activity a, JsonObject u) {
        ((EditText) a.findViewById(R.id.edEmail)).setText(u.get("email").getAsString());
        ((EditText) a.findViewById(R.id.edPassword)).setText("secret12");
        click(a.findViewById(R.id.btnSignIn));
    }

    /** My tests (on the device or submitted), then the test at that row. */
    static void openMyTest(Activity a, int row) {
        click(a.findViewById(R.id.lnMyTest));
        ListView tests = a.findViewById(R.id.lvLocalTest);
        // getChildAt only finds rows that are laid out on screen, so row must be a visible one.
        tests.performItemClick(tests.getChildAt(row), row, 0);
        AppHost.settle();
    }

    /** My tests (on the device), the test at the first row, then Submit: the order dialog. */
    static ChoseServicePackDialog orderLocalTest(Activity a) {
        openMyTest(a, 0);
        click(a.findViewById(R.id.imgSubmit));
        // Returns null when the order dialog did not open, as when Submit only shows a toast.
        return dialog(a, ChoseServicePackDialog.class);
    }

    /** My orders, then the order at that row: its detail pager. */
    static ViewPager openOrder(Activity a, int row) {
        click(a.findViewById(R.id.lnMyOrder));
        ListView list = a.findViewById(R.id.lvListOrder);
        list.performItemClick(list.getChildAt(row), row, 0);
        AppHost.settle();
        // The detail fragment is found in the activity's manager, and its pager (pagerSharing) is
        // what the tests page through.
        return find(((HomeActivity) a).getSupportFragmentManager(), OrderDetailFragmentFragment.class).getView().findViewById(R.id.pagerSharing);
    }

    static void select(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        AppHost.settle();
    }

    static Fragment page(ViewPager pager, int page) {
        // The adapter must be a FragmentPagerAdapter; getItem is asked for the page at that index.
        return (Fragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    static void click(View v) {
        v.performClick();
        AppHost.settle();
    }

    /** Scrolls a list to its end as a user does: the list asks for the next page when it stops there. */
    static void scrollToEnd(ListView list) {
        // Selecting the last row and laying the list out at 480 by 800 gives real first-visible
        // and child counts, which the listener needs to see that the end is reached.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The app's own scroll listener is called directly: onScroll reports the position, then
        // the idle state asks for the next page. Without a registered listener this throws.
        shadowOf(list).getOnScrollListener().onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getAdapter().getCount());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle();
    }

    static String text(View root, int id) {
        // Trimmed so spaces around a label do not affect the equality checks.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** Every row of a list, as the adapter draws it, with its texts joined. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.append(String.join("|", AppHost.visibleTexts(list.getAdapter().getView(i, null, list)))).append("\n");
        return out.toString();
    }

    static String ids(JsonArray packs) {
        StringBuilder out = new StringBuilder();
        // Formats the ids as "[1,4]", with no spaces, to match the expected string.
        for (int i = 0; i < packs.size(); i++) out.append(i == 0 ? "" : ",").append(packs.get(i).getAsJsonObject().get("id").getAsInt());
        return "[" + out + "]";
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        // isInstance guards the unchecked cast. Only the given manager is searched, not its
        // children.
        for (Fragment f : fm.getFragments()) if (c.isInstance(f)) return (T) f;
        return null;
    }

    /** The shown dialog fragment of that class, or null. */
    static <T extends DialogFragment> T dialog(Activity a, Class<T> c) {
        T d = find(((HomeActivity) a).getSupportFragmentManager(), c);
        // A fragment that is still attached but whose dialog is gone or hidden counts as not
        // shown; the null checks after a dismiss rely on this.
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    static View view(DialogFragment d) {
        // A dialog's views live in the dialog's own window, so lookups start at that window's
        // decor view.
        return d.getDialog().getWindow().getDecorView();
    }

    static List<String> errorTexts(Activity a) {
        // Expects an ErrorDialog to be showing; otherwise dialog() returns null and view() throws
        // NullPointerException.
        return AppHost.visibleTexts(view(dialog(a, ErrorDialog.class)));
    }
}
