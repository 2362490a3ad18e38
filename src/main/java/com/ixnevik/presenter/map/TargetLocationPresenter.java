/*
 * Shows one target place on a map. The constructor reads the target coordinates, address text and
 * avatar URL from the launching Intent. initAMap centres the camera on that point and adds a round
 * avatar marker whose info window shows the distance from the last stored position, followed by
 * the address. As in the place picker, a one-shot location client is plugged into the map's
 * LocationSource, so enabling the my-location layer starts locating; a successful fix updates
 * GlobalState and moves the camera to the user.
 */
package com.ixnevik.presenter.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixnevik.R;
import com.ixnevik.contract.map.TargetLocationContract;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.util.MapNavigator;
import com.ixnevik.viewcustom.ToastCommon;

public class TargetLocationPresenter implements TargetLocationContract.Presenter{
    /**
     * Keys for the Intent extras read in the constructor; callers put the same keys when starting
     * this screen.
     */
    public static String EXTRA_MARKER_LATITUDE = "marker_latitude";
    public static String EXTRA_MARKER_LONGITUDE = "marker_longitude";
    public static String EXTRA_MARKER_LOCATION_PRECISE = "marker_location_precise";
    public static String EXTRA_MARKER_IMG_URL = "marker_img_url";
    private Activity activity = null;
    private TargetLocationContract.View view = null;
    /**
     * Target coordinates; -1 means the extra was missing, and addMarker treats that as no
     * position.
     */
    private double latTarget;
    private double lonTarget;
    private String locationPrecise = null;
    private AMapLocationClientOption locationOption = null;//定位参数
    private AMapLocationClient locationClient = null;//定位的工具类
    private AMap aMap = null;
    private LocationSource.OnLocationChangedListener locationListener = null;
    private int zoom = 16;
    private UiSettings uiSettings = null;
    private String markerImgUrl;
    private String TAG = "lhe";

    /**
     * The view is bound both ways only when non-null. With no Intent, the view is asked to close
     * and the target fields keep their defaults.
     */
    public TargetLocationPresenter(Activity activity, TargetLocationContract.View view) {
        this.activity = activity;
        if (view != null) {
            this.view = view;
            view.setPresenter(this);
        }
        Intent intent = this.activity.getIntent();
        if(intent == null){
            onBackPressed();
        }else{
            // -1 is the default for an absent extra, matching the check in addMarker.
            latTarget = intent.getDoubleExtra(EXTRA_MARKER_LATITUDE, -1);
            lonTarget = intent.getDoubleExtra(EXTRA_MARKER_LONGITUDE, -1);
            locationPrecise = intent.getStringExtra(EXTRA_MARKER_LOCATION_PRECISE);
            markerImgUrl = intent.getStringExtra(EXTRA_MARKER_IMG_URL);
        }
    }

