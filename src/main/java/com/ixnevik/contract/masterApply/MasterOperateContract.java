/*
 * Defines the Presenter and View pair for the master application screen, which either submits a
 * new application or updates an existing one, as isUpdate reports. The Presenter holds the
 * application bean, returns the ID card image string for a type, and handles picture selection,
 * preview and activity results. The View redraws details, toggles the delete button, click state
 * and submit label, and shows load tips.
 */
package com.ixnevik.contract.masterApply;

import android.content.Intent;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.MasterApplyBean;
import com.ixnevik.viewcustom.ToastCommon;

/**
 * 大神申请更新界面契约
 */
public interface MasterOperateContract {
    interface Presenter extends BasePresenter {
        //获取大神申请信息
        MasterApplyBean getMasterApplyInfo();

        //获取申请或更新大神申请信息
        void detail();

        //获取身份证图片
        String getIDCardImg(int type);

        //是否是更新界面
        boolean isUpdate();

        //更新或者提交大神申请信息
        void toUpdate();

        void jumpToSelectPicture(int type);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void jumpToPreviewPicture(int position);

        void submit(String idCardNumber);

        void update(String idCardNumber);

        /**
         * showToast and the loading-dialog pair route feedback; the dialog methods match the
         * View's methods of the same name.
         */
        void showToast(String text, ToastCommon.ToastType type, int duration);

        void hideLoadingDialog();

        void showLoadingDialog(String loadTips);
    }

    interface View extends BaseView<Presenter> {
        void updateDetail();

        void setVisibilityDeleteBt(int visibility);

        void setClickEnable(boolean clickEnable);

        void setBtSubmitContent(String btContent);

        void showLoadTips(String tip, boolean showReload);

        void showLoadingDialog(String loadTips);

        void hideLoadingDialog();
    }
}
