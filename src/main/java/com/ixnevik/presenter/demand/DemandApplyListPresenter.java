/*
 * Lists the applications made for one demand, taken from the launching intent, and lets the user
 * butt one applicant. The list load first asks ServerTypeSelectPresenter for the server-type data
 * and only then sends ApplyListRequest; a successful reply replaces applyList and refreshes the
 * adapter. butt sends ButtRequest, stamps the returned butted time on the bean and returns it to
 * the caller with RESULT_OK. Errors appear as inline tips while the list is empty and as toasts
 * otherwise. Load and submit use separate handles, selected by cancelRequest.
 */
package com.ixnevik.presenter.demand;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.bean.DemandApplyBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.contract.demand.DemandApplyListContract;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.request.demand.ApplyListRequest;
import com.ixnevik.request.demand.ButtRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.List;

public class DemandApplyListPresenter implements DemandApplyListContract.Presenter {
    /**
     * Result extra that carries the butted DemandApplyBean back to the caller.
     */
    public static final String EXTRA_DEMAND_APPLY_BEAN = "demand_apply_bean";

    private Activity activity = null;
    private DemandApplyListContract.View view = null;

    private NetHandle loadRequest = null;
    private NetHandle submitRequest = null;

    /**
     * Read once in the constructor; both requests use demand.getId(), so the intent must carry
     * this bean.
     */
    private DemandBean demand;

    private List<DemandApplyBean> applyList;

    public DemandApplyListPresenter(Activity activity, DemandApplyListContract.View view) {
        this.activity = activity;

        Intent intent = this.activity.getIntent();
        if (intent != null) {
            demand = (DemandBean) intent.getSerializableExtra(DemandDetailPresenter.EXTRA_DEMAND_BEAN);
        }

        if (view != null) {
            this.view = view;

            this.view.setPresenter(this);
        }
    }

    @Override
    public void showToast(String text, ToastCommon.ToastType type, int duration) {
        if (view != null) {
            view.showToast(text, type, duration);
        }
    }

    @Override
    public void showLoadingDialog(String text) {
        if (view != null) {
            view.showLoadingDialog(text);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (view != null) {
            view.hideLoadingDialog();
        }
    }

    @Override
    public void applyListRequest() {
        if (NetStateController.isConnected()) {
            // The apply list is requested only inside the server-type success callback; if that
            // lookup fails, the list is not loaded.
            ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {
                @Override
                public void onConfigResult(ServerTypeData configResult) {
                    if (activity == null) {
                        return; // the screen closed while the types loaded
                    }
                    // Placeholder tip shown during the load; showLoadError replaces or clears it
                    // when the reply comes.
                    showLoadTips(activity.getResources().getString(R.string.tips_loading));

                    loadRequest = NetScheduler.getInstance().requestWithPriority(new ApplyListRequest(demand.getId()), NetPriority.normal)
                            .setCallback(new NetHandle.NetReturn() {
                        @Override
                        public void onSuccessful(Object object) {
                            // Every outcome calls finishLoad(1), so the load indicator for type 1
                            // always stops.
                            finishLoad(1);

                            int code = ApiConstants.STATUS_FAILURE;
                            String msg = null;
                            Object result = null;
                            if (object != null) {
                                result = object;
                                // Reply layout: [0] status code, [1] message, [2] the list on
                                // success.
                                code = (int) ((Object[])result)[0];
                                msg = (String) ((Object[])result)[1];
                            }

                            // The list is replaced only on STATUS_SUCCESS. On failure the previous list
                            // stays and decides how showLoadError shows the message.
                            if (code == ApiConstants.STATUS_SUCCESS) {
                                // The list is stored by reference and the view is refreshed
                                // through updateAdapter.
                                applyList = (List<DemandApplyBean>) ((Object[])result)[2];

                                updateAdapter();
                            }

                            // Also runs on success with SHOW_SUCCESS. A non-empty new list clears
                            // the tip and toasts the message; an empty one shows the message as
                            // the tip.
                            showLoadError(msg == null?ApiConstants.getLoadErrorText(activity, Error.failed):msg, code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE);
                        }

                        @Override
                        public void onError(Error error, int requestType) {
                            finishLoad(1);
                            showLoadError(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE);
                        }
                    });
                }

                @Override
                public void onErr(NetHandle.NetReturn.Error error, int requestType) {
                    if (activity == null) {
                        return;
                    }
                    // The same failure path as a failed list request.
                    finishLoad(1);
                    showLoadError(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE);
                }
            });
        } else {
            // Offline uses SHOW_WARN rather than SHOW_FAILURE.
            finishLoad(1);
            showLoadError(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_WARN);
        }
    }

