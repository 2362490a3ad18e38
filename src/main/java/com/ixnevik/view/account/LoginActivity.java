/*
 * Login screen whose anonymous LoginContract.View forwards toasts and loading dialogs to the
 * activity and posts back navigation and the jump to MainActivity under ThreadScheduler's "main"
 * name. The LoginPresenter receives login attempts, request cancellation, activity results and
 * destruction. When a stored account matches the account type chosen on AccountTypeActivity,
 * initData fills the form and logs in without user input.
 */
package com.ixnevik.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.account.LoginContract;
import com.ixnevik.presenter.account.LoginPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.view.MainActivity;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;

public class LoginActivity extends BaseActivity {

    private LoginContract.Presenter presenter = null;

    private TitleCommon mTitleCommon;
    private EditText etPhoneNumber;
    private EditText etPassword;
    private TextView tvForgetPwd;
    private TextView tvLogin;

    @Override
    protected void initConfig() {
        super.initConfig();
        // The presenter arrives through the view's setPresenter callback, which stores it in the
        // presenter field.
        new LoginPresenter(this, new LoginContract.View() {
            public void storePresenter(LoginContract.Presenter presenter) {
                LoginActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String title, ToastCommon.ToastType type, int duration) {
                LoginActivity.this.showToast(title, type, duration);
            }

            @Override
            public void showLoadingDialog(String message) {
                LoginActivity.this.showLoadingDialog(message);
            }

            @Override
            public void hideLoadingDialog() {
                LoginActivity.this.hideLoadingDialog();
            }

            @Override
            public void onBackPressed() {
                // Both navigation callbacks hand their work to ThreadScheduler under "main"
                // instead of running it on the calling thread, since they start or finish
                // activities.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.onBackPressed();
                    }
                }, "main");
            }

            @Override
            public void jumpToMainView() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing keeps the login screen out of the back stack behind
                        // MainActivity.
                        finish();
                    }
                }, "main");
            }

            @Override
            public void setPresenter(LoginContract.Presenter presenter) {
                storePresenter(presenter);
            }
        });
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

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_login_activity);
        mTitleCommon = (TitleCommon) findViewById(R.id.tcTitle);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvForgetPwd = (TextView) findViewById(R.id.tvForgetPassword);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
    }

    @Override
    public void initStyle() {
        /* 标题 */
        mTitleCommon.setTextContent(mContext.getResources().getString(R.string.login));
        mTitleCommon.setIconLeft(R.drawable.kkh_back_icon);
        mTitleCommon.setTextRight(mContext.getResources().getString(R.string.register));
    }

    @Override
    public void initData() {
        // Auto-login needs a stored account with a non-empty id whose type equals the status
        // recorded by AccountTypeActivity. For example, stored type 1 with login status 0 leaves
        // the form empty.
        if (GlobalState.account != null &&
                !TextUtils.isEmpty(GlobalState.account.getId()) &&
                AppConfig.getLoginStatus() == GlobalState.account.getAccountType()) {
            etPhoneNumber.setText(GlobalState.account.getPhoneNumber());
            etPassword.setText(GlobalState.account.getPasswordOrigin());

            // This call has no null check, so the presenter must already be stored by the
            // setPresenter call made during initConfig.
            presenter.login(GlobalState.account.getPhoneNumber(), GlobalState.account.getPasswordOrigin());
        }
    }

    @Override
    public void initEvent() {
        mTitleCommon.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back icon is routed to the presenter instead of finishing the
                // activity here.
                if (presenter != null) {
                    presenter.onBackPressed();
                }
            }
        });
        mTitleCommon.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0; the result returns through onActivityResult, which passes it on
                // to the presenter.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
            }
        });
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPwdActivity.class));
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Both phone and password are trimmed before they reach the presenter.
                    presenter.login(etPhoneNumber.getText().toString().trim(), etPassword.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Once the field is cleared, the null-checked click handlers and the dialog cancel do
            // nothing.
            presenter.destroy();
            presenter = null;
        }
    }

}
