/*
 * Couples the demand release View with its Presenter. The Presenter holds the DemandBean being
 * edited and a List of image strings. It adds images through picture selection and activity
 * results and removes or previews them by position. It submits title, content and priceMax as
 * strings through release. getOperateType returns an int that callers can read to tell modes
 * apart.
 */
package com.ixnevik.contract.demand;

import android.content.Intent;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

/**
 * 功 能：发布需求界面的contract
 */
public interface DemandReleaseContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        /**
         * isUpdateItem is a boolean, so the same refresh call serves two cases that callers choose
         * between.
         */
        void updateDetail(boolean isUpdateItem);

        void updateAdapter();
    }

    interface Presenter extends BasePresenter {

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        DemandBean getDemandBean();

        List<String> getImgList();

        void updateDetail(boolean isUpdateItem);

        void jumpToSelectPicture();

        void updateAdapter();

        void deleteImg(int position);

        void jumpToPreviewPicture(int position);

        /**
         * All three fields arrive as raw strings, including priceMax, so any parsing of the price
         * happens behind this method.
         */
        void release(String title, String content, String priceMax);

        int getOperateType();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