    @Override
    public void initAMap(AMap aMap) {
        // Only the first call wires a map; later calls change nothing.
        if(this.aMap == null) {
            this.aMap = aMap;

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.kkh_gps_point));//设置小圆点的图标
            this.aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            this.aMap.setLocationSource(new LocationSource() {//设置定位监听
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationListener = onLocationChangedListener;
                    initLocationClient();
                    startLocation();
                }

                @Override
                public void deactivate() {
                    Logger.debug(TAG, "TargetLocationPresenter initAMap deactivate");
                    locationListener = null;
                    releaseLocation();
                }
            });
            this.aMap.setMyLocationEnabled(true);//显示定位层并且可以触发定位,默认是flase
            this.aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            uiSettings = this.aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
            uiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示

            // Centres on the target at the zoom set just above, with tilt and bearing of 30. With
            // missing extras this is the point (-1, -1).
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latTarget, lonTarget), this.aMap.getCameraPosition().zoom, 30, 30)));
            // The marker is added once the map exists: a picture Glide holds in memory is
            // answered at once. Inflated with no parent. The layout is only rendered into the
            // marker bitmap by fromView.
            View markerView = LayoutInflater.from(this.activity).inflate(R.layout.kkh_marker_item, null);
            // Position 0 is stored on the marker through setObject.
            addMarker(markerView, (ImageView) markerView.findViewById(R.id.ivMarkerAvatar), markerImgUrl, latTarget, lonTarget, 0);
        }
    }

    @Override
    public AMap getAMap() {
        return aMap;
    }

    public void initLocationClient() {
        // Built once per activation; releaseLocation nulls it so the next activate creates a new
        // client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(activity);
            locationOption = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    hideLoadingDialog();
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {

                        Logger.debug(TAG, "TargetLocationPresenter 定位成功, lat== " + aMapLocation.getLatitude() + " lon== " + aMapLocation.getLongitude());
                        // These shared coordinates are what addMarker measures its distance from.
                        GlobalState.latitude = aMapLocation.getLatitude();
                        GlobalState.longitude = aMapLocation.getLongitude();

                        if (locationListener != null) {//填入定位监听数据
                            locationListener.onLocationChanged(aMapLocation);
                        }

                        // Moves the camera from the target to the user's fix, keeping the current
                        // zoom.
                        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), aMap.getCameraPosition().zoom, 30, 30)));
                    } else {
                        // A missing fix is reported with code -1.
                        showToast(AppConfig.getLocationErrorText(activity, aMapLocation == null ? -1 : aMapLocation.getErrorCode()), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                        Logger.debug(TAG, "TargetLocationPresenter 定位失败," + (aMapLocation == null ? "no location" : aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo()));
                    }
                }
            });
            locationOption.setOnceLocation(true);//是否为单次定位:true 定位完毕则关闭client,如果为预获取false 请在不需要定位结果时关闭client
            locationOption.setOnceLocationLatest(true);//定位缓存测试，只用于单次定位模式
            locationOption.setNeedAddress(true);//定位返回地址值
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//使用高精度定位模式
            locationClient.setLocationOption(locationOption);
            locationOption.setLocationCacheEnable(false);//设置是否使用缓存定位,默认为true
        }
    }

    @Override
    public void startLocation() {
        // Does nothing until initLocationClient has run. With no network only a toast is shown;
        // otherwise the dialog stays up until the location callback hides it.
        if(locationClient != null) {
            if (NetStateController.isConnected()) {
                showLoadingDialog(activity.getResources().getString(R.string.tips_locating));
                locationClient.startLocation();
            } else {
                showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Skipped when either coordinate is -1 or the URL is empty, so no marker appears without an
     * avatar. Glide loads the avatar cropped to a circle with a blue border and delivers it
     * asynchronously to the target below.
     */
    private void addMarker(View markerView, final ImageView ivMarkerAvatar, final String avatarUrl, final double latitude, final double longitude, final int position) {
        Logger.debug("lhe", "MainPresenter addMarker latitude== " + latitude + " longitude== " + longitude + " index== " + position);
        if (latitude != -1 && longitude != -1 && !TextUtils.isEmpty(avatarUrl)) {
            GlideUtil.display(activity).circle().border(activity.getResources().getDimensionPixelSize(R.dimen.map_marker_border_width), activity.getResources().getColor(R.color.middleblue)).target(new SimpleTarget() {
                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    showMarker((Drawable) resource, transition);
                }

                // Puts the picture into the inflated layout, then renders that layout into the
                // marker icon. The image must be set before fromView is called.
                public void showMarker(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    // Centres the icon on the coordinate rather than hanging it above.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.position(new LatLng(latitude, longitude));
                    ivMarkerAvatar.setImageDrawable(resource);
                    markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));

                    // Measured against GlobalState when the picture arrives, so it uses whatever
                    // position was stored last at that moment.
                    String distanceStr = MapNavigator.formatDistance(MapNavigator.calculateDistance(latitude, longitude, GlobalState.latitude, GlobalState.longitude));
                    // A distance text D becomes "(D)" in front of the address; an empty text
                    // leaves the address alone.
                    distanceStr = TextUtils.isEmpty(distanceStr) ? "" : "(" + distanceStr + ")";
                    markerOptions.snippet(distanceStr + locationPrecise);
                    Marker marker = aMap.addMarker(markerOptions);
                    // Opened at once so the snippet is visible without a tap.
                    marker.showInfoWindow();
                    marker.setObject(position);
                }
            }).load(new String[]{avatarUrl});
        }
    }

    @Override
    public double getLatTarget() {
        return latTarget;
    }

    @Override
    public double getLonTarget() {
        return lonTarget;
    }

    @Override
    public String getLocationPrecise() {
        return locationPrecise;
    }

    @Override
    public void showToast(String tips, ToastCommon.ToastType toastType, int duration) {
        if(view != null){
            view.showToast(tips, toastType, duration);
        }
    }

    @Override
    public void showLoadingDialog(String tips) {
        if(view != null){
            view.showLoadingDialog(tips);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if(view != null){
            view.hideLoadingDialog();
        }
    }

    @Override
    public void cancelRequest(int requestTag) {

    }

    @Override
    public void moveCamera(CameraUpdate update) {
        // A no-op until initAMap has stored a map.
        if(this.aMap != null){
            this.aMap.moveCamera(update);
        }
    }

    @Override
    public void destroy() {
        // The client is stopped while it is still referenced, so no fix arrives after this.
        releaseLocation();
        this.activity = null;
        this.view = null;
        this.locationOption = null;
        this.locationClient = null;
        this.aMap = null;
        this.uiSettings = null;
        this.zoom = 16;
        this.locationListener = null;
        cancelRequest(-1);
    }

    private void releaseLocation(){
        // Shared by destroy and LocationSource.deactivate; nulling the client lets
        // initLocationClient build a fresh one on the next activate.
        if(locationClient != null){
            locationClient.stopLocation();//停止定位
            locationClient.onDestroy();//销毁定位对象
            locationClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        if(view != null){
            view.onBackPressed();
        }
    }
}
