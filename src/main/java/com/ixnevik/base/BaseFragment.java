/*
 * Base fragment: onCreateView keeps the view returned by the subclass's initView, and
 * onActivityCreated then runs the remaining hooks in order. Resume and pause toggle a per-instance
 * isShowing flag that gates toasts. setUserVisibleHint tracks pager visibility and calls lazyLoad
 * every time the fragment becomes visible. The HeaderScrollHelper.ScrollableContainer contract is
 * left to subclasses.
 */
package com.ixnevik.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnevik.viewcustom.ToastCommon;
import com.lzy.widget.HeaderScrollHelper;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer {

    protected Context mContext = null;

    /**
     * Kept per fragment, unlike the activity's static flag; it is true after onResume and false
     * after onPause.
     */
    public boolean isShowing = true;
    // 标志位 是否已被显示过一次
    protected boolean isViewShown = false;

    /**
     * fragment是否可见
     */
    protected boolean isVisible;
    /**
     * Held from onCreateView and returned by getParentView; nothing here clears it in
     * onDestroyView.
     */
    protected View view;

    protected void initConfig() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = this.initView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView is not run here because onCreateView already called it; the activity exists by
        // now, so the hooks can use getActivity().
        startInit();
    }

    public void closeSoftKeyBoard(EditText editText) {//editText是你当前正在编辑的输入框
        // getActivity() is null when the fragment is detached, so this must be called while it is
        // attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        System.gc();
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initStyle();

    public abstract void initData();

    public abstract void initEvent();

    public View getParentView() {
        return view;
    }

    protected boolean isEmpty(String text) {
        // Treats null, the literal text "null" and whitespace-only text as empty: "  " and "null"
        // give true, while " a " gives false.
        if (text == null || text.equals("null") || text.trim().equals("")) {
            return true;
        } else {
            return false;
        }

    }

    protected void showToast(String text, int time, ToastCommon.ToastType type) {
        if (isShowing) {
            // Uses getActivity(), so the fragment must be attached; the toast is dropped while the
            // fragment is paused.
            ToastCommon.show(getActivity(), text, type, Toast.LENGTH_SHORT);
        }
    }

    private void startInit() {
        initConfig();
        initStyle();
        initData();
        initEvent();
    }

    /**
     * 当前Fragment可见状态发生变化时会回调该方法
     * <p>
     * 如果当前Fragment是可见的，那么isVisibleToUser = true
     * 如果当前不可见，那么isVisibleToUser = false
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it. onVisible runs before isViewShown is set, so
        // an override sees false on the first visible call, and lazyLoad runs again on every later
        // switch to visible.
        if (this.getUserVisibleHint()) {
            isVisible = true;

            onVisible();

            isViewShown = true;
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 在Fragment显示中
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 懒加载
     */
    protected abstract void lazyLoad();

    /**
     * 在Fragment隐藏中
     */
    protected void onInvisible() {}
}
