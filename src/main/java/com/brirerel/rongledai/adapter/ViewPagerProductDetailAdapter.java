/*
 * Serves the product detail fragments to a ViewPager, with titles taken by position from a fixed
 * array of three.
 */
package com.brirerel.rongledai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The product detail tabs, in the order ProductDetailActivity adds their fragments: details,
 * investment records, safety.
 */
public class ViewPagerProductDetailAdapter extends FragmentPagerAdapter {
    /**
     * getPageTitle indexes this array directly, so the fragment list must hold at most three
     * entries.
     */
    private static final String[] TITLES = {"产品详情", "投资记录", "安全保障"};
    /**
     * Empty until the setter runs, so the pager shows no pages before then.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    public ViewPagerProductDetailAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setHeaderViewPagerFragments(ArrayList<Fragment> fragments) {
        // Keeps the caller's list object itself; later changes to that list need another
        // notifyDataSetChanged.
        mFragments = fragments;
        // Makes the pager read getCount and the items again.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
