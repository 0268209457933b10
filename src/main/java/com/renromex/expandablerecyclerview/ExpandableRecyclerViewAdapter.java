/*
 * RecyclerView adapter built on an ExpandableList of groups. Each position lookup, for the view
 * type and for binding, turns the flat position into a group index and a child index through that
 * list. getItemCount counts group rows plus the children of expanded groups. A tap on a group row
 * goes to the controller, which flips the group's flag before it calls onGroupExpanded or
 * onGroupCollapsed here. Those calls notify inserted or removed child rows, and because the flag
 * is already flipped, getItemCount already matches the new row count.
 */
package com.renromex.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.expandablerecyclerview.listeners.ExpandCollapseListener;
import com.renromex.expandablerecyclerview.listeners.OnGroupClickListener;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;
import com.renromex.expandablerecyclerview.models.ExpandableList;
import com.renromex.expandablerecyclerview.models.ExpandableListPosition;
import com.renromex.expandablerecyclerview.viewholders.ChildViewHolder;
import com.renromex.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over groups that open and close on a tap of their row. Subclasses make and
 * bind the group and child holders; this class maps flat positions to groups and children and
 * inserts or removes the child rows.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExpandCollapseListener {

    /**
     * Shared with the controller: the controller writes the expanded flags of this same instance,
     * and every count and lookup here reads them.
     */
    private final ExpandableList expandableList;
    private final ExpandCollapseController expandCollapseController;

    public ExpandableRecyclerViewAdapter(List<ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
        // The adapter passes itself as the controller's ExpandCollapseListener; the controller
        // only stores the reference during construction.
        expandCollapseController = new ExpandCollapseController(expandableList, this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are ExpandableListPosition values, CHILD 1 and GROUP 2; any other type gets a
        // group holder.
        if (viewType == ExpandableListPosition.CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        final GVH holder = onCreateGroupViewHolder(parent, viewType);
        // Attached once when the holder is made, so the position has to come with each tap; a
        // position fixed at creation would go stale as groups above this one open or close.
        holder.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(int flatPos) {
                // A tap while the row is being laid out again has no position yet.
                if (flatPos == RecyclerView.NO_POSITION) {
                    return false;
                }
                // toggleGroup has already flipped the flag and notified the inserted or removed
                // range. For a group at flat position 3 with 4 children, expanding inserts rows 4
                // to 7.
                boolean expanded = expandCollapseController.toggleGroup(flatPos);
                if (expanded) {
                    holder.expand();
                } else {
                    holder.collapse();
                }
                // The new expanded state goes back to the holder's click handling.
                return expanded;
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With group A (2 children, expanded) then group B (collapsed), flat 0 is A's row, 1 and 2
        // are A's children 0 and 1, and 3 is B's row.
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(listPos.groupPos);
        if (listPos.type == ExpandableListPosition.GROUP) {
            // The unchecked casts hold because onCreateViewHolder made a GVH for GROUP and a CVH
            // for CHILD, using the same position mapping as getItemViewType.
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPos.childPos);
        }
    }

    @Override
    public int getItemCount() {
        // Group rows plus the children of expanded groups; the example above gives 4.
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position).type;
    }

    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        // positionStart is the row right after the group, and itemCount is the group's child
        // count.
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    /**
     * Looks the group up with indexOf, so matching uses equals; a group not in the list reads as
     * not expanded.
     */
    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandCollapseController.isGroupExpanded(group);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);
}
