/*
 * Wraps the platform date picker dialog so its title always shows the chosen date in the full date
 * style and follows the wheels as the user changes them. The stock buttons are replaced by a
 * cancel button and a "Set" button, and only "Set" reports the picker's current year, month and
 * day to the caller's listener. Both constructors pass a null listener to the superclass and hand
 * the callback to initializePicker, which wires the buttons and shows the dialog right away.
 */
package com.peltevio.mobileasset.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.text.DateFormat;
import java.util.Calendar;

public class CustomDatePickerDialog extends DatePickerDialog
{
	private static final String	TAG	= CustomDatePickerDialog.class.getSimpleName();
	private Context context;
	public CustomDatePickerDialog(Context context, int theme, OnDateSetListener callback, int year, int monthOfYear, int dayOnMonth)
	{
		// The superclass gets no listener, so it fires no callback of its own; the caller's
		// callback is bound to the positive button in initializePicker instead.
		super(context, theme, null, year, monthOfYear, dayOnMonth);
		this.context = context;
		initializePicker(callback, year, monthOfYear, dayOnMonth);
	}

	public CustomDatePickerDialog(Context context, OnDateSetListener callback, int year, int monthOfYear, int dayOnMonth)
	{
		super(context, null, year, monthOfYear, dayOnMonth);
		this.context = context;
		initializePicker(callback, year, monthOfYear, dayOnMonth);
	}

	private void initializePicker(final OnDateSetListener callback, int year, int monthOfYear, int dayOnMonth)
	{
		try
		{
			// The picker is reached through the public accessor of DatePickerDialog
			final DatePicker picker = getDatePicker();
			updateTitle(year, monthOfYear, dayOnMonth);
			setCanceledOnTouchOutside(false);
			setCancelable(true);
			// A null click listener makes the negative button simply dismiss the dialog, with no
			// callback.
			setButton(DialogInterface.BUTTON_NEGATIVE, Utils.getString(context, "CANCEL_BUTTON"), (DialogInterface.OnClickListener) null);
			setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Logger.v(TAG, "On click - set button");
					// Clearing focus commits any value still being typed into a picker field, so
					// the getters below read the final date.
					picker.clearFocus();
					// The month passed on is zero-based, exactly as the picker reports it.
					callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				}
			});
			// Construction shows the dialog, so creating one is enough to display it.
			this.show();
		}
		catch (Exception ex)
		{
		}
	}

	private void updateTitle(int year, int month, int day)
	{
		java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		// The calendar starts from the current time and only year, month and day are replaced;
		// month is zero-based, so month 11 titles as December.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		setTitle(dateFormat.format(calendar.getTime()));
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day)
	{
		// The superclass keeps its own date handling, and the title is then rebuilt for the new
		// date.
		super.onDateChanged(view, year, month, day);
		updateTitle(year, month, day);
	}

}
