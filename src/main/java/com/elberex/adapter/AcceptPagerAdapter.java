package com.elberex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of fixed fragments, with optional tab titles. A new adapter over new fragments replaces
 * the old pages (RankActivity rebuilds its permission pages on every load).
 */
public class AcceptPagerAdapter extends FragmentStatePagerAdapter {
	private List<? extends Fragment> fragments;
	private List<String> titles;

	public AcceptPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		this(fm, fragments, null);
	}

	public AcceptPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles == null ? null : titles.get(position);
	}
}
