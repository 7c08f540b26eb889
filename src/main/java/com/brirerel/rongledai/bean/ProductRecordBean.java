/*
 * Holds the parsed result of getProductRecord: a status code and message plus a page whose content
 * list has one row per investment in a product. Each row gives the investor's phone, the amount
 * and the date, all as strings.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getProductRecord: a page of investments made in one product. */
public class ProductRecordBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private InvestmentPageVOBean investmentPageVO;

    public InvestmentPageVOBean getInvestmentPageVO() { return investmentPageVO; }

    public static class InvestmentPageVOBean {
        /**
         * Has no default, so it stays null unless the response fills it.
         */
        private List<ContentBean> content;

        public List<ContentBean> getContent() { return content; }

        public static class ContentBean {
            private String phone;
            private String amount;
            private String createDate;

            public String getPhone() { return phone; }
            public String getAmount() { return amount; }
            public String getCreateDate() { return createDate; }
        }
    }
}
