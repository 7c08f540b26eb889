/*
 * Renders city entries in a list, writing each entry's city name into the city_name text of the
 * city_item row.
 */
package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.CityBean;

public class CitysAdapter extends BaseQuickAdapter<CityBean.ThirdpayFuiouCityVOSBean, BaseViewHolder> {

    public CitysAdapter() {
        // The initial data is passed as null.
        super(R.layout.city_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, CityBean.ThirdpayFuiouCityVOSBean item) {
        helper.setText(R.id.city_name, item.getCityName());
    }
}
