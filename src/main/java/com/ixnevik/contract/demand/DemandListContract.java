/*
 * Couples a tabbed demand list View with its Presenter. Nearly every list operation takes a tab
 * int first, so each tab keeps its own data, tips, refresh and load state. The Presenter fetches
 * per-tab lists with requestDemandList and reports whether a tab's data is already present through
 * isDataGot. It also carries account info as an AccountBean with an int account type. The View's
 * getIndex and the Presenter's getTargetTab and setCurrent expose tab selection.
 */
package com.ixnevik.contract.demand;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

/**
 * 功 能：需求列表界面的contract
 */
public interface DemandListContract {

    interface View extends BaseView<Presenter> {

        /**
         * Returns an int from the View, separate from the Presenter's getTargetTab, so the View
         * and the Presenter each expose their own tab value.
         */
        int getIndex();

        void setCurrent(int tab);

        void updateViewPager();

        void showLoadTips(int tab, String tips);

        void autoRefresh(int tab);

        void finishLoad(int tab, int loadType);

        void setEnableLoad(int tab, int loadType, boolean enable);

        void updateDemandList(int tab);

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        /**
         * Takes a resultCode and message rather than a bean, so the View is told how the account
         * request went and can read the data through the Presenter's getAccountBean.
         */
        void updateAccountInfo(int resultCode, String message);
    }

    interface Presenter extends BasePresenter {

        AccountBean getAccountBean();

        int getAccountType();

        void showLoadingDialog(String msg);

        void hideLoadingDialog();

        /**
         * indexTime is a String marker sent with the tab, so one method serves both first loads
         * and later pages of the same tab.
         */
        void requestDemandList(int tab, String indexTime);

        boolean isDataGot(int tab);

        void updateDemandList(int tab);

        int getTargetTab();

        void updateViewPager();

        List<DemandBean> getDemandList(int tab);

        void showToast(int tab, String text, ToastCommon.ToastType type, int duration);

        void showLoadTips(int tab, String tips);

        void autoRefresh(int tab);

        void finishLoad(int tab, int loadType);

        void setEnableLoad(int tab, int loadType, boolean enable);

        void requestAccountInfo();

        void setCurrent(int tab);

        void updateAccountInfo(int resultCode, String message);

        /**
         * Takes the Fragment that starts the navigation along with the tab and the item position
         * in that tab's list.
         */
        void jumpDemandDetail(Fragment fragment, int tab, int position);

        void jumpToChat(int accountType, String accountId);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
