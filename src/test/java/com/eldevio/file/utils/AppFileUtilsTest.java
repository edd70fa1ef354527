/*
 * Tests AppFileUtils by making two folders and three files of known sizes in a temporary
 * directory, checking the order each SortType gives them, and checking the extension and size
 * strings the helpers return.
 */
package com.eldevio.file.utils;

import static org.junit.Assert.assertEquals;

import com.eldevio.file.model.SortType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppFileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sorts a fresh copy on each call, so every SortType starts from the same input order, and
     * returns only the names to compare.
     */
    private List<String> sorted(List<File> files, SortType type) {
        ArrayList<String> names = new ArrayList<>();
        for (File f : AppFileUtils.sort(new ArrayList<>(files), type)) names.add(f.getName());
        return names;
    }

    @Test
    public void sortOrdersPutFoldersFirstOrLast() throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"c.txt", "b", "a.zip", "a", "B.txt"}) {
            File f = new File(folder.getRoot(), name);
            if (name.contains(".")) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    // The sizes are a.zip 1 byte, B.txt 2 and c.txt 3, so the SIZE orders have no
                    // ties.
                    out.write(new byte[name.equals("a.zip") ? 1 : name.equals("B.txt") ? 2 : 3]);
                }
            } else {
                // Names without a dot become the folders a and b.
                f.mkdir();
            }
            files.add(f);
        }

        // Folders lead and names compare ignoring case, giving a.zip, B.txt, c.txt.
        assertEquals(Arrays.asList("a", "b", "a.zip", "B.txt", "c.txt"), sorted(files, SortType.NAME));
        assertEquals(Arrays.asList("c.txt", "B.txt", "a.zip", "b", "a"), sorted(files, SortType.NAME_R));
        // c.txt stays ahead of B.txt in both TYPE orders, as in the input list, because their
        // extensions tie.
        assertEquals(Arrays.asList("a", "b", "c.txt", "B.txt", "a.zip"), sorted(files, SortType.TYPE));
        assertEquals(Arrays.asList("a.zip", "c.txt", "B.txt", "b", "a"), sorted(files, SortType.TYPE_R));
        assertEquals(Arrays.asList("a", "b", "a.zip", "B.txt", "c.txt"), sorted(files, SortType.SIZE));
        // Unlike NAME_R and TYPE_R, SIZE_R still puts the folders first.
        assertEquals(Arrays.asList("a", "b", "c.txt", "B.txt", "a.zip"), sorted(files, SortType.SIZE_R));

        // An extension that ends another one is still a different extension.
        List<File> endings = Arrays.asList(new File(folder.getRoot(), "b.mts"), new File(folder.getRoot(), "a.ts"));
        // In descending order ts comes after mts alphabetically, so a.ts leads.
        assertEquals(Arrays.asList("a.ts", "b.mts"), sorted(endings, SortType.TYPE_R));
    }

    @Test
    public void extensionsAndSizesAreWordedForTheCells() {
        assertEquals("jpg", AppFileUtils.getFileExt(new File("a.JPG")));
        assertEquals("gz", AppFileUtils.getFileExt(new File("a.tar.gz")));
        assertEquals("a.markdown", AppFileUtils.getFileExt(new File("a.markdown")));
        assertEquals("readme", AppFileUtils.getFileExt(new File("README")));

        // Fixes the decimal separator as a dot for the formatted sizes; this default stays changed
        // after the test.
        Locale.setDefault(Locale.US);
        // Below a megabyte the kilobyte count is truncated, so 1023 bytes gives 0 KB and 1536
        // gives 1 KB.
        assertEquals("0 KB", AppFileUtils.getFileSizeString(1023));
        assertEquals("1 KB", AppFileUtils.getFileSizeString(1536));
        assertEquals("1.50 MB", AppFileUtils.getFileSizeString(1572864));
        assertEquals("2.00 GB", AppFileUtils.getFileSizeString(2L * 1024 * 1024 * 1024));
    }
}
