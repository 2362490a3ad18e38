/*
 * Defines the Presenter and View pair for a screen that works on one server type application,
 * exposed through getOperateType and getApplyBean. The Presenter keeps an image list with select,
 * preview and delete by position, handles activity results, and submits or deletes for an account
 * id. The View only redraws the detail and image adapter and shows or hides a loading dialog.
 */
package com.ixnevik.contract.serverType;

import android.content.Intent;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.ServerTypeApplyBean;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

public interface ServerTypeOperateContract {
    interface Presenter extends BasePresenter {
        int getOperateType();

        ServerTypeApplyBean getApplyBean();

        void updateDetail(boolean isOperate);

        void submit(String accountId, String content);

        void delete(String accountId);

        void jumpToPreviewPicture(int position);

        void jumpToSelectPicture();

        List<String> getImgList();

        void deleteImg(int position);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void updateAdapter();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        void showLoadingDialog(String loadTip);

        void hideLoadingDialog();
    }

    interface View extends BaseView<Presenter> {
        void updateDetail(boolean isOperate);

        void updateAdapter();

        void showLoadingDialog(String loadTip);

        void hideLoadingDialog();
    }
}
