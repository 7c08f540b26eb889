package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.ProvincesBean;

public class ProvincesAdapter extends BaseQuickAdapter<ProvincesBean.ThirdpayFuiouCityVOSBean, BaseViewHolder> {

    public ProvincesAdapter() {
        // Same row as the cities, which replace the provinces in the same list.
        super(R.layout.city_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProvincesBean.ThirdpayFuiouCityVOSBean item) {
        helper.setText(R.id.city_name, item.getProvinceName());
    }
}
