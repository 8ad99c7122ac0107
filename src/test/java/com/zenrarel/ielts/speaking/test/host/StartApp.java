package com.zenrarel.ielts.speaking.test.host;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app started as Android starts it, with the backend stand-in running; writes a
 * PNG of the first screen to target/start-screen.png and prints the texts on it. Run by `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.prepare();
        Activity activity = AppHost.launch(null).get();
        View window = activity.getWindow().getDecorView();
        AppHost.screenshot(window, "target/start-screen.png");
        System.out.println("=== " + activity.getClass().getSimpleName() + ": texts on screen ===");
        for (String text : AppHost.visibleTexts(window)) System.out.println(text);
        System.out.println("=== window drawn to target/start-screen.png ===");
    }
}
