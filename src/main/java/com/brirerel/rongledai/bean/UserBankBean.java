/*
 * Holds the parsed result of getUserBank: a status code and message plus the list of the user's
 * bound cards, each a bank name and a card number as strings.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getUserBank: the user's bound bank cards. */
public class UserBankBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private List<UserBankVOsBean> userBankVOs;

    public List<UserBankVOsBean> getUserBankVOs() { return userBankVOs; }

    public static class UserBankVOsBean {
        private String bankName;
        /**
         * Kept as a string, so leading zeros and long card numbers survive intact.
         */
        private String bankNumber;

        public String getBankName() { return bankName; }
        public String getBankNumber() { return bankNumber; }
    }
}
