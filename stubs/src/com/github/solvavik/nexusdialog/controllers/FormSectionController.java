// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.solvavik.nexusdialog.FormElementController;
import com.github.solvavik.nexusdialog.FormModel;
import com.github.solvavik.nexusdialog.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of fields, in the order they were added.
 */
public class FormSectionController {
    private final Context mContext;
    private final String mTitle;
    private final List<FormElementController> mElements = new ArrayList<>();
    private FormModel mModel;
    private View mView;

    public FormSectionController(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    public void addElement(FormElementController element) {
        mElements.add(element);
        if (mModel != null) {
            element.setModel(mModel);
        }
    }

    public List<FormElementController> getElements() {
        return mElements;
    }

    /**
     * Hands the form's model to the section's fields, now and to those added later.
     */
    public void setModel(FormModel model) {
        mModel = model;
        for (FormElementController element : mElements) {
            element.setModel(model);
        }
    }

    /**
     * The section's title header (hidden when there is no title).
     */
    public View getView() {
        if (mView == null) {
            TextView title = (TextView) LayoutInflater.from(mContext).inflate(R.layout.form_section_title, null);
            title.setText(mTitle);
            title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
            mView = title;
        }
        return mView;
    }
}
