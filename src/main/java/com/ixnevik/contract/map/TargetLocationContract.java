/*
 * Couples the location View with a Presenter that holds the AMap instance. The View only shows or
 * hides a loading dialog. The Presenter takes the map through initAMap and returns it through
 * getAMap. It starts location, moves the camera and exposes the target as latitude and longitude
 * doubles along with a precise location string.
 */
package com.ixnevik.contract.map;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.viewcustom.ToastCommon;

/**
 * 功 能：定位界面的contract
 */
public interface TargetLocationContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String msg);

        void hideLoadingDialog();
    }

    interface Presenter extends BasePresenter {

        void initAMap(AMap aMap);

        void startLocation();

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        void moveCamera(CameraUpdate cameraUpdate);

        /**
         * Latitude and longitude come back as two separate double values, not as one AMap LatLng
         * like the search contract uses.
         */
        double getLatTarget();

        double getLonTarget();

        String getLocationPrecise();

        AMap getAMap();
    }
}
