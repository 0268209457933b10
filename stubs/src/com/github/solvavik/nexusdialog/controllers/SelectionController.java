// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog.controllers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

/**
 * A drop-down of items; the model keeps values.get(i) for the chosen item i (items and values
 * are matched by position). The prompt titles the choice dialog.
 */
public class SelectionController extends LabeledFieldController {
    private final AppCompatSpinner mSpinner;
    private List<?> mValues;
    private ItemSelectedListener mListener;

    public SelectionController(Context context, String name, String label, boolean required, String prompt, List<String> items, List<?> values, int selected, boolean isEnabled) {
        super(context, name, label, required);
        mSpinner = new AppCompatSpinner(context, Spinner.MODE_DIALOG);
        mSpinner.setPrompt(prompt);
        mSpinner.setEnabled(isEnabled);
        setItems(items, values);
        mSpinner.setSelection(selected);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object value = mValues.get(position);
                getModel().setValue(getName(), value);
                if (mListener != null) {
                    mListener.onItemSelected(parent, view, position, id, value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                getModel().setValue(getName(), null);
            }
        });
    }

    private void setItems(List<String> items, List<?> values) {
        if (items.size() != values.size())
            throw new IllegalArgumentException("Size of Values and Items must be equal.");
        mValues = values;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
    }

    /**
     * Replaces the choices; the first one becomes the value until the user picks another.
     */
    public void updateAdapter(List<String> items, List<?> values) {
        setItems(items, values);
        getModel().setValue(getName(), values.isEmpty() ? null : values.get(0));
    }

    public AppCompatSpinner getSpinner() {
        return mSpinner;
    }

    public void setOnSelectedListener(ItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected View createFieldView() {
        return mSpinner;
    }

    @Override
    public void refresh() {
        int position = mValues.indexOf(getModel().getValue(getName()));
        if (position >= 0 && position != mSpinner.getSelectedItemPosition()) {
            mSpinner.setSelection(position);
        }
    }

    public interface ItemSelectedListener {
        /**
         * value is the model value of the chosen item.
         */
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, Object value);
    }
}
