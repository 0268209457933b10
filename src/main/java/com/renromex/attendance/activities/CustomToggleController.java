/*
 * Toggle form controller that behaves as the library ToggleController while carrying the form
 * data-set element it was created for, which getElement returns as given.
 */
package com.renromex.attendance.activities;

import android.content.Context;

import com.github.solvavik.nexusdialog.controllers.ToggleController;
import com.renromex.attendance.api.response.FormResponse;

import java.util.List;

public class CustomToggleController extends ToggleController {

    private final FormResponse.Results.TabDetails.DataSetValue mElement;

    public CustomToggleController(Context context, String name, String label, boolean required, boolean isEnabled, boolean isChecked, List<?> values,
                                  FormResponse.Results.TabDetails.DataSetValue mElement) {
        super(context, name, label, required, isEnabled, isChecked, values);
        // The only assignment of this final field.
        this.mElement = mElement;
    }

    public FormResponse.Results.TabDetails.DataSetValue getElement() {
        return mElement;
    }
}
