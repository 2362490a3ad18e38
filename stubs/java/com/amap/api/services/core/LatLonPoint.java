/*
 * Stand-in for the AMap search SDK, written for this project: AMap's POI and geocoding servers can't
 * be reached here. It searches the small POI file stubs/data/poi.json (setting "amap.poi.data").
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
