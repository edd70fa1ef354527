/*
 * Callback that receives the File of a tapped path entry.
 */
package com.eldevio.file.adapter.model;

import java.io.File;

public interface ItemPathClickListener {
    void onItemClick(File path);
}
