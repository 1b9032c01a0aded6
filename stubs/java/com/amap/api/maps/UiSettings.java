// Stand-in for the AMap 3D map SDK's UiSettings (not served): takes the switches the screens set;
// nothing is drawn for them.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }
}
