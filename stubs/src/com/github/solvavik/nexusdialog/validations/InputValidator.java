// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog.validations;

/**
 * Checks the model value of one field.
 */
public interface InputValidator {
    /**
     * Returns null when the value is acceptable, otherwise the error to show on the field.
     */
    ValidationError validate(Object value, String fieldName, String fieldLabel);
}
