/*
 * Resets a forgotten password by phone: getVCode requests an SMS code, and the handler from
 * registerSmsEventHandler receives the outcome and starts a 61-second countdown shown through the
 * view. resetPwd validates phone, new password and code, sends one ResetPwdRequest and reports the
 * server's message as a success or failure toast, leaving the screen only on success. One network
 * handle and one countdown subscription are kept, and each new request or countdown cancels the
 * previous one. destroy() removes the SMS handlers, stops both, and clears view and context.
 */
package com.ixnevik.presenter.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ixnevik.R;
import com.ixnevik.contract.account.ResetPwdContract;
import com.ixnevik.request.account.ResetPwdRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.thread.PollingTask;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.ToastCommon;

import rx.Subscription;

public class ResetPwdPresenter implements ResetPwdContract.Presenter {
	/** view */
	private ResetPwdContract.View view = null;
	/** Context */
	private Context context = null;
	/** NetHandle */
	private NetHandle request = null;
	private Subscription countdownSubscription = null;

	/**  
	 * @description:  creat a new instance
	 *  
	 * @param ctx
	 *            current Activity or Fragment
	 * @param view
	 * 	          view
	 */
	public ResetPwdPresenter(Context ctx, ResetPwdContract.View view) {
		this.context = ctx;

		if (view != null) {
			this.view = view;
			this.view.setPresenter(this);
		}
	}

	@Override
	public void cancelRequest(int requestId) {
		if (request != null) {
			NetScheduler.getInstance().cancel(request);
			request = null;
		}
	}

	@Override
	public void destroy() {
		// 注销短信事件处理器
		SMSSDK.unregisterAllEventHandler();
		// Request and countdown are stopped before view and context are cleared; after that, the
		// wrappers skip the null view.
		cancelRequest(-1);
		cancelCountdown();
		view = null;
		context = null;
	}

	@Override
	public void showToast(final String msg, final ToastCommon.ToastType toastType, final int duration) {
		if(this.view != null) {
			this.view.showToast(msg, toastType, duration);
		}
	}

