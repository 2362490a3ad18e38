/*
 * Stand-in for the AMap search SDK, written for this project: AMap's POI and geocoding servers can't
 * be reached here. It searches the small POI file stubs/data/poi.json (setting "amap.poi.data").
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
