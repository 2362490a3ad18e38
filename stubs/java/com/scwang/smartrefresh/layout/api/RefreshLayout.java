/*
 * Stand-in for the SmartRefreshLayout pull-to-refresh widget (1.0 names), written for this project.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
