/*
 * Builds one horizontal form row for a custom field: a label, a single-line edit box and a lookup
 * icon. Setup loads the field's value, gives numeric fields a signed number keyboard and a watcher
 * that trims extra decimal digits, then applies any pinned value held by the base class. Tapping
 * the label pins or unpins the current text, which disables or re-enables the row; tapping the
 * icon hands the field to the lookup listener. Enabling, clearing and setting the value all
 * respect the pin and access state.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.CustomField;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;

public class DCFEditTextView extends DCFView implements View.OnClickListener {
    private static final String TAG = DCFEditTextView.class.getSimpleName();

    private EditText editText;
    private ImageView lookupImage;
    private TextView fieldLabel;
    private int maxLength = -1;
    /**
     * Only enableField reads this: with any access other than WRITE, enabling the row shows the
     * icon but leaves the edit box disabled.
     */
    private Constants.FieldAccess fieldAccess = Constants.FieldAccess.WRITE;

    public DCFEditTextView(Context context, CustomField customField) {
        super(context, customField);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        fieldLabel = new TextView(getContext());
        editText = new EditText(getContext());
        lookupImage = new ImageView(getContext());

        String label = customFieldSettings.getLabel();
        // Only a required setting of exactly 1 marks the label, so "Name" becomes "* Name".
        if (customFieldSettings.getRequired() == 1) {
            label = "* " + label;
        }

        fieldLabel.setText(label);
        fieldLabel.setTextAppearance(getContext(), R.style.LabelPadding_Wasp);
        fieldLabel.setSingleLine();
        fieldLabel.setEllipsize(TextUtils.TruncateAt.END);
        lookupImage.setImageResource(R.drawable.img_selector_lookup);

        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        Logger.debug(TAG, customFieldSettings.getFieldName() + " : " + customField.getDefaultValue());
        Logger.debug(TAG, "Value: " + customField.getValue());

        // A null value leaves the box empty; a pinned value applied further down overrides
        // whatever is loaded here.
        if (customField.getValue() != null) {
            editText.setText(customField.getValue());
        }

        int dataType = getDataType();
        Logger.debug(TAG, "dataType: " + dataType);
        Logger.debug(TAG, "Static: " + customField.isStatic());
        //datatype is 1 string, datatype is 2: number
        if (dataType == 2) {
            if (Model.getInstance().getParams().getDecimalPlaces() == 0) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                        InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            editText.addTextChangedListener(new TextChangeListener());
        }

        // Layout params are changed after addView, which gives each child LinearLayout params; the
        // label and box then split the spare width through weight 1 each.
        addView(fieldLabel);
        addView(editText);
        addView(lookupImage);

        ((LayoutParams) editText.getLayoutParams()).weight = 1;
        ((LayoutParams) editText.getLayoutParams()).width = LayoutParams.MATCH_PARENT;

        ((LayoutParams) fieldLabel.getLayoutParams()).weight = 1;
        ((LayoutParams) fieldLabel.getLayoutParams()).width = LayoutParams.MATCH_PARENT;

        // The label listener is set only if pinning is enabled; changePinning adds or removes it
        // when that setting changes later.
        if (isPinningEnabled()) {
            fieldLabel.setOnClickListener(this);
        }

        lookupImage.setOnClickListener(this);

        Logger.debug(TAG, "FieldName: " + customFieldSettings.getFieldName() +
                ", isPinned: " + isPinned() +
                ", getPinValue: " + getPinValue());

        // When pinned, the stored pin value replaces the field's own value, and updatePinView then
        // disables the row.
        if (isPinned()) {
            editText.setText(getPinValue());
        }

        updatePinView(getPinValue());
    }

    public interface PinTextChangeListener {
        public void onPinViewTextChanged(DCFEditTextView editText, String text);
    }

    private PinTextChangeListener pinTextChangeListener;

    public void setPinTextChangeListener(PinTextChangeListener pinTextChangeListener) {
        this.pinTextChangeListener = pinTextChangeListener;
    }

    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (pinTextChangeListener != null) {
                pinTextChangeListener.onPinViewTextChanged(DCFEditTextView.this, s.toString());
            }

            // Keeps the part before the first dot and cuts the next part to the model's decimal
            // places: with 2 places, "3.14159" splits into "3" and "14159" and becomes "3.14" with
            // the caret at the end.
            if (getDataType() == 2) {
                int decimalPlaces = Model.getInstance().getParams().getDecimalPlaces();
                String text = editText.getText().toString().trim();
                String[] split = text.split("\\.");
                if (split.length > 1 && split[1].length() > decimalPlaces) {
                    String decimalPlaceString = split[1].substring(0, decimalPlaces);
                    String newText = split[0] + "." + decimalPlaceString;
                    // setText re-enters this watcher, but the new fraction is already at the
                    // limit, so the second pass changes nothing.
                    editText.setText(newText);
                    editText.setSelection(newText.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Static fields carry no data type of their own: a field name containing "usrdefnumber" counts
     * as numeric (2), any other as text (1). Other fields use the type from their settings.
     */
    private int getDataType() {
        if (customField.isStatic()) {
            if (customFieldSettings.getFieldName().contains("usrdefnumber")) {
                return 2;
            } else {
                return 1;
            }
        }

        return customFieldSettings.getDataType();
    }

    @Override
    public void setValueFieldId(int i) {
        editText.setId(i);
    }

    @Override
    public String getFieldValue() {
        return editText.getText().toString().trim();
    }

    @Override
    public void setFieldValue(String value) {
        int dataType = getDataType();
        // For numeric fields a value that does not parse is dropped and the box keeps its text.
        // The check follows the keyboard chosen in init, so "1.5" is refused when decimal places
        // are zero because Integer.parseInt fails.
        if (!TextUtils.isEmpty(value) && dataType == 2) {
            try {
                if ((editText.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                    Float.parseFloat(value);
                } else {
                    Integer.parseInt(value);
                }
            } catch (NumberFormatException nfe) {
                return;
            }
        }
        editText.setText(value);
    }

    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        editText.setNextFocusDownId(nextFocusDownId);
    }

    @Override
    public void setNextFocusUpId(int nextFocusUpId) {
        editText.setNextFocusUpId(nextFocusUpId);
    }

    @Override
    public int getNextFocusDownId() {
        return editText.getNextFocusDownId();
    }

    @Override
    public int getNextFocusUpId() {
        return editText.getNextFocusUpId();
    }

    @Override
    public void clearField() {
        // A disabled box, such as a pinned one, keeps its text. Otherwise the box empties, and
        // static fields with a default value get that default back.
        if (editText.isEnabled()) {
            editText.setText("");
            if (customField.isStatic() && customField.getDefaultValue() != null) {
                editText.setText(customField.getDefaultValue());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fieldLabel) {
            Logger.debug(TAG, "label click");
            // Pinning saves the current text as the pin value, sets the pin flag, disables the row
            // and moves focus onward; unpinning stores an empty pin value and clears the flag
            // before re-enabling.
            if (!isPinned()) {
                setPinValue(editText.getText().toString());
                setPinStatus(true);
                disableField();
                findNextFocus(DCFEditTextView.this);
            } else {
                setPinValue("");
                setPinStatus(false);
                enableField();
            }
        } else if (v == lookupImage) {
            //pin lookup
            if (dcfLookupClickListener != null) {
                dcfLookupClickListener.onDcfLookupClickListener(customField, this);
            }
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Searches downward from v across the whole window's view tree. A disabled hit becomes the new
     * starting point, so the search walks past disabled rows until it reaches an enabled view or
     * finds nothing.
     */
    private void findNextFocus(View v) {
        View rootView = this.getRootView();

        // Dropping focus first keeps the just-disabled box from holding it.
        editText.clearFocus();

        FocusFinder focusFinder = FocusFinder.getInstance();

        View nextView = focusFinder.findNextFocus((ViewGroup) rootView, v, View.FOCUS_DOWN);

        Logger.debug(TAG, "nextView: " + nextView);

        if (nextView != null) {
            if (nextView.isEnabled()) {
                nextView.requestFocus();
            } else if (!nextView.isEnabled()) {
                findNextFocus(nextView);
            }
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // A value of -1 leaves existing filters alone; any other value sets the filter array to a
        // single LengthFilter, so earlier filters on the box are replaced.
        if (maxLength != -1) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(FilterArray);
        }
    }

    @Override
    public void disableField() {
        fieldLabel.setTypeface(null, Typeface.BOLD);
        setValueFieldEnabled(false);
        lookupImage.setVisibility(INVISIBLE);
    }

    @Override
    public void enableField() {
        fieldLabel.setTypeface(null, Typeface.NORMAL);
        // Access other than WRITE keeps the box disabled even when the row is unpinned.
        if (fieldAccess == Constants.FieldAccess.WRITE) {
            setValueFieldEnabled(true);
        }
        lookupImage.setEnabled(true);
        lookupImage.setVisibility(VISIBLE);
    }

    @Override
    public void setValueFieldEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    @Override
    public void setFieldAccess(Constants.FieldAccess fieldAccess) {
        this.fieldAccess = fieldAccess;
    }

    @Override
    void changePinning() {
        if (isPinningEnabled()) {
            fieldLabel.setOnClickListener(this);
        } else {
            fieldLabel.setOnClickListener(null);
        }
    }

    /**
     * Moves the selection to the end of the text field when the field is not pinned.
     */
    public void setSelection() {
        // Puts the caret after the last character; pinned rows are left untouched.
        if(!isPinned()) {
            editText.setSelection(editText.getText().toString().length());
        }
    }
}
