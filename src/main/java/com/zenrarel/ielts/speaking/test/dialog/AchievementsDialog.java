/*
 * Shows a dialog that lists the user's band-score achievements. The list comes from the
 * TargetModel list passed to newInstance, or from text stored through ShareUtils when that list is
 * empty. onCreateView loads the user from shared data, wires the close button and then calls
 * initData to fill the message view. Showing, closing and dismissing each write an event through
 * LogUtils, using the host activity captured in onAttach.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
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
import com.zenrarel.ielts.speaking.test.model.TargetModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.ArrayList;
import java.util.List;

public class AchievementsDialog extends DialogFragment {
    TextView tvTitle;
    TextView tvMessage;
    ButtonFlat btnClose;
    HomeActivity rootActivity;
    View rootView;
    /**
     * Holds the HTML that initData builds, one line per target, each appended to the running
     * string.
     */
    String message = "";
    /**
     * Empty by default, so an instance not made through newInstance, such as one the system
     * re-creates, takes the stored-text branch of initData.
     */
    List<TargetModel> listTarget = new ArrayList<>();
    UserModel userModel = new UserModel();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be HomeActivity, since any other activity makes this cast throw
        // ClassCastException.
        rootActivity = (HomeActivity) activity;
    }

    public static AchievementsDialog newInstance(List<TargetModel> targetItems) {
        AchievementsDialog AchievementsDialog = new AchievementsDialog();
        // The list is kept in a field, not in fragment arguments, and is used exactly as given.
        AchievementsDialog.listTarget = targetItems;
        return AchievementsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_trial_explain, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        userModel.getDataFromShare(rootActivity);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
        btnClose = (ButtonFlat) rootView.findViewById(R.id.btnCancel);

        LogApiModel logApiModel_show_achievement_dialog = new LogApiModel(LogActionName.show_achievement_dialog);
        LogUtils.writeToFileLog(logApiModel_show_achievement_dialog.convertToJson(), rootActivity);
        tvTitle.setText("Achievement");

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close click is logged first, and dismiss then triggers onDismiss, which
                // writes the dismiss event after it.
                LogApiModel logApiModel_close_dialog = new LogApiModel(LogActionName.achievement_dialog_click_close);
                LogUtils.writeToFileLog(logApiModel_close_dialog.convertToJson(), rootActivity);

                dismiss();
            }
        });
        initData();
        return rootView;
    }

    public void initData() {
        // With no targets, the message is whatever ShareUtils stored for this activity, set as
        // plain text with no HTML parsing.
        if(listTarget.size() == 0) {
            tvMessage.setText(ShareUtils.getAchievement(rootActivity));
        } else {
            for (int i = 0 ; i < listTarget.size(); i++) {
                // Appending "" gives the score's string form, and a one-character result such as
                // "7" becomes "7.0", while "6.5" stays as it is.
                String bandNumberStr = listTarget.get(i).getCurrent() + "";
                if(bandNumberStr.length() == 1) {
                    bandNumberStr = bandNumberStr +".0";
                }
                // Each target adds a line like "- You achieved <b>7.0</b> at <time><br>", where
                // the time is the string form of getCreateTime.
                message = message + "- You achieved <b>"+bandNumberStr +"</b> at "+listTarget.get(i).getCreateTime()+"<br>";
            }
            // Html.fromHtml renders the <b> tags as bold and <br> as line breaks.
            tvMessage.setText(Html.fromHtml(message));
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the dialog closes, including the close button, so each close logs one
        // dismiss event.
        LogApiModel logApiModel_dismiss_dialog = new LogApiModel(LogActionName.dismiss_achievement_dialog);
        LogUtils.writeToFileLog(logApiModel_dismiss_dialog.convertToJson(), rootActivity);
    }
}
