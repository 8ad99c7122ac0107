/*
 * Tests sharing from the side menu end to end. This covers sharing one's own test inside the app
 * or through another app, the four social sharing tabs with search, filters and paging, and a
 * shared test's detail with replay, like, rating, paid correction, message editing and rotation.
 * Preconditions are written straight into the backend tables by the static helpers (freshUser,
 * ownTest, ownShare, follow), or into the app's local database by keptOnTheDevice. The app is then
 * driven by clicks, each followed by AppHost.settle, so queued work and backend answers finish
 * before anything is asserted. find walks the fragment managers to reach tabs and dialogs, while
 * texts and rowWith build list rows through the adapter, so rows off screen count as well.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.database.DataBaseHelperV2;
import com.zenrarel.ielts.speaking.test.dialog.ChooseShareMethodDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogResponse;
import com.zenrarel.ielts.speaking.test.dialog.ErrorDialog;
import com.zenrarel.ielts.speaking.test.dialog.FilterDialog;
import com.zenrarel.ielts.speaking.test.dialog.ChooseFollowerDialog;
import com.zenrarel.ielts.speaking.test.dialog.FullMessageAndEditDialog;
import com.zenrarel.ielts.speaking.test.dialog.FullMessageDialog;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.dialog.ShareDialog;
import com.zenrarel.ielts.speaking.test.fragment.FragmentChooseCountry;
import com.zenrarel.ielts.speaking.test.fragment.FragmentChooseTest;
import com.zenrarel.ielts.speaking.test.fragment.ListTestFollowFragment;
import com.zenrarel.ielts.speaking.test.fragment.MySharingFragment;
import com.zenrarel.ielts.speaking.test.fragment.SocialSharingFragment;
import com.zenrarel.ielts.speaking.test.fragment.TestOptionFragment;
import com.zenrarel.ielts.speaking.test.fragment.TopSharingFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;

/** Sharing a test, the shared-test lists and a shared test's detail, driven from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * A new backend is started for each test in setUp.
     */
    Backend b;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    // ---- job 1: share a test --------------------------------------------------------------

    @Test
    public void shareASubmittedTestFromMyTestsThenRateIt() throws Exception {
        String email = AccountTest.fresh();
        // signUp creates the account the way the app does, so its backend row is looked up by
        // e-mail afterwards to learn the server id.
        HomeActivity a = AccountTest.signUp(email); // an account as the app makes it
        JsonObject me = b.find("users", "email", email);
        // The owned test is inserted before openMyTest loads the list; openMyTest(a, 0) then opens
        // the first row.
        JsonObject test = ownTest(b, me, 501);
        OrdersTest.openMyTest(a, 0);
        a.findViewById(R.id.imgShare).performClick();
        AppHost.settle();
        ShareDialog share = find(a, ShareDialog.class);
        ((EditText) share.getView().findViewById(R.id.edtSharing)).setText("My first Part 1, please rate it");
        share.getView().findViewById(R.id.btnSubmit).performClick();
        AppHost.settle();
        // The success toast and the share row are checked only after OK has been pressed on the
        // confirmation dialog.
        confirm(a);

        assertEquals("Shared successfully.", ShadowToast.getTextOfLatestToast());
        // The share row is found by its test id, so exactly one share of this test is expected.
        JsonObject shared = b.find("shares", "test_id", test.get("id"));
        assertEquals("My first Part 1, please rate it", shared.get("message").getAsString());
        assertEquals(me.get("id"), shared.get("user_id"));

        // The detail is opened by searching for the message's opening words.
        openShare(a, "My first Part 1");
        rate(a, "6.5");
        assertEquals("Rate (6.5)", ((ButtonFlat) a.findViewById(R.id.btnRate)).getText());
    }

    @Test
    public void shareATestKeptOnTheDeviceThroughAnotherApp() throws Exception {
        JsonObject me = freshUser(b, "Keeper", 100);
        JsonObject test = ownTest(b, me, 501);
        // The app is launched signed out, so the local database row is written before the sign-in
        // loads this user's tests.
        HomeActivity a = (HomeActivity) AppHost.launch(null).get();
        keptOnTheDevice(a, me, test);
        OrdersTest.signIn(a, me);
        OrdersTest.openMyTest(a, 0);
        a.findViewById(R.id.imgShare).performClick();
        AppHost.settle();
        // Here the share button opens a choice of share methods rather than the in-app share
        // dialog.
        ChooseShareMethodDialog how = find(a, ChooseShareMethodDialog.class);
        how.getView().findViewById(R.id.btnOtherApp).performClick();
        AppHost.settle();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the web path plus the share code that the backend holds
        // for this test after the share, read back by test id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/test-web/" + b.get("tests", test.get("id")).get("share_code").getAsString()));
    }

    // ---- job 2: the social sharing lists ----------------------------------------------------

    @Test
    public void socialSharingTabsListTopAllFollowedAndMine() throws Exception {
        JsonObject me = freshUser(b, "Reader", 100);
        // Following users 2 and 3 decides which authors the followed tab may show.
        follow(b, me, 2);
        follow(b, me, 3);
        ownShare(b, me, "My own practice, shared today.");
        HomeActivity a = openSocialSharing(me);

        // The top tab lists weekly headings, and the seeded weeks must appear among them.
        List<String> topTexts = texts(find(a, TopSharingFragment.class).getView().findViewById(R.id.lvSocialSharing));
        assertTrue(topTexts.toString(), topTexts.contains("Week of 2025-05-19"));
        assertTrue(topTexts.contains("Week of 2025-05-12"));

        ListView all = showTab(a, 1, SocialSharingFragment.class);
        // Row 0 of the all tab must be the share inserted just above.
        assertTrue(all.getCount() >= 5);
        assertTrue(texts(all.getAdapter().getView(0, null, all)).contains("My own practice, shared today.")); // newest first

        List<String> followed = texts(showTab(a, 2, ListTestFollowFragment.class));
        assertTrue(followed.toString(), followed.contains("Lan Nguyen") && followed.contains("Class Student"));
        assertFalse(followed.contains("Demo Learner"));

        List<String> mine = texts(showTab(a, 3, MySharingFragment.class));
        // messages keeps only the texts that start with the user's own message or with "Cue card".
        // A single result shows that the mine tab holds the user's share and no other author's
        // cue-card message.
        assertEquals(List.of("My own practice, shared today."), messages(mine, "My own practice, shared today.", "Cue card"));
    }

    @Test
    public void searchAndFilterNarrowTheSharedTests() throws Exception {
        HomeActivity a = openSocialSharing(freshUser(b, "Searcher", 100));
        ListView list = showTab(a, 1, SocialSharingFragment.class);

        // The query's case differs from the seeded message, and the search still leaves one row.
        search(a, "cue card");
        assertEquals(1, list.getCount());
        assertTrue(texts(list).contains("Lan Nguyen"));
        // The close button ends the search and brings back the full list.
        a.findViewById(R.id.imgClose).performClick();
        AppHost.settle();
        int everything = list.getCount();
        assertTrue(everything >= 5);

        // filter: shares from India and the United Kingdom, of Part 2 and Part 3 tests
        find(a, SocialSharingFragment.class).getView().findViewById(R.id.lnFilter).performClick();
        AppHost.settle();
        FilterDialog filter = find(a, FilterDialog.class);
        View countries = find(a, FragmentChooseCountry.class).getView(), types = find(a, FragmentChooseTest.class).getView();
        countries.findViewById(R.id.imgSelect).performClick(); // untick every country
        tick(countries, "India");
        tick(countries, "United Kingdom");
        types.findViewById(R.id.imgSelect).performClick(); // untick every test type
        tick(types, "Part 2");
        tick(types, "Part 3");
        filter.getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        // With both filters applied, two rows remain.
        assertEquals(2, list.getCount());
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Cue card about a useful skill. I ran out of ideas after a minute, any advice?"));
        assertTrue(shown.contains("Class Student"));
        int served = b.seed.getAsJsonObject("config").getAsJsonArray("country").size(); // grows with the countries of new accounts
        // The header counts the 2 ticked countries against every country in the backend's config
        // array.
        assertTrue(AppHost.visibleTexts(find(a, SocialSharingFragment.class).getView()).contains("Add your filter (2/" + served + ")"));
    }

    /**
     * Finds the row with that text, builds its view through the adapter and clicks its background
     * to toggle the option; if no row shows the text, rowWith throws.
     */
    static void tick(View options, String text) {
        ListView list = options.findViewById(R.id.lvOption);
        list.getAdapter().getView(rowWith(list, text), null, list).findViewById(R.id.lnBackGround).performClick();
    }

    @Test
    public void theListLoadsTheNextPageAtItsEnd() throws Exception {
        JsonObject author = freshUser(b, "Prolific", 100);
        List<JsonObject> many = new java.util.ArrayList<>();
        // Twelve shares sharing a phrase are more than one page: the first load shows 10, and
        // scrolling to the last row must fetch the remaining 2.
        for (int i = 1; i <= 12; i++) many.add(ownShare(b, author, "Mock interview number " + i));
        try {
            HomeActivity a = openSocialSharing(freshUser(b, "Scroller", 100));
            ListView list = showTab(a, 1, SocialSharingFragment.class);
            search(a, "mock interview");
            assertEquals(10, list.getCount());

            list.smoothScrollToPosition(list.getCount() - 1);
            // playFor gives the scroll and the page request time to finish.
            playFor(Duration.ofSeconds(10));
            assertEquals(12, list.getCount());
            assertTrue(texts(list).contains("Mock interview number 1"));
        } finally {
            // The twelve rows are removed from the shares table even when an assertion fails.
            b.table("shares").removeAll(many);
        }
    }

    @Test
    public void followerFilterShowsOnlyTheChosenAuthors() throws Exception {
        JsonObject me = freshUser(b, "Fan", 100);
        follow(b, me, 2);
        follow(b, me, 3);
        HomeActivity a = openSocialSharing(me);
        ListView list = showTab(a, 2, ListTestFollowFragment.class);
        assertTrue(list.getCount() >= 2);

        // Search works on the followed tab as well, leaving one row.
        search(a, "role models");
        assertEquals(1, list.getCount());
        a.findViewById(R.id.imgClose).performClick();
        AppHost.settle();
        assertTrue(list.getCount() >= 2);

        find(a, ListTestFollowFragment.class).getView().findViewById(R.id.lnFilter).performClick();
        AppHost.settle();
        ChooseFollowerDialog chooser = find(a, ChooseFollowerDialog.class);
        ListView people = chooser.getView().findViewById(R.id.lvFollower);
        // The tap on this author toggles them out of the selection. After OK, only the other
        // followed author's shares remain, and the header reads 1 of 2.
        people.getAdapter().getView(rowWith(people, "Lan Nguyen"), null, people).findViewById(R.id.lnContainer).performClick();
        chooser.getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();

        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Class Student"));
        assertFalse(shown.contains("Lan Nguyen"));
        assertTrue(AppHost.visibleTexts(find(a, ListTestFollowFragment.class).getView()).contains("Add your filter (1/2)"));
    }

    // ---- job 3: a shared test's detail ------------------------------------------------------

    @Test
    public void shareDetailReplaysAndTakesLikeRatingAndShowsTheAuthor() throws Exception {
        JsonObject me = freshUser(b, "Listener", 100);
        HomeActivity a = openShare(me, "hometown answers too short");

        View start = a.findViewById(R.id.imgStartOrReview);
        assertEquals(View.VISIBLE, start.getVisibility()); // every file downloaded
        start.performClick();
        // Four minutes of playFor is 24 ten-second steps, long enough for the replay to run to its
        // end.
        playFor(Duration.ofMinutes(4));
        assertEquals(View.VISIBLE, start.getVisibility()); // the replay reached its end
        // freshUser removed exp, so the 2 read here comes from the app's calls during the replay.
        assertEquals(2, b.get("users", me.get("id")).get("exp").getAsInt());

        a.findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        // The seeded share must show 3 likes after this like. The like is stored as a share_likes
        // row for share 711 and this user.
        assertTrue(texts(a.findViewById(R.id.tvNumOfLike)).contains("3 likes"));
        assertNotNull(ShareRowOf(b, "share_likes", 711, me));

        rate(a, "7.5");
        assertEquals("Rate (7.5)", ((ButtonFlat) a.findViewById(R.id.btnRate)).getText());
        assertEquals(7.5, ShareRowOf(b, "share_ratings", 711, me).get("rating").getAsDouble(), 0);

        a.findViewById(R.id.imgSharingAvatar).performClick();
        AppHost.settle();
        List<String> profile = AppHost.visibleTexts(find(a, OtherInfoDialog.class).getView());
        assertTrue(profile.toString(), profile.contains("Lan Nguyen") && profile.contains("United Kingdom"));
        // The expected follower count is taken from the follows table at assertion time, so
        // follows added earlier in the test are included.
        assertTrue(profile.contains("Number of follow : " + b.table("follows").stream().filter(f -> f.get("follow_id").getAsInt() == 2).count()));
    }

    @Test
    public void correctionCostsGold() throws Exception {
        JsonObject me = freshUser(b, "Curious", 100);
        HomeActivity a = openShare(me, "Part 3 on role models");
        a.findViewById(R.id.tvCorrection).performClick();
        AppHost.settle();
        assertNotNull(find(a, DialogResponse.class));
        // Starting from 100 gold, one correction leaves 90, so it costs 10.
        assertEquals(90, b.get("users", me.get("id")).get("point_total").getAsInt());
        assertTrue(texts(a.findViewById(R.id.tvCoint)).contains("Gold: 90"));
    }

    @Test
    public void correctionIsRefusedWithoutEnoughGold() throws Exception {
        // With 3 gold, below the 10 needed, no response dialog opens, an error dialog explains
        // why, and the balance stays at 3.
        JsonObject me = freshUser(b, "Broke", 3);
        HomeActivity a = openShare(me, "Part 3 on role models");
        a.findViewById(R.id.tvCorrection).performClick();
        AppHost.settle();
        assertNull(find(a, DialogResponse.class));
        assertEquals("You need 10 gold to view the correction.", errorMessage(a));
        assertEquals(3, b.get("users", me.get("id")).get("point_total").getAsInt());
    }

    @Test
    public void ownerEditsTheShareMessage() throws Exception {
        JsonObject owner = freshUser(b, "Author", 100);
        JsonObject share = ownShare(b, owner, "Short note.");
        HomeActivity a = openShare(owner, "Short note.");
        TextView more = a.findViewById(R.id.tvReadmore);
        // For the share's owner, the read-more text reads Edit and opens the editor.
        assertEquals("Edit", more.getText().toString());
        more.performClick();
        AppHost.settle();
        FullMessageAndEditDialog edit = find(a, FullMessageAndEditDialog.class);
        ((EditText) edit.getView().findViewById(R.id.edtMessage)).setText("Short note, now with a question: was I clear?");
        edit.getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        // The new message reaches the backend row and the detail screen without the detail being
        // reopened.
        assertEquals("Short note, now with a question: was I clear?", b.get("shares", share.get("id")).get("message").getAsString());
        assertEquals("Short note, now with a question: was I clear?", ((TextView) a.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void aRotationWithTheShareMessageOpenRebuildsTheStartScreen() throws Exception {
        rotateWithTheMessageOpen(freshUser(b, "Reader", 100), "hometown answers too short", FullMessageDialog.class);
    }

    @Test
    public void aRotationWithTheOwnersMessageEditorOpenRebuildsTheStartScreen() throws Exception {
        JsonObject owner = freshUser(b, "Author", 100);
        ownShare(b, owner, "Short note.");
        rotateWithTheMessageOpen(owner, "Short note.", FullMessageAndEditDialog.class);
    }

    /**
     * Opens the message dialog, recreates the activity and expects the dialog gone and the test
     * option screen visible. find ignores a dialog fragment whose dialog exists but is not
     * showing.
     */
    static void rotateWithTheMessageOpen(JsonObject user, String text, Class<? extends DialogFragment> dialog) throws Exception {
        ActivityController<HomeActivity> screen = AppHost.launchSignedIn(user.get("email").getAsString(), "secret12");
        openShare(screen.get(), text).findViewById(R.id.tvReadmore).performClick();
        AppHost.settle();
        assertNotNull(find(screen.get(), dialog));
        screen.recreate(); // a rotation
        AppHost.settle();
        assertNull(find(screen.get(), dialog));
        assertTrue(find(screen.get(), TestOptionFragment.class).isVisible());
    }

    // ---- helpers (shared with CommentFollowTest) --------------------------------------------

    /** A new account (a copy of the demo user's row with its own id, e-mail and name), as a precondition. */
    static JsonObject freshUser(Backend b, String name, int gold) {
        // Copies user 1, so the new account has every seeded column and the same sign-in password.
        // nextId keeps the id unique, and the e-mail and display name embed it, so two calls with
        // the same name still differ.
        JsonObject u = b.get("users", 1).deepCopy();
        int id = b.nextId();
        u.addProperty("id", id);
        u.addProperty("email", name.toLowerCase() + id + "@example.com");
        u.addProperty("display_name", name + " " + id);
        // point_total is the gold balance that the correction tests read.
        u.addProperty("point_total", gold);
        // exp is removed, so any experience value later seen on the row was written by the app's
        // calls.
        u.remove("exp");
        return b.insert("users", u);
    }

    /** A precondition: a submitted test of the user, a copy of a seeded one. */
    static JsonObject ownTest(Backend b, JsonObject user, int seededTest) {
        // The seeded test is deep-copied, so the seed stays unchanged; the copy gets a new id, the
        // user as owner, status 2 and the current time.
        JsonObject t = b.get("tests", seededTest).deepCopy();
        t.addProperty("id", b.nextId());
        t.add("user_id", user.get("id"));
        t.addProperty("status", 2);
        t.addProperty("created_at", Backend.now());
        return b.insert("tests", t);
    }

    /** A precondition: the user has shared a test (a copy of the demo user's Part 1 test). */
    static JsonObject ownShare(Backend b, JsonObject user, String message) {
        // The share's test comes from seeded test 704, and the share row links the user and that
        // test with zero likes.
        JsonObject t = ownTest(b, user, 704);
        t.addProperty("status", 5);
        JsonObject s = new JsonObject();
        s.add("user_id", user.get("id"));
        s.add("test_id", t.get("id"));
        s.addProperty("message", message);
        s.addProperty("likes", 0);
        return b.insert("shares", s);
    }

    /**
     * A precondition: the test as an older version of the app kept it on the device (its data folder already moved to
     * the app's own storage), its answers uploaded but the row not yet marked.
     */
    static void keptOnTheDevice(HomeActivity a, JsonObject user, JsonObject test) throws Exception {
        ShareUtils.saveChangeFolderData(a, true);
        DataBaseHelperV2 db = new DataBaseHelperV2(a);
        db.copyAssets();
        db.openDataBase();
        String id = test.get("id").getAsString();
        // The answer file path is built from the app's root path and the backend test id, the same
        // id that serverId carries below.
        JSONObject answer = new JSONObject().put("questionId", "1011").put("questionContent", "Where is your hometown?")
                .put("answerUrl", Utils.getRootPath(a) + "/icorrect_data/test_answers/test_" + id + "/q1011_round_0.mp3")
                .put("repeatTime", 0).put("duration", "00:16").put("timeDuration", 16).put("type", 1).put("cueCard", "").put("imageUrl", "");
        JSONObject question = new JSONObject().put("videoUrl", "https://backend.example/file?filename=q1011.mp4").put("repeatedVideo", "")
                .put("type", 3).put("testComponent", 1).put("questionText", "Where is your hometown?").put("questionType", 1)
                .put("questionId", "1011").put("topicIndex", 1).put("questionIndex", 0).put("isFollowUp", false)
                .put("listAnswer", new JSONArray().put(answer));
        TestModel kept = new TestModel();
        kept.setUserId(user.get("id").getAsString());
        kept.setType(1);
        kept.setStatus(0);
        kept.setIsShared(0);
        // serverId ties the local row to the backend test; the content JSON repeats it.
        kept.setServerId(test.get("id").getAsInt());
        kept.setTitle("Practice Part 1");
        kept.setDate("2025-05-21");
        kept.setContent(new JSONObject().put("serverId", test.get("id").getAsInt()).put("duration", 16)
                .put("listSentense", new JSONArray().put(question)).toString());
        db.getTestHelperV2().insertTest(kept);
        db.close();
    }

    /**
     * Inserts a follows row in which user_id follows followId.
     */
    static void follow(Backend b, JsonObject user, int followId) {
        JsonObject f = new JsonObject();
        f.add("user_id", user.get("id"));
        f.addProperty("follow_id", followId);
        b.insert("follows", f);
    }

    /**
     * Scans the whole table and returns the first row with this share id and user id, or null when
     * there is none.
     */
    static JsonObject ShareRowOf(Backend b, String table, int shareId, JsonObject user) {
        for (JsonObject r : b.table(table))
            if (r.get("share_id").getAsInt() == shareId && r.get("user_id").getAsInt() == user.get("id").getAsInt()) return r;
        return null;
    }

    static HomeActivity signIn(JsonObject user) throws Exception {
        // Every account made by freshUser keeps user 1's password, so this one password signs in
        // any of them.
        return (HomeActivity) AppHost.launchSignedIn(user.get("email").getAsString(), "secret12").get();
    }

    static HomeActivity openSocialSharing(JsonObject user) throws Exception {
        return openSocialSharing(signIn(user));
    }

    static HomeActivity openSocialSharing(HomeActivity a) {
        // Opens the social sharing screen from the side menu and waits for it to load.
        a.findViewById(R.id.lnSocialSharing).performClick();
        AppHost.settle();
        return a;
    }

    /** Signs in, searches the social sharing list for the text and opens the shared test whose row shows it. */
    static HomeActivity openShare(JsonObject user, String text) throws Exception {
        return openShare(signIn(user), text);
    }

    /** From the side menu: searches the social sharing list for the text and opens the shared test whose row shows it. */
    static HomeActivity openShare(HomeActivity a, String text) {
        openSocialSharing(a);
        // The all tab is searched, and rowWith matches the text anywhere in a row, not only in its
        // message.
        ListView list = showTab(a, 1, SocialSharingFragment.class);
        search(a, text);
        tapRow(list, rowWith(list, text));
        return a;
    }

    /** Rates the shared test shown in its detail. */
    static void rate(HomeActivity a, String value) {
        // Opens the rating box, types the value and submits; a value such as 6.5 is then shown
        // back as Rate (6.5).
        a.findViewById(R.id.btnRate).performClick();
        ((EditText) a.findViewById(R.id.edtRate)).setText(value);
        a.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle();
    }

    /** Types into the header's search bar and presses the keyboard's search key. */
    static void search(HomeActivity a, String text) {
        a.findViewById(R.id.imgSearch).performClick();
        EditText field = a.findViewById(R.id.edtSearch);
        field.setText(text);
        // Sends the search action straight to the field, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
    }

    /** Swipes the social sharing pager to a tab and gives that tab's list. */
    static ListView showTab(HomeActivity a, int tab, Class<? extends Fragment> page) {
        ((ViewPager) a.findViewById(R.id.pagerSharing)).setCurrentItem(tab);
        AppHost.settle();
        // Every tab's list uses the same id, so the page class decides which list is returned.
        return find(a, page).getView().findViewById(R.id.lvSocialSharing);
    }

    /** The shown fragment or dialog of that class, looked up through the fragment managers. */
    static <T> T find(HomeActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager(), type);
    }

    static <T> T find(FragmentManager fm, Class<T> type) {
        // Searches depth-first through the manager's fragments in order, descending only into
        // added fragments. A dialog fragment matches while its dialog is not yet created or is
        // showing, so a dismissed dialog left in the manager is never returned; null when nothing
        // matches.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null
                    || ((DialogFragment) f).getDialog().isShowing())) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Presses OK on the confirmation dialog shown. */
    static void confirm(HomeActivity a) {
        // Throws NullPointerException when no confirmation dialog is showing.
        find(a, ConfirmDialog.class).getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
    }

    static String errorMessage(HomeActivity a) {
        ErrorDialog error = find(a, ErrorDialog.class);
        // Gives null when no error dialog is showing, so tests can assert its absence.
        return error == null ? null : ((TextView) error.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    /**
     * Joins each row's texts with List.toString and checks containment, so the text may be part of
     * a single string. The first matching index wins, and a miss throws with the texts of every
     * row.
     */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).toString().contains(text)) return i;
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    static void tapRow(ListView list, int i) {
        // Passes a freshly built row view and an id of 0; the app's click handling receives the
        // position.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        AppHost.settle();
    }

    /** The texts of a view, or of every row of a list (not only the rows on screen). */
    static List<String> texts(View v) {
        // Views that are not lists go straight to visibleTexts; a list's rows are each built from
        // the adapter without a recycled view.
        if (!(v instanceof ListView)) return AppHost.visibleTexts(v);
        ListView list = (ListView) v;
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(AppHost.visibleTexts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    static List<String> messages(List<String> texts, String... candidates) {
        List<String> out = new java.util.ArrayList<>();
        // A text is added once for each candidate it starts with, in the order of the texts.
        for (String t : texts) for (String c : candidates) if (t.startsWith(c)) out.add(t);
        return out;
    }

    /** Lets the media play: the clock runs on, then the app's calls answer. */
    static void playFor(Duration time) {
        // Runs the main looper in ten-second steps, rounding up: 4 minutes gives 24 steps, and 15
        // seconds gives two steps, or 20 seconds; settle then lets the backend answers arrive.
        for (long s = 0; s < time.getSeconds(); s += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.settle();
    }
}
