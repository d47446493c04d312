/*
 * Gives the about screen a fixed view as a BaseFragment; its clearScreen and getFragmentData hooks
 * do nothing and return null, as the screen holds no entered data.
 */
package com.peltevio.mobileasset.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.mobileasset.R;

/**
 * Static about screen; it only inflates the about layout.
 */
public class AboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// False, because the fragment manager attaches the returned view to container itself.
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void clearScreen() {
	}

	@Override
	public Object getFragmentData(Object object) {
		return null;
	}
}
