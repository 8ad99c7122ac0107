/*
 * Shows a frameless prompt that offers to create an order or to postpone, with an optional
 * replacement message. A newInstance factory stores the InteractDialogAfterFinishTest callback.
 * onCreateView inflates the layout, stores the looked-up views in fields, and then calls
 * initEvent, which wires one shared click listener to them. Only the create-order button reaches
 * the callback; the later button and a container tap just dismiss.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractDialogAfterFinishTest;

public class ConfirmGetFeedbackDialog extends DialogFragment {
    View v;
    LinearLayout lnContainer;
    HomeActivity rootActivity;
    InteractDialogAfterFinishTest interactDialogAfterFinishTest;
    TextView tvMessage;
    /**
     * Null keeps the message text defined in the layout.
     */
    String message = null;
    Button btnCreateOrder;
    Button btnLater;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a HomeActivity.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the Dialog is created, so it is set in onCreate.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }


    Boolean isLater = false;
    /**
     * This form leaves message null, so the layout's default text is shown.
     */
    public static ConfirmGetFeedbackDialog newInstance(InteractDialogAfterFinishTest interactDialogAfterFinishTest) {
        ConfirmGetFeedbackDialog dialog = new ConfirmGetFeedbackDialog();
        dialog.interactDialogAfterFinishTest = interactDialogAfterFinishTest;
        return dialog;
    }

    public static ConfirmGetFeedbackDialog newInstance(InteractDialogAfterFinishTest interactDialogAfterFinishTest,
                                                       String message, boolean isLater) {
        ConfirmGetFeedbackDialog dialog = new ConfirmGetFeedbackDialog();
        dialog.interactDialogAfterFinishTest = interactDialogAfterFinishTest;
        dialog.message = message;
        dialog.isLater = isLater;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_confirm_get_feedback, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lnContainer = v.findViewById(R.id.lnContainer);
        btnCreateOrder = v.findViewById(R.id.btnCreateOrder);
        btnLater = v.findViewById(R.id.btnLater);
        tvMessage = v.findViewById(R.id.tvMessage);
        if (message != null) {
            tvMessage.setText(message);
        }
        // initEvent reads lnContainer, btnLater and btnCreateOrder, so it must run after the
        // findViewById lookups above or it would throw NullPointerException.
        initEvent();
        return v;
    }

    public void initEvent() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCreateOrder: {
                        // The callback runs before dismiss here, the reverse of ConfirmDialog's
                        // order; with a null callback the dialog just closes.
                        if (interactDialogAfterFinishTest != null) {
                            interactDialogAfterFinishTest.clickCreateOrder();
                        }
                        dismiss();
                        break;
                    }
                    // Choosing later and tapping the container behave the same way: the dialog
                    // closes and nothing is reported.
                    case R.id.btnLater: {
                        dismiss();
                        break;
                    }
                    case R.id.lnContainer: {
                        dismiss();
                        break;
                    }
                }
            }
        };
        lnContainer.setOnClickListener(listener);
        btnLater.setOnClickListener(listener);
        btnCreateOrder.setOnClickListener(listener);
    }
}
