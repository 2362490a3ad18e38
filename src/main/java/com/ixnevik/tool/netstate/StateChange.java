/*
 * Callbacks through which NetStateMonitor reports changes in connection state and network type.
 */
package com.ixnevik.tool.netstate;

import android.net.NetworkInfo;

public interface StateChange {

    enum NetType {
        wifi, gprs, none
    }

    public void onConnectedChange(NetworkInfo.State state);
    public void onTypeChange(NetType type);

}
