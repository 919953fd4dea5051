/* Stand-in for the chat UI module (com.tencent.qcloud) that the app embeds, which can't be had here: only the members the app calls. */
package com.tencent.qcloud.timchat.model;

public class UserInfo {
    private static final UserInfo instance = new UserInfo();
    private String id;
    private String userSig;

    public static UserInfo getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
