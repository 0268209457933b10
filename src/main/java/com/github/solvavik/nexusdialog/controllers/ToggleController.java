/*
 * Shows a single on/off field as a JellyToggleButton next to its own label text; the label given
 * to the superclass is null. The button runs inverted: it shows unchecked when mIsChecked is true.
 * Its listener sets mIsChecked to the opposite of the button state, so setChecked and
 * setCheckedStatus pass the negated flag. Each change goes to an optional OnCheckedChangedListener
 * with the first entry of values; nothing is written to the form model, and refresh does nothing.
 */
package com.github.solvavik.nexusdialog.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.github.solvavik.nexusdialog.FormController;
import com.github.solvavik.nexusdialog.R;
import com.nightonke.jellytogglebutton.JellyToggleButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ToggleController extends LabeledFieldController {
    private final int CHECKBOX_ID = FormController.generateViewId();

    private boolean mIsEnabled = true;
    private final String mLableText;
    private OnCheckedChangedListener mOnCheckedChangedListner;

    private AppCompatCheckBox mCheckBox;
    private JellyToggleButton mToggleButton;
    private List<?> values;

    private Object mCheckedValue;

    public ToggleController(Context context, String name, String lableText, boolean required, boolean isEnabled, boolean isChecked, List<?> values) {
        super(context, name, null, required);

        mIsEnabled = isEnabled;
        mLableText = lableText;
        mIsChecked = isChecked;
        this.values = values;
    }

    @Override
    protected View createFieldView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.toggle_widget, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        mToggleButton = (JellyToggleButton) view.findViewById(R.id.toggleButton);

        mToggleButton.setEnabled(mIsEnabled);
        textView.setText(mLableText);

        // values must be non-null and hold at least one element; only this first entry is ever
        // reported.
        mCheckedValue = values.get(0);
        // the toggle's visual state is the inverse of mIsChecked
        mToggleButton.setChecked(!mIsChecked);
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For example, the button switching to checked sets mIsChecked to false, and the
                // listener receives false with mCheckedValue.
                mIsChecked = !isChecked;
                if (mOnCheckedChangedListner != null)
                    mOnCheckedChangedListner.onChanged(mIsChecked, mCheckedValue);
            }
        });
        return view;
    }

    @Override
    public void setChecked(boolean value) {
        // createFieldView must have run first, because mToggleButton is assigned there. The
        // button shows the inverse, so its listener leaves mIsChecked equal to value.
        mToggleButton.setChecked(!value);
    }

    @Override
    public void refresh() {
    }

    public Object getCheckedValue() {
        return mCheckedValue;
    }

    @SuppressWarnings("unchecked")
    private Set<Object> retrieveModelValues() {
        Set<Object> newValues = (Set<Object>) getModel().getValue(getName());
        return newValues == null ? new HashSet<Object>() : newValues;
    }

    private ViewGroup getContainer() {
        return (ViewGroup) getView().findViewById(R.id.form_checkbox_container);
    }

    /**
     * Passing null stops notifications, since the button listener checks for null before calling.
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListner) {
        mOnCheckedChangedListner = onCheckedChangedListner;
    }

    /**
     * Like setChecked, this needs createFieldView to have run; the button's listener then sets
     * mIsChecked to status.
     */
    public void setCheckedStatus(boolean status) {
        mToggleButton.setChecked(!status);
    }

    /**
     * Receives the logical checked state, not the button's shown state, along with the first entry
     * of values.
     */
    public interface OnCheckedChangedListener {
        void onChanged(boolean isChecked, Object checkedValue);
    }
}
