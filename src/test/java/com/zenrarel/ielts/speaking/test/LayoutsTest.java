/*
 * Inflates every layout under the app theme inside Robolectric and fails once at the end, listing
 * every layout that threw or added nothing.
 */
package com.zenrarel.ielts.speaking.test;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout the kept R.java names inflates under the app's theme, so no screen fails for want of a resource. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        List<String> failed = new ArrayList<>();
        // Reflection reads each public static int of R.layout; getInt(null) works because the
        // fields are static.
        for (Field layout : R.layout.class.getFields()) {
            FrameLayout parent = new FrameLayout(themed);
            try {
                inflater.inflate(layout.getInt(null), parent, true);
                // With attachToRoot true the inflated views go into parent, so zero children means
                // the layout produced nothing.
                if (parent.getChildCount() == 0) failed.add(layout.getName() + ": empty");
            } catch (RuntimeException e) {
                failed.add(layout.getName() + ": " + e);
            }
        }
        // The list text becomes the failure message, naming every broken layout in one run.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
