/*
 * Fetches the server-type catalogue with a GET to List.php under AppConfig's server URL and turns
 * the JSON reply into a ServerTypeData. parseResponse hands the body to parseServerTypeList, which
 * reads flat rows that each hold a group and one child. From them it builds the group list, a
 * group map by id, and a child list and map for each group. Both param hooks return the map
 * unchanged, so this class adds no parameters.
 */
package com.ixnevik.servertype;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerTypeListRequest extends NetThreadRequest {

    /**
     * 构造函数
     */
    public ServerTypeListRequest() {
        this.method = NetInterface.NetMethod.GET;

        this.url = AppConfig.getServerUrl() + "v1/serverType/List.php";

        // Logs the full URL together with the query built from the current params.
        Logger.info("lhe", "ListRequest mUrl== " + this.url + "?" + this.buildRequestParams().toString());
    }

    /**
     * 获取服务器分类列表
     *
     * @param resultStr 服务器返回的源数据
     * @return 服务器分类列表
     */
    protected Object[] parseServerTypeList(String resultStr) {
        // Returns {status (Integer), msg, ServerTypeData} only when status equals STATUS_SUCCESS and
        // "list" holds at least one row. Returns null on empty input, other statuses, missing data
        // or list, an empty list, or unparseable JSON.
        if (!TextUtils.isEmpty(resultStr)) {
            Logger.debug("lhe", "ListRequest analise jsonStr== " + resultStr);
            try {
                JSONObject jsonObject = JSON.parseObject(resultStr);
                if (jsonObject != null) {
                    int status = jsonObject.getIntValue(ApiConstants.statusKey);
                    String msg = jsonObject.getString(ApiConstants.msgKey);
                    if (status == ApiConstants.STATUS_SUCCESS) {
                        JSONObject dataJsonObject;
                        if (jsonObject.containsKey(ApiConstants.dataKey)) {
                            dataJsonObject = jsonObject.getJSONObject(ApiConstants.dataKey);
                        } else {
                            dataJsonObject = null;
                        }
                        if (dataJsonObject != null) {
                            if (dataJsonObject.containsKey("list")) {
                                JSONArray jsonArray = dataJsonObject.getJSONArray("list");
                                String groupIdTemp = "";
                                List<ServerTypeBean> serverTypes = null;
                                Map<String, ServerTypeBean> serverTypeMap = null;
                                List<ServerTypeBean> serverTypesTemp = null;
                                Map<String, ServerTypeBean> serverTypeMapSecTemp = null;
                                Map<String, List<ServerTypeBean>> serverTypesByGroupTemp = null;
                                Map<String, Map<String, ServerTypeBean>> nestedServerTypeMapTemp = null;
                                int length;
                                if (jsonArray == null) {
                                    length = 0;
                                } else {
                                    length = jsonArray.size();
                                }
                                // Rows must arrive grouped, because a new group starts whenever
                                // group_id differs from the previous row's. With group ids A, A,
                                // B: row 0 adds group A and starts the children [c0]; row 1
                                // appends c1; row 2 adds group B, stores A's children [c0, c1],
                                // starts [c2] and, being last, also stores B's. Rows of one group
                                // that are not adjacent are not merged.
                                for (int i = 0; i < length; i++) {
                                    JSONObject serverTypeJsonObject = jsonArray.getJSONObject(i);
                                    ServerTypeBean groupType = new ServerTypeBean();
                                    groupType.setId(serverTypeJsonObject.getString("group_id"));
                                    groupType.setName(serverTypeJsonObject.getString("group_name"));
                                    groupType.setIconUrl(serverTypeJsonObject.getString("group_icon_url"));
                                    ServerTypeBean childType = new ServerTypeBean();
                                    childType.setId(serverTypeJsonObject.getString("child_id"));
                                    childType.setName(serverTypeJsonObject.getString("child_name"));
                                    childType.setIconUrl(serverTypeJsonObject.getString("child_icon_url"));
                                    childType.setColor(serverTypeJsonObject.getString("color"));

                                    // groupIdTemp starts as the empty string, so the first row
                                    // opens a new group unless its group_id is itself empty.
                                    if (groupIdTemp.equals(groupType.getId())) {
                                        if (serverTypeMapSecTemp == null) {
                                            serverTypeMapSecTemp = new HashMap<>();
                                        }
                                        serverTypeMapSecTemp.put(childType.getId(), childType);
                                        if (serverTypesTemp == null) {
                                            serverTypesTemp = new ArrayList<>();
                                        }
                                        serverTypesTemp.add(childType);

                                        // The last row has no successor to close its group, so
                                        // that group's list and map are stored here; earlier
                                        // groups are stored when the next group begins.
                                        if (i == jsonArray.size() - 1) {// 最后一个数据
                                            serverTypesByGroupTemp.put(groupIdTemp, serverTypesTemp);
                                            nestedServerTypeMapTemp.put(groupIdTemp, serverTypeMapSecTemp);
                                        }
                                    } else {
                                        if (serverTypes == null) {
                                            serverTypes = new ArrayList<>();
                                        }
                                        serverTypes.add(groupType);

                                        if (serverTypeMap == null) {
                                            serverTypeMap = new HashMap<>();
                                        }
                                        serverTypeMap.put(groupType.getId(), groupType);

                                        if (serverTypesByGroupTemp == null) {
                                            serverTypesByGroupTemp = new HashMap<>();
                                        }
                                        // Skipped on the first row, when there is no previous
                                        // group to store yet.
                                        if (!TextUtils.isEmpty(groupIdTemp)) {
                                            serverTypesByGroupTemp.put(groupIdTemp, serverTypesTemp);
                                        }

                                        // A fresh list and map for each group, so every stored
                                        // group keeps its own collections.
                                        serverTypesTemp = new ArrayList<>();
                                        serverTypesTemp.add(childType);

                                        if (nestedServerTypeMapTemp == null) {
                                            nestedServerTypeMapTemp = new HashMap<>();
                                        }
                                        if (!TextUtils.isEmpty(groupIdTemp)) {
                                            nestedServerTypeMapTemp.put(groupIdTemp, serverTypeMapSecTemp);
                                        }

                                        serverTypeMapSecTemp = new HashMap<>();
                                        serverTypeMapSecTemp.put(childType.getId(), childType);

                                        if (i == jsonArray.size() - 1) {// 最后一个数据
                                            serverTypesByGroupTemp.put(groupType.getId(), serverTypesTemp);
                                            nestedServerTypeMapTemp.put(groupType.getId(), serverTypeMapSecTemp);
                                        }
                                    }

                                    groupIdTemp = groupType.getId();
                                }

                                // All four stay null when the list is empty or missing, so the
                                // method falls through to return null.
                                if (serverTypes != null && serverTypesByGroupTemp != null && serverTypeMap != null && nestedServerTypeMapTemp != null) {
                                    ServerTypeData serverTypeData = new ServerTypeData();
                                    serverTypeData.setServerTypes(serverTypes);
                                    serverTypeData.setServerTypesByGroup(serverTypesByGroupTemp);
                                    serverTypeData.setServerTypeMap(serverTypeMap);
                                    serverTypeData.setNestedServerTypeMap(nestedServerTypeMapTemp);

                                    Object[] objects = new Object[3];
                                    // Slot 0 holds the status boxed as an Integer; callers read
                                    // the slots by position as status, msg and data.
                                    objects[0] = status;
                                    objects[1] = msg;
                                    objects[2] = serverTypeData;
                                    return objects;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @Override
    protected Object parseResponse(String resultStr) {
        return parseServerTypeList(resultStr);
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
        //公共请求参数
        return params;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
        //请求的参数
        return params;
    }
}
