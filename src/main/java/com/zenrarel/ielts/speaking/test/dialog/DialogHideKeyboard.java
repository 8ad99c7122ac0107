/*
 * Constructing this object is the entire action: it shows a translucent full-window Dialog whose
 * window asks for the soft keyboard to be hidden, then dismisses it 50 ms later.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;

import com.zenrarel.ielts.speaking.test.R;

public class DialogHideKeyboard {
    private Dialog dialog;

    // Briefly shows a transparent dialog so the soft keyboard gets hidden.
    public DialogHideKeyboard(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Status-bar styling is applied only above API 19, and any exception it throws is ignored.
        if (Build.VERSION.SDK_INT > 19) {
            try {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.blackTranparent));
            } catch (Exception e) {
            }
        }
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();

        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, such as the UI thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 50);

    }
}
