/*
 * Android screen that shows the version text and an upgrade entry, with a title bar whose left
 * icon goes back and whose right icon opens a share panel. initConfig builds an AboutPresenter
 * with an anonymous view. The view stores the presenter handed to setPresenter and moves each UI
 * change onto the scheduler named main through ThreadScheduler. Clicks and share results go back
 * to the presenter, and onActivityResult passes results on to the share library.
 */
package com.ixnevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.session.GlobalState;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.AboutContract;
import com.ixnevik.presenter.AboutPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class AboutActivity extends BaseActivity {
    private LinearLayout llAboutMain;
    private TitleCommon titleCommon;
    private TextView tvVersion;
    private TextView tvUpgrade;
    /**
     * Stays null until setPresenter runs on the view below; the click and share callbacks
     * dereference it.
     */
    private AboutContract.Presenter presenter=null;

    @Override
    protected void initConfig() {
        super.initConfig();
        new AboutPresenter(this, new AboutContract.View() {
            @Override
            public void setPresenter(AboutContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            public void bindPresenter(AboutContract.Presenter mPresenter){
                AboutActivity.this.presenter=mPresenter;
            }

            @Override
            public void showToast(String msg, ToastCommon.ToastType toastType, int duration) {
                AboutActivity.this.showToast(msg,toastType,duration);
            }

            @Override
            public void onBackPressed() {
                // AboutActivity.this is needed, because a bare onBackPressed here would call this
                // view method again and recurse.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        AboutActivity.this.onBackPressed();
                    }
                },"main");
            }

            @Override
            public void setVersion(String version) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // TextUtils.isEmpty covers both null and "", and each of them shows the
                        // load-failure string; any other text is shown as is.
                        tvVersion.setText(TextUtils.isEmpty(version)
                                ?mContext.getResources().getString(R.string.tips_load_failure):version);
                    }
                },"main");
            }

            @Override
            public void setUpgradeVisibility(int visibility) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // visibility is passed straight through, so it takes the View constants
                        // such as View.VISIBLE or View.GONE.
                        tvUpgrade.setVisibility(visibility);
                    }
                },"main");
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must come before the findViewById calls, which look up views in this layout.
        this.setContentView(R.layout.kkh_about_activity);

        llAboutMain=findViewById(R.id.llAboutMain);
        titleCommon=findViewById(R.id.tcTitle);
        tvVersion=findViewById(R.id.tvVersion);
        tvUpgrade=findViewById(R.id.tvUpgrade);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initStyle() {
        titleCommon.setTextContent(mContext.getResources().getString(R.string.about));
        titleCommon.setIconLeft(R.drawable.kkh_back_icon);
        titleCommon.setIconRight(R.drawable.kkh_share_icon);
    }

    /**
     * QQ and QZONE map to client_qq, and WEIXIN and WEIXIN_CIRCLE to client_wechat; any other
     * platform yields an empty string.
     */
    private String getClientName(SHARE_MEDIA shareMedia){
        String clientName="";
        if(shareMedia==SHARE_MEDIA.QQ || shareMedia==SHARE_MEDIA.QZONE){
            clientName=mContext.getResources().getString(R.string.client_qq);
        } else if(shareMedia==SHARE_MEDIA.WEIXIN || shareMedia==SHARE_MEDIA.WEIXIN_CIRCLE){
            clientName=mContext.getResources().getString(R.string.client_wechat);
        }

        return clientName;
    }

    /**
     * Reads mContext and presenter only when a callback fires, not when the field is set up.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success, cancel and failure toasts all go through the presenter rather than straight
            // to showToast.
            presenter.showToast(mContext.getResources().getString(R.string.share_success),
                    ToastCommon.ToastType.SHOW_SUCCESS,Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // An error with the client installed is a plain failure; without it, the toast asks
            // for the install, so QZONE names client_qq.
            if(UMShareAPI.get(AboutActivity.this).isInstall(AboutActivity.this, platform)) {
                presenter.showToast(mContext.getResources().getString(R.string.share_failure),
                        ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
            } else {
                presenter.showToast(String.format(mContext.getResources().getString(R.string.share_platform_install),
                        getClientName(platform)),ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            presenter.showToast(mContext.getResources().getString(R.string.share_cancel),
                    ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void initEvent() {
        titleCommon.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackPressed();
            }
        });

        titleCommon.setOnClickIconRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a web share of GlobalState.appStoreUrl, titled with app_name, with the
                // app drawable as thumbnail and app_description as text. The panel offers only the
                // four listed platforms and reports to umShareListener.
                UMImage image = new UMImage(AboutActivity.this, R.drawable.ixnevik);
                UMWeb web = new UMWeb(GlobalState.appStoreUrl);
                web.setTitle(mContext.getResources().getString(R.string.app_name));
                web.setThumb(image);
                web.setDescription(mContext.getResources().getString(R.string.app_description));

                new ShareAction(AboutActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener).open();
            }
        });

        tvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradePopupWindow(llAboutMain);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to UMShareAPI as well, so the share library sees the outcome of the
        // screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
