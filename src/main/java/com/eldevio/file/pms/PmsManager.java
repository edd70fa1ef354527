/*
 * Runs runtime permission requests one at a time, holding the pending listener in the static
 * mCallback until the outcome is known. request either cancels at once, asks the system, or
 * schedules onAccepted. The caller must forward the activity's permission result to onResponse,
 * which matches it by request code. Every acceptance is posted 100 ms later, after the slot is
 * cleared.
 */
package com.eldevio.file.pms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PmsManager {

    /**
     * Handler bound to the looper of the thread that first loads this class; every onAccepted is
     * delayed through it.
     */
    private static Handler HANDLER = new Handler();
    /**
     * The single pending listener; non-null means a request is in flight.
     */
    private static PmsListener mCallback;

    public static boolean isAccepted(Activity activity, Target target) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only values[0] is checked, so a Target with several permissions counts as accepted once
        // its first one is granted.
        return ContextCompat.checkSelfPermission(activity, target.values[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppDetailSettings(Context context) {
        openAppDetailSettings(context, null);
    }

    public static void openAppDetailSettings(Context context, String message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void request(final Activity activity, final PmsListener pmsListener) {
        // A call made while another request is pending is dropped without any callback.
        if (mCallback == null) {
            mCallback = pmsListener;
            final String[] requests = pmsListener.getTarget().values;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, requests[0]) != PackageManager.PERMISSION_GRANTED) {
                    // When the system says a rationale should be shown, the listener is cancelled
                    // immediately instead of prompting.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requests[0])) {
                        mCallback.onCancelled();
                        mCallback = null;
                    } else {
                        ActivityCompat.requestPermissions(activity, requests,
                                pmsListener.getTarget().requestCode);
                    }
                } else {
                    // Cleared before posting, so a new request can start before onAccepted runs.
                    final PmsListener listener = mCallback;
                    mCallback = null;
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAccepted();
                        }
                    }, 100);
                }
            } else {
                // Below Android M permissions are granted at install time, so acceptance is
                // assumed.
                final PmsListener listener = mCallback;
                mCallback = null;
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAccepted();
                    }
                }, 100);
            }
        }
    }

    public static void onResponse(int requestCode, int[] ints) {
        // Results with another request code, or arriving when nothing is pending, are ignored.
        if (mCallback != null && requestCode == mCallback.getTarget().requestCode) {
            // An empty result array or a denied first permission counts as cancellation.
            if (ints == null || ints.length <= 0 || ints[0] != PackageManager.PERMISSION_GRANTED) {
                mCallback.onCancelled();
            } else {
                final PmsListener listener = mCallback;
                mCallback = null;
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAccepted();
                    }
                }, 100);
            }
            // Runs after onCancelled in the denial branch, so the listener still holds the slot
            // during that call.
            mCallback = null;
        }
    }
}
