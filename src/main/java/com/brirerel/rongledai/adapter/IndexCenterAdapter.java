/*
 * Binds a HomePageBean product to index_center_item: its name, its rate passed through
 * CalculateRate with "%" added, its minimum quota passed through CalculateMoney with "元起投" added,
 * and its term in days.
 */
package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.HomePageBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

/**
 * One newbie product per page of the home page's horizontal pager.
 */
public class IndexCenterAdapter extends BaseQuickAdapter<HomePageBean.ProductVOsBean, BaseViewHolder> {
    public IndexCenterAdapter() {
        // Starts with no data; the home page supplies the products later through the adapter's
        // data methods.
        super(R.layout.index_center_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomePageBean.ProductVOsBean item) {
        helper.setText(R.id.center_item_name, item.getName());
        helper.setText(R.id.center_item_rate, BigDecimalutils.CalculateRate(item.getRate()) + "%");
        helper.setText(R.id.center_item_quota, BigDecimalutils.CalculateMoney(item.getMinQuota()) + "元起投");
        helper.setText(R.id.center_item_day, "投资期限" + item.getDeadline() + "天");
    }
}
