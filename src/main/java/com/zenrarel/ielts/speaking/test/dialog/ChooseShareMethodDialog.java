/*
 * Shows a frameless dialog that offers two sharing targets. Each target button calls the matching
 * method on the InteractChooseMethodDialog given to newInstance, when there is one, and then
 * closes the dialog. The close button and a tap on the outer container close it without calling
 * anything.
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
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractChooseMethodDialog;
import com.gc.materialdesign.views.ButtonFlat;

public class ChooseShareMethodDialog extends DialogFragment {
    View v;
    HomeActivity rootActivity;
    ButtonFlat btnClose, btnIcorrect, btnOtherApp;
    LinearLayout lnContainer;
    InteractChooseMethodDialog interactChooseMethodDialog;

    /**
     * The callback may be null; the click handler checks for that and then just dismisses.
     */
    public static ChooseShareMethodDialog newInstance(InteractChooseMethodDialog interactChooseMethodDialog) {
        ChooseShareMethodDialog chooseShareMethodDialog = new ChooseShareMethodDialog();
        chooseShareMethodDialog.interactChooseMethodDialog = interactChooseMethodDialog;
        return chooseShareMethodDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast requires the host to be a HomeActivity and throws ClassCastException for any
        // other activity.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_choose_method_share, container, false);
        // As in the follower dialog, the title feature is requested before content is set, and a
        // transparent window background leaves the layout to draw its own surround.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initEvent();
        return v;
    }

    public void initView() {
        btnClose = (ButtonFlat) v.findViewById(R.id.btnClose);
        btnIcorrect = (ButtonFlat) v.findViewById(R.id.btnIcorrect);
        btnOtherApp = (ButtonFlat) v.findViewById(R.id.btnOtherApp);
        lnContainer = (LinearLayout) v.findViewById(R.id.lnContainer);
    }

    public void initEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnClose:
                        dismiss();
                        break;
                    // The callback runs before dismiss, so it is called while the dialog is still
                    // showing.
                    case R.id.btnIcorrect:
                        if (interactChooseMethodDialog != null) {
                            interactChooseMethodDialog.onShareInIcorrect();
                        }
                        dismiss();
                        break;
                    case R.id.btnOtherApp:
                        if (interactChooseMethodDialog != null) {
                            interactChooseMethodDialog.onShareInOtherApp();
                        }
                        dismiss();
                        break;
                    // lnContainer is the outermost layout, so a tap outside the buttons closes the
                    // dialog without choosing a method.
                    case R.id.lnContainer:
                        dismiss();
                        break;
                }
            }
        };

        btnClose.setOnClickListener(onClickListener);
        btnIcorrect.setOnClickListener(onClickListener);
        btnOtherApp.setOnClickListener(onClickListener);
        lnContainer.setOnClickListener(onClickListener);
    }
}
