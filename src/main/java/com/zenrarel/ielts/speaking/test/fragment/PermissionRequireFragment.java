/*
 * Shows a screen telling the user a permission is needed, with a button that opens this app's page
 * in system settings. onAttach stores the host HomeActivity, which onCreateView uses for the
 * app-name title, the package name and locking the swipe menu.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.gc.materialdesign.views.ButtonFlat;

public class PermissionRequireFragment extends Fragment {

    View v;

    HomeActivity rootActivity;

    TextView tvTitle;

    ImageView imgAction;

    ButtonFlat btnGoSetting;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_permission_require, container, false);

        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        imgAction = (ImageView) v.findViewById(R.id.imgLeftAction);
        btnGoSetting = (ButtonFlat) v.findViewById(R.id.btnGoSetting);

        tvTitle.setText(rootActivity.getString(R.string.app_name));
        imgAction.setVisibility(View.GONE);

        // Locks the host's swipe menu so the user cannot navigate away from this screen by
        // swiping.
        rootActivity.lockSwipeMenu();

        btnGoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                // A package URI for this app's own name makes the settings intent open this app's
                // details page, not the general settings list.
                Uri uri = Uri.fromParts("package", rootActivity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        return v;
    }
}
