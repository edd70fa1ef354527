/*
 * Plays the bounce animation resource on a view, swapping its interpolator for a
 * BounceInterpolator built from 0.2 and 20.
 */
package com.eldevio.file.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.eldevio.file.R;
import com.eldevio.file.model.BounceInterpolator;

public class AnimUtils {
    public static void bounce(View view){
        // Loaded fresh on each call, so each view gets its own Animation instance.
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.bounce);

        BounceInterpolator interpolator = new BounceInterpolator(0.2, 20);
        animation.setInterpolator(interpolator);

        view.startAnimation(animation);
    }
}
