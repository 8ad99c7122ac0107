/*
 * Shows a question's text and its image in a frameless dialog with a close icon. newInstant stores
 * the question in a field, and onCreateView fills the views from that field and then wires the
 * close icon. The host must be a HomeActivity, whose context Glide uses to load the image from the
 * question's URL.
 */
package com.zenrarel.ielts.speaking.test.homework.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;

public class ImageDialog extends DialogFragment {
    ImageView imgClose;
    TextView tvQuestion;
    TestConversationModel question;
    HomeActivity rootActivity;
    ImageView imgQuestionImage;

    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than a HomeActivity makes this cast throw ClassCastException.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public static ImageDialog newInstant(TestConversationModel question) {
        ImageDialog ret = new ImageDialog();
        // initView reads this field, so the dialog must be created through newInstant with a
        // non-null question.
        ret.question = question;

        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_question_image, container, false);
        // Removing the title and clearing the window background leaves only the inflated layout
        // visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // initView must run first, because initEvent sets a listener on the close icon it finds.
        initView(v);
        initEvent();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    void initView(View v) {
        tvQuestion = v.findViewById(R.id.tvQuestion);
        imgClose = v.findViewById(R.id.imgClose);
        imgQuestionImage = v.findViewById(R.id.imgQuestionImage);
        tvQuestion.setText(question.getQuestionText());
        // Glide loads the image in the background and places it in the view when it is ready, tied
        // to the host activity's lifecycle.
        Glide.with(rootActivity).load(question.getImageUrl()).into(imgQuestionImage);
    }

    void initEvent() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
