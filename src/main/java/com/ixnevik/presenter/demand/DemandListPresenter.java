/*
 * Presents one account's demands as tabbed lists keyed by an integer tab index, plus that
 * account's details. The constructor reads the account id, account type and preferred tab from the
 * launching Intent. Every network load runs in two stages: the server type config is fetched
 * through ServerTypeSelectPresenter, then the real request is scheduled on NetScheduler. Its
 * handle is kept so it can be canceled. List callbacks merge each page into demandListMap, mark
 * the tab in dataGotMap, set load-more state and forward results to the view. destroy() cancels
 * every request and nulls activity and view, which most methods then check before acting.
 */
package com.ixnevik.presenter.demand;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.callback.OpenIMHelper;
import com.ixnevik.contract.demand.DemandListContract;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.request.account.DetailRequest;
import com.ixnevik.request.demand.DemandListRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.view.demand.DemandDetailActivity;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PageType: 账号需求列表页面
 */
public class DemandListPresenter implements DemandListContract.Presenter {
    /**
     * Intent extra keys; the first three are read by the constructor and fill accountId,
     * accountType and targetTab.
     */
    public static final String ACCOUNT_ID_KEY = "account_id";
    public static final String ACCOUNT_TYPE_KEY = "account_type";
    public static final String DEMAND_LIST_TAB_KEY = "demand_list_tab";
    public static final String DEMAND_INDEX_KEY = "demand_index";

    /**
     * Both are set to null by destroy(); every method that forwards to the view checks view for
     * null first, so such calls do nothing after destroy.
     */
    private Activity activity = null;
    private DemandListContract.View view = null;

    /* 需求列表信息 */
    private Map<Integer, List<DemandBean>> demandListMap = null;
    /* 网络请求 */
    private Map<Integer, NetHandle> requestHandleMap = null;
    /* 数据是否拉取状态 */
    private Map<Integer, Boolean> dataGotMap = null;
    /**
     * Handle of the single account detail request; cancelRequest(-1), or any value below -1,
     * cancels it.
     */
    private NetHandle accountRequestHandle = null;
    /* 账户信息 */
    private String accountId = null; // ID
    /**
     * Set to -1 when the Intent has no account type extra.
     */
    private int accountType; // 账号类型
    private AccountBean accountBean = null; // 账号信息
    /**
     * -1 means no tab was requested; destroy() resets it to -1.
     */
    private int targetTab = -1;  // 自动选中Tab

    /**
     * activity must be non-null because getIntent() is called on it unconditionally; a null view
     * skips only the setPresenter registration.
     */
    public DemandListPresenter(Activity activity, DemandListContract.View view) {
        this.activity = activity;
        if (view != null) {
            this.view = view;
            this.view.setPresenter(this);
        }

        // 获取页面参数
        Intent intent = this.activity.getIntent();
        // Missing extras leave accountId null and accountType and targetTab at -1.
        if (intent != null) {
            this.accountId = intent.getStringExtra(ACCOUNT_ID_KEY);
            this.accountType = intent.getIntExtra(ACCOUNT_TYPE_KEY, -1);
            this.targetTab = intent.getIntExtra(DEMAND_LIST_TAB_KEY, -1);
        }
    }

    @Override
    public int getTargetTab() {
        // Returns the tab from the Intent, or -1 when none was given.
        return this.targetTab;
    }

    /**
     * set同意陪玩接单列表
     *
     * @param demandBeanList 同意陪玩接单列表
     */
    private void setDemandList(int current, List<DemandBean> demandBeanList) {
        // The map is created lazily, so before the first successful load getDemandList returns
        // null rather than an empty list.
        if (this.demandListMap == null) {
            this.demandListMap = new HashMap<>();
        }
        // Callers usually pass back the same list instance they got from getDemandList, so this
        // mostly makes sure the key exists.
        this.demandListMap.put(current, demandBeanList);
    }

