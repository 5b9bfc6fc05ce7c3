package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's Button, usable in layouts by its class name.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
