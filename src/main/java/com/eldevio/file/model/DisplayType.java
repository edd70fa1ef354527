/*
 * Two ways of laying out files, each with a numeric id.
 */
package com.eldevio.file.model;

public enum DisplayType {
    LIST(0),
    GRID(1);

    public final int id;

    DisplayType(int id) {
        this.id = id;
    }
}
