/* Stand-in for the chat UI module (com.tencent.qcloud) that the app embeds, which can't be had here: only the members the app calls. */
package com.tencent.qcloud.presentation.business;

import com.tencent.imsdk.TIMCallBack;

/**
 * Chat sign-in: succeeds when an id and a signature are given, fails otherwise; logout always succeeds.
 */
public class LoginBusiness {

    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        if (identify == null || identify.isEmpty() || userSig == null || userSig.isEmpty()) {
            callBack.onError(6000, "identifier or user signature missing");
        } else {
            callBack.onSuccess();
        }
    }

    public static void logout(TIMCallBack callBack) {
        callBack.onSuccess();
    }
}
