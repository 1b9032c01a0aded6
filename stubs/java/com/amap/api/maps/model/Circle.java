// Stand-in for the AMap 3D map SDK's Circle (not served): remove() takes it out of its AMap's circle
// list.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
