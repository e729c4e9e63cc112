/*
 * Feeds a ViewPager a fixed, caller-supplied list of fragments by index, and the page count
 * follows that list's size.
 */
package com.ixlavik.intelligenceportal_demo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager类的适配器FragmentPagerAdapter，显示传入的Fragment列表。
 */
public final class FragmentListPagerAdapter extends FragmentPagerAdapter {
	/**
	 * ViewPager类所显示的子界面列表
	 */
	List<Fragment> fragments;
	/**
	 * Activity的FragmentManager对象
	 */
	private final FragmentManager fragmentManager;

	/**
	 * 构造函数
	 * 
	 * @param fragmentManager
	 *            Activity的FragmentManager对象
	 * @param fragments
	 *            ViewPager类所显示的子界面列表
	 */
	public FragmentListPagerAdapter(FragmentManager fragmentManager,
			List<Fragment> fragments) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	/**
	 * 返回ViewPager类所显示的第position个Fragment
	 * 
	 * @param position
	 *            Fragment在ViewPager内的位置
	 * @return ViewPager类所显示的第position个Fragment
	 */
	@Override
	public Fragment getItem(final int position) {
		return fragments.get(position);
	}

	/**
	 * 返回ViewPager界面的数目
	 * 
	 * @return ViewPager界面的数目
	 */
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged.
		// FragmentPagerAdapter still reattaches a fragment already added under the same item id
		// instead of calling getItem again.
		return POSITION_NONE;
	}
}
