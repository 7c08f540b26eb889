/*
 * Fills message_item with a message's title, date and content, all shown as the server sent them.
 */
package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.MessageBean;

public class MessageAdapter extends BaseQuickAdapter<MessageBean.MsgPageVOBean.ContentBean, BaseViewHolder> {
    public MessageAdapter() {
        // Built without data; the messages are supplied later.
        super(R.layout.message_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean.MsgPageVOBean.ContentBean item) {
        helper.setText(R.id.message_title, item.getTitle());
        helper.setText(R.id.message_date, item.getCreateDate());
        helper.setText(R.id.message_content, item.getContent());
    }
}
