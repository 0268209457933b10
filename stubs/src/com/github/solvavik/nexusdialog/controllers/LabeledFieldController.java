// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.solvavik.nexusdialog.FormElementController;
import com.github.solvavik.nexusdialog.R;
import com.github.solvavik.nexusdialog.validations.InputValidator;
import com.github.solvavik.nexusdialog.validations.ValidationError;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * A field shown under its label (none when the label is null), with its validation error below.
 * Checks run through the validators; fields whose value lives in the model add REQUIRED to them
 * when required, while check and toggle fields only report the flag through isRequired().
 */
public abstract class LabeledFieldController extends FormElementController {
    /**
     * Fails on null, blank text and empty collections.
     */
    protected static final InputValidator REQUIRED = new InputValidator() {
        @Override
        public ValidationError validate(Object value, String fieldName, String fieldLabel) {
            boolean empty = value == null || value.toString().trim().isEmpty()
                    || value instanceof Collection && ((Collection<?>) value).isEmpty();
            return !empty ? null : new ValidationError(fieldName, fieldLabel) {
                @Override
                public String getMessage(Resources resources) {
                    return getFieldLabel() + " is required field";
                }
            };
        }
    };

    /**
     * Checked state of check and toggle fields.
     */
    public boolean mIsChecked;

    private final String mLabel;
    private final boolean mRequired;
    private final Set<InputValidator> mValidators;
    private TextView mErrorView;

    protected LabeledFieldController(Context context, String name, String label, boolean required, Set<InputValidator> validators) {
        super(context, name);
        mLabel = label;
        mRequired = required;
        mValidators = validators == null ? Collections.<InputValidator>emptySet() : validators;
    }

    public LabeledFieldController(Context context, String name, String label, Set<InputValidator> validators) {
        this(context, name, label, false, validators);
    }

    public LabeledFieldController(Context context, String name, String label, boolean required) {
        this(context, name, label, required, null);
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean isRequired() {
        return mRequired;
    }

    /**
     * Sets the checked state; check and toggle fields apply it when their view is built.
     */
    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    protected abstract View createFieldView();

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.form_labeled_field, null);
        TextView label = (TextView) view.findViewById(R.id.form_field_label);
        label.setText(mLabel);
        label.setVisibility(mLabel == null ? View.GONE : View.VISIBLE);
        ((ViewGroup) view.findViewById(R.id.form_field_container)).addView(createFieldView());
        mErrorView = (TextView) view.findViewById(R.id.form_field_error);
        return view;
    }

    @Override
    public void setError(String message) {
        getView();
        mErrorView.setText(message);
        mErrorView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs the validators on the model value; returns the first error, or null when all pass.
     */
    public ValidationError validateInput() {
        Object value = getModel().getValue(getName());
        for (InputValidator validator : mValidators) {
            ValidationError error = validator.validate(value, getName(), getLabel());
            if (error != null) {
                return error;
            }
        }
        return null;
    }
}
