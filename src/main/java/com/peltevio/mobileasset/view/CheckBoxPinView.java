package com.peltevio.mobileasset.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.PinStorage;

/**
 * Label and check box in one row. The value is "true" when checked and "false" otherwise.
 * Tapping the label toggles pinning, as in the other pin views.
 */
public class CheckBoxPinView extends PinView implements View.OnClickListener {

    private DBLocalizedTextView fieldLabel;
    private CheckBox checkBox;

    public CheckBoxPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        fieldLabel = new DBLocalizedTextView(getContext());
        checkBox = new CheckBox(getContext());

        fieldLabel.setSingleLine(false);
        fieldLabel.setTextAppearance(getContext(), R.style.LabelPadding_Wasp);
        checkBox.setNextFocusDownId(nextFocusDownId);
        checkBox.setNextFocusUpId(nextFocusUpId);

        addView(fieldLabel);
        addView(checkBox);

        // Label to check box weight 1.5:1, as in SpinnerPinView.
        ((LayoutParams) checkBox.getLayoutParams()).weight = 1.0f;
        ((LayoutParams) checkBox.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
        ((LayoutParams) fieldLabel.getLayoutParams()).weight = 1.5f;
        ((LayoutParams) fieldLabel.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
        ((LayoutParams) fieldLabel.getLayoutParams()).leftMargin = (int) (5 * getResources()
                .getDisplayMetrics().density);

        if (needPin) {
            fieldLabel.setOnClickListener(this);
        }
        fieldLabel.setTextUsingKey(labelKey, isRequired());

        checkBox.setChecked("true".equals(getPinValue()));
        updatePinView(getPinValue());
    }

    @Override
    public void setLabelText(String labelTextIn) {
        // A null or empty label is ignored and the current text is kept.
        if (!TextUtils.isEmpty(labelTextIn)) {
            fieldLabel.setText(labelTextIn);
        }
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            checkBox.setChecked("true".equals(value));
        }
    }

    @Override
    public String getValue() {
        return checkBox.isChecked() ? "true" : "false";
    }

    @Override
    public boolean setFocus() {
        return checkBox.requestFocus();
    }

    /**
     * The pinned look: bold label and a locked check box. The label stays enabled so it can be
     * tapped to unpin.
     */
    @Override
    public void disableField() {
        fieldLabel.setTypeface(null, Typeface.BOLD);
        fieldLabel.setEnabled(true);
        checkBox.setEnabled(false);
    }

    @Override
    public void enableField() {
        fieldLabel.setTypeface(null, Typeface.NORMAL);
        fieldLabel.setEnabled(true);
        checkBox.setEnabled(true);
    }

    @Override
    public void clearField() {
        // A pinned field keeps its state.
        if (!isPinned()) {
            checkBox.setChecked(false);
        }
    }

    @Override
    public void setPinTag(String value) {
        setTag(R.id.db_value, value);
        PinStorage.getInstance().setStringSharedPreference(pinKey + PinView.PREFERENCE_TAG, value);
    }

    @Override
    void changePinning() {
        if (isPinningEnabled()) {
            fieldLabel.setOnClickListener(this);
        } else {
            fieldLabel.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fieldLabel) {
            if (!isPinned()) {
                setPinValue(getValue());
                setPinStatus(true);
                disableField();
            } else {
                setPinValue("");
                setPinStatus(false);
                enableField();
            }
            if (onPinCompleteListener != null) {
                onPinCompleteListener.onPinComplete(this, isPinned());
            }
        }
    }

}
