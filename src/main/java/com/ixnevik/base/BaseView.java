/*
 * View contract: receive a presenter of type T, show typed timed toasts, and handle back presses.
 */
package com.ixnevik.base;

import com.ixnevik.viewcustom.ToastCommon;

/**
 * 视图层公共接口
 *
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    void showToast(String text, ToastCommon.ToastType type, int time);

    void onBackPressed();
}
