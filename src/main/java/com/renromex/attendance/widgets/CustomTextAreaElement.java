/*
 * Labeled multi-line text field, bound to the form model by name and built with required set to
 * false. Edits go into the model from afterTextChanged, and refresh copies the model value back
 * into the field.
 */
package com.renromex.attendance.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.github.solvavik.nexusdialog.controllers.LabeledFieldController;

/**
 * Multi-line free text under its label; the model keeps the text.
 */
public class CustomTextAreaElement extends LabeledFieldController {

    private final EditText mEditText;

    public CustomTextAreaElement(Context context, String name, String label) {
        super(context, name, label, false);
        mEditText = new AppCompatEditText(context);
        // Text input with the multi-line flag, so Enter inserts a newline in the field.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Keeps the field at least three lines tall even when it is empty.
        mEditText.setMinLines(3);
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
    protected View createFieldView() {
        return mEditText;
    }

    @Override
    public void refresh() {
        Object value = getModel().getValue(getName());
        String text = value == null ? "" : value.toString();
        // Only sets the text when it differs; otherwise setText would trigger the watcher and
        // write the same value back to the model. A null value shows as "".
        if (!text.equals(mEditText.getText().toString())) {
            mEditText.setText(text);
        }
    }
}
