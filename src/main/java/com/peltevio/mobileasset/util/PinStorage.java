/*
 * Lazily created singleton wrapping one private SharedPreferences file for string and boolean
 * values. init must run with a non-null context before any getter or setter, since until then both
 * preference fields are null.
 */
package com.peltevio.mobileasset.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PinStorage {
	
	private static PinStorage instance;
	
	private static final String WASP_PIN_SHARED_PREFERENCES = "WaspPinSharedPreferences";
	
	private SharedPreferences sPreferences;
	
	private SharedPreferences.Editor sEditor;
	
	private PinStorage() {
		
	}
	
	public static PinStorage getInstance() {
		if(instance == null)
			instance = new PinStorage();
		
		return instance;
	}
	
	/**
	 * A null context leaves any earlier preferences and editor in place.
	 */
	public void init(Context context) {
		if(context != null) {
			sPreferences = context.getSharedPreferences(WASP_PIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			sEditor = sPreferences.edit();
		}
	}
	
	public void setStringSharedPreference(final String key, final String value) {
		sEditor.putString(key, value);
		// apply writes to disk asynchronously, whereas clear uses commit, which blocks until the
		// write finishes.
		sEditor.apply();
	}
	
	public String getStringSharedPreference(final String key) {
		// A missing key reads as an empty string.
		return sPreferences.getString(key, "");
	}
	
	public void setBooleanSharedPreference(final String key, final boolean value) {
		sEditor.putBoolean(key, value);
        sEditor.apply();
	}
	
	public boolean getBooleanSharedPreference(final String key, final boolean defaultValue) {
		return sPreferences.getBoolean(key, defaultValue);
	}
	
	public void clear() {
		sEditor.clear().commit();
	}
}
