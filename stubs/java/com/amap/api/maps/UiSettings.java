// Stand-in for the AMap 3D map SDK's UiSettings (not served): keeps the switches the screens set;
// nothing is drawn for them.
package com.amap.api.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled = true;
    private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        this.logoPosition = position;
    }
}
