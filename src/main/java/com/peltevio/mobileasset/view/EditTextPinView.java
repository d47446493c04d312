/*
 * A labelled text field with an optional lookup icon, whose value can be pinned by tapping the
 * label. The constructors read XML attributes into fields and then call init, which builds the
 * label, the EditText (wrapped in a weighted LinearLayout) and the lookup ImageView from those
 * fields, so attribute values must be read before init runs. Tapping the label switches between
 * pinned and unpinned through the PinView pin methods. Pinning copies the current text and
 * db_value tag into pin storage and disables the field. Unpinning clears the pin and re-enables
 * editing. Focus and text changes of the EditText are forwarded to the optional listeners set on
 * this view.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.FragmentUtils;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;

public class EditTextPinView extends PinView implements
        View.OnClickListener
{
    private static final String TAG = EditTextPinView.class.getSimpleName();
    private EditText editText;
    /**
     * The ids, input type, max length and background use -1 to mean "not given", and init and
     * setMaxLength skip the matching setup step in that case.
     */
    private int editTextId = -1;
    private int labelTextId = -1;
    private int lookupImageId = -1;
    private int editTextInputType = -1;
    private int maxLength = -1;
    private PinTextChangeListener pinTextChangeListener;
    private PinKeyListener pinKeyListener;
    /**
     * Starting enabled state read from the PinView attributes (default true); setEnable overwrites
     * it.
     */
    private boolean enabled;
    /**
     * Whether the lookup image should be shown while the field is editable; read from attributes,
     * default true.
     */
    private boolean lookup;
    private DBLocalizedTextView fieldLabel;
    private ImageView lookupImage;
    private int lines;
    private int editTextBackground;
    private EditTextFocusChangeListener editTextFocusChangeListener;
    private int editTextStyle;
    /**
     * Original text colors saved by setEditable(false) so setEditable(true) can restore them; null
     * means nothing is saved.
     */
    private ColorStateList editTextColors;
    /**
     * Forwards focus changes to editTextFocusChangeListener. disableField and disableFieldAndEdit
     * detach this listener from the EditText; enableField attaches it again.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            Log.d(TAG, "On focus change");
            if (editTextFocusChangeListener != null)
            {
                editTextFocusChangeListener.onEditTextFocusChange(
                        EditTextPinView.this, hasFocus);
            }
        }
    };
    /**
     * GONE here hides the lookup image permanently, overriding the lookup flag in
     * setLookupVisibility.
     */
    private int lookupVisibility;
    /**
     * 0 selects the compact layout in init; any other value selects the padded layout with wider
     * label weight.
     */
    private int editTextType;

    public EditTextPinView(Context context)
    {
        super(context);
        init();
    }

    public EditTextPinView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray pinAttr = context.obtainStyledAttributes(attrs,
                R.styleable.PinView);
        // Attribute indexes refer to positions in the PinView styleable array; lookup and enabled
        // both default to true when absent.
        lookup = pinAttr.getBoolean(2, true);
        enabled = pinAttr.getBoolean(0, true);
        pinAttr.recycle();
        TypedArray textAttr = context.obtainStyledAttributes(attrs,
                R.styleable.EditTextPinView);
        editTextId = textAttr.getResourceId(3, -1);
        editTextInputType = textAttr.getInt(1, -1);
        labelTextId = textAttr.getResourceId(5, -1);
        lookupImageId = textAttr.getResourceId(6, -1);
        // Passing the field as default keeps -1 (no length filter) when the attribute is absent.
        maxLength = textAttr.getInt(8, maxLength);
        lines = textAttr.getInt(0, 1);
        editTextBackground = textAttr.getResourceId(2, -1);
        editTextStyle = textAttr.getResourceId(4, -1);
        lookupVisibility = textAttr.getInt(7, View.VISIBLE);
        lookupVisibility = textAttr.getInt(7, View.VISIBLE);
        editTextType = textAttr.getInt(9, 0);
        Logger.debug(TAG, "editTextStyle=" + editTextStyle);
        textAttr.recycle();
        TypedArray labelAttr = context.obtainStyledAttributes(attrs,
                R.styleable.DBLocalizedTextView);
        // The label key is applied later in init through setTextUsingKey, together with the
        // required flag.
        labelKey = labelAttr.getString(0);
        labelAttr.recycle();
        // init must run last because it reads every field set above.
        init();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener)
    {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Creates the child views and applies the fields read by the constructor, in this order:
     * label, wrapper layout holding the EditText, then the lookup image.
     */
    private void init()
    {
        fieldLabel = new DBLocalizedTextView(getContext());
        editText = new EditText(getContext());
        lookupImage = new ImageView(getContext());

        fieldLabel.setSingleLine();
        fieldLabel.setId(labelTextId);
        fieldLabel.setEllipsize(TextUtils.TruncateAt.END);
        fieldLabel
                .setTextAppearance(getContext(), R.style.LabelPadding_Wasp);

        // nextFocusDownId and nextFocusUpId come from PinView, so keyboard navigation links the
        // inner EditText rather than this container.
        editText.setNextFocusDownId(nextFocusDownId);
        editText.setId(editTextId);
        editText.setNextFocusUpId(nextFocusUpId);
        // Focus changes reach editTextFocusChangeListener only while this listener is attached;
        // disableField detaches it.
        editText.setOnFocusChangeListener(focusChangeListener);
        editText.addTextChangedListener(new TextChangeListener());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        if (editTextBackground != -1)
        {
            editText.setBackgroundResource(editTextBackground);
        }
        editText.setLines(lines);
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setGravity(Gravity.TOP);
        editText.setTextAppearance(getContext(), editTextStyle);
        // An explicit input type decides line behaviour; without one the field is forced to a
        // single line.
        if (editTextInputType != -1)
        {
            Logger.debug(TAG, "Setting edit text input type = " + editTextInputType);
            editText.setInputType(editTextInputType);
        }
        else
        {
            editText.setSingleLine();
        }
        // Replaces any existing filters with a single length filter; for example, maxLength 10
        // truncates a pasted 15-character string to 10.
        if (maxLength != -1)
        {
            InputFilter[] filters = new InputFilter[]
                {
                        new InputFilter.LengthFilter(maxLength)
                };
            editText.setFilters(filters);
        }

        lookupImage.setImageResource(R.drawable.img_selector_lookup);
        lookupImage.setId(lookupImageId);

        addView(fieldLabel);
        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams editLayoutParams=new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        editLayoutParams.weight=1;
        layout.setLayoutParams(editLayoutParams);
        addView(layout);
        layout.addView(editText);
        // The layout-param adjustments below read params that addView generated, so they only work
        // after the label and EditText have been added to parents.
        addView(lookupImage);       
        ((LayoutParams) editText.getLayoutParams()).weight = 1;
        ((LayoutParams) editText.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
        ((LayoutParams) fieldLabel.getLayoutParams()).weight = 1.5f;
        ((LayoutParams) fieldLabel.getLayoutParams()).width = LayoutParams.MATCH_PARENT;

        // Compact layout: the label gets a 5 dp left margin converted to pixels. For example, a
        // density of 2.0 gives 10 px.
        if (editTextType == 0)
        {
            ((LayoutParams) fieldLabel.getLayoutParams()).leftMargin = (int) (5 *
                    getResources().getDisplayMetrics().density);
        }
        else
        {
            ((LayoutParams) fieldLabel.getLayoutParams()).weight = 2f;
            editLayoutParams.weight = 1f;
            int padding = getResources().getDimensionPixelSize(
                    R.dimen.edit_text_padding);
            editText.setPadding(padding, padding, padding, padding);
            // In vertical orientation the wrapper gets a bottom margin and the EditText a small
            // top margin to space the label from the field.
            if (getOrientation() == LinearLayout.VERTICAL)
            {
                editLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(
                        R.dimen.activity_vertical_margin));
                int margin = getResources().getDimensionPixelSize(R.dimen.small_margin);
                ((LayoutParams) editText.getLayoutParams()).setMargins(0,
                        margin, 0, 0);
            }

        }
        setLookupVisibility(lookup);
        // needPin comes from PinView; only then does tapping the label toggle pinning.
        if (needPin)
        {
            fieldLabel.setOnClickListener(this);
        }
        lookupImage.setOnClickListener(this);
        fieldLabel.setTextUsingKey(labelKey, isRequired());
        // Shows any stored pin value as the initial text.
        editText.setText(getPinValue());
        updatePinView(getPinValue());
    }

    @Override
    public void setLabelText(String value)
    {
        // labelText is stored even when empty, but the visible label only changes for non-empty
        // text.
        labelText = value;
        if (!TextUtils.isEmpty(value))
        {
            fieldLabel.setText(value);
        }
    }

    @Override
    public void setLabelTextUsingLabelKey(String labelKey)
    {
        if (!TextUtils.isEmpty(labelKey))
        {
            fieldLabel
                    .setTextUsingKey(labelKey);
        }
        super.setLabelTextUsingLabelKey(labelKey);
    }

    @Override
    public void setValue(String value)
    {
        // Null is ignored; the cursor is placed after the new text.
        if (value != null)
        {
            editText.setText(value);
            editText.setSelection(value.length());
        }
    }

    /**
     * Replaces all filters, including a length filter from maxLength; a later setMaxLength call
     * replaces these in turn.
     */
    public void setEditTextFilter(InputFilter[] inputFilter)
    {
        editText.setFilters(inputFilter);
    }

    public void appendValue(String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            editText.append(value);

        }
    }

    @Override
    public String getValue()
    {
        // The returned value is trimmed, so "  abc " yields "abc".
        return editText.getText().toString().trim();
    }

    @Override
    public boolean setFocus()
    {
        return editText.requestFocus();
    }

    @Override
    public void onClick(View view)
    {
        Logger.debug(TAG,"onClick called");
        // Label tap toggles the pin: an unpinned field is pinned; a pinned one has its stored
        // value cleared, its pin status reset and editing restored.
        if (view == fieldLabel)
        {
            Logger.debug(TAG, "label click");
            if (!isPinned())
            {
                enablePin();
            }
            else
            {
                setPinValue("");
                setPinStatus(false);
                enableField();
            }
            // Reports the state after the toggle.
            if (onPinCompleteListener != null)
            {
                onPinCompleteListener.onPinComplete(this, isPinned());
            }
        }
        else if (view == lookupImage)
        {
            Logger.debug(TAG, "lookup click");
            if (pinLookupClickListener != null)
            {
                pinLookupClickListener.onPinLookupClick(this);
            }
        }
    }

    public boolean isEnable()
    {
        return editText.isEnabled();
    }

    /**
     * Ignored while pinned, so a pinned field stays disabled until it is unpinned through the
     * label. Enabling is also ignored while the whole view is disabled (read-only field access).
     */
    public void setEnable(boolean status)
    {
        Logger.debug(TAG, "setEnabled: " + status);
        Logger.debug(TAG, labelText + " pinned: " + isPinned());
        // isEnabled() here is this view's own state, not the EditText's. Disabling always passes
        // when unpinned. Enabling only passes when the container is enabled, e.g. setEnable(true)
        // on a disabled container changes nothing.
        if (!isPinned() && (isEnabled() || !status))
        {
            enabled = status;
            editText.setEnabled(status);
            editText.setFocusable(status);
            editText.setFocusableInTouchMode(status);
            Logger.debug(TAG,"Enabled: "+editText.isEnabled());
        }
    }

    /**
     * Field access (AddAssetBaseFragment.setFieldAccess) enables or disables the whole view; the
     * EditText and the lookup image follow it.
     */
    @Override
    public void setEnabled(boolean status)
    {
        // super must run first so setEnable sees the new container state; otherwise
        // setEnabled(true) on a disabled view would be rejected.
        super.setEnabled(status);
        setEnable(status);
        lookupImage.setEnabled(status);
    }

    /**
     * When hidden in horizontal orientation the image becomes INVISIBLE so it keeps its space and
     * the row layout does not shift; in vertical orientation it becomes GONE.
     */
    private void setLookupVisibility(boolean status)
    {
        if (lookupVisibility == View.GONE)
        {
            lookupImage.setVisibility(View.GONE);
        }
        else
        {
            if (!status)
            {
                if (getOrientation() == LinearLayout.HORIZONTAL)
                {
                    lookupImage.setVisibility(View.INVISIBLE);
                }
                else
                {
                    lookupImage.setVisibility(View.GONE);
                }
            }
            else
            {
                lookupImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Controls editability without changing the enabled state: focus, clicks, cursor, label pin
     * clicks and the lookup icon. Text turns grey while not editable.
     */
    public void setEditable(boolean status)
    {
        if (status)
        {
            if (needPin)
            {
                fieldLabel.setOnClickListener(this);
            }
            // The lookup icon is only restored for unpinned fields that have lookup enabled.
            if (!isPinned())
            {
                if (lookup)
                {
                    setLookupVisibility(lookup);
                }
            }
        }
        else
        {
            fieldLabel.setOnClickListener(null);
            setLookupVisibility(false);
        }

        editText.setFocusable(status);
        editText.setFocusableInTouchMode(status);
        editText.setClickable(status);
        editText.setCursorVisible(status);
        if (!status)
        {
            // Colors are saved only once, so repeated setEditable(false) calls do not overwrite
            // the originals with grey.
            if (editTextColors == null)
            {
                editTextColors = editText.getTextColors();
            }
            editText.setTextColor(Color.GRAY);
        }
        else if (editTextColors != null)
        {
            editText.setTextColor(editTextColors);
            editTextColors = null;
        }
    }

    /**
     * enablePin calls this, so a pinned field has a bold label that stays enabled for unpinning, a
     * disabled EditText and a hidden lookup icon.
     */
    @Override
    public void disableField()
    {
        fieldLabel.setTypeface(null, Typeface.BOLD);
        fieldLabel.setTextColor(getResources()
                .getColor(R.color.black));
        fieldLabel.setEnabled(true);
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        // Detaching the listener stops focus events reaching editTextFocusChangeListener until
        // enableField reattaches it.
        editText.setOnFocusChangeListener(null);
        setLookupVisibility(false);
    }

    /**
     * Restores normal label style, editing, focus forwarding and the lookup visibility given by
     * the lookup flag.
     */
    @Override
    public void enableField()
    {
        fieldLabel.setEnabled(true);
        fieldLabel.setTextColor(getResources()
                .getColor(R.color.black));
        fieldLabel.setTypeface(null, Typeface.NORMAL);
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setOnFocusChangeListener(focusChangeListener);
        lookupImage.setEnabled(true);
        setLookupVisibility(lookup);
    }


    /**
     * Like disableField, but also greys and disables the label, so tapping it no longer unpins the
     * field.
     */
    public void disableFieldAndEdit()
    {
        disableField();
        editText.setOnFocusChangeListener(null);
        fieldLabel.setTypeface(null, Typeface.NORMAL);
        fieldLabel.setTextColor(getResources()
                .getColor(R.color.bg_grey));
        fieldLabel.setEnabled(false);
    }

    /**
     * Leaves the EditText enabled and focusable but greys and disables the label, and replaces the
     * forwarding focus listener with one that does nothing, so focus changes are not reported.
     */
    public void disabledAndFocusable(final View v)
    {
        enableField();
        fieldLabel.setTypeface(null, Typeface.NORMAL);
        fieldLabel.setTextColor(getResources()
                .getColor(R.color.bg_grey));
        fieldLabel.setEnabled(false);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
            }
        });
    }

    public void setEditTextFocusChangeListener(
            EditTextFocusChangeListener editTextFocusChangeListener)
    {
        this.editTextFocusChangeListener = editTextFocusChangeListener;
    }

    public void setPinTextChangeListener(
            PinTextChangeListener pinTextChangeListener)
    {
        this.pinTextChangeListener = pinTextChangeListener;
    }

    public void setPinKeyListener(PinKeyListener keyListener)
    {
        pinKeyListener = keyListener;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    /**
     * Passing -1 stores the value but leaves the current filters in place.
     */
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
        if (maxLength != -1)
        {
            InputFilter[] filters = new InputFilter[]
                {
                        new InputFilter.LengthFilter(maxLength)
                };
            editText.setFilters(filters);
        }
    }

    public void disablePin()
    {
        setPinStatus(false);
    }

    /**
     * The text is captured before disableField runs, and the db_value tag is copied into pin
     * storage through setPinTag. Focus then moves on to the next field in the root view.
     */
    public void enablePin()
    {
        setPinValue(editText.getText().toString());
        setPinStatus(true);
        Object object = getTag(R.id.db_value);
        if(object != null){
            setPinTag(object.toString());
        }
        disableField();
        findNextFocus(this);
    }

    @SuppressWarnings("unused")
    private class KeyListenerImpl implements OnKeyListener
    {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {
            if (pinKeyListener != null)
            {
                return pinKeyListener.onPinKey(EditTextPinView.this, keyCode,
                        event);
            }
            return false;
        }

    }

    private class TextChangeListener implements TextWatcher
    {

        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // Fires for programmatic setText calls as well as typing, passing the full current
            // text.
            if (pinTextChangeListener != null)
            {
                pinTextChangeListener.onPinViewTextChanged(
                        EditTextPinView.this, s.toString());
            }
        }

    }

    public interface PinTextChangeListener
    {
        public void onPinViewTextChanged(EditTextPinView pinView, String text);
    }

    public interface PinKeyListener
    {
        public boolean onPinKey(EditTextPinView pinView, int keycode, KeyEvent event);
    }

    public interface EditTextFocusChangeListener
    {
        public void onEditTextFocusChange(EditTextPinView pinView,
                boolean hasFocus);
    }

    @Override
    public void clearField()
    {
        Logger.debug(TAG, "clear field="+editText.isEnabled());
        // Pinned fields keep both their text and their db_value tag.
        if (!isPinned())
        {
            editText.setText("");
            setTag(R.id.db_value, null);
        }
    }

    @Override
    public void setPinTag(String tag)
    {
        setTag(R.id.db_value, tag);
        // Persists the tag under the pin key plus the suffix "tag", alongside the pin value.
        PinStorage.getInstance().setStringSharedPreference(pinKey + "tag", tag);
    }

    private void findNextFocus(View currentFocus)
    {
        View rootView = getRootView();
        FragmentUtils.getInstance().findNextFocus(rootView, currentFocus);
    }

    /**
     * Re-evaluates label clicks when pinning is switched on or off through PinView.
     */
    @Override
    void changePinning()
    {
        if (isPinningEnabled())
        {
            fieldLabel.setOnClickListener(this);
        }
        else
        {
            fieldLabel.setOnClickListener(null);
        }
    }

    public void setImeOption(int imeOption)
    {
        editText.setImeOptions(imeOption);
    }

    /**
     * Moves the cursor to the end of the current text.
     */
    public void setSelection()
    {
        editText.setSelection(editText.getText().toString().length());
    }

}
