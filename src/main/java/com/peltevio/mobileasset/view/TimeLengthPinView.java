/*
 * A compound view edits a time length as three text fields for days, hours and minutes under a
 * label, and can pin those values so they are kept between uses. The constructors read XML
 * attributes and then call initView, which inflates the layout, caches the child views, attaches
 * watchers and calls updatePinView. Clicking the label toggles pinning. Pinning stores the current
 * text of each field under its own key through PinStorage and locks the fields. Unpinning stores
 * empty strings and unlocks them. Text edits in any field are forwarded to an optional
 * TimeTextChangeListener.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.FragmentUtils;
import com.peltevio.mobileasset.util.PinStorage;

public class TimeLengthPinView extends PinView implements View.OnClickListener {
    private DBLocalizedTextView fieldLabel;
    private EditText daysEditText;
    private EditText hoursEditText;
    private EditText minsEditText;
    private TextView daysTextView, hoursTextView, minsTextView;
    private ColorStateList defaultTextColors;
    private TimeTextChangeListener timeTextChangeListener;
    private String daysPinKey;
    private String hoursPinKey;
    private String minsPinKey;
    /**
     * Both flags are read from PinView attributes and default to true when the attribute is
     * absent.
     */
    private boolean enabled;
    private boolean lookup;

    /**
     * The getters trim the text, so " 3 " is returned as "3".
     */
    public String getDaysValue() {
        return daysEditText.getText().toString().trim();
    }

    public void setDaysValue(String daysValue) {
        daysEditText.setText(daysValue);
    }

    public String getHoursValue() {
        return hoursEditText.getText().toString().trim();
    }

    public void setHoursValue(String hoursValue) {
        hoursEditText.setText(hoursValue);
    }

    public String getMinsValue() {
        return minsEditText.getText().toString().trim();
    }

    public void setMinsValue(String minsValue) {
        minsEditText.setText(minsValue);
    }

    public TimeLengthPinView(Context context) {
        super(context);
        initView();
    }

    public TimeLengthPinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The one TypedArray variable is reused for three styleables, so each array is recycled
        // before the next is obtained.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinView);
        this.lookup = a.getBoolean(2, true);
        this.enabled = a.getBoolean(0, true);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.TimeLengthPinView);

        this.daysPinKey = a.getString(0);
        this.hoursPinKey = a.getString(1);
        this.minsPinKey = a.getString(2);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.DBLocalizedTextView);
        // labelKey is inherited and must be set before initView, which uses it for the label text.
        this.labelKey = a.getString(0);
        a.recycle();

        // initView runs last because updatePinView reads stored values through the three pin keys
        // assigned above.
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.time_length_pinview, this);
        this.fieldLabel = (DBLocalizedTextView) view.findViewById(R.id.fieldLabel);
        // The label acts as the pin toggle only when the inherited needPin flag is set.
        if (this.needPin)
            this.fieldLabel.setOnClickListener(this);

        this.daysEditText = (EditText) view.findViewById(R.id.new_asset_type_checkout_day_edittext);
        this.hoursEditText = (EditText) view.findViewById(R.id.new_asset_type_checkout_hour_edittext);
        this.minsEditText = (EditText) view.findViewById(R.id.new_asset_type_checkout_min_edittext);
        // The default colors are captured before any graying so that setEditable can restore them.
        this.defaultTextColors = this.daysEditText.getTextColors();
        this.daysTextView = (TextView) view.findViewById(R.id.days_textView);
        this.hoursTextView = (TextView) view.findViewById(R.id.hours_textView);
        this.minsTextView = (TextView) view.findViewById(R.id.mins_textView);

        // Each field gets its own watcher instance, but all of them report to the same listener.
        for (EditText it : new EditText[]{this.daysEditText, this.hoursEditText, this.minsEditText}) {
            it.addTextChangedListener(new TextChangeListener());
        }

        this.fieldLabel.setTextUsingKey(this.labelKey, isRequired());
        updatePinView();
    }

    @Override
    public boolean setFocus() {
        return false;
    }

    @Override
    public void setPinTag(String tagText) {
    }

    @Override
    void changePinning() {
        if (isPinningEnabled())
            this.fieldLabel.setOnClickListener(this);
        else
            this.fieldLabel.setOnClickListener(null);
    }

    @Override
    public void setLabelText(String text) {
        this.fieldLabel.setText(text);
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void disableField() {
        // The labels are shown in bold to mark the locked state, and the fields stop accepting
        // input and focus.
        for (TextView tv : new TextView[]{this.fieldLabel, this.daysTextView, this.hoursTextView, this.minsTextView}) {
            tv.setTypeface(null, Typeface.BOLD);
        }

        for (EditText field : new EditText[]{this.daysEditText, this.hoursEditText, this.minsEditText}) {
            field.setEnabled(false);
            field.setFocusable(false);
            field.setFocusableInTouchMode(false);
        }
    }

    protected void updatePinView() {
        // When pinned, the stored values overwrite any typed text before the fields are locked.
        if (this.isPinned()) {
            this.daysEditText.setText(getDaysPinValue());
            this.hoursEditText.setText(getHoursPinValue());
            this.minsEditText.setText(getMinsPinValue());
            disableField();
        } else {
            enableField();
        }
    }

    @Override
    public void enableField() {
        // Reverses disableField, with normal type and editable, focusable fields.
        for (TextView tv : new TextView[]{this.fieldLabel, this.daysTextView, this.hoursTextView, this.minsTextView}) {
            tv.setTypeface(null, Typeface.NORMAL);
        }

        for (EditText field : new EditText[]{this.daysEditText, this.hoursEditText, this.minsEditText}) {
            field.setEnabled(true);
            field.setFocusable(true);
            field.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void clearField() {
        // Pinned fields keep their state. Unpinned ones lose their text.
        if (!this.isPinned()) {
            // Setting empty text also fires the watchers, so a listener sees an empty value for
            // each field.
            for (EditText field : new EditText[]{this.daysEditText, this.hoursEditText, this.minsEditText}) {
                field.setText("");
            }
        }
    }

    public void setTimeTextChangeListener(TimeTextChangeListener timeTextChangeListener) {
        this.timeTextChangeListener = timeTextChangeListener;
    }

    public interface TimeTextChangeListener {
        void onTimeViewTextChanged(TimeLengthPinView view, String newValue);
    }

    private class TextChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The listener gets the whole view but only the changed field's untrimmed text, not a
            // combined duration. It also fires on programmatic setText calls, such as those in
            // updatePinView.
            if (TimeLengthPinView.this.timeTextChangeListener != null) {
                TimeLengthPinView.this.timeTextChangeListener.onTimeViewTextChanged(TimeLengthPinView.this, s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void setDaysPinValue(String value) {
        PinStorage.getInstance().setStringSharedPreference(this.daysPinKey, value);
    }

    private String getDaysPinValue() {
        // Stored values are trimmed on read, matching the trimmed values saved by enablePin.
        return PinStorage.getInstance().getStringSharedPreference(this.daysPinKey).trim();
    }

    private String getHoursPinValue() {
        return PinStorage.getInstance().getStringSharedPreference(this.hoursPinKey).trim();
    }

    private void setHoursPinValue(String value) {
        PinStorage.getInstance().setStringSharedPreference(this.hoursPinKey, value);
    }

    private String getMinsPinValue() {
        return PinStorage.getInstance().getStringSharedPreference(this.minsPinKey).trim();
    }

    private void setMinsPinValue(String value) {
        PinStorage.getInstance().setStringSharedPreference(this.minsPinKey, value);
    }

    public void enablePin() {
        // Each field's trimmed text is saved under its own key before the view is marked pinned.
        setDaysPinValue(this.daysEditText.getText().toString().trim());
        setHoursPinValue(this.hoursEditText.getText().toString().trim());
        setMinsPinValue(this.minsEditText.getText().toString().trim());
        setPinStatus(true);
        Object dbValueObject = getTag(R.id.db_value);
        if (dbValueObject != null)
            setPinTag(dbValueObject.toString());

        disableField();
        // Focus moves on because the fields just became unfocusable.
        FragmentUtils.getInstance().findNextFocus(getRootView(), this);
    }

    private void disablePin() {
        // Unpinning stores empty strings rather than leaving the old values under the keys.
        setDaysPinValue("");
        setHoursPinValue("");
        setMinsPinValue("");
        setPinStatus(false);
    }

    @Override
    public void onClick(View view) {
        if (view == this.fieldLabel) {
            // The click toggles pinning. Unpinning clears the inherited pin value and the three
            // stored values, then reopens the fields.
            if (!isPinned())
                enablePin();
            else {
                setPinValue("");
                disablePin();
                enableField();
            }

            // The listener is told the state after the toggle, for example true right after
            // pinning.
            if (this.onPinCompleteListener != null)
                this.onPinCompleteListener.onPinComplete(this, isPinned());
        }
    }

    public void setEditable(boolean editable) {
        if (editable) {
            // Becoming editable restores the label toggle only if the view needs a pin.
            if (this.needPin) {
                this.fieldLabel.setOnClickListener(this);
            }
            if (!isPinned()) {
                boolean lookup = this.lookup;
            }
        } else {
            // While not editable, clicking the label cannot change pinning.
            this.fieldLabel.setOnClickListener(null);
        }

        // Focus, clicks and cursor follow the editable flag. Text turns gray when the view is not
        // editable and returns to the saved default colors when it is.
        for (EditText et : new EditText[]{this.daysEditText, this.hoursEditText, this.minsEditText}) {
            et.setFocusable(editable);
            et.setFocusableInTouchMode(editable);
            et.setClickable(editable);
            et.setCursorVisible(editable);
            if (!editable) {
                et.setTextColor(Color.GRAY);
            } else {
                et.setTextColor(this.defaultTextColors);
            }
        }
    }
}
