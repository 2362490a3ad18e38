/*
 * Defines the Presenter and View pair for choosing server types, where setResult takes a group
 * position and a child position. The Presenter requests the list with a ServerTypeResult from
 * ServerTypeSelectPresenter, optionally as a refresh, and exposes the loaded ServerTypeData.
 * Adapter updates, auto-load, load tips, finish-load and the selection total have same-named View
 * counterparts.
 */
package com.ixnevik.contract.serverType;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.viewcustom.ToastCommon;

public interface ServerTypeSelectContract {
    interface Presenter extends BasePresenter {
        void requestServerTypeList(ServerTypeSelectPresenter.ServerTypeResult serverTypeResult, boolean isRefresh);

        void updateAdapter();

        void autoLoad();

        void showLoadTips(String message);

        void setResult(int groupPosition, int childPosition);

        ServerTypeData getServerTypeConfig();

        /**
         * This overload leaves out the refresh flag.
         */
        void requestServerTypeList(ServerTypeSelectPresenter.ServerTypeResult serverTypeResult);

        void showToast(String text, ToastCommon.ToastType type, int duration);

        /**
         * The View version takes a load type; this one takes none.
         */
        void finishLoad();

        void showTotalSelect();
    }

    interface View extends BaseView<Presenter> {

        void updateAdapter();

        void autoLoad(int loadType);

        void showLoadTips(String message);

        void finishLoad(int loadType);

        void showTotalSelect();
    }
}
