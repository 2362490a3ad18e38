/*
 * Runs the main map screen. It owns the map, a one-shot location client and the lists of nearby
 * masters or demands, and it passes screen work on to MainContract.View. The constructor registers
 * push and unread-count listeners and starts a version check. initAMap installs a location source
 * whose activate creates the client and requests a fix. Each successful fix stores the coordinates
 * in GlobalState, recentres the camera and loads the master or demand list by account type.
 * reloadMarkers then redraws one marker per row, keyed by list index in markerMap, and refreshes
 * the list adapter. destroy detaches the view, the activity and the listeners.
 */
package com.ixnevik.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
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
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixnevik.R;
import com.ixnevik.presenter.demand.DemandDetailPresenter;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.bean.PushMessageBean;
import com.ixnevik.callback.CallBackListener;
import com.ixnevik.callback.OpenIMHelper;
import com.ixnevik.contract.MainContract;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.request.LatestVersionRequest;
import com.ixnevik.request.account.MasterAroundListRequest;
import com.ixnevik.request.demand.DemandAroundListRequest;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.tool.util.DateTimeUtil;
import com.ixnevik.tool.util.MapNavigator;
import com.ixnevik.view.MainActivity;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * State lives in mutable fields shared by the map, location, network and push callbacks. The
 * methods that only forward to the view check it for null, so they do nothing after destroy or
 * when the presenter was built without a view.
 */
public class MainPresenter implements MainContract.Presenter {
    //主界面：主人
    public static final int TYPE_MASTER = 0;
    //主界面：需求
    public static final int TYPE_DEMAND = 1;
    /**
     * refreshMarkers draws markers only for TYPE_MASTER and TYPE_DEMAND, so these two values
     * produce no markers there.
     */
    public static final int TYPE_UNUSED_ONE = 2;
    public static final int TYPE_UNUSED_TWO = 3;

    /**
     * Stays null when the constructor receives a null view, and destroy sets it to null again.
     * Every use is guarded.
     */
    private MainContract.View view = null;
    /**
     * Supplies resources, layout inflation, the Glide request and the location client context.
     * destroy clears it, and the list-loading callbacks return early when it is null.
     */
    private Activity activity = null;

    private AMapLocationClientOption locationOption = null; //定位客户端配置
    private AMapLocationClient locationClient = null; //定位客户端
    private GeocodeSearch geocodeSearch = null; //地理信息搜索
    private AMap aMap = null; //地图

    /**
     * Handed over by the map in LocationSource.activate. Successful fixes are passed to it so the
     * map can draw the location point, and deactivate or destroy drops it.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener = null;

    private boolean zoomClickEnabled = false;
    /**
     * Sets the zoom applied when the map is first set up, and getAMapZoom returns it while no map
     * is attached. destroy resets it to 16.
     */
    private int defaultZoom = 16;

    /**
     * Holds the handle of the latest around-list request. Each list load cancels it before storing
     * a new one, so a slower earlier request cannot be left running alongside the newer one.
     */
    private NetHandle netRequestHandle = null;

    private UiSettings uiSettings = null;

    /**
     * Set to the server's list on each successful load, cleared in place on every new fix, and
     * grown at index 0 by new demand pushes. Positions in these lists match the keys in markerMap
     * and the rows the view scrolls to.
     */
    private List<AccountBean> masterList = null;
    private List<DemandBean> demandList = null;

    /**
     * Maps list index to map marker. It is created lazily when the first marker image finishes
     * loading, and rows that were skipped have no key.
     */
    private Map<Integer, Marker> markerMap = null;

    /**
     * Passed unchanged to both around-list requests.
     */
    private String cityCode = null;

    /** The push and unread listeners this presenter added; destroy takes them off again. */
    private CallBackListener pushCallback = null;
    private CallBackListener unreadCallback = null;

    private String logTag = "lhe"; //日志TAG

