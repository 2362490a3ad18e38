/*
 * Couples a View that gets the outcome of a detail lookup as a success flag plus message through
 * cbDetail with a Presenter whose detail call takes an id and an acctype string.
 */
package com.ixnevik.contract.account;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;

/**
 * 功 能：获取账户详细信息用的contract
 */
public interface DetailContract {

    interface View extends BaseView<Presenter> {

        void cbDetail(boolean isSuccess, String message);
    }

    interface Presenter extends BasePresenter {

        void detail(String id, String acctype);
    }
}
