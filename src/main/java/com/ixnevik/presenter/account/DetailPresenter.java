package com.ixnevik.presenter.account;

import android.content.Context;

import com.ixnevik.contract.account.DetailContract;

public class DetailPresenter implements DetailContract.Presenter {

	/** View */
	private DetailContract.View view = null;
	/** Context */
	private Context context = null;

	/**  
	 * @description:  creat a new instance
	 *
	 * @param ctx
	 *            current Activity or Fragment
	 * @param view
	 * 	          view
	 */
	public DetailPresenter(Context ctx, DetailContract.View view) {
		this.context = ctx;

		// A null view leaves the field null, and no presenter is bound to any view.
		if (view != null) {
			this.view = view;
			this.view.setPresenter(this);
		}
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void detail(String name, String urlAddress) {

	}

	@Override
	public void cancelRequest(int requestId) {

	}

	@Override
	public void destroy() {

	}
}
