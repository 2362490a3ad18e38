/*
 * Shows the welcome screen and moves straight on: given a non-null view, it binds itself as that
 * view's presenter and schedules the view's jump to account-type selection, while back-press and
 * cancel do nothing.
 */
package com.ixnevik.presenter;

import android.app.Activity;

import com.ixnevik.contract.WelcomeContract;
import com.ixnevik.tool.thread.ThreadScheduler;

public class WelcomePresenter implements WelcomeContract.Presenter {

	/** View */
	private WelcomeContract.View view = null;
	/** Current Activity */
	private Activity activity = null;

	/**  
	 * @description:  creat a new instance
	 *  
	 * @param activity
	 *            current Activity
	 * @param view
	 * 	          view
	 */
	public WelcomePresenter(Activity activity, WelcomeContract.View view) {
		this.activity = activity;
		if (view != null) {
			this.view = view;
			this.view.setPresenter(this);
			// The task captures the view parameter, not the field, so destroy() clearing the field
			// does not stop this delayed jump.
			ThreadScheduler.getInstance().runDelayed(10L, new Runnable() {
				
				@Override
				public void run() {
					view.jumpToAccountTypeSelect();
				}
			}, "main");
		}
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void cancelRequest(int requestId) {
	}

	@Override
	public void destroy() {
		activity = null;
		view = null;
		cancelRequest(-1);
	}
}
