package com.zenrarel.ielts.speaking.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest names the app class, and the packaged table answers the kept R.java's ids. */
@RunWith(RobolectricTestRunner.class)
public class PackagingTest {
    @Test
    public void appFromManifestReadsPinnedString() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ICorrectApp);
        assertEquals("IELTS Speaking Test", app.getString(R.string.app_name));
    }
}
