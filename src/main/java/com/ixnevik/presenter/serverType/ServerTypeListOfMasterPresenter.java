/*
 * Shows the master's paged list of service type applications. requestList first gets the service
 * type config from the shared ServerTypeSelectPresenter instance, then requests one page with it.
 * An empty lastId marks a first-page load that replaces the list and finishes load type 1, while
 * any other value appends the page and finishes type 2. Changes made on the apply or edit screen
 * return through onActivityResult and patch applyList in place without reloading. Tips go to the
 * load area while the list is empty and to a toast otherwise.
 */
package com.ixnevik.presenter.serverType;

import static com.ixnevik.session.ApiConstants.STATUS_SUCCESS;
import static com.ixnevik.session.ApiConstants.STATUS_FAILURE;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.bean.ServerTypeApplyBean;
import com.ixnevik.contract.serverType.ServerTypeListOfMasterContract;
import com.ixnevik.servertype.ServerTypeListOfMasterRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetHandle.NetReturn;
import com.ixnevik.tool.net.NetHandle.NetReturn.Error;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.viewcustom.ToastCommon.ToastType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <br/> <strong>Application:</strong> ixnevik<br/> <strong>Class:</strong> ServerTypeListOfMasterPresenter.java<br/> <strong>Desc:</strong> 大师-申请服务类型列表
 * 
 */
public class ServerTypeListOfMasterPresenter implements ServerTypeListOfMasterContract.Presenter {

	private Activity activity = null;
	private ServerTypeListOfMasterContract.View view = null;
	/**
	 * Null until the first reply or the first added application; the view reads it through
	 * getApplyList().
	 */
	private List<ServerTypeApplyBean> applyList = null;
	/**
	 * Handle of the current page request; cancelRequest cancels and clears it, ignoring
	 * requestType.
	 */
	private NetHandle request = null;

	public ServerTypeListOfMasterPresenter(Activity activity, ServerTypeListOfMasterContract.View view) {
		this.activity = activity;
		if (view != null) {
			this.view = view;
			this.view.setPresenter(this);
		}
	}

	@Override
	public void cancelRequest(int requestType) {
		if (request != null) {
			NetScheduler.getInstance().cancel(request);
			request = null;
		}
	}

	@Override
	public void destroy() {
		cancelRequest(-1);
		this.view = null;
		this.activity = null;
	}

	@Override
	public void onBackPressed() {
		if (view != null) {
			view.onBackPressed();
		}
	}

	@Override
	public void showToast(String tip, ToastType type, int duration) {
		if (view != null) {
			view.showToast(tip, type, duration);
		}
	}

	@Override
	public void updateAdapter() {
		if (view != null) {
			view.updateAdapter();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == Activity.RESULT_OK) {
			// The operate type and the changed bean are read from extras keyed by
			// ServerTypeOperatePresenter constants; -1 is the operate type used when the extra is
			// absent.
			updateApplyList(data.getIntExtra(ServerTypeOperatePresenter.EXTRA_OPERATE_TYPE, -1), (ServerTypeApplyBean) data.getSerializableExtra(ServerTypeOperatePresenter.EXTRA_APPLY_BEAN));
			updateAdapter();
			// Removing the last entry brings back the empty tip.
			if (applyList == null || applyList.size() <= 0) {
				showLoadTips(activity.getResources().getString(R.string.tips_nothing));
			}
		}
	}

	/**
	 * updateApplyList.
	 *<br/> <strong>Title:</strong><br/><strong>Description:</strong> 更新申请列表(1: 添加, 2: 更新, 其他: 删除)
	 * @param operateType
	 * @param bean
	 */
	private void updateApplyList(int operateType, ServerTypeApplyBean bean) {
		// Only an apply can create the list; modify or delete on a null list does nothing.
		if (applyList == null && operateType != ServerTypeOperatePresenter.OPERATE_TYPE_APPLY) {
			return;
		}
		if (bean == null) {
			return;
		}
		if (operateType == ServerTypeOperatePresenter.OPERATE_TYPE_APPLY) {
			if (applyList == null) {
				applyList = new ArrayList<>();
			}
			// New applications go to the top of the list.
			applyList.add(0, bean);
			return;
		}
		// Matches by id and handles only the first match; a modify puts the new bean back at the
		// same index, and any other type just removes it. Example: [a, b, c] with a modified b
		// gives [a, b', c], while a delete gives [a, c]; with no id match the list is unchanged.
		for (int i = 0; i < applyList.size(); i++) {
			if (applyList.get(i).getId().equals(bean.getId())) {
				applyList.remove(i);
				if (operateType == ServerTypeOperatePresenter.OPERATE_TYPE_MODIFY) {
					applyList.add(i, bean);
				}
				break;
			}
		}
	}

