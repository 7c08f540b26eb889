package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.ProductRecordBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

/**
 * One investment in a product: the investor's phone (the server hides its middle four digits), the amount
 * and the date.
 */
public class ProductRecordAdapter extends BaseQuickAdapter<ProductRecordBean.InvestmentPageVOBean.ContentBean, BaseViewHolder> {
    public ProductRecordAdapter() {
        super(R.layout.product_record_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductRecordBean.InvestmentPageVOBean.ContentBean item) {
        helper.setText(R.id.record_phone, item.getPhone());
        helper.setText(R.id.record_amount, BigDecimalutils.CalculateMoney(item.getAmount()) + "元");
        helper.setText(R.id.record_date, item.getCreateDate());
    }
}
