package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.TranceDetailRecordBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

/**
 * One wallet movement. Investments (dealType 2) and withdrawals (-2) take money out and show "-" in
 * green; recharges and red packets bring it in and show "+" in red.
 */
public class TransactionRecordAdapter extends BaseQuickAdapter<TranceDetailRecordBean.UserAssetsRecordVOPageBean.ContentBean, BaseViewHolder> {
    public TransactionRecordAdapter() {
        super(R.layout.trance_record_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, TranceDetailRecordBean.UserAssetsRecordVOPageBean.ContentBean item) {
        boolean out = item.getDealType() == 2 || item.getDealType() == -2;
        helper.setText(R.id.trance_name, item.getDealName());
        helper.setText(R.id.trance_date, item.getCreateDate());
        helper.setText(R.id.trance_amount, (out ? "-" : "+") + BigDecimalutils.CalculateMoney(item.getAmount()) + "元");
        helper.setTextColor(R.id.trance_amount, out ? 0xFF4CAF50 : 0xFFE84C3D);
    }
}
