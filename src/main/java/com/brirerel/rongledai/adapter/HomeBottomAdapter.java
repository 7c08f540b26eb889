/*
 * Renders products on the home page with the financial_item row, in two looks chosen by status.
 * Status 1 shows the large rate text, the term label and the minimum amount, with the plain type
 * badges. Every other status shows a smaller rate, prefixes the term, relabels it as ended and
 * uses the _huise badges. The button and the minimum amount are toggled through setGone with
 * opposite flags in the two looks, and both looks build the rate text the same way.
 */
package com.brirerel.rongledai.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.HomePageBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

import java.math.BigDecimal;

public class HomeBottomAdapter extends BaseQuickAdapter<HomePageBean.ProductVOsBean, BaseViewHolder> {
    public HomeBottomAdapter() {
        super(R.layout.financial_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomePageBean.ProductVOsBean item) {
        // Only status 1 gets the full row; 0, -1 and any other value all take the ended look
        // below.
        if (item.getProductEasyStatus().getValue() == 1) {//可投资
            helper.setText(R.id.product_name, item.getName());
            String strRate = String.valueOf(BigDecimalutils.CalculateRate(item.getRate()));
            double rate = item.getPlatformAddRate();
            String strAddRate = BigDecimalutils.CalculateRate(rate) + "";
            // The setGone flags here are the opposite of those in the else branch, so a recycled
            // row switches cleanly between the two looks.
            helper.setGone(R.id.btn, true);
            helper.setGone(R.id.product_min_money, true);
            helper.setText(R.id.product_day_name, "投资期限");
            if (rate == 0) {
                SpannableString styledText = new SpannableString(strRate + "%");
                styledText.setSpan(new AbsoluteSizeSpan(24, true), 0, strRate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.product_rate, styledText);
            } else {
                SpannableString styledText = new SpannableString(strRate + "%" + " +" + strAddRate + "%");
                // base rate in 24sp, platform add-on rate in 14sp
                styledText.setSpan(new AbsoluteSizeSpan(24, true), 0, strRate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The offsets match the ended branch: with strRate "10" and strAddRate "2", the
                // text "10% +2%" gets 24sp on 0..3 and 14sp on 4..7.
                styledText.setSpan(new AbsoluteSizeSpan(14, true), strRate.length() + 2, strRate.length() + 4 + strAddRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.product_rate, styledText);
            }
            helper.setText(R.id.product_min_money, new BigDecimal(BigDecimalutils.CalculateMoney(item.getMinQuota())).intValue() + "元起投");
            helper.setText(R.id.product_day, item.getDeadline() + "天");
            if (item.getType() == 1) {//新手标
                helper.setImageResource(R.id.project_type, R.drawable.greenhands);
            } else if (item.getType() == 2) {//推荐标
                helper.setImageResource(R.id.project_type, R.drawable.award);
            }
        } else {
            // Ended rows build the rate text the same way, only at smaller sizes, so the same
            // offset rules apply.
            String strRate = String.valueOf(BigDecimalutils.CalculateRate(item.getRate()));
            double rate = item.getPlatformAddRate();
            String strAddRate = BigDecimalutils.CalculateRate(rate) + "";
            if (rate == 0) {
                SpannableString styledText = new SpannableString(strRate + "%");
                styledText.setSpan(new AbsoluteSizeSpan(15, true), 0, strRate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.product_rate, styledText);
            } else {
                SpannableString styledText = new SpannableString(strRate + "%" + " +" + strAddRate + "%");
                // base rate in 15sp, platform add-on rate in 12sp
                styledText.setSpan(new AbsoluteSizeSpan(15, true), 0, strRate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new AbsoluteSizeSpan(12, true), strRate.length() + 2, strRate.length() + 4 + strAddRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.product_rate, styledText);
            }
            helper.setText(R.id.product_name, item.getName());
            helper.setGone(R.id.btn, false);
            helper.setGone(R.id.product_min_money, false);
            // The term gets a prefix here because product_day_name is reused to show the ended
            // label.
            helper.setText(R.id.product_day, "期限" + item.getDeadline() + "天");
            helper.setText(R.id.product_day_name, "已结束");
            // In both branches, types other than 1 and 2 leave the badge as it was previously
            // bound.
            if (item.getType() == 1) {//新手标
                helper.setImageResource(R.id.project_type, R.drawable.greenhands_huise);
            } else if (item.getType() == 2) {//推荐标
                helper.setImageResource(R.id.project_type, R.drawable.award_huise);
            }
        }
    }
}
