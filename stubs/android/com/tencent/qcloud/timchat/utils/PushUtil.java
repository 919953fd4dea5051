/* Stand-in for the chat UI module (com.tencent.qcloud) that the app embeds, which can't be had here: only the members the app calls. */
package com.tencent.qcloud.timchat.utils;

public class PushUtil {
    private static final PushUtil instance = new PushUtil();

    public static PushUtil getInstance() {
        return instance;
    }
}
