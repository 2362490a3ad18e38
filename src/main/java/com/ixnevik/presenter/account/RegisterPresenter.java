/*
 * Runs sign-up by phone: getVCode asks the SMS SDK for a verification code, and the handler set up
 * by registerSmsEventHandler reports the outcome and starts a 61-second resend countdown shown
 * through the view. register validates phone, password and code, sends one RegisterRequest, and on
 * a reply with an account logs in to IM through OpenIMHelper. When that IM login succeeds, it
 * stores and saves the account, sets feedback user info and finishes with RESULT_OK and
 * EXTRA_IS_REGISTER, which LoginPresenter.onActivityResult reads to go to the main view. destroy()
 * removes the SMS handlers and stops the request and countdown.
 */
package com.ixnevik.presenter.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.callback.OpenIMHelper;
import com.ixnevik.contract.account.RegisterContract;
import com.ixnevik.request.account.RegisterRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.thread.PollingTask;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.ToastCommon;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class RegisterPresenter implements RegisterContract.Presenter {
	/** View */
	private RegisterContract.View view = null;
	/** Activity */
	private Activity activity = null;
	/** NetHandle */
	private NetHandle request = null;
	/** Result extra marking a finished registration */
	public static final String EXTRA_IS_REGISTER = "isRegister";
	/**
	 * Handle of the running countdown poll; each restart cancels the previous one first, so at
	 * most one is kept.
	 */
	private Subscription countdownSubscription = null;

	/**  
	 * @description:  creat a new instance
	 *  
	 * @param activity
	 *            current Activity
	 * @param view
	 * 	          view
	 */
	public RegisterPresenter(Activity activity, RegisterContract.View view) {
		this.activity = activity;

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
		// Stops the pending request and the countdown poll before view and activity are cleared;
		// after that, the wrappers skip the null view.
		cancelRequest(-1);
		cancelCountdown();
		view = null;
		activity = null;
	}

	@Override
	public void getVCode(String phone) {
		if (TextUtils.isEmpty(phone)) {
			showToast(activity.getResources().getString(R.string.input_phone_number),
					ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
		} else {
			if (NetStateController.isConnected()) {
				// In this class, only the handler from registerSmsEventHandler hides this dialog,
				// so that handler has to be registered for the dialog to close on reply.
				showLoadingDialog(activity.getResources().getString(R.string.tips_receiving));
				// AppConfig.phoneCountryCode supplies the country code; the outcome arrives later
				// through the SMS event handler, not from this call.
				SMSSDK.getVerificationCode(AppConfig.phoneCountryCode, phone);
			}  else {
				showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE,
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void register(String phone, String pwd, String vcode) {
		// Fields are checked in order phone, password, code; the first empty one gets a warning
		// toast and nothing is sent.
		if (TextUtils.isEmpty(phone)) {
			showToast(activity.getResources().getString(R.string.input_phone_number), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(pwd)) {
			showToast(activity.getResources().getString(R.string.input_password), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(vcode)) {
			showToast(activity.getResources().getString(R.string.input_vcode), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else {
			if (NetStateController.isConnected()) {
				showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
				// Drops any earlier registration still pending, since only one handle is tracked.
				cancelRequest(-1);
				request = NetScheduler.getInstance().requestWithPriority(new RegisterRequest(phone, pwd, vcode),
						NetPriority.normal).setCallback(
						new NetHandle.NetReturn() {
							@Override
							public void onSuccessful(Object s) {
								int statusCode = ApiConstants.STATUS_FAILURE;
								String msg = null;
								AccountBean account = null;

								if (s != null) {
									// Same reply layout as login: status in slot 0, message in
									// slot 1, AccountBean in slot 2.
									Object[] result = (Object[]) s;
									statusCode = (Integer) result[0];
									msg = (String) result[1];
									account = (AccountBean) result[2];
								}
								if (statusCode == ApiConstants.STATUS_SUCCESS && account != null) {
									GlobalState.account = account;

									// The loading dialog stays up; loginIm's callbacks close it
									// when the IM login ends.
									loginIm(OpenIMHelper.getInstance().buildChattingId(account.getAccountType()
											, account.getId()), account.getPassword(), msg);
								} else {
									hideLoadingDialog();
									// Without the success status and an account, registration ends
									// here with the server message, or the generic failed text
									// when the message is null.
									showToast(msg == null ? ApiConstants.getLoadErrorText(activity,
											NetHandle.NetReturn.Error.failed) : msg, ToastCommon.ToastType.SHOW_FAILURE,
											Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onError(NetHandle.NetReturn.Error error, int statusCode) {
								hideLoadingDialog();
								showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE,
										Toast.LENGTH_SHORT);
							}
						});
			} else {
				showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE,
						Toast.LENGTH_SHORT);
			}
		}
	}

	private void loginIm(String userId, String pwd, final String msg) {
		OpenIMHelper.getInstance().login(userId, pwd, new IWxCallback() {

			@Override
			public void onSuccess(Object... results) {
				Logger.log("lhe", "RegisterPresenter mloginCallback Feedback login success");
				hideLoadingDialog();
				// The account is saved before the activity check, so it persists even if the
				// screen has already closed.
				GlobalState.account.saveData();
				if (activity == null) {
					return; // the screen closed while the IM login ran
				}
				// Same nickname rule as login (type 0 gives house_hold, other types give master),
				// but the separator here is "_ " rather than " _ ".
				FeedbackAPI.setUserNick((" ") + activity.getResources().getString(GlobalState.account.getAccountType
						() == 0 ? R.string.house_hold : R.string.master) + ("_ ") + GlobalState.account.getName());
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("accountId", GlobalState.account.getId());
					jsonObj.put("phoneNumber", GlobalState.account.getPhoneNumber());
					FeedbackAPI.setAppExtInfo(jsonObj);
				} catch (JSONException e) {
				}
				showToast(msg == null ? activity.getResources().getString(R.string.login_success) : msg,
						ToastCommon.ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
				// The result is set before onBackPressed because an Activity result only reaches
				// the caller if it is set before the activity finishes;
				// LoginPresenter.onActivityResult checks this extra.
				Intent result = new Intent();
				result.putExtra(EXTRA_IS_REGISTER, true);
				activity.setResult(Activity.RESULT_OK, result);
				onBackPressed();
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String info) {
				Logger.log("lhe", "RegisterPresenter mloginCallback Feedback login fail info== " + info);
				hideLoadingDialog();
				// On IM failure the account is already in GlobalState but not saved, and the
				// screen stays open.
				showToast(info == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed) : info,
						ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(this.view != null) {
			this.view.onBackPressed();
		}
	}

	@Override
	public void registerSmsEventHandler() {
		// 注册一个事件回调处理器
		SMSSDK.registerEventHandler(new EventHandler() {
			// event is not examined, so any completed SMS event restarts the countdown, and the
			// loading dialog is hidden on success and failure alike.
			public void afterEvent(int event, int result, Object data) {
				hideLoadingDialog();
				// 请求成功
				if (result == SMSSDK.RESULT_COMPLETE) {
					// Cancelling first stops a repeated code request from leaving two polls that
					// both write to the view.
					cancelCountdown();
					startCountdown();
					showToast(activity.getResources().getString(R.string.vcode_send_already),
							ToastCommon.ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
				} else {
					// AppConfig.getVcodeErrorText turns the SDK's data object into the error text.
					showToast(AppConfig.getVcodeErrorText(activity, data), ToastCommon.ToastType.SHOW_FAILURE,
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void showToast(final String msg, final ToastCommon.ToastType toastType, final int duration) {
		if(this.view != null) {
			this.view.showToast(msg, toastType, duration);
		}
	}

	private void startCountdown() {
		// Polls with delay 0 and period 1000 under a total of 61 * 1000 on the "new_thread"
		// target; compute builds each label and onResult hands it to onCountdownTick.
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
						Logger.log("lhe", "RegisterPresenter run" + " format== " + result);
						if (view != null) {
							view.countdownToRegetVCode(result);
						}
						// The "-1" label still reaches the view before the poll is cancelled, so
						// the view can react to the end.
						if ("-1".equals(result)) {
							cancelCountdown();
						}
					}

					public String formatCountdown(long totalDuration, long elapsedDuration) {
						// Turns the remaining ms into a seconds label by cutting digits. Five
						// digits keep two (45300 gives "45"), four keep one (9400 gives "9"),
						// three or fewer give "0" (700), and a negative remainder gives "-1".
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
								// With a total of 61000, a remaining 61000 gives "61", 10000 gives
								// "10" and 9999 gives "9".
								countStr = digits.substring(0, max);
							}
						}
						Logger.log("lhe", "RegisterPresenter" + " format remaining== " + remaining + " countStr== " + countStr + "");
						return countStr;
					}
				}, "new_thread");
	}

	private void cancelCountdown() {
		// The field is cleared only when this call unsubscribes; a subscription that has already
		// ended stays referenced until the next start overwrites it.
		if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
			countdownSubscription.unsubscribe();
			countdownSubscription = null;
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