    @Override
    public void updateAdapter() {
        if (view != null) {
            view.updateAdapter();
        }
    }

    private void showLoadError(String text, ToastCommon.ToastType type) {
        // With a null or empty list the text goes into the tip area. With, for example, three
        // items the tip is cleared and the text is shown as a toast.
        if (applyList == null || applyList.size() == 0) {
            showLoadTips(text);
        } else {
            showLoadTips("");
            showToast(text, type, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showLoadTips(String text) {
        if (view != null) {
            view.showLoadTips(text);
        }
    }

    @Override
    public List<DemandApplyBean> getApplyList() {
        return applyList;
    }

    @Override
    public void butt(DemandApplyBean applyBean) {
        if (NetStateController.isConnected()) {
            showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));

            // Needs a logged-in GlobalState.account and the demand from the intent; the applicant
            // is identified by its master id.
            submitRequest = NetScheduler.getInstance().requestWithPriority(new ButtRequest(GlobalState.account.getId(), applyBean.getMasterId(), demand.getId()), NetPriority.normal)
                    .setCallback(new NetHandle.NetReturn() {
                @Override
                public void onSuccessful(Object object) {
                    hideLoadingDialog();

                    int code = ApiConstants.STATUS_FAILURE;
                    String msg = null;
                    Object result = null;
                    if (object != null) {
                        result = object;
                        code = (int) ((Object[])result)[0];
                        msg = (String) ((Object[])result)[1];
                    }

                    if (code == ApiConstants.STATUS_SUCCESS) {
                        Intent intent = new Intent();

                        // The server's butted time at index 2 is written into the same bean the
                        // caller passed in, before it is put into the result intent.
                        applyBean.setButtedTime((String) ((Object[])result)[2]);

                        intent.putExtra(EXTRA_DEMAND_APPLY_BEAN, applyBean);

                        activity.setResult(Activity.RESULT_OK, intent);

                        // The result is set before the view goes back; the toast below still goes
                        // to the view if it is set.
                        onBackPressed();
                    }

                    showToast(msg == null?ApiConstants.getLoadErrorText(activity, Error.failed):msg, code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(Error error, int requestType) {
                    hideLoadingDialog();
                    showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                }
            });
        } else {
            showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void cancelRequest(int requestType) {
        // -1 cancels both handles, 2 cancels the submit, and any other value, such as 1, cancels
        // the load.
        if (requestType == -1) {
            cancelHandle(loadRequest);
            cancelHandle(submitRequest);
        } else {
            cancelHandle(requestType == 2 ? submitRequest : loadRequest);
        }
    }

    /**
     * The fields are not cleared, so a later call may pass a finished handle to the scheduler
     * again.
     */
    private void cancelHandle(NetHandle handle) {
        if (handle != null) {
            NetScheduler.getInstance().cancel(handle);
        }
    }

    @Override
    public void destroy() {
        // Cancels both requests before view and activity are dropped; the server-type callbacks
        // return early once activity is null.
        cancelRequest(-1);

        view = null;
        activity = null;
    }

    @Override
    public void onBackPressed() {
        if (view != null) {
            view.onBackPressed();
        }
    }

    /**
     * requestType is passed through unchanged; this class uses 1 for the list load.
     */
    @Override
    public void setEnableLoad(int requestType, boolean enable) {
        if (view != null) {
            view.setEnableLoad(requestType, enable);
        }
    }

    @Override
    public void finishLoad(int requestType) {
        if (view != null) {
            view.finishLoad(requestType);
        }
    }

    @Override
    public void autoLoad(int requestType) {
        if (view != null) {
            view.autoLoad(requestType);
        }
    }
}
