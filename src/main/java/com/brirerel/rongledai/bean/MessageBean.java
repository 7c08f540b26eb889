/*
 * Holds the parsed result of getSystemMessage: a status code and message, then a page whose
 * content list carries one ContentBean per system message. ContentBean bases equality and hash
 * code on the id alone. So a HashSet or List.contains treats two rows with the same id as one
 * message, whatever their title, text or date.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getSystemMessage: a page of messages. */
public class MessageBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private MsgPageVOBean msgPageVO;

    public MsgPageVOBean getMsgPageVO() { return msgPageVO; }

    public static class MsgPageVOBean {
        private List<ContentBean> content;

        public List<ContentBean> getContent() { return content; }

        public static class ContentBean {
            private String id;
            private String title;
            private String content;
            private String createDate;

            public String getId() { return id; }
            public String getTitle() { return title; }
            public String getContent() { return content; }
            public String getCreateDate() { return createDate; }

            /** Two messages are the same message when their ids are equal. */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof ContentBean)) return false;
                ContentBean other = (ContentBean) o;
                // Compares ids in a null-safe way: two messages that both lack an id count as
                // equal.
                return id == null ? other.id == null : id.equals(other.id);
            }

            /**
             * Hashes only the id, to match equals; a null id hashes to 0.
             */
            @Override
            public int hashCode() { return id == null ? 0 : id.hashCode(); }

            /**
             * Prints id, title and date; the message body is left out.
             */
            @Override
            public String toString() { return "ContentBean{id=" + id + ", title=" + title + ", createDate=" + createDate + "}"; }
        }
    }
}
