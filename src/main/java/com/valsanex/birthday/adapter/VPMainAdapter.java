/*
 * Serves a list of fragments to the main ViewPager, one page per list entry, in list order.
 */
package com.valsanex.birthday.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主页ViewPager的适配器，每页一个Fragment
 */
public class VPMainAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments;

	public VPMainAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, so it must be filled before the pager asks for pages;
		// getCount reads its size on each call.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
