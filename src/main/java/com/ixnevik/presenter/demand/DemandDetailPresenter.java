/*
 * Drives the demand detail screen. It reads the demand id and the source list position and index
 * from the launching intent. It loads the detail only after server-type data arrives, then
 * forwards every outcome to the view through methods that check for a null view. The netHandle
 * field tracks the request in flight, and destroy cancels it before dropping the view and
 * activity. The actions in operate, toButt, delete and the apply-list result change demandBean in
 * place, set dataChanged as needed and call refreshDetail. setResultData hands the bean and list
 * coordinates back to the launching screen.
 */
package com.ixnevik.presenter.demand;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.bean.DemandApplyBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.callback.OpenIMHelper;
import com.ixnevik.contract.demand.DemandDetailContract;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.request.demand.DeleteRequest;
import com.ixnevik.request.demand.DemandDetailRequest;
import com.ixnevik.request.demand.DemandFinishRequest;
import com.ixnevik.request.demand.DemandRefreshTimeRequest;
import com.ixnevik.request.demand.DemandToButtRequest;
import com.ixnevik.request.demand.DemandToFinishRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.store.DataStore;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.view.demand.DemandApplyListActivity;
import com.ixnevik.view.demand.DemandDetailActivity;
import com.ixnevik.viewcustom.ToastCommon;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the contract's presenter, and the constructor registers it with the view through
 * setPresenter. Each call into the view is guarded because destroy sets view to null while network
 * callbacks may still be pending.
 */
public class DemandDetailPresenter implements DemandDetailContract.Presenter {

//**********************************************属性*********************************************************************

    private Activity activity = null; //当前界面activity

    /**
     * Stays null if the constructor gets a null view, and then every forwarding method does
     * nothing.
     */
    private DemandDetailContract.View view = null;

    /**
     * Built lazily in loadDetail with one LocalMedia per image URL of the bean, in list order. It
     * stays null when no loaded bean had images.
     */
    private List<LocalMedia> mediaList = null; //预览图片数据列表

    /**
     * cancelRequest cancels whatever this holds and clears it. Each request-starting method stores
     * the handle of the request it starts.
     */
    private NetHandle netHandle = null; //网络任务句柄

    /**
     * Null until loadDetail receives a response, and set back to null by a successful delete.
     * operate, toButt, delete and onActivityResult read it without a null check, so they need a
     * loaded bean.
     */
    private DemandBean demandBean = null; //需求详情数据bean

    private String demandId = null; //需求id
    /**
     * Both list fields default to -1 when the intent lacks the extra, and setResultData copies
     * them back unchanged.
     */
    private int listPosition = -1; //需求来源列表元素位置
    private int listIndex = -1; //需求来源列表索引
    /**
     * Set by toButt, finishDemand, completeDemand, delete and an OK apply-list result;
     * refreshDemand leaves it untouched. It chooses the result code in setResultData.
     */
    private boolean dataChanged = false; //需求数据是否改变过

    /**
     * Intent extra keys. The id and list coordinates are read on entry; the bean and coordinates
     * are written on return, and the bean alone goes to the apply list.
     */
    public static final String EXTRA_DEMAND_ID = "demand_id";
    public static final String EXTRA_DEMAND_BEAN = "demand_bean" ;
    public static final String EXTRA_DEMAND_LIST_POSITION = "demand_list_position" ;
    public static final String EXTRA_DEMAND_LIST_INDEX = "demand_list_index" ;

//**********************************************初始化*********************************************************************

    public DemandDetailPresenter(Activity activity, DemandDetailContract.View view) {
        this.activity = activity;
        // The intent is read only here, so the id and list coordinates stay fixed for the
        // presenter's life.
        Intent intent = this.activity.getIntent();
        if(intent != null) {
            demandId = intent.getStringExtra(EXTRA_DEMAND_ID);
            listPosition = intent.getIntExtra(EXTRA_DEMAND_LIST_POSITION, -1);
            listIndex = intent.getIntExtra(EXTRA_DEMAND_LIST_INDEX, -1);
        }
        // A null view is never stored, so the view learns of this presenter during construction or
        // not at all.
        if(view != null) {
            this.view = view;
            this.view.setPresenter(this);
        }
    }

