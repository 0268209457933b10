package com.renromex.expandablerecyclerview.models;

/**
 * Where a flat adapter position falls: on a group row, or on a child row of a group. The type
 * doubles as the adapter's view type.
 */
public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public final int type;
    public final int groupPos;
    /** Index of the child inside its group; -1 on a group row. */
    public final int childPos;

    ExpandableListPosition(int type, int groupPos, int childPos) {
        this.type = type;
        this.groupPos = groupPos;
        this.childPos = childPos;
    }
}
