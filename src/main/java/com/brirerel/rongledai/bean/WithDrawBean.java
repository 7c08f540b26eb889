/*
 * Holds the result of withdrawMoney: only a status code and the server's message.
 */
package com.brirerel.rongledai.bean;

/** Result of withdrawMoney. */
public class WithDrawBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
