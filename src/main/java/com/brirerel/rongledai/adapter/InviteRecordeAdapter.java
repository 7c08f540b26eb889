package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.InviteRecordBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

/**
 * One invited friend: phone with the middle four digits hidden, registration date and the reward.
 */
public class InviteRecordeAdapter extends BaseQuickAdapter<InviteRecordBean.BeInvitedUserPageBean.ContentBean, BaseViewHolder> {
    public InviteRecordeAdapter() {
        super(R.layout.invite_record_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteRecordBean.BeInvitedUserPageBean.ContentBean item) {
        String phone = item.getPhone();
        helper.setText(R.id.invite_phone, phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        helper.setText(R.id.invite_date, item.getCreateDate());
        helper.setText(R.id.invite_reward, BigDecimalutils.CalculateMoney(item.getRewardAmount()) + "元");
    }
}
