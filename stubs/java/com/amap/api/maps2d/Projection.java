/*
 * Stand-in for the AMap 2D map SDK, written for this project: its renderer is not available here.
 */
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;

/**
 * Screen position of a coordinate: Web Mercator, 256 pixels for the world at zoom 0, the camera
 * target in the middle of the view.
 */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private static double worldX(double lng, double scale) {
        return (lng + 180) / 360 * scale;
    }

    private static double worldY(double lat, double scale) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
    }

    private double scale() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = scale();
        LatLng t = map.getCameraPosition().target;
        return new Point((int) Math.round(worldX(latLng.longitude, scale) - worldX(t.longitude, scale) + map.width / 2.0),
                (int) Math.round(worldY(latLng.latitude, scale) - worldY(t.latitude, scale) + map.height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale();
        LatLng t = map.getCameraPosition().target;
        double x = worldX(t.longitude, scale) + point.x - map.width / 2.0;
        double y = worldY(t.latitude, scale) + point.y - map.height / 2.0;
        double lng = x / scale * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
        return new LatLng(lat, lng);
    }
}
