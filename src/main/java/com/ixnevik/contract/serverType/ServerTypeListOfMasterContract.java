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

        void requestList(String accountId, int limit, String lastId);

        /**
         * Unlike View.autoLoad, this takes no load type; the presenter supplies one when it calls
         * the View.
         */
        void autoLoad();

        void setEnableLoad(int loadType, boolean enable);

        void updateAdapter();

        void showLoadTips(String errorTip);

        void finishLoad(int loadType);

        void showToast(String text, ToastCommon.ToastType type, int duration);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface View extends BaseView<Presenter> {
        void autoLoad(int loadType);

        void setEnableLoad(int loadType, boolean enable);

        void updateAdapter();

        void showLoadTips(String errorTip);

        /**
         * The presenter's finishLoad also passes the load type straight through.
         */
        void finishLoad(int loadType);
    }
}
