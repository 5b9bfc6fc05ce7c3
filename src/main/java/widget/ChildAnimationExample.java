package widget;

import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

/**
 * Animates a slide's child views: the views laid over the slide's image (such as its description
 * bar) are hidden while slides change and fade and slide up into place when a slide has appeared.
 */
public class ChildAnimationExample implements BaseAnimationInterface {

    private static final long DURATION = 400;

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        hideChildren(current);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        hideChildren(next);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
        hideChildren(view);
    }

    @Override
    public void onNextItemAppear(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup slide = (ViewGroup) view;
        // The first child is the slide's image; the ones after it lie over it.
        for (int i = 1; i < slide.getChildCount(); i++) {
            View child = slide.getChildAt(i);
            child.animate().cancel();
            child.setAlpha(0f);
            child.setTranslationY(child.getHeight());
            child.animate().alpha(1f).translationY(0f).setDuration(DURATION).start();
        }
    }

    private void hideChildren(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup slide = (ViewGroup) view;
        for (int i = 1; i < slide.getChildCount(); i++) {
            View child = slide.getChildAt(i);
            child.animate().cancel();
            child.setAlpha(0f);
        }
    }
}
