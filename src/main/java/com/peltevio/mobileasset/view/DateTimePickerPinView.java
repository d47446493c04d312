/*
 * A form field with a date box and a time box that can be pinned, so its values persist in
 * PinStorage and are restored the next time the view is built. Construction inflates the layout,
 * then restores pinned values or falls back to device defaults: today in the device date pattern
 * and the current time in 12- or 24-hour form. Tapping the label toggles the pin and, while
 * pinned, bolds the label and disables both boxes. Tapping a box opens a date or time picker
 * seeded from its text. Date picks are written back into the box, while time picks are only
 * forwarded to an external listener.
 */
package com.peltevio.mobileasset.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.callback.OnPickerTimeSetListener;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date and time field view.
 */
public class DateTimePickerPinView extends PinView implements View.OnClickListener
{
	private static final String TAG = DateTimePickerPinView.class.getSimpleName();
	private EditText dateValueEditText;
	private EditText timeValueEditText;
	private ImageView lookupIcon;
	private String datePinKey;
	private String timePinKey;
	private OnPickerTimeSetListener pickerTimeSetListener;
	private String tempDatePattern;
	private static final int TIME_FORMAT_12HOURS = 12;
	private static final int TIME_FORMAT_24HOURS = 24;
	private int timeFormat;
	private DBLocalizedTextView labelText;
	private static final String SEPARATOR = "~";
	private boolean ignoreTimeSet = false;
	/* Default date pattern */
	private String datePattern = "";

	/**
	 * With this constructor datePinKey and timePinKey are never set. The layout must be inflated
	 * before the pinned or default values are written into its boxes.
	 */
	public DateTimePickerPinView(Context context)
	{
		super(context);
		addViews();
		setPinnedOrDefaultValue();
		updatePinView(getPinValue());
	}

	public DateTimePickerPinView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		 // Indexes 0 and 1 of the styleable hold the date and time pin keys. They must be read
		 // before setPinnedOrDefaultValue, which looks them up in PinStorage.
		 TypedArray a = context.obtainStyledAttributes(attrs,
	                R.styleable.DatePickerPinView);
	        
		 datePinKey = a.getString(0);
		 timePinKey = a.getString(1);
		 a.recycle();
								
