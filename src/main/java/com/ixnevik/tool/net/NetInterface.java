/*
 * Base class for one request description, holding its method, URLs, payload, upload files and
 * caching and retry settings. buildRequestParams merges the subclass's common parameters with
 * platform, login status and version values from AppConfig, then attaches files when isUpload is
 * set. collectParams returns only the subclass's request-specific parameters.
 */
package com.ixnevik.tool.net;

import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

public abstract class NetInterface
{
	public static final String SIGN_SALT = "YOUR_SIGN_SALT";
	public static enum NetMethod
	{
		GET, POST
	}
	protected NetMethod method;
	protected String url;
	/**
	 * For a GET, NetScheduler's worker swaps this into url once RetryLimiter gives up on url.
	 */
	protected String backupUrl;

	protected Object payload;
	protected List<String> filePaths;
	protected String fileParamName;
	protected String extraParam;

	protected boolean skipCache = false;
	protected boolean forceRefresh = false;
	protected String cacheTag = "";
	protected long connectTimeout;
	protected long readTimeout;
	/**
	 * NetScheduler routes cacheable requests to its upload queue and worker.
	 */
	protected boolean isCacheable = false;
	/**
	 * Controls whether buildRequestParams attaches filePaths.
	 */
	protected boolean isUpload = false;
	protected int retryCount = 1;
	/**
	 * Stays null until NetHandle.setIgnoredErrors is called.
	 */
	protected NetHandle.NetReturn.Error[] ignoredErrors;

	/**
	 * 获取请求需要的参数信息
	 *
	 * @return
	 */
	protected abstract HashMap<String, String> fillCommonParams(HashMap<String, String> params);

	/**
	 * 填写请求数据，当需要请求参数或http请求体时需要实现
	 *
	 * @return
	 */
	protected Object getPayload()
	{
		return null;
	};

	public RequestParams buildRequestParams()
	{
		// The empty map is handed to the subclass, and whatever map it returns gets the three
		// extra keys, so it must not be null.
		HashMap<String, String> paramMap =  new HashMap<>();
		//获取通用要求参数
		HashMap<String, String> common = fillCommonParams(paramMap);
		//app平台
		common.put(ApiConstants.platKey, AppConfig.appChannel);
		//app的身份
		common.put(ApiConstants.appTypeKey,""+AppConfig.getLoginStatus());
		// 版本号
		common.put(ApiConstants.versionKey, AppConfig.versionName);

		RequestParams params = new RequestParams(common);
		//上传文件
		if (this.isUpload)
		{
			try
			{
					// Each file gets its own key by index: fileParamName "img" with two paths
					// gives img_0 and img_1. A null list attaches nothing, and a missing file ends
					// the loop silently with the earlier files kept.
					for (int i = 0, total = filePaths == null ? 0 : filePaths.size(); i < total; ++i)
					{
                        params.put(fileParamName + "_" + i, new File(filePaths.get(i)));
					}
			}
			catch (FileNotFoundException exception)
			{

			}
		}
		return params;
	}

	/**
	 * Unlike buildRequestParams, this adds no common or AppConfig values.
	 */
	public HashMap<String, String> collectParams()
	{
		return fillRequestParams(new HashMap<String, String>());
	}

	protected abstract HashMap<String, String> fillRequestParams(HashMap<String, String> paramMap);

}
