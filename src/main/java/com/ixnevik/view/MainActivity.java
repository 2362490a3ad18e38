/*
 * Main screen that shows a map with a swipeable gallery of points of interest and a side drawer of
 * account actions. initConfig builds a MainPresenter and gives it an anonymous MainContract.View;
 * that view stores the presenter and posts every UI change through ThreadScheduler under the
 * "main" tag. Clicks on the title, the map buttons, the gallery and the drawer rows are passed to
 * the presenter or start other screens. Results from screens started for a result (request codes 0
 * to 3) go back to the presenter in onActivityResult. Push messages set red dots that the matching
 * drawer rows clear again when tapped.
 */
package com.ixnevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.ixnevik.R;
import com.ixnevik.session.GlobalState;
import com.ixnevik.adapter.demand.DemandPoiAdapter;
import com.ixnevik.adapter.master.MasterPoiAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.bean.PushMessageBean;
import com.ixnevik.callback.OpenIMHelper;
import com.ixnevik.contract.MainContract;
import com.ixnevik.presenter.MainPresenter;
import com.ixnevik.presenter.demand.DemandDetailPresenter;
import com.ixnevik.presenter.demand.DemandListPresenter;
import com.ixnevik.presenter.demand.DemandReleasePresenter;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.tool.AppManager;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.transformer.GalleryItemTransformer;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.view.account.SelfCenterActivity;
import com.ixnevik.view.demand.DemandDetailActivity;
import com.ixnevik.view.demand.DemandListActivity;
import com.ixnevik.view.demand.DemandReleaseActivity;
import com.ixnevik.view.masterApply.MasterOperateActivity;
import com.ixnevik.view.serverType.ServerTypeListOfMasterActivity;
import com.ixnevik.view.serverType.ServerTypeSelectActivity;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

/**
 * Also serves as the map's info-window adapter, so marker bubbles are built by getInfoContents and
 * render below.
 */
public class MainActivity extends BaseActivity implements AMap.InfoWindowAdapter {
    /**
     * 地图相关功能
     */
    private MapView mMapView = null;// 用MapView展示地图
    private Button btMapZoomIn = null;//地图放大功能按钮
    private Button btMapZoomOut = null;//地图缩小功能按钮
    private Button btMLLocate = null;//地图重新定位
    private RecyclerView rvPoiMain = null;//地图上的标签list
    private TitleCommon tcTitle = null;//标题
    private ImageView ivAvatar = null;//头像
    private LinearLayout llAccountInfo = null;//账号信息
    private TextView tvName = null;//名称
    private TextView tvIntroduction = null;//简介
    private LinearLayout llDemandList = null;//需求列表
    private LinearLayout llMessageList = null;//私信列表
    private LinearLayout llIdentificationVerification = null;//身份验证，申请成为大神
    private LinearLayout llServerTypeStateList = null;//服务类型状态列表
    private LinearLayout llFeedBackAndHelp = null;//反馈和帮助
    private LinearLayout llAbout = null;//关于
    private LinearLayout llExitAccount = null;//退出账号
    private DrawerLayout dlMain = null;//抽屉

    private ImageView ivDemandRelease = null;//需求发布
    /**
     * Assigned only through the view's setPresenter callback; onDestroy sets it back to null, so
     * the lifecycle paths check it before use.
     */
    private MainContract.Presenter presenter = null;

    /**
     * Time of the last back press that showed the exit warning; 0 means none yet, so the first
     * press is always far enough from it to warn.
     */
    private long mPressedTime = 0;//应用退出使用

    private GalleryLayoutManager galleryLayoutManager = null;

    /**
     * Red dots for the demand, message, master and server drawer rows; push messages show them and
     * taps on the rows hide them.
     */
    private View vDemandListRp = null;
    private View vMessageListRp = null;
    private View vMasterRp = null;
    private View vServerRp = null;

    private View vLineIdentificationVerification = null;
    private View vLineServerTypeStateList = null;

    /**
     * Built lazily on the first updatePoiAdapter call of each type, then refreshed in place
     * instead of being rebuilt.
     */
    private DemandPoiAdapter mDemandPoiAdapter = null;
    private MasterPoiAdapter masterPoiAdapter = null;

