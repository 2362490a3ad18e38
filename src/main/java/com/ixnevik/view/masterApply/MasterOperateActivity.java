/*
 * Runs the identity verification screen, where the user enters an ID card number and adds three
 * card photos (in hand, front, back), then sees the audit status. initConfig creates a
 * MasterApplyPresenter with an anonymous View, and that View stores the presenter in this activity
 * through setPresenter. The activity passes clicks and picture results to the presenter. The
 * presenter calls back through the View to fill in or lock the form. Most callbacks post their
 * widget work to ThreadScheduler's "main" thread, so the presenter can call them from any thread.
 * initData and initEvent use presenter without a null check, so setPresenter must have run before
 * they do.
 */
package com.ixnevik.view.masterApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.bean.MasterApplyBean;
import com.ixnevik.contract.masterApply.MasterOperateContract;
import com.ixnevik.presenter.masterApply.MasterApplyPresenter;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.ixnevik.viewcustom.popupwindow.CommonPopupWindow;

public class MasterOperateActivity extends BaseActivity{

    private TitleCommon tcTitle = null;
    private TextView tvApplyResult = null;
    private EditText etIdCardNumber = null;
    private ImageView ivIDCardInHand = null;
    private ImageView ivIDCardFront = null;
    private ImageView ivIDCardBack = null;
    private ImageView ivInHandDelete = null;
    private ImageView ivFrontDelete = null;
    private ImageView ivBackDelete = null;
    private TextView tvSubmit = null;

    /**
     * Holds the form. updateDetail shows this panel and hides llNoData, and showLoadTips does the
     * opposite, so only one of the two is visible at a time.
     */
    private LinearLayout llOperateMain = null;

    private LinearLayout llNoData = null;
    private TextView tvLoadState = null;
    private TextView tvReload = null;

    private CommonPopupWindow popupWindow = null;

    /**
     * Filled only by the View's setPresenter callback, never by assignment in initConfig itself.
     */
    private MasterOperateContract.Presenter presenter = null;

