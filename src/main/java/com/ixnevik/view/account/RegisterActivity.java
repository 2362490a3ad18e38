/*
 * Registration screen whose phone, SMS code and password fields feed a RegisterPresenter through
 * getVCode and register; the presenter drives the code button through countdownToRegetVCode. The
 * presenter is stored by the view's setPresenter callback during construction and immediately
 * registers its SMS event handler. It is destroyed in onDestroy, and closing the loading dialog
 * cancels its request.
 */
package com.ixnevik.view.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.account.RegisterContract;
import com.ixnevik.presenter.account.RegisterPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;

public class RegisterActivity extends BaseActivity {

    private RegisterContract.Presenter presenter = null;
    private TitleCommon mTitleCommon = null;

    private EditText etPhoneNumber;
    private EditText etVCode;
    private EditText etPassword;
    private TextView tvGetVCode;
    private TextView tvRegister;


    @Override
    protected void initConfig() {
        super.initConfig();
        new RegisterPresenter(this, new RegisterContract.View() {
            public void storePresenter(RegisterContract.Presenter presenter) {
                RegisterActivity.this.presenter = presenter;
            }
            @Override
            public void showToast(String title, ToastCommon.ToastType type, int duration) {
                RegisterActivity.this.showToast(title, type, duration);
            }
            @Override
            public void countdownToRegetVCode(final String second) {
                // Ignored before initView binds the button, or when no value is given.
                if (tvGetVCode == null || TextUtils.isEmpty(second)) {
                    return;
                }
                // The button updates are handed to ThreadScheduler under "main".
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // "-1" ends the countdown by enabling the button with the vcode_get text.
                        // Any other value keeps it disabled and shows the seconds, so "42" gives
                        // "(42s)".
                        tvGetVCode.setEnabled(TextUtils.equals("-1", second));
                        tvGetVCode.setText(TextUtils.equals("-1", second) ?
                                mContext.getResources().getString(R.string.vcode_get) :
                                "(" + second + "s)");
                    }
                }, "main");
            }
            @Override
            public void showLoadingDialog(String message) {
                RegisterActivity.this.showLoadingDialog(message);
            }
            @Override
            public void hideLoadingDialog() {
                RegisterActivity.this.hideLoadingDialog();
            }

            @Override
            public void onBackPressed() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterActivity.this.onBackPressed();
                    }
                }, "main");
            }
            @Override
            public void setPresenter(RegisterContract.Presenter presenter) {
                storePresenter(presenter);
            }
        });

        // This call has no null check, so it relies on the RegisterPresenter constructor having
        // called setPresenter; otherwise it throws a NullPointerException.
        presenter.registerSmsEventHandler();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_register_activity);
        mTitleCommon = (TitleCommon) findViewById(R.id.tcTitle);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etVCode = (EditText) findViewById(R.id.etVCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvGetVCode = (TextView) findViewById(R.id.tvGetVCode);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
    }

    @Override
    public void initStyle() {
        /* 标题 */
        mTitleCommon.setTextContent(mContext.getResources().getString(R.string.register));
        mTitleCommon.setIconLeft(R.drawable.kkh_back_icon);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mTitleCommon.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onBackPressed();
                }
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Phone and code are trimmed, but the password is passed as typed, so leading
                    // or trailing spaces stay part of it.
                    presenter.register(etPhoneNumber.getText().toString().trim(), etPassword.getText().toString(), etVCode.getText().toString().trim());
                }
            }
        });
        tvGetVCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Requesting a code needs only the trimmed phone number.
                    presenter.getVCode(etPhoneNumber.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            // After this, the null-checked click handlers and the dialog cancel become no-ops.
            presenter = null;
        }
    }

    @Override
    protected void cancelLoadingDialog() {
        super.cancelLoadingDialog();
        if (presenter != null) {
            // Closing the loading dialog also asks the presenter to cancel its request, passing
            // -1.
            presenter.cancelRequest(-1);
        }
    }

}
