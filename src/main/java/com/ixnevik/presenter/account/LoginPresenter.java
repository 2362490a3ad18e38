/*
 * Runs the phone-and-password login: after input checks, one LoginRequest is sent, and a
 * successful reply that carries an account is followed by an IM login through OpenIMHelper before
 * the screen moves on. The loading dialog shown before the request stays up through both steps and
 * is hidden by whichever callback ends the flow. The account goes into GlobalState, is saved once
 * the IM login succeeds, and feeds the feedback service's nickname and extra info. View calls go
 * through null-checked wrappers, so after destroy() they no longer reach the view.
 */
package com.ixnevik.presenter.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.callback.OpenIMHelper;
import com.ixnevik.contract.account.LoginContract;
import com.ixnevik.request.account.LoginRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.viewcustom.ToastCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {
	/** View */
	private LoginContract.View view = null;
	/** Context */
	private Context context = null;

	/** Register request code */
	public static final int REQUEST_REGISTER = 0;
	/** Login request flag */
	public static final int REQUEST_LOGIN = REQUEST_REGISTER + 1;
	/** NetHandle */
	private NetHandle request = null;

	/**  
	 * @description:  creat a new instance
	 *  
	 * @param ctx
	 *            current Activity or Fragment
	 * @param view
	 * 	          view
	 */
	public LoginPresenter(Context ctx, LoginContract.View view) {
		this.context = ctx;
		if (view != null) {
			this.view = view;
			this.view.setPresenter(this);
		}
	}

	@Override
	public void login(String phoneNumber, String pwd) {
		// Checks run in order phone, then password; the first empty one shows a warning and
		// nothing is sent.
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast(context.getResources().getString(R.string.input_phone_number), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(pwd)) {
			showToast(context.getResources().getString(R.string.input_password), ToastCommon.ToastType.SHOW_WARN,
					Toast.LENGTH_SHORT);
		} else {
			// When offline, no dialog or request is made; only the network-problem toast is shown.
			if (NetStateController.isConnected()) {
				showLoadingDialog(context.getResources().getString(R.string.tips_logining));
				// Cancels any earlier login still pending before the new handle replaces it, since
				// the field tracks a single request and an overwritten handle could no longer be
				// cancelled.
				cancelRequest(-1);
				request = NetScheduler.getInstance().requestWithPriority(new LoginRequest(phoneNumber, pwd),
						NetPriority.normal).setCallback(
						new NetHandle.NetReturn() {
							@Override
							public void onSuccessful(Object s) {
								int statusCode = ApiConstants.STATUS_FAILURE;
								String msg = null;
								AccountBean account = null;

								if (s != null) {
									// The reply is an array of status code, message and
									// AccountBean in slots 0 to 2; a null reply keeps the failure
									// defaults above.
									Object[] result = (Object[]) s;
									statusCode = (Integer) result[0];
									msg = (String) result[1];
									account = (AccountBean) result[2];
								}
								// Success needs both the success status and an account; otherwise
								// the dialog closes and the server message, or the generic failed
								// text when it is null, is shown.
								if (statusCode == ApiConstants.STATUS_SUCCESS && account != null) {
									GlobalState.account = account;
									// The dialog stays open here and loginIm's callbacks hide it
									// when the IM login ends; the IM id is built from the account
									// type and id, and the account's password is reused.
									loginIm(OpenIMHelper.getInstance().buildChattingId(account
											.getAccountType(), account.getId()), account.getPassword(), msg);
								} else {
									hideLoadingDialog();
									showToast(msg == null ? ApiConstants.getLoadErrorText(context,
											NetHandle.NetReturn.Error.failed) : msg, ToastCommon.ToastType.SHOW_FAILURE,
											Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onError(NetHandle.NetReturn.Error error, int statusCode) {
								// Transport errors end the flow: the dialog closes and
								// ApiConstants turns the error into the toast text.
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

	private void loginIm(String userId, String pwd, final String msg) {
		Logger.log("lhe", "LoginPresenter IMLogin uId== " + userId + " msg== " + msg);
		OpenIMHelper.getInstance().login(userId, pwd, new IWxCallback() {

			@Override
			public void onSuccess(Object... results) {
				Logger.log("lhe", "LoginPresenter mloginCallback Feedback login success");
				hideLoadingDialog();
				// The account is saved only after the IM login succeeds; on IM failure it stays in
				// GlobalState but is not saved here.
				GlobalState.account.saveData();
				if (context == null) {
					return; // the screen closed while the IM login ran
				}
				// Account type 0 picks the house_hold string and any other type the master string,
				// giving a nickname of the form " <type> _ <name>" with a leading space.
				FeedbackAPI.setUserNick((" ") + context.getResources().getString(GlobalState.account.getAccountType()
						== 0 ? R.string.house_hold : R.string.master) + (" _ ") + GlobalState.account.getName());
				try {
					// If a JSONException is thrown, it is ignored and setAppExtInfo is skipped, so
					// no extra info is set.
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("accountId", GlobalState.account.getId());
					jsonObj.put("phoneNumber", GlobalState.account.getPhoneNumber());
					FeedbackAPI.setAppExtInfo(jsonObj);
				} catch (JSONException e) {
				}

				showToast(msg == null ? context.getResources().getString(R.string.login_success) : msg,
						ToastCommon.ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
				// Reaches the same destination as a finished registration reported through
				// onActivityResult.
				jumpToMainView();
			}


			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String info) {
				Logger.log("lhe", "LoginPresenter mloginCallback Feedback login fail info== " + info);
				hideLoadingDialog();
				// An IM failure leaves the user on this screen with the IM error text, or the
				// generic failed text when none is given.
				showToast(info == null ? ApiConstants.getLoadErrorText(context, NetHandle.NetReturn.Error.failed) : info,
						ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void showToast(final String msg, final ToastCommon.ToastType toastType, final int duration) {
		if (this.view != null) {
			this.view.showToast(msg, toastType, duration);
		}
	}

	@Override
	public void cancelRequest(int requestId) {
		// requestId is ignored: the one tracked handle is cancelled and cleared, and with nothing
		// pending the call does nothing.
		if (request != null) {
			NetScheduler.getInstance().cancel(request);
			request = null;
		}
	}

	@Override
	public void destroy() {
		// The pending login is cancelled first; after context and view are cleared, the wrappers
		// see a null view and do nothing.
		cancelRequest(-1);
		this.context = null;
		this.view = null;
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to REQUEST_REGISTER (0) carrying
		// RegisterPresenter.EXTRA_IS_REGISTER set to true goes to the main view; a missing extra
		// counts as false.
		if(resultCode == Activity.RESULT_OK && data != null) {
			if(requestCode == REQUEST_REGISTER && data.getBooleanExtra(RegisterPresenter.EXTRA_IS_REGISTER, false)) {
				jumpToMainView();
			}
		}
	}

	@Override
	public void jumpToMainView() {
		if (this.view != null) {
			this.view.jumpToMainView();
		}
	}

}
