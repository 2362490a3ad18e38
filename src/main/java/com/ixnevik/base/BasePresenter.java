/*
 * Presenter contract: cancel a request by id, handle back presses, and destroy.
 */
package com.ixnevik.base;

/**
 * 表示层公共接口
 *
 */
public interface BasePresenter {

    void cancelRequest(int requestId);

    void onBackPressed();

    void destroy();
}
