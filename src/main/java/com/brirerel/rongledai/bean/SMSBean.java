package com.brirerel.rongledai.bean;

/** Plain result of a service call that carries no data: code 1 is success, msg the server's message. */
public class SMSBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
