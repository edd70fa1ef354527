/*
 * Declares a class holding a MaterialDialog field, with a constructor that takes a Context.
 */
package com.eldevio.file.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class FileDetailDialog {
    private MaterialDialog dialog;

    public FileDetailDialog(Context context) {
    }
}
