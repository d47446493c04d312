/*
 * Text view whose text comes from a localization key in XML, with a second attribute marking
 * optional fields so their resolved text is prefixed by "* ". Both attributes come from the
 * DBLocalizedTextView styleable, at index 0 (key) and index 1 (flag). A key that resolves to null
 * leaves the current text unchanged, and the code-only constructor reads no attributes.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Utils;

public class DBLocalizedTextView extends TextView
{
	private static final String	TAG	= DBLocalizedTextView.class.getSimpleName();

	public DBLocalizedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

	public DBLocalizedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttrs(attrs);
	}

	public DBLocalizedTextView(Context context)
	{
		super(context);
	}

	private void initAttrs(AttributeSet attrs)
	{
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DBLocalizedTextView);
		String keyText = a.getString(0);
		// When the attribute is absent the field is treated as not optional and gets no marker.
		boolean isOptionalField = a.getBoolean(1, false);
		a.recycle();
		setTextUsingKey(keyText, isOptionalField);
	}

	/**
	 * This form never adds the "* " marker.
	 */
	public void setTextUsingKey(String key)
	{
		String str = Utils.getString(getContext(), key);
		if (str != null)
			this.setText(str);
	}

	public void setTextUsingKey(String key, boolean isOptionalField)
	{
		String str = Utils.getString(getContext(), key);
		if (str != null)
		{
			if (isOptionalField)
			{
				// For example, a key resolving to "Name" on an optional field shows "* Name".
				this.setText("* " + str);
			}
			else
			{
				this.setText(str);
			}
		}
	}
}
