/*
 * Shows the signed-in account's profile from GlobalState.account and sends edits through a
 * SelfCenterContract presenter, which reaches this screen only through an anonymous view whose
 * setPresenter fills the presenter field. Presenter callbacks post their view changes to
 * ThreadScheduler's "main" thread, and clicks and callbacks check the presenter field for null
 * because onDestroy clears it. A gender pick goes from the popup to presenter.updateSex, and the
 * view's updateSex stores it in sexIndex for the submit button. Address picking starts
 * MapSelectActivity with request code 1, and every activity result is handed to the presenter.
 */
package com.ixnevik.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.session.GlobalState;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.account.SelfCenterContract;
import com.ixnevik.presenter.account.SelfCenterPresenter;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.view.map.MapSelectActivity;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.ixnevik.viewcustom.popupwindow.CommonPopupWindow;

public class SelfCenterActivity extends BaseActivity {

    //自定义标题栏
    private TitleCommon mTitleCommon;

    /**
     * llSelfCenterMain is the anchor for the gender popup; the other three rows are tap targets
     * wired in initEvent.
     */
    private LinearLayout llSelfCenterMain, llAvatar, llSex, llAddress;

    //显示头像
    private ImageView ivAvatar;

    //显示账号名称
    private EditText etAccountName;

    /**
     * Only its hint is filled from the account, so an untouched field submits an empty string
     * rather than the current introduction.
     */
    private EditText etIntroduction;

    //显示id
    private TextView tvAccountId;

    //显示手机号
    private TextView tvPhoneNumber;

    //显示性别
    private TextView tvAccountSex;

    //显示地址
    private TextView tvAddress;

    //显示注册时间
    private TextView tvRegisterTime;

    /**
     * Kept in a field so each option's click handler can dismiss it; showSexPopupWindow replaces
     * it whenever the previous one is no longer showing.
     */
    private CommonPopupWindow popupWindow;

    /**
     * Null until the view's setPresenter runs, and null again after onDestroy; every use in this
     * class checks for null first.
     */
    private SelfCenterContract.Presenter presenter = null;

    /**
     * String form of the last gender index the presenter confirmed, for example index 1 becomes
     * "1"; it stays null until a choice arrives, so submitting without touching gender sends null.
     */
    private String sexIndex = null;

