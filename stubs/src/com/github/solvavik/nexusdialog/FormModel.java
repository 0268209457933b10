// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog;

/**
 * Holds the value of every field of a form, keyed by the field's name.
 */
public abstract class FormModel {

    /**
     * Returns the value stored under name, or null when the field holds nothing yet.
     */
    public abstract Object getValue(String name);

    public abstract void setValue(String name, Object value);
}
