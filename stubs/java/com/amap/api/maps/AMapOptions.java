// Stand-in for the AMap 3D map SDK's AMapOptions (not served): only the logo position constant the
// screens pass to UiSettings.
package com.amap.api.maps;

public class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
