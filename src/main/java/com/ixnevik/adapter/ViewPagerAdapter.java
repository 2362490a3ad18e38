/*
 * Serves a ViewPager with the fragments and tab titles given to setItems, which replaces both
 * lists together and redraws.
 */
package com.ixnevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixnevik.base.BaseFragment;

import java.util.List;

/**
 * <p>分页适配器: one fragment and one tab title per page<p>
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments = null;
	private List<String> titles = null;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setItems(List<BaseFragment> fragments, List<String> titles) {
		this.fragments = fragments;
		this.titles = titles;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// No pages until setItems is called.
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A missing or short title list gives null titles instead of an error; e.g. three
		// fragments with two titles leave page 2 untitled.
		return titles != null && position < titles.size() ? titles.get(position) : null;
	}
}
