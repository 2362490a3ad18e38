package com.ixnevik.contract.serverType;

import android.content.Intent;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.ServerTypeApplyBean;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

/**
 * Paged list of service type applications, fetched one page at a time by pageNo.
 */
public interface ServerTypeListOfMasterContract {
    interface Presenter extends BasePresenter {
        List<ServerTypeApplyBean> getApplyList();

        void requestList(String userId, int pageNo, String nickName);

        /**
         * Unlike View.autoLoad, this takes no load mode; the presenter supplies one when it calls
         * the View.
         */
        void autoLoad();

        void setEnableLoad(int loadMode, boolean enableLoad);

        void updateAdapter();

        void showLoadTips(String errorTip);

        void finishLoad(int finishMode);

        void showToast(String message, ToastCommon.ToastType type, int reshowCount);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface View extends BaseView<Presenter> {
        void autoLoad(int loadMode);

        void setEnableLoad(int loadMode, boolean enableLoad);

        void updateAdapter();

        void showLoadTips(String errorTip);

        /**
         * The presenter's finishLoad also passes the finish mode straight through.
         */
        void finishLoad(int finishMode);
    }
}
