package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getProductList: a page of products. Amounts are fen strings, rates fractions. */
public class ProductListBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private InvestmentPageVOBean investmentPageVO;

    public InvestmentPageVOBean getInvestmentPageVO() { return investmentPageVO; }

    public static class InvestmentPageVOBean {
        private List<ContentBean> content;

        public List<ContentBean> getContent() { return content; }

        public static class ContentBean {
            private String id;
            private String name;
            private double rate;
            private double platformAddRate;
            private String minQuota;
            private int deadline;
            private int type;
            private ProductEasyStatusBean productEasyStatus;

            public String getId() { return id; }
            public String getName() { return name; }
            public double getRate() { return rate; }
            public double getPlatformAddRate() { return platformAddRate; }
            public String getMinQuota() { return minQuota; }
            public int getDeadline() { return deadline; }
            public int getType() { return type; }
            public ProductEasyStatusBean getProductEasyStatus() { return productEasyStatus; }

            /** value 1 = on sale, 0 = earning, -1 = repaid. */
            public static class ProductEasyStatusBean {
                private int value;

                public int getValue() { return value; }
            }
        }
    }
}
