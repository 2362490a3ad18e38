/*
 * Has the same shape as the register contract, with resetPwd taking phone, new password and vcode
 * in place of register. The View shows a loading dialog and receives text through
 * countdownToRegetVCode, and the Presenter adds SMS handler registration, vcode requests and
 * toasts.
 */
package com.ixnevik.contract.account;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.viewcustom.ToastCommon;

/**
 * 功 能：忘记密码用的contract
 */
public interface ResetPwdContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        void countdownToRegetVCode(String text);
    }

    interface Presenter extends BasePresenter {

        void registerSmsEventHandler();

        void resetPwd(String phone, String newPwd, String vcode);

        void getVCode(String phone);

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        void showToast(String text, ToastCommon.ToastType type, int duration);

    }
}
