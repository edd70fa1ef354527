package com.eldevio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

public class BrowseTest extends BaseTest {

    @Test
    public void browsesFoldersWithPathBarAndBack() throws Exception {
        file("Docs/b.txt", 10);
        file("Docs/a.txt", 2048);
        folder("Empty");
        file("z.txt", 3 * 1024);
        ActivityMain activity = start();

        assertEquals(Arrays.asList("Docs", "Empty", "z.txt"), names(activity));
        assertEquals("2 items", text(cell(activity, 0), R.id.des));
        assertEquals("empty", text(cell(activity, 1), R.id.des));
        assertEquals("3 KB", text(cell(activity, 2), R.id.des));
        assertEquals(View.GONE, activity.findViewById(R.id.pathView).getVisibility());

        tap(activity, 0);
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(activity));
        RecyclerView path = activity.findViewById(R.id.path);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pathView).getVisibility());
        assertEquals("Phone storage", text(path.getChildAt(0), R.id.text));
        assertEquals("Docs", text(path.getChildAt(1), R.id.text));

        // The last folder is opened again on the next start, with its trail.
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(start()));

        click(path.getChildAt(0).findViewById(R.id.text));
        assertEquals(Arrays.asList("Docs", "Empty", "z.txt"), names(activity));

        tap(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeHolder).getVisibility());
        activity.onBackPressed();
        assertEquals(Arrays.asList("Docs", "Empty", "z.txt"), names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.placeHolder).getVisibility());
    }
}
