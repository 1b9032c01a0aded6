// Stand-in for the ViewAnimator library's animation listeners (not served): Start fires when a
// step starts, Stop when it ends.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }
}