    @Override
    public void cancelRequest(int requestId) {
        // requestId is not read, so any call cancels the single tracked handle; callers pass -1.
        if(netHandle != null) {
            NetScheduler.getInstance().cancel(netHandle);
            netHandle = null;
        }
    }

    @Override
    public void destroy() {
        // Cancels the tracked request first, then drops the view and activity so the
        // view-forwarding methods become no-ops.
        cancelRequest(-1);
        view = null;
        activity = null;
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is left to the view; delete uses this after a successful removal.
        if(view != null) {
            view.onBackPressed();
        }
    }

    @Override
    public void setResultData() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEMAND_BEAN, demandBean);
        intent.putExtra(EXTRA_DEMAND_LIST_POSITION, listPosition);
        intent.putExtra(EXTRA_DEMAND_LIST_INDEX, listIndex);
        // RESULT_OK (-1) is sent only when dataChanged is set, and 1 otherwise, with the same
        // extras either way. After a successful delete the bean extra is null while the code is
        // RESULT_OK.
        if(dataChanged) {
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            activity.setResult(1, intent);
        }
        Logger.log("devlog", "DemandDetailPresenter setResultData");
    }

//****************************************窗口*************************************************************************

    @Override
    public void showToast(String text, ToastCommon.ToastType type, int duration) {
        if(view != null) {
            view.showToast(text, type, duration);
        }
    }

    @Override
    public void showLoadingDialog(String text) {
        if(view != null) {
            view.showLoadingDialog(text);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if(view != null) {
            view.hideLoadingDialog();
        }
    }

    @Override
    public void jumpToPreviewPicture(int idx) {
        // idx indexes mediaList, which follows the bean's image order; mediaList is null if no
        // images were loaded.
        PictureSelector.create(activity).externalPicturePreview(idx, mediaList);
    }

    /**
     * No data is passed here, because the view reads the current bean through getDemandBean. Each
     * change to demandBean therefore comes before this call.
     */
    public void refreshDetail() {
        if(view != null) {
            view.updateDetail();
        }
    }

    @Override
    public DemandBean getDemandBean() {
        return demandBean;
    }

    @Override
    public void jumpToChat(int type, String targetId) {
        OpenIMHelper.getInstance().openChatting(activity, type, targetId);
    }

    @Override
    public void jumpToTakePhone(String phoneNum) {
        CommonUtil.dialPhone(activity, phoneNum);
    }

    @Override
    public void jumpToApplyList() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEMAND_BEAN, demandBean);
        intent.setClass(activity, DemandApplyListActivity.class);
        // Request code 0. An OK result from the apply list comes back through onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void showContactPopupWindow(View anchorView, String phoneNumber, int accountType, String accountId) {
        if(view != null) {
            view.showContactPopupWindow(anchorView, phoneNumber, accountType, accountId);
        }
    }

    @Override
    public void loadDetail() {
        // Without a connection the load stops at once with the no-network tip, shown as
        // reloadable.
        if(NetStateController.isConnected()) {
            // The detail request needs the server-type data, so it starts only inside this
            // callback.
            ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {
                @Override
                public void onConfigResult(ServerTypeData serverTypeData) {
                    if(activity == null) {
                        return; // the screen closed while the types loaded
                    }
                    // Shown as not reloadable while the request runs.
                    showLoadTips(activity.getResources().getString(R.string.tips_loading), false);
                    cancelRequest(-1);
                    // Only account type 1 sends its own id with the request; other account types
                    // send null.
                    netHandle = NetScheduler.getInstance().requestWithPriority(new DemandDetailRequest(
                            demandId,
                            GlobalState.account.getAccountType() == 1 ? GlobalState.account.getId() : null,
                            serverTypeData
                    ), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
                        @Override
                        public void onSuccessful(Object result) {
                            // The result array is [code, message, bean]. A null result keeps
                            // STATUS_FAILURE, so it takes the failure branch.
                            int code = ApiConstants.STATUS_FAILURE;
                            String message = null ;
                            if(result != null) {
                                Object[] results = (Object[]) result;
                                code = (int) results[0];
                                message = (String) results[1];
                                // demandBean takes the third slot even when the code is a failure.
                                demandBean = (DemandBean) results[2];
                            }
                            if (code == ApiConstants.STATUS_SUCCESS) {
                                // A success without a bean shows the server message as reloadable,
                                // or the nothing-found tip if the message is empty.
                                if(demandBean == null) {
                                    showLoadTips(TextUtils.isEmpty(message) ? activity.getResources().getString(R.string.tips_nothing) : message, true);
                                } else {
                                    List<String> imgList = demandBean.getImgList();
                                    int imgListSize = imgList == null ? 0 : imgList.size();
                                    // For example, two image URLs add two LocalMedia entries with
                                    // those paths. A null list adds none and leaves mediaList as
                                    // it was.
                                    for (int i = 0; i < imgListSize; i++) {
                                        LocalMedia localMedia = new LocalMedia();
                                        localMedia.setPath(imgList.get(i));
                                        if (mediaList == null)
                                            mediaList = new ArrayList<LocalMedia>();
                                        mediaList.add(localMedia);
                                    }
                                    refreshDetail();
                                    // The one-time apply-list guide needs account type 0, demand
                                    // state 0 and an account id equal to the bean's household id.
                                    if(GlobalState.account.getAccountType() == 0 && demandBean.getState() == 0 && TextUtils.equals(GlobalState.account.getId(), demandBean.getHouseHoldId())) {
                                        // The flag is stored right after the dialog opens, so the
                                        // guide shows once for as long as the stored preferences
                                        // keep it, not once per screen.
                                        boolean isShownNeedListGuide = DataStore.getInstance().getBoolean("isShownApplyListGuide", false);
                                        if(!isShownNeedListGuide) {
                                            showDialog(null, activity.getResources().getString(R.string.demand_apply_list_guide_tips), null, activity.getResources().getString(R.string.confirm), true, false, DemandDetailActivity.DIALOG_FLAG_APPLY_LIST_GUIDE);
                                            SharedPreferences.Editor editor = DataStore.getInstance().edit() ;
                                            editor.putBoolean("isShownApplyListGuide", true);
                                            // commit writes the flag synchronously before the
                                            // callback returns.
                                            editor.commit();
                                        }
                                    }
                                }
                            } else {
                                // A failure code shows the server message, or the generic
                                // load-failure tip when the message is empty.
                                showLoadTips(TextUtils.isEmpty(message) ? activity.getResources().getString(R.string.tips_load_failure) : message, true);
                            }
                        }

                        @Override
                        public void onError(NetHandle.NetReturn.Error error, int status) {
                            // The tip text is derived from the error type and is shown as
                            // reloadable.
                            showLoadTips(ApiConstants.getLoadErrorText(activity, error), true);
                        }
                    });
                }

                @Override
                public void onErr(NetHandle.NetReturn.Error error, int status) {
                    // Covers the screen closing during the server-type request. The failure tip is
                    // fixed text, not derived from error.
                    if(activity == null) {
                        return;
                    }
                    showLoadTips(activity.getResources().getString(R.string.tips_load_failure), true);
                }
            });
        } else {
            showLoadTips(ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.no_net), true);
        }
    }

    /**
     * canReload is true for terminal outcomes such as failure or an empty result, and false while
     * loading is still in progress.
     */
    private void showLoadTips(String text, boolean canReload) {
        if(view != null) {
            view.showLoadTips(text, canReload);
        }
    }

    @Override
    public void operate() {
        if(NetStateController.isConnected()) {
            // Account type 1: if isBelong is true and the state is 1 it finishes; if isBelong is
            // false and the state is 0 it asks for confirmation. Other account types act only when
            // their id equals the household id: state 0 refreshes and state 2 completes. Any other
            // combination does nothing.
            if(GlobalState.account.getAccountType() == 1) {
                if(demandBean.isBelong()) {
                    if(demandBean.getState() == 1) {
                        cancelRequest(-1);
                        showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
                        finishDemand();
                    }
                }  else {
                    if(demandBean.getState() == 0) {
                        // Only opens a dialog here, and no request starts. DIALOG_FLAG_APPLY
                        // identifies this dialog to the view.
                        showDialog(activity.getResources().getString(R.string.demand_butt_demand_tips), activity.getResources().getString(R.string.demand_end_by_cash_tips), activity.getResources().getString(R.string.cancel), activity.getResources().getString(R.string.confirm), false, false, DemandDetailActivity.DIALOG_FLAG_APPLY);
                    }
                }
            } else {
                if(TextUtils.equals(GlobalState.account.getId(), demandBean.getHouseHoldId())) {
                    if(demandBean.getState() == 0) {
                        cancelRequest(-1);
                        showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
                        refreshDemand();
                    } else if(demandBean.getState() == 2) {
                        cancelRequest(-1);
                        showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
                        completeDemand();
                    }
                }
            }
        } else {
            // With no connection, a warning toast is the only effect.
            showToast(ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.no_net), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showDialog(String title, String text, String leftStr, String rightStr, boolean cancelable, boolean canceledOnTouchOutside, int flag) {
        if(view != null) {
            view.showDialog(title, text, leftStr, rightStr, cancelable, canceledOnTouchOutside, flag);
        }
    }

    @Override
    public void toButt() {
        // Sends the household id and phone, this account's id and phone, and the demand id. The
        // state is not checked here.
        if(NetStateController.isConnected()) {
            cancelRequest(-1);
            showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
            netHandle = NetScheduler.getInstance().requestWithPriority(new DemandToButtRequest(
                    demandBean.getHouseHoldId(),
                    demandBean.getHouseHoldPhoneNumber(),
                    GlobalState.account.getId(),
                    GlobalState.account.getPhoneNumber(),
                    demandBean.getId()
            ), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
                @Override
                public void onSuccessful(Object result) {
                    hideLoadingDialog();
                    int code = ApiConstants.STATUS_FAILURE ;
                    String message = null ;
                    if(result != null) {
                        Object[] results = (Object[]) result;
                        code = (int) results[0];
                        message = (String) results[1];
                    }
                    if(code == ApiConstants.STATUS_SUCCESS) {
                        // On success the bean is marked as this account's and its state is set to
                        // 0. The current account's phone, name, avatar and id become the master
                        // fields, so the view redraws without a reload.
                        dataChanged = true;
                        demandBean.setBelong(true);
                        demandBean.setState(0);
                        demandBean.setMasterPhoneNumber(GlobalState.account.getPhoneNumber());
                        demandBean.setMasterName(GlobalState.account.getName());
                        demandBean.setMasterAvatarUrl(GlobalState.account.getAvatarUrl());
                        demandBean.setMasterId(GlobalState.account.getId());
                        refreshDetail();
                    }
                    // A null message falls back to the generic failed text. The toast type follows
                    // the code, so a failure carrying a server message shows that message as a
                    // failure.
                    showToast(message == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed) : message , code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(NetHandle.NetReturn.Error error, int status) {
                    hideLoadingDialog();
                    showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                }
            });
        } else {
            showToast(ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.no_net), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs only from operate, after the previous request was cancelled and the submitting dialog
     * shown.
     */
    private void finishDemand() {
        netHandle = NetScheduler.getInstance().requestWithPriority(new DemandToFinishRequest(
                demandBean.getHouseHoldId(),
                GlobalState.account.getId(),
                demandBean.getId()), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object result) {
                hideLoadingDialog();
                int code = ApiConstants.STATUS_FAILURE ;
                String message = null ;
                Object[] results = null;
                if(result != null) {
                    // results[2] is read only when the code is STATUS_SUCCESS. That can only happen
                    // with a non-null result, since the code otherwise stays STATUS_FAILURE.
                    results = (Object[]) result;
                    code = (int) results[0];
                    message = (String) results[1];
                }
                if(code == ApiConstants.STATUS_SUCCESS) {
                    dataChanged = true;
                    // On success the state moves from 1 to 2, and the third result slot becomes
                    // the to-finish time.
                    demandBean.setState(2);
                    demandBean.setToFinishTime((String) results[2]);
                    refreshDetail();
                }
                showToast(message == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed) : message , code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(NetHandle.NetReturn.Error error, int status) {
                hideLoadingDialog();
                showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends this account's id, the bean's master id and the demand id. Runs only from operate at
     * state 2 after the cancel and the dialog.
     */
    private void completeDemand() {
        netHandle = NetScheduler.getInstance().requestWithPriority(new DemandFinishRequest(
                GlobalState.account.getId(),
                demandBean.getMasterId(),
                demandBean.getId()), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object result) {
                hideLoadingDialog();
                int code = ApiConstants.STATUS_FAILURE ;
                String message = null ;
                Object[] results = null ;
                if(result != null) {
                    results = (Object[]) result;
                    code = (int) results[0];
                    message = (String) results[1];
                }
                if(code == ApiConstants.STATUS_SUCCESS) {
                    dataChanged = true;
                    // As in finishDemand, results is non-null here because only a non-null result
                    // can change the code to STATUS_SUCCESS. The state moves from 2 to 3.
                    demandBean.setState(3);
                    demandBean.setFinishedTime((String) results[2]);
                    refreshDetail();
                }
                showToast(message == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed) : message , code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(NetHandle.NetReturn.Error error, int status) {
                hideLoadingDialog();
                showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }
        });
    }

    private void refreshDemand() {
        // operate has already shown the submitting dialog, and this call shows the refreshing text
        // next.
        showLoadingDialog(activity.getResources().getString(R.string.refreshing));
        netHandle = NetScheduler.getInstance().requestWithPriority(new DemandRefreshTimeRequest(demandBean.getId(), demandBean.getHouseHoldId()), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object result) {
                hideLoadingDialog();
                int code = ApiConstants.STATUS_FAILURE ;
                String message = null ;
                Object[] results = null ;
                if(result != null) {
                    results = (Object[]) result;
                    code = (int) results[0];
                    message = (String) results[1];
                }
                // Only the refresh time changes, and dataChanged stays as it was. If nothing else
                // changed, setResultData still sends code 1.
                if(code == ApiConstants.STATUS_SUCCESS) {
                    demandBean.setRefreshTime((String) results[2]);
                    refreshDetail();
                }
                showToast(message == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed) : message , code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(NetHandle.NetReturn.Error error, int status) {
                hideLoadingDialog();
                showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void delete() {
        showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
        // Sends this account's id and the demand id.
        netHandle = NetScheduler.getInstance().requestWithPriority(new DeleteRequest(GlobalState.account.getId(), demandBean.getId()), NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object result) {
                hideLoadingDialog();
                int code = ApiConstants.STATUS_FAILURE ;
                String message = null ;
                Object[] results = null ;
                if(result != null) {
                    results = (Object[]) result;
                    code = (int) results[0];
                    message = (String) results[1];
                }
                if(code == ApiConstants.STATUS_SUCCESS) {
                    // The bean is cleared before onBackPressed. If the view calls setResultData
                    // while closing, it returns a null bean with RESULT_OK.
                    demandBean = null;
                    dataChanged = true;
                    onBackPressed();
                }
                // The toast is still shown after onBackPressed has been called.
                showToast(message == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed) : message , code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(NetHandle.NetReturn.Error error, int status) {
                hideLoadingDialog();
                showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public List<String> getImgList() {
        // Null before a bean loads and after a successful delete.
        return demandBean != null ? demandBean.getImgList() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes anything, and then data must carry the chosen apply bean under
        // the apply-list key.
        if(resultCode == Activity.RESULT_OK) {
            dataChanged = true;
            DemandApplyBean applyBean = (DemandApplyBean) data.getSerializableExtra(DemandApplyListPresenter.EXTRA_DEMAND_APPLY_BEAN);
            // Choosing an applicant sets state 1 and copies the applicant's master id, name,
            // avatar, phone and butted time. For example, at state 1 a type-1 account for which
            // isBelong is true can then finish through operate.
            demandBean.setState(1);
            demandBean.setMasterId(applyBean.getMasterId());
            demandBean.setMasterName(applyBean.getMasterName());
            demandBean.setMasterAvatarUrl(applyBean.getAvatarUrl());
            demandBean.setMasterPhoneNumber(applyBean.getPhoneNumber());
            demandBean.setButtedTime(applyBean.getButtedTime());
            refreshDetail();
        }
    }

}
