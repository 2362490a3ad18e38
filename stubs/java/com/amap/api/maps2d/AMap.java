/*
 * Stand-in for the AMap 2D map SDK, written for this project: its renderer is not available here.
 */
package com.amap.api.maps2d;

import android.location.Location;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map model behind a MapView: camera, markers, the location layer and the listeners.
 */
public class AMap implements Marker.Owner {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    private final MapView mapView;
    int width;
    int height;
    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10, 0, 0);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private Location myLocation;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Moves at once; the camera listener hears the change and its end.
     */
    public void moveCamera(CameraUpdate update) {
        LatLng target = update.position != null ? update.position.target : camera.target;
        float zoom = update.position != null ? update.position.zoom
                : update.zoomTo != null ? update.zoomTo : camera.zoom + update.zoomBy;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        camera = new CameraPosition(target, zoom, update.position != null ? update.position.tilt : camera.tilt,
                update.position != null ? update.position.bearing : camera.bearing);
        mapView.invalidateMap();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    Location getMyLocation() {
        return myLocation;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * Turning the location layer on activates the location source, which then feeds it fixes.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    mapView.invalidateMap();
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        mapView.invalidateMap();
        return marker;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    /**
     * A tap on a marker: its listener decides; unless it says handled, the marker's info window
     * opens and the camera centres on it.
     */
    void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), camera.zoom,
                    camera.tilt, camera.bearing)));
        }
    }

    @Override
    public void markerChanged(Marker marker) {
        mapView.invalidateMap();
    }

    @Override
    public void markerRemoved(Marker marker) {
        markers.remove(marker);
        if (marker.isInfoWindowShown()) {
            mapView.showInfoWindow(null, null);
        }
        mapView.invalidateMap();
    }

    /**
     * One info window at a time: the adapter's own window, else its contents, else the snippet.
     */
    @Override
    public void infoWindowChanged(Marker marker, boolean shown) {
        for (Marker other : markers) {
            if (other != marker && shown && other.isInfoWindowShown()) {
                other.hideInfoWindow();
            }
        }
        View window = null;
        // The view from getInfoContents is passed on here as the whole window, whereas AMap puts
        // those contents inside its default info window frame.
        if (shown && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (shown) {
            mapView.showInfoWindow(marker, window);
        } else if (mapView.isShowingInfoWindowOf(marker)) {
            mapView.showInfoWindow(null, null);
        }
    }

    void destroy() {
        if (locationSource != null) {
            locationSource.deactivate();
        }
        markers.clear();
    }
}
