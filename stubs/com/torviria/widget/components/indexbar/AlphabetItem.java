// Stands in for the maker's UI library index-bar entry (com.torviria.widget.components.indexbar
// AlphabetItem): one label of the index bar, with the members ThumbSelector calls.
package com.torviria.widget.components.indexbar;

import java.util.ArrayList;
import java.util.List;

public class AlphabetItem {
    private final String label;
    /**
     * A fixed item is always shown and never merged into a group.
     */
    private final boolean fixed;
    private boolean visible = true;
    /**
     * True for the "." item that stands for a group of merged labels.
     */
    private boolean groupMarker;
    private List<AlphabetItem> group = new ArrayList<>();

    public AlphabetItem(String label, boolean fixed) {
        this.label = label;
        this.fixed = fixed;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGroupMarker(boolean groupMarker) {
        this.groupMarker = groupMarker;
    }

    public List<AlphabetItem> getGroup() {
        return group;
    }

    /**
     * With copy set, the item keeps its own copy of the list, so the caller may go on filling or
     * clearing the list it passed.
     */
    public void setGroup(List<AlphabetItem> items, boolean copy) {
        this.group = copy ? new ArrayList<>(items) : items;
    }
}
