/*
 * Fades the given view in once over one second with the YoYo animation library, with no repeats.
 */
package com.zenrarel.ielts.speaking.test.util;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AnimationUtil {
    public static void fadeIn(View v){
        YoYo.with(Techniques.FadeIn)
                .duration(1000)
                .repeat(0)
                .playOn(v);
    }
}
