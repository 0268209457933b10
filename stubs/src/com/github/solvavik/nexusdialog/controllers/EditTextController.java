// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.github.solvavik.nexusdialog.FormElementController;

import java.util.Collections;

/**
 * A text field; the model keeps its text as a String. With a null label the placeholder, shown
 * as hint, names the field.
 */
public class EditTextController extends LabeledFieldController {
    private final String mPlaceholder;
    private final EditText mEditText;

    public EditTextController(Context context, String name, String label, String placeholder, boolean required, boolean isEnabled, int inputType) {
        super(context, name, label, required, required ? Collections.singleton(REQUIRED) : null);
        mPlaceholder = placeholder;
        mEditText = new AppCompatEditText(context);
        mEditText.setHint(placeholder);
        mEditText.setInputType(inputType);
        mEditText.setEnabled(isEnabled);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getModel().setValue(getName(), s.toString());
            }
        });
    }

    @Override
    public String getLabel() {
        return super.getLabel() != null ? super.getLabel() : mPlaceholder;
    }

    @Override
    protected View createFieldView() {
        return mEditText;
    }

    @Override
    public void refresh() {
        Object value = getModel().getValue(getName());
        String text = value == null ? "" : value.toString();
        if (!text.equals(mEditText.getText().toString())) {
            mEditText.setText(text);
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setMultiLine(boolean multiLine) {
        mEditText.setSingleLine(!multiLine);
        mEditText.setMinLines(multiLine ? 3 : 1);
    }

    /**
     * Makes a tap on the field report to the listener instead of editing it (for fields filled
     * by a picker).
     */
    public void setOnClickListener(final FormElementController.OnClickListener listener) {
        mEditText.setFocusable(false);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(mEditText);
            }
        });
    }
}
