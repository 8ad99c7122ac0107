/*
 * Launches the app through its launcher intent with the backend up, then checks the first screen
 * and the config the app fetched.
 */
package com.zenrarel.ielts.speaking.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenrarel.ielts.speaking.test.host.AppHost;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as Android starts it, and reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Runs before each test, so the backend is up and the log writer's state is reset as in a
        // new process.
        AppHost.prepare();
    }

    @Test
    public void launcherShowsSignInWithMenuLocked() throws Exception {
        Activity home = AppHost.launch(null).get();
        assertTrue(home instanceof HomeActivity);
        // Each sign-in control must be visible, not merely present in the layout.
        for (int id : new int[]{R.id.edEmail, R.id.edPassword, R.id.btnSignIn}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Before sign-in the side drawer is locked closed, so it cannot be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void appConfigComesFromTheBackend() throws Exception {
        Activity home = AppHost.launch(null).get();
        // This address is served by the backend's app config, so equality shows the app fetched
        // and stored it.
        assertEquals("https://backend.example/file?filename=", ShareUtils.getFileDomain(home));
        assertTrue(ShareUtils.getIsShowLoginFacebook(home));
    }
}
