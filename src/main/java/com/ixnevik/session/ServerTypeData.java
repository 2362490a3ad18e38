package com.ixnevik.session;

import com.ixnevik.bean.ServerTypeBean;

import java.util.List;
import java.util.Map;

/**
 * The service types of the server: the groups in order, each group's children, and lookups by id.
 */
public class ServerTypeData {

    private List<ServerTypeBean> serverTypes;
    private Map<String, List<ServerTypeBean>> serverTypesByGroup;
    private Map<String, ServerTypeBean> serverTypeMap;
    private Map<String, Map<String, ServerTypeBean>> nestedServerTypeMap;

    /** the groups, in the server's order */
    public List<ServerTypeBean> getServerTypes() {
        return serverTypes;
    }

    public void setServerTypes(List<ServerTypeBean> serverTypes) {
        this.serverTypes = serverTypes;
    }

    /** group id -> its children, in order */
    public Map<String, List<ServerTypeBean>> getServerTypesByGroup() {
        return serverTypesByGroup;
    }

    public void setServerTypesByGroup(Map<String, List<ServerTypeBean>> serverTypesByGroup) {
        this.serverTypesByGroup = serverTypesByGroup;
    }

    /** group id -> group */
    public Map<String, ServerTypeBean> getServerTypeMap() {
        return serverTypeMap;
    }

    public void setServerTypeMap(Map<String, ServerTypeBean> serverTypeMap) {
        this.serverTypeMap = serverTypeMap;
    }

    /** group id -> child id -> child */
    public Map<String, Map<String, ServerTypeBean>> getNestedServerTypeMap() {
        return nestedServerTypeMap;
    }

    public void setNestedServerTypeMap(Map<String, Map<String, ServerTypeBean>> nestedServerTypeMap) {
        this.nestedServerTypeMap = nestedServerTypeMap;
    }
}
