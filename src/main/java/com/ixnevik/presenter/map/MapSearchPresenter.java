/*
 * Runs paged POI keyword searches for a map location picker and keeps the accumulated results for
 * the view. getLocationPoi starts an asynchronous search for one page, limited to 2 km around a
 * point when one is given. Its listener passes the answer to onPoiSearchResult only if that search
 * is still the latest one. onPoiSearchResult appends or replaces poiItems according to the load
 * type and adjusts the page number on failure. It then tells the view to finish loading and
 * refresh. Every view call is skipped once destroy has cleared the view.
 */
package com.ixnevik.presenter.map;

import android.content.Context;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixnevik.R;
import com.ixnevik.contract.map.MapSearchContract;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示类(基于MVP 模式) activity类，数据类 - 地图搜索presenter类(选址使用)
 */
public class MapSearchPresenter implements MapSearchContract.Presenter {

    private MapSearchContract.View view                 = null;                                 //间接持有的view
    private Context context                             = null;                                 //上下文
    private PoiSearch poiSearch                         = null;                                 //poi搜索类
    /**
     * Each page asks for at most 10 items.
     */
    private int pageSize                                = 10;                                   //页面列表长度
    /**
     * The page last requested. getPageCurrent reports it, and failed loads roll it back.
     */
    private int pageNum                               = 1;                                    //加载位置
    /**
     * The page to restore if a load type 1 search fails. A value of -1 means nothing is saved, and
     * it is reset to -1 after every successful search.
     */
    private int previousPageNum                             = -1;                               //上次加载位置
    private List<PoiItem> poiItems                      = null;                                 //poi搜索列表
    /**
     * The load type of the latest search. Type 2 appends results, type 1 saves and restores the
     * page, and any other type replaces results without saving a page.
     */
    private int loadType                                = 0;                                    //加载类型
    private String keyWord                              = null;                                 //关键字
    private String TAG                                  = "devtag";                             //过滤值

    /**
     * 初始化MapSearchPresenter
     * @param context 上下文
     * @param view  联动view类
     */
    public MapSearchPresenter(Context context, MapSearchContract.View view){

        this.context = context;
        if (view != null){
            this.view = view;
            this.view.setPresenter(this);
        }
    }

    @Override
    public void cancelRequest(int function) {

    }

    @Override
    public void destroy() {

        // Setting poiSearch to null makes a search that is still running count as stale. It then
        // only calls finishLoad, which does nothing once the view is gone.
        pageNum = 1;
        previousPageNum = -1;
        poiItems = null;
        loadType = 0;
        context = null;
        poiSearch = null;
        view = null;
        keyWord = null;
    }

    @Override
    public String getKeyWord() {

        return keyWord;
    }

    @Override
    public void getLocationPoi(String keyWord, String cityCode, LatLng latLng, int loadType, int loadId) {

        if (NetStateController.isConnected()) {//有网状态

            this.keyWord = keyWord;
            this.loadType = loadType;
            // Example: with items shown at page 4, a load type 1 call with loadId 1 saves 4 and
            // sets pageNum to 1. If that search fails, pageNum goes back to 4. When no items are
            // shown, nothing is saved.
            if (loadType == 1) {//记录当前页，加载失败时恢复
                if (poiItems != null && poiItems.size() > 0){
                    previousPageNum = this.pageNum;
                }
            }
            this.pageNum = loadId;

            Logger.log(TAG, "MapSearchPresenter getLocationPoi keyWord== " + keyWord + " cityCode== " + cityCode);
            // The type filter comes from a string resource. With setCityLimit(false), results are
            // not restricted to cityCode.
            PoiSearch.Query query = new PoiSearch.Query(keyWord, context.getResources().getString(R.string.poi_searched_all), cityCode);
            query.setPageNum(pageNum);//设置查询页码
            query.setPageSize(pageSize);//设置每页最多返回多少条poiitem
            query.setCityLimit(false);//设置查询的城市限制

            // A new PoiSearch is made for every call and replaces the field. This replacement is
            // what marks earlier searches as stale.
            poiSearch = new PoiSearch(context, query);
            if (latLng != null) {
                //设置周边搜索的中心点,以及半径
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 2 * 1000));//2km
            }

            // Captured so the listener can compare its own search with the current field.
            final PoiSearch search = poiSearch;
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {

                    //当成功得到POI信息后返回信息，实际是构建 数据集，通知view更新界面
                    // Only the latest search's answer counts; an earlier one still on its way
                    // belongs to another load type and page, and only ends its own loading.
                    if (search == poiSearch) {
                        onPoiSearchResult(poiResult, i);
                    } else {
                        finishLoad(loadType);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });

