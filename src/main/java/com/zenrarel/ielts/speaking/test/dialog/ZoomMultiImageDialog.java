/*
 * Shows a frameless, full-screen dialog that pages through a list of image links, opening at a
 * chosen index. The newInstant factories set the links and the start index. onCreateView passes
 * them to ZoomMultiImagePagerAdapter, which is built on the child fragment manager and attached to
 * the ViewPager. The host context must be a HomeActivity, because onAttach casts it.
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

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ZoomMultiImagePagerAdapter;

import java.util.ArrayList;

public class ZoomMultiImageDialog extends DialogFragment {
    HomeActivity rootActivity;
    View v;
    ArrayList<String> listLink = new ArrayList<>();
    ViewPager viewPager;
    ZoomMultiImagePagerAdapter adapter;
    /**
     * Index of the first page shown; it defaults to 0, the first link.
     */
    int position = 0;

    public static ZoomMultiImageDialog newInstant(ArrayList<String> listLink) {
        ZoomMultiImageDialog f = new ZoomMultiImageDialog();
        f.listLink = listLink;
        return f;
    }

    public static ZoomMultiImageDialog newInstant(ArrayList<String> listLink, int position) {
        ZoomMultiImageDialog f = new ZoomMultiImageDialog();
        f.listLink = listLink;
        f.position = position;
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated and before the dialog
        // window gets content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        v = inflater.inflate(R.layout.dialog_zoom_multi_image, container, false);
        viewPager = v.findViewById(R.id.viewPagerImage);
        // The child fragment manager keeps the page fragments owned by this dialog, so they go
        // away with it.
        adapter = new ZoomMultiImagePagerAdapter(getChildFragmentManager(), listLink);
        viewPager.setAdapter(adapter);
        // For example, a position of 2 opens on the third link.
        viewPager.setCurrentItem(position);
        return v;
    }
}
