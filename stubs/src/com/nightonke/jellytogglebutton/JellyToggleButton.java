// Small stand-in for JellyToggleButton (com.nightonke.jellytogglebutton), which cannot be had here:
// a plain switch without the jelly animation.
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class JellyToggleButton extends SwitchCompat {

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
