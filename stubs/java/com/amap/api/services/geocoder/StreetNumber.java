/*
 * Stand-in for the AMap search SDK, written for this project: AMap's POI and geocoding servers can't
 * be reached here. It searches the small POI file stubs/data/poi.json (setting "amap.poi.data").
 */
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String street;
    private final String number;

    StreetNumber(String street, String number) {
        this.street = street;
        this.number = number;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }
}
