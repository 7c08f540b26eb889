// Stand-in for the banner library's OnBannerListener: only the members this app calls (not the library's code).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
