/*
 * Stand-in for the AMap search SDK, written for this project: AMap's POI and geocoding servers can't
 * be reached here. It searches the small POI file stubs/data/poi.json (setting "amap.poi.data").
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
