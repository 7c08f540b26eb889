// Stand-in for the share SDK's SHARE_MEDIA: only the members this app calls (not the SDK's code).
package com.umeng.socialize.bean;

/** Share targets offered in the share panel. */
public enum SHARE_MEDIA {
    QQ, WEIXIN, QZONE, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
