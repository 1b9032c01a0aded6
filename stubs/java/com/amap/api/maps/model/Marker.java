// Stand-in for the AMap 3D map SDK's Marker (not served): keeps its position, icon, texts, z index,
// flags and attached object; remove() takes it out of its AMap's marker list; a started animation
// ends at once.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private float zIndex;
    private boolean visible;
    private boolean clickable = true;
    private Object object;
    private Animation animation;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Runs the set animation to its end at once, telling its listener start and end. */
    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        Animation.AnimationListener listener = animation.getAnimationListener();
        if (listener != null) {
            listener.onAnimationStart();
            listener.onAnimationEnd();
        }
        return true;
    }

    public void remove() {
        owner.remove(this);
    }
}
