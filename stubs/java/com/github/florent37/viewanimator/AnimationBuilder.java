// Stand-in for the ViewAnimator library's per-view builder (not served; the app never names it).
// Each property call adds one ObjectAnimator per view to the step it belongs to; e()/f() set the
// step's interpolator (accelerate/decelerate) and return the step.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private final d animator;
    private final View[] views;
    final List<Animator> animators = new ArrayList<Animator>();

    AnimationBuilder(d animator, View[] views) {
        this.animator = animator;
        this.views = views;
    }

    private AnimationBuilder property(String name, float... values) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, name, values));
        }
        return this;
    }

    /** translationY */
    public AnimationBuilder b(float... values) {
        return property("translationY", values);
    }

    /** translationX */
    public AnimationBuilder c(float... values) {
        return property("translationX", values);
    }

    /** alpha */
    public AnimationBuilder d(float... values) {
        return property("alpha", values);
    }

    /** scaleX */
    public AnimationBuilder e(float... values) {
        return property("scaleX", values);
    }

    /** scaleY */
    public AnimationBuilder f(float... values) {
        return property("scaleY", values);
    }

    /** scaleX and scaleY */
    public AnimationBuilder g(float... values) {
        property("scaleX", values);
        return property("scaleY", values);
    }

    /** rotation */
    public AnimationBuilder j(float... values) {
        return property("rotation", values);
    }

    /** Other views animated in the same step. */
    public AnimationBuilder a(View... views) {
        return animator.addBuilder(views);
    }

    public AnimationBuilder a(long duration) {
        animator.a(duration);
        return this;
    }

    public AnimationBuilder a(AnimationListener.Start listener) {
        animator.a(listener);
        return this;
    }

    /** Accelerate interpolator for the step. */
    public d e() {
        return animator.interpolator(new AccelerateInterpolator());
    }

    /** Decelerate interpolator for the step. */
    public d f() {
        return animator.interpolator(new DecelerateInterpolator());
    }

    public void b() {
        animator.b();
    }
}
