/*
 * Couples a map POI search View with its Presenter. The Presenter keeps a List of AMap PoiItem
 * results, which clearPoiItemList empties. It also keeps the current page and keyword, and the
 * View reads these to show results and paging state. The View redraws the list, shows tips and
 * controls loading by an int loadType.
 */
package com.ixnevik.contract.map;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;

import java.util.List;

/**
 * 功 能：地图搜索界面的contract
 */
public interface MapSearchContract {

    interface View extends BaseView<Presenter> {

        void updateAdapter();

        void showLoadTips(String tips);

        void finishLoad(int loadType);

        void setEnableLoad(int loadType, boolean enable);
    }

    interface Presenter extends BasePresenter {

        /**
         * Takes the keyword, city code and an AMap LatLng together with loadType and loadId as
         * ints, so the search text and position travel with paging information in one call.
         */
        void getLocationPoi(String keyWord, String cityCode, LatLng latLng, int loadType, int loadId);

        List<PoiItem> getPoiItemList();

        void updateAdapter();

        void clearPoiItemList();

        void showLoadTips(String tips);

        void finishLoad(int loadType);

        void setEnableLoad(int loadType, boolean enable);

        int getPageCurrent();

        String getKeyWord();
    }
}
