/*
 * Drives a signed-in learner's profile screen under Robolectric against an in-process backend, and
 * checks both the screen and the backend's user row. Each test first builds its own account with
 * signedIn, which fills the user field that later assertions read back after the app has saved.
 * The edit test works through the name, gender, country search and birthday picker, saves, and
 * then relaunches the app to confirm the values persist. The refusal test checks that an empty
 * name leaves the row unchanged. The avatar test feeds a generated picture back as the pick
 * result, crops it, and follows it to the upload, the stored profile and the side menu.
 */
package com.zenrarel.ielts.speaking.test.jobs;

import static com.zenrarel.ielts.speaking.test.jobs.AccountTest.click;
import static com.zenrarel.ielts.speaking.test.jobs.AccountTest.content;
import static com.zenrarel.ielts.speaking.test.jobs.AccountTest.dialog;
import static com.zenrarel.ielts.speaking.test.jobs.AccountTest.fresh;
import static com.zenrarel.ielts.speaking.test.jobs.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.DialogListCountry;
import com.zenrarel.ielts.speaking.test.fragment.UserInfoFragment;
import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/** The profile job: view, edit and save the profile, change the avatar, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A new backend is started per test; the avatar test reads its files map to find the uploaded
     * bytes.
     */
    Backend backend;
    /**
     * The account's backend row, set by signedIn. The checks after a save read this very object,
     * so they see the app's changes only because the backend keeps the inserted object as the row.
     */
    JsonObject user;

    @Before
    public void setUp() throws Exception {
        // The host is prepared before the backend starts, the same order SharingTest uses.
        AppHost.prepare();
        backend = Backend.start();
    }

    @Test
    public void editNameGenderCountryAndBirthdayThenSave() throws Exception {
        HomeActivity home = signedIn();
        click(home.findViewById(R.id.lnProfile));
        assertTrue(content(home) instanceof UserInfoFragment);
        assertEquals(user.get("display_name").getAsString(), text(home, R.id.tvUserName));

        type(home, R.id.edDisplayName, "Minh Tran");
        click(home.findViewById(R.id.tvFemale));

        click(home.findViewById(R.id.rlCountry));
        DialogListCountry countries = dialog(home, DialogListCountry.class);
        ListView list = countries.getView().findViewById(R.id.lvLisCountry);
        // Before the search, the country list holds more than one row; the search for "king" must
        // narrow it to exactly one, which is then tapped at position 0.
        assertTrue(list.getAdapter().getCount() > 1);
        click(countries.getView().findViewById(R.id.imgSearch));
        type(countries.getView(), R.id.edtSearch, "king");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Settling lets the work from the item click finish before the country text is read.
        AppHost.settle();
        assertEquals("United Kingdom", text(home, R.id.tvCountry));

        click(home.findViewById(R.id.rlBirthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is the third month; day 5 then shows as
        // 05-03-2001 in the screen's day-month-year text.
        picker.updateDate(2001, 2, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("05-03-2001", text(home, R.id.tvBirthday));

        click(home.findViewById(R.id.btnUpdateProfile));
        assertEquals(home.getString(R.string.updateProfileSucess), ShadowToast.getTextOfLatestToast());
        assertEquals("Minh Tran", user.get("display_name").getAsString());
        // The test expects a tap on the female option to be saved as gender 2.
        assertEquals(2, user.get("gender").getAsInt());
        assertEquals("GB", user.getAsJsonObject("country").get("iso").getAsString());
        assertEquals("05-03-2001", user.get("birthday").getAsString());
        // The side menu's name changes in the same session, before any relaunch.
        assertEquals("Minh Tran", ((TextView) menu(home).findViewById(R.id.tvDisplayName)).getText().toString());

        home = (HomeActivity) AppHost.launch(null).get(); // the saved profile shows on the next start
        click(home.findViewById(R.id.lnProfile));
        assertEquals("Minh Tran", text(home, R.id.tvUserName));
        assertEquals("United Kingdom", text(home, R.id.tvCountry));
        assertEquals("05-03-2001", text(home, R.id.tvBirthday));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        HomeActivity home = signedIn();
        click(home.findViewById(R.id.lnProfile));
        type(home, R.id.edDisplayName, "");
        click(home.findViewById(R.id.btnUpdateProfile));
        assertEquals(home.getString(R.string.name_must_require), ShadowToast.getTextOfLatestToast());
        // The row keeps its earlier, non-empty name, so the refusal happens before any change
        // reaches the backend.
        assertNotEquals("", user.get("display_name").getAsString());
    }

    @Test
    public void changeAvatarPickCropAndUpload() throws Exception {
        HomeActivity home = signedIn();
        click(home.findViewById(R.id.lnProfile));
        click(home.findViewById(R.id.imgCamera));
        // The camera button starts a pick for a result, and its intent is reused below to deliver
        // the answer.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = new File(home.getCacheDir(), "holiday.png"); // the gallery's answer: a real picture
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult hands back the file Uri as if the gallery had answered, and the crop panel
        // must then appear.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlCrop).getVisibility());

        click(home.findViewById(R.id.btnCrop));
        assertEquals(View.GONE, home.findViewById(R.id.rlCrop).getVisibility());
        // Cropping alone only hides the panel; the avatar goes to the backend with the profile
        // save.
        click(home.findViewById(R.id.btnUpdateProfile));

        String stored = user.get("avatar").getAsString();
        // The stored avatar name must no longer be the default file name.
        assertNotEquals("avatar_default.png", stored);
        byte[] uploaded = backend.files.get(stored);
        assertNotNull(uploaded);
        assertEquals(480, android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth()); // the 480 px square cut
        assertEquals(home.getString(R.string.updateProfileSucess), ShadowToast.getTextOfLatestToast());
        // The user the app stores locally joins the file domain with the stored name to form its
        // avatar address.
        assertEquals(ShareUtils.getFileDomain(home) + stored, com.zenrarel.ielts.speaking.test.model.UserModel.getUserFromShare(home).getAvatar());
        Bitmap shown = ((BitmapDrawable) ((ImageView) menu(home).findViewById(R.id.imgAvatar)).getDrawable()).getBitmap();
        // The picture was filled with red 30, green 136 and blue 229, so blue above 200 with red
        // below 60 at the centre holds only if the menu shows the new picture.
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60); // the new picture, in the menu
    }

    // ---- helpers ----

    /** A fresh account of the stand-in (a copy of the demo learner), signed in through the sign-in screen. */
    HomeActivity signedIn() throws Exception {
        // The seeded account is deep-copied, so edits made through the app never reach the seeded
        // original.
        user = backend.find("users", "email", "demo@example.com").deepCopy();
        // Removing id keeps the copy from carrying the seeded row's id.
        user.remove("id");
        // fresh() gives every test its own e-mail, and so its own account.
        user.addProperty("email", fresh());
        backend.insert("users", user);
        return (HomeActivity) AppHost.launchSignedIn(user.get("email").getAsString(), "secret12").get();
    }

    /**
     * Child 1 of the drawer layout is taken as the side menu panel, which relies on the layout
     * keeping the menu second.
     */
    static View menu(HomeActivity home) {
        return ((ViewGroup) home.findViewById(R.id.drawer_layout)).getChildAt(1);
    }

    /**
     * The id is looked up only inside the home container, so a view with the same id in the side
     * menu is never matched; the text is trimmed.
     */
    static String text(Activity a, int id) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.lnHomeContainer)).findViewById(id)).getText().toString().trim();
    }
}
