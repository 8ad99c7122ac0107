/*
 * Greets the user by display name and offers to continue into the guide or skip it, inside a
 * frameless HomeActivity dialog. On each view creation, onCreateView loads the user from shared
 * storage, stores the current server-form date, builds views and listeners, saves the
 * first-show-guide flag as 1 and logs the show. Continue opens GuideUserDialog only when the
 * device is online, and Skip dismisses and calls showWarningPremiumVersion(false) itself.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.Calendar;

public class HelloUserDialog extends DialogFragment {

    View v;
    HomeActivity rootActivity;
    ButtonFlat btnSkip, btnYes;
    TextView tvWelcome;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; the cast fails on any other activity.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    UserModel user = new UserModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        v = inflater.inflate(R.layout.dialog_hello_user, container, false);
        user.getDataFromShare(rootActivity);
        // Runs before initView, so the date is stored even if the user closes the dialog at once.
        saveTimeDailyMission();
        initView();
        initEvent();
        // The flag is saved as soon as the dialog is built, whichever button is later pressed.
        ShareUtils.saveFirstShowGuide(rootActivity, 1);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_hello_dialog).convertToJson(), rootActivity);
        return v;
    }

    public void initView() {
        tvWelcome = v.findViewById(R.id.tvWelcome);
        btnSkip = v.findViewById(R.id.btnCancel);
        btnYes = v.findViewById(R.id.btnOk);
        // The display name is placed between bold tags and rendered through Html.fromHtml, so it
        // appears in bold after "Welcome".
        String hello = "Welcome <b>" + user.getDisplayName() + "</b>";
        tvWelcome.setText(Html.fromHtml(hello));
    }

    public void initEvent() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.hello_dialog_click_skip).convertToJson(), rootActivity);
                dismiss();
                rootActivity.showWarningPremiumVersion(false);
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline the click does nothing and this dialog stays open.
                if (!Utils.isOnline(rootActivity))
                    return;
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.hello_dialog_click_continue).convertToJson(), rootActivity);
                // The guide dialog is shown before this one is dismissed, and its dismissal calls
                // showWarningPremiumVersion in place of the Skip path.
                new GuideUserDialog().show(rootActivity.getSupportFragmentManager(), "hello");
                dismiss();
            }
        });
    }

    public void saveTimeDailyMission() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and parts are not zero-padded: month index 2
        // and day 5 give "Y-3-5".
        String localTime = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        String serverTime = Utils.getSeverTimeFromLocalTime(localTime);
        String dateSave = ShareUtils.getDate(rootActivity);
        // The stored date is overwritten only when the converted date differs, so repeat showings
        // on the same day leave it unchanged.
        if (!serverTime.equalsIgnoreCase(dateSave)) {
            ShareUtils.saveDate(rootActivity, serverTime);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_hello_user_dialog).convertToJson(), rootActivity);
    }
}
