/*
 * Drives a map screen for choosing a place. It connects an AMap map to a one-shot location client,
 * a reverse geocoder and a nearby POI search, and hands each result to the contract view. initAMap
 * installs a LocationSource whose activate builds the client and starts locating. The fix then
 * moves the camera, and each camera move that settles after that reverse-geocodes the map centre
 * and searches POIs within 2000 m of it. Flags that the view sets (poiItemClick, zoomClick,
 * poiItemSearch) let a single move skip parts of this work, and locationReady holds back all
 * searching until the first location callback.
 */
package com.ixnevik.presenter.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixnevik.R;
import com.ixnevik.contract.map.MapSelectContract;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.view.map.MapSearchActivity;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

public class MapSelectPresenter implements MapSelectContract.Presenter{
    private Context context = null;
    private MapSelectContract.View view = null;
    private AMapLocationClientOption locationOption = null;//定位参数
    private AMapLocationClient locationClient = null;//定位的工具类
    private AMap aMap = null;
    private LocationSource.OnLocationChangedListener locationListener = null;
    private GeocodeSearch geocodeSearch = null;
    private PoiSearch poiSearch = null;
    /**
     * Current point of interest: set from each successful fix and from the target of each settled
     * camera move that passes the locationReady check.
     */
    private LatLng latLng = null;
    /**
     * List from the last successful POI search, returned as is by getPoiItemList;
     * onCameraChangeFinish empties it in place before starting a new search.
     */
    private List<PoiItem> poiItems = null;
    private boolean poiItemClick = false;//地点列表点击
    private boolean zoomClick = false;//地图缩放点击
    private boolean poiItemSearch = false;//是否从搜索点击进入
    /**
     * Starting zoom for the map, and the value getAMapZoom falls back to while no map is attached.
     */
    private int zoom = 16;
    /**
     * Upper bound on POIs per result page, applied to every query built in searchLocationPoi.
     */
    private int pageSize = 23;
    /**
     * Address text for the view: first the fix's address, then replaced by a reverse-geocode
     * result, or set directly through setLocationPreciseStr.
     */
    private String locationPrecise = null;
    private UiSettings uiSettings = null;
    /**
     * Stays false from construction or releaseLocation until the next location callback, whether
     * that callback succeeds or fails.
     */
    private boolean locationReady = false;//是否已返回定位结果
    private String TAG = "lhe";

    /**
     * The view is bound both ways only when non-null; context is kept for string resources and for
     * building the SDK objects.
     */
    public MapSelectPresenter(Context context, MapSelectContract.View view) {
        this.context = context;
        if (view != null) {
            this.view = view;
            view.setPresenter(this);
        }
    }

    @Override
    public void destroy() {
        // The client is stopped while it is still referenced, so no fix arrives after this.
        releaseLocation();
        this.context = null;
        this.view = null;
        this.locationOption = null;
        this.locationClient = null;
        this.aMap = null;
        this.geocodeSearch = null;
        this.poiSearch = null;
        this.latLng = null;
        this.poiItems = null;
        this.poiItemClick = false;
        this.zoomClick = false;
        this.poiItemSearch = false;
        this.zoom = 16;
        this.pageSize = 23;
        this.locationPrecise = null;
        this.locationListener = null;
        this.uiSettings = null;
    }

    /**
     * Shared by destroy and LocationSource.deactivate. Clearing locationReady stops camera-driven
     * searches, and nulling the client lets initLocationClient build a fresh one on the next
     * activate.
     */
    private void releaseLocation(){
        if(locationClient != null){
            locationReady = false;
            locationClient.stopLocation();//停止定位
            locationClient.onDestroy();//销毁定位对象
            locationClient = null;
        }
    }

    @Override
    public void cancelRequest(int requestId) {

    }

    /**
     * Marks the next settled camera move (once locationReady is true) as one that runs neither the
     * reverse geocode nor the POI search; onCameraChangeFinish clears it afterwards.
     */
    @Override
    public void setPoiItemClick(boolean poiItemClick) {
        this.poiItemClick = poiItemClick;
    }

