/*
 * Shows one image at full size. newInstance stores the link in the arguments and onAttach keeps
 * the host. onCreateView inflates the layout, resolves a file domain from ShareUtils with a fixed
 * fallback, reads the link back and loads it into the image view with Glide.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

public class ZoomImageFragment extends Fragment {
    Context rootActivity;
    View view;
    ImageView ivZoomImage;
    String domain;
    String linkImage;

    /**
     * The link is set both on the field and in the arguments bundle. onCreateView reads the bundle
     * copy back, and that copy is what is kept when the system recreates the fragment.
     */
    public static ZoomImageFragment newInstance(String linkImage) {
        ZoomImageFragment instance = new ZoomImageFragment();
        instance.linkImage = linkImage;
        Bundle args = new Bundle();
        args.putString("link_image", linkImage);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, because any other context makes this cast throw
        // ClassCastException.
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_zoom_image, container, false);
        ivZoomImage = view.findViewById(R.id.iv_zoom_image);
        // An empty stored domain falls back to the built-in default.
        if (!ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase("")) {
            domain = ShareUtils.getFileDomain(rootActivity);
        } else {
            domain = "https://files.example/file?filename=";
        }
        if (getArguments() != null) {
            linkImage = getArguments().getString("link_image");
        }
        // Content provider links have to be loaded as a Uri
        if (linkImage.contains("provider")) {
            // A link containing "provider" goes to Glide as a parsed Uri; any other link, such as
            // an http address, is passed as a plain string.
            Glide.with(rootActivity).load(Uri.parse(linkImage)).into(ivZoomImage);
        } else {
            Glide.with(rootActivity).load(linkImage).into(ivZoomImage);
        }
        ivZoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return view;
    }
}
