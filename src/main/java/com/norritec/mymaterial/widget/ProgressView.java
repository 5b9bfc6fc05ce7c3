package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's busy indicator, a spinning ProgressBar shown while something loads.
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
