/*
 * Robolectric tests of the wallet and premium flows opened from HomeActivity. Each test signs in a
 * fresh account made by newUser, clicks through wallet, order and premium dialogs, and checks the
 * views against rows in the Backend tables iap_orders, surveys, users and transactions. The
 * helpers at the end are shared by all tests: openWallet signs in and opens the wallet, packTile
 * picks a deposit tile by its diamond label, find and shown locate a showing DialogFragment, and
 * scrollToEnd makes the transaction list ask for its next page. Every purchase test expects a
 * pending order, the payment survey, and balances or premium flags that stay at zero.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackNoTargetDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogFirstDepositDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogPremiumVersion;
import com.zenrarel.ielts.speaking.test.dialog.ErrorDialog;
import com.zenrarel.ielts.speaking.test.dialog.SurveyPaymentDialog;
import com.zenrarel.ielts.speaking.test.dialog.WalletHomeDialog;
import com.zenrarel.ielts.speaking.test.dialog.WebViewDialog;
import com.zenrarel.ielts.speaking.test.fragment.TestOptionFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.Backend;

/**
 * Wallet (deposit packs, payment pages, first-deposit offer, history) and premium, from the side menu. Play Billing
 * answers unpaid here (no Play Store): the order is made, the payment fails and the failure survey is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Backend handle set in setUp; the static helpers open their own with Backend.start.
     */
    Backend backend;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        backend = Backend.start();
    }

    @Test
    public void depositPackIsOrderedThenBillingAnswersUnpaidAndTheSurveyIsPosted() throws Exception {
        // No gold and no premium days, so usd is 0.0 and vip is 0.
        String email = newUser("deposit", 0, 0);
        HomeActivity home = openWallet(email);
        // The deposit area lists four pack tiles labelled 3, 5, 11 and 23.
        assertTrue(AppHost.visibleTexts(home.findViewById(R.id.lnDeposit)).containsAll(List.of("3", "5", "11", "23")));

        packTile(home, "5").performClick();
        AppHost.settle();

        // The newest iap_orders row is the one this click made, with the 5-pack's store package
        // and status pending.
        JsonObject order = last(backend.table("iap_orders"));
        assertEquals(user(email).get("id"), order.get("user_id"));
        assertEquals("com.icorrect.pack5", order.get("google_package").getAsString());
        assertEquals("pending", order.get("status").getAsString());
        SurveyPaymentDialog survey = shown(home, SurveyPaymentDialog.class);
        // The survey's views are searched in its dialog window's decor view, because a dialog has
        // its own window apart from the activity.
        View window = survey.getDialog().getWindow().getDecorView();
        assertTrue(AppHost.visibleTexts(window).contains("Why did the payment fail?"));

        ListView answers = window.findViewById(R.id.lvAnswer);
        // Picking the first answer before OK posts a surveys row whose answer array starts with
        // "1".
        answers.getChildAt(0).findViewById(R.id.tvAnswer).performClick();
        window.findViewById(R.id.btnOk).performClick();
        AppHost.settle();

        assertEquals("Your problem have sent to Example Team!", ShadowToast.getTextOfLatestToast());
        JsonObject posted = last(backend.table("surveys"));
        assertEquals(user(email).get("id"), posted.get("user_id"));
        assertEquals("1", posted.getAsJsonArray("answer").get(0).getAsString());
        // The balance stays 0.0 in the backend and in the header, which shows "0.0 " with a
        // trailing space.
        assertEquals(0.0, user(email).get("usd").getAsDouble(), 0);
        assertEquals("0.0 ", ((TextView) home.findViewById(R.id.tvUSD)).getText().toString());
    }

    @Test
    public void orderScreenOpensTheWalletAsADialog() throws Exception {
        String email = newUser("orderwallet", 0, 0);
        // deepCopy leaves stored test 501 untouched. The copy loses its id and gets the new user's
        // id as owner before insert, so openMyTest(home, 0) finds it as the first entry.
        JsonObject test = backend.get("tests", 501).deepCopy();
        test.remove("id");
        test.add("user_id", user(email).get("id"));
        backend.insert("tests", test);
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        OrdersTest.openMyTest(home, 0);
        home.findViewById(R.id.imgSubmit).performClick();
        AppHost.settle();

        View order = shown(home, ChoseServicePackNoTargetDialog.class).getDialog().getWindow().getDecorView();
        order.findViewById(R.id.lnDiamond).performClick();
        AppHost.settle();
        WalletHomeDialog wallet = shown(home, WalletHomeDialog.class);
        View window = wallet.getDialog().getWindow().getDecorView();
        // Opened from the order dialog, the wallet shows the balance "0.0 $" and the same four
        // packs.
        assertTrue(AppHost.visibleTexts(window).containsAll(List.of("0.0 $", "3", "5", "11", "23")));

        // The menu icon closes only the wallet dialog, so the order dialog underneath is still
        // showing.
        window.findViewById(R.id.imgMenu).performClick();
        AppHost.settle();
        assertNull(find(home, WalletHomeDialog.class));
        assertNotNull(find(home, ChoseServicePackNoTargetDialog.class));
    }

    @Test
    public void paymentSurveyWithNoAnswerIsNotSent() throws Exception {
        HomeActivity home = openWallet(newUser("nosurvey", 0, 0));
        packTile(home, "3").performClick();
        AppHost.settle();
        // Survey count before submitting, so the test can show that nothing was added.
        int surveys = backend.table("surveys").size();

        View window = shown(home, SurveyPaymentDialog.class).getDialog().getWindow().getDecorView();
        window.findViewById(R.id.btnOk).performClick();
        AppHost.settle();

        // OK with no answer picked only shows a toast, and the surveys table keeps its size.
        assertEquals("Please tell us your problem before submit!", ShadowToast.getTextOfLatestToast());
        assertEquals(surveys, backend.table("surveys").size());
    }

    @Test
    public void bankPageOpensInTheWebViewAndDomesticBankIsRefused() throws Exception {
        String email = newUser("bank", 0, 0);
        HomeActivity home = openWallet(email);

        home.findViewById(R.id.tvVisaAndMaster).performClick();
        AppHost.settle();
        View page = shown(home, WebViewDialog.class).getDialog().findViewById(R.id.wvDistributor);
        // The card option loads the payment page with the stored access token in the query.
        assertEquals("https://app-backend.example/payment/index.html?token=" + ShareUtils.getAccesToken(home),
                shadowOf((android.webkit.WebView) page).getLastLoadedUrl());

        // The domestic bank option only shows a toast; the id keeps its spelling as declared in R.
        home.findViewById(R.id.tvDosmeticBank).performClick();
        assertEquals("Domestic bank payment is not supported yet.", ShadowToast.getTextOfLatestToast());
        // The distributor row is hidden by the deposit screen itself.
        assertEquals(View.GONE, home.findViewById(R.id.lnDistributor).getVisibility());
    }

    @Test
    public void inviteCodeIsCreatedAndSharedFromTheWallet() throws Exception {
        String email = newUser("walletcode", 0, 0);
        HomeActivity home = openWallet(email);
        assertEquals("Please create your invite code", ((TextView) home.findViewById(R.id.tvInviteCode)).getText().toString());

        home.findViewById(R.id.btnCreateCode).performClick();
        AppHost.settle();

        // The code is read back from the backend and must match the text view, and the create
        // button is hidden.
        String code = user(email).get("invite_code").getAsString();
        assertEquals("Your code has been created.", ShadowToast.getTextOfLatestToast());
        assertEquals(code, ((TextView) home.findViewById(R.id.tvInviteCode)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.btnCreateCode).getVisibility());
        home.findViewById(R.id.btnShareNow).performClick();
        // The share is started as a chooser, so the real send intent is taken from its
        // EXTRA_INTENT, and its text carries "use this code" followed by the code.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("use this code " + code));
    }

    @Test
    public void firstDepositOfferShowsOnHomeAndOrdersItsPack() throws Exception {
        // 30 premium days make newUser set vip 2 and monthly_vip 30.
        String email = newUser("firstdeposit", 0, 30);
        // The hello dialog has been seen before (it opens the home screen's offers).
        ShareUtils.saveFirstShowGuide(RuntimeEnvironment.getApplication(), 1);
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        // The first home visit only notes the day; the next one shows the offer.
        home.findViewById(R.id.lnWallet).performClick();
        AppHost.settle();
        home.findViewById(R.id.lnHome).performClick();
        AppHost.settle();

        DialogFirstDepositDialog offer = null;
        // The offer lives in TestOptionFragment's child fragment manager, which find does not
        // search, so the test takes that manager's first fragment itself.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof TestOptionFragment) offer = (DialogFirstDepositDialog) f.getChildFragmentManager().getFragments().get(0);
        View window = offer.getDialog().getWindow().getDecorView();
        assertTrue(AppHost.visibleTexts(window).containsAll(List.of("First deposit offer", "5")));

        window.findViewById(R.id.btnDeposit).performClick();
        AppHost.settle();
        JsonObject order = last(backend.table("iap_orders"));
        // Depositing orders the first-deposit package, and first_deposit stays 0 because the
        // payment does not go through.
        assertEquals("com.icorrect.pack.first.deposit", order.get("google_package").getAsString());
        assertEquals(user(email).get("id"), order.get("user_id"));
        assertNotNull(shown(home, SurveyPaymentDialog.class));
        assertEquals(0, user(email).get("first_deposit").getAsInt());
    }

    @Test
    public void transactionsListPageByPage() throws Exception {
        String email = newUser("history", 0, 0);
        // Inserts 23 rows with amounts "+1" to "+23", in that order.
        for (int i = 1; i <= 23; i++) {
            JsonObject row = new JsonObject();
            row.add("user_id", user(email).get("id"));
            row.addProperty("amount", "+" + i);
            row.addProperty("description", "Deposit " + i);
            backend.insert("transactions", row);
        }
        HomeActivity home = openWallet(email);
        home.findViewById(R.id.lnHeaderRight).performClick();
        AppHost.settle();

        ListView list = home.findViewById(R.id.lvTransaction);
        // The first page holds 20 rows, newest first, so row 0 shows "+23 $".
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("+23 $", ((TextView) list.getChildAt(0).findViewById(R.id.tvMoney)).getText().toString());
        scrollToEnd(list);
        // After the scroll the remaining 3 rows arrive, making 23, and index 22 is the oldest,
        // "Deposit 1".
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("Deposit 1", ((TextView) list.getAdapter().getView(22, null, list).findViewById(R.id.tvDescription)).getText().toString());
    }

    @Test
    public void emptyHistorySaysSo() throws Exception {
        HomeActivity home = openWallet(newUser("nohistory", 0, 0));
        home.findViewById(R.id.lnHeaderRight).performClick();
        AppHost.settle();
        // With no rows the no-data block is visible with its message.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnNodata).getVisibility());
        assertEquals("You have no transactions yet.", ((TextView) home.findViewById(R.id.tvNodata)).getText().toString());
    }

    @Test
    public void premiumPlanIsOrderedButBillingLeavesTheUserUnpaid() throws Exception {
        String email = newUser("premium", 0, 0);
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        home.findViewById(R.id.lnRemoveAds).performClick();
        AppHost.settle();
        View window = shown(home, DialogPremiumVersion.class).getDialog().getWindow().getDecorView();
        assertTrue(AppHost.visibleTexts(window).containsAll(List.of("This function is limited", "Monthly", "Yearly")));

        // The yearly button orders the vip_year package, which stays pending.
        window.findViewById(R.id.btnYear).performClick();
        AppHost.settle();

        JsonObject order = last(backend.table("iap_orders"));
        assertEquals("com.icorrect.vip_year", order.get("google_package").getAsString());
        assertEquals("pending", order.get("status").getAsString());
        assertNotNull(shown(home, SurveyPaymentDialog.class));
        assertEquals(0, user(email).get("vip").getAsInt());
        assertEquals(0, user(email).get("monthly_vip").getAsInt());
        // The flags stay 0 both in the backend row and in the copy the app saved, read back
        // through getDataFromShare.
        UserModel stored = new UserModel();
        stored.getDataFromShare(home);
        assertEquals(0, stored.getVip());
        assertEquals(0, stored.getMonthlyVip());
    }

    @Test
    public void refusedPackOrderShowsTheBackendMessage() throws Exception {
        String email = newUser("refused", 0, 0);
        HomeActivity home = openWallet(email);
        // The offer was taken on another device after this screen was loaded.
        user(email).addProperty("first_deposit", 1);
        int orders = backend.table("iap_orders").size();

        ViewGroup event = home.findViewById(R.id.lnEventPack);
        ((ViewGroup) event.getChildAt(0)).getChildAt(0).findViewById(R.id.lnPurchase).performClick();
        AppHost.settle();

        assertTrue(AppHost.visibleTexts(shown(home, ErrorDialog.class).getDialog().getWindow().getDecorView())
                .contains("The first deposit offer has already been used."));
        // A refused order adds no iap_orders row and opens no survey, only the error dialog with
        // the backend's text.
        assertEquals(orders, backend.table("iap_orders").size());
        assertNull(find(home, SurveyPaymentDialog.class));
    }

    // ---- helpers

    /** A new account in the stand-in's store (an e-mail of its own, so tests don't share state). */
    static String newUser(String name, int gold, int premiumDays) throws Exception {
        // Clones the demo account's row and drops its id, created_at, referrer_id, invited_by and
        // exp. The e-mail gets b.nextId() appended, so for example newUser("bank", 0, 0) gives
        // "bank" plus that number at example.com, with vip 0.
        Backend b = Backend.start();
        JsonObject u = b.find("users", "email", "demo@example.com").deepCopy();
        for (String k : List.of("id", "created_at", "referrer_id", "invited_by", "exp")) u.remove(k);
        String email = name + b.nextId() + "@example.com";
        u.addProperty("email", email);
        u.addProperty("display_name", name);
        u.addProperty("point_total", gold);
        u.addProperty("usd", 0.0);
        u.addProperty("vip", premiumDays > 0 ? 2 : 0);
        u.addProperty("monthly_vip", premiumDays);
        u.addProperty("number_invited", 0);
        u.add("invite_code", JsonNull.INSTANCE);
        u.addProperty("first_deposit", 0);
        b.insert("users", u);
        return email;
    }

    /**
     * Looks the row up again on every call, so assertions see what the app's requests have changed
     * since.
     */
    static JsonObject user(String email) throws Exception {
        return Backend.start().find("users", "email", email);
    }

    /**
     * Assumes at least one row; an empty list throws IndexOutOfBoundsException.
     */
    static JsonObject last(List<JsonObject> rows) {
        return rows.get(rows.size() - 1);
    }

    /**
     * Signs in with the common test password and opens the wallet from the side-menu item.
     */
    static HomeActivity openWallet(String email) throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        home.findViewById(R.id.lnWallet).performClick();
        AppHost.settle();
        return home;
    }

    /**
     * Walks every row and every tile in it, comparing the tvPurchaseItem text exactly, so "5" does
     * not match "15"; with no match it fails with an AssertionError naming the label.
     */
    static View packTile(HomeActivity home, String diamonds) {
        ViewGroup rows = home.findViewById(R.id.lnDeposit);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++)
                if (((TextView) row.getChildAt(i).findViewById(R.id.tvPurchaseItem)).getText().toString().equals(diamonds)) return row.getChildAt(i);
        }
        throw new AssertionError("no pack of " + diamonds);
    }

    /**
     * Only the activity's top-level fragments are checked, and a match must have a Dialog that is
     * showing; the first match is returned, otherwise null.
     */
    static <T extends DialogFragment> T find(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return type.cast(f);
        return null;
    }

    /**
     * Fails with the dialog class's simple name when no such dialog is showing.
     */
    static <T extends DialogFragment> T shown(HomeActivity home, Class<T> type) {
        T dialog = find(home, type);
        assertNotNull(type.getSimpleName() + " is shown", dialog);
        return dialog;
    }

    /** A user's fling that stops at the bottom of the list. */
    static void scrollToEnd(ListView list) throws Exception {
        // setSelection moves to the last row but does not report a scroll state change, so the
        // test reads AbsListView's private listener field and calls onScrollStateChanged with
        // SCROLL_STATE_IDLE itself; the settle afterwards lets the next page load.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.settle();
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle();
    }
}
