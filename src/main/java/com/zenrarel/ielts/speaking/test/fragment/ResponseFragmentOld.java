/*
 * Older result screen that shows the overall comment and five score rows (overall and four
 * criteria) in an ExpandableListView backed by TestResponseAdapter. newInstant keeps the JSON both
 * in a field and in the "json_data" argument, and initResponse reads the argument back when the
 * field is null after recreation. onCreateView must call initView before initResponse, because
 * initResponse writes to tvOverView and notifies the adapter that initView creates.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.TestResponseAdapter;
import com.zenrarel.ielts.speaking.test.model.ResponseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseFragmentOld extends Fragment {

    ExpandableListView lvResponse;
    TestResponseAdapter adapter;
    TextView tvNoResponse , tvOverView;

    String overview;
    String overalScore;
    String fluencyScore;
    String lexicalScore;
    String grammaticalScore;
    String pronunciationScore;
    JSONObject jsonData;
    HomeActivity rootActivity;

    List<ResponseModel> listResponse = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        rootActivity = (HomeActivity) context;
    }

    /**
     * A null JSON leaves no arguments, so initResponse throws on jsonData, catches it, and the
     * view shows the no-response message.
     */
    public static ResponseFragmentOld newInstant(JSONObject jsonObject){
        ResponseFragmentOld responseFragment = new ResponseFragmentOld();
        responseFragment.jsonData = jsonObject;
        if (jsonObject != null) {
            Bundle args = new Bundle();
            args.putString("json_data", jsonObject.toString());
            responseFragment.setArguments(args);
        }
        return responseFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_response, container, false);

        initView(view);
        initEvent();

        initResponse();

        // Opens group index 1, the Fluency row, which is the second entry added, with animation;
        // an empty list instead hides the overview and shows the no-response text.
        if (listResponse.size() > 0) {
            lvResponse.expandGroup(1, true);
        }else {
            tvOverView.setVisibility(View.GONE);
            tvNoResponse.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Clears and refills listResponse in the fixed order Overall, fluency, lexical resource,
     * grammatical, pronunciation. Any missing key stops the fill at that point, keeping only the
     * entries added before it.
     */
    void initResponse() {
        listResponse.clear();
        try {
            // After recreation the field is null but the arguments still hold the JSON string, so
            // it is parsed again here.
            if (jsonData == null && getArguments() != null && getArguments().getString("json_data") != null) {
                jsonData = new JSONObject(getArguments().getString("json_data"));
            }
            overview = jsonData.getString("overall_comment");
            tvOverView.setText(overview);

            ResponseModel overAllResponse = new ResponseModel();
            overAllResponse.setTitle("Overall");
            overAllResponse.setScrore(jsonData.getString("overall_score"));
            listResponse.add(overAllResponse);

            ResponseModel fluencyResponse = new ResponseModel();
            fluencyResponse.setTitle("Fluency");
            fluencyResponse.setScrore(jsonData.getString("fluency"));

            JSONArray fluencyProblem = jsonData.getJSONArray("fluency_problem");
            if (fluencyProblem.length() > 0) {
                fluencyResponse.initListProblem(fluencyProblem, rootActivity);
            }
            listResponse.add(fluencyResponse);

            ResponseModel lexcialResponse = new ResponseModel();
            lexcialResponse.setTitle("lexical resource");
            lexcialResponse.setScrore(jsonData.getString("lexical_resource"));

            JSONArray lexcialProblem = jsonData.getJSONArray("lexical_resource_problem");
            if (lexcialProblem.length() > 0) {
                lexcialResponse.initListProblem(lexcialProblem, rootActivity);
            }
            listResponse.add(lexcialResponse);

            ResponseModel grammaticalResponse = new ResponseModel();
            grammaticalResponse.setTitle("grammatical");
            grammaticalResponse.setScrore(jsonData.getString("grammatical"));

            JSONArray grammaticalProblem = jsonData.getJSONArray("grammatical_problem");
            if (grammaticalProblem.length() > 0) {
                grammaticalResponse.initListProblem(grammaticalProblem, rootActivity);
            }
            listResponse.add(grammaticalResponse);

            ResponseModel pronunResponse = new ResponseModel();
            pronunResponse.setTitle("pronunciation");
            pronunResponse.setScrore(jsonData.getString("pronunciation"));

            JSONArray pronunProblem = jsonData.getJSONArray("pronunciation_problem");
            if (pronunProblem.length() > 0) {
                pronunResponse.initListProblem(pronunProblem, rootActivity);
            }
            listResponse.add(pronunResponse);

            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void initView(View view) {
        lvResponse = (ExpandableListView) view.findViewById(R.id.lvResponse);

        tvNoResponse = (TextView) view.findViewById(R.id.tvNoResponse);

        // The adapter is given listResponse, the same list initResponse refills before calling
        // notifyDataSetChanged.
        adapter = new TestResponseAdapter(listResponse, rootActivity);
        lvResponse.setAdapter(adapter);

        tvOverView = (TextView) view.findViewById(R.id.tvOverView);
    }

    void initEvent() {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    default:
                        break;
                }
            }
        };
    }
}
