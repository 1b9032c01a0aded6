// Stand-in for the ViewAnimator library's per-view builder (not served; the app never names it).
// Each property call adds one ObjectAnimator per view to the step it belongs to; accelerate() and
// descelerate() set the step's interpolator and return the step.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private final ViewAnimator animator;
    private final View[] views;
    final List<Animator> animators = new ArrayList<Animator>();

    AnimationBuilder(ViewAnimator animator, View[] views) {
        this.animator = animator;
        this.views = views;
    }

    private AnimationBuilder property(String name, float... values) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, name, values));
        }
        return this;
    }

    public AnimationBuilder translationY(float... values) {
        return property("translationY", values);
    }

    public AnimationBuilder translationX(float... values) {
        return property("translationX", values);
    }

    public AnimationBuilder alpha(float... values) {
        return property("alpha", values);
    }

    public AnimationBuilder scaleX(float... values) {
        return property("scaleX", values);
    }

    public AnimationBuilder scaleY(float... values) {
        return property("scaleY", values);
    }

    /** scaleX and scaleY */
    public AnimationBuilder scale(float... values) {
        property("scaleX", values);
        return property("scaleY", values);
    }

    public AnimationBuilder rotation(float... values) {
        return property("rotation", values);
    }

    /** Other views animated in the same step. */
    public AnimationBuilder andAnimate(View... views) {
        return animator.addBuilder(views);
    }

    public AnimationBuilder duration(long duration) {
        animator.duration(duration);
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start listener) {
        animator.onStart(listener);
        return this;
    }

    /** Accelerate interpolator for the step. */
    public ViewAnimator accelerate() {
        return animator.interpolator(new AccelerateInterpolator());
    }

    /** Decelerate interpolator for the step. */
    public ViewAnimator descelerate() {
        return animator.interpolator(new DecelerateInterpolator());
    }

    public void start() {
        animator.start();
    }
}
