/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry in list order.
 */
package com.ixlavik.intelligenceportal.adapter.blood;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class BloodFragmentPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    private final FragmentManager fragmentManager;

    public BloodFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragment) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragment;
    }


    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment is yet attached for that
        // position, so changing a list entry does not by itself replace an existing page.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE意思为：该窗口的位置已经改变，必须强制重绘
        return POSITION_NONE;
    }
}
