// Stand-in for the AMap 3D map SDK's marker ScaleAnimation (not served): a scale from one size to
// another that, like every stand-in marker animation, ends at once.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
