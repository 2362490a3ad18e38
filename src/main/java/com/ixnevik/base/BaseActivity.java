/*
 * Base screen for the app's activities: onCreate runs the subclass hooks in a fixed order and
 * registers the activity with AppManager, and onDestroy dismisses its dialogs and unregisters it.
 * It keeps one reusable loading dialog and one reusable two-button dialog. Clicks on that dialog
 * return to overridable hooks along with a caller-chosen flag. Toasts and dialog shows are posted
 * to the scheduler's "main" thread, and toasts are gated on a static visibility flag set by
 * onResume and onPause. It also builds an upgrade popup whose back, touch and cancel handling
 * depend on GlobalState.initialized, and it forces portrait orientation on every resume.
 */
package com.ixnevik.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.AppManager;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.viewcustom.ToastCommon;
import com.ixnevik.viewcustom.dialog.CommonDialog;
import com.ixnevik.viewcustom.dialog.LoadingDialog;
import com.ixnevik.viewcustom.popupwindow.CommonPopupWindow;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set to this activity in onCreate and used for toasts and dialogs; it is null before onCreate
     * runs.
     */
    protected Context mContext = null;
    /**
     * When false, onBackPressed ignores back entirely, including popping fragments; it changes
     * only through setCanBack.
     */
    private boolean isCanBack = true;

    /**
     * Static, so every BaseActivity shares one flag, set by whichever of them last ran onResume or
     * onPause. When A opens B, A's onPause sets it false and B's onResume sets it true again, so
     * toasts keep showing.
     */
    public static boolean isShowing = true;
    /**
     * Created lazily by showLoadingDialog and reused for every later show and hide.
     */
    private LoadingDialog mLoadingDialog = null;
    /**
     * Created lazily by showDialog and reused, so only one prompt can be up at a time.
     */
    private CommonDialog mCommonDialog = null;

    /**
     * Empty hook, run first in startInit before any view is built.
     */
    protected void initConfig() {
    }

    /**
     * 关闭软键盘
     *
     * @param editText
     */
    public void closeSoftKeyBoard(EditText editText) {
        // Hides the keyboard through the given field's window token, so the field must be attached
        // to a window; passing null throws a NullPointerException.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    /**
     * 关闭软键盘
     */
    public void closeSoftKeyBoard() {
        //获取当前Activity焦点控件，并获取控件的View类
        if (getCurrentFocus() != null) {
            // Runs only when some view has focus; HIDE_NOT_ALWAYS leaves the keyboard up if it was
            // shown with SHOW_FORCED.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // 去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This comes after the no-title request because a window feature can't be requested once
        // content has been added, and subclasses build their views inside startInit.
        startInit(savedInstanceState);

        // The hasActivity check keeps the activity from being registered twice in AppManager;
        // onDestroy removes it again.
        if (!AppManager.getInstance().hasActivity(this)) {
            AppManager.getInstance().addActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
        isShowing = true;

        //activity锁定竖屏
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            // Requested only when it differs, since changing the requested orientation while in
            // landscape can recreate the activity through a configuration change.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int resId) {
        // Unchecked cast to whatever type the caller assigns to; a mismatched id fails with a
        // ClassCastException at the call site, and an id not in the layout returns null.
        return (T) findViewById(resId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isShowing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs are dismissed here because they belong to this activity's window. The loading
        // dialog goes at once too: the posted hide would come after the window is gone, and
        // still dismisses a show that was queued.
        hideDialog();
        hideLoadingDialog();
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        AppManager.getInstance().removeActivity(this);

        System.gc();
    }

    /**
     * Fixed order of config, views, style, data and events, so the later hooks can rely on the
     * views created in initView.
     */
    protected void startInit(Bundle savedInstanceState) {
        initConfig();
        initView(savedInstanceState);
        initStyle();
        initData();
        initEvent();
    }

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initStyle();

    public abstract void initData();

    public abstract void initEvent();

    protected void showToast(final String text, final ToastCommon.ToastType type, final int time) {
        // isShowing is read when this is called, not when the posted toast runs; a toast requested
        // while no BaseActivity is resumed is dropped.
        if (isShowing) {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    ToastCommon.show(mContext, text, type, time);
                }
            }, "main");
        }
    }

    protected boolean isSoftkeyBoardOpen() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Returns InputMethodManager.isActive(), which reports whether any view is active for
            // input, and asks only when a view has focus; with no focus it returns false.
            return imm.isActive();
        }
        return false;
    }

	
	protected void recycleBackgroundMemory(View v) {
        if (v != null) {
            // Resource id 0 removes the background; the collector is requested only when a view
            // was given.
            v.setBackgroundResource(0);
            System.gc();
        }
    }

    protected void recycleSrcMemory(ImageView v) {
        if (v != null) {
            // Clears both the resource and the bitmap source; unlike recycleBackgroundMemory, the
            // collection request below runs even for null.
            v.setImageResource(0);
            v.setImageBitmap(null);
        }
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setCanBack(boolean isCanBack) {
        this.isCanBack = isCanBack;
    }

    @Override
    public void onBackPressed() {
        if (isCanBack) {
            // A fragment on the back stack is popped and the screen stays.
            boolean popsFragment = getSupportFragmentManager().getBackStackEntryCount() > 0;
            // The back-stack count is read before this call because the call pops the top entry
            // when there is one, which lowers the count.
            super.onBackPressed();
            Logger.info("lhe", "BaseActivity onBackPressed");
            if (!popsFragment) {
                finish();
            }
        }
    }

    public void showLoadingDialog(final String msg) {
        // The dialog and its cancel listener are created once, and a user cancel reaches the
        // cancelLoadingDialog hook. The show is posted to "main" only when the dialog isn't
        // showing at call time.
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(mContext);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelLoadingDialog();
                }
            });
        }
        if (!mLoadingDialog.isShowing()) {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.showDialog(msg);
                }
            }, "main");
        }
    }

    public void hideLoadingDialog() {
        // Checked on "main", after a show that is still queued there.
        if (null != mLoadingDialog) {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }, "main");
        }
    }

    /**
     * 加载框点击取消按钮
     */
    protected void cancelLoadingDialog() {

    }

    /**
     * 显示对话框
     *
     * @param title
     * @param text
     * @param leftStr
     * @param rightStr
     * @param cancelable
     * @param canceledOnTouchOutside
     * @param flag                   一个Activity中弹出多次不同对话框用于标识
     */
    public void showDialog(String title, String text, String leftStr, String rightStr,
                           boolean cancelable, boolean canceledOnTouchOutside, int flag) {
        // The flag travels with the dialog: with flag 2, a right-button click calls
        // rightClickDialog(2), which lets one activity tell its prompts apart.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }

        // A call while the dialog is up is ignored, so the first prompt's text, flag and cancel
        // settings stay in force.
        if (!mCommonDialog.isShowing()) {

            mCommonDialog.setOnCommonDialogClickListener(new CommonDialog.OnCommonDialogClickListener() {
                @Override
                public void onLeftClick(int flag) {
                    leftClickDialog(flag);
                }

                @Override
                public void onRightClick(int flag) {
                    rightClickDialog(flag);
                }
            });
            mCommonDialog.setCancelable(cancelable);
            mCommonDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            mCommonDialog.setFlag(flag);
            mCommonDialog.showDialog(title, text, leftStr, rightStr);
        }
    }

    /**
     * 隐藏对话框
     */
    public void hideDialog() {
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
    }

    /**
     * 提示框点击左按钮
     */
    protected void leftClickDialog(int flag) {
        // The default left action only hides the dialog, and the right action does nothing, so the
        // dialog stays open after a right click unless a subclass hides it.
        hideDialog();
    }

    /**
     * 提示框点击右按钮
     */
    protected void rightClickDialog(int flag) {
    }

    /**
     * The upgrade popup that is showing or was last shown; showUpgradePopupWindow rebuilds it
     * whenever it isn't showing.
     */
    private CommonPopupWindow downloadPopupWindow;

    /**
     * 升级PopupWindow显示时回调
     */
    protected void upgradePopupWindowShow() {

    }

    /**
     * 升级PopupWindow销毁时回调
     */
    protected void upgradePopupWindowDismiss() {

    }

    /**
     * While the upgrade popup shows, back does what its own views do: it closes an optional
     * upgrade and leaves a forced one.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event are consumed while the popup shows, so back never reaches
        // the activity; only the up event dismisses, so one press closes the popup once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && downloadPopupWindow != null && downloadPopupWindow.isShowing()) {
            if (event.getAction() == KeyEvent.ACTION_UP && !GlobalState.initialized) {
                downloadPopupWindow.dismiss();
                upgradePopupWindowDismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void showUpgradePopupWindow(View v) {
        // A new popup is built each time none is showing; a call while one is up does nothing.
        if (downloadPopupWindow == null || !downloadPopupWindow.isShowing()) {
            downloadPopupWindow = new CommonPopupWindow.Builder(this)
                    .setContentView(R.layout.kkh_upgrade_method_select_popup)
                    .setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    .setBackgroundAlpha(0.5f)//弹出popWindow时，背景半透明的程度
                    .setAnimationStyle(R.style.AnimUp)
                    .setOutsideTouchable(false)
                    .setViewInterface(new CommonPopupWindow.ViewInterface() {
                        @Override
                        public void getChildView(View view, int layoutResId) {
                            TextView tvAppMarket = (TextView) view.findViewById(R.id.tvAppMarket);
                            TextView tvBrowser = (TextView) view.findViewById(R.id.tvBrowser);
                            TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

                            tvAppMarket.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both download choices close the popup only when the upgrade
                                    // isn't forced, and they go on to the app market with
                                    // AppConfig.packageName or the browser with
                                    // GlobalState.appStoreUrl either way.
                                    if (downloadPopupWindow != null && !GlobalState.initialized) {
                                        downloadPopupWindow.dismiss();
                                        upgradePopupWindowDismiss();
                                    }

                                    CommonUtil.jumpToAppMarket(mContext, AppConfig.packageName);
                                }
                            });
                            tvBrowser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (downloadPopupWindow != null && !GlobalState.initialized) {
                                        downloadPopupWindow.dismiss();
                                        upgradePopupWindowDismiss();
                                    }

                                    CommonUtil.openInBrowser(mContext, GlobalState.appStoreUrl);
                                }
                            });

                            // With GlobalState.initialized set, the cancel button is removed so
                            // the upgrade can't be skipped; otherwise the button closes the popup.
                            if (GlobalState.initialized) {
                                tvCancel.setVisibility(View.GONE);
                            } else {
                                tvCancel.setVisibility(View.VISIBLE);
                                tvCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (downloadPopupWindow != null && !GlobalState.initialized) {
                                            downloadPopupWindow.dismiss();
                                            upgradePopupWindowDismiss();
                                        }
                                    }
                                });
                            }

                            //消费掉点击事件
                            view.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // The root view gets only the touches its buttons don't take,
                                    // such as those on the dimmed area; all of them are consumed,
                                    // and they close the popup when the upgrade isn't forced.
                                    if (downloadPopupWindow != null && !GlobalState.initialized) {
                                        downloadPopupWindow.dismiss();
                                        upgradePopupWindowDismiss();
                                    }
                                    return true;
                                }
                            });
                        }
                    }).build();
            // Back reaches this activity instead of closing the popup (see dispatchKeyEvent).
            downloadPopupWindow.setFocusable(false);

            // The show hook runs before the popup appears, anchored at the bottom of v's window
            // with no offset.
            upgradePopupWindowShow();

            downloadPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }
}
