package com.renromex.attendance.widgets;

import android.content.Context;

import com.github.solvavik.nexusdialog.controllers.SelectionController;
import com.renromex.attendance.api.response.FormResponse.Results.TabDetails.DataSetValue;
import com.renromex.attendance.api.response.FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of a form field's options that also holds the form data-set value it was built for.
 * The option at selected is shown first and is the default until the user picks one.
 */
public class CustomSelectionController extends SelectionController {

    private final DataSetValue mElement;
    private final LabelDataSetValue mDefault;

    public CustomSelectionController(Context context, String label, String name, boolean required, String prompt, ArrayList<String> items,
                                     List<LabelDataSetValue> values, DataSetValue element, int selected, boolean editable) {
        super(context, name, label, required, prompt, items, values, selected, editable);
        mElement = element;
        mDefault = values.get(selected);
    }

    public DataSetValue getElement() {
        return mElement;
    }

    /**
     * The option preselected when the field was built.
     */
    public LabelDataSetValue getDefault() {
        return mDefault;
    }
}
