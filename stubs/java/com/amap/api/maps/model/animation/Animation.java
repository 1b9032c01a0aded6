// Stand-in for the AMap 3D map SDK's marker Animation (not served): takes a duration and interpolator,
// which change nothing; a marker that starts it ends it at once.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {

    /**
     * Ignored here; AMap times the animation by it.
     */
    public void setDuration(long duration) {
    }

    public void setInterpolator(Interpolator interpolator) {
    }
}
