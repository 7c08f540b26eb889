package com.brirerel.rongledai.bean;

/** Result of getSplashImg: the splash image and the page it leads to. */
public class SplashBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private String path;
    private String redirectUrl;

    public String getPath() { return path; }
    public String getRedirectUrl() { return redirectUrl; }
}
