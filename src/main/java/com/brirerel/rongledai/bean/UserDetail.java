/*
 * Holds the parsed result of getUserDatail in three parts: userVO with the user's identity and
 * account state, propertyVO with the wallet figures, and three income strings at the top level.
 * Every money value is a fen string that the caller converts. attestation and remainingWithdrawals
 * are plain ints.
 */
package com.brirerel.rongledai.bean;

/** Result of getUserDatail: the user, the wallet figures (fen strings) and the incomes (fen strings). */
public class UserDetail {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private UserVOBean userVO;
    private PropertyVOBean propertyVO;
    /**
     * Income figures in fen; they are strings, so they must be parsed before they can be added or
     * compared.
     */
    private String todayIncome;
    private String yesterDayIncome;
    private String totalIncome;

    public UserVOBean getUserVO() { return userVO; }
    public PropertyVOBean getPropertyVO() { return propertyVO; }
    public String getTodayIncome() { return todayIncome; }
    public String getYesterDayIncome() { return yesterDayIncome; }
    public String getTotalIncome() { return totalIncome; }

    public static class UserVOBean {
        private String phone;
        private String realname;
        private String uuid;
        /**
         * Ints, so a value missing from the response reads as 0.
         */
        private int attestation;
        private int remainingWithdrawals;
        private String avatarPath;

        public String getPhone() { return phone; }
        public String getRealname() { return realname; }
        public String getUuid() { return uuid; }
        public int getAttestation() { return attestation; }
        public int getRemainingWithdrawals() { return remainingWithdrawals; }
        public String getAvatarPath() { return avatarPath; }
    }

    public static class PropertyVOBean {
        /**
         * Fen strings, as the class comment says: "123456" is 1234.56 yuan.
         */
        private String totalAmount;
        private String poolAmount;
        private String poolFreeze;
        private String poolProfit;
        private String poolTotalAmount;

        public String getTotalAmount() { return totalAmount; }
        public String getPoolAmount() { return poolAmount; }
        public String getPoolFreeze() { return poolFreeze; }
        public String getPoolProfit() { return poolProfit; }
        public String getPoolTotalAmount() { return poolTotalAmount; }
    }
}
