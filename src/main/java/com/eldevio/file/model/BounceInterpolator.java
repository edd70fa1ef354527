/*
 * Maps animation time through 1 - e^(-t/amplitude)·cos(frequency·t); at t = 0 this gives 0, then
 * it oscillates around 1 with shrinking swings.
 */
package com.eldevio.file.model;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    public double mAmplitude = 1;
    public double mFrequency = 10;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
