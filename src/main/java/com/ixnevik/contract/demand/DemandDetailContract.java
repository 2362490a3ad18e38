/*
 * Couples the demand detail View with its Presenter, which holds the DemandBean and its image URLs
 * or paths as strings and fetches them with loadDetail. The View redraws the detail, shows tips
 * with a flag for whether reloading is offered, and opens a generic dialog and a contact popup.
 * The Presenter repeats those View signatures. It adds navigation to chat, the phone dialer,
 * picture preview and the apply list, plus delete, operate, toButt and setResultData.
 */
package com.ixnevik.contract.demand;

import android.content.Intent;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

public interface DemandDetailContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        void updateDetail();

        /**
         * android.view.View is written out in full because the nested interface named View shadows
         * the Android class inside this contract.
         */
        void showContactPopupWindow(android.view.View anchorView, String phoneNumber, int accountType, String accountId);

        /**
         * flag is an int passed alongside the dialog texts so one dialog method can serve several
         * purposes; the values it takes are not defined here.
         */
        void showDialog(String title, String text, String leftStr, String rightStr,
                               boolean cancelable, boolean canceledOnTouchOutside, int flag);

        void showLoadTips(String tips, boolean canReload);
    }

    interface Presenter extends BasePresenter {

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        DemandBean getDemandBean();

        void loadDetail();

        List<String> getImgList();

        void jumpToChat(int accountType, String accountId);

        void showDialog(String title, String text, String leftStr, String rightStr,
                               boolean cancelable, boolean canceledOnTouchOutside, int flag);

        void delete();

        void setResultData();

        /**
         * position is an int index, matching the List of strings returned by getImgList.
         */
        void jumpToPreviewPicture(int position);

        void showContactPopupWindow(android.view.View anchorView, String phoneNumber, int accountType, String accountId);

        void jumpToTakePhone(String phone);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void operate();

        void toButt();

        void jumpToApplyList();
    }
}
