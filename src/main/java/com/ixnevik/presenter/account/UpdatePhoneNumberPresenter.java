/*
 * Requests SMS verification codes through SMSSDK, using the country code from AppConfig, and
 * reports each outcome to the view via cbGetVCode. Results from the SDK arrive through the handler
 * installed by registerSmsEventHandler, so that method must be called before getVCode. destroy
 * unregisters the SDK handlers before dropping the view and context.
 */
package com.ixnevik.presenter.account;

import android.content.Context;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ixnevik.R;
import com.ixnevik.contract.account.UpdatePhoneNumberContract;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;

public class UpdatePhoneNumberPresenter implements UpdatePhoneNumberContract.Presenter {
    private UpdatePhoneNumberContract.View view = null;
    private Context context = null;

    private NetHandle smsRequest = null;

    public UpdatePhoneNumberPresenter(Context context, UpdatePhoneNumberContract.View view) {
        this.context = context;
        if (view != null) {
            this.view = view;

            this.view.setPresenter(this);
        }
    }

    @Override
    public void cancelRequest(int requestType) {
        if (smsRequest != null) {
            NetScheduler.getInstance().cancel(smsRequest);
            smsRequest = null;
        }
    }

    @Override
    public void destroy() {
        //注销
        SMSSDK.unregisterAllEventHandler();

        cancelRequest(-1);

        view = null;
        context = null;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void updatePhoneNumber(String account, String oldPhoneNumber, String newPhoneNumber) {

    }

    @Override
    public void getVCode(String phoneNumber) {
        if (NetStateController.isConnected()) {
            // The outcome is not returned here; it comes back through afterEvent.
            SMSSDK.getVerificationCode(AppConfig.phoneCountryCode, phoneNumber);
        } else {
            // Offline: the failure is reported at once and the SDK is not called.
            notifyVCodeResult(false, context.getResources().getString(R.string.tips_net_problem));
        }
    }

    @Override
    public void registerSmsEventHandler() {
        //发送验证码结果回调
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Any result other than RESULT_COMPLETE counts as a failure, with its text built
                // by AppConfig from the SDK data.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    notifyVCodeResult(true, context.getResources().getString(R.string.vcode_send_already));
                } else {
                    notifyVCodeResult(false, AppConfig.getVcodeErrorText(context
                            , data));
                }
            }
        });
    }

    /**
     * Does nothing once the view has been cleared.
     */
    private void notifyVCodeResult(boolean result, String tip) {
        if (view != null) {
            view.cbGetVCode(result, tip);
        }
    }
}
