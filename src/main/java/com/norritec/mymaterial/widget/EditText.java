package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's EditText, usable in layouts by its class name.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
