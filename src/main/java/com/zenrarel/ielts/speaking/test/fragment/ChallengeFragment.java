/*
 * Draws a challenge path of ten step markers stacked in a vertical layout, with five small dots
 * between each pair of consecutive steps. Each item is placed horizontally only through its left
 * padding. The ten step paddings are computed once from the screen width, saved through ShareUtils
 * as an underscore-joined string, and read back as a list on every later view creation.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

public class ChallengeFragment extends Fragment {
    HomeActivity rootActivity;
    Button btnShare;
    Button btnOk;
    View v;
    LinearLayout lnDots;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_challenge, container, false);
        lnDots = v.findViewById(R.id.lnDots);

        int w = Utils.getScreenWidth(rootActivity);
        // Computed only when nothing has been saved yet, so the screen width at first run fixes
        // the layout. With w = 1000 the saved steps are 100, 200, 300, 400, 500, 600, 700, 700,
        // 600, 500, so the path goes right and then back left.
        if (ShareUtils.getPaddingStepChallenge(rootActivity).size() == 0) {
            int step1 = w / 10;
            int step2 = 2 * w / 10;
            int step3 = 3 * w / 10;
            int step4 = 4 * w / 10;
            int step5 = 5 * w / 10;
            int step6 = 6 * w / 10;
            int step7 = 7 * w / 10;
            int step8 = 7 * w / 10;
            int step9 = 6 * w / 10;
            int step10 = 5 * w / 10;

            String listStep = step1 + "_" + step2 + "_" + step3 + "_" + step4 + "_" + step5 + "_" + step6 + "_" + step7 + "_" + step8 + "_" + step9 + "_" + step10;
            ShareUtils.savePaddingStepChallenge(rootActivity, listStep);

        }
        // Before every step after the first, five dots are added, so there are 45 dots and 10
        // steps in total.
        for (int i = 0; i < 10; i++) {
            if (i > 0) {
                for (int j = 0; j < 5; j++) {
                    RelativeLayout rlDot = (RelativeLayout) inflater.inflate(R.layout.item_dot_ground, lnDots, false);
                    // Dot j sits (j+1)/5 of the way from the previous step to the current one,
                    // using integer division. From 100 to 200, dots 0, 1, 2, 3 and 4 come out at
                    // 130, 140, 160, 180 and 205. The first dot gets an extra 10 and the last an
                    // extra 5. When two steps are equal, the base of every dot is that same value.
                    int distance = (j + 1) * (ShareUtils.getPaddingStepChallenge(rootActivity).get(i) - ShareUtils.getPaddingStepChallenge(rootActivity).get(i - 1)) / 5;
                    if (j == 0) {
                        distance += ShareUtils.getPaddingStepChallenge(rootActivity).get(i - 1) + 10;
                    }
                    else if(j==4){
                        distance += ShareUtils.getPaddingStepChallenge(rootActivity).get(i - 1) + 5;

                    }
                    else{
                        distance += ShareUtils.getPaddingStepChallenge(rootActivity).get(i - 1);
                    }
                    rlDot.setPadding(distance, 0, 0, 0);
                    lnDots.addView(rlDot);
                }
            }
            RelativeLayout rlStep = (RelativeLayout) inflater.inflate(R.layout.item_step_challenge, lnDots, false);
            // Each step marker's left padding is exactly its saved value.
            rlStep.setPadding(ShareUtils.getPaddingStepChallenge(rootActivity).get(i), 0, 0, 0);
            lnDots.addView(rlStep);
        }
        return v;
    }
}
