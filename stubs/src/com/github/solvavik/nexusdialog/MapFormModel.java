// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog;

import java.util.HashMap;
import java.util.Map;

/**
 * FormModel kept in memory in a map.
 */
public class MapFormModel extends FormModel {
    private final Map<String, Object> mValues = new HashMap<>();

    @Override
    public Object getValue(String name) {
        return mValues.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        mValues.put(name, value);
    }
}
