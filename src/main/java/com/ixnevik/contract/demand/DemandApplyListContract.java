/*
 * Lets a publisher view applications to a demand. The Presenter owns the DemandApplyBean list that
 * getApplyList exposes and starts the request with applyListRequest. The View redraws through
 * updateAdapter and shows load state. The Presenter repeats the View's dialog, tips and
 * load-control signatures and adds toasts and butt for a single bean.
 */
package com.ixnevik.contract.demand;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.DemandApplyBean;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

/**
 * 功 能：用于发布者查看申请列表界面的contract
 */
public interface DemandApplyListContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String message);

        void hideLoadingDialog();

        void updateAdapter();

        void showLoadTips(String tips);

        /**
         * loadType is a plain int, and the same int parameter appears in setEnableLoad and
         * autoLoad, so one value selects the same kind of load across all three.
         */
        void finishLoad(int loadType);

        void setEnableLoad(int loadType, boolean enable);

        void autoLoad(int loadType);
    }

    interface Presenter extends BasePresenter {

        void hideLoadingDialog();

        List<DemandApplyBean> getApplyList();

        void updateAdapter();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        void showLoadingDialog(String message);

        void applyListRequest();

        void showLoadTips(String tips);

        void finishLoad(int loadType);

        void setEnableLoad(int loadType, boolean enable);

        void autoLoad(int loadType);

        void butt(DemandApplyBean bean);
    }
}
