/*
 * Holds the parsed result of getProductDetailData: a status code and message plus one
 * ProductVOBean with the product's figures. Money fields stay as fen strings and rates as
 * fractions, so callers convert them before display. The sale state sits one level deeper, in
 * productEasyStatus.
 */
package com.brirerel.rongledai.bean;

/** Result of getProductDetailData: one product. Amounts are fen strings, rates fractions. */
public class ProductDetailBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private ProductVOBean productVO;

    public ProductVOBean getProductVO() { return productVO; }

    public static class ProductVOBean {
        private String id;
        private String name;
        /**
         * Both rates are fractions, as the class comment says: 0.08 shows as 8%.
         */
        private double rate;
        private double platformAddRate;
        private int deadline;
        /**
         * These quotas and the three amounts below are fen strings, so "10000" is 100 yuan;
         * callers parse them before any arithmetic.
         */
        private String minQuota;
        private String maxQuota;
        private String remainAmount;
        private String collectedAmount;
        private String targetAmount;
        private int redPacketLimit;
        private String shelveDate;
        private String endDate;
        private int type;
        /**
         * Can be null when the response omits it, since the field has no default.
         */
        private ProductEasyStatusBean productEasyStatus;

        public String getId() { return id; }
        public String getName() { return name; }
        public double getRate() { return rate; }
        public double getPlatformAddRate() { return platformAddRate; }
        public int getDeadline() { return deadline; }
        public String getMinQuota() { return minQuota; }
        public String getMaxQuota() { return maxQuota; }
        public String getRemainAmount() { return remainAmount; }
        public String getCollectedAmount() { return collectedAmount; }
        public String getTargetAmount() { return targetAmount; }
        public int getRedPacketLimit() { return redPacketLimit; }
        public String getShelveDate() { return shelveDate; }
        public String getEndDate() { return endDate; }
        public int getType() { return type; }
        public ProductEasyStatusBean getProductEasyStatus() { return productEasyStatus; }

        /** value 1 = on sale, 0 = earning, -1 = repaid. */
        public static class ProductEasyStatusBean {
            /**
             * An int, so a value missing from the response reads as 0, which is the earning state.
             */
            private int value;

            public int getValue() { return value; }
        }
    }
}
