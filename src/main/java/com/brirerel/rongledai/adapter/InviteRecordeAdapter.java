/*
 * Binds one invited user from InviteRecordBean to invite_record_item, showing the phone and date
 * as the server sent them and the reward through CalculateMoney.
 */
package com.brirerel.rongledai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.InviteRecordBean;
import com.brirerel.rongledai.utils.BigDecimalutils;

/**
 * One invited friend: phone (the server hides its middle four digits), registration date and the reward.
 */
public class InviteRecordeAdapter extends BaseQuickAdapter<InviteRecordBean.BeInvitedUserPageBean.ContentBean, BaseViewHolder> {
    public InviteRecordeAdapter() {
        // Built with a null list; each page of invited users is handed over later.
        super(R.layout.invite_record_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteRecordBean.BeInvitedUserPageBean.ContentBean item) {
        helper.setText(R.id.invite_phone, item.getPhone());
        helper.setText(R.id.invite_date, item.getCreateDate());
        // rewardAmount is a string, which CalculateMoney converts before "元" is appended.
        helper.setText(R.id.invite_reward, BigDecimalutils.CalculateMoney(item.getRewardAmount()) + "元");
    }
}
