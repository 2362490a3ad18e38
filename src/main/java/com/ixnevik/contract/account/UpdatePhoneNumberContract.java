/*
 * Couples the phone-number change View with its Presenter. The View learns outcomes only through
 * two callbacks, each a success flag plus message: one for the vcode request and one for the
 * number update.
 */
package com.ixnevik.contract.account;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;

/**
 * 功 能：更新手机号码操作相关的contract
 */
public interface UpdatePhoneNumberContract {

    interface View extends BaseView<Presenter> {

        void cbGetVCode(boolean isSuccess, String message);

        void cbUpdatePhoneNumber(boolean isSuccess, String message);
    }

    interface Presenter extends BasePresenter {

        void registerSmsEventHandler();

        /**
         * The order is new phone, then vCode, then password, which differs from register and
         * resetPwd, where the phone and password come before the vcode.
         */
        void updatePhoneNumber(String newPhone, String vCode, String pwd);

        void getVCode(String phone);
    }
}
