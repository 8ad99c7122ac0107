/*
 * Robolectric tests drive the signed-in home screen through its free-gold and gift-code screens,
 * checking both what the views show and what the backend stored. Each test creates a user with
 * newUser, launches HomeActivity signed in, clicks views and calls AppHost.settle after each step
 * so that pending work completes before anything is read. Checks then read backend tables
 * (point_transactions, missions, user_giftcodes) and the user's row for gold, events and codes.
 * The static helpers at the bottom open the screens and find rows inside list views by their text,
 * searching only the rows the list has laid out as child views.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static com.zenrarel.ielts.speaking.test.jobs.WalletTest.last;
import static com.zenrarel.ielts.speaking.test.jobs.WalletTest.newUser;
import static com.zenrarel.ielts.speaking.test.jobs.WalletTest.shown;
import static com.zenrarel.ielts.speaking.test.jobs.WalletTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DailyMissionDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogListMainComment;
import com.zenrarel.ielts.speaking.test.dialog.DialogPremiumVersion;
import com.zenrarel.ielts.speaking.test.dialog.ErrorDialog;
import com.zenrarel.ielts.speaking.test.dialog.InputInvitedCodeDialog;
import com.zenrarel.ielts.speaking.test.fragment.DailyLuckCardFragment;
import com.zenrarel.ielts.speaking.test.fragment.GiftCodeFragment;
import com.zenrarel.ielts.speaking.test.fragment.MycoinFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Gold: the free-gold missions, daily missions and the gold history (menu "Free coin"), and gift codes (menu "Gift
 * code"): my codes, the shop, buying with gold, the free code for a friend's invite code.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /**
     * Set again in setUp before every test, and used to read and insert table rows.
     */
    Backend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test gets its own Backend.start() call.
        AppHost.prepare();
        backend = Backend.start();
    }

    @Test
    public void dailyLuckCardPaysOncePerDay() throws Exception {
        // The test treats 100 as the starting gold, because the card label below is checked
        // against point_total minus 100.
        String email = newUser("luck", 100, 0);
        HomeActivity home = openFreeGold(email);

        home.findViewById(R.id.lnDailyLuck).performClick();
        AppHost.settle();
        // The card picker is a dialog fragment, so its views are reached through the dialog
        // window's decor view, not through the activity's views.
        View cards = shown(home, DailyLuckCardFragment.class).getDialog().getWindow().getDecorView();
        cards.findViewById(R.id.imgCard4).performClick();
        AppHost.settle();

        // The last point_transactions row is taken as the payment the card pick just made.
        JsonObject paid = last(backend.table("point_transactions"));
        assertEquals("daily_luck", paid.get("event").getAsString());
        // The card's prize is not fixed, so the expected label is derived from the stored total:
        // if point_total becomes 115, card 4 must read " +15\nGold".
        int gold = user(email).get("point_total").getAsInt();
        assertEquals(" +" + (gold - 100) + "\nGold", ((TextView) cards.findViewById(R.id.tvCard4)).getText().toString());
        // After one card is picked, the other cards are expected to be disabled.
        assertFalse(cards.findViewById(R.id.imgCard1).isEnabled());
        assertEquals(gold + " ", ((TextView) home.findViewById(R.id.tvPoint)).getText().toString());

        // imgMenu leaves the picker; a second open on the same day must give only the toast.
        cards.findViewById(R.id.imgMenu).performClick();
        home.findViewById(R.id.lnDailyLuck).performClick();
        assertEquals("You have used today's lucky card.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewingAnAdPaysItsGold() throws Exception {
        String email = newUser("ad", 100, 0);
        HomeActivity home = openFreeGold(email);

        home.findViewById(R.id.lnViewAd).performClick();
        AppHost.settle();

        // An ad pays 5 gold, so 100 becomes 105; tvPoint shows the amount followed by a space.
        assertEquals("You received 5 Gold.", ShadowToast.getTextOfLatestToast());
        assertEquals("105 ", ((TextView) home.findViewById(R.id.tvPoint)).getText().toString());
        assertEquals("view_ads", last(backend.table("point_transactions")).get("event").getAsString());
    }

    @Test
    public void likingTheFanPageOpensItThenPaysOnce() throws Exception {
        String email = newUser("fan", 100, 0);
        HomeActivity home = openFreeGold(email);

        home.findViewById(R.id.lnLikeFb).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("fb://page/"));
        // The gold arrives only after a delay, so the main looper clock is run five seconds ahead;
        // 120 means the like paid 20.
        after(5);

        assertEquals(120, user(email).get("point_total").getAsInt());
        assertEquals("120 ", ((TextView) home.findViewById(R.id.tvPoint)).getText().toString());
        // A second click must not pay again; only the toast appears.
        home.findViewById(R.id.lnLikeFb).performClick();
        assertEquals("You have already got Gold for liking the fan page.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheAppPaysWhenTheUserComesBack() throws Exception {
        String email = newUser("share", 100, 0);
        // The controller is kept so the activity can later be paused and resumed, as when the user
        // comes back from the share sheet.
        ActivityController<HomeActivity> app = AppHost.launchSignedIn(email, "secret12");
        HomeActivity home = openFreeGold(app.get());

        home.findViewById(R.id.lnShareApp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and its text must contain the
        // app's package id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zenrarel.ielts.speaking.test"));
        after(5);
        // Payment happens on resume after the delay: 100 plus 10 gives the 110 checked below.
        app.pause().resume();
        AppHost.settle();

        assertEquals(110, user(email).get("point_total").getAsInt());
        assertEquals("share_app", last(backend.table("point_transactions")).get("event").getAsString());
    }

    @Test
    public void inviteLinkForFreePremiumDaysCarriesANewInviteCode() throws Exception {
        String email = newUser("invite", 100, 0);
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        home.findViewById(R.id.lnRemoveAds).performClick();
        AppHost.settle();
        // btnGetFreeDay is reached through the dialog of the shown DialogPremiumVersion.
        shown(home, DialogPremiumVersion.class).getDialog().findViewById(R.id.btnGetFreeDay).performClick();
        AppHost.settle();

        // The invite code is read from the backend row after the click, and the link must carry
        // that code.
        String code = user(email).get("invite_code").getAsString();
        String link = ((TextView) home.findViewById(R.id.tvInviteCodeLink)).getText().toString();
        assertTrue(link, link.startsWith("https://invite.example/"));
        // The code sits URL-encoded in the link, with "=" written as %3D, so a code ABC appears as
        // "invite_code%3DABC".
        assertTrue(link, link.contains("invite_code%3D" + code));
        assertTrue(AppHost.visibleTexts(home.findViewById(R.id.lnHomeContainer)).containsAll(List.of("Get free Premium days", "0 invited friends")));

        home.findViewById(R.id.btnCopyLink).performClick();
        // The copy button must put the exact link text on the clipboard.
        assertEquals(link, ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void dailyCommentMissionIsPostedThenItsGoldClaimed() throws Exception {
        String email = newUser("mission", 100, 0);
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        home.findViewById(R.id.imgDailyMisson).performClick();
        AppHost.settle();
        ListView missions = shown(home, DailyMissionDialog.class).getDialog().findViewById(R.id.lvMission);
        // The daily mission list is expected to hold three missions.
        assertEquals(3, missions.getAdapter().getCount());
        missionButton(missions, "Comment test in social sharing").performClick();
        AppHost.settle();

        // visible() searches the whole window and returns the first shown view with that id,
        // skipping hidden ones.
        visible(home.getWindow().getDecorView(), R.id.btnComment).performClick();
        AppHost.settle();
        View comments = shown(home, DialogListMainComment.class).getDialog().getWindow().getDecorView();
        ((EditText) comments.findViewById(R.id.edtComment)).setText("Clear answers, good pace.");
        comments.findViewById(R.id.btnSend).performClick();
        AppHost.settle();
        // Posting the comment stores a mission row of type "3" for this user and raises exp to 1,
        // but pays no gold yet.
        JsonObject mission = last(backend.table("missions"));
        assertEquals(user(email).get("id"), mission.get("user_id"));
        assertEquals("3", mission.get("type").getAsString());
        assertEquals(1, user(email).get("exp").getAsInt());

        comments.findViewById(R.id.imgClose).performClick();
        AppHost.settle();
        // The list is looked up again after the comment dialog closes, so the button found below
        // belongs to the dialog currently shown.
        missions = shown(home, DailyMissionDialog.class).getDialog().findViewById(R.id.lvMission);
        missionButton(missions, "Comment test in social sharing").performClick();
        AppHost.settle();

        // A second click on the same mission's button claims it: 5 gold, 100 becomes 105, and the
        // button reads "Received".
        assertEquals("You received 5 Gold.", ShadowToast.getTextOfLatestToast());
        assertEquals("Received", ((TextView) missionButton(missions, "Comment test in social sharing")).getText().toString());
        assertEquals(105, user(email).get("point_total").getAsInt());
        assertEquals("daily_comment", last(backend.table("point_transactions")).get("event").getAsString());
    }

    @Test
    public void goldHistoryListsTheUsersTransactions() throws Exception {
        String email = newUser("goldhistory", 100, 0);
        // Two rows are inserted directly into the table, with amounts stored as signed strings.
        for (String[] t : new String[][]{{"+100", "Welcome Gold"}, {"-30", "Gift code SALE10"}}) {
            JsonObject row = new JsonObject();
            row.add("user_id", user(email).get("id"));
            row.addProperty("amount", t[0]);
            row.addProperty("description", t[1]);
            backend.insert("point_transactions", row);
        }
        HomeActivity home = openFreeGold(email);
        ((ViewPager) home.findViewById(R.id.pagerMycoin)).setCurrentItem(1);
        AppHost.settle();

        MycoinFragment coins = (MycoinFragment) home.getSupportFragmentManager().findFragmentById(R.id.lnHomeContainer);
        // Child fragment 1 is taken as the history page, and its shown texts are read in view
        // order.
        List<String> texts = AppHost.visibleTexts(coins.getChildFragmentManager().getFragments().get(1).getView());
        // The later-inserted -30 row is expected first; index 2 is not checked, and the +100 row
        // is expected from index 3.
        assertEquals(List.of("-30 Gold", "Gift code SALE10"), texts.subList(0, 2));
        assertEquals(List.of("+100 Gold", "Welcome Gold"), texts.subList(3, 5));
    }

    @Test
    public void giftCodeBoughtWithGoldJoinsMyCodes() throws Exception {
        String email = newUser("buycode", 100, 0);
        HomeActivity home = openShop(email);
        // The shop starts with three codes.
        assertEquals(3, shopList(home).getAdapter().getCount());

        // shopRow matches the button label by how it ends, here the 30 gold price.
        shopRow(home, " (30Gold)").performClick();
        AppHost.settle();
        View confirm = shown(home, ConfirmDialog.class).getDialog().getWindow().getDecorView();
        assertTrue(AppHost.visibleTexts(confirm).contains("This gift code costs 30 Gold. Do you want to buy it?"));
        confirm.findViewById(R.id.btnOk).performClick();
        AppHost.settle();

        assertEquals("You have bought the gift code successfully.", ShadowToast.getTextOfLatestToast());
        // The 30 gold price is taken from 100, leaving 70, and the new user_giftcodes row belongs
        // to this user.
        assertEquals(70, user(email).get("point_total").getAsInt());
        assertEquals(user(email).get("id"), last(backend.table("user_giftcodes")).get("user_id"));
        assertTrue(AppHost.visibleTexts(myCodes(home)).contains("SALE10 (x1)"));
        assertEquals("70 ", ((TextView) home.findViewById(R.id.tvPoint)).getText().toString());
    }

    @Test
    public void tooLittleGoldForACodeOffersFreeGold() throws Exception {
        // The user has 10 gold, less than the 60 the chosen code costs.
        String email = newUser("poor", 10, 0);
        HomeActivity home = openShop(email);
        // The code count is taken before the attempt, so the check below can show that nothing was
        // bought.
        int owned = backend.table("user_giftcodes").size();

        shopRow(home, " (60Gold)").performClick();
        AppHost.settle();
        View refuse = shown(home, ConfirmDialog.class).getDialog().getWindow().getDecorView();
        assertTrue(AppHost.visibleTexts(refuse).contains("You do not have enough Gold to buy this code. Get free Gold now?"));
        // Confirming the refusal must open MycoinFragment, the free-gold screen, with the gold
        // left at 10.
        refuse.findViewById(R.id.btnOk).performClick();
        AppHost.settle();

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnHomeContainer) instanceof MycoinFragment);
        assertEquals(10, user(email).get("point_total").getAsInt());
        assertEquals(owned, backend.table("user_giftcodes").size());
    }

    @Test
    public void friendsInviteCodeGivesTheFreeCode() throws Exception {
        String email = newUser("friend", 100, 0);
        // The test relies on an existing user with this email whose invite code is LAN2, and reads
        // its invite count before the code is used.
        int invited = user("lan@example.com").get("number_invited").getAsInt();
        HomeActivity home = openShop(email);

        inviteCode(home, "LAN2");

        assertEquals("The invite code has been added.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.visibleTexts(myCodes(home)).contains("FRIEND10 (x1)"));
        // The free row leaves the shop once used, so three rows become two, and the friend's count
        // rises by one.
        assertEquals(2, shopList(home).getAdapter().getCount());
        assertEquals(invited + 1, user("lan@example.com").get("number_invited").getAsInt());
    }

    @Test
    public void unknownInviteCodeShowsTheMessage() throws Exception {
        String email = newUser("wrongcode", 100, 0);
        HomeActivity home = openShop(email);

        inviteCode(home, "NOSUCHCODE");

        // An unknown code shows an ErrorDialog, leaves all three shop rows and stores no
        // referrer_id for the user.
        assertTrue(AppHost.visibleTexts(shown(home, ErrorDialog.class).getDialog().getWindow().getDecorView())
                .contains("The invite code is invalid."));
        assertEquals(3, shopList(home).getAdapter().getCount());
        assertFalse(user(email).has("referrer_id"));
    }

    // ---- helpers

    /** Runs the main looper's clock on (delays the screens wait for), then lets the calls answer. */
    static void after(int seconds) {
        // idleFor runs every task posted to the main looper with a delay that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.settle();
    }

    static HomeActivity openFreeGold(String email) throws Exception {
        // Signs in with the password the tests use, then opens the free-gold screen.
        return openFreeGold((HomeActivity) AppHost.launchSignedIn(email, "secret12").get());
    }

    static HomeActivity openFreeGold(HomeActivity home) {
        home.findViewById(R.id.lnFreeCoin).performClick();
        AppHost.settle();
        // The free-gold screen is given two seconds on the looper clock before the test goes on.
        after(2);
        return home;
    }

    /**
     * Opens the Gift code screen, then clicks lnHeaderRight; the shop checks that follow read
     * child page 1.
     */
    static HomeActivity openShop(String email) throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        home.findViewById(R.id.lnGiftCode).performClick();
        AppHost.settle();
        home.findViewById(R.id.lnHeaderRight).performClick();
        AppHost.settle();
        return home;
    }

    /**
     * Relies on the child fragment manager listing the pages in order: 0 for my codes, 1 for the
     * shop.
     */
    static Fragment giftPage(HomeActivity home, int page) {
        GiftCodeFragment gift = (GiftCodeFragment) home.getSupportFragmentManager().findFragmentById(R.id.lnHomeContainer);
        return gift.getChildFragmentManager().getFragments().get(page);
    }

    static View myCodes(HomeActivity home) {
        return giftPage(home, 0).getView();
    }

    static ListView shopList(HomeActivity home) {
        return giftPage(home, 1).getView().findViewById(R.id.lvTransaction);
    }

    static View shopRow(HomeActivity home, String price) {
        // Only rows the ListView has laid out as children are searched, not every adapter item; if
        // none matches, the AssertionError fails the test.
        ListView list = shopList(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView get = list.getChildAt(i).findViewById(R.id.tvGetCode);
            if (get.getText().toString().endsWith(price)) return get;
        }
        throw new AssertionError("no code for" + price);
    }

    static void inviteCode(HomeActivity home, String code) {
        // The " (Free)" row opens the invite-code dialog, where the code is typed and confirmed.
        shopRow(home, " (Free)").performClick();
        AppHost.settle();
        View dialog = shown(home, InputInvitedCodeDialog.class).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edInvitedCode)).setText(code);
        dialog.findViewById(R.id.btnOk).performClick();
        AppHost.settle();
    }

    static View missionButton(ListView missions, String title) {
        for (int i = 0; i < missions.getChildCount(); i++) {
            View row = missions.getChildAt(i);
            // Titles must match exactly; the row's btnGo button is returned, not the row itself.
            if (((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(title)) return row.findViewById(R.id.btnGo);
        }
        throw new AssertionError("no mission " + title);
    }

    /** The first shown view of that id on the screen. */
    static View visible(View root, int id) {
        // Matches are gathered depth first, so the first one is the earliest shown view in tree
        // order.
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        if (found.isEmpty()) throw new AssertionError("nothing shown with id " + id);
        return found.get(0);
    }

    static void collect(View v, int id, List<View> found) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!v.isShown()) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), id, found);
    }
}
