/*
 * Stand-in for the AMap 2D map SDK, written for this project: its renderer is not available here.
 */
package com.amap.api.maps2d;

public class UiSettings {
    private boolean zoomGesturesEnabled = true;

    /** The plain map view draws no built-in zoom buttons, so there is nothing to hide. */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    /** The plain map view draws no built-in location button, so there is nothing to hide. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
