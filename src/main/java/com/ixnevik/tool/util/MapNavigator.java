/*
 * Opens navigation to a destination in the Gaode or Baidu map app when that app is installed,
 * otherwise shows a warning toast; it also measures and formats straight-line distances.
 * Installation is checked through CommonUtil.isAppInstalled against the package names in the
 * static fields, which also bind each intent to its app. The Gaode intent takes the coordinates as
 * given, while the Baidu path first converts them with gcj02ToBd09.
 */
package com.ixnevik.tool.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.ixnevik.R;
import com.ixnevik.viewcustom.ToastCommon;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MapNavigator {

    /**
     * 高德包名
     */
    private static String gaodePackage = "com.autonavi.minimap";

    /**
     * 百度包名
     */
    private static String baiduPackage = "com.baidu.BaiduMap";

    // π * 3000 / 180
    private static double xPi = 52.35987755982988;
    /**
     * 百度转高德
     *
     */
    private static double[] bd09ToGcj02(double bd_lat, double bd_lon){
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x*x + y*y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lng, gg_lat};
    }
    static double roundDecimals(int decimalPlaces, double value)
    {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(6, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
    /**
     * 高德转百度
     *
     */
    public static double[] gcj02ToBd09(double lng, double lat) {
        // Takes longitude first but returns {latitude, longitude}, so callers must read index 0 as
        // latitude, as openBaiduNavigation does.
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        // The offsets are added after the rotation, and each result is rounded half up to six
        // decimals.
        double bdLng = roundDecimals(6, z * Math.cos(theta) + 0.0065);
        double bdLat = roundDecimals(6, z * Math.sin(theta) + 0.006);
        return new double[]{bdLat, bdLng};
    }
    /**
     * 跳转到高德地图
     *
     */
    public static void openGaodeNavigation(Context activity, double destLatitude, double destLongitude, String destName) {

        if (CommonUtil.isAppInstalled(activity, gaodePackage)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The name is URI-encoded so that spaces or symbols in it do not split the query
            // string.
            Uri content_url = Uri.parse("amapuri://route/plan/?dlat=" + destLatitude + "&dlon=" + destLongitude + "&dname=" + Uri.encode(destName) + "&dev=0&t=0");
            intent.setData(content_url);
            intent.setPackage(gaodePackage);
            activity.startActivity(intent);
        } else {
            // When the app is missing, share_platform_install is filled with the app's display
            // name and shown as a short warning toast.
            String nameText = activity.getResources().getString(R.string.gaode);
            String message = activity.getResources().getString(R.string.share_platform_install);
            String messageStr = String.format(message, nameText);
            ToastCommon.show(activity, messageStr, ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 跳转到百度地图
     */
    public static void openBaiduNavigation(Context activity, double destLatitude, double destLongitude, String destName) {
        if (CommonUtil.isAppInstalled(activity, baiduPackage)) {
            // Arguments go in as longitude then latitude, and index 0 of the result is latitude,
            // giving location=lat,lng in the URI.
            double[] bdPoints = gcj02ToBd09(destLongitude, destLatitude);
            Intent intent = new Intent();
            intent.setPackage(baiduPackage);
            intent.setData(Uri.parse("baidumap://map/geocoder?location=" + bdPoints[0] + "," + bdPoints[1] + "&name=" + Uri.encode(destName)));
            activity.startActivity(intent);
        } else {
            String nameText = activity.getResources().getString(R.string.baidu);
            String message = activity.getResources().getString(R.string.share_platform_install);
            String messageStr = String.format(message, nameText);
            ToastCommon.show(activity, messageStr, ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        }
    }

    public static float calculateDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float distance = -1;
        // Any coordinate at or below zero counts as missing and yields -1, which formatDistance
        // turns into an empty string.
        if (startLatitude <= 0 || startLongitude <= 0 || endLatitude <= 0 || endLongitude <= 0) {
            distance = -1;
        } else {
            LatLng start = new LatLng(startLatitude, startLongitude);
            LatLng end = new LatLng(endLatitude, endLongitude);
            // calculateLineDistance gives meters, which matches the 1000 threshold in
            // formatDistance.
            distance = AMapUtils.calculateLineDistance(start, end);
        }
        return distance;
    }

    public static String formatDistance(float distance){
        String distanceText;
        // Two decimals with no forced leading digit, so 850.5 gives "850.50m", 0.5 gives ".50m"
        // and 1234 gives "1.23km".
        DecimalFormat df = new DecimalFormat("#.00");
        if (distance < 0) {
            distanceText = "";
        } else if (distance < 1000) {
            distanceText = df.format(distance) + "m";
        } else {
            distanceText = df.format(distance / 1000.0) + "km";
        }
        return distanceText;
    }

}
