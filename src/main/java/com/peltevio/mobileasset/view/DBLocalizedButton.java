/*
 * Button whose text comes from a localization key set in XML, read from index 0 of the
 * DBLocalizedTextView styleable and resolved through Utils.getString. The code-only constructor
 * reads no attributes, so its text is set later through setTextUsingKey. A key that resolves to
 * null leaves the current text in place.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Utils;

public class DBLocalizedButton extends Button
{
	public DBLocalizedButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

	public DBLocalizedButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttrs(attrs);
	}

	public DBLocalizedButton(Context context)
	{
		super(context);
	}

	private void initAttrs(AttributeSet attrs)
	{
		// This shares the text view's styleable, so index 0 is the key attribute for both widgets.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DBLocalizedTextView);
		String keyText = a.getString(0);
		// The string is read before recycling, since the typed array must not be used afterwards.
		a.recycle();
		this.setTextUsingKey(keyText);
	}

	public void setTextUsingKey(String key)
	{
		String str = Utils.getString(getContext(), key);
		if (str != null)
			this.setText(str);
	}
}
