/*
 * Renders bank entries in a list, writing each entry's bank name into the city_name text of the
 * shared city_item row layout.
 */
package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.BankListBean;

public class BankListAdapter extends BaseQuickAdapter<BankListBean.ThirdpayFuiouBankCodeSupportVOsBean, BaseViewHolder> {

    public BankListAdapter() {
        // Reuses the city row layout and passes null as the initial data.
        super(R.layout.city_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, BankListBean.ThirdpayFuiouBankCodeSupportVOsBean item) {
        helper.setText(R.id.city_name, item.getBankName());
    }
}
