/*
 * Gson result of getInviteRecordeBean: the status code and message, the total reward and one page
 * of invited users with phone, date and reward.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getInviteRecordeBean: the reward total (fen) and a page of invited users. */
public class InviteRecordBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    /**
     * A fen string covering all invitations, not just the page shown.
     */
    private String totalRewardAmount;
    private BeInvitedUserPageBean beInvitedUserPage;

    public String getTotalRewardAmount() { return totalRewardAmount; }
    public BeInvitedUserPageBean getBeInvitedUserPage() { return beInvitedUserPage; }

    public static class BeInvitedUserPageBean {
        /**
         * Counts all invited users, while content holds only the current page; comparing the two
         * tells whether more pages exist.
         */
        private int total;
        private List<ContentBean> content;

        public int getTotal() { return total; }
        public List<ContentBean> getContent() { return content; }

        public static class ContentBean {
            private String phone;
            private String createDate;
            /**
             * Per-user reward as a fen string; InviteRecordeAdapter formats it with
             * CalculateMoney.
             */
            private String rewardAmount;

            public String getPhone() { return phone; }
            public String getCreateDate() { return createDate; }
            public String getRewardAmount() { return rewardAmount; }
        }
    }
}
