/*
 * Shared Robolectric harness for the activity tests: resetState runs before every test and puts
 * the stored display, sort and theme choices back to list, name and light. Tests then build files
 * under the emulated external storage with file and folder, call start to grant storage access and
 * launch ActivityMain, and drive it through the grid helpers. Each helper that causes work idles
 * the main looper afterwards, so a listing or dialog is in place when the next assertion runs.
 * Fixtures are made before start so that the first listing includes them.
 */
package com.eldevio.file;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldevio.file.model.DisplayType;
import com.eldevio.file.model.SortType;
import com.eldevio.file.utils.CacheUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts ActivityMain as a user does, on files the test makes in the emulated external storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTest {
    protected Application app;
    /**
     * The same directory CacheUtils.getCurrent falls back to, so a fresh start lists exactly the
     * files made here.
     */
    protected File root;

    @Before
    public void resetState() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        // The managers keep their preferences in static fields, which outlive one test.
        DisplayTypeManager.saveType(app, DisplayType.LIST);
        SortManager.saveType(app, SortType.NAME);
        CacheUtils.saveMode(app, false);
    }

    /**
     * Writes size zero bytes, so File.length equals size; tests use it for the size text and for
     * size sorting.
     */
    protected File file(String path, int size) throws IOException {
        File f = new File(root, path);
        // Parents are created first, so a nested path like "Docs/b.txt" works in one call.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    protected File folder(String path) {
        File f = new File(root, path);
        f.mkdirs();
        return f;
    }

    protected ActivityMain start() {
        // Granting before the build keeps the activity from asking for permission; without it the
        // grid gets no adapter, as the denial test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs posted work and any delayed work due within 300 ms of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Idles the main looper until a background Task has handed its result back. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms real sleep, about 4 seconds; it returns quietly on timeout and
        // leaves the failure to the caller's assertions.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static GridView grid(ActivityMain activity) {
        return activity.findViewById(R.id.gridView);
    }

    protected static void tap(ActivityMain activity, int position) {
        // The clicked view is null and the position doubles as the id.
        grid(activity).performItemClick(null, position, position);
        idle();
    }

    protected static void longPress(ActivityMain activity, int position) {
        GridView grid = grid(activity);
        // The listener is called directly because a real long press would need touch events.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        idle();
    }

    protected static View cell(ActivityMain activity, int position) {
        GridView grid = grid(activity);
        // A fresh cell built from the adapter's current state, not the one on screen, so it
        // reflects the latest selection or theme.
        return grid.getAdapter().getView(position, null, grid);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static List<String> names(ActivityMain activity) {
        return names(grid(activity));
    }

    protected static List<String> names(AdapterView<?> list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is cast to File, so this only fits adapters whose items are files.
            names.add(((File) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    protected static MaterialDialog dialog() {
        // Only the most recently shown dialog is returned; showing any other dialog type fails the
        // cast.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
