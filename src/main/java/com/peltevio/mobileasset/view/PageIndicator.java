package com.peltevio.mobileasset.view;

import androidx.viewpager.widget.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator  extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view Container View.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view Container View.
	 * @param initialPosition Container Position.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 *
	 * @param item Item position.
	 */
	void setCurrentItem(int item);

	/**
	 * <p>Set a page change listener which will receive forwarded events.</p>
	 *
	 * @param listener Listener.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();

}