    @Override
    protected void initConfig() {
        super.initConfig();
        // The new presenter is not kept here. It reaches the presenter field only through the
        // setPresenter callback below.
        new MasterApplyPresenter(this, new MasterOperateContract.View() {
            @Override
            public void setPresenter(MasterOperateContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            public void bindPresenter(MasterOperateContract.Presenter presenter){
                MasterOperateActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(final String msg, final ToastCommon.ToastType type, final int time) {
                MasterOperateActivity.this.showToast(msg,type,time);
            }

            @Override
            public void onBackPressed() {
                // Posted to "main" because the activity's back handling changes UI state and may
                // finish the screen.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        MasterOperateActivity.this.onBackPressed();
                    }
                }, "main");
            }

            @Override
            public void showLoadingDialog(String msg) {
                MasterOperateActivity.this.showLoadingDialog(msg);
            }

            @Override
            public void hideLoadingDialog() {
                MasterOperateActivity.this.hideLoadingDialog();
            }

            @Override
            public void setClickEnable(final boolean enable) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        ivIDCardInHand.setEnabled(enable);
                        ivIDCardFront.setEnabled(enable);
                        ivIDCardBack.setEnabled(enable);
                    }
                }, "main");
            }

            @Override
            public void setVisibilityDeleteBt(final int visibility) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        ivInHandDelete.setVisibility(visibility);
                        ivFrontDelete.setVisibility(visibility);
                        ivBackDelete.setVisibility(visibility);
                    }
                }, "main");
            }

            @Override
            public void setBtSubmitContent(final String content) {
                // The null check runs on the calling thread before posting, so a call made before
                // initView has bound tvSubmit is dropped.
                if(tvSubmit != null) {
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSubmit.setText(content);
                        }
                    }, "main");
                }
            }

            @Override
            public void updateDetail() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        llOperateMain.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);

                        // A null bean means there is no stored application yet. The number field
                        // and submit button then keep their current content.
                        MasterApplyBean masterApplyBean = presenter.getMasterApplyInfo();
                        if(masterApplyBean != null) {
                            // An empty stored number leaves the field as it is, so text the user
                            // has typed is not cleared.
                            if (!TextUtils.isEmpty(masterApplyBean.getIdCardNumber())) {
                                etIdCardNumber.setText(masterApplyBean.getIdCardNumber());
                            }
                            // State 3 and state 4 lock the number field and submit button and show
                            // a status label. State 5 only shows the failure reason. Any other
                            // state leaves the controls untouched.
                            if (masterApplyBean.getState() == 3) {
                                etIdCardNumber.setEnabled(false);
                                etIdCardNumber.setFocusable(false);

                                tvSubmit.setEnabled(false);
                                tvSubmit.setText(mContext.getResources().getString(R.string.auditing));
                            } else if (masterApplyBean.getState() == 4) {
                                etIdCardNumber.setEnabled(false);
                                etIdCardNumber.setFocusable(false);

                                tvSubmit.setEnabled(false);
                                tvSubmit.setText(mContext.getResources().getString(R.string.audit_success));
                            } else if (masterApplyBean.getState() == 5) {
                                if (TextUtils.isEmpty(masterApplyBean.getContentResult())) {
                                    tvApplyResult.setVisibility(View.GONE);
                                } else {
                                    tvApplyResult.setVisibility(View.VISIBLE);
                                    // Joins the label and the reason with a full-width colon, so
                                    // reason X shows as the failure label, then "：", then X.
                                    tvApplyResult.setText(mContext.getResources().getString(R.string.cause_of_failure) + "\uff1a" + masterApplyBean.getContentResult());
                                }
                            }
                        }

                        // Each slot asks the presenter for its own image using the slot constant
                        // that the matching click handler also uses.
                        showImage(ivIDCardInHand,presenter.getIDCardImg(MasterApplyPresenter.IDCARD_HAND));
                        showImage(ivIDCardFront,presenter.getIDCardImg(MasterApplyPresenter.IDCARD_FRONT));
                        showImage(ivIDCardBack,presenter.getIDCardImg(MasterApplyPresenter.IDCARD_BACK));
                    }
                }, "main");
            }

            @Override
            public void showLoadTips(final String content,final boolean showReload) {
                if(!TextUtils.isEmpty(content)){
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            llOperateMain.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);
                            tvLoadState.setText(content);
                            // The reload link appears only when the presenter asks for it, and
                            // clicking it calls detail again.
                            tvReload.setVisibility(showReload ? View.VISIBLE : View.GONE);

                        }
                    }, "main");
                }
            }
        });
    }

    /**
     * Chooses how to load a photo slot. An empty value shows the add icon, a value starting with
     * "http" (which also covers "https") loads as a URL, and anything else, such as a local file
     * path, loads with loadPath. The default icon is used both while loading and on error.
     */
    private void showImage(ImageView imageView,String url){
        if(TextUtils.isEmpty(url)){
            GlideUtil.display(this,imageView).placeholder(R.drawable.kkh_img_default_icon).error(R.drawable.kkh_img_default_icon).loadResource(R.drawable.kkh_img_add_icon);

        }else if(url.startsWith("http")){
            GlideUtil.display(this,imageView).placeholder(R.drawable.kkh_img_default_icon).error(R.drawable.kkh_img_default_icon).loadUrls(new String[]{url});
        }else{
            GlideUtil.display(this,imageView).placeholder(R.drawable.kkh_img_default_icon).error(R.drawable.kkh_img_default_icon).loadPath(url);
        }
        // The scale type is set after the load request and applies to every branch, including the
        // add icon.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must run before initStyle and initEvent, which use these widgets without null checks.
        setContentView(R.layout.kkh_master_operate_activity);
        tcTitle = (TitleCommon)findViewById(R.id.tcTitle);
        tvApplyResult = (TextView)findViewById(R.id.tvApplyResult);
        etIdCardNumber = (EditText)findViewById(R.id.etIdCardNumber);
        ivIDCardInHand = (ImageView)findViewById(R.id.ivIDCardInHand);
        ivIDCardFront = (ImageView)findViewById(R.id.ivIDCardFront);
        ivIDCardBack = (ImageView)findViewById(R.id.ivIDCardBack);
        ivInHandDelete = (ImageView)findViewById(R.id.ivInHandDelete);
        ivFrontDelete = (ImageView)findViewById(R.id.ivFrontDelete);
        ivBackDelete = (ImageView)findViewById(R.id.ivBackDelete);
        tvSubmit = (TextView)findViewById(R.id.tvSubmit);
        llOperateMain = (LinearLayout)findViewById(R.id.llOperateMain);
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        tvLoadState = (TextView)findViewById(R.id.tvLoadState);
        tvReload = (TextView)findViewById(R.id.tvReload);
    }

    @Override
    public void initStyle() {
        tcTitle.setTextContent(mContext.getResources().getString(R.string.identification_verification));
        tcTitle.setIconLeft(R.drawable.kkh_back_icon);

        tvLoadState.setTextColor(mContext.getResources().getColor(R.color.middleblue));
        tvReload.setText(mContext.getResources().getString(R.string.click_to_refresh));
    }

    @Override
    public void initData() {
        // Starts the first fetch. The result comes back through updateDetail, or through
        // showLoadTips on failure.
        presenter.detail();
    }

    @Override
    public void initEvent() {
        tcTitle.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackPressed();
            }
        });
        ivIDCardInHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each photo view opens the picker for its own slot. The chosen picture returns
                // through onActivityResult, which is forwarded to the presenter.
                presenter.jumpToSelectPicture(MasterApplyPresenter.IDCARD_HAND);
            }
        });
        ivIDCardFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.jumpToSelectPicture(MasterApplyPresenter.IDCARD_FRONT);
            }
        });
        ivIDCardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.jumpToSelectPicture(MasterApplyPresenter.IDCARD_BACK);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the action from the presenter's state. With no stored application, the
                // typed number is submitted as new. When isUpdate is true, the typed number is
                // sent as an update. Otherwise toUpdate is called, without the typed text.
                if(presenter != null){
                    if(presenter.getMasterApplyInfo() == null){
                        presenter.submit(etIdCardNumber.getText().toString());

                    }else if(presenter.isUpdate()){
                        presenter.update(etIdCardNumber.getText().toString());
                    }else{
                        presenter.toUpdate();
                    }
                }
            }
        });

        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same request as initData, so the no-data panel can recover after a
                // failure.
                presenter.detail();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first. The result is passed on only once a presenter is bound,
        // because a result can arrive before setPresenter has run.
        super.onActivityResult(requestCode, resultCode, data);
        if(presenter!=null){
            presenter.onActivityResult(requestCode,resultCode,data);
        }
    }
}
