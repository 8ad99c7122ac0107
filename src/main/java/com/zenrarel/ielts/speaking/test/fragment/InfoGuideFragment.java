/*
 * Shows one guide page made of HTML text and an optional image loaded from a URL. The text and URL
 * are passed in the arguments bundle by newInstance and read back when the view is created.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;

public class InfoGuideFragment extends Fragment {
    HomeActivity rootActivity;

    TextView tvInfo;
    ImageView imgInfo;
    View v;

    String textGuide, imageUrl;

    public static InfoGuideFragment newInstance(String text, String imgUrl) {
        InfoGuideFragment f = new InfoGuideFragment();
        Bundle args = new Bundle();
        args.putString("text_guide", text);
        args.putString("image_url", imgUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            textGuide = args.getString("text_guide");
            imageUrl = args.getString("image_url");
        }
        v = inflater.inflate(R.layout.fragment_info_guide, container, false);
        tvInfo = v.findViewById(R.id.tvInfo);
        imgInfo = v.findViewById(R.id.imgInfo);
        tvInfo.setText(Html.fromHtml(textGuide));
        // With no URL, the image view keeps whatever the layout gives it. Otherwise Glide loads
        // it, tied to the host activity's lifecycle.
        if (imageUrl != null) {
            Glide.with(rootActivity).load(imageUrl).into(imgInfo);
            Log.e("tester", imageUrl);
        }
        return v;
    }
}
