/*
 * Keeps one shared instance that loads the service type config and caches it for the selection
 * screen and for other presenters. requestServerTypeList answers at once from the cache, or queues
 * the caller in resultQueue and starts a request whose reply answers and removes every queued
 * caller. attach() binds the current screen and reads whether to offer the "total" choice.
 * destroy() unbinds the screen but keeps the cache and the queue. setResult sends the chosen group
 * and child back to the calling screen.
 */
package com.ixnevik.presenter.serverType;

import static com.ixnevik.session.ApiConstants.STATUS_SUCCESS;
import static com.ixnevik.session.ApiConstants.STATUS_FAILURE;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.contract.serverType.ServerTypeSelectContract;
import com.ixnevik.servertype.ServerTypeListRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetHandle.NetReturn;
import com.ixnevik.tool.net.NetHandle.NetReturn.Error;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.sync.SyncLinkedList;
import com.ixnevik.viewcustom.ToastCommon.ToastType;

/**
 * 
 * <br/> <strong>Application:</strong> ixnevik<br/> <strong>Class:</strong> ServerTypeSelectPresenter.java<br/> <strong>Desc:</strong> 选择服务分类
 * 
 */
public class ServerTypeSelectPresenter implements ServerTypeSelectContract.Presenter {

	/** total select id **/
	public static final int TOTAL_ID = -1;
	/** group select key **/
	public static final String GROUP_SELECT_KEY = "server_type_group_select";
	/** child select key **/
	public static final String CHILD_SELECT_KEY = "server_type_child_select";
	/** show total select key **/
	public static final String SHOW_TOTAL_KEY = "is_show_total_select";
	/**
	 * Created on the first getInstance() call; destroy() does not reset it, so the cache lives as
	 * long as this field.
	 */
	private static ServerTypeSelectPresenter instance = null;
	private Activity activity = null;
	private ServerTypeSelectContract.View view = null;
	private NetHandle request = null;
	/**
	 * Null until the first successful load, and replaced only by a later successful one.
	 */
	private ServerTypeData serverTypeConfig = null;
	/**
	 * Callers waiting on the current load, answered and removed in the order they were added.
	 */
	private SyncLinkedList<ServerTypeResult> resultQueue = new SyncLinkedList<>();
	private boolean showTotal = false;

	public interface ServerTypeResult {

		/**
		 * onConfigResult.
		 *<br/> <strong>Title:</strong><br/><strong>Description:</strong> 返回服务类型配置
		 * @param config
		 */
		void onConfigResult(ServerTypeData config);

		/**
		 * onErr.
		 *<br/> <strong>Title:</strong><br/><strong>Description:</strong> 加载失败
		 * @param error
		 * @param tag
		 */
		void onErr(NetReturn.Error error, int tag);
	}

	public static ServerTypeSelectPresenter getInstance() {
		if (instance == null) {
			instance = new ServerTypeSelectPresenter();
		}
		return instance;
	}

	/**
	 * The activity must be non-null, since its intent is read at once.
	 */
	public void attach(Activity activity, ServerTypeSelectContract.View view) {
		this.activity = activity;
		showTotal = this.activity.getIntent().getBooleanExtra(SHOW_TOTAL_KEY, false);
		if (view != null) {
			this.view = view;
			this.view.setPresenter(this);
		}
	}

	@Override
	public ServerTypeData getServerTypeConfig() {
		return this.serverTypeConfig;
	}

	@Override
	public void showTotalSelect() {
		// The choice is offered only when the SHOW_TOTAL_KEY extra was true at attach.
		if (showTotal) {
			view.showTotalSelect();
		}
	}

	@Override
	public void requestServerTypeList(ServerTypeResult result) {
		this.requestServerTypeList(result, false);
	}

