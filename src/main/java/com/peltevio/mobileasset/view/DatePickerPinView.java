/*
 * Shows a pinnable date row inflated from a layout: a label, a date box that cannot take focus,
 * and an optional lookup icon. Tapping the box opens a date dialog seeded from its text, and the
 * chosen date is written back using the current pattern, taken from the system date-format setting
 * or else the locale's short format. Pinning saves the text and that pattern together, joined by a
 * tilde, so a later instance can restore both; unpinned instances start at today's date. getDate
 * turns the text back into epoch milliseconds.
 */
package com.peltevio.mobileasset.view;

import android.app.DatePickerDialog;
import android.content.Context;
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

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerPinView extends PinView implements View.OnClickListener {
    private final static String TAG = DatePickerPinView.class.getSimpleName();

    ImageView lookupIcon;
    EditText valueEditText;
    DBLocalizedTextView labelText;
    String datePattern = "";
    String tempDatePattern;
    private static final String SEPARATOR = "~";

    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The picker's zero-based month matches GregorianCalendar's, so it is passed through
            // unchanged.
            GregorianCalendar date = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
            SimpleDateFormat mdyFormat = new SimpleDateFormat(datePattern);

            valueEditText.setText(mdyFormat.format(date.getTime()));
        }
    };

    public DatePickerPinView(Context context) {
        super(context);

        // Views must exist before the value is restored into the box, and the pin flag is applied
        // last so a pinned row ends up disabled.
        addViews();
        setPinnedOrDefaultValue();
        updatePinView(getPinValue());
    }

    public DatePickerPinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        addViews();
        // Attributes are read after inflation because they hide the icon and set the label text on
        // inflated views.
        setAttributes(attrs);
        setPinnedOrDefaultValue();
        updatePinView(getPinValue());
    }

    public long getDate() {
        long date = 0;
        // Empty text gives 0, and so does text the pattern cannot parse.
        if(TextUtils.isEmpty(valueEditText.getText().toString())) {
            return date;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
        try {
            Date d = simpleDateFormat.parse(valueEditText.getText().toString());
            date = d.getTime();
        } catch (ParseException e) {
            Logger.w(TAG, "parse exception", e);
        }

        return date;
    }

    private void setPinnedOrDefaultValue() {
        if (isPinned()) {
            String value = getPinValue();
            if (!TextUtils.isEmpty(value)) {
                // A stored value of text, tilde, pattern splits into two parts, text first and
                // pattern second. A single part is taken as the pattern and the box keeps its
                // text.
                String[] split = value.split(SEPARATOR);
                if (split.length == 1) {
                    this.datePattern = split[0];
                } else {
                    valueEditText.setText(split[0]);
                    this.datePattern = split[1];
                }
            } else {
                // A pinned flag without a stored value falls back to today's date, as an unpinned
                // row does.
                setDefaultValue();
            }
        } else {
            setDefaultValue();
        }

    }
    public void setDefaultValue() {
        setDatePattern();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
        valueEditText.setText(simpleDateFormat.format(new Date(System.currentTimeMillis())));
    }

    private void setDatePattern() {
        // The system date-format setting may be null or empty. The locale's short date pattern is
        // used then.
        this.datePattern = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(this.datePattern)) {
            this.datePattern = ((SimpleDateFormat) DateFormat.getDateFormat(getContext())).toPattern();
        }
    }

    private void addViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.datepicker_pinview, this);
        labelText = (DBLocalizedTextView) findViewById(R.id.label_text);
        valueEditText = (EditText) findViewById(R.id.value_etext);

        lookupIcon = (ImageView) findViewById(R.id.lookup_icon);
        labelText.setOnClickListener(this);
        // Not being focusable keeps the keyboard away; taps still reach onClick, which opens the
        // date dialog.
        valueEditText.setFocusable(false);
        valueEditText.setOnClickListener(this);
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PinView);
        // Reads the boolean at index 2 of the PinView styleable, false when absent.
        boolean isLookupIconEnabled = a.getBoolean(2, false);

        // INVISIBLE hides the icon but keeps its space, and without a click listener taps on it do
        // nothing.
        if (!isLookupIconEnabled) {
            lookupIcon.setVisibility(View.INVISIBLE);
        } else {
            lookupIcon.setOnClickListener(this);
        }

        // recycle hands the TypedArray back for reuse and must come after the last read.
        a.recycle();

        // The label text comes from labelKey, with isRequired passed in to mark required rows.
        labelText.setTextUsingKey(labelKey, isRequired());
    }

    @Override
    public String getValue() {
        return valueEditText.getText().toString();
    }

    @Override
    public void setValue(String value) {
        valueEditText.setText(value);
    }

    @Override
    void changePinning() {
        if (isPinningEnabled()) {
            labelText.setOnClickListener(this);
        } else {
            labelText.setOnClickListener(null);
        }
    }

    @Override
    public void setLabelTextUsingLabelKey(String labelKey) {
        super.setLabelTextUsingLabelKey(labelKey);
    }

    @Override
    public void setLabelText(String labelText) {
    }

    @Override
    public void setPinTag(String tag) {
    }

    @Override
    public void disableField() {
        labelText.setTypeface(null, Typeface.BOLD);
        valueEditText.setEnabled(false);
    }

    @Override
    public void enableField() {
        labelText.setTypeface(null, Typeface.NORMAL);
        valueEditText.setEnabled(true);
    }

    @Override
    public void clearField() {
        // A pinned row keeps its date when cleared.
        if (!isPinned()) {
            valueEditText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == labelText) {
            Logger.debug(TAG, "label click");
            if (!isPinned()) {
                // The pattern is saved with the text so the restored text can be read with the
                // pattern it was written in, even if the system setting changes.
                setPinValue(valueEditText.getText().toString() + SEPARATOR + datePattern);
                setPinStatus(true);
                Object tag = getTag(R.id.db_value);
                if (tag != null) {
                    setPinTag(tag.toString());
                }
                disableField();
            } else {
                setPinValue("");
                setPinStatus(false);
                enableField();
            }

            // The listener hears the new pin state after either branch.
            if (onPinCompleteListener != null) {
                onPinCompleteListener.onPinComplete(this, isPinned());
            }
        } else if (v == valueEditText) {
            // The pattern is resolved again from current settings before parsing; if the text does
            // not parse with it, the calendar keeps the current time and the dialog opens on
            // today.
            setDatePattern();
            Calendar calendar = Calendar.getInstance();
            String currentText = valueEditText.getText().toString();
            if (!TextUtils.isEmpty(currentText)) {
                Date date = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.datePattern);
                try {
                    date = simpleDateFormat.parse(currentText);
                } catch (ParseException e) {
                    Logger.w(TAG, "Date parsing error [" + currentText + "]", e);
                }
                if (date != null) {
                    calendar.setTime(date);
                }
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The dialog reports back through pickerListener, which formats the chosen date with
            // datePattern.
            CustomDatePickerDialog dialog = new CustomDatePickerDialog(getContext(), pickerListener, year, month, day);
            dialog.show();
        } else if (v == lookupIcon) {
            Logger.debug(TAG, "lookup click");
            // With no lookup listener set, the tap is ignored.
            if (pinLookupClickListener != null) {
                pinLookupClickListener.onPinLookupClick(this);
            }
        }

    }

    @Override
    public boolean setFocus() {
        return false;
    }

}
