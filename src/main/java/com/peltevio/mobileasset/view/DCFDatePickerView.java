/*
 * Builds a form row for a date custom field: a label, a text field that cannot be typed into and
 * opens a date picker when tapped, and a lookup icon. A picked date is written with the system
 * date format setting, with "-" turned into "/", or with the locale's date format when that
 * setting is empty; tapping the field again parses the text with the same rule to seed the picker.
 * Every text change is passed to an OnDateTextChangeListener when one is set. When pinning is
 * enabled, tapping the label toggles between storing the current text as the pin value with the
 * field disabled and clearing the pin with the field enabled again.
 */
package com.peltevio.mobileasset.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.CustomField;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DCFDatePickerView extends DCFView implements View.OnClickListener
{
	private static final String				TAG	= DCFDatePickerView.class.getSimpleName();
	private EditText						datePickerET;
	private TextView						fieldLabel;
	private ImageView						lookupImage;
	/**
	 * These hold the last picked or parsed date; month is zero-based, as in Calendar.
	 */
	private int								day, month, year;
	private String 							devDateFormat = null;
	/**
	 * Both formats are fetched again on each pick and each tap, so a change to the device settings
	 * applies without rebuilding the view.
	 */
	private java.text.DateFormat 			regionalFormat = null;
	/**
	 * This fixed pattern only turns the picker's numbers into a Date; a four-digit year is read
	 * literally by the "yy" field because it has more than two digits.
	 */
	private SimpleDateFormat 				input = null;
	/**
	 * enableField re-enables the text field only while this stays WRITE, so read-only fields
	 * remain disabled after unpinning.
	 */
	private Constants.FieldAccess			fieldAccess = Constants.FieldAccess.WRITE;
	private OnDateTextChangeListener		dateTextChangeListener;

	public DCFDatePickerView(Context context, CustomField customField)
	{
		super(context, customField);
		init();
	}

	private void init()
	{
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(params);
		setGravity(Gravity.CENTER);

		input = new SimpleDateFormat("dd-MM-yy");

		fieldLabel = new TextView(getContext());
		datePickerET = new EditText(getContext());
		lookupImage = new ImageView(getContext());

		String label = customFieldSettings.getLabel();
		// A required flag of exactly 1 marks the label with a leading "* ".
		if (customFieldSettings.getRequired() == 1)
		{
			label = "* " + label;
		}
		fieldLabel.setText(label);
		fieldLabel.setTextAppearance(getContext(), R.style.LabelPadding_Wasp);
		fieldLabel.setSingleLine();
		fieldLabel.setEllipsize(TextUtils.TruncateAt.END);
		datePickerET.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 10 dp to pixels; for example density 2.0 gives 20 px, used as the text field's
		// left padding.
		int p10InDP = (int) (10 * scale);
		lookupImage.setImageResource(R.drawable.img_selector_lookup);
		
		if(customField.getValue()!=null)
		{
			datePickerET.setText(customField.getValue());
		}

		// The text field is made non-focusable below, so this click listener is the only way to
		// change the date and no keyboard appears.
		datePickerET.setOnClickListener(new OnClickListenerImpl());
		datePickerET.addTextChangedListener(new TextChangeListener());

		addView(fieldLabel);
		addView(datePickerET);
		addView(lookupImage);

		((LayoutParams) datePickerET.getLayoutParams()).weight = 1;
		((LayoutParams) datePickerET.getLayoutParams()).width = LayoutParams.MATCH_PARENT;

		((LayoutParams) fieldLabel.getLayoutParams()).weight = 1;
		((LayoutParams) fieldLabel.getLayoutParams()).width = LayoutParams.MATCH_PARENT;

		// The label reacts to taps only when pinning is enabled; changePinning updates this later.
		if (isPinningEnabled())
		{
			fieldLabel.setOnClickListener(this);
		}
		lookupImage.setOnClickListener(this);
		
		Logger.debug(TAG, "FieldName: " + customFieldSettings.getFieldName() + ", isPinned: " + isPinned() + ", getPinValue: " + getPinValue());
		
		// The pinned value wins, then the field's default, and otherwise the text is cleared.
		if (!getPinValue().equals(""))
		{
			datePickerET.setText(getPinValue());
		}
		else if(customField.getDefaultValue() != null)
		{
			datePickerET.setText(customField.getDefaultValue());
		}
		else
		{
			datePickerET.setText("");
		}
		// Not focusable, so a tap reaches the click listener instead of raising the keyboard,
		// while clickable keeps the tap working.
		datePickerET.setFocusable(false);
		datePickerET.setClickable(true);
		datePickerET.setPadding(p10InDP, 0, 0, 0);
		
		updatePinView(getPinValue());
	}

	@Override
	public String getFieldValue()
	{
		// Surrounding spaces are dropped from the reported value.
		return datePickerET.getText().toString().trim();
	}

	@Override
	public void setFieldValue(String value)
	{
		datePickerET.setText(value);
	}

	@Override
	public void setNextFocusDownId(int nextFocusDownId)
	{
		datePickerET.setNextFocusDownId(nextFocusDownId);
	}

	@Override
	public void setNextFocusUpId(int nextFocusUpId)
	{
		datePickerET.setNextFocusUpId(nextFocusUpId);
	}

	@Override
	public void setValueFieldId(int id)
	{
		datePickerET.setId(id);
	}

	@Override
	public void clearField()
	{
		// A disabled field, such as a pinned one, keeps its text when the form is cleared.
		if (datePickerET.isEnabled())
		{
			datePickerET.setText("");
		}
	}

	public void setDateTextChangeListener(OnDateTextChangeListener dateTextChangeListener)
	{
		this.dateTextChangeListener = dateTextChangeListener;
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker chosenDate, int selectedYear, int selectedMonth, int selectedDay)
		{
			// The system date format setting may be null or empty, and then the locale's format is
			// used instead.
			devDateFormat = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
			regionalFormat = DateFormat.getDateFormat(getContext());

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// The picker's month is zero-based, so 1 is added; for example day 5 and month 2
			// produce "5-3-" followed by the year.
			String chosenDateStr = day + "-" + (month + 1) + "-" + year;
			try
			{
				Date chosenDateObj = input.parse(chosenDateStr);
				if (devDateFormat != null && !devDateFormat.isEmpty())
				{
					// Turning "-" into "/" makes, for example, "dd-MM-yyyy" become "dd/MM/yyyy";
					// the tap handler applies the same change, so it can parse back what is
					// written here.
					SimpleDateFormat f = new SimpleDateFormat(devDateFormat.replace("-", "/"));
					datePickerET.setText(f.format(chosenDateObj));
				}
				else
				{
					datePickerET.setText(regionalFormat.format(chosenDateObj));
				}
			}
			catch (ParseException e)
			{
				// If parsing fails the field keeps its previous text.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Forwards every text change, from picking, setFieldValue or clearing, once a listener has
	 * been set.
	 */
	private class TextChangeListener implements TextWatcher
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (dateTextChangeListener != null)
			{
				dateTextChangeListener.onDateTextChanged(DCFDatePickerView.this, s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	}

	private class OnClickListenerImpl implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// With empty or unparsable text the picker opens on today's date.
			Calendar c = Calendar.getInstance();
			if (!TextUtils.isEmpty(datePickerET.getText()))
			{
				try
				{
					String dateString = datePickerET.getText().toString();
					// parse the current value with the device date format, or the regional one if none is set
					devDateFormat = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
					regionalFormat = DateFormat.getDateFormat(getContext());
					java.text.DateFormat sdf;
					if (devDateFormat != null && !devDateFormat.isEmpty())
					{
						sdf = new SimpleDateFormat(devDateFormat.replace("-", "/"));
					}
					else
					{
						sdf = regionalFormat;
					}
					// A text that does not match the current format throws here, leaving the
					// calendar at today.
					Date date = sdf.parse(dateString);
					c.setTime(date);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			// The month passed on stays zero-based, as the picker dialog expects.
			CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(getContext(), pickerListener, year, month, day);

			datePickerDialog.show();
		}
	}

	/**
	 * Lets the owning form react to the date text, receiving this view and the new text.
	 */
	public interface OnDateTextChangeListener
	{
		void onDateTextChanged(DCFDatePickerView picker, String text);
	}

	@Override
	public void onClick(View view)
	{
		if (view == fieldLabel)
		{
			Logger.debug(TAG, "label click");
			// Pinning stores the current text and locks the field, while unpinning clears the
			// stored value and unlocks it.
			if (!isPinned())
			{
				setPinValue(datePickerET.getText().toString());
				setPinStatus(true);
				disableField();
			}
			else
			{
				setPinValue("");
				setPinStatus(false);
				enableField();
			}
		}
		else if (view == lookupImage)
		{
			// The lookup tap is passed on only when a lookup listener has been set.
			if (dcfLookupClickListener != null)
			{
				dcfLookupClickListener.onDcfLookupClickListener(customField, this);
			}
		}
	}

	@Override
	public void disableField()
	{
		// A bold label marks the field as pinned.
		fieldLabel.setTypeface(null, Typeface.BOLD);
		setValueFieldEnabled(false);
		// INVISIBLE keeps the icon's space, so the row layout does not shift.
		lookupImage.setVisibility(View.INVISIBLE);
	}

	@Override
	public void enableField()
	{
		fieldLabel.setTypeface(null, Typeface.NORMAL);
		if(fieldAccess == Constants.FieldAccess.WRITE)
		{
			setValueFieldEnabled(true);
		}
		lookupImage.setVisibility(View.VISIBLE);
	}

	@Override
	public int getNextFocusDownId()
	{
		return datePickerET.getNextFocusDownId();
	}

	@Override
	public int getNextFocusUpId()
	{
		return datePickerET.getNextFocusUpId();
	}

	@Override
	public void setValueFieldEnabled(boolean enabled)
	{
		datePickerET.setEnabled(enabled);
	}

	@Override
	public void setFieldAccess(Constants.FieldAccess fieldAccess)
	{
		this.fieldAccess = fieldAccess;
	}
	
	@Override
	void changePinning()
	{
		// Brings the label's tap handling in line with the current pinning setting, removing it
		// when pinning is off.
		if (isPinningEnabled())
		{
			fieldLabel.setOnClickListener(this);
		}
		else
		{
			fieldLabel.setOnClickListener(null);
		}
	}
}
