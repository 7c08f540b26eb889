package com.brirerel.rongledai.bean;

/** Result of getWalletDatail: total income (fen) and the wallet's rate as a fraction. */
public class WalletDetail {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private String totalIncome;
    private float rate;

    public String getTotalIncome() { return totalIncome; }
    public float getRate() { return rate; }
}
