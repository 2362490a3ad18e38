/*
 * Subclasses NetThreadRequest with every override returning null, so parsing yields no result and
 * neither parameter hook returns the map it receives.
 */
package com.ixnevik.request.stub;

import com.ixnevik.tool.net.NetThreadRequest;

import java.util.HashMap;

public class NullRequest extends NetThreadRequest
{
	@Override
	protected Object parseResponse(String jsonStr)
	{
		return null;
	}

	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> hashMap)
	{
		return null;
	}

	@Override
	protected HashMap<String, String> fillRequestParams(HashMap<String, String> hashMap)
	{
		return null;
	}
}
