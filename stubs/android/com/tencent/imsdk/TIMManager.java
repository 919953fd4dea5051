/* Stand-in for the Tencent IM SDK (com.tencent.imsdk), which can't be had here: only the members the app calls. */
package com.tencent.imsdk;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private TIMUserConfig userConfig;

    public static TIMManager getInstance() {
        return instance;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }
}
