/*
 * Runs ActivitySearch from ActivityMain's search button: a query typed into the box is matched
 * against names across every storage in the background, with a progress dialog, and folders in the
 * results open in place with a crumb back to the results.
 */
package com.eldevio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldevio.file.utils.AppFileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

public class SearchTest extends BaseTest {

    @Test
    public void searchWalksEveryStorageAndOpensFoldersInTheResults() throws Exception {
        file("Notes/inner.txt", 1);
        file("Deep/My_NOTE.txt", 1);
        file("other.txt", 1);
        ActivityMain main = start();
        // The second storage is the SD card root, so the search must cover it too.
        File card = AppFileUtils.getLocalStorage(app).get(1).file;
        new File(card, "cardnote.txt").createNewFile();

        click(main.findViewById(R.id.search));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 1002 is the request code for search.
        assertEquals(1002, started.requestCode);
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, started.intent).setup().get();
        ListView list = search.findViewById(R.id.listView);
        EditText box = search.findViewById(R.id.box);

        box.setText("note");
        // The keyboard's search action starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MaterialDialog dialog = dialog();
        assertEquals("Searching…", dialog.getTitleView().getText().toString());
        waitFor(() -> list.getAdapter() != null);
        // While searching, the dialog names the path being scanned.
        assertTrue(text(dialog.getCustomView(), R.id.text).startsWith("/"));

        // Matching ignores case and takes folders as well as files; inner.txt and other.txt do not
        // contain "note".
        assertEquals(Arrays.asList("Notes", "cardnote.txt", "My_NOTE.txt"), names(list));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("My_NOTE.txt", text(row, R.id.name));
        // In results the description is the full path, not a size.
        assertEquals(new File(root, "Deep/My_NOTE.txt").getAbsolutePath(), text(row, R.id.des));
        assertEquals(View.GONE, search.findViewById(R.id.pathView).getVisibility());

        // Opening a folder result lists its contents and shows the path bar.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(Arrays.asList("inner.txt"), names(list));
        RecyclerView path = search.findViewById(R.id.path);
        assertEquals(View.VISIBLE, search.findViewById(R.id.pathView).getVisibility());
        assertEquals("Search results", text(path.getChildAt(0), R.id.text));
        click(path.getChildAt(0).findViewById(R.id.text));
        // The "Search results" crumb brings back the three matches.
        assertEquals(3, list.getCount());

        list.performItemClick(null, 0, 0);
        // Back from inside a folder returns to the results; a second back at the results finishes
        // the activity.
        search.onBackPressed();
        assertEquals(3, list.getCount());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }
}
