/*
 * Callback passing a TimePicker together with the hour and minute chosen on it.
 */
package com.peltevio.mobileasset.callback;

import android.widget.TimePicker;

public interface OnPickerTimeSetListener {
	void onPickerTimeSet(TimePicker picker, int hour, int minute);
}
