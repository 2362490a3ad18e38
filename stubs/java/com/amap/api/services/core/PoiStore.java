/*
 * Stand-in for the AMap search SDK, written for this project: AMap's POI and geocoding servers can't
 * be reached here. It searches the small POI file stubs/data/poi.json (setting "amap.poi.data").
 */
package com.amap.api.services.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The POIs of the data file, read once.
 */
public class PoiStore {

    private static List<PoiItem> pois;

    public static synchronized List<PoiItem> all() {
        if (pois == null) {
            pois = new ArrayList<>();
            try {
                String path = System.getProperty("amap.poi.data", "stubs/data/poi.json");
                JSONArray array = JSON.parseArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                for (int i = 0; i < array.size(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    pois.add(new PoiItem(o.getString("title"), o.getString("snippet"), o.getString("type"),
                            new LatLonPoint(o.getDoubleValue("lat"), o.getDoubleValue("lng")), o.getString("provinceName"),
                            o.getString("provinceCode"), o.getString("cityName"), o.getString("cityCode"),
                            o.getString("adName"), o.getString("adCode")));
                }
            } catch (IOException e) {
                // An unreadable file is only printed, and the empty list is kept, so later calls
                // do not read the file again and searches find nothing.
                e.printStackTrace();
            }
        }
        return pois;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        for (PoiItem poi : all()) {
            if (best == null || distance(point, poi.getLatLonPoint()) < distance(point, best.getLatLonPoint())) {
                best = poi;
            }
        }
        return best;
    }
}
