/*
 * Implements a pinnable field as a label, a Spinner and a lookup icon in one row. Entries come
 * from a string-array resource, or later from setEntries, and the stored pin value selects the
 * matching entry at init and, when pinned, in setEntries. Clicking the label toggles the pin:
 * pinning saves the current selection, copies the view tag, marks the field pinned and moves focus
 * on, while unpinning clears the stored value and status. The lookup icon forwards clicks to the
 * PinLookupClickListener. Key input is collected character by character, as from a scanner typing
 * into the field, and on Enter the matching entry is selected and focus moves on.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.FragmentUtils;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;

public class SpinnerPinView extends PinView implements View.OnClickListener, View.OnKeyListener {

    private DBLocalizedTextView fieldLabel;
    private Spinner spinner;
    private ImageView lookupImage;
    private ArrayAdapter<String> spinnerArrayAdapter;

    private Context context;

    private static final String TAG = "SpinnerPinView";
    /**
     * Controls only whether the lookup icon is visible; the icon is added either way.
     */
    private Boolean lookup = false;
    private int lookupImageId = -1;
    /**
     * -1 means no entries resource, leaving the initially empty list in place.
     */
    private int entriesId = -1;
    private int spinnerId;
    private ArrayList<String> entries = new ArrayList<String>();
    private SpinnerItemSelectionListener spinnerListener;
    private OnSpinnerTouchListener spinnerTouchListener;

    /**
     * Delegates touches to the registered listener; returning false when none is set lets the
     * Spinner handle the touch normally.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (spinnerTouchListener != null) {
                return spinnerTouchListener.onSpinnerTouched(v, event);
            }

            return false;
        }

    };

    /**
     * Characters collected from key-down events until Enter; null between scans.
     */
    private StringBuilder scannedValue;
    private static final int EXTRA_KEY_CODE = 59;


    /**
     * Forwards selections to spinnerListener; onNothingSelected is ignored.
     */
    private AdapterView.OnItemSelectedListener itemSelectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (spinnerListener != null) {
                spinnerListener.onSpinnerItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    public SpinnerPinView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Runs after PinView's constructor, so pinKey, needPin and the derived keys are already set
     * when init reads the stored pin state.
     */
    public SpinnerPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinView);
        entriesId = a.getResourceId(1, -1);
        spinnerId = a.getResourceId(10, -1);
        a.recycle();

        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.DBLocalizedTextView);
        labelKey = b.getString(0);
        lookup = b.getBoolean(2, false);
        lookupImageId = b.getResourceId(6, -1);
        b.recycle();

        // init must come after entriesId is read, because constructEntries depends on it.
        init();
    }

    private void init() {

        // Must run before the adapter is created, since the adapter wraps the entries list.
        constructEntries();

        fieldLabel = new DBLocalizedTextView(getContext());
        spinner = new Spinner(getContext());
        lookupImage = new ImageView(getContext());

        fieldLabel.setSingleLine(false);
        fieldLabel.setTextAppearance(getContext(), R.style.LabelPadding_Wasp);

        // Spinner population.
        spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, getEntries());
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(itemSelectionListener);
        spinner.setOnTouchListener(touchListener);

        Logger.debug(TAG, "nextFocusDownId: " + nextFocusDownId);
        Logger.debug(TAG, "nextFocusUpId: " + nextFocusUpId);
        // Passes through the -1 default when the focus attributes were absent.
        spinner.setNextFocusDownId(nextFocusDownId);
        spinner.setId(spinnerId);
        spinner.setNextFocusUpId(nextFocusUpId);
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        // focusChangeListener is declared further down, but as an instance field initializer it is
        // already assigned before this constructor body calls init.
        spinner.setOnFocusChangeListener(focusChangeListener);
        spinner.setOnKeyListener(this);

        lookupImage.setImageResource(R.drawable.img_selector_lookup);

        this.addView(fieldLabel);
        this.addView(spinner);
        this.addView(lookupImage);

        ((LayoutParams) spinner.getLayoutParams()).weight = 1.0f;
        ((LayoutParams) spinner.getLayoutParams()).width = LayoutParams.MATCH_PARENT;

        // Label to spinner weight 1.5:1
        ((LayoutParams) fieldLabel.getLayoutParams()).weight = 1.5f;
        ((LayoutParams) fieldLabel.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
        ((LayoutParams) fieldLabel.getLayoutParams()).leftMargin = (int) (5 * getResources()
                .getDisplayMetrics().density);
        // Decided once from needPin here; later changes go through changePinning.
        if (needPin) {
            fieldLabel.setOnClickListener(this);
        }
        fieldLabel.setTextUsingKey(labelKey, isRequired());

        Log.e(TAG, "position: " + spinnerArrayAdapter.getPosition(getPinValue()));
        // getPosition returns -1 when the stored value is not among the entries, in which case the
        // adapter's default selection is kept.
        if (spinnerArrayAdapter.getPosition(getPinValue()) != -1) {
            spinner.setSelection(spinnerArrayAdapter.getPosition(getPinValue()));
        }

        // Locks the spinner right away if this field was pinned before.
        updatePinView(getPinValue());

        // INVISIBLE still reserves the icon's space, so the label and spinner widths stay the same
        // either way.
        if (lookup)
            lookupImage.setVisibility(VISIBLE);
        else
            lookupImage.setVisibility(INVISIBLE);

        lookupImage.setOnClickListener(this);
    }

    public Adapter getSpinnerAdapter() {
        if (spinner != null) {
            return spinner.getAdapter();
        } else {
            return null;
        }
    }

    public void disablePin() {
        setPinStatus(false);
    }

    /**
     * Provide a way to set label text directly.
     */
    @Override
    public void setLabelText(String labelTextIn) {
        // A null or empty text leaves the current label in place.
        if (labelTextIn != null && !labelTextIn.equals("")) {
            fieldLabel.setText(labelTextIn);
        }
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            spinner.setSelection(spinnerArrayAdapter.getPosition(value));
        }
    }

    @Override
    public String getValue() {
        // The -1 position, for example with no entries, maps to an empty string.
        if (spinner.getSelectedItemPosition() != -1) {
            return spinnerArrayAdapter.getItem(spinner.getSelectedItemPosition());
        } else {
            return "";
        }
    }

    @Override
    public boolean setFocus() {
        boolean requestFocusResponse = spinner.requestFocus();

        return requestFocusResponse;
    }

    @Override
    public void disableField() {
        fieldLabel.setTypeface(null, Typeface.BOLD);
        fieldLabel.setTextColor(getResources().getColor(R.color.black));
        fieldLabel.setEnabled(true);
        spinner.setEnabled(false);
    }

    @Override
    public void enableField() {
        fieldLabel.setTypeface(null, Typeface.NORMAL);
        fieldLabel.setTextColor(getResources().getColor(R.color.black));
        fieldLabel.setEnabled(true);
        spinner.setEnabled(true);
    }

    /**
     * Also greys out and disables the label; a disabled view does not deliver clicks, so the pin
     * cannot be toggled from the label.
     */
    public void disableFieldAndSpinner() {
        disableField();
        fieldLabel.setTypeface(null, Typeface.NORMAL);
        fieldLabel.setTextColor(getResources().getColor(R.color.bg_grey));
        fieldLabel.setEnabled(false);
    }

    @Override
    public void onClick(View v) {

        // Pinning order: lock the field, save the selected text, copy the view tag into storage,
        // mark pinned, then move focus.
        if (v == fieldLabel) {
            if (!isPinned()) {
                disableField();
                setPinValue(getValue());

                // The view tag R.id.db_value is set from outside this class or restored by
                // updatePinView; nothing is copied when it is null.
                Object obj = getTag(R.id.db_value);

                if (obj != null) {
                    setPinTag(obj.toString());
                }

                setPinStatus(true);

                // Move the onscreen focus to the next focusable field
                findNextFocus(this);

            } else {
                // Unpinning stores an empty value, so getPosition in init finds no match and no
                // entry is preselected later.
                enableField();
                setPinValue("");
                setPinStatus(false);
            }
        } else if (v == lookupImage) {
            Logger.debug(TAG, "lookup click");

            if (pinLookupClickListener != null) {
                pinLookupClickListener.onPinLookupClick(this);
            }

        }
    }

    /**
     * Replaces the adapter with a new one over newEntries; the stored value is reselected, and the
     * field locked, only while pinned and only if that value is in the new list.
     */
    public void setEntries(ArrayList<String> newEntries) {
        Logger.debug(TAG, "Entries=" + newEntries);
        entries = newEntries;
        spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, newEntries);
        spinner.setAdapter(spinnerArrayAdapter);

        Log.e(TAG, "position: " + spinnerArrayAdapter.getPosition(getPinValue()));
        if (isPinned() && spinnerArrayAdapter.getPosition(getPinValue()) != -1) {
            spinner.setSelection(spinnerArrayAdapter.getPosition(getPinValue()));
            disableField();
        }
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void requestSpinnerFocus() {
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        spinner.requestFocus();
    }

    public void setSpinnerListener(SpinnerItemSelectionListener listener) {
        this.spinnerListener = listener;
    }

    private ArrayList<String> getEntries() {
        return entries;
    }

    private void findNextFocus(View field) {
        View rootView = getRootView();

        FragmentUtils.getInstance().findNextFocus(rootView, field);
    }

    public OnSpinnerTouchListener getSpinnerTouchListener() {
        return spinnerTouchListener;
    }

    public void setSpinnerTouchListener(OnSpinnerTouchListener spinnerTouchListener) {
        this.spinnerTouchListener = spinnerTouchListener;
    }

    /**
     * A pinned field keeps its selection.
     */
    @Override
    public void clearField() {
        if (!isPinned()) {
            // Reset to the first item
            spinner.setSelection(0);
        }
    }

    /**
     * Reads resource entries from xml array and adds them to entries
     */
    private void constructEntries() {
        // A fresh list is built only when a resource id was given; otherwise the list keeps
        // whatever it held.
        if (entriesId != -1) {
            String[] entryArray = getResources().getStringArray(entriesId);
            entries = new ArrayList<String>();

            if (entryArray != null) {
                for (String s : entryArray) {
                    entries.add(s);
                }
            }
        }
    }

    /**
     * Sets the tag on the view and also stores it in PinStorage
     */
    @Override
    public void setPinTag(String value) {
        // Writes under pinKey + "tag", the same key as pinTagKey that updatePinView reads back.
        setTag(R.id.db_value, value);
        PinStorage.getInstance().setStringSharedPreference(pinKey + PinView.PREFERENCE_TAG, value);
    }

    @Override
    public void setLabelTextUsingLabelKey(String labelKey) {
        // An empty key leaves the label text unchanged, but super still stores the key and
        // recomputes required.
        if (!TextUtils.isEmpty(labelKey)) {
            fieldLabel.setTextUsingKey(labelKey);
        }

        super.setLabelTextUsingLabelKey(labelKey);
    }

    /**
     * @return the spinner selection (returns -1 if nothing is selected)
     */
    public int getSpinnerSelection() {
        int selection = spinner.getSelectedItemPosition();
        return selection;
    }

    @Override
    void changePinning() {
        // Pinning is switched on or off only by attaching or removing the label's click listener.
        if (isPinningEnabled()) {
            fieldLabel.setOnClickListener(this);
        } else {
            fieldLabel.setOnClickListener(null);
        }
    }

    public interface OnSpinnerTouchListener {
        public boolean onSpinnerTouched(View v, MotionEvent event);
    }

    OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Hides the soft keyboard whenever the spinner gains focus.
                Utils.closeSoftKeyboard(context, v.getWindowToken());
            }
        }
    };

    public interface SpinnerItemSelectionListener {
        public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    @Override
    public boolean onKey(final View v, int keyCode, KeyEvent event) {
        // Enter on key release ends a scan: for example, keys A, B and 1 followed by Enter leave
        // "AB1" in the buffer, and the first entry equal to its trimmed text is selected.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // Select the entry matching the scanned text
            if (scannedValue != null && entries != null) {
                for (String entry : entries) {
                    if (entry.equals(scannedValue.toString().trim())) {
                        // indexOf returns the first equal element, which is the entry just matched
                        // because the loop stops at the first match.
                        int position = entries.indexOf(entry);
                        spinner.setSelection(position);

                        break;
                    }
                }
            }
            // Focus moves on 100 ms later, through the same helper used after pinning.
            if (v.isFocusable()) {
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        FragmentUtils.getInstance().findNextFocus(getRootView(), v);
                    }
                }, 100);

            }
            // The buffer is cleared after every Enter release, whether or not an entry matched.
            scannedValue = null;
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (scannedValue == null) {
                scannedValue = new StringBuilder();
            }

            // Key code EXTRA_KEY_CODE is consumed without adding anything to the buffer.
            if (keyCode != EXTRA_KEY_CODE) {
                scannedValue.append((char) event.getUnicodeChar());
            }

            return true;
        }
        // Back, and any non-Enter key-up, is left to the default handling.
        return false;
    }

}
