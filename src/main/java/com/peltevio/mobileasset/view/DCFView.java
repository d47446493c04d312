/*
 * Abstract base for custom-field form rows, built on LinearLayout. It stores the field and its
 * settings, builds layout params that subclasses apply to themselves, and keeps pin state in
 * PinStorage: the pinned text under the field name and the pinned flag under the field name plus
 * "boolean". Subclasses supply value, focus and enable handling, which updatePinView and
 * setPinningEnabled call back into.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.peltevio.mobileasset.model.CustomField;
import com.peltevio.mobileasset.model.CustomFieldSetting;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.PinStorage;

public abstract class DCFView extends LinearLayout {
    private static final String TAG = DCFView.class.getSimpleName();
    private static final String PREFERENCE_BOOLEAN = "boolean";
    protected CustomField customField;
    protected CustomFieldSetting customFieldSettings;
    protected DCFLookupClickListener dcfLookupClickListener;
    protected LinearLayout.LayoutParams params;
    protected String pinStatusKey;

    private boolean pinnable = true;

    public DCFView(Context context, CustomField customField) {
        super(context);

        this.customField = customField;
        this.customFieldSettings = customField.getCustomFieldSetting();

        // Converts dp to pixels and truncates: at density 1.5 the row is 90px tall with 7px
        // margins, since 7.5 is cut down.
        int dpAsPixels = (int) (60 * getResources().getDisplayMetrics().density);
        int dpDelta = (int) (5 * getResources().getDisplayMetrics().density);
        params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dpAsPixels);
        params.setMargins(dpDelta, dpDelta, dpDelta, dpDelta);

        // For a field named "color" the flag key is "colorboolean", so a field's flag and value
        // use different keys.
        pinStatusKey = customFieldSettings.getFieldName() + PREFERENCE_BOOLEAN;
    }

    public boolean isRequired() {
        // Only a required setting of exactly 1 counts.
        return customFieldSettings.getRequired() == 1;
    }

    public abstract void setValueFieldId(int id);
    public abstract String getFieldValue();
    public abstract void setFieldValue(String value);
    public abstract void setNextFocusDownId(int id);
    public abstract void setNextFocusUpId(int id);
    public abstract int getNextFocusDownId();
    public abstract int getNextFocusUpId();
    public abstract void clearField();
    public abstract void disableField();
    public abstract void enableField();
    public abstract void setValueFieldEnabled(boolean enabled);
    public abstract void setFieldAccess(Constants.FieldAccess access);
    abstract void changePinning();

    protected String getPinValue() {
        return PinStorage.getInstance().getStringSharedPreference(customFieldSettings.getFieldName());
    }

    protected void setPinValue(String value) {
        PinStorage.getInstance().setStringSharedPreference(customFieldSettings.getFieldName(), value);
    }

    protected void setPinStatus(boolean pinStatus) {
        PinStorage.getInstance().setBooleanSharedPreference(pinStatusKey, pinStatus);
    }

    protected boolean getPinStatus() {
        // Both this and isPinned read the same key and report false when nothing has been stored.
        return PinStorage.getInstance().getBooleanSharedPreference(pinStatusKey, false);
    }

    public boolean isPinned() {
        return PinStorage.getInstance().getBooleanSharedPreference(pinStatusKey, false);
    }

    protected void updatePinView(String pinOldValue) {
        // The stored pin flag decides: pinned rows are disabled, others enabled.
        if (isPinned()) {
            disableField();
        } else {
            enableField();
        }
    }

    public void setDcfLookupClickListener(DCFLookupClickListener dcfLookupClickListener) {
        this.dcfLookupClickListener = dcfLookupClickListener;
    }

    public void setPinningEnabled(boolean pinnable) {
        this.pinnable = pinnable;

        // Subclasses attach or detach their label click listener in changePinning, so the new
        // setting takes effect at once.
        changePinning();
    }

    public boolean isPinningEnabled() {
        return pinnable;
    }

    public interface DCFLookupClickListener {
        void onDcfLookupClickListener(CustomField customField, DCFView dcfView);
    }
}
