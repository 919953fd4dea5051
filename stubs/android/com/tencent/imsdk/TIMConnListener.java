/* Stand-in for the Tencent IM SDK (com.tencent.imsdk), which can't be had here: only the members the app calls. */
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