    @Override
    protected void initConfig() {
        super.initConfig();

        // The new presenter is not stored here; its reference reaches this screen only through
        // setPresenter on this view.
        new SelfCenterPresenter(this, new SelfCenterContract.View() {
            @Override
            public void setPresenter(SelfCenterContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            @Override
            public void showLoadingDialog(String text) {
                SelfCenterActivity.this.showLoadingDialog(text);
            }

            @Override
            public void hideLoadingDialog() {
                SelfCenterActivity.this.hideLoadingDialog();
            }

            @Override
            public void updateAvatar() {
                Logger.log("dev", "SelfCenterActivity path== " + presenter.getAvatarLocalPath());
                // The Glide load touches ivAvatar, so it is posted to the "main" thread; the
                // presenter field is read when the runnable runs, not when it is posted.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed since the post.
                        if (presenter != null) {
                            // Reuses updateAvatar, so the local picture gets the same circle,
                            // border and fallback icon as the remote avatar in initData.
                            SelfCenterActivity.this.updateAvatar(presenter.getAvatarLocalPath());
                        }
                    }
                }, "main");
            }

            // Not part of the contract; apart from onDestroy it is the only place that writes the
            // presenter field.
            public void bindPresenter(SelfCenterContract.Presenter presenter) {
                SelfCenterActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String text, ToastCommon.ToastType toastType, int duration) {
                SelfCenterActivity.this.showToast(text, toastType, duration);
            }

            @Override
            public void onBackPressed() {
                // Posted to the "main" thread so the activity's back handling runs there whichever
                // thread the presenter calls from.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        SelfCenterActivity.this.onBackPressed();
                    }
                }, "main");
            }

            @Override
            public void updateAddress() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter != null) {
                            tvAddress.setText(presenter.getAddressDetail());
                        }
                    }
                }, "main");
            }

            @Override
            public void updateSex(final int index) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored as text because presenter.update takes the gender as a string;
                        // the submit button reads it later.
                        sexIndex = index + "";
                        tvAccountSex.setText(CommonUtil.getGenderText(mContext, index));
                    }
                }, "main");
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.kkh_self_center_activity);

        llSelfCenterMain = findViewById(R.id.llSelfCenterMain);

        //2、标题栏
        mTitleCommon = findViewById(R.id.tcTitle);

        //3、点击头像修改
        llAvatar = findViewById(R.id.llAvatar);

        //4、选择性别
        llSex = findViewById(R.id.llSex);

        //5、选择地址
        llAddress = findViewById(R.id.llAddress);

        //6、头像
        ivAvatar = findViewById(R.id.ivAvatar);

        //7、输入名称
        etAccountName = findViewById(R.id.etAccountName);

        //8、输入简介
        etIntroduction = findViewById(R.id.etIntroduction);

        //9、账号id
        tvAccountId = findViewById(R.id.tvAccountId);

        //10、手机号
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);

        //11、性别
        tvAccountSex = findViewById(R.id.tvAccountSex);

        //12、地址
        tvAddress = findViewById(R.id.tvAddress);

        //13、注册时间
        tvRegisterTime = findViewById(R.id.tvRegisterTime);
    }

    @Override
    public void initStyle() {
        //设置标题
        mTitleCommon.setTextContent(mContext.getResources().getString(R.string.self_center));

        //修改标题右侧文案
        mTitleCommon.setTextRight(mContext.getResources().getString(R.string.submit));

        //设置标题左侧图标
        mTitleCommon.setIconLeft(R.drawable.kkh_back_icon);
    }

    @Override
    public void initData() {
        // With no signed-in account the views keep their layout defaults, and the submit button
        // then sends a null id.
        if (GlobalState.account != null) {
            //1、加载头像
            updateAvatar(GlobalState.account.getAvatarUrl());

            //2、设置账号id
            tvAccountId.setText(GlobalState.account.getId());

            //3、设置账号名称
            etAccountName.setHint(GlobalState.account.getName());

            //4、设置手机号
            tvPhoneNumber.setText(GlobalState.account.getPhoneNumber());

            //5、设置性别
            tvAccountSex.setText(CommonUtil.getGenderText(mContext, GlobalState.account.getSex()));

            //6、设置介绍
            etIntroduction.setHint(GlobalState.account.getIntroduction());

            //7、设置住址
            tvAddress.setText(CommonUtil.getAccountAddress(SelfCenterActivity.this, GlobalState.account));

            //8、设置注册时间
            tvRegisterTime.setText(GlobalState.account.getRegisterTime());
        }
    }

    /**
     * Called with the remote URL from initData and with the local path after a picture is chosen;
     * the default circle icon shows while loading and when the load fails.
     */
    private void updateAvatar(String avatarUrl) {
        GlideUtil.display(SelfCenterActivity.this, ivAvatar)
                .asCircle()
                .border(
                        mContext.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width),
                        mContext.getResources().getColor(R.color.white)
                )
                .placeholder(R.drawable.kkh_default_avatar_circle_icon)
                .error(R.drawable.kkh_default_avatar_circle_icon)
                .load(avatarUrl);
    }

    @Override
    public void initEvent() {
        mTitleCommon.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is left to the presenter; once the presenter is gone the back icon does
                // nothing.
                if (presenter != null) {
                    presenter.onBackPressed();
                }
            }
        });

        mTitleCommon.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Values are read at click time, and trimming turns whitespace-only name or
                    // introduction input into an empty string.
                    presenter.update(
                            GlobalState.account == null ? null : GlobalState.account.getId(),
                            etAccountName.getText().toString().trim(),
                            sexIndex,
                            etIntroduction.getText().toString().trim()
                    );
                }
            }
        });

        llAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.jumpToSelectPicture();
                }
            }
        });

        //4、选择性别
        llSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown at the bottom of the window over the root layout.
                showSexPopupWindow(llSelfCenterMain);
            }
        });

        //5、选择住址
        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1; the address comes back through onActivityResult below.
                startActivityForResult(new Intent(SelfCenterActivity.this, MapSelectActivity.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, with its request code, so the presenter must tell
        // the address result from any others.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed and then dropped, so later clicks and posted runnables that
        // check the field skip their work.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    public void showSexPopupWindow(View view) {
        // A new popup is built only when none exists or the last one has closed, so taps while it
        // is open do nothing.
        if (null == popupWindow || !popupWindow.isShowing()) {
            //设置contentView
            View contentView = LayoutInflater.from(SelfCenterActivity.this).inflate(R.layout.kkh_sex_select_popup, null);
            //计算contentView的高宽
            CommonUtil.measureView(contentView);
            // The builder inflates the layout again from its id; the measured copy above only
            // supplies the height, and the -1 width equals ViewGroup.LayoutParams.MATCH_PARENT.
            popupWindow = new CommonPopupWindow.Builder(SelfCenterActivity.this)
                    .setContentView(R.layout.kkh_sex_select_popup)
                    .setSize(-1, contentView.getMeasuredHeight())
                    .setBackgroundAlpha(0.5f)
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewInterface(new CommonPopupWindow.ViewInterface() {
                        @Override
                        public void getChildView(View view, int layoutResId) {
                            // Each gender option dismisses the popup and then sends its index:
                            // female 2, male 1, secret 0; cancel only dismisses.
                            TextView tvSexFemale = view.findViewById(R.id.tvSexFemale);
                            TextView tvSexMale = view.findViewById(R.id.tvSexMale);
                            TextView tvSexSecret = view.findViewById(R.id.tvSexSecret);
                            TextView tvSexCancel = view.findViewById(R.id.tvSexCancel);

                            //选项1
                            tvSexFemale.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //销毁弹出框
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }

                                    if (presenter != null) {
                                        presenter.updateSex(2);
                                    }
                                }
                            });

                            //选项2
                            tvSexMale.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //销毁弹出框
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }

                                    if (presenter != null) {
                                        presenter.updateSex(1);
                                    }
                                }
                            });

                            //选项3
                            tvSexSecret.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //销毁弹出框
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }

                                    if (presenter != null) {
                                        presenter.updateSex(0);
                                    }
                                }
                            });

                            //取消
                            tvSexCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //销毁弹出框
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }
                                }
                            });

                            //设置触摸其它区域，弹窗消失
                            view.setOnTouchListener(new View.OnTouchListener() {
                                // Touches that reach the popup's root view, outside the option
                                // rows, close it.
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    //销毁弹出框
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }
                                    // Returning true consumes the touch so it goes no further.
                                    return true;
                                }
                            });
                        }
                    })
                    .build();
            //弹出window
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void cancelLoadingDialog() {
        super.cancelLoadingDialog();
        if (presenter != null) {
            // Cancelling the loading dialog also asks the presenter to drop its request, passing
            // -1.
            presenter.cancelRequest(-1);
        }
    }
}
