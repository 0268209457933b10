package com.renromex.attendance.adapter;

import android.content.Context;

import com.renromex.attendance.R;
import com.renromex.attendance.api.response.MemberServicesResponse;

import java.util.List;

/**
 * The classes of all the member's services as single-choice radios. A pick reports the class's
 * service id with type 1.
 */
public class ClassesAdapter extends RadioListAdapter<MemberServicesResponse.Classes> {

    public ClassesAdapter(Context context, List<MemberServicesResponse.Classes> classes, ServicesAdapter.ServiceSelectionListener listener) {
        super(context, classes, R.layout.classes_row, 1, listener);
    }

    @Override
    String label(MemberServicesResponse.Classes classes) {
        return classes.getClassName();
    }

    @Override
    String serviceId(MemberServicesResponse.Classes classes) {
        return classes.getServiceId();
    }
}
