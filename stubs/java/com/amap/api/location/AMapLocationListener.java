/*
 * Stand-in for the AMap location SDK, written for this project: there is no location device here.
 * The device stands at the setting "amap.device.position" ("lat,lng"; "off" gives no fix), by
 * default a point among the POIs of stubs/data/poi.json.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
