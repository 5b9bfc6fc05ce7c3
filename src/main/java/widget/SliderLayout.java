package widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's image slider, usable in layouts by its class name; all slider options are set in code.
 */
public class SliderLayout extends com.daimajia.slider.library.SliderLayout {

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
