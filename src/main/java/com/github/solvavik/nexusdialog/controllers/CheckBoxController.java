/*
 * Shows a multiple-choice field as checkboxes, one per item, added to an inflated container
 * layout. The form model holds a Set under the field name containing the value of each ticked box:
 * the matching entry of values, or the box's index when values is null. Ticking or clearing a box
 * rewrites that Set, and refresh reads it back onto every box, so view and model follow each
 * other. Boxes are found by ID, so createFieldView must run before refresh or setCheckedStatus.
 */
package com.github.solvavik.nexusdialog.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.github.solvavik.nexusdialog.FormController;
import com.github.solvavik.nexusdialog.R;
import com.github.solvavik.nexusdialog.validations.InputValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckBoxController extends LabeledFieldController {
    /**
     * Base ID for the boxes; box i gets CHECKBOX_ID + i, and the listener subtracts this again to
     * recover i.
     */
    private final int CHECKBOX_ID = FormController.generateViewId();

    private List<String> items;
    private List<?> values;
    private boolean mIsEnabled = true;

    private AppCompatCheckBox mCheckBox;

    public CheckBoxController(Context context, String name, String label, Set<InputValidator> validators, List<String> items, List<?> values) {
        super(context, name, label, validators);
        this.items = items;
        this.values = values;

        // Items and values are paired by position, so unequal lengths are rejected; a null values
        // list is allowed and means indices are stored instead.
        if (values != null && items.size() != values.size())
            throw new IllegalArgumentException("Size of Values and Items must be equal.");
    }

    public CheckBoxController(Context context, String name, String label, boolean required, boolean isEnabled, boolean isChecked, List<String> items, List<?> values) {
        super(context, name, label, required);

        this.items = items;
        this.values = values;
        mIsEnabled = isEnabled;
        mIsChecked = isChecked;
        if (values != null && items.size() != values.size())
            throw new IllegalArgumentException("Size of Values and Items must be equal.");
    }

    public CheckBoxController(Context context, String name, String label,
                              Set<InputValidator> validators,
                              List<String> items, boolean itemsAsValues) {
        // With itemsAsValues the item strings themselves are stored, so ticking "Red" puts "Red"
        // in the Set; otherwise its index, such as 0, is stored.
        this(context, name, label, validators, items, itemsAsValues ? items : null);
    }

    @Override
    protected View createFieldView() {
        ViewGroup containerView;

        containerView = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.form_checkbox_container, null);

        for (int i = 0, n = items.size(); i < n; i++) {
            mCheckBox = new AppCompatCheckBox(getContext());
            mCheckBox.setText(items.get(i));
            mCheckBox.setId(CHECKBOX_ID + i);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = buttonView.getId() - CHECKBOX_ID;
                    // For items ["A","B"] and null values, ticking the second box gives index 1
                    // and stores the Integer 1.
                    Object value = areValuesDefined() ? values.get(index) : index;

                    // Changes go into a new HashSet, and setValue then replaces the Set stored in
                    // the model with it.
                    Set<Object> newValues = new HashSet<Object>(retrieveModelValues());
                    if (isChecked)
                        newValues.add(value);
                    else
                        newValues.remove(value);
                    getModel().setValue(getName(), newValues);
                }
            });
            mCheckBox.setEnabled(mIsEnabled);
            // If mIsChecked is true, this change fires the listener above, which adds the value to
            // the model, so the refresh below keeps the box ticked.
            mCheckBox.setChecked(mIsChecked);
            containerView.addView(mCheckBox);
            refresh(mCheckBox, i);
        }

        return containerView;
    }

    @Override
    public void refresh() {
        // refresh the state of all checkboxes
        ViewGroup containerView = getContainer();
        for (int i = 0, n = items.size(); i < n; i++) {
            CheckBox checkbox = (CheckBox) containerView.findViewById(CHECKBOX_ID + i);
            refresh(checkbox, i);
        }
    }

    private boolean areValuesDefined() {
        return values != null;
    }

    public void refresh(CheckBox checkbox, int index) {
        Object value = areValuesDefined() ? values.get(index) : index;
        checkbox.setChecked(retrieveModelValues().contains(value));
    }

    @SuppressWarnings("unchecked")
    private Set<Object> retrieveModelValues() {
        Set<Object> newValues = (Set<Object>) getModel().getValue(getName());
        // A field with no stored value reads as an empty Set, so every box is shown unticked.
        return newValues == null ? new HashSet<Object>() : newValues;
    }

    private ViewGroup getContainer() {
        return (ViewGroup) getView().findViewById(R.id.form_checkbox_container);
    }

    /**
     * Each box whose state changes fires its listener, so this also adds every value to, or
     * removes it from, the model.
     */
    public void setCheckedStatus(boolean status) {
        for (int i = 0, n = items.size(); i < n; i++)
            ((CheckBox) getContainer().findViewById(CHECKBOX_ID + i)).setChecked(status);
    }
}
