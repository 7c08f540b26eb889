package com.brirerel.rongledai.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.FoundBean;

public class EventListAdapter extends BaseQuickAdapter<FoundBean.BasicImageVOPageBean.ContentBean,BaseViewHolder> {
    public EventListAdapter() {
        super(R.layout.event_item_layout, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, FoundBean.BasicImageVOPageBean.ContentBean item) {
        // mContext comes from BaseQuickAdapter. Glide binds the load to this ImageView, so a
        // recycled row's earlier request is replaced.
        Glide.with(mContext).load(item.getPath()).into((ImageView) helper.getView(R.id.event_image));
    }
}
