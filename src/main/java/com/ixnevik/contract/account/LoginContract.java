/*
 * Couples the login View with its Presenter, which starts login from a phone and password. The
 * Presenter carries the same signatures as the View's loading-dialog and jumpToMainView methods.
 * It also takes toast requests and Android activity results as raw requestCode, resultCode and
 * Intent.
 */
package com.ixnevik.contract.account;

import android.content.Intent;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.viewcustom.ToastCommon;

/**
 * 功 能：登录界面
 */
public interface LoginContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        void jumpToMainView();
    }

    interface Presenter extends BasePresenter {

        void login(String phone, String pwd);

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        void jumpToMainView();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
