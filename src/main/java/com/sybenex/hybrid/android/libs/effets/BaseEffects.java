/*
 * Plays the animators a subclass supplies on one view, all at once, as a single AnimatorSet. The
 * set's duration (700 ms unless setDuration changes it) is applied to every child animator,
 * overriding their own.
 */
package com.sybenex.hybrid.android.libs.effets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseEffects {

    private long mDuration = 700;

    /** The animators that play together on the view. */
    protected abstract Animator[] animators(View view);

    /**
     * Returns this so calls can chain, as in getAnimator().setDuration(300).start(view).
     */
    public BaseEffects setDuration(long duration) {
        this.mDuration = duration;
        return this;
    }

    public void start(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators(view));
        animatorSet.setDuration(mDuration);
        animatorSet.start();
    }
}