    /**
     * The order of steps matters: the view first receives this presenter, then the listeners are
     * registered, and only then do the version check and the red-point check run. Those checks may
     * call back into the view.
     */
    public MainPresenter(Activity activity, MainContract.View view) {
        this.activity = activity;

        if (view != null) {
            this.view = view;
            // Done before any listener can fire, so the view already holds this presenter when the
            // first callback reaches it.
            this.view.setPresenter(this);
        }

        // The listener is stored in pushCallback inside the same expression, so destroy can pass
        // this exact instance to removeCallbacks.
        OpenIMHelper.getInstance().addPushCallback(pushCallback = new CallBackListener() {
            @Override
            public void onReceive(Object object) {
                if (object != null) {
                    // The push payload must be a PushMessageBean; any other type makes this cast
                    // throw ClassCastException.
                    PushMessageBean pushMessageBean = (PushMessageBean) object;

                    // Type 6 pushes carry a demand and are handled on the map here. Every other
                    // type goes to view.updateMsgCustom.
                    if (pushMessageBean.getType() == 6) {
                        // A pushed demand is kept only if compareDateStrings returns 1 when its
                        // refresh time is compared with the account's login time. Any other result
                        // drops the push.
                        if (pushMessageBean.getDemand() != null && DateTimeUtil.compareDateStrings(pushMessageBean.getDemand().getRefreshTime(), GlobalState.account.getLoginTime(), DateTimeUtil.DEFAULT_PATTERN) == 1) {
                            int listSize = demandList == null ? 0 : demandList.size();

                            boolean isFound = false;

                            // Searches for the pushed demand by id using TextUtils.equals, which
                            // tolerates null ids. A push for a demand already in the list changes
                            // nothing.
                            for (int i = 0; i < listSize; i++) {
                                if (TextUtils.equals(demandList.get(i).getId(), pushMessageBean.getDemand().getId())) {
                                    isFound = true;
                                    break;
                                }
                            }

                            if (!isFound) {
                                if (demandList == null) {
                                    demandList = new ArrayList<>();
                                }

                                // The new demand becomes row 0, which shifts every existing row
                                // down by one. Marker keys are list indices, so all markers are
                                // rebuilt instead of adding a single one.
                                demandList.add(0, pushMessageBean.getDemand());

                                reloadMarkers(TYPE_DEMAND);

                                // Centres the camera on the pushed demand at the current zoom,
                                // with tilt and bearing both 30. The demand's latitude and
                                // longitude strings are parsed directly here, so they must be
                                // numeric.
                                moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(pushMessageBean.getDemand().getLatitude()), Double.parseDouble(pushMessageBean.getDemand().getLongitude())), getAMapZoom(), 30, 30)));
                            }
                        }
                    } else {
                        if (view != null) {
                            view.updateMsgCustom(pushMessageBean);
                        }
                    }
                }
            }
        });

        // Stored in unreadCallback for the same reason as pushCallback: destroy needs this exact
        // instance to remove it.
        OpenIMHelper.getInstance().addUnreadCallback(unreadCallback = new CallBackListener() {
            @Override
            public void onReceive(Object object) {
                if (view != null && object != null) {
                    int unreadCount = (Integer) object;
                    // Counts above 99 are capped for display. For example, 150 shows as "+99" and
                    // 7 shows as "7".
                    view.updateUnreadCount(unreadCount > 99 ? "+99" : "" + unreadCount);
                }
            }
        });

        checkAppVersion();

        checkLastDemandRedPoint();
    }

    //检查最后一个需求的未处理的通知红点
    private void checkLastDemandRedPoint() {
        // Uses only the first entry that the map's iterator returns; which entry that is depends
        // on the map type held in GlobalState. Its Integer value becomes the type of an otherwise
        // empty PushMessageBean, which the view receives exactly like a real push so it can show
        // the red point.
        if (GlobalState.demandNoticeIds != null && GlobalState.demandNoticeIds.size() > 0) {
            Iterator iterator = GlobalState.demandNoticeIds.entrySet().iterator();

            if (iterator.hasNext()) {
                Map.Entry<String, Integer> last = (Map.Entry<String, Integer>) iterator.next();

                PushMessageBean pushMessageBean = new PushMessageBean();
                int type = last.getValue();
                Logger.info("hel", "MainPresenter checkLastDemandListRedPoint state== " + type);
                pushMessageBean.setType(type);

                if (view != null) {
                    view.updateMsgCustom(pushMessageBean);
                }
            }
        }
    }

    private void checkAppVersion() {
        // The reply array holds the status code at [0], the latest version string at [2] and a
        // force-update flag at [3]. Errors are ignored, so a failed check shows nothing.
        NetScheduler.getInstance().requestWithPriority(new LatestVersionRequest(), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object object) {
                if (object != null) {
                    Object[] objects = (Object[]) object;

                    int code = (int) objects[0];

                    if (code == ApiConstants.STATUS_SUCCESS) {
                        // The latest version is stored even when it is not newer than the
                        // installed one.
                        GlobalState.latestVersion = (String) objects[2];
                        if (CommonUtil.compareVersion(GlobalState.latestVersion, AppConfig.versionName) == 1) { //最新版本高于当前版本
                            boolean forceUpdate = (boolean) objects[3];
                            // The force-update flag is copied into GlobalState.initialized before
                            // the dialog opens.
                            GlobalState.initialized = forceUpdate;
                            // With forceUpdate true there is no left button and the dialog cannot
                            // be cancelled. With false the left button reads "cancel" and back can
                            // dismiss it. In both cases a touch outside the dialog does not close
                            // it, and DIALOG_FLAG_UPGRADE tells the view which dialog answered.
                            showDialog(activity.getResources().getString(R.string.found_latest_version), null, (forceUpdate ? null : activity.getResources().getString(R.string.cancel)), activity.getResources().getString(R.string.upgrade), !forceUpdate, false, MainActivity.DIALOG_FLAG_UPGRADE);
                        }
                    }
                }
            }

            @Override
            public void onError(Error error, int packId) {
            }
        });
    }

    @Override
    public void showDialog(String title, String text, String leftStr, String rightStr, boolean cancelable, boolean canceledOnTouchOutside, int flag) {
        if (view != null) {
            view.showDialog(title, text, leftStr, rightStr, cancelable, canceledOnTouchOutside, flag);
        }
    }

    @Override
    public void cancelRequest(int packId) {
        if (netRequestHandle != null) {
            NetScheduler.getInstance().cancel(netRequestHandle);
        }
    }

    @Override
    public void initAMap(AMap aMap) {
        if (this.aMap == null) {
            this.aMap = aMap;

            //初始化定位蓝点样式类
            MyLocationStyle myLocationStyle = new MyLocationStyle();

            // Replaces the default location marker with the app's own drawable.
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.kkh_gps_point));

            //设置定位蓝点样式
            this.aMap.setMyLocationStyle(myLocationStyle);

            //设置定位监听
            this.aMap.setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;

                    //启动定位
                    initLocationClient();

                    startLocation();
                }

                @Override
                public void deactivate() {
                    // Drops the map's listener and fully releases the client, so the next activate
                    // builds a fresh client.
                    Logger.info(logTag, "MainPresenter initAMap deactivate");

                    locationChangedListener = null;

                    //停止定位
                    releaseLocationClient();
                }
            });

            //显示当前位置
            this.aMap.setMyLocationEnabled(true);

            //放大到默认值
            this.aMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));

            //点击Marker开始执行此方法
            this.aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // A marker's object is the list index set in addMarker, read back with
                    // toString and parseInt. Tapping a marker therefore scrolls the list to the
                    // same row.
                    if (marker != null && marker.getObject() != null) {
                        marker.setZIndex(0);

                        int index = Integer.parseInt(marker.getObject().toString());

                        //Scroll list to the position.
                        smoothScrollToPosition(index);

                        Logger.debug(logTag, "MainPresenter index== " + index);
                    }

                    //返回true，表示点击不做其他操作；返回false，表示点击后做其他操作，如点击后Marker移动到中心
                    return false;
                }
            });

            //获取UiSettings类，对地图的一些属性进行控制
            uiSettings = this.aMap.getUiSettings();

            //缩小放大按钮
            uiSettings.setZoomControlsEnabled(false);

            //回到定位点按钮
            uiSettings.setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Builds the client and its options only once. Later calls do nothing until
     * releaseLocationClient sets locationClient back to null.
     */
    public void initLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(activity);

            locationOption = new AMapLocationClientOption();

            //设置定位回调监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Runs before the result is checked, so the loading dialog shown by
                    // startLocation closes on both success and failure.
                    hideLoadingDialog();

                    // The SDK reports success as error code 0, and only that case updates the
                    // position and loads data.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        Logger.info(logTag, "MainPresenter 定位成功, lat== " + aMapLocation.getLatitude() + " lon== " + aMapLocation.getLongitude());

                        // These values must be stored before reloadMarkers runs, because
                        // refreshMarkers measures each marker's distance from GlobalState.latitude
                        // and longitude.
                        GlobalState.latitude = aMapLocation.getLatitude();
                        GlobalState.longitude = aMapLocation.getLongitude();

                        if (locationChangedListener != null) {
                            locationChangedListener.onLocationChanged(aMapLocation);
                        }

                        // Recentres on the fix and keeps the current zoom level, with tilt and
                        // bearing 30.
                        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), aMap.getCameraPosition().zoom, 30, 30)));

                        // Both lists are emptied in place before the redraw, so the markers and
                        // the adapter show no stale rows while the new list loads.
                        if (masterList != null) {
                            masterList.clear();
                        }

                        if (demandList != null) {
                            demandList.clear();
                        }

                        // The account type is used as the marker type: 0 matches TYPE_MASTER and 1
                        // matches TYPE_DEMAND. Any other type loads no list.
                        reloadMarkers(GlobalState.account.getAccountType());

                        if (GlobalState.account.getAccountType() == 0) {
                            loadMasterList(aMapLocation, cityCode);
                        } else if (GlobalState.account.getAccountType() == 1) {
                            loadDemandList(aMapLocation, cityCode);
                        }

                    } else {
                        // A missing fix is reported with code -1.
                        showToast(AppConfig.getLocationErrorText(activity, aMapLocation == null ? -1 : aMapLocation.getErrorCode()), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);

                        Logger.info(logTag, "MainPresenter 定位失败," + (aMapLocation == null ? "no location" : aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo()));
                    }
                }
            });

            //设置仅定位一次，默认为false
            locationOption.setOnceLocation(true);

            locationOption.setOnceLocationLatest(true);

            //设置是否返回地址信息，默认返回地址信息
            locationOption.setNeedAddress(true);

            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);

            locationOption.setLocationCacheEnable(false);
        }
    }

    @Override
    public AMap getAMap() {
        return aMap;
    }

    @Override
    public void startLocation() {
        if (locationClient != null) {
            if (NetStateController.isConnected()) {
                showLoadingDialog(activity.getResources().getString(R.string.tips_locating));

                //启动定位
                locationClient.startLocation();
            } else {
                showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Stops and destroys the client, then clears the field so that initLocationClient can create a
     * new one later.
     */
    private void releaseLocationClient() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();

            locationClient = null;
        }
    }

    @Override
    public void destroy() {
        activity = null;
        view = null;
        OpenIMHelper.getInstance().removeCallbacks(pushCallback, unreadCallback);

        locationOption = null;

        geocodeSearch = null;

        aMap = null;

        zoomClickEnabled = false;

        uiSettings = null;

        defaultZoom = 16;

        locationChangedListener = null;

        // Releases the location client last, once its map listener has already been dropped.
        releaseLocationClient();
    }

    @Override
    public void onBackPressed() {
        // This and the forwarders that follow drop the call whenever view is null.
        if (view != null) {
            view.onBackPressed();
        }
    }

    @Override
    public void showToast(String message, ToastCommon.ToastType toastType, int duration) {
        if (view != null) {
            view.showToast(message, toastType, duration);
        }
    }

    @Override
    public void showLoadingDialog(String message) {
        if (view != null) {
            view.showLoadingDialog(message);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (view != null) {
            view.hideLoadingDialog();
        }
    }

    @Override
    public void updateAccountInfo() {
        if (view != null) {
            view.updateAccountInfo();
        }
    }

    @Override
    public void operateDrawerLayout() {
        if (view != null) {
            view.operateDrawerLayout();
        }
    }

    @Override
    public void moveCamera(CameraUpdate update) {
        if (aMap != null) {
            aMap.moveCamera(update);
        }
    }

    @Override
    public void setZoomClick(boolean enabled) {
        zoomClickEnabled = enabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 0, a RESULT_OK answer makes the view reload the account info.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    updateAccountInfo();

                    break;

                case 1:
                    String parentName = data.getStringExtra(ServerTypeSelectPresenter.GROUP_SELECT_KEY);
                    String childName = data.getStringExtra(ServerTypeSelectPresenter.CHILD_SELECT_KEY);

                    break;
            }
        }
        // the detail answers RESULT_OK when the demand changed and 1 when it did not
        if (resultCode == Activity.RESULT_OK || resultCode == 1) {
            switch (requestCode) {
                // For request code 3, the demand returned by the detail screen replaces the row at
                // the returned position. The adapter is then refreshed and the list scrolls back
                // to that row.
                case 3:
                    if (demandList != null) {
                        DemandBean demandBean = (DemandBean) data.getSerializableExtra(DemandDetailPresenter.EXTRA_DEMAND_BEAN);

                        // Defaults to -1 when the extra is missing, and the next check rejects
                        // that. For example, with 5 demands, position 5 is skipped and position 2
                        // is replaced.
                        int position = data.getIntExtra(DemandDetailPresenter.EXTRA_DEMAND_LIST_POSITION, -1);

                        if (demandBean != null && position != -1 && demandList.size() > position) {
                            // Removing and then adding at the same index keeps both the list size
                            // and the order of the other rows.
                            demandList.remove(position);
                            demandList.add(position, demandBean);
                            updatePoiAdapter(TYPE_DEMAND);

                            smoothScrollToPosition(position);
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (view != null) {
            view.smoothScrollToPosition(position);
        }
    }

    //清除地图覆盖物
    private void clearMarkers() {
        // The removal runs later as a task posted to ThreadScheduler under the name "main".
        // reloadMarkers posts this task before refreshMarkers posts its own task, which clears
        // markerMap, and removal needs the entries to still be there when it runs.
        if (markerMap != null && markerMap.size() > 0) {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = markerMap.entrySet().iterator();

                    Map.Entry entry;
                    Marker marker;

                    while(iterator.hasNext()) {
                        entry = (Map.Entry)iterator.next();

                        marker = (Marker)entry.getValue();

                        if (marker != null) {
                            marker.remove();
                        }
                    }
                }
            }, "main");
        }
    }

    //重新加载地图覆盖物
    private void refreshMarkers(int type) {
        // Skipped after destroy. Otherwise the rebuild is posted to ThreadScheduler under the name
        // "main", where it inflates views and reads the lists at the moment it runs.
        if (view == null) { return; }

        ThreadScheduler.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                if (markerMap != null) {
                    // Only the index map is cleared here; the old markers themselves were taken
                    // off the map by clearMarkers.
                    markerMap.clear();
                }

                int listSize = 0;

                if (type == TYPE_MASTER) {
                    listSize = masterList == null ? 0 : masterList.size();

                    View markerView;
                    ImageView ivMarkerAvatar;

                    double avatarLatitude, avatarLongitude;

                    String avatarUrl, avatarLatitudeStr, avatarLongitudeStr, avatarInfo, tempSnippet;
                    for (int i = 0; i < listSize; i++) {
                        // Each row inflates its own marker view, because the view is captured by
                        // addMarker and turned into an icon only after its image loads. A shared
                        // view would mix images between markers.
                        markerView = LayoutInflater.from(activity).inflate(R.layout.kkh_marker_item, null);
                        ivMarkerAvatar = (ImageView) markerView.findViewById(R.id.ivMarkerAvatar);

                        // The bounds are checked again on each pass before reading row i.
                        if (masterList != null && masterList.size() > i) {
                            AccountBean accountBean = masterList.get(i);

                            avatarLatitudeStr = accountBean.getLatitude();
                            avatarLongitudeStr = accountBean.getLongitude();
                            // A row without coordinates gets no marker; the others still do.
                            if (TextUtils.isEmpty(avatarLatitudeStr) || TextUtils.isEmpty(avatarLongitudeStr)) {
                                continue;
                            }

                            avatarUrl = accountBean.getAvatarUrl();

                            // Coordinates must be numeric strings; other text makes
                            // parseDouble throw.
                            avatarLatitude = Double.parseDouble(avatarLatitudeStr);
                            avatarLongitude = Double.parseDouble(avatarLongitudeStr);

                            // Measures the distance from the last stored fix. formatDistance may
                            // return an empty string, and then the parentheses are left out. For
                            // example, "850m" and a location text of "Gate 3" give the snippet
                            // "(850m)Gate 3".
                            tempSnippet = MapNavigator.formatDistance(MapNavigator.calculateDistance(avatarLatitude, avatarLongitude, GlobalState.latitude, GlobalState.longitude));

                            avatarInfo = (TextUtils.isEmpty(tempSnippet) ? "" : "(" + tempSnippet + ")") + accountBean.getLocationPrecise();

                            // Passes the list index i, not a count of the markers drawn so far.
                            // Marker keys therefore stay equal to list positions even when rows
                            // are skipped.
                            addMarker(markerView, ivMarkerAvatar, avatarUrl, avatarLatitudeStr, avatarLongitudeStr, avatarInfo, i);
                        }
                    }

                } else if (type == TYPE_DEMAND) {

                    // Mirrors the master branch, but the marker image is the demand's first
                    // picture.
                    listSize = demandList == null ? 0 : demandList.size();

                    View markerView;
                    ImageView ivMarkerAvatar;

                    double demandLatitude, demandLongitude;

                    String demandImageUrl, demandLatitudeStr, demandLongitudeStr, demandInfo, demandTempStr;

                    for (int i = 0; i < listSize; i++) {
                        markerView = LayoutInflater.from(activity).inflate(R.layout.kkh_marker_item, null);
                        ivMarkerAvatar = (ImageView) markerView.findViewById(R.id.ivMarkerAvatar);

                        if (demandList != null && demandList.size() > i) {
                            DemandBean demandBean = demandList.get(i);

                            demandLatitudeStr = demandBean.getLatitude();
                            demandLongitudeStr = demandBean.getLongitude();
                            if (TextUtils.isEmpty(demandLatitudeStr) || TextUtils.isEmpty(demandLongitudeStr)) {
                                continue;
                            }

                            // Uses the demand's first image; a demand without one gets no marker.
                            demandImageUrl = demandBean.getImgList() == null || demandBean.getImgList().isEmpty() ? null : demandBean.getImgList().get(0);

                            // As in the master branch, non-numeric coordinate text makes
                            // parseDouble throw.
                            demandLatitude = Double.parseDouble(demandLatitudeStr);
                            demandLongitude = Double.parseDouble(demandLongitudeStr);

                            demandTempStr = MapNavigator.formatDistance(MapNavigator.calculateDistance(demandLatitude, demandLongitude, GlobalState.latitude, GlobalState.longitude));

                            // Uses the same "(distance)location" snippet format as master markers.
                            demandInfo = (TextUtils.isEmpty(demandTempStr) ? "" : "(" + demandTempStr + ")") + demandBean.getLocationPrecise();

                            addMarker(markerView, ivMarkerAvatar, demandImageUrl, demandLatitudeStr, demandLongitudeStr, demandInfo, i);
                        }
                    }
                }
            }
        }, "main");
    }

    /**
     * A marker is created only when the latitude, the longitude and the image URL are all
     * non-empty. The image loads through Glide with a border of map_marker_border_width in
     * middleblue, and the marker is added only once the image is ready. Markers can therefore
     * appear in an order different from the list order.
     */
    private void addMarker(final View markerView, final ImageView ivMarkerAvatar, final String avatarUrl, final String latitudeStr, final String longitudeStr, final String snippet, final int index) {
        Logger.info("lhe", "MainPresenter addMarker latitudeStr== " + latitudeStr + " longitudeStr== " + longitudeStr + " index== " + index);

        if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr) && !TextUtils.isEmpty(avatarUrl)) {
            GlideUtil.display(activity).newRequest().border(activity.getResources().getDimensionPixelSize(R.dimen.map_marker_border_width), activity.getResources().getColor(R.color.middleblue)).into(new SimpleTarget() {
                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    // The loaded resource is treated as a Drawable.
                    setMarkerDrawable((Drawable) resource, transition);
                }

                public void setMarkerDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    // The icon is centred on the coordinate instead of standing above it.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.position(new LatLng(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr)));

                    // The image must be placed in the view before fromView renders that view into
                    // the marker icon.
                    ivMarkerAvatar.setImageDrawable(drawable);

                    markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));

                    // Created on the first marker that finishes loading, so it is still null while
                    // no image has loaded.
                    if (markerMap == null) {
                        markerMap = new HashMap<Integer, Marker>();
                    }

                    if (snippet != null) {
                        markerOptions.snippet(snippet);
                    }

                    Marker marker = aMap.addMarker(markerOptions);
                    // The index stored here is what the marker-click listener parses to scroll the
                    // list.
                    marker.setObject(index);

                    // Opens the info window of the first row only, so the nearest entry's snippet
                    // is visible without a tap.
                    if (index == 0) {
                        marker.showInfoWindow();
                    }

                    // A marker added later under the same index replaces the earlier entry in the
                    // map.
                    markerMap.put(index, marker);
                }
            }).load(new String[]{avatarUrl});
        }
    }

    @Override
    public void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();

        final long start = SystemClock.uptimeMillis();

        Projection proj = aMap.getProjection();

        final LatLng markerLatlng = marker.getPosition();

        Point startPoint = proj.toScreenLocation(markerLatlng);

        // A negative y offset moves the point up the screen, and fromScreenLocation turns that
        // point back into map coordinates.
        startPoint.offset(0, -100);

        final LatLng startLatLng = proj.fromScreenLocation(startPoint);

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {

                long elapsed = SystemClock.uptimeMillis() - start;

                float t = interpolator.getInterpolation(elapsed / 1500f);

                // Blends linearly from the start point to the marker. t = 0 puts the marker at the
                // raised point, t = 0.5 halfway down, and t = 1 exactly on its position.
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;

                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;

                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * The server-type list is requested first, and only its success callback sends the around-list
     * request. When offline, a network toast is shown and nothing is sent.
     */
    private void loadMasterList(final AMapLocation location, String cityCode) {
        if (NetStateController.isConnected()) {
            ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {
                @Override
                public void onConfigResult(ServerTypeData serverTypeData) {
                    if (activity == null) {
                        return; // the screen closed while the types loaded
                    }
                    // The previous list request is cancelled before its handle is overwritten, so
                    // an older reply cannot overwrite the newer list.
                    cancelRequest(-1);

                    // The fix coordinates go into the request as decimal strings, along with
                    // cityCode and the two "0" arguments.
                    netRequestHandle = NetScheduler.getInstance().requestWithPriority(new MasterAroundListRequest("" + location.getLatitude(), "" + location.getLongitude(), cityCode, "0", "0"), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
                        @Override
                        public void onSuccessful(Object object) {
                            int code = ApiConstants.STATUS_FAILURE;
                            String message = null;
                            List<AccountBean> resultList = null;

                            if (object != null) {
                                // Result layout: [0] code, [1] server message, [2] list. A null
                                // result keeps STATUS_FAILURE and changes nothing.
                                Object[] objects = (Object[]) object;

                                code = (int) objects[0];
                                message = (String) objects[1];
                                resultList = (List<AccountBean>) objects[2];
                            }

                            if (code == ApiConstants.STATUS_SUCCESS) {
                                // The list field is replaced by the server's list, which may be
                                // null, and reloadMarkers redraws the markers and the adapter from
                                // it.
                                masterList = resultList;

                                reloadMarkers(TYPE_MASTER);

                                // An empty or null result shows the server's message as a warning
                                // instead of leaving the map silently empty.
                                if (masterList == null || masterList.size() <= 0) {
                                    showToast(message, ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onError(Error error, int packId) {
                            showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onErr(NetHandle.NetReturn.Error error, int packId) {
                    // Returns early because the error text below needs activity, which destroy has
                    // cleared.
                    if (activity == null) {
                        return;
                    }
                    showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                }
            });
        } else {
            showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
        }
    }


    @Override
    public List<AccountBean> getMasterList() {
        return masterList;
    }

    /**
     * Follows the same flow as loadMasterList, but this request also carries the account id and
     * the server-type data returned by the first call.
     */
    private void loadDemandList(final AMapLocation location, String cityCode) {
        if (NetStateController.isConnected()) {
            ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {
                @Override
                public void onConfigResult(ServerTypeData serverTypeData) {
                    if (activity == null) {
                        return; // the screen closed while the types loaded
                    }
                    cancelRequest(-1);

                    netRequestHandle = NetScheduler.getInstance().requestWithPriority(new DemandAroundListRequest(GlobalState.account.getId(), "" + location.getLatitude(), "" + location.getLongitude(), cityCode, "0", "0", serverTypeData), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
                        @Override
                        public void onSuccessful(Object object) {
                            int code = ApiConstants.STATUS_FAILURE;
                            String message = null;
                            List<DemandBean> resultList = null;

                            if (object != null) {
                                Object[] objects = (Object[]) object;

                                code = (int) objects[0];
                                message = (String) objects[1];
                                resultList = (List<DemandBean>) objects[2];
                            }

                            if (code == ApiConstants.STATUS_SUCCESS) {
                                // Replaced wholesale in the same way; a demand push may add to it
                                // later at index 0.
                                demandList = resultList;

                                reloadMarkers(TYPE_DEMAND);

                                if (demandList == null || demandList.size() <= 0) {
                                    showToast(message, ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onError(Error error, int packId) {
                            showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onErr(NetHandle.NetReturn.Error error, int packId) {
                    if (activity == null) {
                        return;
                    }
                    showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                }
            });
        } else {
            showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The order of calls matters. Marker removal is posted before the rebuild task, while the
     * adapter refresh runs right away, so the list can update before the markers do.
     */
    private void reloadMarkers(int type) {
        clearMarkers();
        refreshMarkers(type);
        updatePoiAdapter(type);
    }

    @Override
    public List<DemandBean> getDemandList() {
        return demandList;
    }

    @Override
    public Marker getMarkerMap(int index) {
        return markerMap != null && markerMap.containsKey(index) ? markerMap.get(index) : null;
    }

    @Override
    public void updatePoiAdapter(int type) {
        if (view != null) {
            Logger.info("lhe", "MainPresenter updatePoiAdapter");

            view.updatePoiAdapter(type);
        }
    }

    @Override
    public float getAMapZoom() {
        return aMap != null ? aMap.getCameraPosition().zoom : defaultZoom;
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.setZoomGesturesEnabled(enabled);
        }
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        // Reports false while the map has not been set up.
        return uiSettings != null ? uiSettings.isZoomGesturesEnabled() : false;
    }

    @Override
    public Marker showInfoWindow(int index) {
        Marker marker = null;

        if (markerMap != null) {
            Iterator iterator = markerMap.entrySet().iterator();

            Map.Entry entry;

            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();

                // The key is unboxed and compared by value, so the match does not depend on
                // Integer identity.
                if (index == (Integer) entry.getKey()) {
                    marker = (Marker) entry.getValue();
                    marker.showInfoWindow();
                } else {
                    ((Marker) entry.getValue()).hideInfoWindow();
                }
            }
        }

        return marker;
    }

}
