/*
 * Six sort orders by name, type or size, each with a reversed (_R) variant, with ids 0 to 5.
 */
package com.eldevio.file.model;

public enum SortType {
    NAME(0),
    NAME_R(1),
    TYPE(2),
    TYPE_R(3),
    SIZE(4),
    SIZE_R(5);

    public final int id;

    SortType(int id) {
        this.id = id;
    }

    /**
     * Maps an id back to its type; any unknown id, such as 9, falls back to NAME.
     */
    public static SortType get(int id) {
        if (id == NAME_R.id) return NAME_R;
        if (id == TYPE.id) return TYPE;
        if (id == TYPE_R.id) return TYPE_R;
        if (id == SIZE.id) return SIZE;
        if (id == SIZE_R.id) return SIZE_R;
        return NAME;
    }

}
