/*
 * Stand-in for the AMap 2D map SDK, written for this project: its renderer is not available here.
 */
package com.amap.api.maps2d.model;

/**
 * A marker on a map. The map is told of every change, so it can draw it again.
 */
public class Marker {

    /** What a marker needs of its map. */
    public interface Owner {
        void markerChanged(Marker marker);

        void markerRemoved(Marker marker);

        void infoWindowChanged(Marker marker, boolean shown);
    }

    private final Owner owner;
    private final MarkerOptions options;
    private Object object;
    private float zIndex;
    private boolean infoWindowShown;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        owner.markerChanged(this);
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        owner.markerChanged(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        owner.infoWindowChanged(this, true);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        owner.infoWindowChanged(this, false);
    }

    public void remove() {
        owner.markerRemoved(this);
    }
}
