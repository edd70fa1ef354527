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
     * Converts a length in dp to pixels, as AppUtils.px2dp does.
     */
    public int px2dp(int dp) {
        return AppUtils.px2dp(dp);
    }
}
