package com.brirerel.rongledai.bean;

/** Result of oathToken: the access token of the logged-in user. */
public class OauthTokenBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private String access_token;

    public String getAccess_token() { return access_token; }
}
