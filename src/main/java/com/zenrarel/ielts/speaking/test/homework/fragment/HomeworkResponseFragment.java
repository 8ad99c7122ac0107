/*
 * Shows the scored result of one homework order. When the order id is neither "0" nor empty, it
 * fetches the order detail over HTTP with the stored authorization header. On the UI thread it
 * then turns the JSON into ResponseModel rows: five criterion rows, then up to three practice-part
 * rows, each inflated as a collapsible card in lnContainer. The parsed JSON is kept in jsonData,
 * so initResponse and initComponentResponse only make sense after getOrderDetail has stored it.
 * The accept button either calls the finish-order endpoint or, for a completed order, opens a
 * rating dialog, and loadedOrderId ties both paths to the fetched order.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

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
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.RatingOrderDialog;
import com.zenrarel.ielts.speaking.test.dialog.SampleDialog;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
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

public class HomeworkResponseFragment extends Fragment {

    HomeActivity rootActivity;
    HomeWorkModel homeWorkModel;
    LayoutInflater inflater;
    LinearLayout lnContainer, lnAction, rlLoading;
    JSONObject jsonData;
    TextView tvAcceptResult, tvOverView, tvNoResponse, tvOverViewTitle, tvAskForExplain;
    /**
     * These are static, so every instance of this fragment shares them, and each successful detail
     * load overwrites them for all of them.
     */
    static int orderId, status;
    /**
     * Per-instance copy of the order id, taken right after a successful load; finishOrder and both
     * rating dialog calls use this value, which stays 0 until a load succeeds.
     */
    int loadedOrderId;
    /**
     * userComment and userRate are static and are not assigned anywhere in this class, so the
     * rating dialog receives whatever was last stored in them, starting from "" and 0.
     */
    static String userComment = "";
    static float userRate;
    String overview, grammaticalScore, fluencyScore, pronunciationScore, lexicalScore, overalScore;
    /**
     * Practice-part rows built by initComponentResponse; it clears the list first, so a repeated
     * build does not carry over old rows.
     */
    List<ResponseModel> listComponentRest = new ArrayList<>();
    /**
     * The action bar becomes visible after loading only when this is true; the one-argument
     * factory leaves it false.
     */
    Boolean isMyHomework = false;
    /**
     * Held in a field so the asynchronous finish-order callbacks can add status, message and
     * response to the same log record.
     */
    LogApiModel logApi43;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be a HomeActivity; any other host throws ClassCastException
        // here.
        rootActivity = (HomeActivity) context;
        // Kept for addResponse, which inflates cards after the network reply, long after
        // onCreateView's inflater parameter is gone.
        inflater = rootActivity.getLayoutInflater();
    }

    /**
     * Fields are assigned directly on the new instance rather than through an arguments Bundle.
     */
    public static HomeworkResponseFragment newInstant(HomeWorkModel homeWorkModel, Boolean isMyhomwork) {
        HomeworkResponseFragment fm = new HomeworkResponseFragment();
        try {
            fm.homeWorkModel = homeWorkModel;
            fm.isMyHomework = isMyhomwork;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fm;
    }

    /**
     * Same as the two-argument factory, but isMyHomework keeps its default false, so the action
     * bar stays hidden.
     */
    public static HomeworkResponseFragment newInstant(HomeWorkModel homeWorkModel) {
        HomeworkResponseFragment fm = new HomeworkResponseFragment();
        try {
            fm.homeWorkModel = homeWorkModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_response_new, container, false);
        initView(view);
        initEvent();
        // An id of "0" or "" means there is no result yet: the loader and title are hidden, the
        // no-response text is shown, and no request is made.
        if (homeWorkModel.getOrderId().equalsIgnoreCase("0") || homeWorkModel.getOrderId().equalsIgnoreCase("")) {
            rlLoading.setVisibility(View.GONE);
            tvOverViewTitle.setVisibility(View.GONE);
            tvNoResponse.setVisibility(View.VISIBLE);
        } else {
            getOrderDetail(homeWorkModel.getOrderId());
        }
        // The screen view is logged whether or not a request is made.
        LogApiModel logApiModel = new LogApiModel(LogActionName.show_result_order_detail);
        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);

        return view;
    }

    void initView(View view) {
        tvNoResponse = view.findViewById(R.id.tvNoResponse);
        tvOverView = view.findViewById(R.id.tvOverView);
        tvOverViewTitle = view.findViewById(R.id.tvOverViewTitle);
        lnContainer = view.findViewById(R.id.lnContainer);
        lnAction = view.findViewById(R.id.lnAction);
        tvAcceptResult = view.findViewById(R.id.tvAcceptOrder);
        tvAskForExplain = view.findViewById(R.id.tvAskForExplain);
        rlLoading = view.findViewById(R.id.lnLoadingData);
        // Starts hidden; getOrderDetail reveals it only for the user's own homework, and only
        // after the response parsed without error.
        lnAction.setVisibility(View.GONE);
    }

    /**
     * The loader stays visible until one of the callbacks hides it. OkHttp calls back on a
     * background thread, so each view change is posted through runOnUiThread.
     */
    void getOrderDetail(String orderIdText) {
        rlLoading.setVisibility(View.VISIBLE);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fail", "___fail ");
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure only the loader is hidden; the card area stays
                        // empty and no message is shown.
                        rlLoading.setVisibility(View.GONE);
                    }
                });


            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the background thread, before the work is posted to the
                // UI thread.
                final String dataString = response.body().string();
                Log.e("Sucess", "___Sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        try {
                            jsonData = new JSONObject(dataString);
                            // Both "id" and "status" are required. If either is missing,
                            // JSONException jumps to the catch below, which leaves the screen
                            // without cards or action bar.
                            orderId = jsonData.getInt("id");
                            loadedOrderId = orderId;
                            status = jsonData.getInt("status");
                            // The accept button's label carries the state: initEvent checks for
                            // exactly "Review" to choose the rating dialog over finishOrder.
                            if (status == UrlHelper.ORDER_COMPLETED) {
                                tvAcceptResult.setText("Review");
                            }
                            // Criterion cards are appended before practice-part cards, and the
                            // append order is the on-screen order.
                            initResponse();
                            initComponentResponse();
                            if (isMyHomework) {
                                lnAction.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        ConnectUtils.connectGetApiWithHeader(APIHelper.getOrderDetail(orderIdText), callback, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Builds five cards in a fixed order: Overall, Fluency, Lexical resource, Grammatical,
     * Pronunciation. Overall is flagged top and Pronunciation bottom, which rounds the group's
     * corners, and Fluency starts expanded. A missing key throws partway through: cards already
     * added stay, and the rest are skipped.
     */
    void initResponse() {
        try {
            overview = jsonData.getString("overall_comment");
            tvOverView.setText(overview);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setTitle("Overall");
            // The Overall row gets a score but no problem list, so tapping its header falls into
            // addResponse's no-problem path.
            responseModel.setScrore(jsonData.getString("overall_score"));
            responseModel.setTop(true);
            addResponse(responseModel);

            responseModel = new ResponseModel();
            responseModel.setTitle("Fluency");
            responseModel.setScrore(jsonData.getString("fluency"));
            JSONArray listFulency = jsonData.getJSONArray("fluency_problem");
            // An empty array skips initListProblem, so the card shows no expand icon and a tap
            // shows the no-problem toast.
            if (listFulency.length() > 0) {
                responseModel.initListProblem(listFulency, rootActivity);
            }
            responseModel.setExpand(true);
            addResponse(responseModel);

            responseModel = new ResponseModel();
            responseModel.setTitle("Lexical resource");
            responseModel.setScrore(jsonData.getString("lexical_resource"));
            JSONArray listLexical = jsonData.getJSONArray("lexical_resource_problem");
            if (listLexical.length() > 0) {
                responseModel.initListProblem(listLexical, rootActivity);
            }
            addResponse(responseModel);

            responseModel = new ResponseModel();
            responseModel.setTitle("Grammatical");
            responseModel.setScrore(jsonData.getString("grammatical"));
            JSONArray listGrammatical = jsonData.getJSONArray("grammatical_problem");
            if (listGrammatical.length() > 0) {
                responseModel.initListProblem(listGrammatical, rootActivity);
            }
            addResponse(responseModel);

            responseModel = new ResponseModel();
            responseModel.setTitle("Pronunciation");
            responseModel.setScrore(jsonData.getString("pronunciation"));
            JSONArray listPronoun = jsonData.getJSONArray("pronunciation_problem");
            if (listPronoun.length() > 0) {
                responseModel.initListProblem(listPronoun, rootActivity);
            }
            responseModel.setBottom(true);
            addResponse(responseModel);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Adds a card for each non-empty "part1", "part2" and "part3" array, in that order. For
     * example, if only part2 and part3 have items, part2 gets padding, top and expanded, and part3
     * gets bottom. A missing key throws and skips all three, because cards are added only after
     * the list is complete.
     */
    void initComponentResponse() {
        try {
            listComponentRest.clear();
            ResponseModel responseModel = new ResponseModel();
            JSONArray part1Array = jsonData.getJSONArray("part1");
            if (part1Array.length() > 0) {
                responseModel.initListProblem(part1Array, rootActivity);
                responseModel.setTitle("Practice Part I");
                responseModel.setComponentResponse(true);
                listComponentRest.add(responseModel);
            }
            JSONArray part2Array = jsonData.getJSONArray("part2");
            if (part2Array.length() > 0) {
                responseModel = new ResponseModel();
                responseModel.setTitle("Practice Part II");
                responseModel.setComponentResponse(true);
                responseModel.initListProblem(part2Array, rootActivity);
                listComponentRest.add(responseModel);
            }
            JSONArray part3Array = jsonData.getJSONArray("part3");
            if (part3Array.length() > 0) {
                responseModel = new ResponseModel();
                responseModel.setTitle("Practice Part III");
                responseModel.setComponentResponse(true);
                responseModel.initListProblem(part3Array, rootActivity);
                listComponentRest.add(responseModel);
            }

            // A lone card is flagged single: addResponse gives it both rounded header and rounded
            // list backgrounds, and its header ignores taps, so it stays expanded.
            if (listComponentRest.size() == 1) {
                listComponentRest.get(0).setShowPadding(true);
                listComponentRest.get(0).setSingle(true);
                listComponentRest.get(0).setExpand(true);
            }
            // With two or three cards, only the first is top and expanded and only the last is
            // bottom; a middle card gets neither flag.
            if (listComponentRest.size() > 1) {

                listComponentRest.get(0).setShowPadding(true);
                listComponentRest.get(0).setTop(true);
                listComponentRest.get(0).setExpand(true);
                listComponentRest.get(listComponentRest.size() - 1).setBottom(true);
            }
            for (int i = 0; i < listComponentRest.size(); i++) {
                addResponse(listComponentRest.get(i));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Inflates one card from the model's flags and appends it to lnContainer. The card has a
     * header with the title, a " : score" suffix for criterion rows, an expand icon, a divider and
     * the problem rows. Tapping the header toggles the problem list, and a card starts expanded or
     * collapsed from isExpand.
     */
    void addResponse(final ResponseModel responseModel) {
        final LinearLayout itemResponse = (LinearLayout) inflater.inflate(R.layout.item_response, lnContainer, false);
        final LinearLayout lnProblem = itemResponse.findViewById(R.id.lnProblem);
        TextView tvTitle = itemResponse.findViewById(R.id.tvTitle);
        final LinearLayout lnTitle = itemResponse.findViewById(R.id.lnTitle);
        final TextView tvDevider = itemResponse.findViewById(R.id.tvDevider);
        final ImageView imgIcon = itemResponse.findViewById(R.id.imgExpandable);
        // A card with no problems has nothing to expand, so the icon is hidden.
        if ((responseModel.getListProblem() == null) || (responseModel.getListProblem() != null && responseModel.getListProblem().size() == 0)) {
            imgIcon.setVisibility(View.GONE);
        }

        if (responseModel.isShowPadding()) {
            TextView tvPadding = itemResponse.findViewById(R.id.tvPadding);
            tvPadding.setVisibility(View.VISIBLE);
        }
        if (responseModel.isTop()) {
            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_top);
        }


        if (responseModel.isBottom()) {
            tvDevider.setVisibility(View.GONE);
            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_bottom);
            lnProblem.setBackgroundResource(R.drawable.square_round_bottom_solid_purple_boder);

        }
        // This check runs after the top and bottom checks, so a single card's backgrounds replace
        // theirs.
        if (responseModel.isSingle()) {
            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_top);
            lnProblem.setBackgroundResource(R.drawable.square_round_bottom_solid_purple_boder);
        }
        if (!responseModel.isComponentResponse()) {
            tvTitle.setText(responseModel.getTitle() + " : " + responseModel.getScrore());
        } else {
            tvTitle.setText(responseModel.getTitle());
        }

        for (int i = 0; i < responseModel.getListProblem().size(); i++) {
            final ProblemModel problem = responseModel.getListProblem().get(i);
            final View item = inflater.inflate(R.layout.item_problem_solution, itemResponse, false);
            lnProblem.addView(item);
            // Dividers appear only when a card has three or more problems, and never under the
            // last one. With 3 problems, rows 0 and 1 get dividers; with 2, neither does.
            if (responseModel.getListProblem().size() > 2 && i < responseModel.getListProblem().size() - 1) {
                initProblem(item, problem, true);
            } else {
                initProblem(item, problem, false);
            }

        }
        lnContainer.addView(itemResponse);
        // Every header tap is logged with the card title, including taps that then change nothing.
        lnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_header);
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("text_header", responseModel.getTitle());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApiModel.setData(dataJson);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                // Single cards never collapse.
                if (responseModel.isSingle()) {
                    return;
                }
                if (responseModel.getListProblem() == null || responseModel.getListProblem() != null && responseModel.getListProblem().size() == 0) {
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noProblem));
                } else {
                    // The list visibility and the model's expand flag are flipped together, and
                    // the divider shows only while collapsed. On the bottom card the header moves
                    // between the rounded-bottom drawable (collapsed) and a plain colour
                    // (expanded), so the rounded edge follows whichever part is lowest.
                    if (responseModel.isExpand()) {
                        lnProblem.setVisibility(View.GONE);
                        tvDevider.setVisibility(View.VISIBLE);
                        responseModel.setExpand(false);
                        if (responseModel.isBottom()) {
                            lnTitle.setBackgroundResource(R.drawable.medium_round_puple_pink_bottom);
                        }
                        imgIcon.setImageResource(R.drawable.ic_collapse);
                    } else {

                        lnProblem.setVisibility(View.VISIBLE);
                        tvDevider.setVisibility(View.GONE);
                        responseModel.setExpand(true);
                        if (responseModel.isBottom()) {
                            lnTitle.setBackgroundColor(ContextCompat.getColor(rootActivity, R.color.puplePink));
                        }
                        imgIcon.setImageResource(R.drawable.ic_expand);
                    }

                }
            }
        });
        // Initial state comes from the model; only the expanded branch sets the icon, so collapsed
        // cards keep the layout's default image.
        if (responseModel.isExpand()) {
            imgIcon.setImageResource(R.drawable.ic_expand);
            lnProblem.setVisibility(View.VISIBLE);
        } else {

            lnProblem.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one problem row with its problem and solution text. The sample link is hidden only
     * when the sample text equals "null" in any letter case, and showDevider can only turn the
     * divider on.
     */
    void initProblem(View view, final ProblemModel problem, Boolean showDevider) {
        TextView tvProblem, tvSolution, tvSample, tvDevider;
        tvProblem = view.findViewById(R.id.tvProblem);
        tvSolution = view.findViewById(R.id.tvSolution);
        tvSample = view.findViewById(R.id.tvSample);
        tvDevider = view.findViewById(R.id.tvDevider);
        tvProblem.setText(problem.getProblem());
        tvSolution.setText(problem.getSolution());

        if (problem.getSampleText().equalsIgnoreCase("null")) {
            tvSample.setVisibility(View.GONE);
        } else {
            tvSample.setVisibility(View.VISIBLE);
        }
        if (showDevider) {
            tvDevider.setVisibility(View.VISIBLE);
        }
        // The sample dialog receives the whole ProblemModel, not just its text.
        tvSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_view_sample);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);

                SampleDialog dialog = SampleDialog.NewInstanst(problem);
                dialog.show(rootActivity.getSupportFragmentManager(), "sample");
            }
        });

    }


    /**
     * Uses views bound by initView, so it must run after initView, as onCreateView does.
     */
    public void initEvent() {
        tvAcceptResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_review);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                // The label set by getOrderDetail or finishOrder decides the path. userRate is
                // halved for the dialog, so a stored 8 becomes 4.0.
                if (tvAcceptResult.getText().toString().equalsIgnoreCase("Review")) {
                    RatingOrderDialog dialog = RatingOrderDialog.newInstant(loadedOrderId, userRate / 2, userComment);
                    dialog.setCancelable(true);
                    dialog.show(rootActivity.getSupportFragmentManager(), "ratingorder");
                } else {

                    finishOrder("https://speaking-app.example/api/v1/order/finish-order");
                }

            }
        });
        tvAskForExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogApiModel logApiModel = new LogApiModel(LogActionName.result_order_detail_click_ask_explain);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                // The request is sent as a broadcast with this action string; whichever receiver
                // is registered for it handles the switch to questions and answers.
                rootActivity.sendBroadcast(new Intent("move.to.q.and.a"));
            }
        });
    }


    /**
     * Sends order_id as a form body by PUT to the given url with the authorization header. The
     * loading overlay stays up until a callback hides it. One log record is built across the call
     * and written once for each outcome.
     */
    public void finishOrder(String url) {
        logApi43 = new LogApiModel(LogActionName.CALL_API + LogActionName.finish_order);
        logApi43.addData(LogActionName.URL, url);
        logApi43.addData("order_id", loadedOrderId + "");

        rootActivity.showLoading();
        FormBody.Builder body = new FormBody.Builder();
        // loadedOrderId is the value from this fragment's most recent successful detail load.
        body.add("order_id", loadedOrderId + "");
        ConnectUtils.connectPutApiWithHeader(body.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the overlay is hidden and the failure is logged with FAIL
                // status; the user sees no message.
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
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the background thread, like the detail response, before the UI work is
                // posted.
                final String data = response.body().string();
                Log.e("fail", "___share sucess " + data);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi43.addData(LogActionName.RESPONSE, data);
                        rootActivity.hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // On success the label becomes "Review", so later taps open the rating
                            // dialog instead of finishing the order again; the dialog is also
                            // opened right away.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi43.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi43.convertToJson(), rootActivity);
                                tvAcceptResult.setText("Review");
                                RatingOrderDialog dialog = RatingOrderDialog.newInstant(loadedOrderId, userRate / 2, userComment);
                                dialog.setCancelable(true);
                                dialog.show(rootActivity.getSupportFragmentManager(), "ratingorder");

                            } else {
                                // Any other status value is logged as ERROR with the server's
                                // "messages" text.
                                logApi43.setStatus(LogActionName.ERROR);
                                logApi43.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi43.convertToJson(), rootActivity);
                                // The error dialog shows the "messages" value, as the log records.
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or lacks "status" or "messages", is only
                            // logged as EXCEPTION; the overlay is already hidden and no dialog
                            // appears.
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

}