	@Override
	public void setEnableLoad(int loadType, boolean enable) {
		if (view != null) {
			view.setEnableLoad(loadType, enable);
		}
	}

	@Override
	public void requestList(final String accountId, final int limit, final String lastId) {
		if (NetStateController.isConnected()) {
			// The config is obtained first, from cache or by loading, because the list request
			// needs it.
			ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {

				@Override
				public void onConfigResult(ServerTypeData config) {
					if (activity == null) {
						return; // the screen closed while the types loaded
					}
					// Any older page request is cancelled before the new handle is stored.
					cancelRequest(-1);
					// The loading tip appears only when there is nothing on screen yet.
					if (applyList == null || applyList.size() == 0) {
						showLoadTips(activity.getResources().getString(R.string.tips_loading));
					}
					request = NetScheduler.getInstance().requestWithPriority(new ServerTypeListOfMasterRequest(accountId, limit, lastId, config), NetPriority.normal).setCallback(new NetReturn() {

						@Override
						public void onSuccessful(Object obj) {
							finishLoad(TextUtils.isEmpty(lastId) ? 1 : 2);
							Object[] res = null;
							int code = STATUS_FAILURE;
							String tip = null;
							if (obj != null) {
								res = (Object[]) obj;
								code = (int) res[0];
								tip = (String) res[1];
								// Clearing and appending happen whenever a reply object exists,
								// whatever its code, and res[2] is appended in every such case.
								if (TextUtils.isEmpty(lastId)) {
									if (applyList == null) {
										applyList = new ArrayList<>();
									}
									applyList.clear();
								}
								applyList.addAll((List<ServerTypeApplyBean>) res[2]);

								// When the last item's id equals res[3], loading more (type 2) is
								// turned off; an empty list also turns it off.
								if (applyList.size() > 0) {
									String finalId = (String) res[3];
									if (TextUtils.equals(applyList.get(applyList.size() - 1).getId(), finalId)) {
										setEnableLoad(2, false);
									} else {
										setEnableLoad(2, true);
									}
								} else {
									setEnableLoad(2, false);
								}
							}
							if (code == STATUS_SUCCESS) {
								// success
								updateAdapter();
							}
							// A tip is shown on success too, with the success type; a null tip
							// falls back to the failed text even then.
							showListTip(tip == null ? ApiConstants.getLoadErrorText(activity, Error.failed) : tip, code == STATUS_SUCCESS ? ToastType.SHOW_SUCCESS : ToastType.SHOW_FAILURE);
						}

						@Override
						public void onError(NetReturn.Error type, int tag) {
							finishLoad(TextUtils.isEmpty(lastId) ? 1 : 2);
							showListTip(ApiConstants.getLoadErrorText(activity, type), ToastType.SHOW_FAILURE);
						}
					});
				}

				@Override
				public void onErr(Error error, int tag) {
					if (activity == null) {
						return;
					}
					finishLoad(TextUtils.isEmpty(lastId) ? 1 : 2);
					showListTip(activity.getResources().getString(R.string.tips_load_failure), ToastType.SHOW_FAILURE);
				}
			});
		} else {
			// Without a network the spinner is still ended, and the tip is skipped once activity
			// has been cleared.
			finishLoad(TextUtils.isEmpty(lastId) ? 1 : 2);
			if (activity != null) {
				showListTip(activity.getResources().getString(R.string.tips_net_problem), ToastType.SHOW_WARN);
			}
		}
	}

	private void showListTip(String text, ToastType toastType) {
		// An empty list shows the text in the load area; otherwise the load tip is cleared and the
		// text is toasted.
		if (applyList == null || applyList.size() == 0) {
			showLoadTips(text);
		} else {
			showLoadTips("");
			showToast(text, toastType, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void showLoadTips(String text) {
		if (view != null) {
			view.showLoadTips(text);
		}
	}

	@Override
	public void autoLoad() {
		if (view != null) {
			view.autoLoad(1);
		}
	}

	@Override
	public void finishLoad(int loadType) {
		if (view != null) {
			view.finishLoad(loadType);
		}
	}

	@Override
	public List<ServerTypeApplyBean> getApplyList() {
		return applyList;
	}

}
