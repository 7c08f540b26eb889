package com.brirerel.rongledai.bean;

/** Result of upAvatar: the URL of the stored avatar. */
public class UpAvatarBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private String avatar;

    public String getAvatar() { return avatar; }
}
