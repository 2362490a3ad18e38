/*
 * Password-reset screen built on the registration layout: initStyle retitles it and relabels the
 * register button as submit, which sends phone, new password and SMS code to resetPwd. The code
 * button calls getVCode and is driven back by countdownToRegetVCode, which enables it on "-1" and
 * otherwise shows the remaining seconds. The presenter is stored through setPresenter during
 * construction and registers its SMS handler right away. It is cancelled along with the loading
 * dialog and destroyed with the activity.
 */
package com.ixnevik.view.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.account.ResetPwdContract;
import com.ixnevik.presenter.account.ResetPwdPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;

public class ResetPwdActivity extends BaseActivity {

    private ResetPwdContract.Presenter presenter = null;
    private TitleCommon mTitleCommon = null;

    private EditText etPhoneNumber;
    private EditText etVCode;
    private EditText etPassword;
    private TextView tvGetVCode;
    private TextView tvRegister;


    @Override
    protected void initConfig() {
        super.initConfig();
        new ResetPwdPresenter(this, new ResetPwdContract.View() {
            @Override
            public void setPresenter(ResetPwdContract.Presenter presenter) {
                storePresenter(presenter);
            }

            @Override
            public void countdownToRegetVCode(final String second) {
                // Skips updates before initView binds the button, or when the value is null or
                // empty.
                if (tvGetVCode == null || TextUtils.isEmpty(second)) {
                    return;
                }
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // "30" leaves the button disabled with "(30s)", while "-1" re-enables it
                        // with the vcode_get text.
                        tvGetVCode.setEnabled(TextUtils.equals("-1", second));
                        tvGetVCode.setText(TextUtils.equals("-1", second) ?
                                mContext.getResources().getString(R.string.vcode_get) :
                                "(" + second + "s)");
                    }
                }, "main");
            }

            @Override
            public void showLoadingDialog(String message) {
                ResetPwdActivity.this.showLoadingDialog(message);
            }

            @Override
            public void hideLoadingDialog() {
                ResetPwdActivity.this.hideLoadingDialog();
            }

            public void storePresenter(ResetPwdContract.Presenter presenter) {
                ResetPwdActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String title, ToastCommon.ToastType type, int duration) {
                ResetPwdActivity.this.showToast(title, type, duration);
            }

            @Override
            public void onBackPressed() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        ResetPwdActivity.this.onBackPressed();
                    }
                }, "main");
            }
        });

        // This call has no null check, so it relies on the ResetPwdPresenter constructor having
        // called setPresenter; otherwise it throws a NullPointerException.
        presenter.registerSmsEventHandler();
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
        // Uses the same layout as RegisterActivity, so these ids, including tvRegister, refer to
        // the registration widgets.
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
        mTitleCommon.setTextContent(mContext.getResources().getString(R.string.reset_password));
        mTitleCommon.setIconLeft(R.drawable.kkh_back_icon);
        // Apart from the title, relabelling the shared register button as submit is the only
        // visual change from the registration form.
        tvRegister.setText(mContext.getResources().getString(R.string.submit));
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
                    // The new password is passed untrimmed, while phone and code are trimmed.
                    presenter.resetPwd(etPhoneNumber.getText().toString().trim(), etPassword.getText().toString(), etVCode.getText().toString().trim());
                }
            }
        });
        tvGetVCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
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
            // After this, the null-checked handlers do nothing.
            presenter = null;
        }
    }

}
