package com.eldevio.file.model;

import android.content.Context;

import com.eldevio.file.utils.AppUtils;

/**
 * Screen width in pixels.
 */
public class Size {
    public final int width;

    private Size(int width) {
        this.width = width;
    }

    public static Size getScreenSize(Context context) {
        return new Size(context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Converts a length in dp to pixels, as AppUtils.dp2px does.
     */
    public int dp2px(int dp) {
        return AppUtils.dp2px(dp);
    }
}
