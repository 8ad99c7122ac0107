/*
 * Shows survey answers as tappable checkbox rows and keeps the selection on each SurveyAnswer
 * model. Tapping a normal row flips that answer's selected flag and its icon. An answer marked as
 * "other" hides the checkbox row and shows a text field instead. Its text is kept in otherReason,
 * which getOtherReason returns, so callers read the selections from the list they passed in and
 * the free text from the adapter.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractPaymentSurveyAdapter;
import com.zenrarel.ielts.speaking.test.model.SurveyAnswer;

import java.util.List;

public class SurveyPaymentAdapter extends BaseAdapter {
    /**
     * Holds the latest text from the other-reason field and starts empty; a single value is shared
     * by every row.
     */
    String otherReason = "";
    HomeActivity mContext;
    LayoutInflater inflater;
    InteractPaymentSurveyAdapter callback;
    List<SurveyAnswer> listAnswer;
    public SurveyPaymentAdapter(HomeActivity context, List<SurveyAnswer> listAnswer, InteractPaymentSurveyAdapter callback){
        mContext = context;
        this.callback = callback;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listAnswer = listAnswer;
    }

    public String getOtherReason(){
        return otherReason;
    }

    @Override
    public int getCount() {
        return listAnswer.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Set to the holder of the last row bound as the "other" answer.
     */
    Holder otherHolder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A holder is attached only to a fresh view, and the tag is then read for both new and
        // recycled views.
        if(v == null){
            v = inflater.inflate(R.layout.item_survey_payment_answer, parent, false);
            Holder holder = new Holder();
            holder.imgSelect = (ImageView)v.findViewById(R.id.imgSelect);
            holder.tvAnswer = (TextView)v.findViewById(R.id.tvAnswer);
            holder.lnBackGround = (LinearLayout)v.findViewById(R.id.lnBackGround);
            holder.lnOther = (LinearLayout)v.findViewById(R.id.lnOther);
            holder.edOther = (EditText)v.findViewById(R.id.edOther);
            v.setTag(holder);
        }

        final Holder holder = (Holder)v.getTag();
        final SurveyAnswer answer = listAnswer.get(position);
        holder.tvAnswer.setText(answer.getAnswer());
        if(answer.isSelected()){
            holder.imgSelect.setImageResource(R.drawable.cb_selected);
        }else{
            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        }

        // The typed reason is written back into the field on each bind, so a recycled row still
        // shows the same text.
        if(answer.isOther()){
            otherHolder = holder;
            holder.lnOther.setVisibility(View.VISIBLE);
            holder.lnBackGround.setVisibility(View.GONE);
            if(otherHolder != null){
                holder.edOther.setText(otherReason);
            }
        }else{
            holder.lnOther.setVisibility(View.GONE);
            holder.lnBackGround.setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the other-reason area are ignored, so that answer's selection does not
                // change through clicks.
                if(v.getId() == R.id.lnOther){
                    return;
                }
                // The model and the icon are updated in place without notifyDataSetChanged, so the
                // change survives scrolling because getView reads isSelected.
                if(answer.isSelected()){
                    answer.setSelected(false);
                    holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
                }else{
                    answer.setSelected(true);
                    holder.imgSelect.setImageResource(R.drawable.cb_selected);
                }
            }
        };
        holder.lnBackGround.setOnClickListener(listener);
        holder.imgSelect.setOnClickListener(listener);
        holder.tvAnswer.setOnClickListener(listener);
        holder.lnOther.setOnClickListener(listener);
        // Each change copies the whole field text into otherReason; the setText call above also
        // passes through here and stores the same value.
        holder.edOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                otherReason = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    class Holder{
        ImageView imgSelect;
        TextView tvAnswer;
        LinearLayout lnBackGround, lnOther;
        EditText edOther;
    }
}
