package com.renromex.attendance.adapter;

import android.content.Context;

import com.renromex.attendance.R;
import com.renromex.attendance.api.response.MemberServicesResponse;

import java.util.ArrayList;

/**
 * The member's services as single-choice radios. A pick is reported with type 0; ClassesAdapter
 * reports its picks with type 1.
 */
public class ServicesAdapter extends RadioListAdapter<MemberServicesResponse> {

    public interface ServiceSelectionListener {
        /**
         * @param type 0 for a service row, 1 for a class row
         */
        void serviceSelected(String serviceId, int type);
    }

    public ServicesAdapter(Context context, ArrayList<MemberServicesResponse> services, ServiceSelectionListener listener) {
        super(context, services, R.layout.services_row, 0, listener);
    }

    @Override
    String label(MemberServicesResponse service) {
        return mContext.getString(R.string.service_radio,
                service.getServiceName(), service.getServiceVariation(), service.getServiceExpiryDate());
    }

    @Override
    String serviceId(MemberServicesResponse service) {
        return service.getServiceId();
    }
}
