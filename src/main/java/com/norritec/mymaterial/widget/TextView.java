package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's TextView, usable in layouts by its class name.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
