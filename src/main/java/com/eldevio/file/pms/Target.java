/*
 * Maps each feature group to the manifest permissions asked for together and a distinct request
 * code that PmsManager uses to match results.
 */
package com.eldevio.file.pms;

import android.Manifest;

public enum Target {

    MICRO(new String[]{Manifest.permission.RECORD_AUDIO}, 44438),
    PHONE(new String[]{Manifest.permission.CALL_PHONE}, 44439),
    CAMERA(new String[]{Manifest.permission.CAMERA}, 44440),
    STORAGE(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 44441),
    LOCATION(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 44442),
    CONTACT(new String[]{Manifest.permission.READ_CONTACTS}, 44443),
    MESSAGE(new String[]{Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS}, 44444),
    BLUETOOTH(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 44445);


    Target(String[] values, int requestCode) {
        this.values = values;
        this.requestCode = requestCode;
    }

    /**
     * Requested as one batch; PmsManager reads only the first entry when checking grant state.
     */
    public final String[] values;
    /**
     * Consecutive and unique per constant, passed to requestPermissions and compared in
     * onResponse.
     */
    public final int requestCode;
}
