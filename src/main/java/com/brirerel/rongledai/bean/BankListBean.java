/*
 * Gson result of getBankList: the status code and message, plus the supported banks, each a code
 * and a name.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getBankList: the banks a card can be bound with. */
public class BankListBean {
    /**
     * Gson fills these by field name, so renaming a field stops it from being read.
     */
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    /**
     * Null when the response has no such key; callers must check before iterating.
     */
    private List<ThirdpayFuiouBankCodeSupportVOsBean> thirdpayFuiouBankCodeSupportVOs;

    public List<ThirdpayFuiouBankCodeSupportVOsBean> getThirdpayFuiouBankCodeSupportVOs() { return thirdpayFuiouBankCodeSupportVOs; }

    public static class ThirdpayFuiouBankCodeSupportVOsBean {
        /**
         * The code is what bindBank sends as bankCode; the name is sent as bankName.
         */
        private String bankCode;
        private String bankName;

        public String getBankCode() { return bankCode; }
        public String getBankName() { return bankName; }
    }
}
