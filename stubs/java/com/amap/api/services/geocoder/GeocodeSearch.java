/*
 * Stand-in for the AMap search SDK, written for this project: AMap's POI and geocoding servers can't
 * be reached here. It searches the small POI file stubs/data/poi.json (setting "amap.poi.data").
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

/**
 * Point to address: the nearest POI gives the district and street; its name is the building when
 * it lies within the query's radius. Answered with code 1000 on the main thread.
 */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem poi = PoiStore.nearest(query.point);
        final RegeocodeResult result = poi == null ? null : new RegeocodeResult(new RegeocodeAddress(
                PoiStore.distance(query.point, poi.getLatLonPoint()) <= query.radius ? poi.getTitle() : "",
                poi.getProvinceName() + " " + poi.getAdName() + " " + poi.getSnippet(), poi.getProvinceName(),
                poi.getCityName(), poi.getAdName(), new StreetNumber(poi.getSnippet(), "")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, result == null ? 1001 : 1000);
                }
            }
        });
    }
}
