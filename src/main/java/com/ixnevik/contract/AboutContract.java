/*
 * Declares the view and presenter pair for a screen that shows a version string, toggles an
 * upgrade control and lets the presenter raise toasts.
 */
package com.ixnevik.contract;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.viewcustom.ToastCommon;

/**
 * 关于界面契约
 */
public interface AboutContract {

    /**
     * BaseView takes this contract's own Presenter, so each view is typed to its matching
     * presenter.
     */
    interface View extends BaseView<Presenter> {

        void setVersion(String version);

        void setUpgradeVisibility(int visibility);
    }

    interface Presenter extends BasePresenter {

        void showToast(String text, ToastCommon.ToastType type, int duration);
    }
}
