/* Stand-in for the chat UI module (com.tencent.qcloud) that the app embeds, which can't be had here: only the members the app calls. */
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class MessageEvent {
    private static final MessageEvent instance = new MessageEvent();

    public static MessageEvent getInstance() {
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
