package com.renromex.expandablerecyclerview;

import com.renromex.expandablerecyclerview.listeners.ExpandCollapseListener;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;
import com.renromex.expandablerecyclerview.models.ExpandableList;

/**
 * Flips a group's expanded flag and tells the listener which child rows appeared or went away.
 */
public class ExpandCollapseController {
    private final ExpandableList expandableList;
    private final ExpandCollapseListener listener;

    public ExpandCollapseController(ExpandableList expandableList, ExpandCollapseListener listener) {
        this.expandableList = expandableList;
        this.listener = listener;
    }

    /**
     * flatPos is the flat position of a group row; its children follow right after it.
     *
     * @return true when the group is now expanded
     */
    public boolean toggleGroup(int flatPos) {
        int group = expandableList.getUnflattenedPosition(flatPos).groupPos;
        boolean expand = !expandableList.expandedGroupIndexes[group];
        expandableList.expandedGroupIndexes[group] = expand;
        int children = expandableList.groups.get(group).getItemCount();
        if (expand) {
            listener.onGroupExpanded(flatPos + 1, children);
        } else {
            listener.onGroupCollapsed(flatPos + 1, children);
        }
        return expand;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int i = expandableList.groups.indexOf(group);
        return i >= 0 && expandableList.expandedGroupIndexes[i];
    }
}
