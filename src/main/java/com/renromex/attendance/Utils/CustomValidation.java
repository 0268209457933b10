/*
 * Supplies two required-field checks for forms built with the nexusdialog library. validate treats
 * null and an empty HashSet as missing and returns a ValidationError whose message is built from
 * the label; any other non-null value passes. isValidCustomInput separately walks every section's
 * elements and marks blank CustomEditTextElement fields on their input layouts.
 */
package com.renromex.attendance.Utils;

import android.content.res.Resources;
import android.widget.EditText;

import com.github.solvavik.nexusdialog.FormElementController;
import com.github.solvavik.nexusdialog.controllers.FormSectionController;
import com.github.solvavik.nexusdialog.validations.InputValidator;
import com.github.solvavik.nexusdialog.validations.ValidationError;
import com.renromex.attendance.widgets.CustomEditTextElement;

import java.util.HashSet;
import java.util.List;

public class CustomValidation implements InputValidator {
    /**
     * Returns null for a pass. A HashSet with one entry passes, while an empty HashSet or null
     * fails. A value of any other type passes whatever its content, because only sets get the size
     * check.
     */
    @Override
    public ValidationError validate(Object objValue, final String elementName, final String elementLabel) {
        if (objValue != null) {
            if ( (objValue instanceof HashSet) && ((HashSet) objValue).size() == 0)
                return assertError(elementName, elementLabel);
            else
                return null;
        } else {
            return assertError(elementName, elementLabel);
        }
    }

    /**
     * The anonymous subclass ignores the resources argument, so the message is always the label
     * followed by a fixed English phrase.
     */
    private ValidationError assertError(final String elementName, final String elementLabel) {
        return new ValidationError(elementName, elementLabel) {
            @Override
            public String getMessage(Resources resources) {
                return elementLabel + " is required field";
            }
        };
    }

    /**
     * Keeps checking after the first blank field, so each empty field gets its own error on its
     * input layout. Text made only of whitespace counts as blank because of the trim, and elements
     * of other types are skipped.
     */
    public static boolean isValidCustomInput(List<FormSectionController> formSectionControllerList) {
        boolean isValid = true;
        for (int i = 0; i < formSectionControllerList.size(); i++) {
            List<FormElementController> formElementControllerList = formSectionControllerList.get(i).getElements();
            for (int j = 0; j < formElementControllerList.size(); j++) {
                FormElementController formElementController = formElementControllerList.get(j);
                if (formElementController instanceof CustomEditTextElement) {
                    CustomEditTextElement customEditTextElement = (CustomEditTextElement) formElementController;
                    EditText editText = customEditTextElement.getEditText();
                    String name = formElementController.getName();
                    if (editText.getText().toString().trim().equals("")) {
                        customEditTextElement.getInputLayout().setError(name + " is a required field");
                        isValid = false;
                    }
                }
            }
        }
        return isValid;
    }
}
