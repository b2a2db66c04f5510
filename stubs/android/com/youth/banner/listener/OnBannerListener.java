/*
 * Stand-in for youth Banner 1.4's com.youth.banner.listener.OnBannerListener (the banner library
 * is served by no registry we can use). Told the 0-based position of the page that was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
