/*
 * Couples the map-based place selection View with its Presenter. The Presenter takes the AMap
 * instance through initAMap and then exposes camera moves, zoom level and location start on it. It
 * holds the precise location text and the PoiItem list and keeps several boolean switches for POI
 * clicks, zoom clicks, POI search and zoom gestures. The View redraws the list, shows the precise
 * location and tips, and receives search results through searchBack.
 */
package com.ixnevik.contract.map;

import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.services.core.PoiItem;
import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;

import java.util.List;

public interface MapSelectContract  {

    interface View extends BaseView<Presenter> {

        void showLocationPrecise();

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        void updateAdapter();

        void showLoadTips(String tips);

        /**
         * Receives the precise location text and the keyword as two strings, the same text the
         * Presenter holds through getLocationPreciseStr and setLocationPreciseStr.
         */
        void searchBack(String locationPrecise, String keyWord);

        void showDialogAddressDetailInput(PoiItem poiItem);
    }

    interface Presenter extends BasePresenter {

        void showLocationPrecise();

        void initAMap(AMap aMap);

        void startLocation();

        String getLocationPreciseStr();

        void setLocationPreciseStr(String locationPreciseStr);

        void moveCamera(CameraUpdate cameraUpdate);

        float getAMapZoom();

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        List<PoiItem> getPoiItemList();

        /**
         * setPoiItemClick, setZoomClick and setPoiItemSearch are write-only flags here; only the
         * zoom gesture switch has a matching getter.
         */
        void setPoiItemClick(boolean click);

        boolean isZoomGesturesEnabled();

        void setZoomGesturesEnabled(boolean enabled);

        void setZoomClick(boolean zoomClick);

        void setPoiItemSearch(boolean poiItemSearch);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Has the same signature as the View method, taking the chosen PoiItem for the address
         * detail input.
         */
        void showDialogAddressDetailInput(PoiItem poiItem);
    }
}
