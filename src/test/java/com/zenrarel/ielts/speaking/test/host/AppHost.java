package com.zenrarel.ielts.speaking.test.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that every run and test shares: the stand-in backend running, the media devices, the app's
 * launcher activity started through the manifest, and the main looper run until the screen settles.
 */
public final class AppHost {
    private AppHost() {}

    /** Starts the backend stand-in (once a process) and the media devices. */
    public static void prepare() {
        try {
            backend.Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        MediaHost.install();
        // Every phone has its own id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        newProcess();
    }

    /** What a new app process starts with: the log writer's state is per process. */
    public static void newProcess() {
        LogUtils.closeFileLog();
        LogUtils.logFileStream = null;
        LogUtils.isReadyToWrite = false;
        LogUtils.listFirstLog.clear();
    }

    /** Creates, starts and resumes the activity the manifest names as MAIN/LAUNCHER, as the launcher does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent extra) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extra != null) launch.putExtras(extra);
        Class<T> activity = (Class<T>) Class.forName(launch.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activity, launch).setup();
        settle();
        return controller;
    }

    /** Launches the app and signs in through the sign-in screen, as a user does. */
    public static <T extends Activity> ActivityController<T> launchSignedIn(String email, String password) throws ClassNotFoundException {
        ActivityController<T> controller = launch(null);
        Activity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        settle();
        return controller;
    }

    /** Runs the main looper while the app's background calls answer, until nothing more arrives. */
    public static void settle() {
        long quietSince = System.currentTimeMillis(), deadline = quietSince + 20_000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 600) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (httpCallRunning()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An HTTP call of the app is under way (OkHttp's threads are busy, not waiting for work). */
    private static boolean httpCallRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp") && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** The texts a user sees on the window: shown text views and the hints of empty fields. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A PNG of the window (Robolectric's native graphics draw it). */
    public static void screenshot(View root, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