    /**
     * get同意陪玩接单列表
     *
     * @param current 需求状态
     * @return 同意陪玩接单列表
     */
    @Override
    public List<DemandBean> getDemandList(int current) {
        List<DemandBean> demandList = null;
        // Returns the stored list itself, and callers change it in place; returns null for a tab
        // that was never loaded.
        if (this.demandListMap != null && this.demandListMap.containsKey(current)) {
            demandList = this.demandListMap.get(current);
        }
        return demandList;
    }

    @Override
    public void autoRefresh(int current) {
        // Only forwards to the view; this presenter does not start a load here.
        if (this.view != null) {
            this.view.autoRefresh(current);
        }
    }

    /**
     * 申请同意陪玩接单列表
     *
     * @param current   申请同意陪玩接单列表
     * @param indexTime 查询时间索引
     */
    @Override
    public void requestDemandList(final int current, final String indexTime) {
        // When offline, no request is made: the refresh or load-more spinner is stopped and a
        // warning tip is shown.
        if (NetStateController.isConnected()) {
            // Stage one: the server type data must be available before the list request can be
            // built with it.
            ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {

                @Override
                public void onConfigResult(ServerTypeData data) {
                    if (activity == null) {
                        return; // the page closed while the types loaded
                    }
                    // The previous request for this tab is canceled before the new one starts, and
                    // its handle is replaced at setRequestHandle, so each tab tracks only its
                    // newest request.
                    showLoadTips(current, activity.getResources().getString(R.string.tips_loading)); // 展示加载提示
                    cancelRequest(current); // 取消请求

                    // An empty indexTime means a first-page refresh (load type 1); a non-empty one
                    // asks for the page after that index (load type 2).
                    DemandListRequest param = new DemandListRequest(accountType, accountId, current, indexTime, data);
                    NetHandle netHandle = NetScheduler.getInstance().requestWithPriority(param, NetPriority.normal).setCallback(new NetHandle.NetReturn() {

                        @Override
                        public void onSuccessful(Object result) {
                            // 结束刷新视图
                            finishLoad(current, TextUtils.isEmpty(indexTime) ? 1 : 2);

                            // 解析数据
                            int status = ApiConstants.STATUS_FAILURE;
                            Object[] resultData = null;
                            String message = null;
                            if (result != null) {
                                // The result array holds [0] status, [1] message, [2] the page of
                                // DemandBean and [3] the fromDate index. When result is null,
                                // status stays at STATUS_FAILURE.
                                resultData = (Object[]) result;
                                status = (int) resultData[0];
                                message = (String) resultData[1];
                            }

                            // 正常情况
                            if (status == ApiConstants.STATUS_SUCCESS) {
                                // Marked before the lists are merged; onActivityResult relies on
                                // this flag to decide whether a neighbouring tab's list may be
                                // changed.
                                setDataGot(current); // 标记数据已拉取
                                List<DemandBean> demandBeanList = getDemandList(current);
                                // On a refresh the stored list is cleared in place, or created,
                                // before the page is added; on load-more the page is appended.
                                // Example: 20 stored items and a 20-item page give 40 on load-more
                                // but 20 on refresh.
                                if (TextUtils.isEmpty(indexTime)) {
                                    if (demandBeanList == null) {
                                        demandBeanList = new ArrayList<>();
                                    }
                                    demandBeanList.clear();
                                }
                                demandBeanList.addAll((List<DemandBean>) resultData[2]);
                                setDemandList(current, demandBeanList);

                                // 判断是否可以上拉加载
                                if (demandBeanList.size() > 0) {
                                    String fromDate = (String) resultData[3];
                                    if (TextUtils.equals(demandBeanList.get(demandBeanList.size() - 1).getIndexId(), fromDate)) {
                                        setEnableLoad(current, 2, false); //上拉加载失效
                                    } else {
                                        setEnableLoad(current, 2, true); //上拉加载生效
                                    }
                                } else {
                                    setEnableLoad(current, 2, false); //上拉加载失效
                                }
                                updateDemandList(current); // 更新同意陪玩接单列表
                            }

                            // The message is null when result was null or the server sent none, so
                            // the generic failure text is used instead.
                            if (message == null) {
                                message = ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed);
                            }
                            // 显示信息
                            showErrorTips(current, message, status == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE);
                        }

                        @Override
                        public void onError(Error error, int errorCode) {
                            // 结束刷新视图
                            finishLoad(current, TextUtils.isEmpty(indexTime) ? 1 : 2);

                            // 展示异常信息
                            String message = ApiConstants.getLoadErrorText(activity, error);
                            // Transport errors still stop the spinner first, so the list does not
                            // stay in a loading state.
                            showErrorTips(current, message, ToastCommon.ToastType.SHOW_FAILURE);
                        }
                    });
                    setRequestHandle(current, netHandle); // 设置请求Handle
                }

                @Override
                public void onErr(NetHandle.NetReturn.Error error, int code) {
                    // Server type config failed, so no list request was sent; only the error is
                    // shown for this tab.
                    if (activity == null) {
                        return;
                    }
                    String msg = ApiConstants.getLoadErrorText(activity, error);
                    showErrorTips(current, msg, ToastCommon.ToastType.SHOW_FAILURE);
                }
            });
        } else { // 数据失败
            // 结束刷新视图
            finishLoad(current, TextUtils.isEmpty(indexTime) ? 1 : 2);

            // 展示异常信息
            showErrorTips(current, activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_WARN);
        }
    }

    /**
     * 请求账户信息
     */
    @Override
    public void requestAccountInfo() {
        // Uses the same two stages as the list request: server type config first, then the detail
        // request.
        if (NetStateController.isConnected()) {
            ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {
                @Override
                public void onConfigResult(ServerTypeData data) {
                    if (activity == null) {
                        return; // the page closed while the types loaded
                    }
                    // 取消上一次请求
                    cancelRequest(-1);

                    // 更新数据为正在加载状态
                    updateAccountInfo(ApiConstants.NO_ID, activity.getResources().getString(R.string.tips_loading));

                    // 请求账户详情
                    DetailRequest param = new DetailRequest(accountId, accountType, TextUtils.equals(accountId, GlobalState.account.getId()) ? GlobalState.account.getPhoneNumber() : null);
                    // Stored so a later call, or destroy(), can cancel it. The phone number is
                    // sent only when the viewed id equals the logged-in account's id.
                    accountRequestHandle = NetScheduler.getInstance().requestWithPriority(param, NetPriority.normal).setCallback(new NetHandle.NetReturn() {

                        @Override
                        public void onSuccessful(Object result) {
                            int resultCode = ApiConstants.STATUS_FAILURE;
                            String message = null;
                            if (result != null) {
                                Object[] objs = (Object[]) result;
                                // The result array holds [0] status, [1] message and, on success,
                                // [2] the AccountBean.
                                resultCode = (int) objs[0];
                                message = (String) objs[1];

                                // accountBean is replaced only on success; on failure the previous
                                // value is kept and getAccountBean still returns it.
                                if (resultCode == ApiConstants.STATUS_SUCCESS) {
                                    accountBean = (AccountBean) objs[2];
                                    // 更新主界面信息
                                    if (accountType == GlobalState.account.getAccountType() && TextUtils.equals(accountId, GlobalState.account.getId())) {
                                        // the details carry no passwords: the saved login keeps its own
                                        accountBean.setPassword(GlobalState.account.getPassword());
                                        accountBean.setPasswordOrigin(GlobalState.account.getPasswordOrigin());
                                        // The fetched bean replaces the global logged-in account
                                        // only when both type and id match that account, so other
                                        // screens see the fresh details.
                                        GlobalState.account = accountBean;
                                    }
                                }
                            }

                            // The view receives both the code and the text, so it can tell a
                            // failure from a success that came with a message.
                            if (message == null) {
                                // 显示加载失败
                                message = ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed);
                            }
                            // 更新信息
                            updateAccountInfo(resultCode, message);
                        }

                        // Network-level failures are always reported as STATUS_FAILURE, whatever
                        // errorCode says.
                        @Override
                        public void onError(Error error, int errorCode) {
                            // 显示加载失败
                            String message = ApiConstants.getLoadErrorText(activity, error);
                            // 更新信息
                            updateAccountInfo(ApiConstants.STATUS_FAILURE, message);
                        }
                    });
                }

                @Override
                public void onErr(NetHandle.NetReturn.Error error, int code) {
                    if (activity == null) {
                        return;
                    }
                    // 显示加载失败
                    String message = ApiConstants.getLoadErrorText(activity, error);
                    // 更新信息
                    updateAccountInfo(ApiConstants.STATUS_FAILURE, message);
                }
            });
        } else { // 数据失败
            // 显示加载失败
            updateAccountInfo(ApiConstants.STATUS_FAILURE, activity.getResources().getString(R.string.tips_net_problem));
        }
    }

    // 展示错误信息
    private void showErrorTips(int current, String message, ToastCommon.ToastType toastType) {
        // A tab that already shows items keeps them and gets a toast, with the tip area cleared.
        // An empty or unloaded tab shows the message in its tip area instead. Example: a failed
        // load-more on 20 items toasts; a failed first load shows the tip.
        List<DemandBean> demandBeanList = getDemandList(current);
        if (demandBeanList != null && demandBeanList.size() != 0) {
            // 隐藏加载提示
            showLoadTips(current, "");
            // 展示Toast
            showToast(current, message, toastType, Toast.LENGTH_SHORT);
        } else {
            // 展示信息
            showLoadTips(current, message);
        }
    }

    /**
     * 展示加载信息
     *
     * @param current 当前页面类型
     * @param message 提示内容
     */
    @Override
    public void showLoadTips(int current, String message) {
        // The view receives the tab index, so tips go to the right tab even if it is not the
        // visible one.
        if (this.view != null) {
            this.view.showLoadTips(current, message);
        }
    }

    /**
     * 设置网络请求Handle
     *
     * @param current 当前页面类型
     * @param handle  网络请求Handle
     */
    private void setRequestHandle(int current, NetHandle handle) {
        // One handle per tab; a newer request overwrites the older handle, which should already
        // have been canceled.
        if (this.requestHandleMap == null) {
            this.requestHandleMap = new HashMap<>();
        }
        this.requestHandleMap.put(current, handle);
    }

    /**
     * 取消当前页面请求
     *
     * @param current 当前页面类型 账户请求为-1，其它负数为所有请求
     */
    @Override
    public void cancelRequest(int current) {
        // -1 cancels only the account request, 0 or more cancels that tab's request, and any other
        // negative value cancels every tab and the account request. destroy() passes -2 for the
        // last case.
        if (current == -1) {
            if (this.accountRequestHandle != null) {
                NetScheduler.getInstance().cancel(this.accountRequestHandle);
            }
        } else if (current >= 0) {
            if (this.requestHandleMap != null && this.requestHandleMap.containsKey(current)) {
                NetScheduler.getInstance().cancel(this.requestHandleMap.get(current));
            }
        } else {
            if (this.requestHandleMap != null) {
                for (Map.Entry<Integer, NetHandle> handleEntry : this.requestHandleMap.entrySet()) {
                    NetHandle handle = handleEntry.getValue();
                    // Null handles are skipped instead of being passed to the scheduler.
                    if (handle != null) {
                        NetScheduler.getInstance().cancel(handle);
                    }
                }
            }
            if (this.accountRequestHandle != null) {
                NetScheduler.getInstance().cancel(this.accountRequestHandle);
            }
        }
    }

    /**
     * 销毁页面
     */
    @Override
    public void destroy() {
        // Cancels before the handle map is set to null; in the other order the handles would be
        // lost and their callbacks could still arrive.
        cancelRequest(-2); // 取消所有的请求

        // With activity null, the server type callbacks return early, and view-forwarding methods
        // do nothing.
        this.activity = null;
        this.view = null;
        this.requestHandleMap = null;
        this.demandListMap = null;
        this.targetTab = -1;
    }

    @Override
    public void onBackPressed() {
        if (this.view != null) {
            this.view.onBackPressed();
        }
    }

    @Override
    public void showToast(int tab, final String message, final ToastCommon.ToastType toastType, final int duration) {
        // A toast appears only when the view's visible tab equals tab, so results for background
        // tabs do not pop up messages.
        if (this.view != null && this.view.getIndex() == tab) {
            this.view.showToast(message, toastType, duration);
        }
    }

    /**
     * 展示加载框
     *
     * @param message 要展示的信息
     */
    @Override
    public void showLoadingDialog(final String message) {
        if (this.view != null) {
            this.view.showLoadingDialog(message);
        }
    }

    /**
     * 隐藏加载框
     */
    @Override
    public void hideLoadingDialog() {
        if (this.view != null) {
            this.view.hideLoadingDialog();
        }
    }

    @Override
    public void updateViewPager() {
        if (this.view != null) {
            this.view.updateViewPager();
        }
    }

    /**
     * get 账号类型
     *
     * @return 账号类型
     */
    @Override
    public int getAccountType() {
        // Returns -1 when the Intent had no account type.
        return this.accountType;
    }

    /**
     * 更新数据
     *
     * @param current 当前页面类型
     */
    @Override
    public void updateDemandList(int current) {
        if (this.view != null) {
            this.view.updateDemandList(current);
        }
    }

    /**
     * 设置下拉刷新和上拉加载生效状态
     *
     * @param current  当前页面类型
     * @param loadType 加载类型 1-下拉刷新 2-上拉加载
     * @param enable   是否可用
     */
    @Override
    public void setEnableLoad(int current, int loadType, boolean enable) {
        // requestDemandList calls this only with loadType 2, to switch load-more on or off.
        if (this.view != null) {
            this.view.setEnableLoad(current, loadType, enable);
        }
    }

    /**
     * 结束下拉刷新和上拉加载
     *
     * @param current  当前页面类型
     * @param loadType 加载类型 1-下拉刷新 2-上拉加载
     */
    @Override
    public void finishLoad(int current, int loadType) {
        // Called with 1 after a refresh and 2 after a load-more, chosen from whether indexTime was
        // empty.
        if (this.view != null) {
            this.view.finishLoad(current, loadType);
        }
    }

    /**
     * 设置数据已拉取
     *
     * @param current 当前页面类型
     */
    public void setDataGot(int current) {
        // Flags only ever become true; nothing here resets a tab to not loaded, and destroy()
        // leaves this map in place.
        if (this.dataGotMap == null) {
            this.dataGotMap = new HashMap<>();
        }

        this.dataGotMap.put(current, true);
    }

    /**
     * 获取数据是否拉取过
     *
     * @param current 当前页面类型
     * @return 数据是否拉取过
     */
    @Override
    public boolean isDataGot(int current) {
        // A tab with no entry counts as not loaded.
        boolean isDataGot = false;
        if (this.dataGotMap != null && this.dataGotMap.containsKey(current)) {
            isDataGot = this.dataGotMap.get(current);
        }
        return isDataGot;
    }

    /**
     * Activity的Result回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; every result carrying data is handled the same way.
        if (data != null) {
            DemandBean clickDemand = (DemandBean) data.getSerializableExtra(DemandDetailPresenter.EXTRA_DEMAND_BEAN);
            // && binds tighter than ||, so this accepts RESULT_OK, or RESULT_FIRST_USER only when
            // a demand bean came back.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER && clickDemand != null) { //状态变更,RESULT_FIRST_USER刷新列表
                // Both values default to -1; with index -1 the list lookup returns null, so
                // nothing is removed or reinserted.
                int clickDemandPosition = data.getIntExtra(DemandDetailPresenter.EXTRA_DEMAND_LIST_POSITION, -1);
                int index = data.getIntExtra(DemandDetailPresenter.EXTRA_DEMAND_LIST_INDEX, -1);
                final List<DemandBean> demandBeanList = getDemandList(index);

                // 移除条目
                if (demandBeanList != null && clickDemandPosition != -1 && demandBeanList.size() > clickDemandPosition) {
                    // For a demand that belongs to the user, the list item's ToButtTime is copied
                    // onto the returned bean before the old item is removed.
                    if (clickDemand != null && clickDemand.isBelong()) {
                        //时间属性同步
                        clickDemand.setToButtTime(demandBeanList.get(clickDemandPosition).getToButtTime());
                    }
                    demandBeanList.remove(clickDemandPosition);
                }

                // 改变条目
                if (clickDemand != null) {
                    // RESULT_OK means the demand's state changed, so the item leaves this tab and
                    // moves to the next one (index + 1). It is put at the head of that tab only if
                    // the tab has already been loaded, and stored under that tab's key.
                    if (resultCode == Activity.RESULT_OK) { // 状态变更
                        // Stores the list that just lost the item back under its own tab.
                        this.setDemandList(index, demandBeanList);

                        // 更新后一标签页列表信息
                        if (this.isDataGot(index + 1)) {
                            // Only reached when the next tab has loaded, so its list exists; the
                            // changed demand goes to the head of that list.
                            List<DemandBean> nextDemandList = getDemandList(index + 1);
                            nextDemandList.add(0, clickDemand);
                            setDemandList(index + 1, nextDemandList);
                        }

                        // 页面置顶
                        this.setCurrent(index + 1);
                        // 更新标签页信息
                        this.updateDemandList(index + 1);
                    } else if (resultCode == Activity.RESULT_FIRST_USER) { // 状态未变更
                        // 重新插入出来的数据
                        demandBeanList.add(clickDemandPosition, clickDemand);
                        this.setDemandList(index, demandBeanList);
                    }
                }

                // The origin tab is always redrawn, whether the item moved away or was replaced.
                this.updateDemandList(index);

                // 需要展示空数据界面
                if (demandBeanList == null || demandBeanList.size() <= 0) {
                    // If the origin tab is now empty, the empty-list tip is shown.
                    this.showLoadTips(index, this.activity.getResources().getString(R.string.tips_nothing));
                }
            }
        }
    }

    /**
     * 跳转需求详情页面
     *
     * @param fragment 当前Fragment
     * @param index    当前展示标签页界面
     * @param position 点击条目位置
     */
    @Override
    public void jumpDemandDetail(Fragment fragment, int index, int position) {
        List<DemandBean> demandBeanList = getDemandList(index);
        // Clicks beyond the end of the list, or on an unloaded tab, do nothing.
        if (demandBeanList != null && demandBeanList.size() > position) {
            DemandBean clickDemand = demandBeanList.get(position);
            // Any pending notification for this demand is cleared before its details open.
            GlobalState.removeDemandNotice(clickDemand.getId()); // 删除Notification

            // 打开需求详情
            Intent intent = new Intent();
            // The detail screen gets id, position and tab index; onActivityResult reads position
            // and index back from the result Intent.
            intent.putExtra(DemandDetailPresenter.EXTRA_DEMAND_ID, clickDemand.getId());
            intent.putExtra(DemandDetailPresenter.EXTRA_DEMAND_LIST_POSITION, position);
            intent.putExtra(DemandDetailPresenter.EXTRA_DEMAND_LIST_INDEX, index);
            intent.setClass(activity, DemandDetailActivity.class);
            // Request code 0 is used; onActivityResult does not check it.
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 设置标签页
     *
     * @param current 当前展示标签页界面
     */
    @Override
    public void setCurrent(final int current) {
        if (this.view != null) {
            // onActivityResult uses this to jump to the tab a demand moved to.
            this.view.setCurrent(current);
        }
    }

    /**
     * 更新账户信息
     *
     * @param resultCode 更新结果
     * @param message    更新提示
     */
    @Override
    public void updateAccountInfo(int resultCode, String message) {
        if (this.view != null) {
            // Called with ApiConstants.NO_ID and a loading text when the detail request starts,
            // then again with the result.
            this.view.updateAccountInfo(resultCode, message);
        }
    }

    /**
     * 获取账户信息
     *
     * @return 账号信息
     */
    @Override
    public AccountBean getAccountBean() {
        // Null until a detail request succeeds.
        return this.accountBean;
    }

    /**
     * 跳转聊天界面
     *
     * @param accountType 账号类型
     * @param accountId   账号ID
     */
    @Override
    public void jumpToChat(int accountType, String accountId) {
        // Uses the arguments, not this presenter's accountId and accountType, so any account's
        // chat can be opened.
        OpenIMHelper.getInstance().openChatting(this.activity, accountType, accountId);
    }

}
