/*
 * Searches every local storage root for names that contain the listener's search text, while a
 * modal progress dialog shows the directory being scanned. show starts a Task whose background
 * walk recurses through each directory tree and adds matches to a shared list under that list's
 * lock. The walk ends when it finishes, when an exception occurs, or when closing the dialog sets
 * the volatile stopped flag. On dismissal the listener gets a copy of the matches found so far.
 */
package com.eldevio.file.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.eldevio.file.R;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.dialog.model.SearchListener;
import com.eldevio.file.model.Action;
import com.eldevio.file.model.Storage;
import com.eldevio.file.model.Task;
import com.eldevio.file.utils.AppFileUtils;

import java.io.File;
import java.util.ArrayList;

public class SearchDialog {
    private BaseActivity activity;
    private MaterialDialog dialog;
    private TextView textView;
    private ArrayList<File> result;
    private SearchListener listener;
    /**
     * Written on the UI thread and read by the background walk, so volatile makes a stop visible
     * to the walk.
     */
    private volatile boolean stopped;

    public static void show(BaseActivity a, SearchListener l) {
        new SearchDialog(a, l).show();
    }

    private SearchDialog(BaseActivity a, SearchListener l) {
        activity = a;
        listener = l;

        View view = LayoutInflater.from(a).inflate(a.isDarkMode() ? R.layout.dialog_search_dark : R.layout.dialog_search, null);
        textView = view.findViewById(R.id.text);

        stopped = false;
        result = new ArrayList<>();

        dialog = new MaterialDialog.Builder(a)
                .theme(a.isDarkMode() ? Theme.DARK : Theme.LIGHT)
                .title(R.string.searching)
                .cancelable(false)
                .customView(view, true)
                .negativeText(a.getString(R.string.cancel))
                .negativeColor(a.isDarkMode() ? BaseActivity.TEXT_COLOR_DARK_MODE : Color.parseColor("#A1A1A1"))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Stops the walk at its next searchIn call; copying under the lock keeps
                        // the background thread from adding while the copy is made.
                        stopped = true;

                        synchronized (result) {
                            l.onResult(new ArrayList<>(result));
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The negative button dismisses the dialog, which lands here and stops the
                        // walk. A copy of whatever was found so far is delivered.
                        stopped = true;

                        synchronized (result) {
                            l.onResult(new ArrayList<>(result));
                        }
                    }
                })
                .build();
    }

    private void searchIn(ArrayList<File> result, File file) {
        // Checked on every entry, so a stop is seen before the next file is examined.
        if (stopped) return;

        if (checkName(file)) {
            synchronized (result) {
                result.add(file);
            }
        }

        if (file.isDirectory()) {
            // listFiles returns null for unreadable directories, and those are skipped.
            File[] arr = file.listFiles();
            if (arr != null && arr.length > 0) {
                for (File f : arr) {
                    searchIn(result, f);
                }
            }
        }
    }

    /**
     * Case-insensitive substring match on the name alone: with search text "jpg", a file named
     * Photo.JPG matches.
     */
    private boolean checkName(final File file) {
        if (file == null) return false;

        if (file.isDirectory()) {
            // Runs on the background thread, so the scanned directory path is posted to the UI
            // thread for display.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(file.getAbsolutePath());
                }
            });
        }

        return file.getName().toLowerCase().contains(listener.getSearchContent().toLowerCase());
    }

    private void show() {
        dialog.show();
        // The walk runs in onRunning off the UI thread; any exception is printed, and the matches
        // found so far are still returned.
        new Task(new Action<ArrayList<File>>() {
            @Override
            public ArrayList<File> onRunning() {
                try {
                    ArrayList<Storage> list = AppFileUtils.getLocalStorage(activity);
                    for (Storage st : list) {
                        searchIn(result, st.file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            public void onResponse(ArrayList<File> result) {
                // Runs on the UI thread after the walk ends; dismissing triggers the dismiss
                // listener, which delivers the result.
                dialog.dismiss();
            }
        }).run();
    }
}
