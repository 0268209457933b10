// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog.validations;

import android.content.res.Resources;

/**
 * A failed check on one field; subclasses word the message.
 */
public abstract class ValidationError {
    private final String mFieldName;
    private final String mFieldLabel;

    public ValidationError(String fieldName, String fieldLabel) {
        mFieldName = fieldName;
        mFieldLabel = fieldLabel;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public String getFieldLabel() {
        return mFieldLabel;
    }

    public abstract String getMessage(Resources resources);
}
