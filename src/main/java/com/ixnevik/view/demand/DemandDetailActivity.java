/*
 * Shows one demand record and lets the viewer act on it, with the button and title-bar icons
 * chosen by account type, ownership and the demand's state. initConfig builds a
 * DemandDetailPresenter with an anonymous view, and that view's setPresenter is the only place the
 * presenter field is filled, so the presenter must call it before initData or any click handler
 * reads the field. The presenter pushes results back through updateDetail, showLoadTips,
 * showDialog and showContactPopupWindow, which hand their widget work to ThreadScheduler under the
 * "main" tag. Clicks, dialog confirmations, activity results, back presses, loading-dialog cancels
 * and destruction are forwarded to the presenter, which owns loading and every action.
 */
package com.ixnevik.view.demand;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.presenter.demand.DemandListPresenter;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.adapter.ImageAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.contract.demand.DemandDetailContract;
import com.ixnevik.presenter.demand.DemandDetailPresenter;
import com.ixnevik.presenter.map.TargetLocationPresenter;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.tool.util.MapNavigator;
import com.ixnevik.view.map.TargetLocationActivity;
import com.ixnevik.viewcustom.GridViewInsideSV;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.ixnevik.viewcustom.popupwindow.CommonPopupWindow;

import java.util.List;

public class DemandDetailActivity extends BaseActivity {

    /**
     * Passed to showDialog by the second right icon and matched in rightClickDialog to call
     * presenter.delete(). DIALOG_FLAG_APPLY maps to presenter.toButt() there.
     * DIALOG_FLAG_APPLY_LIST_GUIDE has no branch, so confirming such a dialog only hides it after
     * the base handling.
     */
    private final int DIALOG_FLAG_DELETE = 0;//删除需求
    public final static int DIALOG_FLAG_APPLY = 1;//申请对接
    public final static int DIALOG_FLAG_APPLY_LIST_GUIDE = 2;//跳转对接列表提示

    /**
     * Set through bindPresenter and cleared in onDestroy, which is why some handlers below check
     * it for null before use.
     */
    private DemandDetailContract.Presenter presenter = null;
    /**
     * Created on the first updateDetail and reused afterwards, so the grid keeps one adapter
     * across reloads.
     */
    private ImageAdapter mImageAdapter = null;

    private TitleCommon titleCommon = null;
    private LinearLayout llDemandDetail;
    //标题
    private ImageView ivAvatar;//用户头像
    private TextView tvName;//用户姓名
    private TextView tvCity;//城市、地区
    private TextView tvLoginTime;//登录时间
    //内容
    private TextView tvServerType;//服务分类
    private TextView tvState;//订单状态
    private TextView tvPriceMax;//预期报价
    private TextView tvTitle;//标题
    private TextView tvContent;//描述
    private TextView tvDemandNumber;//需求编号
    private TextView tvCheckCount;//查看次数
    private TextView tvRefreshTime;//最近刷新时间
    private TextView tvButtedTime;//上次对接时间
    private TextView tvFinishedTime;//完成时间
    private GridViewInsideSV gvImage;//图片列表
    private TextView tvOperate = null;//操作
    //内容-地点
    private LinearLayout llAddress;//打开地图
    private TextView tvAddress;//详细地址

    private LinearLayout llNoData;//无数据提示布局
    private TextView tvLoadState;//加载状态
    private TextView tvReload;//重新加载


