/*
 * Supplies a FragmentPagerAdapter with pages, titles and the fragment manager, all taken from a
 * PagerCompliant host that owns the data. The number of pages is the size of the host's title
 * list, and a null list gives zero pages. getActiveFragment finds a page fragment that is already
 * added by rebuilding the tag the base class gives it.
 */
package com.peltevio.mobileasset.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.peltevio.mobileasset.fragment.PagerCompliant;

import java.util.ArrayList;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = SectionsPagerAdapter.class.getSimpleName();
	PagerCompliant pagerCompliant;

	public SectionsPagerAdapter(PagerCompliant pagerCompliant) {
		super(pagerCompliant.getPagerFragmentManager());
		this.pagerCompliant = pagerCompliant;
	}

	@Override
	public Fragment getItem(int position) {
		return pagerCompliant.getFragment(position);
	}

	@Override
	public int getCount() {
		ArrayList<String> pageTitles = pagerCompliant.getPageTitles();
		if (pageTitles == null) {
			return 0;
		}
		return pageTitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pagerCompliant.getPageTitles().get(position);
	}

	/**
	 * Returns null if the fragment at that index has not been added yet; for example, pager id 7
	 * and index 2 look up the tag android:switcher:7:2.
	 */
	public Fragment getActiveFragment(int viewPagerResourceId, int fragmentIndex) {
		FragmentManager fragmentManager = pagerCompliant.getPagerFragmentManager();
		String name = makeFragmentName(viewPagerResourceId, fragmentIndex);
		return fragmentManager.findFragmentByTag(name);
	}

	// Tag that FragmentPagerAdapter assigns to the fragments it adds
	private static String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}
}
