/*
 * Drives the copy and move flow: open makes fixtures, selects Dir, a.txt and b.txt in
 * ActivityMain, presses copy or move, and builds ActivityFileAction from the intent it started.
 * The test then walks the folder picker, whose first adapter lists storages, and done presses
 * Done, waits for the background task and hands the result back by hand. The fields are set by
 * open, so open must run before position, pick or done.
 */
package com.eldevio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldevio.file.adapter.StorageAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class FileActionTest extends BaseTest {
    private ActivityMain activity;
    private ActivityFileAction action;
    private ListView list;

    /** Selects Dir, a.txt and b.txt in ActivityMain and taps the copy or move button. */
    private ShadowActivity.IntentForResult open(int button) throws Exception {
        folder("Dest");
        file("Dir/Sub/x.txt", 4);
        file("a.txt", 1);
        file("b.txt", 2);
        activity = start();
        // Sorted folders first, so Dir is at 1 and the two files at 2 and 3.
        assertEquals(Arrays.asList("Dest", "Dir", "a.txt", "b.txt"), names(activity));
        // The long press starts selection with Dir; the clicks below add the files.
        longPress(activity, 1);
        click(cell(activity, 2).findViewById(R.id.clickable));
        click(cell(activity, 3).findViewById(R.id.clickable));
        click(activity.findViewById(button));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 1001 is the request code for this flow.
        assertEquals(1001, started.requestCode);
        // Robolectric only records the start, so the target activity is built from the recorded
        // intent.
        action = Robolectric.buildActivity(ActivityFileAction.class, started.intent).setup().get();
        list = action.findViewById(R.id.listView);
        assertTrue(list.getAdapter() instanceof StorageAdapter);
        return started;
    }

    private int position(String name) {
        int position = 0;
        // If the name is absent this returns list.getCount().
        while (position < list.getCount() && !name.equals(name((File) list.getAdapter().getItem(position)))) {
            position++;
        }
        return position;
    }

    private void pick(String name) {
        int position = position(name);
        list.performItemClick(null, position, position);
        idle();
    }

    private static String name(File file) {
        // A null item is the parent entry, shown here as "..." so pick("...") can find it.
        return file == null ? "..." : file.getName();
    }

    /** Presses Done, waits for the task and hands the result back to ActivityMain. */
    private void done(ShadowActivity.IntentForResult started) throws InterruptedException {
        click(action.findViewById(R.id.done));
        // The copy or move runs in the background; the action finishes only when it is done.
        waitFor(action::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
        // The result is not delivered automatically, so it is fed to ActivityMain, which ends
        // selection.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fakeToolbar).getVisibility());
    }

    @Test
    public void copyPutsCopiesInTheChosenFolderAndKeepsTheOriginals() throws Exception {
        ShadowActivity.IntentForResult started = open(R.id.button2);
        assertEquals("Copy to", text(action.getWindow().getDecorView(), R.id.title));

        // Position 0 of the storage list is phone storage; opening it gives a folder list whose
        // first item is the null parent entry.
        list.performItemClick(null, 0, 0);
        assertNull(list.getAdapter().getItem(0));
        // Going up from the storage root returns to the storage list.
        pick("...");
        assertTrue(list.getAdapter() instanceof StorageAdapter);
        list.performItemClick(null, 0, 0);
        pick("Dest");
        done(started);

        for (String path : new String[]{"a.txt", "b.txt", "Dir/Sub/x.txt"}) {
            assertTrue(new File(root, "Dest/" + path).exists());
            assertTrue(new File(root, path).exists());
        }
        // The length of 4 shows that content, not just the name, was copied into the nested
        // folder.
        assertEquals(4, new File(root, "Dest/Dir/Sub/x.txt").length());

        // Select-all is there again when selection starts anew.
        longPress(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.all).getVisibility());
    }

    @Test
    public void moveLeavesTheSelectionOnlyInTheChosenFolder() throws Exception {
        ShadowActivity.IntentForResult started = open(R.id.button3);
        assertEquals("Move to", text(action.getWindow().getDecorView(), R.id.title));
        list.performItemClick(null, 0, 0);

        ListAdapter rootFolders = list.getAdapter();
        // A selected folder is shown at half alpha and cannot be entered, so the adapter stays the
        // same after tapping it.
        assertEquals(0.5f, rootFolders.getView(position("Dir"), null, list).getAlpha(), 0);
        pick("Dir");
        assertSame(rootFolders, list.getAdapter());

        pick("Dest");
        done(started);

        for (String path : new String[]{"a.txt", "b.txt", "Dir/Sub/x.txt"}) {
            assertTrue(new File(root, "Dest/" + path).exists());
        }
        assertFalse(new File(root, "a.txt").exists());
        assertFalse(new File(root, "b.txt").exists());
        assertFalse(new File(root, "Dir").exists());
        assertEquals(Arrays.asList("Dest"), names(activity));
    }

    @Test
    public void moveIntoTheFilesOwnFolderLeavesThemWhole() throws Exception {
        ShadowActivity.IntentForResult started = open(R.id.button3);
        // Done is pressed in the root itself, the folder the selection already lives in.
        list.performItemClick(null, 0, 0);
        done(started);

        // Both files keep their sizes, so moving onto themselves did not empty or delete them.
        assertEquals(1, new File(root, "a.txt").length());
        assertEquals(4, new File(root, "Dir/Sub/x.txt").length());
    }

    @Test
    public void moveKeepsTheSourceOfACopyThatFails() throws Exception {
        open(R.id.button3);
        // A folder named b.txt in Dest blocks the copy of b.txt.
        folder("Dest/b.txt");
        list.performItemClick(null, 0, 0);
        pick("Dest");
        click(action.findViewById(R.id.done));
        waitFor(() -> "Move failed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Move failed", ShadowToast.getTextOfLatestToast());
        // The action stays open on failure, and b.txt keeps its 2 bytes.
        assertFalse(action.isFinishing());
        assertEquals(2, new File(root, "b.txt").length());
    }
}
