package com.peltevio.mobileasset.app;

import com.peltevio.mobileasset.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * A navigation drawer handler: opens the screen of a drawer position in the host activity and
 * keeps track of the selected drawer item.
 */
public interface NavDrawerHandler {

	/**
	 * Opens the screen of the drawer item at position; longClick is handed to that screen.
	 */
	void onNavDrawerItemClicked(boolean longClick, int position);

	/**
	 * Sizes the content area for the drawer item at position.
	 */
	void splitContentFrame(int position);

	/**
	 * The fragments the selected drawer item shows now.
	 */
	ArrayList<BaseFragment> getActiveFragments();

	int getSelectedPosition();

	int getSelectedItemId();

	boolean isSameItem(int position);
}
