package com.eldevio.file.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppUtils {
    /**
     * Screen density, read by initValues when an activity is created.
     */
    private static float density = 1;

    public static void initValues(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a length in dp to pixels, e.g. 180 dp at density 2 gives 360.
     */
    public static int dp2px(int dp) {
        return (int) (dp * density);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
