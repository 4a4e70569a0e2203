/*
 * Serves fixed, parallel lists of fragments and titles to a ViewPager by position.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab pages: one fragment per title, in the same order.
 */
public class GroupTuanPagerAdpater extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public GroupTuanPagerAdpater(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone, so the title list needs at least as
        // many entries or getPageTitle throws.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
