/*
 * Covers the overflow menu's sort and dark-mode entries: menuEntry opens the popup from the dots
 * button, choose taps a row in a MaterialDialog list, and the tests check the saved choice and its
 * effect on the listing or layout.
 */
package com.eldevio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.model.SortType;
import com.eldevio.file.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MenuTest extends BaseTest {

    private View menuEntry(ActivityMain activity, int id) {
        click(activity.findViewById(R.id.dots));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private static void choose(MaterialDialog dialog, int position) {
        View decor = dialog.getWindow().getDecorView();
        // The dialog's RecyclerView only makes view holders after a layout, so the decor view is
        // measured and laid out at 320 by 480 first.
        dialog.getRecyclerView().scrollToPosition(position);
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 480);
        click(dialog.getRecyclerView().findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void sortDialogFromMenuAndButtonKeepsTheOrderAndResorts() throws Exception {
        file("b.txt", 2);
        file("a.txt", 1);
        folder("c");
        ActivityMain activity = start();
        assertEquals(Arrays.asList("c", "a.txt", "b.txt"), names(activity));

        click(menuEntry(activity, R.id.sort));
        MaterialDialog dialog = dialog();
        assertEquals("Sort", dialog.getTitleView().getText().toString());
        assertEquals(6, dialog.getItems().size());
        // A SortType's id doubles as its row index in the dialog.
        choose(dialog, SortType.NAME_R.id);
        assertEquals(SortType.NAME_R, SortManager.getType(app));
        // Reversed name order reverses the whole list, so the folder c moves to the end.
        assertEquals(Arrays.asList("b.txt", "a.txt", "c"), names(activity));

        click(activity.findViewById(R.id.sort));
        dialog = dialog();
        assertTrue(dialog.isShowing());
        // The dialog preselects the saved sort.
        assertEquals(SortType.NAME_R.id, dialog.getSelectedIndex());
        choose(dialog, SortType.SIZE_R.id);
        assertEquals(SortType.SIZE_R, SortManager.getType(app));
        // Reversed size keeps c first and puts b.txt (2 bytes) before a.txt (1 byte).
        assertEquals(Arrays.asList("c", "b.txt", "a.txt"), names(activity));
    }

    @Test
    public void darkModeIsSavedAndRestartsWithDarkLayouts() throws Exception {
        file("a.txt", 1);
        ActivityMain activity = start();

        click(menuEntry(activity, R.id.darkMode));
        assertTrue(CacheUtils.isDarkTheme(app));
        // Switching the mode saves it, then finishes and restarts ActivityMain.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());

        // The restart intent is built by hand, as Robolectric only records it.
        ActivityMain dark = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        idle();
        assertTrue(dark.isDarkMode());
        View content = ((ViewGroup) dark.findViewById(R.id.drawerLayout)).getChildAt(0);
        // The dark layout paints its content and popup background with this color.
        assertEquals(0xFF212121, ((ColorDrawable) content.getBackground()).getColor());
        assertEquals(BaseActivity.TEXT_COLOR_DARK_MODE, ((TextView) cell(dark, 0).findViewById(R.id.name)).getCurrentTextColor());
        View darkMenu = menuEntry(dark, R.id.darkMode);
        assertEquals(0xFF212121, ((ColorDrawable) ((View) darkMenu.getParent()).getBackground()).getColor());
    }
}
