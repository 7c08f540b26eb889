/*
 * Binds an order to invest_record_item: status label, amount, rate, expected income, term and the
 * two dates, with the money values passed through CalculateMoney and the rate through
 * CalculateRate.
 */
package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.UserInvestRecordBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

/**
 * One of the user's investments. Status 8 and 9 are the 已完成 tab's; the others (4, 6, 7) are
 * still earning.
 */
public class UserInvestRecordAdapter extends BaseQuickAdapter<UserInvestRecordBean.OrderFormVOsBean.ContentBean, BaseViewHolder> {
    public UserInvestRecordAdapter() {
        super(R.layout.invest_record_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInvestRecordBean.OrderFormVOsBean.ContentBean item) {
        // Status 8 or 9 gives 已完成; 4, or any other value, gives 收益中, so a new status code shows as
        // still earning.
        boolean finished = item.getStatus() == 8 || item.getStatus() == 9;
        helper.setText(R.id.invest_product_name, item.getProductName());
        helper.setText(R.id.invest_status, finished ? "已完成" : "收益中");
        helper.setText(R.id.invest_amount, "出借金额：" + BigDecimalutils.CalculateMoney(item.getAmount()) + "元");
        helper.setText(R.id.invest_rate, "年化收益：" + BigDecimalutils.CalculateRate(item.getRate()) + "%");
        helper.setText(R.id.invest_income, "预期收益：" + BigDecimalutils.CalculateMoney(item.getIncome()) + "元");
        // deadline is an int count of days shown as is, e.g. 90 gives "期限：90天".
        helper.setText(R.id.invest_deadline, "期限：" + item.getDeadline() + "天");
        // Both dates go into one text view, separated by two spaces.
        helper.setText(R.id.invest_date, "出借日期：" + item.getCreateDate() + "  到期日期：" + item.getEndDate());
    }
}
