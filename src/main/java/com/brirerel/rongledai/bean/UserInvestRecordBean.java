/*
 * Holds the parsed result of getUserInvestRecordData: a status code and message, the fen total of
 * investments in progress, and a page of the user's investments. Each row carries the product
 * name, amount and income as strings, the rate as a double, the term and status as ints, and the
 * start and end dates.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getUserInvestRecordData: a page of the user's investments and the total in progress (fen). */
public class UserInvestRecordBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    /**
     * A fen string: "20000" is 200 yuan.
     */
    private String totalAmount;
    private OrderFormVOsBean orderFormVOs;

    public String getTotalAmount() { return totalAmount; }
    public OrderFormVOsBean getOrderFormVOs() { return orderFormVOs; }

    public static class OrderFormVOsBean {
        private List<ContentBean> content;

        public List<ContentBean> getContent() { return content; }

        public static class ContentBean {
            private String productName;
            private String amount;
            /**
             * Numeric, unlike the string amounts beside it.
             */
            private double rate;
            private int deadline;
            private String income;
            private String createDate;
            private String endDate;
            /**
             * An int, so a missing status reads as 0.
             */
            private int status;

            public String getProductName() { return productName; }
            public String getAmount() { return amount; }
            public double getRate() { return rate; }
            public int getDeadline() { return deadline; }
            public String getIncome() { return income; }
            public String getCreateDate() { return createDate; }
            public String getEndDate() { return endDate; }
            public int getStatus() { return status; }
        }
    }
}
