package com.brirerel.rongledai.bean;

/** Result of isAuthorized: isAuthorized "1" = authorised, "2" = not yet. */
public class IsAuthorizedBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private String isAuthorized;

    public String getIsAuthorized() { return isAuthorized; }
}
