package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getproductCanUseCoupon: the user's unused coupons that fit one product. */
public class ProductCanUseCouponBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private List<UserRedPacketVOsBean> userRedPacketVOs;

    public List<UserRedPacketVOsBean> getUserRedPacketVOs() { return userRedPacketVOs; }

    public static class UserRedPacketVOsBean {
        private String id;
        private int status;
        private String overdueDate;
        private RedPacketVOBean redPacketVO;

        public String getId() { return id; }
        public int getStatus() { return status; }
        public String getOverdueDate() { return overdueDate; }
        public RedPacketVOBean getRedPacketVO() { return redPacketVO; }

        public static class RedPacketVOBean {
            private String name;
            private int type;
            private String amount;
            private double rate;
            private int dayLimit;
            private RedPacketRuleVOBean redPacketRuleVO;

            public String getName() { return name; }
            public int getType() { return type; }
            public String getAmount() { return amount; }
            public double getRate() { return rate; }
            public int getDayLimit() { return dayLimit; }
            public RedPacketRuleVOBean getRedPacketRuleVO() { return redPacketRuleVO; }

            public static class RedPacketRuleVOBean {
                private String orderFormAmountMin;
                private int productDeadlineMin;
                private int productDeadlineMax;

                public String getOrderFormAmountMin() { return orderFormAmountMin; }
                public int getProductDeadlineMin() { return productDeadlineMin; }
                public int getProductDeadlineMax() { return productDeadlineMax; }
            }
        }
    }
}