	@Override
	public void requestServerTypeList(ServerTypeResult result, boolean reload) {
		Logger.log("dev", "ServerTypeSelectPresenter requestServerTypeList isReRequest== " + reload);
		// reload forces a new request even when a config is cached.
		if (serverTypeConfig == null || reload) {
			if (NetStateController.isConnected()) {
				if (result != null) {
					// The caller is queued before the older request is cancelled; earlier entries
					// stay queued and are answered by whichever reply drains the queue. Example: A
					// waits, B reloads, and both are called from B's reply.
					resultQueue.add(result);
				}
				cancelRequest(-1);
				// activity can be null when another presenter calls this without a screen
				// attached.
				if (activity != null) {
					showLoadTips(activity.getResources().getString(R.string.tips_loading));
				}
				request = NetScheduler.getInstance().requestWithPriority(new ServerTypeListRequest(), NetPriority.normal).setCallback(new NetReturn() {

					@Override
					public void onSuccessful(Object obj) {
						finishLoad();
						Object[] res = null;
						int code = STATUS_FAILURE;
						String tip = null;
						if (obj != null) {
							res = (Object[]) obj;
							code = (int) res[0];
							tip = (String) res[1];
						}
						// Only code STATUS_SUCCESS replaces the cache. On failure, any previous config
						// stays, and each waiting caller gets analy_err.
						if (code == STATUS_SUCCESS) {
							// success
							serverTypeConfig = (ServerTypeData) res[2];
							while (resultQueue.size() > 0) {
								resultQueue.remove(0).onConfigResult(serverTypeConfig);
							}
							// 更新适配器
							updateAdapter();
						} else {
							// A reply whose code is not success gives each waiter analy_err with
							// tag -1.
							while (resultQueue.size() > 0) {
								resultQueue.remove(0).onErr(Error.analy_err, -1);
							}
						}
						if (activity != null) {
							showErrorTip(tip == null ? ApiConstants.getLoadErrorText(activity, Error.failed) : tip, code == STATUS_SUCCESS ? ToastType.SHOW_SUCCESS : ToastType.SHOW_FAILURE);
						}
					}

					@Override
					public void onError(NetReturn.Error type, int tag) {
						finishLoad();
						// Network errors pass their type and tag through unchanged.
						while (resultQueue.size() > 0) {
							resultQueue.remove(0).onErr(type, tag);
						}
						if (activity != null) {
							showErrorTip(activity.getResources().getString(R.string.tips_load_failure), ToastType.SHOW_FAILURE);
						}
					}
				});
			} else {
				// Without a network only this caller gets no_net; callers already queued keep
				// waiting.
				finishLoad();
				if (result != null) {
					result.onErr(Error.no_net, -1);
				}
				if (activity != null) {
					showErrorTip(activity.getResources().getString(R.string.tips_net_problem), ToastType.SHOW_FAILURE);
				}
			}

		} else if (result != null) {
			// Cached path: the answer is given synchronously and no tip is shown.
			result.onConfigResult(serverTypeConfig);
		}
	}

	private void showErrorTip(String text, ToastType type) {
		// With no cached config the text goes to the load area; otherwise the load tip is cleared
		// and the text is toasted.
		if (serverTypeConfig == null) {
			showLoadTips(text);
		} else {
			showLoadTips("");
			showToast(text, type, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void finishLoad() {
		if (view != null) {
			view.finishLoad(1);
		}
	}

	@Override
	public void autoLoad() {
		if (view != null) {
			view.autoLoad(1);
		}
	}

	@Override
	public void showLoadTips(String text) {
		if (view != null) {
			view.showLoadTips(text);
		}
	}

	@Override
	public void cancelRequest(int requestType) {
		if (request != null) {
			NetScheduler.getInstance().cancel(request);
		}
	}

	@Override
	public void destroy() {
		// Only the screen binding and the total flag are reset; serverTypeConfig and resultQueue
		// survive for the next attach or caller.
		activity = null;
		view = null;
		showTotal = false;
	}

	@Override
	public void onBackPressed() {
		if (view != null) {
			view.onBackPressed();
		}
	}

	@Override
	public void updateAdapter() {
		if (view != null) {
			view.updateAdapter();
		}
	}

	@Override
	public void showToast(String tip, ToastType type, int duration) {
		if (view != null) {
			view.showToast(tip, type, duration);
		}
	}

	@Override
	public void setResult(int groupPosition, int childPosition) {
		Intent intent = new Intent();
		ServerTypeBean groupSelect = null;
		if (groupPosition == TOTAL_ID) {
			groupSelect = new ServerTypeBean(groupPosition + "", activity.getResources().getString(R.string.total));
		} else {
			groupSelect = this.serverTypeConfig.getServerTypes().get(groupPosition);
		}
		intent.putExtra(GROUP_SELECT_KEY, groupSelect);
		// A TOTAL_ID child gets the group position as its id; for example, group 3 with child -1
		// gives id "3". Any other child is looked up under the group's id, then by position.
		intent.putExtra(CHILD_SELECT_KEY, childPosition == TOTAL_ID ? new ServerTypeBean(groupPosition + "", activity.getResources().getString(R.string.total)) : this.serverTypeConfig.getServerTypesByGroup().get(groupSelect.getId()).get(childPosition));
		// Returns RESULT_OK with both beans, then closes the screen through the view.
		activity.setResult(Activity.RESULT_OK, intent);
		onBackPressed();
	}
}
