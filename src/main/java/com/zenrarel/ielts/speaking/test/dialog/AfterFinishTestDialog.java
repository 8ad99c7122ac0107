/*
 * Shows a dialog after a test is finished, offering a create-order action and a share action that
 * report back through an InteractDialogAfterFinishTest callback. One newInstance keeps the
 * layout's own text. The other supplies a message, which also relabels the share button "Do it
 * later", and an isLater flag that makes that button only close. The create-order button appears
 * only when Utils.checkShowCorrectingService approves the stored user, and a single click listener
 * routes all three views by id.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractDialogAfterFinishTest;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

public class AfterFinishTestDialog extends DialogFragment {
    LinearLayout lnContainer;
    HomeActivity rootActivity;
    TextView tvMessage;
    View rootView;
    Button btnCreateOrder;
    Button btnShare;
    /**
     * Set only by the factories, and a null callback is tolerated because each use checks it
     * first.
     */
    InteractDialogAfterFinishTest interactDialogAfterFinishTest;
    /**
     * When null, the layout's default message and share-button label are kept.
     */
    String message = null;
    /**
     * Decides what the share button does, while its label depends on message alone, so the two are
     * set independently.
     */
    Boolean isLater = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be HomeActivity, otherwise this cast throws ClassCastException.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public static AfterFinishTestDialog newInstance(InteractDialogAfterFinishTest interactDialogAfterFinishTest) {
        AfterFinishTestDialog dialog = new AfterFinishTestDialog();
        dialog.interactDialogAfterFinishTest = interactDialogAfterFinishTest;
        return dialog;
    }

    public static AfterFinishTestDialog newInstance(InteractDialogAfterFinishTest interactDialogAfterFinishTest,String message,boolean isLater) {
        AfterFinishTestDialog dialog = new AfterFinishTestDialog();
        dialog.interactDialogAfterFinishTest = interactDialogAfterFinishTest;
        dialog.message = message;
        dialog.isLater = isLater;
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_after_finish_test, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lnContainer = (LinearLayout)rootView.findViewById(R.id.lnContainer);
        btnCreateOrder = (Button)rootView.findViewById(R.id.btnCreateOrder);
        btnShare = (Button)rootView.findViewById(R.id.btnShare);
        tvMessage = (TextView)rootView.findViewById(R.id.tvMessage);

        // The "Do it later" label is applied whenever a message exists, whatever isLater holds.
        if(message!=null) {
            tvMessage.setText(message);
            btnShare.setText("Do it later");

        }

        // The user is read from shared data each time the view is built, so the button's
        // visibility follows the currently stored user.
        UserModel me = new UserModel();
        me.getDataFromShare(rootActivity);
        if(Utils.checkShowCorrectingService(rootActivity, me)) {
            btnCreateOrder.setVisibility(View.VISIBLE);
        } else {
            btnCreateOrder.setVisibility(View.GONE);
        }
        initEvent();

        return rootView;
    }

    public void initEvent() {
        // One listener serves the container and both buttons, choosing by view id, and every
        // branch ends in dismiss.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // A tap on the container closes the dialog without calling the callback.
                    case R.id.lnContainer:
                        dismiss();
                        break;
                    case R.id.btnCreateOrder:
                        if (interactDialogAfterFinishTest != null) {
                            // The callback runs before dismiss, while the dialog is still
                            // attached.
                            interactDialogAfterFinishTest.clickCreateOrder();
                        }
                        dismiss();
                        break;
                    case R.id.btnShare:
                        // With isLater true the button only closes and clickShareNow is skipped.
                        if(isLater) {
                            dismiss();
                        } else {
                            if (interactDialogAfterFinishTest != null) {
                                interactDialogAfterFinishTest.clickShareNow();
                            }
                            dismiss();
                        }
                        break;
                }
            }
        };
        lnContainer.setOnClickListener(onClickListener);
        btnShare.setOnClickListener(onClickListener);
        btnCreateOrder.setOnClickListener(onClickListener);

    }
}
