/*
 * Lets a text view take up to four compound drawables from custom XML attributes. The two- and
 * three-argument constructors let the superclass set up the view first, then call initAttrs.
 * initAttrs loads each drawable, places all four around the text in one call, and then recycles
 * the attribute array.
 */
package com.renromex.attendance.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.renromex.attendance.R;

/**
 * Each drawable attribute is optional; a side whose attribute is absent gets no drawable.
 */
public class CustomButton extends AppCompatTextView {
    /**
     * Code-only construction has no attribute set, so no custom drawables are applied here; they
     * would have to be set on the view afterwards.
     */
    public CustomButton(Context context) {
        super(context);
    }
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }
    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomButton);
            Drawable drawableLeft;
            Drawable drawableRight;
            Drawable drawableBottom;
            Drawable drawableTop;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableLeft = ta.getDrawable(R.styleable.CustomButton_customDrawableLeft);
                drawableRight = ta.getDrawable(R.styleable.CustomButton_customDrawableRight);
                drawableBottom = ta.getDrawable(R.styleable.CustomButton_customDrawableBottom);
                drawableTop = ta.getDrawable(R.styleable.CustomButton_customDrawableTop);
            }
            else {
                // -1 is the fallback when an attribute is absent, and it maps to a null drawable
                // below; on these older releases AppCompatResources inflates the drawable from its
                // id.
                final int drawableLeftId = ta.getResourceId(R.styleable.CustomButton_customDrawableLeft, -1);
                final int drawableRightId = ta.getResourceId(R.styleable.CustomButton_customDrawableRight, -1);
                final int drawableBottomId = ta.getResourceId(R.styleable.CustomButton_customDrawableBottom, -1);
                final int drawableTopId = ta.getResourceId(R.styleable.CustomButton_customDrawableTop, -1);

                drawableLeft = (drawableLeftId != -1) ? AppCompatResources.getDrawable(context, drawableLeftId) : null;
                drawableRight = (drawableRightId != -1) ? AppCompatResources.getDrawable(context, drawableRightId) : null;
                drawableBottom = (drawableBottomId != -1) ? AppCompatResources.getDrawable(context, drawableBottomId) : null;
                drawableTop = (drawableTopId != -1) ? AppCompatResources.getDrawable(context, drawableTopId) : null;
            }
            // The relative setter takes its arguments as start, top, end, bottom, so the left
            // attribute lands on the start side and the right attribute on the end side, and these
            // swap in right-to-left layouts.
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
            // Recycled only after every value has been read; the typed array must not be used
            // after this call.
            ta.recycle();
        }
    }
}
