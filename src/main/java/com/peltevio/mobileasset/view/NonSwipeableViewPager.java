/*
 * A ViewPager that ignores user swipes: it neither intercepts nor handles touch events, and it
 * reports no scrollable children. Pages can then only be changed from code, for example through
 * setCurrentItem. detectSwipe lets callers test an event sequence for a horizontal drag
 * themselves.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {
	private static final String TAG = "NonSwipeableViewPager";
	/**
	 * X coordinate of the last ACTION_DOWN, used as the reference point by detectSwipe.
	 */
	private float lastX = 0;

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns true for a non-down event more than 100 px horizontally from the last down. For
	 * example, a down at 50 and a move to 180 gives 130, so it counts as a swipe.
	 */
	public boolean detectSwipe(MotionEvent event) {
		boolean retVal = false;
		try {
			float currentX = event.getX();
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				lastX = currentX;
			} else if (Math.abs(currentX - lastX) > 100) {
				retVal = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never allow swiping to switch between pages
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Never allow swiping to switch between pages
		return false;
	}

}
