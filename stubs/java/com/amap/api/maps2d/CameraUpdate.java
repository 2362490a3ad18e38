/*
 * Stand-in for the AMap 2D map SDK, written for this project: its renderer is not available here.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

/** A change of the camera: a new position, a zoom to a level, or a zoom by a step. */
public class CameraUpdate {
    final CameraPosition position;
    final Float zoomTo;
    final float zoomBy;

    CameraUpdate(CameraPosition position, Float zoomTo, float zoomBy) {
        this.position = position;
        this.zoomTo = zoomTo;
        this.zoomBy = zoomBy;
    }
}
