/*
 * Adds nothing to ImageView but the (Context, AttributeSet) constructor that inflation from a
 * layout calls.
 */
package com.garleria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo thumbnail, turned to the photo's stored degree with setRotation.
 */
public class RotatableImageView extends ImageView {

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