            poiSearch.searchPOIAsyn();//开始搜索
        } else {//无网状态

            // When offline, the keyword, load type and page are left unchanged. The view is only
            // told that loading ended and is refreshed.
            showLoadTips(context.getResources().getString(R.string.tips_net_problem));

            //通知界面完成加载
            finishLoad(loadType);
            updateAdapter();
        }
    }

    @Override
    public List<PoiItem> getPoiItemList() {
        // When there are no results, a new empty list is returned on every call, so changes made
        // to it are not kept.
        return poiItems == null ? new ArrayList<PoiItem>() : poiItems;
    }

    @Override
    public void clearPoiItemList() {
        if (poiItems != null) {
            poiItems.clear();
        }
    }

    /**
     * poi查找结果信息返回
     * @param poiResult poi结果信息
     * @param i 结果码
     */
    private void onPoiSearchResult(PoiResult poiResult, int i){

        if (view != null) {
            //根据i 和 poiResult判断搜索是否成功
            Logger.log(TAG, "MapSearchPresenter onPoiSearched i== " + i);
            // A search counts as a success only when the code is 1000 and the result is non-null.
            // Anything else takes the failure branch.
            boolean success = i == 1000 && poiResult != null;

            if (success) {//成功
                previousPageNum = -1;
                // Appending creates the list on first use. Replacing takes the result's list
                // directly. If the list ends up empty, the nothing tip is shown and footer loading
                // is not enabled.
                if (loadType == 2) {//追加数据
                    if (poiItems == null) {
                        poiItems = new ArrayList<>();
                    }
                    poiItems.addAll(poiResult.getPois());
                } else {//替换数据
                    poiItems = poiResult.getPois();
                }

                setEnableLoad(1, true);//header加载可用，目前不做其他逻辑
                if (poiItems == null || poiItems.size() == 0) {//无数据，提示不做其他逻辑
                    showLoadTips(context.getResources().getString(R.string.tips_nothing));
                } else {
                    setEnableLoad(2, true);//footer加载可用
                }
            } else {//失败
                // For load type 1, the saved page is restored if there is one and an inline tip is
                // shown. Other types step pageNum back by one and show a toast; for example, a
                // failed type 2 load for page 3 leaves pageNum at 2.
                if (loadType == 1) {

                    if (previousPageNum != -1 ) {
                        this.pageNum = previousPageNum;
                    }
                    showLoadTips(context.getResources().getString(R.string.tips_load_failure));

                    setEnableLoad(1, true);//header加载可用
                } else {//加载其他失败
                    pageNum--;
                    showToastMessage(context.getResources().getString(R.string.tips_load_failure), ToastCommon.ToastType.SHOW_FAILURE, 0);
                }
            }

            //通知界面完成加载
            finishLoad(loadType);
            // finishLoad and the refresh run on both success and failure.
            updateAdapter();
        }
    }

    /**
     * 调用view方法 更新Adapter
     */
    @Override
    public void updateAdapter(){
        if (view != null) {
            view.updateAdapter();
        }
    }

    /**
     * 调用view方法 完成加载
     * @param loadType 加载类型
     */
    @Override
    public void finishLoad(int loadType){

        //通知界面完成加载
        if (view != null) {
            view.finishLoad(loadType);
        }
    }

    /**
     * 调用view方法 显示toast
     */
    private void showToastMessage(String message, ToastCommon.ToastType toastType, int duration){
        if (view != null){
            view.showToast(message, toastType, duration);
        }
    }

    /**
     * 调用view方法 设置加载可用性
     * @param which 加载header或footer
     * @param enable 是否可用
     */
    @Override
    public void setEnableLoad(int loadType, boolean enable){
        // The int names which part to enable: this presenter passes 1 for the header and 2 for the
        // footer.
        if (view != null) {
            view.setEnableLoad(loadType, enable);
        }
    }

    /**
     * 调用view方法 显示加载提示
     * @param loadTips 加载提示字符
     */
    @Override
    public void showLoadTips(String loadTips){
        if (view != null) {
            view.showLoadTips(loadTips);
        }
    }

    /**
     * 获取加载位置信息
     * @return 加载信息位置
     */
    @Override
    public int getPageCurrent() {
        return pageNum;
    }

    @Override
    public void onBackPressed() {

        if (view != null) {
            view.onBackPressed();
        }
    }
}
