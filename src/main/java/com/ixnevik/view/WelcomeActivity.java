/*
 * Welcome screen that pairs itself with a WelcomePresenter through an anonymous
 * WelcomeContract.View. When the presenter calls jumpToAccountTypeSelect, the screen replaces
 * itself with the account-type picker. The presenter reaches the activity only through the view's
 * setPresenter callback, and onDestroy releases it.
 */
package com.ixnevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixnevik.R;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.WelcomeContract;
import com.ixnevik.presenter.WelcomePresenter;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.view.account.AccountTypeActivity;
import com.ixnevik.viewcustom.ToastCommon;

public class WelcomeActivity extends BaseActivity {

    /**
     * Set only by the view's setPresenter callback and null until then, which is why onDestroy
     * checks it.
     */
    private WelcomeContract.Presenter presenter = null;

    @Override
    protected void initConfig() {
        super.initConfig();
        // The view's toast and back-press callbacks do nothing, so only the navigation callback
        // has a visible effect.
        new WelcomePresenter(this, new WelcomeContract.View() {
            public void storePresenter(WelcomeContract.Presenter presenter) {
                WelcomeActivity.this.presenter = presenter;
            }
            @Override
            public void showToast(String title, ToastCommon.ToastType type, int duration) {
            }
            @Override
            public void jumpToAccountTypeSelect() {
                startActivity(new Intent(WelcomeActivity.this, AccountTypeActivity.class));
                // Finishing removes the welcome screen from the back stack, so Back from the
                // picker does not return here.
                finish();
            }
            @Override
            public void onBackPressed() {
            }
            @Override
            public void setPresenter(WelcomeContract.Presenter presenter) {
                storePresenter(presenter);
            }
        });

    }

    private void updateAvatar(ImageView imageView, String avatarUrl) {
        // Loads the single URL as a circular image with a white border sized by
        // drawer_avatar_border_width, showing the default avatar icon while loading and on
        // failure.
        GlideUtil.display(WelcomeActivity.this, imageView)
                .circle()
                .border(mContext.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width),
                        mContext.getResources().getColor(R.color.white))
                .placeholder(R.drawable.kkh_default_avatar_circle_icon)
                .error(R.drawable.kkh_default_avatar_circle_icon)
                .load(new String[]{avatarUrl});
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_welcome_activity);
    }

    @Override
    public void initStyle() {
        setCanBack(false);
    }

    @Override
    public void initEvent() {
        Logger.debug("dev", "MainActivity initEvent");
    }

    @Override
    public void initData() {
        Logger.debug("dev", "MainActivity initData");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where setPresenter was never called; clearing the field
        // drops the reference after destruction.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
