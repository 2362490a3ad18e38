/*
 * Couples the register View with its Presenter. The Presenter registers an SMS event handler,
 * requests a vcode for a phone and registers with phone, password and vcode. The View shows or
 * hides a loading dialog and receives text through countdownToRegetVCode for the wait before
 * another vcode request.
 */
package com.ixnevik.contract.account;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.viewcustom.ToastCommon;

/**
 * 功 能：注册操作相关的contract
 */
public interface RegisterContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        void countdownToRegetVCode(String text);
    }

    interface Presenter extends BasePresenter {

        void registerSmsEventHandler();

        void register(String phone, String pwd, String vcode);

        void getVCode(String phone);

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        void showToast(String text, ToastCommon.ToastType type, int duration);

    }
}
