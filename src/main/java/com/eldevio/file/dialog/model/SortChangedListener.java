/*
 * Callback told of the sort order the user has just picked.
 */
package com.eldevio.file.dialog.model;

import com.eldevio.file.model.SortType;

public interface SortChangedListener {
    void onChanged(SortType type);
}
