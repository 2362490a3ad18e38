/*
 * Drives the About screen: given a non-null View, the constructor attaches itself, shows the
 * current version name and reveals the upgrade entry when a newer version is known. With a null
 * View, none of this runs. After destroy clears the view, back-press and toast calls do nothing,
 * because each one checks the view for null first.
 */
package com.ixnevik.presenter;

import android.app.Activity;
import android.view.View;

import com.ixnevik.contract.AboutContract;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.viewcustom.ToastCommon;

public class AboutPresenter implements AboutContract.Presenter {
    private AboutContract.View view = null;
    private Activity activity = null;

    public AboutPresenter(Activity activity, AboutContract.View view) {
        this.activity = activity;

        if (view != null) {
            this.view = view;
            this.view.setPresenter(this);
            //设置版本信息
            view.setVersion(AppConfig.versionName);

            //有新版本时显示升级入口
            if(CommonUtil.compareVersion(GlobalState.latestVersion, AppConfig.versionName) == 1){
                // Reached only when compareVersion returns exactly 1 for the latest version
                // against the current one; otherwise the entry's visibility stays as the View set
                // it.
                this.view.setUpgradeVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void cancelRequest(int updateId) {

    }

    @Override
    public void destroy() {
        activity = null;
        view = null;
        cancelRequest(-1);
    }

    @Override
    public void onBackPressed() {
        if (view != null) {
            view.onBackPressed();
        }
    }

    @Override
    public void showToast(String message, ToastCommon.ToastType type, int duration) {
        if (view != null) {
            view.showToast(message, type, duration);
        }
    }

}
