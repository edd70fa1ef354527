/*
 * Supplies the search text and receives the files a search finds.
 */
package com.eldevio.file.dialog.model;

import java.io.File;
import java.util.ArrayList;

public interface SearchListener {
    String getSearchContent();

    void onResult(ArrayList<File> result);
}
