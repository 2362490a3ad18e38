/*
 * Binds itself to the password-change view through setPresenter when a view is given, and keeps
 * the context. The request, lifecycle and update methods take no action.
 */
package com.ixnevik.presenter.account;

import android.content.Context;

import com.ixnevik.contract.account.UpdatePwdContract;

public class UpdatePwdPresenter implements UpdatePwdContract.Presenter {
    private UpdatePwdContract.View view = null;
    private Context context = null;

    public UpdatePwdPresenter(Context context, UpdatePwdContract.View view) {
        this.context = context;
        if (view != null) {
            this.view = view;

            this.view.setPresenter(this);
        }
    }

    @Override
    public void cancelRequest(int requestType) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void updatePwd(String account, String oldPwd, String newPwd) {

    }
}
