/*
 * Fixed by its constructor; data has no getter, so only id and the explicit flag can be read.
 */
package com.android.bbkcalculator.entry;

public class InsertEntry {
    private String data;
    private int id;
    private boolean explicit;

    public InsertEntry(String data, int id, boolean explicit) {
        this.data = data;
        this.id = id;
        this.explicit = explicit;
    }

    public int getId() {
        return id;
    }

    public boolean isExplicit() {
        return explicit;
    }
}
