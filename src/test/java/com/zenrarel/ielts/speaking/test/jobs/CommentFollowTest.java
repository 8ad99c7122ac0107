/*
 * Seeds a freshly started Backend with users, shares, comments and follows, opens the app through
 * the SharingTest helpers, taps views, then checks both what the screens show and which rows the
 * Backend tables hold. After each click AppHost.settle runs the pending work so the following
 * asserts see the result. The comment tests reach list rows and their long-press menus through
 * local helpers that bind adapter views directly, and read notifications and follows straight from
 * the Backend tables. The follow tests cover the Following and Followers tabs, another user's
 * profile dialog, and the Gold cost once the free follow limit is reached.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.confirm;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.errorMessage;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.find;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.follow;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.freshUser;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.openShare;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.openSocialSharing;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.ownShare;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.rowWith;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.search;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.showTab;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.signIn;
import static com.zenrarel.ielts.speaking.test.jobs.SharingTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogEditComment;
import com.zenrarel.ielts.speaking.test.dialog.DialogListMainComment;
import com.zenrarel.ielts.speaking.test.dialog.DialogListSubComment;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.fragment.ListFollowFragment;
import com.zenrarel.ielts.speaking.test.fragment.ListFollowMeFragment;
import com.zenrarel.ielts.speaking.test.fragment.MycoinFragment;
import com.zenrarel.ielts.speaking.test.fragment.SocialSharingFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** Comments and replies on a shared test, and following other learners, driven from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class CommentFollowTest {
    /**
     * Backend that each test seeds and then inspects; setUp assigns it before every test, and the
     * instance helpers below read it.
     */
    Backend b;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        b = Backend.start();
    }

    // ---- job 4: comments and replies --------------------------------------------------------

    @Test
    public void commentsListPostLikeEditAndDelete() throws Exception {
        // The third argument to freshUser is the starting Gold (point_total), as the balance
        // checks in the thank and follow tests show. For example, 100 drops to 95 after a 5 Gold
        // payment.
        JsonObject owner = freshUser(b, "Owner", 100), me = freshUser(b, "Critic", 100);
        JsonObject share = ownShare(b, owner, "Comment on my answers, please.");
        // Both seeded comments are top level (parentId 0) and come from the existing users 2 and
        // 3, so the list starts with exactly two rows.
        comment(b, share, 0, 2, "Clear answers.");
        comment(b, share, 0, 3, "Add an example to each answer.");
        HomeActivity a = openShare(me, "Comment on my answers, please.");
        a.findViewById(R.id.btnComment).performClick();
        AppHost.settle();
        DialogListMainComment dialog = find(a, DialogListMainComment.class);
        ListView list = dialog.getView().findViewById(R.id.lvListComment);
        assertEquals(2, list.getCount());

        EditText field = dialog.getView().findViewById(R.id.edtComment);
        // The whitespace-only text is sent first. The count of 3 checked after the real send, one
        // more than the seeded two, shows that this send added nothing.
        field.setText("   ");
        dialog.getView().findViewById(R.id.btnSend).performClick(); // a blank comment is not sent
        field.setText("Your fluency is good.");
        dialog.getView().findViewById(R.id.btnSend).performClick();
        AppHost.settle();
        assertEquals(3, list.getCount());
        // The comment counter label follows the list and reads 3 after the post.
        assertEquals(List.of("3"), texts(dialog.getView().findViewById(R.id.tvNumOfComment)));
        JsonObject mine = b.find("comments", "message", "Your fluency is good.");
        assertEquals(me.get("id"), mine.get("user_id"));
        assertEquals(3, commentsOn(share));
        // The share owner gets the notification. Its message names the commenter by the name
        // passed to freshUser followed by that user's id.
        JsonObject told = lastNotification(owner);
        assertEquals(22, told.getAsJsonObject("pay_load").get("type").getAsInt());
        assertEquals("Critic " + me.get("id").getAsInt() + " commented on your shared test.", told.get("message").getAsString());

        // row binds a fresh view for the matching position, so the click and the later label check
        // both act on that same view instance.
        View row = row(list, "Clear answers.");
        row.findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        assertEquals("1 like", ((ButtonFlat) row.findViewById(R.id.btnLike)).getText());
        // Counts only this user's likes, so exactly one comment_likes row means one tap recorded
        // one like.
        assertEquals(1, b.table("comment_likes").stream().filter(l -> l.get("user_id").equals(me.get("id"))).count());

        // The long-press menu of the user's own comment offers Edit, which opens
        // DialogEditComment.
        popup(list, "Your fluency is good.").findViewById(R.id.tvEdit).performClick();
        AppHost.settle();
        DialogEditComment edit = find(a, DialogEditComment.class);
        ((EditText) edit.getView().findViewById(R.id.edtComment)).setText("Your fluency is good, but slow down a little.");
        edit.getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        // The edit is checked in the Backend by the comment's id as well as in the list text.
        assertEquals("Your fluency is good, but slow down a little.", b.get("comments", mine.get("id")).get("message").getAsString());
        assertTrue(texts(list).contains("Your fluency is good, but slow down a little."));

        // After the edit the row is looked up by the start of its new message.
        popup(list, "Your fluency is good, but").findViewById(R.id.tvDelete).performClick();
        AppHost.settle();
        assertEquals(2, list.getCount());
        assertEquals(List.of("2"), texts(dialog.getView().findViewById(R.id.tvNumOfComment)));
        // Deleting removes the Backend row, not just the list entry. The counter drops back to 2.
        assertNull(b.find("comments", "id", mine.get("id")));
    }

    @Test
    public void repliesListPostLikeEditAndDelete() throws Exception {
        JsonObject owner = freshUser(b, "Speaker", 100), me = freshUser(b, "Replier", 100);
        JsonObject share = ownShare(b, owner, "Replies welcome.");
        // The parent is a top-level comment by user 2, and the owner's reply under it points at
        // the parent's id.
        JsonObject parent = comment(b, share, 0, 2, "Which part was hardest?");
        comment(b, share, parent.get("id").getAsInt(), owner.get("id").getAsInt(), "Part 2, the cue card.");
        HomeActivity a = openShare(me, "Replies welcome.");
        a.findViewById(R.id.btnComment).performClick();
        AppHost.settle();
        ListView comments = find(a, DialogListMainComment.class).getView().findViewById(R.id.lvListComment);
        View parentRow = row(comments, "Which part was hardest?");
        parentRow.findViewById(R.id.btnReply).performClick();
        AppHost.settle();

        DialogListSubComment replies = find(a, DialogListSubComment.class);
        ListView list = replies.getView().findViewById(R.id.lvListSubComment);
        // The reply list shows the parent comment first, then its replies in order.
        assertEquals(List.of("Which part was hardest?", "Part 2, the cue card."), messagesOf(list));
        ((EditText) replies.getView().findViewById(R.id.edtComment)).setText("Mine too, I ran out of ideas.");
        replies.getView().findViewById(R.id.btnSend).performClick();
        AppHost.settle();
        JsonObject reply = b.find("comments", "message", "Mine too, I ran out of ideas.");
        // A reply sent from this dialog takes the parent comment's id as its parent_id.
        assertEquals(parent.get("id"), reply.get("parent_id"));
        assertEquals(3, list.getCount());
        // The parent row's reply label now counts both the owner's reply and the new one.
        assertEquals("2 reply", ((ButtonFlat) parentRow.findViewById(R.id.btnReply)).getText());
        // User 2, who wrote the parent comment, receives the reply notification.
        assertEquals(31, lastNotification(b.get("users", 2)).getAsJsonObject("pay_load").get("type").getAsInt());

        row(list, "Part 2, the cue card.").findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        assertEquals(1, b.table("comment_likes").stream().filter(l -> l.get("user_id").equals(me.get("id"))).count());

        popup(list, "Mine too").findViewById(R.id.tvEdit).performClick();
        AppHost.settle();
        DialogEditComment edit = find(a, DialogEditComment.class);
        ((EditText) edit.getView().findViewById(R.id.edtComment)).setText("Mine too, I stopped after a minute.");
        edit.getView().findViewById(R.id.btnOk).performClick();
        AppHost.settle();
        assertEquals("Mine too, I stopped after a minute.", b.get("comments", reply.get("id")).get("message").getAsString());
        // The edited reply stays third, after the parent and the owner's reply.
        assertEquals("Mine too, I stopped after a minute.", messagesOf(list).get(2));

        popup(list, "Mine too").findViewById(R.id.tvDelete).performClick();
        AppHost.settle();
        assertNull(b.find("comments", "id", reply.get("id")));
        // Deleting the reply leaves the list as it was before the post.
        assertEquals(List.of("Which part was hardest?", "Part 2, the cue card."), messagesOf(list));
    }

    @Test
    public void ownerThanksACommenterWithGold() throws Exception {
        JsonObject owner = freshUser(b, "Grateful", 100), helper = freshUser(b, "Helper", 100);
        JsonObject share = ownShare(b, owner, "Thanks for any tips.");
        // The helper writes the comment that the owner then thanks.
        comment(b, share, 0, helper.get("id").getAsInt(), "Speak a little slower.");
        HomeActivity a = openShare(owner, "Thanks for any tips.");
        a.findViewById(R.id.btnComment).performClick();
        AppHost.settle();
        ListView list = find(a, DialogListMainComment.class).getView().findViewById(R.id.lvListComment);
        View row = row(list, "Speak a little slower.");
        row.findViewById(R.id.btnThank).performClick();
        AppHost.settle();
        // Thanking asks for confirmation first, and the toast and transfer follow the confirm.
        confirm(a);
        assertEquals("Thank you has been sent.", ShadowToast.getTextOfLatestToast());
        // 5 Gold moves from the owner to the commenter: 100 becomes 95 for the owner and 100
        // becomes 105 for the helper.
        assertEquals(95, b.get("users", owner.get("id")).get("point_total").getAsInt());
        assertEquals(105, b.get("users", helper.get("id")).get("point_total").getAsInt());
        assertEquals(33, lastNotification(helper).getAsJsonObject("pay_load").get("type").getAsInt());
        // The Gold label in the menu is refreshed to the owner's new balance.
        assertTrue(texts(a.findViewById(R.id.tvCoint)).contains("Gold: 95"));
    }

    @Test
    public void thankWithoutEnoughGoldOffersFreeGold() throws Exception {
        // The owner starts with 5 Gold, the same amount the thank in the test above moves, and
        // that is already treated as not enough.
        JsonObject owner = freshUser(b, "Poor", 5), helper = freshUser(b, "Tipper", 100);
        JsonObject share = ownShare(b, owner, "No gold to give.");
        comment(b, share, 0, helper.get("id").getAsInt(), "Good pronunciation.");
        HomeActivity a = openShare(owner, "No gold to give.");
        a.findViewById(R.id.btnComment).performClick();
        AppHost.settle();
        ListView list = find(a, DialogListMainComment.class).getView().findViewById(R.id.lvListComment);
        row(list, "Good pronunciation.").findViewById(R.id.btnThank).performClick();
        AppHost.settle();
        assertTrue(texts(find(a, ConfirmDialog.class).getView()).contains("You do not have enough Gold to say thank you. Get free Gold now?"));
        // Confirming the offer opens MycoinFragment. The balance is unchanged and no
        // comment_thanks row is written.
        confirm(a);
        assertNotNull(find(a, MycoinFragment.class));
        assertEquals(5, b.get("users", owner.get("id")).get("point_total").getAsInt());
        assertEquals(0, b.table("comment_thanks").stream().filter(t -> t.get("user_id").equals(owner.get("id"))).count());
    }

    @Test
    public void ownerHidesAnotherUsersComment() throws Exception {
        JsonObject owner = freshUser(b, "Moderator", 100);
        JsonObject share = ownShare(b, owner, "Be kind.");
        // A comment by user 3, not the owner, on the owner's share.
        JsonObject rude = comment(b, share, 0, 3, "Boring.");
        HomeActivity a = openShare(owner, "Be kind.");
        a.findViewById(R.id.btnComment).performClick();
        AppHost.settle();
        ListView list = find(a, DialogListMainComment.class).getView().findViewById(R.id.lvListComment);
        View menu = popup(list, "Boring.");
        // On someone else's comment the owner's menu hides Edit and relabels the delete item as
        // Hide comment.
        assertEquals(View.GONE, menu.findViewById(R.id.tvEdit).getVisibility());
        assertEquals("Hide comment", texts(menu.findViewById(R.id.tvDelete)).get(0));
        menu.findViewById(R.id.tvDelete).performClick();
        AppHost.settle();
        // Hiding removes the comment row from the Backend, so the list becomes empty.
        assertNull(b.find("comments", "id", rude.get("id")));
        assertEquals(0, list.getCount());
    }

    // ---- job 5: following --------------------------------------------------------------------

    @Test
    public void followingAndFollowersSearchUnfollowAndFollowBack() throws Exception {
        JsonObject me = freshUser(b, "Social", 100);
        // The user follows users 2 and 3, and users 1 and 2 follow the user back. This gives two
        // Following rows and two Followers rows, with user 2 on both sides.
        follow(b, me, 2);
        follow(b, me, 3);
        follow(b, b.get("users", 1), me.get("id").getAsInt());
        follow(b, b.get("users", 2), me.get("id").getAsInt());
        HomeActivity a = signIn(me);
        a.findViewById(R.id.lnMyFollow).performClick();
        AppHost.settle();
        ListView following = find(a, ListFollowFragment.class).getView().findViewById(R.id.lvFollower);
        // texts gives each row's button label and then the name, in list order.
        assertEquals(List.of("Unfollow", "Lan Nguyen", "Unfollow", "Class Student"), texts(following));
        // The tab title carries the Following count.
        assertTrue(texts(a.findViewById(R.id.tabFollowing)).contains("FOLLOWING (2)"));

        // Searching "Lan" narrows the list to the one matching name.
        search(a, "Lan");
        assertEquals(List.of("Unfollow", "Lan Nguyen"), texts(following));
        // Closing search brings back the full list, which the next step needs to find Class
        // Student.
        a.findViewById(R.id.imgClose).performClick();
        AppHost.settle();

        // Unfollow goes through a confirm dialog before the toast and the Backend change.
        following.getAdapter().getView(rowWith(following, "Class Student"), null, following).findViewById(R.id.btnUnfollow).performClick();
        AppHost.settle();
        confirm(a);
        assertEquals("Unfollow successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Unfollow", "Lan Nguyen"), texts(following));
        assertFalse(follows(me, 3));
        // The tab count drops from 2 to 1 along with the row.
        assertTrue(texts(a.findViewById(R.id.tabFollowing)).contains("FOLLOWING (1)"));

        ((ViewPager) a.findViewById(R.id.pagerListFollow)).setCurrentItem(1);
        AppHost.settle();
        ListView followers = find(a, ListFollowMeFragment.class).getView().findViewById(R.id.lvFollowme);
        // Demo Learner, whom the user doesn't follow, shows Follow, while Lan Nguyen, still
        // followed, shows Unfollow.
        assertEquals(List.of("Follow", "Demo Learner", "Unfollow", "Lan Nguyen"), texts(followers));
        View demo = followers.getAdapter().getView(rowWith(followers, "Demo Learner"), null, followers);
        // The same btnUnfollow view follows back here with no confirm step. Its label then flips
        // to Unfollow and the Following count returns to 2.
        demo.findViewById(R.id.btnUnfollow).performClick();
        AppHost.settle();
        assertEquals("Follow successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("Unfollow", ((ButtonFlat) demo.findViewById(R.id.btnUnfollow)).getText());
        assertTrue(follows(me, 1));
        assertTrue(texts(a.findViewById(R.id.tabFollowing)).contains("FOLLOWING (2)"));
    }

    @Test
    public void followersSearchAsksTheService() throws Exception {
        JsonObject me = freshUser(b, "Popular", 100);
        follow(b, b.get("users", 1), me.get("id").getAsInt());
        follow(b, b.get("users", 2), me.get("id").getAsInt());
        HomeActivity a = signIn(me);
        a.findViewById(R.id.lnMyFollow).performClick();
        AppHost.settle();
        ((ViewPager) a.findViewById(R.id.pagerListFollow)).setCurrentItem(1);
        AppHost.settle();
        // The lowercase query still finds Demo Learner among the followers.
        search(a, "demo");
        ListView followers = find(a, ListFollowMeFragment.class).getView().findViewById(R.id.lvFollowme);
        assertEquals(List.of("Follow", "Demo Learner"), texts(followers));
    }

    @Test
    public void anotherUsersProfileShowsThemFollowsAndUnfollows() throws Exception {
        JsonObject me = freshUser(b, "Newcomer", 100);
        HomeActivity a = openSocialSharing(me);
        // The search on tab 1 finds a share by user 3, whose avatar opens that user's profile.
        ListView list = showTab(a, 1, SocialSharingFragment.class);
        search(a, "role models");
        list.getAdapter().getView(rowWith(list, "Part 3 on role models"), null, list).findViewById(R.id.rlAvatar).performClick();
        AppHost.settle();
        OtherInfoDialog profile = find(a, OtherInfoDialog.class);
        List<String> shown = texts(profile.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Class Student", "India", "Follow")));
        // The expected follower count is read from the follows table before the user follows.
        String followers = "Number of follow : " + followersOf(3);
        assertTrue(shown.contains(followers));

        profile.getView().findViewById(R.id.btnUpdateProfile).performClick();
        AppHost.settle();
        assertEquals("Follow successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(me, 3));
        shown = texts(profile.getView());
        // followersOf is read again after the follow, so the label must match the count that
        // includes the new row.
        assertTrue(shown.contains("Unfollow") && shown.contains("Number of follow : " + followersOf(3)));
        // While under the free limit, following costs no Gold.
        assertEquals(100, b.get("users", me.get("id")).get("point_total").getAsInt()); // under the limit: free

        // The same button now unfollows, and that asks for confirmation first.
        profile.getView().findViewById(R.id.btnUpdateProfile).performClick();
        AppHost.settle();
        confirm(a);
        assertEquals("Unfollow successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(follows(me, 3));
        assertTrue(texts(profile.getView()).contains("Follow"));
    }

    @Test
    public void followPastTheFreeLimitCostsGold() throws Exception {
        JsonObject me = freshUser(b, "Collector", 100);
        HomeActivity a = followAnAuthorPastTheLimit(me);
        assertTrue(texts(find(a, ConfirmDialog.class).getView()).contains(
                "You have reached the limit of free follows. Do you want to pay 5 Golds to follow this person?"));
        confirm(a);
        assertTrue(follows(me, 3));
        // Paying past the limit takes 5 Gold: 100 becomes 95, and the menu's Gold label shows it.
        assertEquals(95, b.get("users", me.get("id")).get("point_total").getAsInt());
        assertTrue(texts(a.findViewById(R.id.tvCoint)).contains("Gold: 95"));
    }

    @Test
    public void followPastTheLimitWithoutGoldLeadsToFreeGold() throws Exception {
        // With 2 Gold, less than the 5 asked, the dialog points to Free Golds instead of paying.
        JsonObject me = freshUser(b, "Thrifty", 2);
        HomeActivity a = followAnAuthorPastTheLimit(me);
        assertTrue(texts(find(a, ConfirmDialog.class).getView()).contains("You have reached the limit of free follows. You need to pay 5 Golds"
                + " to follow this person! Please access Free Golds to earn more Gold"));
        confirm(a);
        // Confirming opens MycoinFragment, and no follow row is added.
        assertNotNull(find(a, MycoinFragment.class));
        assertFalse(follows(me, 3));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** With the free follows used up, the user taps Follow on a share author's profile. */
    HomeActivity followAnAuthorPastTheLimit(JsonObject me) throws Exception {
        // Runs the same path as the profile test, but from a user who is already at the limit. It
        // leaves the resulting ConfirmDialog open, and the caller answers it.
        followUpToTheLimit(me);
        HomeActivity a = openSocialSharing(me);
        ListView list = showTab(a, 1, SocialSharingFragment.class);
        search(a, "role models");
        list.getAdapter().getView(rowWith(list, "Part 3 on role models"), null, list).findViewById(R.id.rlAvatar).performClick();
        AppHost.settle();
        find(a, OtherInfoDialog.class).getView().findViewById(R.id.btnUpdateProfile).performClick();
        AppHost.settle();
        return a;
    }

    /** A precondition: a comment (parentId 0) or a reply on the share, by the user with that id. */
    static JsonObject comment(Backend b, JsonObject share, int parentId, int userId, String message) {
        // Writes the row straight into the Backend without going through the app. The share's id
        // is copied in as share_id, and insert's result is returned so callers can read the new
        // comment's id.
        JsonObject c = new JsonObject();
        c.add("share_id", share.get("id"));
        c.addProperty("parent_id", parentId);
        c.addProperty("user_id", userId);
        c.addProperty("message", message);
        return b.insert("comments", c);
    }

    /** A precondition: the user already follows as many people as the free limit allows. */
    void followUpToTheLimit(JsonObject me) {
        // Reads the limit from the seed's config. Each loop creates a new user with 0 Gold and
        // follows them, so the user ends with exactly that many follows. A limit of 0 adds none.
        int limit = b.seed.getAsJsonObject("config").get("limit_of_follow").getAsInt();
        for (int i = 0; i < limit; i++) follow(b, me, freshUser(b, "Pal", 0).get("id").getAsInt());
    }

    long commentsOn(JsonObject share) {
        // Matches share_id to the share's id with JsonElement equality.
        return b.table("comments").stream().filter(c -> c.get("share_id").equals(share.get("id"))).count();
    }

    JsonObject lastNotification(JsonObject user) {
        // Walks the notifications table in order and keeps the last row for this user. It returns
        // null when the user has none.
        JsonObject last = null;
        for (JsonObject n : b.table("notifications")) if (n.get("user_id").equals(user.get("id"))) last = n;
        return last;
    }

    boolean follows(JsonObject user, int followId) {
        // user_id is compared as a JSON element, and follow_id as an int against the given id.
        return b.table("follows").stream().anyMatch(f -> f.get("user_id").equals(user.get("id")) && f.get("follow_id").getAsInt() == followId);
    }

    long followersOf(int userId) {
        // Counts the follows rows whose follow_id is the given user, which is that user's follower
        // count.
        return b.table("follows").stream().filter(f -> f.get("follow_id").getAsInt() == userId).count();
    }

    /** The row of the list that shows the text, as the list's adapter binds it. */
    static View row(ListView list, String text) {
        // Passing null as convertView makes the adapter inflate a new view, which is not the one
        // on screen.
        return list.getAdapter().getView(rowWith(list, text), null, list);
    }

    /** Long-presses the row that shows the text and gives the menu that pops up. */
    static View popup(ListView list, String text) {
        int i = rowWith(list, text);
        // Calls the list's long-click listener directly with a bound view, the row's position and
        // an id of 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, 0);
        // Settling first lets the menu show, so the latest popup window read from the application
        // shadow is this one.
        AppHost.settle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return menu.getContentView();
    }

    static List<String> messagesOf(ListView list) {
        // Collects the tvContent text of every row in adapter order, skipping labels such as
        // button texts.
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            out.add(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvContent)).getText().toString());
        return out;
    }
}
