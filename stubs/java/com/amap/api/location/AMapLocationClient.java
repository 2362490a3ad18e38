/*
 * Stand-in for the AMap location SDK, written for this project: there is no location device here.
 * The device stands at the setting "amap.device.position" ("lat,lng"; "off" gives no fix), by
 * default a point among the POIs of stubs/data/poi.json.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

/**
 * One fix per startLocation, delivered on the main thread.
 */
public class AMapLocationClient {

    public static final String POSITION_PROPERTY = "amap.device.position";
    private static final String DEFAULT_POSITION = "39.9250,116.4170";
    /** the error code of a failed fix: no position to be had */
    public static final int ERROR_NO_FIX = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        final AMapLocation location = fix();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix() {
        AMapLocation location = new AMapLocation("stand-in");
        String[] parts = System.getProperty(POSITION_PROPERTY, DEFAULT_POSITION).split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            location.setErrorCode(ERROR_NO_FIX);
            location.setErrorInfo("no position");
            return location;
        }
        if (option.needAddress) {
            PoiItem poi = PoiStore.nearest(new LatLonPoint(location.getLatitude(), location.getLongitude()));
            if (poi != null) {
                location.setAddress(poi.getProvinceName() + " " + poi.getAdName() + " " + poi.getSnippet());
            }
        }
        return location;
    }
}
