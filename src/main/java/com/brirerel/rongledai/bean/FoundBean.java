package com.brirerel.rongledai.bean;

import java.util.List;

/** A page of images (EventListAdapter's items); no service method returns it. */
public class FoundBean {
    private BasicImageVOPageBean basicImageVOPage;

    public static class BasicImageVOPageBean {
        private List<ContentBean> content;

        public static class ContentBean {
            private String path;

            public String getPath() { return path; }
        }
    }
}
