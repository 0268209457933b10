// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.solvavik.nexusdialog.controllers.FormSectionController;
import com.github.solvavik.nexusdialog.controllers.LabeledFieldController;
import com.github.solvavik.nexusdialog.validations.ValidationError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A form: sections of fields sharing one model, laid out one under the other in a container.
 * Only visible fields are validated.
 */
public class FormController {
    private static final int ID_BLOCK = 0x1000;
    // Below the 0x7f... ids of the resources and clear of View.generateViewId()'s first ids.
    private static final AtomicInteger sNextId = new AtomicInteger(0x00400000);

    private final Context mContext;
    private final FormModel mModel;
    private final List<FormSectionController> mSections = new ArrayList<>();

    public FormController(Context context, FormModel model) {
        mContext = context;
        mModel = model;
    }

    /**
     * Returns a view id followed by ID_BLOCK - 1 free ones, so callers may add an item index.
     */
    public static int generateViewId() {
        return sNextId.getAndAdd(ID_BLOCK);
    }

    public void addSection(FormSectionController section) {
        mSections.add(section);
        section.setModel(mModel);
    }

    public List<FormSectionController> getSections() {
        return mSections;
    }

    /**
     * Returns the first field with that name, or null.
     */
    public FormElementController getElement(String name) {
        for (FormSectionController section : mSections) {
            for (FormElementController element : section.getElements()) {
                if (element.getName() != null && element.getName().equals(name)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Puts every section and field view into the container, replacing what it held, and shows
     * the model values in them.
     */
    public void recreateViews(ViewGroup container) {
        container.removeAllViews();
        for (FormSectionController section : mSections) {
            addTo(container, section.getView());
            for (FormElementController element : section.getElements()) {
                addTo(container, element.getView());
                element.refresh();
            }
        }
    }

    private static void addTo(ViewGroup container, View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    public boolean isValidInput() {
        for (LabeledFieldController field : visibleFields()) {
            if (field.validateInput() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows each visible field's first validation error on it.
     */
    public void showValidationErrors() {
        for (LabeledFieldController field : visibleFields()) {
            ValidationError error = field.validateInput();
            if (error != null) {
                field.setError(error.getMessage(mContext.getResources()));
            }
        }
    }

    public void resetValidationErrors() {
        for (FormSectionController section : mSections) {
            for (FormElementController element : section.getElements()) {
                element.setError(null);
            }
        }
    }

    private List<LabeledFieldController> visibleFields() {
        List<LabeledFieldController> fields = new ArrayList<>();
        for (FormSectionController section : mSections) {
            for (FormElementController element : section.getElements()) {
                if (element.isVisible() && element instanceof LabeledFieldController) {
                    fields.add((LabeledFieldController) element);
                }
            }
        }
        return fields;
    }
}
