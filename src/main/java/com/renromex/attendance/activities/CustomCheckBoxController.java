/*
 * Check-box form controller that behaves as the library CheckBoxController and also keeps the form
 * data-set element it was built from. Form code can then map the control back to that element
 * through getElement.
 */
package com.renromex.attendance.activities;

import android.content.Context;

import com.github.solvavik.nexusdialog.controllers.CheckBoxController;
import com.renromex.attendance.api.response.FormResponse;

import java.util.ArrayList;
import java.util.List;

public class CustomCheckBoxController extends CheckBoxController {

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private final FormResponse.Results.TabDetails.DataSetValue mElement;

    public CustomCheckBoxController(Context context, String label, String name, boolean required, boolean isEnabled, boolean isChecked, ArrayList<String> options, List<?> values,
                                    FormResponse.Results.TabDetails.DataSetValue dataSetValue) {
        super(context, name, label, required, isEnabled, isChecked, options, values);
        mElement = dataSetValue;
    }

    public FormResponse.Results.TabDetails.DataSetValue getElement() {
        return mElement;
    }
}
