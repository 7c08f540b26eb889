/*
 * Renders investment products as rows of the financial_item layout. convert writes the name, a
 * rate line sized with spans, the minimum amount and the term, then styles the row by product
 * status. Products in state 1 or 0 get #FA2B20 text and the withdraw_btn_shape button, while state
 * -1 gets #999999 text, gray_btn_bg and the _huise badges. Within each status branch, the type
 * badge is picked from type 1 or 2.
 */
package com.brirerel.rongledai.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.ProductListBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

import java.math.BigDecimal;

public class FinacialListAdapter extends BaseQuickAdapter<ProductListBean.InvestmentPageVOBean.ContentBean, BaseViewHolder> {
    public FinacialListAdapter() {
        super(R.layout.financial_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductListBean.InvestmentPageVOBean.ContentBean item) {
        helper.setText(R.id.product_name, item.getName());
        // strRate is the formatted base rate; its length drives the span offsets below.
        String strRate = String.valueOf(BigDecimalutils.CalculateRate(item.getRate()));
        double rate = item.getPlatformAddRate();
        String strAddRate = BigDecimalutils.CalculateRate(rate) + "";
        // The raw add-on rate decides the layout: zero shows only the base rate, and anything else
        // appends the add-on.
        if (rate == 0) {
            SpannableString styledText = new SpannableString(strRate + "%");
            // The 24sp span covers the base rate plus its percent sign.
            styledText.setSpan(new AbsoluteSizeSpan(24, true), 0, strRate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.product_rate, styledText);
        } else {
            SpannableString styledText = new SpannableString(strRate + "%" + " +" + strAddRate + "%");
            // base rate in 24sp, platform add-on rate in 14sp
            styledText.setSpan(new AbsoluteSizeSpan(24, true), 0, strRate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text is strRate + "% +" + strAddRate + "%". With strRate "8.5" and strAddRate
            // "1.2", the text "8.5% +1.2%" has 10 chars: the first span 0..4 covers "8.5%", the
            // space at 4 stays unstyled, and this span 5..10 covers "+1.2%".
            styledText.setSpan(new AbsoluteSizeSpan(14, true), strRate.length() + 2, strRate.length() + 4 + strAddRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.product_rate, styledText);
        }
        // intValue drops any fraction of the formatted minimum, so 100.5 shows as 100元起投; the
        // BigDecimal constructor throws if the formatted value is not a finite number.
        helper.setText(R.id.product_min_money, new BigDecimal(BigDecimalutils.CalculateMoney(item.getMinQuota())).intValue() + "元起投");
        helper.setText(R.id.product_day, item.getDeadline() + "天");
        // Statuses other than 1, -1 and 0 change none of the button or colour settings, leaving a
        // recycled row's styling in place.
        if (item.getProductEasyStatus().getValue() == 1) {//可投资
            helper.setBackgroundRes(R.id.product_min_money, R.drawable.home_mark_shape);
            // Types other than 1 and 2 leave the badge image as it was previously bound.
            if (item.getType() == 1) {//新手标
                helper.setImageResource(R.id.project_type, R.drawable.greenhands);
            } else if (item.getType() == 2) {//推荐标
                helper.setImageResource(R.id.project_type, R.drawable.award);
            }
            helper.setText(R.id.btn, "去投资");
            helper.setTextColor(R.id.product_min_money, Color.parseColor("#FA2B20"));
            helper.setTextColor(R.id.product_rate, Color.parseColor("#FA2B20"));
            helper.setBackgroundRes(R.id.btn, R.drawable.withdraw_btn_shape);
            helper.setTextColor(R.id.btn, Color.parseColor("#FA2B20"));
        } else if (item.getProductEasyStatus().getValue() == -1) {//已还款
            helper.setBackgroundRes(R.id.btn, R.drawable.gray_btn_bg);
            helper.setText(R.id.btn, "已还款");
            helper.setBackgroundRes(R.id.product_min_money, R.drawable.home_no_radio);
            helper.setTextColor(R.id.product_min_money, Color.parseColor("#999999"));
            helper.setTextColor(R.id.product_rate, Color.parseColor("#999999"));
            helper.setTextColor(R.id.btn, Color.parseColor("#999999"));
            if (item.getType() == 1) {//新手标
                helper.setImageResource(R.id.project_type, R.drawable.greenhands_huise);
            } else if (item.getType() == 2) {//推荐标
                helper.setImageResource(R.id.project_type, R.drawable.award_huise);
            }
        } else if (item.getProductEasyStatus().getValue() == 0) {//收益中
            helper.setText(R.id.btn, "收益中");
            helper.setBackgroundRes(R.id.product_min_money, R.drawable.home_mark_shape);
            helper.setTextColor(R.id.product_min_money, Color.parseColor("#FA2B20"));
            helper.setTextColor(R.id.product_rate, Color.parseColor("#FA2B20"));
            helper.setBackgroundRes(R.id.btn, R.drawable.withdraw_btn_shape);
            helper.setTextColor(R.id.btn, Color.parseColor("#FA2B20"));
            if (item.getType() == 1) {//新手标
                helper.setImageResource(R.id.project_type, R.drawable.greenhands);
            } else if (item.getType() == 2) {//推荐标
                helper.setImageResource(R.id.project_type, R.drawable.award);
            }
        }

    }
}
