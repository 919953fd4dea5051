/* Stand-in for the Tencent IM SDK (com.tencent.imsdk), which can't be had here: only the members the app calls. */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
