/*
 * Couples the password change View, which gets the outcome only as a success flag plus message in
 * cbUpdatePwd, with a Presenter taking old, new and confirmation passwords as three strings.
 */
package com.ixnevik.contract.account;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;

/**
 * 功 能：修改密码操作相关的contract
 */
public interface UpdatePwdContract {

    interface View extends BaseView<Presenter> {

        void cbUpdatePwd(boolean isSuccess, String message);
    }

    interface Presenter extends BasePresenter {

        void updatePwd(String oldPwd, String newPwd, String confirmPwd);
    }
}
