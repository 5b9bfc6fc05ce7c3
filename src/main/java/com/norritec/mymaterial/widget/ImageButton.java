package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ImageButton, usable in layouts by its class name.
 */
public class ImageButton extends android.widget.ImageButton {

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