    @Override
    protected void initConfig() {
        // The base setup runs before the presenter is built, so the presenter's constructor sees a
        // configured activity.
        super.initConfig();

        //View-Presenter-Model
        new DemandDetailPresenter(this, new DemandDetailContract.View() {

            @Override
            public void setPresenter(DemandDetailContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            @Override
            public void showLoadingDialog(String msg) {
                DemandDetailActivity.this.showLoadingDialog(msg);
            }

            @Override
            public void hideLoadingDialog() {
                DemandDetailActivity.this.hideLoadingDialog();
            }

            @Override
            public void updateDetail() {
                // Widget writes are handed to ThreadScheduler with the "main" tag rather than run
                // in place, so the presenter may call this from whichever thread it loads on.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reverses what showLoadTips does, so a successful reload after an error
                        // brings the detail layout back.
                        llDemandDetail.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);

                        // The bean is dereferenced below without a check, so the presenter must
                        // hold a loaded bean before it calls updateDetail.
                        DemandBean demandBean = presenter.getDemandBean();

                        //标题
                        GlideUtil.display(DemandDetailActivity.this, ivAvatar)
                                .circle()
                                .border(mContext.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width), mContext.getResources().getColor(R.color.middleblue))
                                .placeholder(R.drawable.kkh_default_avatar_circle_icon)
                                .error(R.drawable.kkh_default_avatar_circle_icon)
                                .load(demandBean.getHouseHoldAvatarUrl());
                        tvName.setText(demandBean.getHouseHoldName());
                        // City and district are joined with an underscore, so city "A" and
                        // district "B" show as "A_B".
                        tvCity.setText(demandBean.getCityName() + "_" + demandBean.getDistrictName());
                        // Each labelled row is the string resource, a full-width colon, then the
                        // value.
                        tvLoginTime.setText(mContext.getResources().getString(R.string.login_time) + "：" + demandBean.getLoginTime());

                        //内容
                        tvRefreshTime.setText(mContext.getResources().getString(R.string.demand_time_refresh) + "：" + demandBean.getRefreshTime());
                        tvServerType.setText(CommonUtil.joinServerTypeNames(demandBean.getStGroup(), demandBean.getStChild()));
                        tvState.setText(ApiConstants.getDemandStatusText(mContext, demandBean.getState()));
                        tvTitle.setText(demandBean.getTitle());
                        tvContent.setText(demandBean.getContent());
                        tvCheckCount.setText(demandBean.getCheckCount());
                        tvDemandNumber.setText(mContext.getResources().getString(R.string.demand_number) + "：" + demandBean.getId());
                        tvPriceMax.setText(CommonUtil.getPriceText(mContext, demandBean.getPriceMax()));

                        // On the first load the adapter wraps the image list. Later loads pass the
                        // new list to the adapter's own notifyDataSetChanged overload instead of
                        // replacing the adapter.
                        if (mImageAdapter == null) {
                            mImageAdapter = new ImageAdapter(DemandDetailActivity.this, demandBean.getImgList());
                            gvImage.setAdapter(mImageAdapter);
                        } else {
                            mImageAdapter.notifyDataSetChanged(demandBean.getImgList());
                        }

                        // Both optional time rows are hidden first, so a reload where a time
                        // became empty does not leave an old row showing.
                        tvButtedTime.setVisibility(View.GONE);
                        tvFinishedTime.setVisibility(View.GONE);

                        // A row is shown only when its time string is non-empty; null and "" both
                        // keep it hidden.
                        if (!TextUtils.isEmpty(demandBean.getButtedTime())) {
                            tvButtedTime.setVisibility(View.VISIBLE);
                            tvButtedTime.setText(getResources().getString(R.string.demand_time_butted) + "：" + demandBean.getButtedTime());
                        }

                        if (!TextUtils.isEmpty(demandBean.getFinishedTime())) {
                            tvFinishedTime.setVisibility(View.VISIBLE);
                            tvFinishedTime.setText(getResources().getString(R.string.demand_time_finished) + "：" + demandBean.getFinishedTime());
                        }

                        //地址
                        float distance = MapNavigator.calculateDistance(Double.parseDouble(demandBean.getLatitude())
                                , Double.parseDouble(demandBean.getLongitude())
                                , GlobalState.latitude
                                , GlobalState.longitude
                        );
                        String distances = MapNavigator.formatDistance(distance);
                        // An empty formatted distance adds no prefix. Otherwise it is wrapped in
                        // parentheses ahead of the address, as "(" + distance + ")" + address.
                        tvAddress.setText((TextUtils.isEmpty(distances) ? "" : "(" + distances + ")") + demandBean.getLocationPrecise());

                        //操作
                        if (GlobalState.account.getAccountType() == 1) {
                            //服务商
                            if (demandBean.isBelong()) {
                                // This is the provider branch (account type 1) for a demand that
                                // belongs to this provider. State 0 shows the disabled "applied"
                                // label. States 1–3 put the householder's avatar in the title bar,
                                // and only state 1 enables the button. Any other state
                                // hides the button.
                                tvOperate.setVisibility(View.VISIBLE);
                                if (demandBean.getState() == 0) {
                                    tvOperate.setEnabled(false);
                                    tvOperate.setText(getResources().getString(R.string.applied));
                                }
                                else if (demandBean.getState() == 1) {
                                    titleCommon.setIconRight(DemandDetailActivity.this, demandBean.getHouseHoldAvatarUrl());
                                    tvOperate.setEnabled(true);
                                    tvOperate.setText(getResources().getString(R.string.apply_to_finish));
                                }
                                else if (demandBean.getState() == 2) {
                                    titleCommon.setIconRight(DemandDetailActivity.this, demandBean.getHouseHoldAvatarUrl());
                                    tvOperate.setEnabled(false);
                                    tvOperate.setText(getResources().getString(R.string.wait_to_confirm_finish));
                                }
                                else if (demandBean.getState() == 3) {
                                    titleCommon.setIconRight(DemandDetailActivity.this, demandBean.getHouseHoldAvatarUrl());
                                    tvOperate.setEnabled(false);
                                    tvOperate.setText(getResources().getString(R.string.finished));
                                }
                                else {
                                    tvOperate.setVisibility(View.GONE);
                                }
                            }
                            else {
                                // A provider looking at a demand that is not assigned to it gets
                                // the apply label only while the state is 0. Any other state hides
                                // the button.
                                if (demandBean.getState() == 0) {
                                    tvOperate.setText(getResources().getString(R.string.apply));
                                } else {
                                    tvOperate.setVisibility(View.GONE);
                                }
                            }
                        }
                        //用户
                        else {
                            // Only the householder who posted the demand gets controls.
                            // TextUtils.equals compares the ids null-safely, treating two nulls as
                            // equal.
                            if (TextUtils.equals(GlobalState.account.getId(), demandBean.getHouseHoldId())) {
                                tvOperate.setVisibility(View.VISIBLE);
                                // State 0 shows the list icon, whose click opens the apply list,
                                // and the delete icon as the second right icon. The button reads
                                // as refresh.
                                if (demandBean.getState() == 0) {
                                    titleCommon.setIconRight(R.drawable.kkh_img_list_icon);
                                    titleCommon.setIconSecRight(R.drawable.kkh_delete_icon);
                                    tvOperate.setText(getResources().getString(R.string.refresh));
                                }
                                else if (demandBean.getState() == 1) {
                                    // Once state reaches 1, the right icon becomes the assigned
                                    // master's avatar and the delete icon is cleared by passing 0.
                                    // The button is hidden because there is nothing for the owner
                                    // to do until state 2.
                                    titleCommon.setIconRight(DemandDetailActivity.this, demandBean.getMasterAvatarUrl());
                                    titleCommon.setIconSecRight(0);
                                    tvOperate.setVisibility(View.GONE);
                                }
                                else if (demandBean.getState() == 2) {
                                    titleCommon.setIconRight(DemandDetailActivity.this, demandBean.getMasterAvatarUrl());
                                    tvOperate.setText(getResources().getString(R.string.confirm_to_finish));
                                }
                                else if (demandBean.getState() == 3) {
                                    titleCommon.setIconRight(DemandDetailActivity.this, demandBean.getMasterAvatarUrl());
                                    tvOperate.setEnabled(false);
                                    tvOperate.setText(getResources().getString(R.string.finished));
                                }
                            } else {
                                tvOperate.setVisibility(View.GONE);
                            }
                        }
                    }
                }, "main");

            }

            // Not part of the contract. setPresenter uses it to store the presenter on the outer
            // activity rather than on this anonymous view.
            public void bindPresenter(DemandDetailContract.Presenter presenter) {
                DemandDetailActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String msg, ToastCommon.ToastType toastType, int duration) {
                DemandDetailActivity.this.showToast(msg, toastType, duration);
            }

            @Override
            public void onBackPressed() {
                // Routed to the activity's onBackPressed, which calls presenter.setResultData
                // before finishing.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        DemandDetailActivity.this.onBackPressed();
                    }
                }, "main");

            }

            @Override
            public void showLoadTips(final String msg, final boolean canReload) {
                // A null or empty message is ignored, leaving whichever layout was visible
                // unchanged.
                if (!TextUtils.isEmpty(msg)) {
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            llDemandDetail.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);

                            tvLoadState.setText(msg);
                            // The reload link appears only when canReload is true; its click calls
                            // presenter.loadDetail again.
                            tvReload.setVisibility(canReload ? View.VISIBLE : View.GONE);
                        }
                    }, "main");
                }
            }

            @Override
            public void showDialog(String title, String text, String leftStr, String rightStr, boolean cancelable, boolean canceledOnTouchOutside, int flag) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // The parameters are captured by the inner Runnable, which compiles
                        // because they are effectively final.
                        DemandDetailActivity.this.showDialog(title, text, leftStr, rightStr, cancelable, canceledOnTouchOutside, flag);
                    }
                }, "main");
            }

            @Override
            public void showContactPopupWindow(final View anchorView, final String phoneNumber, final int accountType, final String accountId) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        DemandDetailActivity.this.showContactPopupWindow(anchorView, phoneNumber, accountType, accountId);
                    }
                }, "main");

            }
        });


    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, since the lookups search the
        // inflated layout.
        setContentView(R.layout.kkh_demand_detail_activity);

        //设置标题
        titleCommon = (TitleCommon) findViewById(R.id.tcTitle);

        llDemandDetail = (LinearLayout) findViewById(R.id.llDemandDetail);
        //标题
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);//用户头像
        tvName = (TextView) findViewById(R.id.tvName);//用户姓名
        tvCity = (TextView) findViewById(R.id.tvCity);//城市、地区
        tvLoginTime = (TextView) findViewById(R.id.tvLoginTime);//登录时间
        //内容
        tvServerType = (TextView) findViewById(R.id.tvServerType);//服务分类
        tvState = (TextView) findViewById(R.id.tvState);//订单状态
        tvPriceMax = (TextView) findViewById(R.id.tvPriceMax);//预期报价
        tvTitle = (TextView) findViewById(R.id.tvTitle);//标题
        tvContent = (TextView) findViewById(R.id.tvContent);//描述
        tvDemandNumber = (TextView) findViewById(R.id.tvDemandNumber);//需求编号
        tvCheckCount = (TextView) findViewById(R.id.tvCheckCount);//查看次数
        tvRefreshTime = (TextView) findViewById(R.id.tvRefreshTime);//最近刷新时间
        tvButtedTime = (TextView) findViewById(R.id.tvButtedTime);//上次对接时间
        tvFinishedTime = (TextView) findViewById(R.id.tvFinishedTime);//完成时间
        gvImage = (GridViewInsideSV) findViewById(R.id.gvImage);//图片列表
        tvOperate = (TextView) findViewById(R.id.tvOperate);//操作
        //地址
        llAddress = (LinearLayout) findViewById(R.id.llAddress);//打开地图
        tvAddress = (TextView) findViewById(R.id.tvAddress);//详细地址


        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        tvLoadState = (TextView) findViewById(R.id.tvLoadState);
        tvReload = (TextView) findViewById(R.id.tvReload);
    }

    @Override
    public void initStyle() {
        //标题
        titleCommon.setTextContent(mContext.getResources().getString(R.string.demand_detail));
        titleCommon.setIconLeft(R.drawable.kkh_back_icon);

        // The no-data text shares the colour of the avatar border used in updateDetail.
        tvLoadState.setTextColor(mContext.getResources().getColor(R.color.middleblue));
        tvReload.setText(getResources().getString(R.string.click_to_refresh));
    }

    @Override
    public void initData() {
        // Starts loading. The outcome arrives later through updateDetail or showLoadTips, not as a
        // return value.
        presenter.loadDetail();
    }

    @Override
    public void initEvent() {
        //点击返回键
        titleCommon.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides how to leave, and may call back through the view's
                // onBackPressed.
                presenter.onBackPressed();
            }
        });


        //点击右侧按钮
        titleCommon.setOnClickIconRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state 0 test runs before any account check, so in that state the click
                // always opens the apply list. Otherwise, a provider who owns the demand gets a
                // contact popup for the householder, and the owning user gets one for the master.
                // The int passed is the other party's account type, 0 for the householder and 1
                // for the master, matching the provider type tested in updateDetail.
                DemandBean demandBean = presenter.getDemandBean();
                if (demandBean.getState() == 0) {
                    presenter.jumpToApplyList();
                } else if (GlobalState.account.getAccountType() == 1) {
                    if (demandBean.isBelong()) {
                        presenter.showContactPopupWindow(titleCommon.getLlIconRight(), demandBean.getHouseHoldPhoneNumber(), 0, demandBean.getHouseHoldId());
                    }
                } else {
                    if (TextUtils.equals(GlobalState.account.getId(), demandBean.getHouseHoldId())) {
                        presenter.showContactPopupWindow(titleCommon.getLlIconRight(), demandBean.getMasterPhoneNumber(), 1, demandBean.getMasterId());

                    }
                }
            }
        });

        //点击右侧第二个按钮
        titleCommon.setOnClickIconSecRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete confirmation has no body text and cannot be dismissed by back or an
                // outside touch. Only the right button reaches rightClickDialog with
                // DIALOG_FLAG_DELETE.
                showDialog(mContext.getResources().getString(R.string.demand_delete_tips), null, mContext.getResources().getString(R.string.cancel), mContext.getResources().getString(R.string.confirm), false, false, DIALOG_FLAG_DELETE);
            }
        });


        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One handler serves every label set in updateDetail; presenter.operate works out
                // which action applies.
                presenter.operate();
            }
        });

        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadDetail();
            }
        });


        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed as is, so it indexes the same image list the adapter
                // was given.
                presenter.jumpToPreviewPicture(position);
            }
        });

        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed because the field is cleared in onDestroy and the bean
                // may not be loaded when the address row is tapped.
                if (presenter != null) {
                    DemandBean demandBean = presenter.getDemandBean();
                    if (demandBean != null) {
                        Intent intent = new Intent();
                        // The first image, if any, becomes the map marker.
                        List<String> imgList = demandBean.getImgList();
                        // A null or empty image list sends a null marker image rather than
                        // throwing on get(0).
                        intent.putExtra(TargetLocationPresenter.EXTRA_MARKER_IMG_URL, imgList == null || imgList.isEmpty() ? null : imgList.get(0));
                        // The coordinates are parsed again from strings, with the same exceptions
                        // on bad input as in updateDetail.
                        intent.putExtra(TargetLocationPresenter.EXTRA_MARKER_LATITUDE, Double.parseDouble(demandBean.getLatitude()));
                        intent.putExtra(TargetLocationPresenter.EXTRA_MARKER_LONGITUDE, Double.parseDouble(demandBean.getLongitude()));
                        intent.putExtra(TargetLocationPresenter.EXTRA_MARKER_LOCATION_PRECISE, demandBean.getLocationPrecise());
                        intent.setClass(DemandDetailActivity.this, TargetLocationActivity.class);
                        startActivity(intent);

                    }
                }
            }
        });
    }


    @Override
    protected void rightClickDialog(int flag) {
        // The base handling runs first, then the dialog is hidden before the presenter acts on the
        // flag, so the dialog is not left on screen during the request.
        super.rightClickDialog(flag);
        hideDialog();
        if (flag == DIALOG_FLAG_DELETE) {
            presenter.delete();
        } else if (flag == DIALOG_FLAG_APPLY) {
            presenter.toButt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request and result code is forwarded unfiltered; the presenter decides which ones
        // it handles.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter is released and the field nulled, so late calls that check for null
            // skip it.
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    protected void cancelLoadingDialog() {
        super.cancelLoadingDialog();
        if (presenter != null) {
            // When the user cancels the loading dialog, the pending presenter request is cancelled
            // with -1 as the argument.
            presenter.cancelRequest(-1);
        }
    }

    /**
     * Kept so a second call while the popup is showing does not stack another one. Each option
     * click and any touch on the content dismisses it.
     */
    private CommonPopupWindow popupWindow;

    public void showContactPopupWindow(View anchorView, final String phoneNumber, final int accountType, final String accountId) {

        // A new popup is built whenever none exists or the last one is closed. While one is
        // showing, the call does nothing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            // This inflated copy is only measured to size the popup. The builder inflates its own
            // content from the layout id, so this instance is never displayed.
            View view = LayoutInflater.from(this).inflate(R.layout.kkh_contact_select_popup, null);
            CommonUtil.measureView(view);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setContentView(R.layout.kkh_contact_select_popup)
                    .setSize(view.getMeasuredWidth(), view.getMeasuredHeight())
                    .setBackgroundAlpha(0.5f)//弹窗背景灰色
                    .setAnimationStyle(R.style.AnimDown)
                    .setViewInterface(new CommonPopupWindow.ViewInterface() {
                        @Override
                        public void getChildView(View contentView, int layoutResId) {
                            // 操作弹窗里面的控件(注意:弹窗的改变不要影响原来的布局)
                            TextView tvDetail = (TextView) contentView.findViewById(R.id.tvDetail);
                            TextView tvTelePhone = (TextView) contentView.findViewById(R.id.tvTelePhone);
                            TextView tvKouKou = (TextView) contentView.findViewById(R.id.tvKouKou);
                            tvDetail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup is dismissed before acting, so it is not left over
                                    // the next screen or the dialer.
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }

                                    // Opens the demand list filtered to the other party, using the
                                    // id and account type chosen by the right-icon handler.
                                    Intent intent = new Intent(DemandDetailActivity.this, DemandListActivity.class);
                                    intent.putExtra(DemandListPresenter.ACCOUNT_ID_KEY, accountId);
                                    intent.putExtra(DemandListPresenter.ACCOUNT_TYPE_KEY, accountType);
                                    startActivity(intent);
                                }
                            });
                            tvTelePhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }
                                    // Dialling is left to the presenter, which receives the number
                                    // passed in with this popup.
                                    presenter.jumpToTakePhone(phoneNumber);
                                }
                            });
                            tvKouKou.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }
                                    // Chat is opened for the same account type and id used for the
                                    // detail list.
                                    presenter.jumpToChat(accountType, accountId);
                                }
                            });
                            // A touch that reaches the content view itself, not one of the three
                            // clickable rows, dismisses the popup and consumes the event.
                            contentView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }
                                    return true;
                                }
                            });

                        }
                    })
                    .build();

            // The popup drops down directly under the anchor with no offset; the right-icon
            // handler passes the title bar's right icon container as the anchor.
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {

        if (presenter != null) {
            // The result is set before the base call finishes the activity, so the caller receives
            // it. A null presenter after onDestroy skips this step.
            presenter.setResultData();
        }

        super.onBackPressed();
    }

}
