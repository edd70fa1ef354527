/*
 * Checks how PmsManager routes permission responses to the activity: only the storage request code
 * leads to a listing, and a shown rationale stops the request before it is made.
 */
package com.eldevio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.eldevio.file.pms.PmsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PermissionTest extends BaseTest {
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void aGrantListsTheFolderOnlyForTheStorageRequestCode() throws Exception {
        file("a.txt", 1);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();

        // 44440 is not the storage request code, so this grant lists nothing.
        PmsManager.onResponse(44440, GRANTED);
        idle();
        assertNull(grid(activity).getAdapter());

        PmsManager.onResponse(44441, GRANTED);
        // The listing is posted, not run at once, so it appears only after idling.
        assertNull(grid(activity).getAdapter());
        idle();
        assertNotNull(grid(activity).getAdapter());
        // The one file made above.
        assertEquals(1, grid(activity).getAdapter().getCount());
    }

    @Test
    public void aRationaleCancelsAtOnceWithoutAsking() {
        // With a rationale due, the activity asks nothing and goes straight to the message and the
        // Settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("Please allow the app to use the storage!", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