	@Override
	public void resetPwd(String phone, String newPwd, String vcode) {
		// Validation order is phone, new password, code; the first empty field gets a warning and
		// nothing is sent.
		if (TextUtils.isEmpty(phone)) {
			showToast(context.getResources().getString(R.string.input_phone_number), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(newPwd)) {
			showToast(context.getResources().getString(R.string.input_password), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(vcode)) {
			showToast(context.getResources().getString(R.string.input_vcode), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else {
			if (NetStateController.isConnected()) {
				showLoadingDialog(context.getResources().getString(R.string.tips_submiting));
				// Drops any earlier reset still pending, since the field tracks a single handle.
				cancelRequest(-1);
				request = NetScheduler.getInstance().requestWithPriority(new ResetPwdRequest(phone, newPwd, vcode),
						NetPriority.normal).setCallback(
						new NetHandle.NetReturn() {
							@Override
							public void onSuccessful(Object s) {
								int statusCode = ApiConstants.STATUS_FAILURE;
								String msg = null;

								if (s != null) {
									// Only status and message are read, and no account is
									// expected; a null reply leaves the failure status with a null
									// message.
									Object[] result = (Object[]) s;
									statusCode = (Integer) result[0];
									msg = (String) result[1];
								}
								hideLoadingDialog();
								// Example: a null reply shows the generic failed text as a failure
								// toast, while a success status with a message shows that message
								// as a success toast.
								showToast(msg == null ? ApiConstants.getLoadErrorText(context,
										NetHandle.NetReturn.Error.failed) : msg, statusCode == ApiConstants.STATUS_SUCCESS
										? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE,
										Toast.LENGTH_SHORT);
								// Only success closes the screen, after the toast has been
								// requested.
								if(statusCode == ApiConstants.STATUS_SUCCESS) {
									onBackPressed();
								}
							}

							@Override
							public void onError(NetHandle.NetReturn.Error error, int statusCode) {
								hideLoadingDialog();
								showToast(ApiConstants.getLoadErrorText(context, error), ToastCommon.ToastType.SHOW_FAILURE,
										Toast.LENGTH_SHORT);
							}
						});
			} else {
				showToast(context.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE,
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void getVCode(String phone) {
		if (TextUtils.isEmpty(phone)) {
			showToast(context.getResources().getString(R.string.input_phone_number),
					ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
		} else {
			if (NetStateController.isConnected()) {
				// The SMS handler is what hides this dialog, so registerSmsEventHandler must have
				// run for it to close on reply.
				showLoadingDialog(context.getResources().getString(R.string.tips_receiving));
				SMSSDK.getVerificationCode(AppConfig.phoneCountryCode, phone);
			}  else {
				showToast(context.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE,
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void registerSmsEventHandler() {
		// 注册一个事件回调处理器
		SMSSDK.registerEventHandler(new EventHandler() {
			// event is not checked; every completed event restarts the countdown, and the dialog
			// is hidden either way.
			public void afterEvent(int event, int result, Object data) {
				hideLoadingDialog();
				// 请求成功
				if (result == SMSSDK.RESULT_COMPLETE) {
					cancelCountdown();
					startCountdown();
					showToast(context.getResources().getString(R.string.vcode_send_already),
							ToastCommon.ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
				} else {
					showToast(AppConfig.getVcodeErrorText(context, data), ToastCommon.ToastType.SHOW_FAILURE,
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void startCountdown() {
		// Ticks with delay 0 and period 1000 under a total of 61 * 1000, so the first label is
		// "61" when no time has elapsed yet.
		countdownSubscription = ThreadScheduler.getInstance().schedulePolling(0, 1000,
				new PollingTask(61 * 1000) {
					@Override
					public void onResult(Object result) {
						onCountdownTick((String) result);
					}

					@Override
					public Object compute(long totalDuration, long elapsedDuration) {
						return formatCountdown(totalDuration, elapsedDuration);
					}

					public void onCountdownTick(String result) {
						Logger.log("lhe", "ResetPwdPresenter" + " run format== " + result);
						if (view != null) {
							view.countdownToRegetVCode(result);
						}
						// The view receives "-1" before the poll is cancelled.
						if ("-1".equals(result)) {
							cancelCountdown();
						}
					}

					// Remaining ms become a label: 12300 gives "12", 5600 gives "5", anything
					// under a second gives "0", and below zero gives "-1".
					public String formatCountdown(long totalDuration, long elapsedDuration) {
						String digits = totalDuration + "";
						String countStr = null;
						long remaining = totalDuration - elapsedDuration;
						if (remaining < 0) {
							countStr = "-1";
						} else {
							digits = remaining + "";
							if (digits.length() <= 3) {
								countStr = "0";
							} else {
								int max = 1;
								if (digits.length() > 4) {
									max = 2;
								}
								// Cutting by length: remaining 61000 gives "61", 10000 gives "10"
								// and 9999 gives "9".
								countStr = digits.substring(0, max);
							}
						}
						Logger.log("lhe", "ResetPwdPresenter format remaining== " + remaining + " countStr== " + countStr + "");
						return countStr;
					}
				}, "new_thread");
	}

	private void cancelCountdown() {
		// The field is cleared only when this call unsubscribes, so a subscription that has
		// already ended stays referenced until it is replaced.
		if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
			countdownSubscription.unsubscribe();
			countdownSubscription = null;
		}
	}

	@Override
	public void onBackPressed() {
		if(this.view != null) {
			this.view.onBackPressed();
		}
	}

	@Override
	public void showLoadingDialog(String msg) {
		if (this.view != null) {
			this.view.showLoadingDialog(msg);
		}
	}

	@Override
	public void hideLoadingDialog() {
		if (this.view != null) {
			this.view.hideLoadingDialog();
		}
	}
}
