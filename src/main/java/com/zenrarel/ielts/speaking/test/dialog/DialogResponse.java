/*
 * Shows a full-screen dialog that turns a scoring JSON object into a vertical stack of expandable
 * cards inside lnContainer. onCreateView inflates the layout and then calls three methods in
 * order: initView wires the header, initResponse appends the overall card and four skill cards,
 * and initComponentResponse appends one card per non-empty practice part. Every card goes through
 * addResponse, which fills its problem rows through initProblem and attaches a header click
 * handler that toggles the row list. jsonData must be set before onCreateView, either by
 * newInstant or by onCreate restoring it from the "json_data" argument. Opening, back, header
 * clicks, sample clicks and dismiss each write a log entry through LogUtils.
 */
package com.zenrarel.ielts.speaking.test.dialog;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.ProblemModel;
import com.zenrarel.ielts.speaking.test.model.ResponseModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogResponse extends DialogFragment {
    /**
     * The scoring payload read by initResponse and initComponentResponse. If it is null, both
     * methods throw inside their try blocks before adding any card.
     */
    JSONObject jsonData;
    ImageView imgBack;
    TextView tvTitle;
    TextView tvOverView;
    LinearLayout lnContainer;
    TextView tvNoResponse;

    String overview;
    String pronunciationScore;
    String fluencyScore;
    String grammaticalScore;
    String lexicalScore;
    String overalScore;
    /**
     * Kept from onCreateView so addResponse can inflate cards, which means addResponse only works
     * after onCreateView has run.
     */
    LayoutInflater inflater;
    /**
     * Set in onAttach by a cast, so a host that is not a HomeActivity fails there with
     * ClassCastException.
     */
    HomeActivity rootActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the standard dialog frame and title so the dialog's own layout fills the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
        String savedJson = getArguments() != null ? getArguments().getString("json_data") : null;
        // On first creation jsonData was already set by newInstant and is kept as is; after the
        // fragment is recreated the field is null and is parsed again from the arguments. A parse
        // failure leaves it null, so no cards are shown.
        if (jsonData == null && savedJson != null) {
            try {
                jsonData = new JSONObject(savedJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The response is also copied into the fragment arguments, so onCreate can restore jsonData
     * when the fragment is recreated.
     */
    public static DialogResponse newInstant(JSONObject response) {
        DialogResponse dialogResponse = new DialogResponse();
        dialogResponse.jsonData = response;
        Bundle args = new Bundle();
        // A null response is stored as a null string, which onCreate then skips.
        args.putString("json_data", response == null ? null : response.toString());
        dialogResponse.setArguments(args);
        return dialogResponse;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.dialog_response, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background means only the layout's own drawables are visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(v);
        // Cards are appended to lnContainer in call order, so the score cards always sit above the
        // practice-part cards.
        initResponse();
        initComponentResponse();

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_dialog_correction).convertToJson(), rootActivity);
        return v;
    }

    void initView(View v) {
        imgBack = v.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.correction));
        tvOverView = v.findViewById(R.id.tvOverView);
        lnContainer = v.findViewById(R.id.lnContainer);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_correction_click_back).convertToJson(), rootActivity);
                dismiss();
            }
        });
    }

    void initResponse() {
        try {
            // A missing key anywhere in this block throws JSONException, which is caught at the
            // end. Cards added before that key stay on screen and the later ones are skipped.
            overview = jsonData.getString("overall_comment");
            tvOverView.setText(overview);

            ResponseModel responseOveralResponse = new ResponseModel();
            responseOveralResponse.setTitle("Overall");
            responseOveralResponse.setScrore(jsonData.getString("overall_score"));
            // The overall card gets the rounded top header and the pronunciation card gets the
            // rounded bottom, so the five score cards read as one grouped block.
            responseOveralResponse.setTop(true);
            addResponse(responseOveralResponse);

            ResponseModel fluencyResponse = new ResponseModel();
            fluencyResponse.setTitle("Fluency");
            fluencyResponse.setScrore(jsonData.getString("fluency"));
            JSONArray jsonArray = jsonData.getJSONArray("fluency_problem");
            // initListProblem is only called for non-empty arrays, so a skill with no problems
            // keeps whatever problem list ResponseModel starts with.
            if (jsonArray.length() > 0) {
                fluencyResponse.initListProblem(jsonArray, rootActivity);
            }
            // Only the fluency card starts expanded; the other score cards start collapsed.
            fluencyResponse.setExpand(true);
            addResponse(fluencyResponse);

            ResponseModel lexicalResponse = new ResponseModel();
            lexicalResponse.setTitle("Lexical resource");
            lexicalResponse.setScrore(jsonData.getString("lexical_resource"));
            JSONArray jsonArrayLexic = jsonData.getJSONArray("lexical_resource_problem");
            if (jsonArrayLexic.length() > 0) {
                lexicalResponse.initListProblem(jsonArrayLexic, rootActivity);
            }
            addResponse(lexicalResponse);


            ResponseModel grammaticalResponse = new ResponseModel();
            grammaticalResponse.setTitle("Grammatical");
            grammaticalResponse.setScrore(jsonData.getString("grammatical"));
            JSONArray jsonArrayGrammatical = jsonData.getJSONArray("grammatical_problem");
            if (jsonArrayGrammatical.length() > 0) {
                grammaticalResponse.initListProblem(jsonArrayGrammatical, rootActivity);
            }
            addResponse(grammaticalResponse);

            ResponseModel pronunciationResponse = new ResponseModel();
            pronunciationResponse.setTitle("Pronunciation");
            pronunciationResponse.setScrore(jsonData.getString("pronunciation"));
            JSONArray jsonArrayPronuciation = jsonData.getJSONArray("pronunciation_problem");
            if (jsonArrayPronuciation.length() > 0) {
                pronunciationResponse.initListProblem(jsonArrayPronuciation, rootActivity);
            }
            pronunciationResponse.setBottom(true);
            addResponse(pronunciationResponse);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects the practice-part cards first, so the styling of the first and last card can be
     * chosen once their count is known.
     */
    List<ResponseModel> listComponentRest = new ArrayList<>();

    void initComponentResponse() {
        try {
            JSONArray jsonArrayPart1 = jsonData.getJSONArray("part1");
            // A part whose array is empty gets no card at all.
            if (jsonArrayPart1.length() > 0) {
                ResponseModel responsePart1 = new ResponseModel();
                responsePart1.initListProblem(jsonArrayPart1, rootActivity);
                responsePart1.setTitle("Practice Part I");
                responsePart1.setComponentResponse(true);
                listComponentRest.add(responsePart1);
            }
            JSONArray jsonArrayPart2 = jsonData.getJSONArray("part2");
            if (jsonArrayPart2.length() > 0) {
                ResponseModel responsePar2 = new ResponseModel();
                responsePar2.setTitle("Practice Part II");
                responsePar2.setComponentResponse(true);
                responsePar2.initListProblem(jsonArrayPart2, rootActivity);
                listComponentRest.add(responsePar2);
            }
            JSONArray jsonArrayPart3 = jsonData.getJSONArray("part3");
            if (jsonArrayPart3.length() > 0) {
                ResponseModel responsePart3 = new ResponseModel();
                responsePart3.setTitle("Practice Part III");
                responsePart3.setComponentResponse(true);
                responsePart3.initListProblem(jsonArrayPart3, rootActivity);
                listComponentRest.add(responsePart3);
            }

            // With one card, for example only part2 present, it becomes single: rounded top and
            // bottom, expanded, and its header click returns early, so it cannot collapse.
            if (listComponentRest.size() == 1) {
                listComponentRest.get(0).setShowPadding(true);
                listComponentRest.get(0).setSingle(true);
                listComponentRest.get(0).setExpand(true);
            }

            // With two or three cards the first is top and expanded and the last is bottom. For
            // example, if only part1 and part3 are non-empty, part1 gets the top shape and part3
            // the bottom.
            if (listComponentRest.size() > 1) {
                listComponentRest.get(0).setShowPadding(true);
                listComponentRest.get(0).setTop(true);
                listComponentRest.get(0).setExpand(true);
                listComponentRest.get(listComponentRest.size() - 1).setBottom(true);
            }

            // Cards are only added here, after all three parts have been read, so a missing part
            // key throws before this loop and no practice card is shown.
            for (int i = 0; i < listComponentRest.size(); i++) {
                addResponse(listComponentRest.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one card, attaches it to lnContainer and wires its header. The style flags are
     * applied in the order top, bottom, single, so single overrides the header background that
     * bottom set.
     */
    void addResponse(ResponseModel response) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.item_response, lnContainer, false);
        LinearLayout lnProblem = v.findViewById(R.id.lnProblem);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        LinearLayout lnTitle = v.findViewById(R.id.lnTitle);
        TextView tvDevider = v.findViewById(R.id.tvDevider);
        ImageView imgExpandable = v.findViewById(R.id.imgExpandable);

        // A card with no problems hides its expand arrow, because the click handler never expands
        // it.
        if (response.getListProblem() == null || response.getListProblem().size() == 0) {
            imgExpandable.setVisibility(View.GONE);
        }

        if (response.isShowPadding()) {
            TextView tvPadding = v.findViewById(R.id.tvPadding);
            tvPadding.setVisibility(View.VISIBLE);
        }

        if (response.isTop()) {
            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_top);
        }

        if (response.isBottom()) {
            tvDevider.setVisibility(View.GONE);
            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_bottom);
            lnProblem.setBackgroundResource(R.drawable.square_round_bottom_solid_purple_boder);
        }
        if (response.isSingle()) {
            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_top);
            lnProblem.setBackgroundResource(R.drawable.square_round_bottom_solid_purple_boder);
        }

        // Score cards show the title and score, for example "Fluency : 6.5", while practice-part
        // cards show only the title.
        if (response.isComponentResponse() == false) {
            tvTitle.setText(response.getTitle() + " : " + response.getScrore());
        } else {
            tvTitle.setText(response.getTitle());
        }

        for (int i = 0; i < response.getListProblem().size(); i++) {
            ProblemModel problem = response.getListProblem().get(i);
            // Inflated with the card as parent so layout params resolve, but not attached, because
            // the row belongs in lnProblem.
            View problemView = inflater.inflate(R.layout.item_problem_solution, v, false);
            lnProblem.addView(problemView);
            // Divider below every entry but the last, only for lists of more than two
            if (response.getListProblem().size() > 2 && i < response.getListProblem().size() - 1) {
                initProblem(problemView, problem, true);
            } else {
                initProblem(problemView, problem, false);
            }

        }

        lnContainer.addView(v);


        lnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged with the card title before any early return, so clicks on
                // single or empty cards are still recorded.
                LogApiModel logApiModel = new LogApiModel(LogActionName.dialog_correction_click_header);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("header_content", response.getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApiModel.setData(jsonObject);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);

                if (response.isSingle()) {
                    return;
                }

                // Cards without problems never toggle; the click only shows a short toast.
                if (response.getListProblem() == null || response.getListProblem().size() <= 0) {
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noProblem));
                    return;
                }

                // Collapsing hides the rows and shows the divider. A bottom card gets its rounded
                // bottom header back, because no row list is left below to close the shape.
                if (response.isExpand()) {
                    lnProblem.setVisibility(View.GONE);
                    tvDevider.setVisibility(View.VISIBLE);
                    response.setExpand(false);
                    if (response.isBottom()) {
                        lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_bottom);
                    }
                    imgExpandable.setImageResource(R.drawable.ic_collapse);
                } else {
                    lnProblem.setVisibility(View.VISIBLE);
                    tvDevider.setVisibility(View.GONE);
                    response.setExpand(true);
                    // Expanding a bottom card flattens its header to a plain colour so it joins
                    // the row list below, which carries the rounded bottom.
                    if (response.isBottom()) {
                        lnTitle.setBackgroundColor(ContextCompat.getColor(rootActivity, R.color.puplePink));
                    }

                    imgExpandable.setImageResource(R.drawable.ic_expand);
                }
            }
        });
        // Initial visibility follows isExpand. A collapsed card keeps the layout's default arrow
        // image until it is first clicked.
        if (response.isExpand()) {
            imgExpandable.setImageResource(R.drawable.ic_expand);
            lnProblem.setVisibility(View.VISIBLE);
        } else {
            lnProblem.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one problem row with the problem text, the solution text, an optional sample link and
     * an optional divider.
     */
    void initProblem(View problemView, ProblemModel problem, Boolean isDevide) {

        TextView tvProblem = problemView.findViewById(R.id.tvProblem);
        TextView tvSolution = problemView.findViewById(R.id.tvSolution);
        TextView tvSample = problemView.findViewById(R.id.tvSample);
        TextView tvDevide = problemView.findViewById(R.id.tvDevider);

        tvProblem.setText(problem.getProblem());
        tvSolution.setText(problem.getSolution());

        // The sample link is hidden when the sample text is the literal word null, compared
        // without case.
        if (problem.getSampleText().equalsIgnoreCase("null")) {
            tvSample.setVisibility(View.GONE);
        } else {
            tvSample.setVisibility(View.VISIBLE);
        }
        // The divider is only ever made visible here, never hidden, so rows that pass false keep
        // the layout's own setting.
        if (isDevide) {
            tvDevide.setVisibility(View.VISIBLE);
        }

        tvSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_correction_click_sample).convertToJson(), rootActivity);
                // The sample opens as a separate dialog on the activity's fragment manager,
                // stacked above this one.
                SampleDialog.NewInstanst(problem).show(rootActivity.getSupportFragmentManager(), "sample");
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing through the back button logs both the back click and this dismiss entry.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_respone_dialog).convertToJson(), rootActivity);
    }
}
