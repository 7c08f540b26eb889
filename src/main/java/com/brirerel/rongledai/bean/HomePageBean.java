/*
 * Gson result of getHomePageData: the status code, message, banners with their image path and
 * redirect URL, and the products with rate, quota, term, type and nested status and show data.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getHomePageData: the banners and the products shown on the home page. */
public class HomePageBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private List<BannerVOsBean> bannerVOs;
    /**
     * The products bound by IndexCenterAdapter; null if the response lacks the key.
     */
    private List<ProductVOsBean> productVOs;

    public List<BannerVOsBean> getBannerVOs() { return bannerVOs; }
    public List<ProductVOsBean> getProductVOs() { return productVOs; }

    public static class BannerVOsBean {
        private String path;
        private String redirectUrl;

        public String getPath() { return path; }
        public String getRedirectUrl() { return redirectUrl; }
    }

    public static class ProductVOsBean {
        private String id;
        private String name;
        /**
         * Passed through CalculateRate before display.
         */
        private double rate;
        /**
         * A separate rate field, not folded into rate.
         */
        private double platformAddRate;
        /**
         * A string amount in fen, passed through CalculateMoney before display.
         */
        private String minQuota;
        /**
         * Shown as a count of days.
         */
        private int deadline;
        private int type;
        /**
         * Null when the JSON lacks this object, so read getValue only after a null check.
         */
        private ProductEasyStatusBean productEasyStatus;
        private ProductShowVOBean productShowVO;

        public String getId() { return id; }
        public String getName() { return name; }
        public double getRate() { return rate; }
        public double getPlatformAddRate() { return platformAddRate; }
        public String getMinQuota() { return minQuota; }
        public int getDeadline() { return deadline; }
        public int getType() { return type; }
        public ProductEasyStatusBean getProductEasyStatus() { return productEasyStatus; }
        public ProductShowVOBean getProductShowVO() { return productShowVO; }

        /** value 1 = on sale, 0 = earning, -1 = repaid. */
        public static class ProductEasyStatusBean {
            /**
             * Defaults to 0 when missing, which reads as earning.
             */
            private int value;

            public int getValue() { return value; }
        }

        public static class ProductShowVOBean {
            /**
             * A second product id, kept separately from the product's own id.
             */
            private String productId;

            public String getProductId() { return productId; }
        }
    }
}
