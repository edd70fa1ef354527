/*
 * Plain holder for a storage volume's display name, root File and icon resource id.
 */
package com.eldevio.file.model;

import java.io.File;

public class Storage {
    public String name;
    public File file;
    public int res;

    public Storage(String name, File file, int res) {
        this.name = name;
        this.file = file;
        this.res = res;
    }
}
