/*
 * Callback for a click on one ExpandableGroup.DataSetValue item.
 */
package com.renromex.attendance;

import com.renromex.expandablerecyclerview.models.ExpandableGroup;

public interface CustomViewClickListener {

    void onViewClick(ExpandableGroup.DataSetValue obj);
}
