/*
 * Priority levels a caller passes with a request to NetScheduler.
 */
package com.ixnevik.tool.net;

/**
 * 网络请求的优先级
 */
public enum NetPriority
{
    hight,
    normal /* 通用的普通优先级 */
}
