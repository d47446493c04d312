/*
 * Provides an abstract form-field row whose value can be "pinned", meaning it is kept and restored
 * across uses. The value and the pinned flag go to AppPreferences when permanentPin is set and to
 * PinStorage otherwise. Their keys are built from pinKey with the "tag" and "boolean" suffixes.
 * The attribute constructor reads pin, label, focus and required settings and then applies a fixed
 * row layout. Subclasses supply the enable, disable, label and focus behaviour, and updatePinView
 * picks between enableField and disableField from the stored status. setPinningEnabled stores
 * needPin first and then calls the changePinning hook, so the subclass sees the new value.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.Validator;
import com.peltevio.mobileasset.fragment.ValidatorCompliant;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;

public abstract class PinView extends LinearLayout implements ViewStateManager, ValidatorCompliant {

    public static final String PREFERENCE_BOOLEAN = "boolean";
    public static final String PREFERENCE_TAG = "tag";
    /**
     * Row layout shared with subclasses; built once in initLayoutProperties.
     */
    protected LayoutParams params;
    PinLookupClickListener pinLookupClickListener;
    OnPinCompleteListener onPinCompleteListener;
    protected String labelText;
    protected String labelKey;
    protected String pinKey;
    /**
     * Chooses the backing store for value and status: true uses AppPreferences, false uses
     * PinStorage.
     */
    protected boolean permanentPin;
    /**
     * Defaults to true when the attribute is absent; subclasses use it to decide whether the label
     * reacts to clicks.
     */
    protected boolean needPin;
    /**
     * Resource ids default to -1 when the attributes are missing.
     */
    protected int nextFocusDownId;
    protected int nextFocusUpId;
    /**
     * Derived keys, for example pinKey "site" gives "sitetag" and "siteboolean"; only the
     * attribute constructor sets them.
     */
    protected String pinTagKey;
    protected String pinStatusKey;
    private static final String TAG = "PinView";
    private boolean required;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinView);
        labelText = a.getString(8);
        pinKey = a.getString(7);
        needPin = a.getBoolean(3, true);
        permanentPin = a.getBoolean(6, false);
        a.recycle();

        TypedArray db = context.obtainStyledAttributes(attrs, R.styleable.DBLocalizedTextView);
        labelKey = db.getString(0);
        nextFocusDownId = db.getResourceId(4, -1);
        nextFocusUpId = db.getResourceId(5, -1);

        // An explicit required attribute wins, even when false; only when it is absent is required
        // derived from labelKey through Utils.checkRequired.
        if (db.hasValue(9)) {
            required = db.getBoolean(9, false);
        } else {
            required = Utils.checkRequired(labelKey);
        }

        // The second TypedArray is recycled only after every read, since values cannot be read
        // from a recycled array.
        db.recycle();

        // These keys must be built after pinKey is read; the getters and setters below depend on
        // them.
        pinTagKey = pinKey + PREFERENCE_TAG;
        pinStatusKey = pinKey + PREFERENCE_BOOLEAN;

        initLayoutProperties();
    }

    public PinView(Context context) {
        super(context);
        initLayoutProperties();
    }

    /**
     * Derived classes must implement this in order to change pinning behavior when and if this
     * changes. Do not call this method directly, instead call setPinningEnabled
     */
    abstract void changePinning();

    private void initLayoutProperties() {
        // Converts 60dp and 5dp to pixels, truncating: density 2.0 gives 120px height and 10px
        // margins, while density 1.5 gives 90px and 7px (7.5 truncated).
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        int margins = (int) (5 * getResources().getDisplayMetrics().density);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.setMargins(margins, margins, margins, margins);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
    }

    /**
     * Reads from the same store that setPinValue writes to, so both follow permanentPin; a key
     * never written yields whatever the store returns for a missing entry.
     */
    protected String getPinValue() {
        return permanentPin ? AppPreferences.getInstance().getStringSharedPreference(pinKey) : PinStorage
                .getInstance().getStringSharedPreference(pinKey);
    }

    protected void setPinValue(String value) {
        if (permanentPin) {
            AppPreferences.getInstance().setStringSharedPreference(pinKey, value);
        } else {
            PinStorage.getInstance().setStringSharedPreference(pinKey, value);
        }
    }

    /**
     * Pinned flag stored under pinStatusKey in the store selected by permanentPin.
     */
    protected void setPinStatus(boolean status) {
        if (permanentPin) {
            AppPreferences.getInstance().setBooleanSharedPreference(pinStatusKey, status);
        } else {
            PinStorage.getInstance().setBooleanSharedPreference(pinStatusKey, status);
        }
    }

    /**
     * Both status reads default to false when nothing has been stored, so a new field starts
     * unpinned.
     */
    protected boolean getPinStatus() {
        if (permanentPin) {
            return AppPreferences.getInstance().getBooleanSharedPreference(pinStatusKey, false);
        } else {
            return PinStorage.getInstance().getBooleanSharedPreference(pinStatusKey, false);
        }
    }

    /**
     * Public form of getPinStatus with identical lookup and default.
     */
    public boolean isPinned() {
        if (permanentPin) {
            return AppPreferences.getInstance().getBooleanSharedPreference(pinStatusKey, false);
        } else {
            return PinStorage.getInstance().getBooleanSharedPreference(pinStatusKey, false);
        }
    }

    /**
     * When pinned, the field is locked and the view tag R.id.db_value is restored from PinStorage
     * under pinTagKey, so a pinned field carries its stored tag again.
     */
    protected void updatePinView(String value) {
        if (isPinned()) {
            disableField();
            String pinTag = PinStorage.getInstance().getStringSharedPreference(pinTagKey);
            Logger.debug(TAG, "key: " + pinTagKey + ", tag: " + pinTag);
            setTag(R.id.db_value, pinTag);
        } else {
            enableField();
        }
    }

    /**
     * needPin must be assigned before changePinning runs, because subclasses read it back through
     * isPinningEnabled.
     */
    public void setPinningEnabled(boolean pinningEnabled) {
        needPin = pinningEnabled;
        changePinning();
    }

    public boolean isPinningEnabled() {
        return needPin;
    }

    public abstract void clearField();

    public abstract void setLabelText(String labelText);

    public void setOnPinCompleteListener(OnPinCompleteListener listener) {
        onPinCompleteListener = listener;
    }

    public abstract boolean setFocus();

    public abstract void disableField();

    public abstract void enableField();

    public void setPinLookupClickListener(PinLookupClickListener pinLookupClickListener) {
        this.pinLookupClickListener = pinLookupClickListener;
    }

    public abstract void setPinTag(String value);

    /**
     * Only stores the key and recomputes required; updating the displayed label is left to
     * overriding subclasses.
     */
    public void setLabelTextUsingLabelKey(String labelKey) {
        this.labelKey = labelKey;
        required = Utils.checkRequired(labelKey);
    }

    /**
     * Gets current label text
     */
    @Override
    public String getLabel() {
        // Resolved from labelKey on every call, so it follows later calls to
        // setLabelTextUsingLabelKey.
        return Utils.getString(getContext(), labelKey);
    }

    /**
     * @return required
     */
    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Default validator should be null, derived classes that support a validator should override
     */
    @Override
    public Validator getValidator() {
        return null;
    }

    public interface OnPinCompleteListener {
        /**
         * Called when pinning is completed.
         */
        void onPinComplete(PinView PinView, boolean pinned);
    }

    public interface PinLookupClickListener {
        /**
         * Called when the lookup is clicked.
         */
        void onPinLookupClick(PinView PinView);
    }

}
