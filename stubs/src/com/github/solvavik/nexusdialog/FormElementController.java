// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * One field of a form: it has a name, keeps its value in the form's model under that name and
 * builds its view once, on the first getView().
 */
public abstract class FormElementController {
    private final Context mContext;
    private final String mName;
    // Until a FormController takes the element over, values go to a model of its own.
    private FormModel mModel = new MapFormModel();
    private View mView;
    private boolean mIsVisible = true;

    protected FormElementController(Context context, String name) {
        mContext = context;
        mName = name;
    }

    protected Context getContext() {
        return mContext;
    }

    public String getName() {
        return mName;
    }

    public FormModel getModel() {
        return mModel;
    }

    /**
     * Moves the element to the form's model, taking along a value set before (e.g. a preset
     * text).
     */
    public void setModel(FormModel model) {
        Object value = mModel.getValue(mName);
        mModel = model;
        if (value != null) {
            model.setValue(mName, value);
        }
    }

    public View getView() {
        if (mView == null) {
            mView = createView();
            mView.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
        }
        return mView;
    }

    protected abstract View createView();

    /**
     * Brings the view in line with the model value.
     */
    public abstract void refresh();

    /**
     * Shows the message on the field, or clears it when null.
     */
    public abstract void setError(String message);

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Sets whether the field starts shown; the view takes it when it is built.
     */
    public void setIsVisible(boolean visible) {
        mIsVisible = visible;
    }

    /**
     * Shows or hides the field now. Hidden fields are neither validated nor read by the caller.
     */
    public void setVisibility(boolean visible) {
        mIsVisible = visible;
        if (mView != null) {
            mView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Told when a non-typable text field is tapped, with the field to fill.
     */
    public interface OnClickListener {
        void onClick(EditText editText);
    }
}
