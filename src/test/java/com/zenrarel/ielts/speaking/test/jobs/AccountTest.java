/*
 * Drives the app's real screens under Robolectric against the running backend, from launch through
 * sign-up, e-mail sign-in, Smart Lock, Google and Facebook sign-in, password reset and change, and
 * log-out. Each test starts with AppHost.prepare, launches the launcher activity, acts through the
 * helpers at the bottom, and checks both the screen and the backend's tables. click and
 * AppHost.settle run the main looper until background HTTP calls finish, so assertions after them
 * see the app's answer. Tests that edit the shared seed config put it back in a finally block so
 * later tests see the normal config.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogChangePassword;
import com.zenrarel.ielts.speaking.test.dialog.DialogNotifyMainTain;
import com.zenrarel.ielts.speaking.test.dialog.DialogOldVersion;
import com.zenrarel.ielts.speaking.test.dialog.ErrorDialog;
import com.zenrarel.ielts.speaking.test.dialog.WebViewDialog;
import com.zenrarel.ielts.speaking.test.fragment.ForgotPassStep1Fragment;
import com.zenrarel.ielts.speaking.test.fragment.ForgotPassStep2Fragment;
import com.zenrarel.ielts.speaking.test.fragment.SignInFragment;
import com.zenrarel.ielts.speaking.test.fragment.SignUpFragment;
import com.zenrarel.ielts.speaking.test.fragment.TestOptionFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkHomeFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import backend.Backend;

/** Jobs of the start, the account and its sign-in ways, from the app's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The running backend, used to read and change its tables, tokens and seed config directly.
     */
    Backend backend;

    @Before
    public void setUp() throws Exception {
        // prepare comes first so the log writer and media devices are reset before the app starts;
        // Backend.start then supplies the handle.
        AppHost.prepare();
        backend = Backend.start();
    }

    // ---- job 1: start ----

    @Test
    public void storedTokenStartsOnHomeWithTheUsersMenu() throws Exception {
        // Signing in first stores a token, so the launch below starts as a returning user without
        // the sign-in screen.
        AppHost.launchSignedIn("lan@example.com", "secret12");
        JsonObject lan = backend.find("users", "email", "lan@example.com");
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("type", 17);
        backend.notify(lan, "Your deposit has arrived.", payLoad);
        HomeActivity home = (HomeActivity) AppHost.launch(null).get(); // the next start, token stored

        assertTrue(content(home) instanceof TestOptionFragment);
        assertEquals("Lan Nguyen", text(home, R.id.tvDisplayName));
        // The expected labels are built from the backend's own row, so the seed values can change
        // without editing these assertions.
        assertEquals("Gold: " + lan.get("point_total").getAsInt(), text(home, R.id.tvCoint));
        // startsWith, because the test fixes only the text up to the amount.
        assertTrue(text(home, R.id.tvWallet).startsWith("Diamonds: " + lan.get("usd").getAsDouble()));
        // unread counts this user's status-0 notifications in the backend, including the one sent
        // just above.
        assertEquals(String.valueOf(unread(lan)), text(home, R.id.tvNotify));
        assertNotNull(((ImageView) home.findViewById(R.id.imgAvatar)).getDrawable());
        assertEquals("https://backend.example/file?filename=", ShareUtils.getFileDomain(home));
    }

    @Test
    public void homeworkCodesStartOnTheHomeworkHome() throws Exception {
        // The seeded student account lands on HomeworkHomeFragment rather than TestOptionFragment.
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn("student@example.com", "secret12").get();
        assertTrue(content(home) instanceof HomeworkHomeFragment);
    }

    @Test
    public void maintenanceAnswerShowsTheNoticeOnce() throws Exception {
        // The finally block removes the flag again, so later tests in the same process see no
        // maintenance.
        config().addProperty("maintenance", 1);
        try {
            HomeActivity home = (HomeActivity) AppHost.launch(null).get(); // app-config answers 503
            type(home, R.id.edEmail, "demo@example.com");
            type(home, R.id.edPassword, "secret12");
            click(home.findViewById(R.id.btnSignIn)); // and so does the sign-in
            // Exactly one notice, although both the app-config request and the sign-in were
            // answered with maintenance.
            assertEquals(1, dialogs(home, DialogNotifyMainTain.class));
            assertTrue(AppHost.visibleTexts(dialog(home, DialogNotifyMainTain.class).getView())
                    .contains(home.getString(R.string.noti_maintain)));
        } finally {
            config().remove("maintenance");
        }
    }

    @Test
    public void newerVersionAsksForTheUpdateRequiredOrNot() throws Exception {
        // The original values are kept so the finally block can restore both keys.
        String current = config().get("current_version").getAsString(), required = config().get("require_update_version").getAsString();
        config().addProperty("current_version", "1.1");
        try {
            HomeActivity home = (HomeActivity) AppHost.launch(null).get(); // this build (1.0) is on the required list
            // While the build is on the required list, the cancel button is hidden and the update
            // cannot be skipped.
            assertEquals(View.GONE, dialog(home, DialogOldVersion.class).getView().findViewById(R.id.btnCancel).getVisibility());

            // With the required version below this build, the update becomes optional and cancel
            // shows.
            config().addProperty("require_update_version", "0.9");
            home = (HomeActivity) AppHost.launch(null).get();
            View cancel = dialog(home, DialogOldVersion.class).getView().findViewById(R.id.btnCancel);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            click(dialog(home, DialogOldVersion.class).getView().findViewById(R.id.btnUpdate));
            // The update button opens the store page for this package through a market URI.
            assertEquals("market://details?id=com.zenrarel.ielts.speaking.test", shadowOf(home).getNextStartedActivity().getDataString());

            config().addProperty("current_version", "1.0.0"); // this build's version, in three parts
            // A current version equal to this build, written in three parts, brings up no update
            // dialog at all.
            assertEquals(0, dialogs((HomeActivity) AppHost.launch(null).get(), DialogOldVersion.class));
        } finally {
            config().addProperty("current_version", current);
            config().addProperty("require_update_version", required);
        }
    }

    // ---- job 2: sign up, sign in ----

    @Test
    public void signUpWithEmailShowsTermsThenSignsIn() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launch(null).get();
        click(home.findViewById(R.id.tvSignIn)); // "Sign up"
        assertTrue(content(home) instanceof SignUpFragment);

        click(home.findViewById(R.id.tvTermOfUse));
        WebViewDialog terms = dialog(home, WebViewDialog.class);
        // The terms dialog loads exactly the term_of_use URL from the backend's config.
        assertEquals(config().get("term_of_use").getAsString(), shadowOf((WebView) terms.getView().findViewById(R.id.wvDistributor)).getLastLoadedUrl());
        // The terms dialog is closed first, so the fields typed next belong to the sign-up screen.
        click(terms.getView().findViewById(R.id.imgLeftAction));

        String email = fresh();
        type(home, R.id.edEmail, email);
        type(home, R.id.edPassword, "secret34");
        type(home, R.id.edReTypePass, "secret34");
        click(home.findViewById(R.id.btnSignUp));

        assertTrue(content(home) instanceof TestOptionFragment);
        // The backend keeps the password as typed, so the stored row can be compared directly.
        assertEquals("secret34", backend.find("users", "email", email).get("password").getAsString());
        assertEquals(email.substring(0, email.indexOf('@')), text(home, R.id.tvDisplayName));
    }

    @Test
    public void signInWithEmailReachesHome() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn("demo@example.com", "secret12").get();
        assertTrue(content(home) instanceof TestOptionFragment);
        // The stored access token must map, in the backend's token table, to the demo user's row.
        assertEquals(backend.find("users", "email", "demo@example.com"), backend.tokens.get(ShareUtils.getAccesToken(home)));
        assertEquals(0, dialogs(home, ErrorDialog.class)); // Smart Lock's save went as far as the client allows, silently
        assertEquals("Demo Learner", text(home, R.id.tvDisplayName));
    }

    @Test
    public void smartLockAnswerSignsInWithTheSavedCredential() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launch(null).get(); // the sign-in screen asks Smart Lock, through the GMS client
        assertTrue(content(home) instanceof SignInFragment);
        Credential saved = new Credential.Builder("demo@example.com").setPassword("secret12").build();
        // Feeds a Smart Lock read result holding the saved credential, as if the user had picked
        // it; settle lets the sign-in request finish.
        shadowOf(home).callOnActivityResult(UrlHelper.RC_READ, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, saved));
        AppHost.settle();
        assertTrue(content(home) instanceof TestOptionFragment);
        assertEquals("Demo Learner", text(home, R.id.tvDisplayName));
    }

    @Test
    public void signInAndSignUpMistakesShowTheirMessages() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launch(null).get();
        click(home.findViewById(R.id.btnSignIn));
        // An empty e-mail is caught on the screen with a toast, before any request.
        assertEquals(home.getString(R.string.emailNull), ShadowToast.getTextOfLatestToast());

        type(home, R.id.edEmail, "demo@example.com");
        type(home, R.id.edPassword, "wrong-one");
        click(home.findViewById(R.id.btnSignIn));
        // The backend's own message is what the error dialog shows.
        assertEquals("These credentials do not match our records.", errorText(home));
        assertTrue(content(home) instanceof SignInFragment);
        // A failed sign-in leaves no access token stored.
        assertEquals("", ShareUtils.getAccesToken(home));
        // Dismissing it matters: dialog() returns the first added ErrorDialog, so an old one left
        // open would be read in place of the next message.
        click(dialog(home, ErrorDialog.class).getView().findViewById(R.id.btnOk));

        click(home.findViewById(R.id.tvSignIn));
        type(home, R.id.edEmail, "lan@example.com");
        type(home, R.id.edPassword, "secret34");
        type(home, R.id.edReTypePass, "secret34");
        click(home.findViewById(R.id.btnSignUp));
        assertEquals("The email has already been taken.", errorText(home));
    }

    // ---- job 3: Google and Facebook ----

    @Test
    public void signInWithGoogleLandsOnHome() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launch(null).get();
        click(home.findViewById(R.id.lnLoginGoogle));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The click starts Google's sign-in hub activity for a result; the test answers in its
        // place.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.getComponent().getClassName());

        String email = fresh();
        Intent answer = new Intent().putExtra("googleSignInAccount", googleAccount(email)); // the Google service's answer
        // receiveResult hands the answer back to whatever started that intent, as the Google
        // service would.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, answer);
        AppHost.settle();

        assertTrue(content(home) instanceof TestOptionFragment);
        // Signing in with an unknown Google e-mail creates the account on the backend.
        assertNotNull(backend.find("users", "email", email));
        assertEquals(email.substring(0, email.indexOf('@')), text(home, R.id.tvDisplayName));
    }

    @Test
    public void googleCancelStaysOnSignInAndFailureSaysSo() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launch(null).get();
        click(home.findViewById(R.id.lnLoginGoogle));
        Intent hub = shadowOf(home).getNextStartedActivityForResult().intent;
        // 12501 is Google Sign-In's cancelled status and must not raise an error dialog; 12500,
        // its failed status, must.
        shadowOf(home).receiveResult(hub, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        AppHost.settle();
        assertTrue(content(home) instanceof SignInFragment);
        assertEquals(0, dialogs(home, ErrorDialog.class));

        click(home.findViewById(R.id.lnLoginGoogle));
        hub = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(hub, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12500)));
        AppHost.settle();
        assertEquals(home.getString(R.string.signinGoogleFail), errorText(home));
    }

    @Test
    public void signInWithFacebookFromAnInviteLinkLandsOnHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("https://links.example/?link=" + Uri.encode("https://invite.example/join?invite_code=LAN2")));
        // Built directly rather than through AppHost.launch because the intent carries data;
        // settle is called by hand after.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        AppHost.settle();
        JsonObject lan = backend.find("users", "email", "lan@example.com");
        // Read before the sign-in so the later count can be checked for an increase of exactly
        // one.
        int invitedBefore = lan.get("number_invited").getAsInt();

        click(home.findViewById(R.id.lnLoginFacebook));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());

        String email = fresh(); // the Facebook service's answer: a token for this person
        // The request is read from the started intent, so the token carries the app's own Facebook
        // application id.
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token string is the fresh e-mail and it expires one hour (3,600,000 ms) ahead; the
        // test then expects a backend user with that e-mail.
        AccessToken token = new AccessToken(email, request.getApplicationId(), "fb-" + UUID.randomUUID(), Arrays.asList("email", "public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3_600_000), new Date(), null);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        AppHost.settle();

        assertTrue(content(home) instanceof TestOptionFragment);
        JsonObject user = backend.find("users", "email", email);
        // The new user is linked to the inviter named by the link's invite_code.
        assertEquals(lan.get("id"), user.get("invited_by"));
        assertEquals(invitedBefore + 1, lan.get("number_invited").getAsInt());
    }

    // ---- job 4: forgot password, change password, log out ----

    @Test
    public void forgotPasswordByCodeSignsInWithTheNewPassword() throws Exception {
        // A fresh account, so changing its password leaves the shared demo user untouched for
        // other tests.
        String email = registered("secret12");
        HomeActivity home = (HomeActivity) AppHost.launch(null).get();
        click(home.findViewById(R.id.tvFogotPass));
        assertTrue(content(home) instanceof ForgotPassStep1Fragment);
        type(home, R.id.edEmail, email);
        click(home.findViewById(R.id.btnSendPassword));

        assertTrue(content(home) instanceof ForgotPassStep2Fragment);
        assertEquals("We have e-mailed a code to " + email + ".", text(home, R.id.tvMessage));
        // The code is read from the backend row, as the e-mailed code would be.
        String first = backend.find("users", "email", email).get("reset_code").getAsString();
        click(home.findViewById(R.id.btnSendCode)); // resend
        assertEquals("We have e-mailed a new code to " + email + ".", ShadowToast.getTextOfLatestToast());
        String code = backend.find("users", "email", email).get("reset_code").getAsString();

        // If the resend happened to give the same code, the "x" prefix still makes it wrong, so
        // this step can never pass by chance.
        type(home, R.id.edVerifyCode, code.equals(first) ? "x" + code : first); // the old code no longer counts
        type(home, R.id.edPassword, "newpass1");
        type(home, R.id.edReTypePass, "newpass1");
        click(home.findViewById(R.id.btnSignIn));
        assertEquals("This password reset code is invalid.", errorText(home));
        click(dialog(home, ErrorDialog.class).getView().findViewById(R.id.btnOk));

        // Only the code is retyped; both password fields keep "newpass1" from before.
        type(home, R.id.edVerifyCode, code);
        click(home.findViewById(R.id.btnSignIn));
        assertTrue(content(home) instanceof TestOptionFragment);
        assertEquals("newpass1", backend.find("users", "email", email).get("password").getAsString());
    }

    @Test
    public void forgotPasswordChecksItsFields() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launch(null).get();
        click(home.findViewById(R.id.tvFogotPass));
        // An empty e-mail is refused on the screen with a toast.
        click(home.findViewById(R.id.btnSendPassword));
        assertEquals(home.getString(R.string.emailNull), ShadowToast.getTextOfLatestToast());
        type(home, R.id.edEmail, "nobody@example.com");
        click(home.findViewById(R.id.btnSendPassword));
        // An unknown address gets the backend's message, and the screen stays on step 1.
        assertEquals("We can't find a user with that e-mail address.", errorText(home));
        assertTrue(content(home) instanceof ForgotPassStep1Fragment);
    }

    @Test
    public void changePasswordFromTheProfile() throws Exception {
        // A fresh account, so the password change does not affect other tests.
        String email = registered("secret12");
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn(email, "secret12").get();
        click(home.findViewById(R.id.lnProfile));
        click(home.findViewById(R.id.tvChangePass));
        DialogChangePassword dialog = dialog(home, DialogChangePassword.class);
        // The fields live in the dialog's own window, so they are found from its view, not the
        // activity's decor view.
        type(dialog.getView(), R.id.edtPassword, "wrong-one");
        type(dialog.getView(), R.id.edtNewPass, "secret56");
        type(dialog.getView(), R.id.edtConfirmPass, "secret56");
        click(dialog.getView().findViewById(R.id.btnOk));
        assertEquals("The old password is not correct.", errorText(home));
        // Only the error is dismissed; the change dialog stays open, so just the old password is
        // retyped below.
        click(dialog(home, ErrorDialog.class).getView().findViewById(R.id.btnOk));

        type(dialog.getView(), R.id.edtPassword, "secret12");
        click(dialog.getView().findViewById(R.id.btnOk));
        assertEquals(home.getString(R.string.changePasswordSuccess), ShadowToast.getTextOfLatestToast());
        // On success the change dialog closes.
        assertEquals(0, dialogs(home, DialogChangePassword.class));
        assertEquals("secret56", backend.find("users", "email", email).get("password").getAsString());
    }

    @Test
    public void changedPasswordIsAnsweredWhileTheAppIsInTheBackground() throws Exception {
        String email = registered("secret12");
        ActivityController<HomeActivity> screen = AppHost.launchSignedIn(email, "secret12");
        click(screen.get().findViewById(R.id.lnProfile));
        click(screen.get().findViewById(R.id.tvChangePass));
        DialogChangePassword dialog = dialog(screen.get(), DialogChangePassword.class);
        type(dialog.getView(), R.id.edtPassword, "secret12");
        type(dialog.getView(), R.id.edtNewPass, "secret56");
        type(dialog.getView(), R.id.edtConfirmPass, "secret56");
        // After state is saved a plain fragment transaction is not allowed, so the answer to OK
        // arrives while the screen is stopped; the test checks the dialog is still gone once the
        // screen comes back.
        screen.pause().saveInstanceState(new Bundle()).stop(); // the user leaves as OK is pressed
        click(dialog.getView().findViewById(R.id.btnOk));
        screen.restart().resume();
        AppHost.settle();

        assertEquals(0, dialogs(screen.get(), DialogChangePassword.class));
        assertEquals("secret56", backend.find("users", "email", email).get("password").getAsString());
    }

    @Test
    public void logOutFromTheMenuForgetsTheToken() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launchSignedIn("demo@example.com", "secret12").get();
        String token = ShareUtils.getAccesToken(home);
        // Log-out asks first through a ConfirmDialog and acts only on OK.
        click(home.findViewById(R.id.lnLogout));
        ConfirmDialog confirm = dialog(home, ConfirmDialog.class);
        assertEquals(home.getString(R.string.logoutMessage), ((TextView) confirm.getView().findViewById(R.id.tvMessage)).getText().toString());
        click(confirm.getView().findViewById(R.id.btnOk));

        assertTrue(content(home) instanceof SignInFragment);
        assertEquals("", ShareUtils.getAccesToken(home));
        // The token is also dropped on the backend, not only on the device.
        assertNull(backend.tokens.get(token));
        home = (HomeActivity) AppHost.launch(null).get(); // the next start asks to sign in again
        assertTrue(content(home) instanceof SignInFragment);
    }

    // ---- helpers ----

    JsonObject config() {
        // The backend's seed config; tests edit it in place, later launches read it, and finally
        // blocks put it back.
        return backend.seed.getAsJsonObject("config");
    }

    /** A new account on the stand-in (a copy of the demo learner under a fresh e-mail). */
    String registered(String password) {
        // deepCopy keeps the demo row unchanged; the id is removed so the copy doesn't carry the
        // demo user's id.
        JsonObject user = backend.find("users", "email", "demo@example.com").deepCopy();
        user.remove("id");
        user.addProperty("email", fresh());
        user.addProperty("password", password);
        // Returns the e-mail of the inserted row, the handle the tests use to sign in.
        return backend.insert("users", user).get("email").getAsString();
    }

    /** A new user signs up on the sign-up screen (password secret12) and is on the home screen. */
    static HomeActivity signUp(String email) throws Exception {
        HomeActivity home = (HomeActivity) AppHost.launch(null).get();
        click(home.findViewById(R.id.tvSignIn)); // "Sign up"
        type(home, R.id.edEmail, email);
        type(home, R.id.edPassword, "secret12");
        type(home, R.id.edReTypePass, "secret12");
        click(home.findViewById(R.id.btnSignUp));
        return home;
    }

    static String fresh() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    int unread(JsonObject user) {
        int n = 0;
        for (JsonObject row : backend.table("notifications")) {
            // Counts rows that belong to this user and have status 0.
            if (row.get("user_id").getAsInt() == user.get("id").getAsInt() && row.get("status").getAsInt() == 0) n++;
        }
        return n;
    }

    static GoogleSignInAccount googleAccount(String email) throws Exception {
        // The account as Google's sign-in service hands it back, with the ID token the app posts on.
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(Math.abs(email.hashCode())));
        json.addProperty("tokenId", email);
        json.addProperty("email", email);
        json.addProperty("displayName", email.substring(0, email.indexOf('@')));
        // Expiry in seconds, one hour from now.
        json.addProperty("expirationTime", System.currentTimeMillis() / 1000 + 3600);
        json.addProperty("obfuscatedIdentifier", "g" + Math.abs(email.hashCode()));
        json.add("grantedScopes", new com.google.gson.JsonArray());
        return GoogleSignInAccount.zab(json.toString());
    }

    static Fragment content(FragmentActivity a) {
        // Whatever fragment is in the home container at the moment; screen changes are checked
        // through it.
        return a.getSupportFragmentManager().findFragmentById(R.id.lnHomeContainer);
    }

    static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // isAdded skips dialogs already dismissed that the manager still lists; the first
            // match wins.
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static int dialogs(FragmentActivity a, Class<?> type) {
        int n = 0;
        // Counts every added instance, so a duplicated dialog shows as 2.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) n++;
        return n;
    }

    static String errorText(FragmentActivity a) {
        // Reads the message of the first shown ErrorDialog and fails with an AssertionError if
        // none is shown.
        return ((TextView) dialog(a, ErrorDialog.class).getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    static void type(Activity a, int id, String text) {
        // The decor view holds the activity's content, so ids anywhere on the screen are found.
        type(a.getWindow().getDecorView(), id, text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View v) {
        assertNotNull(v);
        // performClick returns true only when a click listener ran, so a control with no handler
        // fails here; settle then lets requests and screen changes finish.
        assertTrue(v.performClick());
        AppHost.settle();
    }
}
