/*
 * The welcome view's only action is jumping to account-type selection, and its presenter adds
 * nothing beyond BasePresenter.
 */
package com.ixnevik.contract;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;

/**
 * 欢迎界面契约
 */
public interface WelcomeContract {

    interface View extends BaseView<Presenter> {

        void jumpToAccountTypeSelect();
    }

    interface Presenter extends BasePresenter {
    }
}
