/*
 * Shows a fixed list of ten band scores, from 4.5 to 9.0 in steps of 0.5, and passes the tapped
 * score as a string to the InteractDialogChooseBand given to newInstance. The list closes on an
 * item tap or the close button. Showing, each click and every dismissal are written to the file
 * log.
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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.BandScoreAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractDialogChooseBand;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.ArrayList;
import java.util.List;

public class DialogListBands extends DialogFragment {
    InteractDialogChooseBand interactDialogChooseBand;
    HomeActivity rootActivity;
    View rootView;
    ListView lvBands;
    BandScoreAdapter adapter;
    ButtonFlat btnClose;

    /**
     * Kept as a field, so the size check in onCreateView stops a second view creation for the same
     * instance from appending the scores twice.
     */
    List<String> listBand = new ArrayList<>();

    /**
     * The listener lives only in this field and is not saved in arguments, so the dialog must be
     * created through this factory to have one.
     */
    public static DialogListBands newInstance(InteractDialogChooseBand interactDialogChooseBand) {
        DialogListBands dialogListBands = new DialogListBands();
        dialogListBands.interactDialogChooseBand = interactDialogChooseBand;
        return dialogListBands;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; any other Context throws ClassCastException here.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_list_bands, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_dialog_list_band).convertToJson(), rootActivity);
        lvBands = rootView.findViewById(R.id.lvLisCountry);
        btnClose = rootView.findViewById(R.id.btnClose);

        if (listBand.size() == 0) {
            listBand.add("4.5");
            listBand.add("5.0");
            listBand.add("5.5");
            listBand.add("6.0");
            listBand.add("6.5");
            listBand.add("7.0");
            listBand.add("7.5");
            listBand.add("8.0");
            listBand.add("8.5");
            listBand.add("9.0");
        }

        // The adapter is built over listBand itself, so list positions map directly to indices in
        // listBand.
        adapter = new BandScoreAdapter(rootActivity, listBand);
        lvBands.setAdapter(adapter);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_list_band_click_close).convertToJson(), rootActivity);
                dismiss();
            }
        });
        lvBands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogApiModel logApi = new LogApiModel(LogActionName.dialog_list_band_click_item);
                logApi.addData("target", listBand.get(i));
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                dismiss();
                interactDialogChooseBand.onChooseBand(listBand.get(i));


            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_list_band_dialog).convertToJson(), rootActivity);
    }

}
