/*
 * Couples the main screen's view, which covers loading dialogs, the unread count, account info,
 * the drawer, the card list and dialogs, with a presenter that is handed an AMap 2D map through
 * initAMap and returns it through getAMap. The presenter moves the camera, starts location,
 * controls zoom, exposes the master and demand lists and reaches markers by index. It also
 * receives onActivityResult, so results of started screens pass through it.
 */
package com.ixnevik.contract;

import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.model.Marker;
import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.bean.PushMessageBean;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

/**
 * 主界面契约
 */
public interface MainContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        /**
         * The count arrives already formatted as a String, not as a number.
         */
        void updateUnreadCount(String count);

        void updateAccountInfo();

        void operateDrawerLayout();

        /**
         * TYPE_DEMAND shows the demand cards, any other value the master cards.
         */
        void updatePoiAdapter(int type);

        void smoothScrollToPosition(int position);

        void updateMsgCustom(PushMessageBean message);

        void showDialog(String title, String text, String leftStr, String rightStr,
                        boolean cancelable, boolean canceledOnTouchOutside, int flag);
    }

    /**
     * Several methods here have the same names and parameters as View's, so the presenter can be
     * called with the same arguments the view takes.
     */
    interface Presenter extends BasePresenter {

        void showDialog(String title, String text, String leftStr, String rightStr,
                        boolean cancelable, boolean canceledOnTouchOutside, int flag);

        void initAMap(AMap aMap);

        AMap getAMap();

        void startLocation();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        void showLoadingDialog(String message);

        void hideLoadingDialog();

        void updateAccountInfo();

        void operateDrawerLayout();

        void moveCamera(CameraUpdate update);

        void setZoomClick(boolean enabled);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void smoothScrollToPosition(int position);

        List<AccountBean> getMasterList();

        List<DemandBean> getDemandList();

        Marker getMarkerMap(int index);

        void updatePoiAdapter(int type);

        float getAMapZoom();

        /**
         * This setter pairs with isZoomGesturesEnabled, so a caller can read the current state
         * before changing it.
         */
        void setZoomGesturesEnabled(boolean enabled);

        boolean isZoomGesturesEnabled();

        /**
         * This returns the Marker picked by index, as getMarkerMap does, so the caller can act on
         * it afterwards, for example through jumpPoint.
         */
        Marker showInfoWindow(int index);

        void jumpPoint(Marker marker);
    }
}
