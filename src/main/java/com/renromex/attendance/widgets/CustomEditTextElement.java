/*
 * Form element that wraps a TextInputEditText in a TextInputLayout and keeps it in step with the
 * form model under its name. Typing pushes each change into the model through afterTextChanged,
 * and refresh pulls the model value back into the field. The layout is the element's view, so the
 * hint and the error both show on it.
 */
package com.renromex.attendance.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.github.solvavik.nexusdialog.FormElementController;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Text field with a floating hint in a TextInputLayout, which also shows its error. The model
 * keeps the text; CustomValidation.isValidCustomInput treats it as required.
 */
public class CustomEditTextElement extends FormElementController {

    private final TextInputLayout mInputLayout;
    private final EditText mEditText;

    public CustomEditTextElement(Context context, String name, String hint) {
        super(context, name);
        mInputLayout = new TextInputLayout(context);
        mEditText = new TextInputEditText(mInputLayout.getContext());
        // Adding the EditText as a child is what lets the layout float the hint over it and draw
        // the error beneath it.
        mInputLayout.addView(mEditText);
        mInputLayout.setHint(hint);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText from refresh, so an emptied field
                // stores "" rather than null.
                getModel().setValue(getName(), s.toString());
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextInputLayout getInputLayout() {
        return mInputLayout;
    }

    @Override
    protected View createView() {
        return mInputLayout;
    }

    @Override
    public void refresh() {
        Object value = getModel().getValue(getName());
        String text = value == null ? "" : value.toString();
        // Comparing first skips setText when the text already matches; otherwise each refresh
        // would fire afterTextChanged again and write the same value back to the model. A null
        // model value shows as "".
        if (!text.equals(mEditText.getText().toString())) {
            mEditText.setText(text);
        }
    }

    @Override
    public void setError(String message) {
        // Passing null clears the error shown under the field.
        mInputLayout.setError(message);
    }
}
