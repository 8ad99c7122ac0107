/*
 * Shows the graded result of one speaking order as stacked cards and lets the user finish or rate
 * that order. newInstant parses the order JSON into fields and also keeps it as the "payload"
 * argument, and onCreate parses that argument again when the fragment is recreated with saved
 * state. onCreateView builds the cards in a fixed order: initResponse adds the overall card and
 * four criterion cards, then initComponentResponse adds one card per non-empty practice part. Both
 * go through addResponse, which appends each card to lnContainer. The action button either opens
 * RatingOrderDialog directly or first calls finishOrder, whose successful reply relabels the
 * button "Review" and opens the same dialog.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.RatingOrderDialog;
import com.zenrarel.ielts.speaking.test.dialog.SampleDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.ProblemModel;
import com.zenrarel.ielts.speaking.test.model.ResponseModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class ResponseFragment extends Fragment {

    LinearLayout lnAction, lnContainer;
    TextView tvAcceptResult, tvNoResponse, tvOverView, tvOverViewTitle, tvAskForExplain;

    String overview;
    String overalScore;
    String fluencyScore;
    String lexicalScore;
    String grammaticalScore;
    String pronunciationScore;
    /**
     * Holds only the "response" object inside the payload, not the whole payload; while it is
     * null, initView shows the no-response message instead of any cards.
     */
    JSONObject jsonData;
    /**
     * Set in onAttach by casting the context, so hosting this fragment in any activity other than
     * HomeActivity throws ClassCastException there.
     */
    HomeActivity rootActivity;

    /**
     * These five belong to each instance. newInstant fills them from its own payload.
     */
    int status;
    int orderType;
    /**
     * Parsed from the payload's "id"; sent as the "order_id" form field by finishOrder and passed
     * to RatingOrderDialog.
     */
    int orderId;
    /**
     * userComment and userRate change only when the payload holds a non-"null" value. Otherwise
     * they keep their defaults.
     */
    String userComment = "";
    /**
     * Holds the integer parsed from "rate" and is halved when handed to RatingOrderDialog, e.g.
     * rate "8" gives 8.0 here and 4.0 in the dialog.
     */
    float userRate;
    /**
     * Taken from the host activity in onAttach; addResponse inflates with this one, not with the
     * inflater passed to onCreateView.
     */
    LayoutInflater inflater;
    /**
     * Practice-part cards; initComponentResponse clears it first, so building the view again does
     * not carry over old cards.
     */
    List<ResponseModel> listComponentRest = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        rootActivity = (HomeActivity) context;
        inflater = rootActivity.getLayoutInflater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation newInstant has already set the fields directly, so parsing happens
        // only on recreation, and only when the arguments still carry the payload string.
        if (savedInstanceState != null && getArguments() != null && getArguments().getString("payload") != null) {
            try {
                // newInstant is reused purely as a parser: it builds a throwaway fragment whose
                // fields are copied here, and that fragment is never attached.
                ResponseFragment restored = newInstant(new JSONObject(getArguments().getString("payload")));
                jsonData = restored.jsonData;
                orderType = restored.orderType;
                orderId = restored.orderId;
                status = restored.status;
                userRate = restored.userRate;
                userComment = restored.userComment;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects the keys "response", "type", "id", "status", "rate" and "comment". The argument is
     * stored before any key is read, so the payload survives recreation even when parsing fails.
     * Parsing stops at the first missing or mistyped key, and every later field keeps its default;
     * a missing "response" object therefore also leaves orderId and status at 0.
     */
    public static ResponseFragment newInstant(JSONObject jsonObject) {
        ResponseFragment responseFragment = new ResponseFragment();

        try {
            Bundle args = new Bundle();
            args.putString("payload", jsonObject.toString());
            responseFragment.setArguments(args);
            responseFragment.jsonData = jsonObject.getJSONObject("response");
            responseFragment.orderType = jsonObject.getInt("type");
            responseFragment.orderId = jsonObject.getInt("id");
            responseFragment.status = jsonObject.getInt("status");
            // For a JSON null, org.json returns the text "null", which is why that string is
            // tested. A value such as "4.5" makes parseInt throw, which ends parsing before the
            // comment is read.
            String rate = jsonObject.getString("rate");
            if (!rate.equalsIgnoreCase("null")) {
                responseFragment.userRate = Integer.parseInt(rate);
            }
            String comment = jsonObject.getString("comment");
            if (!comment.equalsIgnoreCase("null")) {
                responseFragment.userComment = comment;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_response_new, container, false);
        initView(v);
        initEvent();

        //log action show_result_order_detail
        LogApiModel logApiModel = new LogApiModel(LogActionName.show_result_order_detail);
        // Logged on every view creation, including after a configuration change.
        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);

        return v;
    }

    void initView(View view) {
        tvNoResponse = (TextView) view.findViewById(R.id.tvNoResponse);
        tvOverView = (TextView) view.findViewById(R.id.tvOverView);
        tvOverViewTitle = (TextView) view.findViewById(R.id.tvOverViewTitle);

        lnContainer = (LinearLayout) view.findViewById(R.id.lnContainer);
        lnAction = (LinearLayout) view.findViewById(R.id.lnAction);
        tvAcceptResult = (TextView) view.findViewById(R.id.tvAcceptOrder);
        tvAskForExplain = (TextView) view.findViewById(R.id.tvAskForExplain);

        // The click handler in initEvent branches on this label text, not on status, so completed
        // orders go straight to the rating dialog.
        if (status == UrlHelper.ORDER_COMPLETED) {
            tvAcceptResult.setText("Review");
        }

        if (jsonData == null) {
            tvOverView.setVisibility(View.GONE);
            tvOverViewTitle.setVisibility(View.GONE);
            tvNoResponse.setVisibility(View.VISIBLE);
        } else {
            // Order matters because addResponse only appends: criterion cards appear above the
            // practice-part cards.
            initResponse();
            initComponentResponse();
            lnAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds five cards in a fixed order, Overall first with the top shape and Pronunciation last
     * with the bottom shape. Any missing key throws, so cards already added stay on screen and the
     * remaining ones are skipped. Only Fluency starts expanded.
     */
    void initResponse() {
        try {
            overview = jsonData.getString("overall_comment");
            tvOverView.setText(overview);

            ResponseModel overAllResponse = new ResponseModel();
            overAllResponse.setTitle("Overall");
            overAllResponse.setScrore(jsonData.getString("overall_score"));
            overAllResponse.setTop(true);
            addResponse(overAllResponse);

            ResponseModel fluencyResponse = new ResponseModel();
            fluencyResponse.setTitle("Fluency");
            fluencyResponse.setScrore(jsonData.getString("fluency"));

            JSONArray fluencyProblem = jsonData.getJSONArray("fluency_problem");
            // An empty problem array skips initListProblem, and addResponse then hides the expand
            // arrow because the card has no problems.
            if (fluencyProblem.length() > 0) {
                fluencyResponse.initListProblem(fluencyProblem, rootActivity);
            }
            fluencyResponse.setExpand(true);
            addResponse(fluencyResponse);

            ResponseModel lexcialResponse = new ResponseModel();
            lexcialResponse.setTitle("Lexical resource");
            lexcialResponse.setScrore(jsonData.getString("lexical_resource"));

            JSONArray lexcialProblem = jsonData.getJSONArray("lexical_resource_problem");
            if (lexcialProblem.length() > 0) {
                lexcialResponse.initListProblem(lexcialProblem, rootActivity);
            }
            addResponse(lexcialResponse);

            ResponseModel grammaticalResponse = new ResponseModel();
            grammaticalResponse.setTitle("Grammatical");
            grammaticalResponse.setScrore(jsonData.getString("grammatical"));

            JSONArray grammaticalProblem = jsonData.getJSONArray("grammatical_problem");
            if (grammaticalProblem.length() > 0) {
                grammaticalResponse.initListProblem(grammaticalProblem, rootActivity);
            }
            addResponse(grammaticalResponse);

            ResponseModel pronunResponse = new ResponseModel();
            pronunResponse.setTitle("Pronunciation");
            pronunResponse.setScrore(jsonData.getString("pronunciation"));

            JSONArray pronunProblem = jsonData.getJSONArray("pronunciation_problem");
            if (pronunProblem.length() > 0) {
                pronunResponse.initListProblem(pronunProblem, rootActivity);
            }

            pronunResponse.setBottom(true);
            addResponse(pronunResponse);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one card for each non-empty "part1" to "part3" array, and the card shapes depend on how
     * many there are. With parts 1 and 3 non-empty there are two cards: the first gets padding,
     * the top shape and starts expanded, and the second gets the bottom shape. With exactly one
     * card it is marked single, padded and expanded. A missing part key throws before the add loop
     * runs, so then no practice card is shown at all.
     */
    void initComponentResponse() {
        listComponentRest.clear();
        try {
            JSONArray practice1 = jsonData.getJSONArray("part1");
            if (practice1.length() > 0) {
                ResponseModel practice1Response = new ResponseModel();
                practice1Response.initListProblem(practice1, rootActivity);
                practice1Response.setTitle("Practice Part I");
                practice1Response.setComponentResponse(true);
                listComponentRest.add(practice1Response);
            }

            JSONArray practice2 = jsonData.getJSONArray("part2");
            if (practice2.length() > 0) {
                ResponseModel practice2Response = new ResponseModel();
                practice2Response.setTitle("Practice Part II");
                practice2Response.setComponentResponse(true);
                practice2Response.initListProblem(practice2, rootActivity);
                listComponentRest.add(practice2Response);
            }

            JSONArray practice3 = jsonData.getJSONArray("part3");
            if (practice3.length() > 0) {
                ResponseModel practice3Response = new ResponseModel();
                practice3Response.setTitle("Practice Part III");
                practice3Response.setComponentResponse(true);
                practice3Response.initListProblem(practice3, rootActivity);
                listComponentRest.add(practice3Response);
            }

            // A single card has both its header and problem panel rounded and ignores header taps,
            // so it stays open.
            if (listComponentRest.size() == 1) {
                listComponentRest.get(0).setShowPadding(true);
                listComponentRest.get(0).setSingle(true);
                listComponentRest.get(0).setExpand(true);
            }

            if (listComponentRest.size() > 1) {
                listComponentRest.get(0).setShowPadding(true);
                listComponentRest.get(0).setTop(true);
                listComponentRest.get(0).setExpand(true);

                listComponentRest.get((listComponentRest.size() - 1)).setBottom(true);
            }

            for (int i = 0; i < listComponentRest.size(); i++) {
                addResponse(listComponentRest.get(i));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates one item_response card, styles it from the model's flags, fills its problem rows,
     * appends it to lnContainer and wires header taps to toggle the problem panel. The style
     * checks run in the order top, bottom, single, so a later flag overrides the header background
     * set by an earlier one.
     */
    void addResponse(final ResponseModel response) {
        final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_response, lnContainer, false);

        final LinearLayout lnProblem = (LinearLayout) item.findViewById(R.id.lnProblem);
        TextView tvTitle = (TextView) item.findViewById(R.id.tvTitle);
        final LinearLayout lnTitle = (LinearLayout) item.findViewById(R.id.lnTitle);
        final TextView tvDevider = (TextView) item.findViewById(R.id.tvDevider);
        final ImageView imgExpanAble = (ImageView) item.findViewById(R.id.imgExpandable);

        // A card with no problems has nothing to expand, so its arrow is hidden and a tap only
        // shows a toast.
        if (response.getListProblem() == null || response.getListProblem().size() == 0) {
            imgExpanAble.setVisibility(View.GONE);
        }

        if (response.isShowPadding()) {
            TextView tvPadding = (TextView) item.findViewById(R.id.tvPadding);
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

        // Criterion cards show their score, e.g. "Fluency : 6.5", while practice-part cards show
        // only their title.
        if (!response.isComponentResponse()) {
            tvTitle.setText(response.getTitle() + " : " + response.getScrore());
        } else {
            tvTitle.setText(response.getTitle());
        }

        for (int i = 0; i < response.getListProblem().size(); i++) {
            final ProblemModel problem = response.getListProblem().get(i);
            View problemView = inflater.inflate(R.layout.item_problem_solution, item, false);
            lnProblem.addView(problemView);

            // Rows get a divider only when a card has more than two problems, and never on the
            // last row; with four problems rows 0, 1 and 2 show a divider and row 3 does not.
            if (response.getListProblem().size() <= 2 || i == response.getListProblem().size() - 1) {
                initProblem(problemView, problem, false);
            } else {
                initProblem(problemView, problem, true);
            }

        }

        lnContainer.addView(item);

        lnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //log click title respon
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_header);
                JSONObject apidata = new JSONObject();
                try {
                    apidata.put("text_header", response.getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApiModel.setData(apidata);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);


                // The header tap is logged for every card, but a single card returns here and
                // never collapses.
                if (response.isSingle()) {
                    return;
                }

                if (response.getListProblem() == null || response.getListProblem().size() <= 0) {
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noProblem));
                } else {
                    // The expanded flag lives on the model, so the arrow icon, panel visibility
                    // and header divider are all flipped together from it.
                    if (response.isExpand()) {
                        lnProblem.setVisibility(View.GONE);
                        tvDevider.setVisibility(View.VISIBLE);
                        response.setExpand(false);

                        // A bottom card's header is rounded only while collapsed; once expanded it
                        // gets a flat colour so it joins the problem panel below it.
                        if (response.isBottom()) {
                            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_bottom);
                        }

                        imgExpanAble.setImageResource(R.drawable.ic_collapse);
                    } else {
                        lnProblem.setVisibility(View.VISIBLE);
                        tvDevider.setVisibility(View.GONE);
                        response.setExpand(true);

                        if (response.isBottom()) {
                            lnTitle.setBackgroundColor(ContextCompat.getColor(rootActivity, R.color.puplePink));
                        }
                        imgExpanAble.setImageResource(R.drawable.ic_expand);
                    }
                }
            }
        });

        // Sets the starting state from the model flag, which initResponse and
        // initComponentResponse set before calling this method.
        if (response.isExpand()) {
            imgExpanAble.setImageResource(R.drawable.ic_expand);
            lnProblem.setVisibility(View.VISIBLE);
        } else {
            lnProblem.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one problem row. isMiddle turns on the row divider, and the sample link is hidden when
     * the sample text is the string "null".
     */
    void initProblem(View view, final ProblemModel problem, Boolean isMiddle) {
        TextView tvProblem = (TextView) view.findViewById(R.id.tvProblem);
        TextView tvSolution = (TextView) view.findViewById(R.id.tvSolution);
        TextView tvSample = (TextView) view.findViewById(R.id.tvSample);
        TextView tvDevider = (TextView) view.findViewById(R.id.tvDevider);

        tvProblem.setText(problem.getProblem());
        tvSolution.setText(problem.getSolution());

        if (problem.getSampleText().equalsIgnoreCase("null")) {
            tvSample.setVisibility(View.GONE);
        } else {
            tvSample.setVisibility(View.VISIBLE);
        }

        if (isMiddle) {
            tvDevider.setVisibility(View.VISIBLE);
        }

        tvSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //log press show sample
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_view_sample);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);

                // The sample dialog is given the whole problem model, and taps are logged before
                // it opens.
                SampleDialog sampleDialog = SampleDialog.NewInstanst(problem);
                sampleDialog.show(rootActivity.getSupportFragmentManager(), "sample");
            }
        });

    }

    /**
     * The action button decides by its current label, so once finishOrder relabels it "Review",
     * the next tap opens the rating dialog instead of calling the API again.
     */
    public void initEvent() {
        tvAcceptResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //log action click review
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_review);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);

                if (tvAcceptResult.getText().toString().equalsIgnoreCase("Review")) {
                    RatingOrderDialog ratingOrderDialog = RatingOrderDialog.newInstant(orderId, userRate / 2, userComment);
                    ratingOrderDialog.setCancelable(true);
                    ratingOrderDialog.show(rootActivity.getSupportFragmentManager(), "ratingorder");
                } else {
                    finishOrder("https://speaking-app.example/api/v1/order/finish-order");
                }
            }
        });

        tvAskForExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log action click_ask_explain
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_ask_explain);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);

                //ask to move user to the Q&A screen
                Intent intent = new Intent("move.to.q.and.a");
                // Only broadcasts the "move.to.q.and.a" action; whichever receiver listens for it
                // performs the screen change.
                rootActivity.sendBroadcast(intent);
            }
        });
    }

    //_______________ API _______________


    LogApiModel logApi43;

    /**
     * Sends a PUT with the order_id form field and the stored authorization header, with the
     * loading indicator shown until a callback hides it. OkHttp runs the callbacks on a background
     * thread, so all view and dialog work is posted with runOnUiThread. logApi43 is reassigned on
     * each call and is shared by that call's callbacks.
     */
    public void finishOrder(String url) {
        logApi43 = new LogApiModel(LogActionName.CALL_API + LogActionName.finish_order);
        logApi43.addData(LogActionName.URL, url);
        logApi43.addData("order_id", orderId + "");

        rootActivity.showLoading();

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("order_id", "" + orderId);

        ConnectUtils.connectPutApiWithHeader(formBuilder.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        rootActivity.hideLoading();

                        logApi43.setStatus(LogActionName.FAIL);
                        logApi43.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi43.convertToJson(), rootActivity);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the network thread before switching threads, and only the
                // resulting string is passed on.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);

                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi43.addData(LogActionName.RESPONSE, dataString);

                        rootActivity.hideLoading();
                        try {
                            final JSONObject jsonObject = new JSONObject(dataString);

                            // The call counts as successful only when "status" equals "success",
                            // ignoring case; otherwise the "messages" text is logged and shown in
                            // an error dialog. A reply that is not JSON or lacks these keys lands
                            // in the catch block, where it is only logged, and loading is already
                            // hidden by then.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi43.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi43.convertToJson(), rootActivity);

                                tvAcceptResult.setText("Review");

                                // Opens the same rating dialog as the Review branch, again with
                                // the rate halved.
                                RatingOrderDialog ratingOrderDialog = RatingOrderDialog.newInstant(orderId, userRate / 2, userComment);
                                ratingOrderDialog.setCancelable(true);
                                ratingOrderDialog.show(rootActivity.getSupportFragmentManager(), "ratingorder");
                            } else {
                                logApi43.setStatus(LogActionName.ERROR);
                                logApi43.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi43.convertToJson(), rootActivity);

                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            logApi43.setStatus(LogActionName.EXCEPTION);
                            logApi43.setMessage("fail 2 " + e.getMessage());
                            logApi43.addException(e);
                            LogUtils.writeToFileLog(logApi43.convertToJson(), rootActivity);
                        }

                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    //_________end API _____
}
