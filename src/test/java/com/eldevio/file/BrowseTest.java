/*
 * Checks browsing in ActivityMain: the root listing with its descriptions, opening folders with
 * the path bar, the remembered folder, the storage drawer, the storage-permission denial, opening
 * a file and the list/grid switch.
 */
package com.eldevio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldevio.file.model.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class BrowseTest extends BaseTest {

    @Test
    public void browsesFoldersWithPathBarAndBack() throws Exception {
        file("Docs/b.txt", 10);
        file("Docs/a.txt", 2048);
        folder("Empty");
        // 3 * 1024 bytes is shown as "3 KB"; Docs gets two children and Empty none, feeding the "2
        // items" and "empty" texts.
        file("z.txt", 3 * 1024);
        ActivityMain activity = start();

        // Folders come before files, each sorted by name, because resetState saved the name order.
        assertEquals(Arrays.asList("Docs", "Empty", "z.txt"), names(activity));
        assertEquals("2 items", text(cell(activity, 0), R.id.des));
        assertEquals("empty", text(cell(activity, 1), R.id.des));
        assertEquals("3 KB", text(cell(activity, 2), R.id.des));
        // The path bar stays hidden while the storage root is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.pathView).getVisibility());

        tap(activity, 0);
        // a.txt comes first even though b.txt was made first.
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(activity));
        RecyclerView path = activity.findViewById(R.id.path);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pathView).getVisibility());
        // The first crumb is the storage name and each opened folder adds one crumb after it.
        assertEquals("Phone storage", text(path.getChildAt(0), R.id.text));
        assertEquals("Docs", text(path.getChildAt(1), R.id.text));

        // The last folder is opened again on the next start, with its trail.
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(start()));

        // Tapping the first crumb jumps straight back to the storage root.
        click(path.getChildAt(0).findViewById(R.id.text));
        assertEquals(Arrays.asList("Docs", "Empty", "z.txt"), names(activity));

        // Position 1 is Empty; its blank listing shows the placeholder, and back returns to the
        // parent and hides it again.
        tap(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeHolder).getVisibility());
        activity.onBackPressed();
        assertEquals(Arrays.asList("Docs", "Empty", "z.txt"), names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.placeHolder).getVisibility());
    }

    @Test
    public void drawerListsStoragesWithSpaceAndOpensOne() throws Exception {
        ActivityMain activity = start();
        ListView menu = activity.findViewById(R.id.menu);

        // The drawer holds two storages under this runner: phone storage and an SD card.
        assertEquals(2, menu.getCount());
        View phone = menu.getAdapter().getView(0, null, menu);
        assertEquals("Phone storage", text(phone, R.id.name));
        // Both totals carry a KB, MB or GB unit.
        assertTrue(text(phone, R.id.des).matches("Total: .+ [KMG]B\nAvailable: .+ [KMG]B"));
        assertEquals("SD card", text(menu.getAdapter().getView(1, null, menu), R.id.name));
        assertEquals("Version 1.0.3", text(activity.getWindow().getDecorView(), R.id.version));

        File card = ((Storage) menu.getAdapter().getItem(1)).file;
        // The file is made after start, yet it shows up below, because opening a storage lists its
        // folder anew.
        new File(card, "card.txt").createNewFile();
        menu.performItemClick(null, 1, 1);
        idle();
        // The toolbar title becomes the opened storage's name.
        assertEquals("SD card", text(activity.getWindow().getDecorView(), R.id.title));
        assertTrue(names(activity).contains("card.txt"));
    }

    @Test
    public void deniedStorageShowsTheMessageAndOpensSettings() throws Exception {
        file("a.txt", 1);
        // Built without a grant, so the activity has to ask for storage access itself.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();

        // 44441 is the request code the storage request uses; PermissionTest feeds the same code
        // back.
        assertEquals(44441, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(grid(activity).getAdapter());

        activity.onRequestPermissionsResult(44441,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Please allow the app to use the storage!", ShadowToast.getTextOfLatestToast());
        // Denial leads to the app's details screen in Settings, addressed by a package URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.eldevio.file", settings.getDataString());
        // Nothing is listed after a denial.
        assertNull(grid(activity).getAdapter());
    }

    @Test
    public void tappingAFileSendsAViewIntentOrSaysItCanNotOpen() throws Exception {
        File note = file("note.txt", 5);
        // The mapping is registered so the view intent carries a MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        ActivityMain activity = start();

        tap(activity, 0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(note), view.getData());
        assertEquals("text/plain", view.getType());

        // From here a started activity that nothing can handle fails, which makes the app show its
        // "can not open" message.
        shadowOf(app).checkActivities(true);
        tap(activity, 0);
        assertEquals("Can not open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeButtonSwitchesListAndGridAndKeepsTheChoice() throws Exception {
        file("a.txt", 1);
        ActivityMain activity = start();
        ImageView type = activity.findViewById(R.id.type);
        // List mode uses one column, and the button shows the icon of the mode it switches to.
        assertEquals(1, grid(activity).getNumColumns());
        assertEquals(R.drawable.ic_display_grid, shadowOf(type.getDrawable()).getCreatedFromResId());

        click(type);
        assertEquals(3, grid(activity).getNumColumns());
        assertEquals(R.drawable.ic_display_list, shadowOf(type.getDrawable()).getCreatedFromResId());

        // A new activity reads the saved choice, so it starts in grid mode.
        ActivityMain again = start();
        assertEquals(3, grid(again).getNumColumns());
        // Grid cells lay out vertically and list cells horizontally.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) ((ViewGroup) cell(again, 0)).getChildAt(0)).getOrientation());

        click(again.findViewById(R.id.type));
        assertEquals(1, grid(again).getNumColumns());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) ((ViewGroup) cell(again, 0)).getChildAt(0)).getOrientation());
    }
}
