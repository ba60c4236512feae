/*
 * LinearLayout whose yFraction property shifts the view vertically by that fraction of its own
 * height. When the view has no height yet, the fraction is stored and applied once just before the
 * next draw, after layout has given the view a size.
 */
package ru.cynetro.bridge.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class SlidingUpLinearLayout extends LinearLayout {
    /**
     * The last requested fraction. 1 moves the view down by its full height and 0 leaves it in
     * place.
     */
    private float yFraction = 0f;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingUpLinearLayout(Context context) {
        super(context);
    }

    public SlidingUpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setYFraction(final float yFraction) {
        this.yFraction = yFraction;

        // Height is 0 before layout, so the translation is deferred instead of being computed as
        // 0.
        if (getHeight() == 0) {
            // At most one listener is pending at a time. Repeated calls only update the stored
            // fraction, which the listener reads when it fires, so the latest value wins.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed and cleared before re-applying, so the listener fires once and a
                        // later call at height 0 registers a new one.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setYFraction(SlidingUpLinearLayout.this.yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, a height of 400 and a fraction of 0.5 give a translation of 200 pixels
            // downward.
            float translationY = getHeight() * yFraction;
            setTranslationY(translationY);
        }
    }

    public float getYFraction() {
        return this.yFraction;
    }
}
