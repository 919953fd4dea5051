/* Stand-in for the Huawei push SDK, which can't be had here: the token request does nothing. */
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }
}