    /**
     * Demand-list tab to open on the next tap of the demand row; set from a push message type 0 to
     * 3 and reset to 0 after that tap.
     */
    private int demandListIndex = 0;

    @Override
    protected void initConfig() {
        super.initConfig();
        // The presenter is expected to hand itself back through setPresenter; every other callback
        // below reads MainActivity.this.presenter.
        new MainPresenter(this,new MainContract.View() {

            @Override
            public void setPresenter(MainContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            public void bindPresenter(MainContract.Presenter presenter){
                MainActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String msg, ToastCommon.ToastType toastType,int duration) {
                MainActivity.this.showToast(msg,toastType,duration);
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void showLoadingDialog(String msg) {
                MainActivity.this.showLoadingDialog(msg);
            }

            @Override
            public void hideLoadingDialog() {
                MainActivity.this.hideLoadingDialog();
            }

            @Override
            public void updateUnreadCount(final String count) {
                // The null check runs before posting; inside the runnable, vMessageListRp is used
                // without its own check.
                if(tcTitle != null) {
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            // A count of exactly "0" clears the title badge and hides the
                            // message-row dot; any other string, such as "3", is shown as the
                            // badge and makes the dot visible.
                            tcTitle.setRedPoint(TextUtils.equals("0",count)?null:count);
                            vMessageListRp.setVisibility(TextUtils.equals("0",count)? View.GONE: View.VISIBLE);
                        }
                    },"main");
                }
            }

            @Override
            public void updateAccountInfo() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the shared GlobalState.account, so that account must be set before
                        // the presenter asks for this refresh.
                        updateAvatar(ivAvatar,GlobalState.account.getAvatarUrl());
                        tvName.setText(GlobalState.account.getName());
                        tvIntroduction.setText(GlobalState.account.getIntroduction());
                    }
                },"main");
            }

            @Override
            public void operateDrawerLayout() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Works as a toggle: the same call closes an open start drawer or opens a
                        // closed one, which is why the drawer-row handlers call it before leaving
                        // the screen.
                        if(dlMain.isDrawerOpen(Gravity.START)) {
                            dlMain.closeDrawers();
                        }else{
                            dlMain.openDrawer(Gravity.START);
                        }
                    }
                },"main");
            }

            @Override
            public void updatePoiAdapter(final int type) {
                // Both the list read and the adapter swap happen inside the posted runnable, so
                // the list used is the presenter's at run time, not at call time.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("lhe","MainActivity updatePoiAdapter");
                        // Only TYPE_DEMAND selects the demand adapter; every other value falls
                        // through to the master adapter.
                        if(type == MainPresenter.TYPE_DEMAND) {
                            // setAdapter is called only when each adapter is first created; later
                            // calls with the same type pass the presenter's current list to
                            // notifyDataSetChanged.
                            if (mDemandPoiAdapter == null) {
                                mDemandPoiAdapter = new DemandPoiAdapter(MainActivity.this,presenter.getDemandList());
                                rvPoiMain.setAdapter(mDemandPoiAdapter);
                                mDemandPoiAdapter.setOnItemClickListener(new DemandPoiAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Logger.debug("lhe","MainActivity onItemClick position== "+position);

                                        // Ignores clicks on a missing list or a stale position,
                                        // for example position 5 when the list now holds 5 items
                                        // (valid indices 0 to 4).
                                        if(presenter.getDemandList() == null || presenter.getDemandList().size() <= position){
                                            return;
                                        }
                                        Intent intent = new Intent(MainActivity.this,DemandDetailActivity.class);
                                        // Passes both the demand id and its list position to the
                                        // detail screen, which is opened with request code 3 so
                                        // its result reaches the presenter.
                                        intent.putExtra(DemandDetailPresenter.EXTRA_DEMAND_ID,presenter.getDemandList().get(position).getId());
                                        intent.putExtra(DemandDetailPresenter.EXTRA_DEMAND_LIST_POSITION,position);
                                        startActivityForResult(intent,3);
                                    }
                                });
                            } else {
                                mDemandPoiAdapter.notifyDataSetChanged(presenter.getDemandList());
                            }
                        }else{
                            // Any type other than MainPresenter.TYPE_DEMAND lands here and fills
                            // the gallery with master entries.
                            if (masterPoiAdapter == null) {
                                masterPoiAdapter = new MasterPoiAdapter(MainActivity.this,presenter.getMasterList());
                                rvPoiMain.setAdapter(masterPoiAdapter);
                                masterPoiAdapter.setOnItemClickListener(new MasterPoiAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Logger.debug("lhe","MainActivity onItemClick position== "+position);

                                        // Same bounds guard as the demand branch, read against the
                                        // master list.
                                        if(presenter.getMasterList() == null || presenter.getMasterList().size() <= position){
                                            return;
                                        }
                                        Intent intent = new Intent(MainActivity.this,DemandListActivity.class);
                                        intent.putExtra(DemandListPresenter.ACCOUNT_ID_KEY,presenter.getMasterList().get(position).getId());
                                        // A master tap opens the demand list for that master's
                                        // account id with account type 1, not the signed-in user's
                                        // own type.
                                        intent.putExtra(DemandListPresenter.ACCOUNT_TYPE_KEY,1);

                                        startActivity(intent);
                                    }
                                });
                            } else {
                                masterPoiAdapter.notifyDataSetChanged(presenter.getMasterList());
                            }
                        }
                    }
                },"main");
            }

            @Override
            public void smoothScrollToPosition(final int position) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        rvPoiMain.smoothScrollToPosition(position);
                    }
                },"main");
            }

            @Override
            public void updateMsgCustom(final PushMessageBean message) {
                // A null message is dropped before anything is posted.
                if(message != null) {
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            // 需求的type状态是 0 1 2 3
                            if(message.getType() >= 0 && message.getType() <= 3 ){
                                // Types 0 to 3 are demand states; the type is kept as the tab
                                // index, so a type 2 message makes the next demand-row tap open
                                // tab 2.
                                demandListIndex = message.getType();
                                vDemandListRp.setVisibility(View.VISIBLE);
                                tcTitle.setSmallRedPointVisibility(View.VISIBLE);
                            }else if(message.getType() == 4){
                                // Type 4 lights the master-application dot and type 5 the
                                // server-type dot; any other type changes nothing.
                                vMasterRp.setVisibility(View.VISIBLE);
                                tcTitle.setSmallRedPointVisibility(View.VISIBLE);
                            }else if(message.getType() == 5){
                                vServerRp.setVisibility(View.VISIBLE);
                                tcTitle.setSmallRedPointVisibility(View.VISIBLE);
                            }
                        }
                    },"main");
                }
            }

            @Override
            public void showDialog(final String title, final String text, final String leftStr, final String rightStr,
                                   final boolean cancelable,final boolean canceledOnTouchOutside, final int flag) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.showDialog(title,text,leftStr,rightStr,cancelable,canceledOnTouchOutside,flag);
                    }
                },"main");
            }
        });
    }

    /**
     * Loads the URL as a circle with a white border sized from drawer_avatar_border_width; the
     * default circle icon is shown while loading and on error.
     */
    private void updateAvatar(ImageView avatarView, String url){
        GlideUtil.display(MainActivity.this, avatarView).circle()
                .border(mContext.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width),mContext.getResources().getColor(R.color.white))
                .placeholder(R.drawable.kkh_default_avatar_circle_icon).error(R.drawable.kkh_default_avatar_circle_icon)
                .load(url);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.kkh_main_activity);
        tcTitle = (TitleCommon) findViewById(R.id.tcTitle);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);

        mMapView = (MapView) findViewById(R.id.mMapView);
        // Passes the saved state to the map view so it can restore itself; the other lifecycle
        // methods below forward to it in the same way.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写

        dlMain = (DrawerLayout) findViewById(R.id.dlMain);
        tvName = (TextView) findViewById(R.id.tvName);
        tvIntroduction = (TextView) findViewById(R.id.tvIntroduction);
        llAccountInfo = (LinearLayout) findViewById(R.id.llAccountInfo);
        btMLLocate = (Button) findViewById(R.id.btMLLocate);
        btMapZoomIn = (Button) findViewById(R.id.btMapZoomIn);
        btMapZoomOut = (Button) findViewById(R.id.btMapZoomOut);
        rvPoiMain = (RecyclerView) findViewById(R.id.rvPoiMain);
        ivDemandRelease = (ImageView) findViewById(R.id.ivDemandRelease);
        llDemandList = (LinearLayout) findViewById(R.id.llDemandList);
        llMessageList = (LinearLayout) findViewById(R.id.llMessageList);
        llIdentificationVerification = (LinearLayout) findViewById(R.id.llIdentificationVerification);
        llServerTypeStateList = (LinearLayout) findViewById(R.id.llServerTypeStateList);
        llFeedBackAndHelp = (LinearLayout) findViewById(R.id.llFeedBackAndHelp);
        llAbout = (LinearLayout) findViewById(R.id.llAbout);
        llExitAccount = (LinearLayout) findViewById(R.id.llExitAccount);

        // Plain Views are enough for the dots and divider lines, since only their visibility is
        // changed.
        vDemandListRp = findViewById(R.id.vDemandListRp);
        vMessageListRp = findViewById(R.id.vMessageListRp);
        vMasterRp = findViewById(R.id.vMasterRp);
        vServerRp = findViewById(R.id.vServerRp);
        vLineIdentificationVerification = findViewById(R.id.vLineIdentificationVerification);
        vLineServerTypeStateList = findViewById(R.id.vLineServerTypeStateList);
    }

    @Override
    public void initEvent() {
        Logger.debug("lhe","MainActivity initEvent");
        //点击列表，出现侧边栏
        tcTitle.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
            }
        });

        //点击头像，跳转到个人中心修改界面
        llAccountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
                // Closes the drawer and opens the self-center screen with request code 0 for the
                // presenter to handle on return.
                startActivityForResult(new Intent(MainActivity.this,SelfCenterActivity.class),0);
            }
        });

        //点击右上角的图标，选择服务类型
        tcTitle.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,ServerTypeSelectActivity.class);
                intent.putExtra(ServerTypeSelectPresenter.SHOW_TOTAL_KEY,true);
                // Asks the selection screen to show its total option and uses request code 1 for
                // the result.
                startActivityForResult(intent,1);
            }
        });

        //点击定位标志，重新定位
        btMLLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-centering is left to the presenter, which owns the map and the location
                // process.
                presenter.startLocation();
            }
        });

        //点击放大标志，地图放大
        btMapZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is flagged first so it can tell this zoom apart from other camera
                // changes before the move is applied.
                presenter.setZoomClick(true);
                presenter.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });

        //点击缩小标志，地图缩小
        btMapZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setZoomClick(true);
                presenter.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });

        // galleryLayoutManager is only created in initStyle, so initStyle must already have run when
        // this line executes, or the call throws a NullPointerException.
        galleryLayoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                Logger.debug("lhe","MainActivity onItemSelected position== "+position);
                // The presenter opens the marker for the selected gallery item and returns it, or
                // null when there is none, in which case the camera stays put.
                Marker marker = presenter.showInfoWindow(position);
                if(marker != null) {
                    // Centers on the marker at the presenter's current zoom, with tilt and bearing
                    // both set to 30.
                    presenter.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(marker.getPosition().latitude,marker.getPosition().longitude)
                            ,presenter.getAMapZoom(),30,30)));
                }
            }
        });

        ivDemandRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,DemandReleaseActivity.class);
                // Opens the release screen in edit mode and expects no result back.
                intent.putExtra(DemandReleasePresenter.EXTRA_OPERATE_TYPE, DemandReleasePresenter.OPERATE_EDIT);
                startActivity(intent);
            }
        });

        llDemandList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();

                Intent intent = new Intent(MainActivity.this,DemandListActivity.class);
                intent.putExtra(DemandListPresenter.ACCOUNT_ID_KEY, GlobalState.account.getId());
                intent.putExtra(DemandListPresenter.ACCOUNT_TYPE_KEY, GlobalState.account.getAccountType());
                // Passes the signed-in account's id and type plus the tab chosen by the last
                // demand push message.
                intent.putExtra(DemandListPresenter.DEMAND_LIST_TAB_KEY, demandListIndex);
                startActivity(intent);

                // Cleared after the start call, so the next tap opens tab 0 unless a new push
                // message sets the index again.
                demandListIndex = 0;
                vDemandListRp.setVisibility(View.GONE);
                tcTitle.setSmallRedPointVisibility(View.GONE);
            }
        });

        llMessageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
                // The conversation list is opened through OpenIMHelper rather than an activity of
                // this package.
                OpenIMHelper.getInstance().openConversationList(MainActivity.this);
            }
        });

        llIdentificationVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
                // A master application needs a precise address first; with none, a warning is
                // shown and the self-center screen is opened, without a request code.
                if(TextUtils.isEmpty(GlobalState.account.getLocationPrecise())){
                    showToast(mContext.getResources().getString(R.string.address_detail_input_first_tips), ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
                    startActivity(new Intent(MainActivity.this,SelfCenterActivity.class));
                }else {
                    // Hides the master dot and the title's small dot, whether or not the demand or
                    // server dots are still showing, then opens the application screen with
                    // request code 2.
                    vMasterRp.setVisibility(View.GONE);
                    tcTitle.setSmallRedPointVisibility(View.GONE);
                    startActivityForResult(new Intent(MainActivity.this, MasterOperateActivity.class), 2);

                }
            }
        });

        llServerTypeStateList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
                // State 0 shows the banned warning and state 1 the ID-card audit warning; any
                // other state clears the server dot and opens the master's server-type list.
                if (GlobalState.account.getState() == 0) {
                    showToast(mContext.getResources().getString(R.string.banned_and_help), ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
                } else if (GlobalState.account.getState() == 1) {
                    showToast(mContext.getResources().getString(R.string.audit_id_card_first), ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
                }else{
                    vServerRp.setVisibility(View.GONE);
                    tcTitle.setSmallRedPointVisibility(View.GONE);
                    startActivity(new Intent(MainActivity.this,ServerTypeListOfMasterActivity.class));
                }
            }
        });

        llFeedBackAndHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
                FeedbackAPI.openFeedbackActivity();
            }
        });

        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
                startActivity(new Intent(MainActivity.this,AboutActivity.class));
            }
        });

        llExitAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.operateDrawerLayout();
                // Flag DIALOG_FLAG_EXIT_ACCOUNT makes the confirm button reach rightClickDialog
                // below; the dialog cannot be cancelled by back or by an outside touch.
                presenter.showDialog(getResources().getString(R.string.confirm_to_exit_account_tips),null,mContext.getResources().getString(R.string.cancel),mContext.getResources().getString(R.string.confirm),false,false,DIALOG_FLAG_EXIT_ACCOUNT);
            }
        });
    }

    /**
     * Dialog flags compared in rightClickDialog; exit uses 0 and upgrade uses 1.
     */
    private final int DIALOG_FLAG_EXIT_ACCOUNT = 0;
    public static final int DIALOG_FLAG_UPGRADE = 1;
    @Override
    protected void rightClickDialog(int flag) {
        super.rightClickDialog(flag);

        // On exit, the IM session is logged out first, and the local account is cleared only in
        // the success callback.
        if(flag == DIALOG_FLAG_EXIT_ACCOUNT){
            OpenIMHelper.getInstance().logout(new IWxCallback() {

                @Override
                public void onSuccess(Object... results) {
                    //注销成功后释放所有的资源
                    OpenIMHelper.getInstance().release();

                    // Runs after the IM resources are released, so the account is not cleared
                    // while the IM session is still active.
                    CommonUtil.exitAccount(mContext);
                }

                @Override
                public void onError(int code, String info) {
                    // The IM error text is shown as given; the account stays signed in.
                    presenter.showToast(info, ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
                }

                @Override
                public void onProgress(int progress) {
                    // Every progress callback asks for the loading dialog with the exiting text.
                    presenter.showLoadingDialog(mContext.getResources().getString(R.string.tips_exiting));
                }

            });
        }else if(flag == DIALOG_FLAG_UPGRADE){
            // The confirm dialog is hidden before the upgrade popup is shown over the drawer
            // layout.
            hideDialog();
            showUpgradePopupWindow(dlMain);
        }
    }

    @Override
    protected void upgradePopupWindowShow() {
        super.upgradePopupWindowShow();
        Logger.debug("lhe","MainActivity upgradePopupWindowShow");
        // Locks the drawer closed while the upgrade popup is up, so a swipe cannot open it
        // underneath.
        dlMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void upgradePopupWindowDismiss() {
        super.upgradePopupWindowDismiss();
        Logger.debug("lhe","MainActivity upgradePopupWindowDismiss");
        // Unlocks the drawer again once the popup is gone.
        dlMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void initData() {
        Logger.debug("lhe","MainActivity initData");
        // Needs the presenter from initConfig and the views from initView; an empty presenter at
        // this point makes both calls fail.
        presenter.updateAccountInfo();

        // The map is handed to the presenter first, and its getAMap result then gets this activity
        // as the info-window adapter.
        presenter.initAMap(mMapView.getMap());
        presenter.getAMap().setInfoWindowAdapter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is paused and resumed with the activity.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view add its own state to the bundle that onCreate later passes back in
        // initView.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        if(mMapView != null) {
            // Both the map view and the presenter are released and set to null, which is why later
            // callbacks check them for null.
            mMapView.onDestroy();
            mMapView = null;
        }
        if(presenter != null){
            // The presenter gets its own chance to release what it holds.
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void initStyle() {
        // Turns off the base activity's back option for this screen.
        setCanBack(false);
        tcTitle.setTextContent(mContext.getResources().getString(R.string.around));
        tcTitle.setIconLeft(R.drawable.kkh_text_list_icon);

        // The gallery layout manager is attached to the POI list here, and initEvent later adds
        // its selection listener.
        galleryLayoutManager = new GalleryLayoutManager(0);
        galleryLayoutManager.attach(rvPoiMain,0);
        galleryLayoutManager.setItemTransformer(new GalleryItemTransformer());

        // Account type 1 hides the demand-release button and shows the master rows and their
        // divider lines; any other type does the reverse.
        if(GlobalState.account.getAccountType() == 1){
            ivDemandRelease.setVisibility(View.GONE);
            llIdentificationVerification.setVisibility(View.VISIBLE);
            llServerTypeStateList.setVisibility(View.VISIBLE);

            vLineIdentificationVerification.setVisibility(View.VISIBLE);
            vLineServerTypeStateList.setVisibility(View.VISIBLE);
        }else{
            ivDemandRelease.setVisibility(View.VISIBLE);
            llIdentificationVerification.setVisibility(View.GONE);
            llServerTypeStateList.setVisibility(View.GONE);

            vLineIdentificationVerification.setVisibility(View.GONE);
            vLineServerTypeStateList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // While the drawer is visible, back only closes it through the presenter's toggle.
        if(dlMain != null && dlMain.isDrawerVisible(Gravity.START)){
            presenter.operateDrawerLayout();
        }else {
            // Two presses within 2000 ms exit: a press at 10000 ms after none warns and stores
            // 10000, and a press at 11500 ms gives a difference of 1500 and exits.
            long mNowTime = System.currentTimeMillis();//获取本次按键时间
            long diffTime = mNowTime - mPressedTime;
            // A difference of exactly 2000 ms does not pass this test, so it exits.
            if (diffTime > 2000) {
                presenter.showToast(mContext.getResources().getString(R.string.tips_exit_app), ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
                mPressedTime = mNowTime;
            } else {
                // Exit goes through AppManager rather than finish, so the whole app is closed.
                AppManager.getInstance().exitApp(mContext);
            }
        }
    }

    /**
     * 使用infoWindow展示adapter
     */
    View infoWindow = null;

    @Override
    public View getInfoContents(Marker marker) {
        // One inflated view is reused for every marker, and render rewrites it on each call.
        if(infoWindow == null) {
            infoWindow = LayoutInflater.from(this).inflate(
                    R.layout.kkh_infowindow_location_precise, null);
        }
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default bubble frame and takes its contents from
        // getInfoContents.
        return null;
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {
        // The root of kkh_infowindow_location_precise must be a TextView, or this cast throws.
        TextView tvLocatePrecise= ((TextView) view);
        String title = marker.getSnippet();
        // A marker with a snippet shows it as the text; one without has the text cleared and
        // hidden.
        if (title != null) {
            tvLocatePrecise.setVisibility(View.VISIBLE);
            tvLocatePrecise.setText(title);
        } else {
            tvLocatePrecise.setVisibility(View.GONE);
            tvLocatePrecise.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code (0 self center, 1 server type, 2 master apply, 3 demand detail) goes
        // to the presenter; after onDestroy nothing is forwarded.
        if(presenter != null){
            presenter.onActivityResult(requestCode,resultCode,data);
        }
    }
}
