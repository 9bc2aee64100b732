/*
 * Holds the one effect, SlideFall, whose getAnimator builds a new BaseEffects on each call. That
 * effect moves translationY from -300 to 0 px and alpha from 0 to 1 over the shared duration.
 */
package com.sybenex.hybrid.android.libs.effets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public enum Effectstype {

    SlideFall;

    /** SlideFall: the view slides down from above into place while it fades in. */
    public BaseEffects getAnimator() {
        return new BaseEffects() {
            @Override
            protected Animator[] animators(View view) {
                return new Animator[]{
                        ObjectAnimator.ofFloat(view, "translationY", -300, 0),
                        ObjectAnimator.ofFloat(view, "alpha", 0, 1)};
            }
        };
    }
}
