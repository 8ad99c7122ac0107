/*
 * Shows a full-screen, frameless dialog with a speaking tip for one test question. The question
 * text sits on top, and below it is either the question's own tip as plain text or a fixed tabbed
 * HTML page. The host creates the dialog through newInstant, which stores the question, and
 * onAttach keeps the host activity. onCreateView loads the user from shared storage before
 * initView chooses the content, because that choice depends on the user. initEvent then wires the
 * close icon to dismiss the dialog.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;

/**
 * Fields are filled in two stages: question and rootActivity before the view exists, and the view
 * references later by initView.
 */
public class TipsDialog extends DialogFragment {

    TextView tvQuestion;
    ImageView imgClose;
    WebView wvContent;
    /**
     * The host, cast in onAttach; it is also the Context used to read the saved user.
     */
    HomeActivity rootActivity;
    /**
     * Rebuilt from shared storage on each onCreateView; its experiment flag helps decide which
     * content view is shown.
     */
    UserModel user;
    /**
     * Set only through newInstant. initView reads its text, tip type and tip, so it must be
     * non-null before the view is created.
     */
    TestConversationModel question;
    ScrollView scrlContent;
    TextView tvContent;

    /**
     * Requires the host to be a HomeActivity; any other Context makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a light no-title theme lets the layout fill the window without the
        // platform's dialog frame.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * Stores the question directly in the new instance. A dialog built with the plain constructor
     * has a null question, which initView would then dereference.
     */
    public static TipsDialog newInstant(TestConversationModel question){
        TipsDialog dialog = new TipsDialog();
        dialog.question = question;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_tips, container, false);
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout's own background shows. The title feature is requested here, before the dialog
        // adds this view as its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The user is loaded before initView because the branch there calls checkExeperimentUser.
        user = new UserModel();
        user.getDataFromShare(rootActivity);
        // initView runs first because initEvent attaches its listener to imgClose, which initView
        // looks up.
        initView(rootView);
        initEvent();
        return rootView;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    void initView(View rootView){
        tvQuestion = (TextView) rootView.findViewById(R.id.tvQuestion);
        wvContent = (WebView) rootView.findViewById(R.id.wvContent);
        imgClose = (ImageView) rootView.findViewById(R.id.imgClose);
        scrlContent = (ScrollView) rootView.findViewById(R.id.scrlContent);
        tvContent = (TextView) rootView.findViewById(R.id.tvContent);
        tvQuestion.setText(question.getQuestionText());
        // The plain text path applies only when the user is not an experiment user and the tip
        // type is not 2. For example, tip type 1 for a regular user shows question.getTip() in the
        // scroll view, while tip type 2, or any experiment user, gets the web page. Each branch
        // shows one of the two content views and hides the other.
        if(!user.checkExeperimentUser() && question.getTipType() != 2){
            wvContent.setVisibility(View.GONE);
            scrlContent.setVisibility(View.VISIBLE);
            tvContent.setText(question.getTip());
        }else {
            // The page is fixed text, the same for every question. Each of the three buttons calls
            // openCity with a section id. openCity hides every tabcontent div and removes "
            // active" from every tablinks button, then shows the div with that id and adds "
            // active" to the clicked button.
            String text = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                    "\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "<div class=\"tab\">\n" +
                    "  <button class=\"tablinks\" onclick=\"openCity(event, 'tip')\">Tips</button>\n" +
                    "  <button class=\"tablinks\" onclick=\"openCity(event, 'vocabulary')\">Vocabulary</button>\n" +
                    "  <button class=\"tablinks\" onclick=\"openCity(event, 'sample')\">Sample</button>\n" +
                    "</div>\n" +
                    "\n" +
                    "<div id=\"tip\" class=\"tabcontent\">\n" +
                    "<p><strong>- You should give a long answer within 2-3 sentences.</strong></p>\n" +
                    "<p><br /><strong>- Give a direct response:</strong> <br />(yes/ no) with linking devices:<br />I think that... / I believe that... / I suppose that ... my hometown is good/ not good enough/ bad... place for living.\"</p>\n" +
                    "<p><strong>- Paraphrase by synonyms, avoid repeating words from questions</strong><br />Expressions for reasons:<br />When it comes to the reasons why...<br />I would say it is just because...<br />Thanks to ... / Because of ...</p>\n" +
                    "<p><strong>- Attempt to give extra information:</strong> <br />Where your hometown is?<br />in a big city/ in the countryside...</p>\n" +
                    "<p><strong>What your hometown has?</strong><br />A large green area/ big economic zones/ many companies/ fresh air...</p>\n" +
                    "<p>Why it is good/ bad to grow up? <br />Is it healthy to live here? Do you feel safe when living here? Do you receive enough education here? Do you easily find a job here? ...</p>\n" +
                    "<p><strong>- Optional: Make an effort to use uncommon grammar ( relative clause/ comparison...)</strong></p>\n" +
                    "\n" +
                    "</div>\n" +
                    "\n" +
                    "<div id=\"vocabulary\" class=\"tabcontent\">\n" +
                    "\n" +
                    "<p><strong>Words for paraphrasing: </strong></p>\n" +
                    "<p>good place: worth-living area, promising land...</p>\n" +
                    "<p>grow up: live in, settle in/down ...</p>\n" +
                    "<p>hometown: fatherland, homeland...</p>\n" +
                    "<p>&nbsp;</p>\n" +
                    "<p><strong>Words for ideas:</strong></p>\n" +
                    "<p>a big city: a large metropolis, a megacity, a country's capital...</p>\n" +
                    "<p>countryside: rural area, remote area, far-distanced destination...</p>\n" +
                    "<p>surrounding: green areas with lots of trees, a fresh atmosphere with rivers or pools, numerous industrial zones with a big number of international businesses.</p>\n" +
                    "<p>&nbsp;</p>\n" +
                    "<p><strong>Expressions for reasons: </strong></p>\n" +
                    "<p>When it comes to the reasons why ....</p>\n" +
                    "<p>I would say it is just because...</p>\n" +
                    "<p>Thanks to ... / Because of ...</p>\n" +
                    "</div>\n" +
                    "\n" +
                    "<div id=\"sample\" class=\"tabcontent\">\n" +
                    "  <p><span style=\"color: #ff0000;\">Definitely, I believe that</span> my <span style=\"color: #00ff00;\">fatherland</span> is a <span style=\"color: #00ff00;\">worth-living area</span> to <span style=\"color: #00ff00;\">settle in</span> for life. <span style=\"color: #ff0000;\">I feel so lucky when</span> I have a chance to live in a rural area<span style=\"color: #ff9900;\"> which is located</span> about 15km from Hanoi - a metropolis of Vietnam. There have been <span style=\"color: #00ff00;\">green areas</span> with lots of trees, <span style=\"color: #ff9900;\">which brings</span> <span style=\"color: #00ff00;\">fresh air</span> to the population. <span style=\"color: #ff0000;\">When it comes to the reason why</span> it is great to live here, <span style=\"color: #ff0000;\">I would say</span> <span style=\"color: #ff9900;\">as the economy developed</span>, , there are<span style=\"color: #00ff00;\"> numerous industrial zones</span> with<span style=\"color: #00ff00;\"> big international businesses</span> <span style=\"color: #ff9900;\">located</span>. <span style=\"color: #ff0000;\">Therefore</span>, it is quite effortless to seek a job to earn a living.</p>\n" +
                    "<p>Note :&nbsp;</p>\n" +
                    "<p>Red: Fluency and Coherence</p>\n" +
                    "<p>Green: Vocabulary</p>\n" +
                    "<p>Orange: Grammar and Accuracy</p>\n" +
                    "<p>&nbsp;</p>\n" +
                    "<p>&nbsp;</p>\n" +
                    "</div>\n" +
                    "\n" +
                    "<script>\n" +
                    "function openCity(evt, cityName) {\n" +
                    "  var i, tabcontent, tablinks;\n" +
                    "  tabcontent = document.getElementsByClassName(\"tabcontent\");\n" +
                    "  for (i = 0; i < tabcontent.length; i++) {\n" +
                    "    tabcontent[i].style.display = \"none\";\n" +
                    "  }\n" +
                    "  tablinks = document.getElementsByClassName(\"tablinks\");\n" +
                    "  for (i = 0; i < tablinks.length; i++) {\n" +
                    "    tablinks[i].className = tablinks[i].className.replace(\" active\", \"\");\n" +
                    "  }\n" +
                    "  document.getElementById(cityName).style.display = \"block\";\n" +
                    "  evt.currentTarget.className += \" active\";\n" +
                    "}\n" +
                    "</script>\n" +
                    "   \n" +
                    "</body>\n" +
                    "</html>";
            // Loads the markup as UTF-8 HTML with no base URL and no history URL, so relative
            // links in it have nothing to resolve against.
            wvContent.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
            WebSettings webSettings = wvContent.getSettings();
            webSettings.setDomStorageEnabled(true);
            // JavaScript must be on for the tab buttons' onclick handlers to run; DOM storage is
            // enabled alongside it.
            webSettings.setJavaScriptEnabled(true);
            wvContent.setVisibility(View.VISIBLE);
            scrlContent.setVisibility(View.GONE);
        }

    }

    /**
     * The close icon is the only control wired here; tapping it dismisses the dialog.
     */
    void initEvent(){
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