	        addViews();
			setAttributes(attrs);
			setPinnedOrDefaultValue();
			updatePinView(getPinValue());
		setPinningEnabled(needPin);
	}

	  /**
	   * Parses the date text with the current datePattern and returns epoch milliseconds. Returns
	   * 0 when the text is empty or does not match the pattern.
	   */
	  public long getDate() {
	  		if(TextUtils.isEmpty(dateValueEditText.getText().toString())){
	  			return 0;
	  		}else{
	  		SimpleDateFormat sdf = new SimpleDateFormat(datePattern);     
					try {
			Date d = sdf.parse(dateValueEditText.getText().toString());
			return d.getTime();
		} catch (ParseException e) {
		 	Logger.w(TAG, "parse exception", e);
		}
	    return 0;
	  	}
	  }

	/**
	 * A pinned date is stored as text~pattern, so a stored X~dd/MM/yyyy gives the text X and the
	 * pattern dd/MM/yyyy. A pinned time is stored as text~format; a single element is parsed as
	 * the format alone. Unlike setDefaultDate, this path restores the date pattern from storage
	 * instead of reading the device setting.
	 */
	private void setPinnedOrDefaultValue()
	{
		if (isPinned())
		{
			String pinValue = getDatePinValue();
			if (!TextUtils.isEmpty(pinValue))
			{
				String[] arr= pinValue.split(SEPARATOR);
                if(arr.length==1) {
                    dateValueEditText.setText(arr[0]);
                }
				else
                {
                    datePattern=arr[1];
                    dateValueEditText.setText(arr[0]);
                }
			}
			else
				setDefaultDate();
			
			// Each half falls back on its own, so a pinned date with no stored time still gets the
			// current time.
			if (!TextUtils.isEmpty(getTimePinValue()))
			{
				String[] arr= getTimePinValue().split(SEPARATOR);
                if(arr.length==1) {
                    timeFormat=Integer.parseInt(arr[0]);
                }
                else
                {
                    timeValueEditText.setText(arr[0]);
                    timeFormat=Integer.parseInt(arr[1]);
                }
			}
			else
				setDefaultTime();
		}
		else
			setDefaultValues();
	}
	
	public void setDefaultValues()
	{
		setDefaultDate();
		setDefaultTime();
	}

	/**
	 * The device pattern is read again first, so the default text always matches the pattern that
	 * getDate and the picker will later parse with.
	 */
	public void setDefaultDate()
	{
		setDatePattern();
		Logger.i(TAG, "device date pattern = " + datePattern);
		SimpleDateFormat sdf = new SimpleDateFormat(datePattern);     
		Date currentDate = new Date(System.currentTimeMillis());
		String fmtDate = sdf.format(currentDate);        
		this.setDateValue(fmtDate);
	}

	public void setDateValue(String value)
	{
		dateValueEditText.setText(value);
	}
	
	public void setTimeValue(String value)
	{
		timeValueEditText.setText(value);
	}

	/**
	 * These getters trim the text, whereas getValue returns the date text untrimmed.
	 */
	public String getDateValue()
	{
		return dateValueEditText.getText().toString().trim();
	}
	
    public String getTimeValue()
	{
		return timeValueEditText.getText().toString().trim();
	}
	
	/**
	 * The stored string is trimmed straight away, so PinStorage is expected to return a non-null
	 * value for these keys.
	 */
	private String getDatePinValue()
	{
		return PinStorage.getInstance().getStringSharedPreference(datePinKey).trim();
	}

	private void setDatePinValue(String value)
	{
		PinStorage.getInstance().setStringSharedPreference(datePinKey, value);
	}
	
	private String getTimePinValue()
	{
		return PinStorage.getInstance().getStringSharedPreference(timePinKey).trim();
	}

	private void setTimePinValue(String value)
	{
		PinStorage.getInstance().setStringSharedPreference(timePinKey, value);
	}
	
	public void setDefaultTime()
	{
		// The device 12/24-hour setting is refreshed first, because updateTime picks its output
		// form from timeFormat.
		setDeviceTimeFormat();
		Calendar cal = Calendar.getInstance();
		if ( cal != null )
		{
			int currentHours = cal.get(Calendar.HOUR_OF_DAY);
			int currentMins = cal.get(Calendar.MINUTE);

			updateTime(currentHours, currentMins);
		}
	}
	
    /**
     * The system date setting may be unset or empty, in which case the locale's short date pattern is used.
     * A set pattern has dashes turned into slashes, e.g. "yyyy-MM-dd" becomes "yyyy/MM/dd".
     */
    private void setDatePattern()
    {
		 datePattern = Settings.System.getString(this.getContext().getContentResolver(), Settings.System.DATE_FORMAT);
         if (TextUtils.isEmpty(datePattern))
         {
        	 // The cast gives access to toPattern, so the locale's short pattern is kept as a
        	 // string like any pattern read from the setting.
        	 SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(this.getContext());
            datePattern = simpleDateFormat.toPattern();
         }
         else
        	 datePattern = datePattern.replace("-", "/");
    }

	private void addViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.datetimepicker_pinview, this);
		labelText = (DBLocalizedTextView) findViewById(R.id.label_text);
		dateValueEditText = (EditText) findViewById(R.id.date_value_editText);
		timeValueEditText = (EditText) findViewById(R.id.time_value_editText);
		lookupIcon = (ImageView) findViewById(R.id.lookup_icon);

		labelText.setOnClickListener(this);
		// The boxes are not focusable, so a tap opens no keyboard and instead reaches onClick,
		// which shows the matching picker.
		dateValueEditText.setFocusable(false);
		dateValueEditText.setOnClickListener(this);
		timeValueEditText.setFocusable(false);
		timeValueEditText.setOnClickListener(this);
	}

	private void setAttributes(AttributeSet attrs)
	{
		// Index 2 of the PinView styleable is the lookup flag. When it is off, the icon is made
		// invisible but keeps its layout space and gets no click listener.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.PinView);
		boolean isLookupEnabled = attributes.getBoolean(2, false);
		
		if (!isLookupEnabled)
		{
			lookupIcon.setVisibility(View.INVISIBLE);
		}
		else
		{
		lookupIcon.setOnClickListener(this);
		}
		
		attributes.recycle();
		
		// The label text is set from labelKey together with the required state.
		labelText.setTextUsingKey(labelKey,isRequired());
	}

	/**
	 * Left empty on purpose, because the label is filled from its key in setAttributes and
	 * setLabelTextUsingLabelKey.
	 */
	@Override
	public void setLabelText(String label)
	{
	}

	@Override
	public void setPinTag(String value)
	{
		setTag(R.id.db_value, value);
		// The database value is stored under pinKey, not the date or time key, so it is restored
		// separately from the two box values.
		PinStorage.getInstance().setStringSharedPreference(pinKey + PinView.PREFERENCE_TAG, value);
	}

	@Override
	public String getValue()
	{
		// Only the date box takes part in the generic value contract. setValue likewise writes
		// only the date.
		return dateValueEditText.getText().toString();
	}
	
    @Override
    public void setValue(String value)
    {
        this.dateValueEditText.setText(value);
    }

	@Override
	void changePinning() {
		// The label click listener is attached only while pinning is enabled, so the pin toggle
		// goes away when pinning is switched off.
		if (isPinningEnabled()){
			labelText.setOnClickListener(this);
		}else{
			labelText.setOnClickListener(null);
		}
	}
	
	@Override
	public void setLabelTextUsingLabelKey(String key)
	{
		super.setLabelTextUsingLabelKey(key);
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		// Only the two boxes change state here; the label stays clickable, so pinning can still be
		// toggled.
		dateValueEditText.setEnabled(enable);
		timeValueEditText.setEnabled(enable);
	}
	
	@Override
	public void disableField()
	{
		// The bold label marks the field as pinned, and enableField sets the label back to normal.
		labelText.setTypeface(null, Typeface.BOLD);
		dateValueEditText.setEnabled(false);
		timeValueEditText.setEnabled(false);
	}
    
    /**
     * The label is also greyed and disabled, so unlike disableField this stops the label from
     * toggling pinning.
     */
    public void disableFieldAndEdit()
    {
        disableField();
    	labelText.setTypeface(null, Typeface.NORMAL);
        labelText.setTextColor(getResources().getColor(R.color.bg_grey));
        labelText.setEnabled(false);
    }
	
	@Override
    public void enableField()
	{
        labelText.setTypeface(null, Typeface.NORMAL);
		dateValueEditText.setEnabled(true);
		timeValueEditText.setEnabled(true);
        labelText.setEnabled(true);
        labelText.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void clearField()
	{
		// Pinned values survive a clear.
		if (!isPinned())
		{
			dateValueEditText.setText("");
			timeValueEditText.setText("");
		}
	}
	
	/**
	 * In 12-hour mode, 0 becomes 12 AM, 12 stays 12 PM and 15 becomes 3 PM. For example, hours 15
	 * and mins 5 give 03:05 PM. Any other timeFormat value, 24 included, gives 15:05 with no
	 * suffix.
	 */
	private void updateTime(int hours,int mins)
	{
		Logger.debug(TAG, "hours: "+ hours);
		Logger.debug(TAG, "mins: "+ mins);
		String timeSet = null;
		String prefix = null;
		DecimalFormat df = new DecimalFormat("00");

		if ( timeFormat == TIME_FORMAT_12HOURS )
		{
			if (hours > 11)
			{
					if (hours > 12)
						hours -= 12;
					timeSet = "PM";
			}
			else
					timeSet = "AM";

			if (timeSet.equals("AM") && hours == 0)
				hours = 12;
		}

		String time = df.format(hours) + ":" + df.format(mins);
		
        if ( timeSet != null)
        {
            prefix = time + " " +timeSet;
            timeValueEditText.setText(prefix);
        }
        else
        {
            timeValueEditText.setText(time);
        }
	}

	@Override
	public void onClick(View v)
	{
		// Pinning stores each box as its text plus the separator plus the date pattern or time
		// format, so setPinnedOrDefaultValue can split them later. It also copies the database
		// value tag into storage. Either way the listener is told the new pin state.
		if (v == labelText)
		{
			Logger.debug(TAG, "label click");
			if (!isPinned())
			{
				setDatePinValue(this.dateValueEditText.getText().toString()+SEPARATOR+datePattern);
                setTimePinValue(this.timeValueEditText.getText().toString()+SEPARATOR+timeFormat);
				setPinStatus(true);
				Object dbValueObj = getTag(R.id.db_value);
				if (dbValueObj != null)
				{
					String value = dbValueObj.toString();
					setPinTag(value);
				}
				disableField();
			}
			else
			{
				setDatePinValue("");
				setTimePinValue("");
				setPinStatus(false);
				enableField();
			}

			if (onPinCompleteListener != null)
				onPinCompleteListener.onPinComplete(this, isPinned());
		}else if (v == dateValueEditText)
		{
			// The device pattern is read again before parsing. If the text does not match it, the
			// dialog opens at today's date.
			setDatePattern();
			int year;
	        int month;
	        int day;
	        
	        Calendar cal = Calendar.getInstance();
			
			Date dateEntered = null;
		    String dateStr = dateValueEditText.getText().toString();
		    if (!TextUtils.isEmpty(dateStr))
			{
			    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
		        try
		        {
		        	dateEntered = simpleDateFormat.parse(dateStr);
		        }
		        catch (ParseException parseException)
		        {
		        	Logger.w(TAG, "Date parsing error [" + dateStr + "]", parseException);
		        }
		    
		        if ( dateEntered != null )
		        	cal.setTime(dateEntered);
			}
		    
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			
			// Calendar's zero-based month is passed as it is. The chosen date reaches
			// datePickerListener as it was at the moment of the click.
			CustomDatePickerDialog datePicker = new CustomDatePickerDialog (
                    getContext(),
                    datePickerListener,
                    year, month, day);

			datePicker.show();
		}
	    else if (v == timeValueEditText)
		{
			// The text is parsed with HH:mm or h:mm a to match what updateTime writes. Only the
			// hour of day and the minute are taken from the parsed result.
			setDeviceTimeFormat();
			boolean is24_format = false;
			Calendar cal = Calendar.getInstance();
			if(timeFormat == TIME_FORMAT_24HOURS){
				is24_format = true;
			}
			Date dateEntered = null;
		    String dateStr = timeValueEditText.getText().toString();
		    
			if (!TextUtils.isEmpty(dateStr))
			{
				if(is24_format){
					SimpleDateFormat timeFrmt = new SimpleDateFormat("HH:mm");
					try {
						dateEntered = timeFrmt.parse(dateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (dateEntered != null)
						cal.setTime(dateEntered);
				}else{
					SimpleDateFormat timeFrmt = new SimpleDateFormat("h:mm a");
					try {
						dateEntered = timeFrmt.parse(dateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (dateEntered != null)
						cal.setTime(dateEntered);
				}

			}
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
            TimePickerDialog timeDialog = new TimePickerDialog(getContext(), timePickerListener, hour, minute,is24_format);
			// The cancel button raises ignoreTimeSet, which timePickerListener checks, so a
			// cancelled dialog does not pass a time to the listener.
			timeDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE,
					Utils.getString(this.getContext(), "CANCEL_BUTTON"), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == TimePickerDialog.BUTTON_NEGATIVE) {
								ignoreTimeSet = true;
								dialog.dismiss();
							}
						}
					}
			);
			// Back and outside taps cannot close the dialog, so only its buttons can. The flag is
			// reset just before show so that a cancel in an earlier dialog does not silence this
			// one.
			timeDialog.setCancelable(false);
			ignoreTimeSet = false;
			timeDialog.show();

		}
        else if (v == this.lookupIcon)
		{
			Logger.debug(TAG, "lookup click");
			if(pinLookupClickListener != null)
				pinLookupClickListener.onPinLookupClick(this);
        }
    }

		/**
		 * timeFormat starts at 12 and is then overwritten with the TIME_12_24 setting. If the
		 * setting is missing, the exception leaves 12 in place.
		 */
		private int setDeviceTimeFormat() {
			timeFormat = TIME_FORMAT_12HOURS;
			// Check 12 hours or 24 hours
			try {
				timeFormat = Settings.System.getInt(this.getContext().getContentResolver(),
						Settings.System.TIME_12_24);
				Logger.debug(TAG, "timerFormat: "+ timeFormat);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();

			}
			return timeFormat;
		}

	@Override
	public boolean setFocus()
	{
		return false;
	}

	public void setTimePickerListener(OnPickerTimeSetListener timeSetListener)
	{
		this.pickerTimeSetListener = timeSetListener;
	}

	/**
	 * The chosen time is only forwarded. timeValueEditText is not updated here, so the listener
	 * must write it back if needed.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (!ignoreTimeSet) {
				if (pickerTimeSetListener != null) {
					pickerTimeSetListener.onPickerTimeSet(view, hourOfDay, minute);
				}
			}
		}
	};

	/**
	 * The chosen date is formatted with datePattern, which onClick has just refreshed from the
	 * device. Any replacement set through setDatePickerListener must write the box text itself.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay)
		{
			GregorianCalendar nDate = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
			SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
			dateValueEditText.setText(sdf.format(nDate.getTime()));
		}
	};

	public DatePickerDialog.OnDateSetListener getDatePickerListener()
	{
		return datePickerListener;
	}

	public void setDatePickerListener(DatePickerDialog.OnDateSetListener datePickerListener)
	{
		this.datePickerListener = datePickerListener;
	}

	@Override
	public void setPinStatus(boolean isPinned) {
		super.setPinStatus(isPinned);
	}
}
