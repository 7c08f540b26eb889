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

    /** A usable coupon: the same fields as a row of the coupon list. */
    public static class UserRedPacketVOsBean extends CouponListBean.UserRedPacketVOsBean.ContentBean {
    }
}
