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

        /** A product of the list: the same fields as a product of the home page. */
        public static class ContentBean extends HomePageBean.ProductVOsBean {
        }
    }
}
