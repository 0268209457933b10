/*
 * Callback receiving the ExpandableGroup object itself when it is expanded or collapsed.
 */
package com.renromex.expandablerecyclerview.listeners;

import com.renromex.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {

    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
