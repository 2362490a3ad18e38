/*
 * POSTs a service-type application to Update.php. The constructor stores the ids and description,
 * and it either hands the image paths to the base request as files to upload or joins them into a
 * comma-separated imgListStr. fillCommonParams puts all six fields into the parameters, and
 * parseResponse turns the reply into an array of status, message and data.
 */
package com.ixnevik.servertype;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.HashMap;
import java.util.List;

public class ServerTypeUpdateRequest extends NetThreadRequest {

    /**
     * These fields are read by fillCommonParams, so the constructor sets them first.
     */
    private String accountId;//                客户id
    private String applyId;//                   申请id
    private String groupId;//                   一级分类id
    private String childId;//                   二级分类id
    private String content;//                    需求描述
    /**
     * Stays null in upload mode or when no paths are given; otherwise it holds the joined paths.
     */
    private String imgListStr = null;//         需求图片id列表，逗号分隔

    /**
     * 构造函数
     */
    public ServerTypeUpdateRequest(String accountId, String applyId, String groupId, String childId, String content,
                                   List<String> localFilePaths, boolean isUpload) {
        this.accountId = accountId;
        this.applyId = applyId;
        this.groupId = groupId;
        this.childId = childId;
        this.content = content;

        // A null or empty path list leaves both isUpload and imgListStr untouched.
        if (localFilePaths != null && localFilePaths.size() > 0) {
            if (isUpload) {
                this.isUpload = true;
                // In upload mode the base request gets the path list as it is, under the image
                // parameter name for apply requests.
                this.filePaths = localFilePaths;
                this.fileParamName = ApiConstants.imageServerTypeApplyKey;
            } else {
                int length;
                if (localFilePaths == null) {
                    length = 0;
                } else {
                    length = localFilePaths.size();
                }
                for (int i = 0; i < length; i++) {
                    // Adds a comma after every path but the last: ["a", "b", "c"] builds "a", then
                    // "a,b", then "a,b,c".
                    imgListStr = (imgListStr == null ? "" : imgListStr) + localFilePaths.get(i) + (i == length - 1 ? "" : ",");
                }
            }
        }


        this.method = NetInterface.NetMethod.POST;

        this.url = AppConfig.getServerUrl() + "v1/serverType/Update.php";

        Logger.info("lhe", "UpdateRequest mUrl== " + this.url + "?" + this.buildRequestParams().toString());
    }

    /**
     * 上传 服务类型 & 需求信息
     *
     * @param resultStr 服务器返回的源数据
     * @return 上传 服务类型 & 需求信息
     */
    protected Object[] parseUpdateResponse(String resultStr) {
        if (!TextUtils.isEmpty(resultStr)) {
            Logger.debug("lhe", "UpdateRequest analise jsonStr== " + resultStr);
            try {
                JSONObject jsonObject = JSON.parseObject(resultStr);
                // Any parsed reply yields an array whatever its status, with data filled only on
                // success when the data key exists; empty input or a JSONException yields null.
                int status = jsonObject.getIntValue(ApiConstants.statusKey);
                String msg = jsonObject.getString(ApiConstants.msgKey);
                String data = null;
                if (status == ApiConstants.STATUS_SUCCESS && jsonObject.containsKey(ApiConstants.dataKey)) {
                    data = jsonObject.getString(ApiConstants.dataKey);
                }

                Object[] objects = new Object[3];
                objects[0] = status;
                objects[1] = msg;
                objects[2] = data;
                return objects;
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @Override
    protected Object parseResponse(String resultStr) {
        return parseUpdateResponse(resultStr);
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
        //公共请求参数
        params.put("accountId", accountId);
        params.put("applyId", applyId);
        params.put("groupId", groupId);
        params.put("childId", childId);
        params.put("content", content);
        // imgListStr may be null here, as described at its field; the other values go in as they
        // were passed to the constructor.
        params.put("imgListStr", imgListStr);

        return params;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
        //请求的参数
        return params;
    }
}
