package com.renromex.expandablerecyclerview.models;

import java.util.List;

/**
 * The groups with their expanded flags, laid out flat: each group row is followed by its children
 * while it is expanded. All groups start collapsed.
 */
public class ExpandableList {
    public final List<ExpandableGroup> groups;
    public final boolean[] expandedGroupIndexes;

    public ExpandableList(List<ExpandableGroup> groups) {
        this.groups = groups;
        expandedGroupIndexes = new boolean[groups.size()];
    }

    /** Rows group i takes up: its own row, plus its children while expanded. */
    private int visibleRowsOf(int i) {
        return expandedGroupIndexes[i] ? groups.get(i).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += visibleRowsOf(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int offset = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            if (offset == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1);
            }
            int rows = visibleRowsOf(i);
            if (offset < rows) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, offset - 1);
            }
            offset -= rows;
        }
        throw new IndexOutOfBoundsException("No row at flat position " + flatPos);
    }
}
