/*
 * Turns focus changes on a view into BarCodeVisibilityEvent posts on the shared bus, with focused
 * set to true when the view gains focus and false when it loses it.
 */
package com.peltevio.mobileasset.callback;

import android.view.View;

import com.peltevio.mobileasset.eventbus.BarCodeVisibilityEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;

public class LookUpETFocusChangListener implements View.OnFocusChangeListener {

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
    BarCodeVisibilityEvent barCodeVisibilityEvent = new BarCodeVisibilityEvent();
    barCodeVisibilityEvent.focused = hasFocus;
    BusProvider.getBusInstance().post(barCodeVisibilityEvent);
	}
}
