/*
 * Declares a NetThreadRequest whose three hooks ignore their arguments and return null, both for
 * the parse result and for both parameter maps.
 */
package com.ixnevik.request.stub;

import com.ixnevik.tool.net.NetThreadRequest;

import java.util.HashMap;

public class NoopRequest extends NetThreadRequest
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
