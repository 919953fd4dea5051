/* Stand-in for the chat UI module (com.tencent.qcloud) that the app embeds, which can't be had here: only the members the app calls. */
package com.tencent.qcloud.timchat.utils;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
