package com.vivo.handoff.connectbase.bean;

/**
 * Stand-in for the hand-off connect base's account description: user name, nickname and the
 * small and big avatars of the signed-in account.
 */
public class AccountInfo {
    private String userName;
    private String nickName;
    private String smallAvatar;
    private String bigAvatar;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }
}
