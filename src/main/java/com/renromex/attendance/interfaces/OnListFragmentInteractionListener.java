package com.renromex.attendance.interfaces;

import com.renromex.attendance.api.response.MerchandiseListResponse;

/**
 * Told by MyItemRecyclerViewAdapter each time a merchandise row's add/remove button is tapped.
 */
public interface OnListFragmentInteractionListener {
    void onListFragmentInteraction(MerchandiseListResponse.Results item);
}
