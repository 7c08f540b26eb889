/*
 * Holds the parsed result of getTranceDetail: a status code and message plus a page whose content
 * list holds the user's transactions. Each row has a numeric deal type, its name, an amount in fen
 * and a date.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getTranceDetail: a page of the user's transactions. */
public class TranceDetailRecordBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private UserAssetsRecordVOPageBean userAssetsRecordVOPage;

    public UserAssetsRecordVOPageBean getUserAssetsRecordVOPage() { return userAssetsRecordVOPage; }

    public static class UserAssetsRecordVOPageBean {
        private List<ContentBean> content;

        public List<ContentBean> getContent() { return content; }

        /** dealType: 1 recharge, 2 investment, 3 red packet, -2 withdrawal; amount in fen. */
        public static class ContentBean {
            /**
             * An int, so a missing type reads as 0, which matches none of the listed kinds.
             */
            private int dealType;
            private String dealName;
            /**
             * A fen string: "5000" is 50 yuan.
             */
            private String amount;
            private String createDate;

            public int getDealType() { return dealType; }
            public String getDealName() { return dealName; }
            public String getAmount() { return amount; }
            public String getCreateDate() { return createDate; }
        }
    }
}
