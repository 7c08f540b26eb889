/*
 * Renders a user's coupons in a list, one coupons_item_layout row per content entry. convert first
 * branches on the coupon's type to set the label, the amount or rate text, the money icon and a
 * background chosen by status. It then fills the investment-limit and validity lines from the
 * coupon's rule, falling back to fixed text when no rule is present. Amounts and rates are
 * formatted through BigDecimalutils.
 */
package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.CouponListBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

public class CouponsListAdapter extends BaseQuickAdapter<CouponListBean.UserRedPacketVOsBean.ContentBean, BaseViewHolder> {
    public CouponsListAdapter() {
        super(R.layout.coupons_item_layout, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponListBean.UserRedPacketVOsBean.ContentBean item) {
        // Only types 10, 20, 30 and 40 are handled; for any other type the label, amount, icon and
        // background are not set, so a recycled row keeps what it showed before.
        if (item.getRedPacketVO().getType() == 10) {//普通红包
            // The icon is made visible explicitly because a recycled row may have hidden it in the
            // rate-coupon branch.
            helper.setVisible(R.id.coupon_money_ic, true);
            helper.setText(R.id.coupon_type, "普通红包");
            helper.setText(R.id.coupon_money, BigDecimalutils.CalculateMoney(item.getRedPacketVO().getAmount()) + "元");
            // The background follows status; statuses other than 1, 3 and -1 leave the background
            // unchanged.
            if (item.getStatus() == 1) {//未使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.cash_wrapped);
            } else if (item.getStatus() == 3) {//已使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_used);
            } else if (item.getStatus() == -1) {//已过期
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_expired);
            }
        } else if (item.getRedPacketVO().getType() == 20) {//加息券
            // The rate coupon shows a percentage, so the money icon is hidden here.
            helper.setVisible(R.id.coupon_money_ic, false);
            helper.setText(R.id.coupon_type, "加息券");
            helper.setText(R.id.coupon_money, BigDecimalutils.CalculateRate(item.getRedPacketVO().getRate()) + "%");
            if (item.getStatus() == 1) {//未使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_addrate_can_use);
            } else if (item.getStatus() == 3) {//已使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_used);
            } else if (item.getStatus() == -1) {//已过期
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_expired);
            }
        } else if (item.getRedPacketVO().getType() == 30) {//现金红包
            helper.setVisible(R.id.coupon_money_ic, true);
            helper.setText(R.id.coupon_type, "现金红包");
            helper.setText(R.id.coupon_money, BigDecimalutils.CalculateMoney(item.getRedPacketVO().getAmount()) + "元");
            if (item.getStatus() == 1) {//未使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.cash_wrapped);
            } else if (item.getStatus() == 3) {//已使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_used);
            } else if (item.getStatus() == -1) {//已过期
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_expired);
            }
        } else if (item.getRedPacketVO().getType() == 40) {//生日红包
            helper.setVisible(R.id.coupon_money_ic, true);
            helper.setText(R.id.coupon_type, "生日红包");
            helper.setText(R.id.coupon_money, BigDecimalutils.CalculateMoney(item.getRedPacketVO().getAmount()) + "元");
            if (item.getStatus() == 1) {//未使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.birthday_money);
            } else if (item.getStatus() == 3) {//已使用
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_used);
            } else if (item.getStatus() == -1) {//已过期
                helper.setBackgroundRes(R.id.coupon_item, R.mipmap.coupon_expired);
            }
        }
        // The rule object may be null; both branches below fill the same four views, so none of
        // them keeps stale text.
        CouponListBean.UserRedPacketVOsBean.ContentBean.RedPacketVOBean.RedPacketRuleVOBean ruleVO = item.getRedPacketVO().getRedPacketRuleVO();
        if (ruleVO != null) {
            helper.setText(R.id.coupon_min_money, "投资金额≧" + BigDecimalutils.CalculateMoney(ruleVO.getOrderFormAmountMin()) + "元");
            // The deadline minimum and maximum are printed as received, with no unit.
            helper.setText(R.id.coupon_min_day, "投资期限" + ruleVO.getProductDeadlineMin() + "~" + ruleVO.getProductDeadlineMax());
            helper.setText(R.id.coupon_limit, "有效期" + item.getRedPacketVO().getDayLimit() + "天");
            // Shows the first ten characters of the overdue date; a date string shorter than ten
            // characters, or a null one, throws at this call.
            helper.setText(R.id.coupon_limit_date, "有效期至：" + item.getOverdueDate().substring(0, 10));
        } else {
            // Without a rule, the minimum amount and the term show fixed placeholder text.
            helper.setText(R.id.coupon_min_money, "投资金额≧0元");
            helper.setText(R.id.coupon_min_day, "投资期限 无");
            helper.setText(R.id.coupon_limit, "有效期" + item.getRedPacketVO().getDayLimit() + "天");
            helper.setText(R.id.coupon_limit_date, "有效期至：" + item.getOverdueDate().substring(0, 10));
        }

    }
}
