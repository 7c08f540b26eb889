package com.brirerel.rongledai.bean;

/** Result of updateApk: code 1 when a newer version can be downloaded from downLoadUrl. */
public class UpdateBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private String downLoadUrl;

    public String getDownLoadUrl() { return downLoadUrl; }
}
