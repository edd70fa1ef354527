/*
 * Exercises selection mode in ActivityMain and its actions: making a folder, long-press and
 * checkbox selection with its counter, select all, rename and delete. answer opens an input dialog
 * through a button, types the text and confirms, so each call sees the dialog that click just
 * showed.
 */
package com.eldevio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class SelectionTest extends BaseTest {

    /** Opens a dialog with a button, types the text and presses Done. */
    private static void answer(View button, String input) {
        click(button);
        dialog().getInputEditText().setText(input);
        // The dialog is fetched again after typing, so the latest shown dialog is the one
        // confirmed.
        click(dialog().getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void addButtonCreatesTheFolderAndRefusesEmptyOrExistingNames() {
        folder("Docs/Old");
        ActivityMain activity = start();
        tap(activity, 0);
        View add = activity.findViewById(R.id.add);

        // Empty and existing names each get their own message and create nothing.
        answer(add, "");
        assertEquals("Please enter a folder name", ShadowToast.getTextOfLatestToast());
        answer(add, "Old");
        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());
        answer(add, "New");
        assertTrue(new File(root, "Docs/New").isDirectory());
        // The new folder is placed in sorted order before Old.
        assertEquals(Arrays.asList("New", "Old"), names(activity));
    }

    @Test
    public void longPressTapsCheckBoxesAndSelectAllCountTheSelection() throws Exception {
        file("a.txt", 1);
        file("b.txt", 1);
        file("c.txt", 1);
        ActivityMain activity = start();
        TextView counter = activity.findViewById(R.id.selectedCount);

        longPress(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fakeToolbar).getVisibility());
        // Selection swaps the toolbar for the selection toolbar.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals("1 item selected", counter.getText().toString());
        // One bold span starts at the first character, over the count.
        assertEquals(1, ((Spanned) counter.getText()).getSpans(0, 1, StyleSpan.class).length);

        click(cell(activity, 1).findViewById(R.id.clickable));
        assertEquals("2 items selected", counter.getText().toString());
        // Rename hides once more than one item is selected and returns with exactly one.
        assertEquals(View.GONE, activity.findViewById(R.id.button1).getVisibility());

        CheckBox check = cell(activity, 0).findViewById(R.id.check);
        assertTrue(check.isChecked());
        // Clicking the checkbox unselects a.txt, dropping the count to one.
        click(check);
        assertEquals("1 item selected", counter.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button1).getVisibility());

        click(activity.findViewById(R.id.all));
        assertEquals("3 items selected", counter.getText().toString());

        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.fakeToolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        // Leaving selection with back hides the checkboxes in newly built cells.
        assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.check).getVisibility());
    }

    @Test
    public void renameReplacesTheItemInPlaceAndRefusesEmptyOrExistingNames() throws Exception {
        File a = file("a.txt", 1);
        file("b.txt", 1);
        file("c.txt", 1);
        ActivityMain activity = start();
        longPress(activity, 0);
        View rename = activity.findViewById(R.id.button1);

        answer(rename, "");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        answer(rename, "b.txt");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());

        click(rename);
        // The rename dialog opens with the current name filled in.
        assertEquals("a.txt", dialog().getInputEditText().getText().toString());
        dialog().getInputEditText().setText("z.txt");
        click(dialog().getActionButton(DialogAction.POSITIVE));
        assertFalse(a.exists());
        assertTrue(new File(root, "z.txt").exists());
        // z.txt keeps a.txt's position instead of being sorted to the end.
        assertEquals(Arrays.asList("z.txt", "b.txt", "c.txt"), names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fakeToolbar).getVisibility());
    }

    @Test
    public void deleteRemovesTheNestedFolderWholeAndKeepsItsParent() throws Exception {
        file("Parent/Outer/Inner/x.txt", 3);
        File outer = new File(root, "Parent/Outer");
        ActivityMain activity = start();
        tap(activity, 0);

        longPress(activity, 0);
        // Clicking Outer again leaves the selection empty, so delete refuses with a message.
        click(cell(activity, 0).findViewById(R.id.clickable));
        click(activity.findViewById(R.id.button4));
        assertEquals("Nothing selected to delete", ShadowToast.getTextOfLatestToast());

        click(cell(activity, 0).findViewById(R.id.clickable));
        click(activity.findViewById(R.id.button4));
        MaterialDialog confirm = dialog();
        assertEquals("Delete the selected item?", confirm.getContentView().getText().toString());
        click(confirm.getActionButton(DialogAction.POSITIVE));
        // Deletion runs in the background; the toast marks its end.
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(outer.exists());
        // Only the selected folder and its contents go, so Parent remains, now empty and showing
        // the placeholder.
        assertTrue(new File(root, "Parent").isDirectory());
        assertEquals(Collections.emptyList(), names(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeHolder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fakeToolbar).getVisibility());
    }
}
