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
         * Parameter names differ from the Presenter version. Only the argument order links them
         * when forwarding.
         */
        void showContactPopupWindow(android.view.View attachView, String tel, int vCheck, String name);

        /**
         * Long positional flag list. Keep the order identical to the Presenter version when
         * forwarding.
         */
        void showDialog(String title, String msg, String tOkText, String tCancelText,
                               boolean isCancancelable, boolean isCancanceledOnTouchOutside, int dismiss);

        void showLoadTips(String tips, boolean show);
    }

    interface Presenter extends BasePresenter {

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        void showToast(String text, ToastCommon.ToastType info, int duration);

        DemandBean getDemandBean();

        void loadDetail();

        List<String> getImgList();

        void jumpToChat(int accountId, String nickName);

        void showDialog(String title, String msg, String tOkText, String tCancelText,
                               boolean isCancancelable, boolean isCancanceledOnTouchOutside, int dismiss);

        void delete();

        void setResultData();

        void jumpToPreviewPicture(int position);

        /**
         * The names here are contactName, contactVerify and bussinessName, against tel, vCheck and
         * name on the View.
         */
        void showContactPopupWindow(android.view.View rlayoutBottom, String contactName, int contactVerify, String bussinessName);

        void jumpToTakePhone(String phone);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void operate();

        void toButt();

        void jumpToApplyList();
    }
}