    /**
     * Marks the next settled camera move as one to ignore entirely, which also leaves poiItemClick
     * untouched; the flag is cleared at the end of that callback.
     */
    @Override
    public void setZoomClick(boolean zoomClick) {
        this.zoomClick = zoomClick;
    }

    /*
    *  逆向地理位置检索回调
    * */
    public void initGeocodeSearch() {
        // Runs on every initAMap call, so a repeated call replaces the searcher and its listener.
        geocodeSearch = new GeocodeSearch(context);//定义回调监听

        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Any other code is dropped without notice, and locationPrecise keeps its previous
                // text.
                if (rCode == 1000) {//rCode-1000代表成功
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();//取得具体的位置信息
                    // A null or empty building name falls back to the formatted address; a
                    // building of "" therefore shows the full formatted address.
                    locationPrecise = regeocodeAddress.getBuilding() != null && !"".equals(regeocodeAddress.getBuilding()) ? regeocodeAddress.getBuilding() : regeocodeAddress.getFormatAddress();
                    Logger.debug(TAG, "MapSelectPresenter onRegeocodeSearched regeocodeResult getProvince== " + regeocodeAddress.getProvince()
                    + " getCity== " + regeocodeAddress.getCity() +" getDistrict== " + regeocodeAddress.getDistrict()
                    +" getBuilding== " + regeocodeAddress.getBuilding() + " getFormatAddress== " + regeocodeAddress.getFormatAddress()
                    +" getStreet== " + regeocodeAddress.getStreetNumber().getStreet() + " getNumber== " + regeocodeAddress.getStreetNumber().getNumber());
                    showLocationPrecise();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        // Before initAMap has attached a map there are no settings, so this reports false.
        if(uiSettings != null) {
            return uiSettings.isZoomGesturesEnabled();
        }
        return false;
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        // Ignored before initAMap, because there are no settings to change yet.
        if(uiSettings != null) {
            uiSettings.setZoomGesturesEnabled(enabled);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result that carries data is handled as a pick from
        // MapSearchActivity.
        if(resultCode == Activity.RESULT_OK && data != null){
            PoiItem poiItem = data.getParcelableExtra(MapSearchActivity.POI_ITEM_SEARCH);
            String keySearchStr = data.getStringExtra(MapSearchActivity.KEY_WORD_SEARCH);
            // Set before the camera moves so that the settled move skips reverse geocoding but
            // still searches POIs around the picked place; the view gets the picked title and
            // keyword through searchBack.
            setPoiItemSearch(true);
            // Keeps the current zoom and applies tilt 30 and bearing 30 at the picked coordinates.
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(poiItem.getLatLonPoint().getLatitude(),
                    poiItem.getLatLonPoint().getLongitude()), getAMapZoom(), 30, 30)));
            if(view != null) {
                view.searchBack(poiItem.getTitle(), keySearchStr);
            }
        }
    }

    @Override
    public void startLocation() {
        Logger.trace(TAG, "MapSelectPresenter startLocation");
        // With no network only a toast is shown and nothing starts. Otherwise the loading dialog
        // stays up until onLocationChanged hides it. The locationClient must already exist, which
        // activate ensures by calling initLocationClient first.
        if(NetStateController.isConnected()) {
            showLoadingDialog(context.getResources().getString(R.string.tips_locating));
            locationClient.startLocation();
        }else{
            showToast(context.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void moveCamera(CameraUpdate update) {
        Logger.trace(TAG, "MapSelectPresenter moveCamera");
        // A no-op until initAMap has stored a map.
        if(this.aMap != null){
            this.aMap.moveCamera(update);
        }
    }

    public void searchLocationPoi(String keyWord, String cityCode, LatLng latLng) {
        Logger.debug(TAG, "MapSelectPresenter getLocationPoi keyWord== " + keyWord + " cityCode== " + cityCode + " latitude== " + latLng.latitude
                + " longitude== " + latLng.longitude);
        // Searches the category string for all places with the given keyword, limited to cityCode
        // by setCityLimit.
        PoiSearch.Query query = new PoiSearch.Query(keyWord, context.getResources().getString(R.string.poi_searched_all), cityCode);
        query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
        query.setCityLimit(true);

        // Each call replaces the previous PoiSearch; its results arrive asynchronously in the
        // listener below.
        poiSearch = new PoiSearch(context, query);

        if (latLng != null) {
            // Limits results to a 2000 m radius around the point; when latLng is null the query
            // has keyword and city only.
            PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 2000);
            poiSearch.setBound(searchBound);
        }

        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // piu is only used for the log line: it is the title of the first result or
                // "null".
                PoiItem piu = (poiResult != null && poiResult.getPois().size() > 0) ? poiResult.getPois().get(0) : null;
                Logger.debug(TAG, "MapSelectPresenter onPoiSearched i== " + i + " piu== " + (piu == null ? "null" : piu.getTitle()));
                // On success the whole list is replaced by the new page. A success code with a
                // null result changes nothing, and a failure leaves poiItems as it was and shows
                // only the failure tip.
                if (i == 1000) {
                    if (poiResult != null) {
                        poiItems = poiResult.getPois();

                        updateAdapter();
                    }
                } else {
                    showLoadTips(context.getResources().getString(R.string.tips_load_failure));
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });

        poiSearch.searchPOIAsyn();
    }

    @Override
    public void initAMap(AMap aMap) {
        // Only the first call wires a map; later calls keep the stored map and only re-run
        // initGeocodeSearch below.
        if(this.aMap == null) {
            this.aMap = aMap;
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.kkh_gps_point));//设置小圆点的图标
            this.aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            this.aMap.setLocationSource(new LocationSource() {//设置定位监听
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    // Kept so that each successful fix can be passed on to the map's my-location
                    // layer.
                    locationListener = onLocationChangedListener;
                    initLocationClient();
                    startLocation();
                }

                @Override
                public void deactivate() {
                    Logger.debug(TAG, "MapSelectPresenter initAMap deactivate");
                    locationListener = null;
                    releaseLocation();
                }
            });
            // Enabling the layer makes the map call activate above, and that is where locating
            // actually begins.
            this.aMap.setMyLocationEnabled(true);//显示定位层并且可以触发定位,默认是flase
            this.aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            this.aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {//设置地图位置改变回调
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // When the move was flagged through setZoomClick, the flag is only cleared and
                    // no search runs.
                    if(zoomClick){//缩放或移动时

                    }else {//地图滑动时
                        // Moves that settle while locationReady is false are ignored. The camera
                        // move made inside the location callback happens after the flag is set, so
                        // it triggers the first search around the fix.
                        if(locationReady) {
                            latLng = cameraPosition.target;
                            Logger.debug(TAG, "MapSelectPresenter onCameraChangeFinish latitude== " + latLng.latitude + " longitude== " + latLng.longitude);
                            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                            // Example: poiItemClick false and poiItemSearch true (back from a
                            // search) skips searchAddress, clears poiItemSearch, empties the list,
                            // shows the loading tip and searches POIs around the new centre.
                            if (!poiItemClick) {//摇杆附近地址列表点击
                                if(!poiItemSearch){//是否从搜索点击返回的标识
                                    searchAddress(latLonPoint);
                                }
                                // Cleared only on this path, so a move with poiItemClick set
                                // leaves poiItemSearch for a later move.
                                poiItemSearch = false;
                                if (poiItems != null) {
                                    // The same list instance that getPoiItemList hands out is
                                    // emptied, so the view redraws empty before new results
                                    // arrive.
                                    poiItems.clear();
                                }
                                updateAdapter();
                                showLoadTips(context.getResources().getString(R.string.tips_loading));
                                // Empty keyword and city code, so the search relies on the 2000 m
                                // bound around the centre.
                                searchLocationPoi("", "", latLng);
                            }
                            poiItemClick = false;
                        }
                    }
                    // Cleared on every settled move, whichever branch ran.
                    zoomClick = false;
                }
            });

            uiSettings = this.aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
            uiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        }
        // Runs even when the map was already set, so the geocoder exists after any call.
        initGeocodeSearch();
    }

    public void searchAddress(LatLonPoint latLonPoint) {
        if(geocodeSearch != null) {
            Logger.debug(TAG, "MapSelectPresenter getLocationInfo");
            // Asks for the address within 200 m of the point; the answer comes back in
            // onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public List<PoiItem> getPoiItemList() {
        return poiItems;
    }

    @Override
    public void setLocationPreciseStr(String locationPreciseStr) {
        locationPrecise = locationPreciseStr;
    }

    @Override
    public String getLocationPreciseStr() {
        return locationPrecise;
    }

    @Override
    public float getAMapZoom() {
        // Reads the live camera zoom, so moves keep whatever zoom the user has set; 16 before a
        // map exists.
        return aMap != null ? aMap.getCameraPosition().zoom : zoom;
    }

    @Override
    public void showDialogAddressDetailInput(PoiItem poiItem) {
        if(view != null){
            view.showDialogAddressDetailInput(poiItem);
        }
    }

    @Override
    public void setPoiItemSearch(boolean poiItemSearch) {
        this.poiItemSearch = poiItemSearch;
    }

    @Override
    public void showLocationPrecise() {
        if(view != null){
            view.showLocationPrecise();
        }
    }

    private void showLoadTips(String text){
        if(view != null){
            view.showLoadTips(text);
        }
    }

    /*
*  初始化定位
* */
    public void initLocationClient(){
        // Built once per activation; releaseLocation nulls it so the next activate creates a new
        // client and option.
        if(locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationOption = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Set before the error check, so camera-driven searches are enabled even after
                    // a failed fix.
                    locationReady = true;
                    hideLoadingDialog();
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {

                        Logger.debug(TAG, "MapSelectPresenter 定位成功,");
                        GlobalState.latitude = aMapLocation.getLatitude();
                        GlobalState.longitude = aMapLocation.getLongitude();
                        latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                        if (locationListener != null) {//填入定位监听数据
                            locationListener.onLocationChanged(aMapLocation);
                        }
                        // Shown first; the camera move below usually leads to a reverse geocode
                        // whose text replaces this address.
                        locationPrecise = aMapLocation.getAddress();
                        showLocationPrecise();
                        // Centres on the fix at the current zoom, with tilt and bearing of 30.
                        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, aMap.getCameraPosition().zoom, 30, 30)));
                    } else {
                        // A missing fix is reported with code -1.
                        showToast(AppConfig.getLocationErrorText(context, aMapLocation == null ? -1 : aMapLocation.getErrorCode()), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                        Logger.debug(TAG, "MapSelectPresenter 定位失败," + (aMapLocation == null ? "no location" : aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo()));
                    }
                }
            });
            // In this mode each startLocation call produces a single callback.
            locationOption.setOnceLocation(true);//是否为单次定位:true 定位完毕则关闭client,如果为预获取false 请在不需要定位结果时关闭client
            locationOption.setOnceLocationLatest(false);//定位缓存测试，只用于单次定位模式
            locationOption.setNeedAddress(true);//定位返回地址值
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//使用高精度定位模式
            locationClient.setLocationOption(locationOption);
            locationOption.setLocationCacheEnable(true);//设置是否使用缓存定位,默认为true
        }
    }

    private void showToast(String tips, ToastCommon.ToastType toastType, int duration) {//显示信息
        if(view != null){
            view.showToast(tips, toastType, duration);
        }
    }

    private void updateAdapter() {
        if(view != null){
            view.updateAdapter();
        }
    }

    @Override
    public void onBackPressed() {
        if(view != null){
            view.onBackPressed();
        }
    }

    @Override
    public void showLoadingDialog(String tips) {
        Logger.trace(TAG, "MapSelectPresenter showLoadingDialog 0");
        if(view != null){
            Logger.trace(TAG, "MapSelectPresenter showLoadingDialog 1");
            view.showLoadingDialog(tips);
        }
    }

    @Override
    public void hideLoadingDialog() {
        Logger.trace(TAG, "MapSelectPresenter hideLoadingDialog 0");
        if(view != null){
            Logger.trace(TAG, "MapSelectPresenter hideLoadingDialog 1");
            view.hideLoadingDialog();
        }
    }
}
