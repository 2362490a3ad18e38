/*
 * Request whose response text NetDispatcher parses through parseResponse on the scheduler named by
 * threadName, "new_thread" unless changed.
 */
package com.ixnevik.tool.net;

public abstract class NetThreadRequest extends NetInterface
{
	/**
	 * 数据处理异步线程的名字
	 */
	protected String threadName;

	protected NetThreadRequest()
	{
		threadName = "new_thread";
	}

	protected abstract Object parseResponse(String response);
}
