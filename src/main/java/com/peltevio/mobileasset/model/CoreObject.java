/*
 * Holds a record's fields as string-keyed values in one map, with a second map for metadata and a
 * third for per-field access settings, and converts stored values when they are read. Subclasses
 * supply key constants and thin getters and setters built on setValue and the typed getters such
 * as getIntValue. Each typed getter reads through getValue and accepts either its boxed type or
 * text it can parse. It falls back to the caller's default when the key is absent, the value is
 * null or parsing fails. All three maps are created in the constructor, so a read before any write
 * returns a default instead of failing.
 */
package com.peltevio.mobileasset.model;

import android.util.Log;

import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;

import java.util.HashMap;
import java.util.Set;

public abstract class CoreObject {
	private static final String TAG = "CoreObject";
	private HashMap<String, Object> dictionary = null;
	private HashMap<String, Object> metaDictionary = null;
	private HashMap<String, Object> fieldAccessMap = null;
	
	public CoreObject() {
		dictionary = new HashMap<String, Object>();
		fieldAccessMap = new HashMap<String, Object>();
		metaDictionary = new HashMap<>();
	}
	
	public Set<String> getKeys() {
		Set<String> keys = dictionary.keySet();		
		return keys;
	}
	
	public abstract Set<String> getKeyNames();
	
	public Object getValue(String key) {
		return getValue(key, dictionary);
	}

	public Object getMetaValue(String key) {
		return getValue(key, metaDictionary);
	}

	/**
	 * The containsKey check means an absent key is logged, while a key stored with a null value
	 * returns null without a log entry; callers cannot tell the two apart.
	 */
	public Object getValue(String key, HashMap<String, Object> dictionary) {
		if (dictionary.containsKey(key)) {
			return dictionary.get(key);
		}
		Log.d(TAG, "dictionary missing key [" + key + "]");
		return null;
	}
	
	public void setValue(String key, Object value) {
		dictionary.put(key, value);
	}

	public void setMetaValue(String key, Object value) {
		Logger.debug(TAG, "Setting meta value [key = " + key + ", value = " + value + "]");
		metaDictionary.put(key, value);
	}

	public void setFieldAccess(String key, Object value) {
		fieldAccessMap.put(key, value);
	}

	public String getMetaStringValue(String key) {
		return getMetaStringValue(key, null);
	}

	public String getMetaStringValue(String key, String defaultVal) {
		String val = (String)getMetaValue(key);
		if (val == null) {
			return defaultVal;
		}
		return val;
	}

	public int getMetaIntValue(String key) {
		return getMetaIntValue(key, 0);
	}

	/**
	 * Converts values the same way as getIntValue, but reads the metadata map instead of the field
	 * map.
	 */
	public int getMetaIntValue(String key, int defaultVal) {
		Object valObj = getMetaValue(key);
		Integer val = null;

		if (valObj != null) {
			if (valObj instanceof Integer) {
				val = (Integer)valObj;				
			} else {
				try {
					val = Integer.parseInt((String)valObj);
				} catch (NumberFormatException e) {
					Log.w(TAG, "Not a valid integer", e);
				}
			}
		}

		if (val == null) {
			return defaultVal;
		}
		return val.intValue();
	}
	
	public String getStringValue(String key) {
		return getStringValue(key, null);
	}

	public String getStringValue(String key, String defaultVal) {
		String val = (String)getValue(key);
		if (val == null) {
			return defaultVal;
		}
		return val;
	}
	
	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	/**
	 * Accepts a stored Integer as it is, or parses a String: "42" gives 42, while "4x" logs a
	 * warning and returns defaultVal, as does an absent key.
	 */
	public int getIntValue(String key, int defaultVal) {
		Object valObj = getValue(key);
		Integer val = null;

		if (valObj != null) {
			if (valObj instanceof Integer) {
				val = (Integer)valObj;				
			} else {
				try {
					val = Integer.parseInt((String)valObj);
				} catch (NumberFormatException e) {
					Log.w(TAG, "Not a valid integer", e);
				}
			}
		}

		if (val == null) {
			return defaultVal;
		}
		return val.intValue();
	}
	
	public long getLongValue(String key) {
		return getLongValue(key, 0L);
	}	
	
	public long getLongValue(String key, long defaultVal) {
		Object valObj = getValue(key);
		Long val = null;

		if (valObj != null) {
			if (valObj instanceof Long) {
				val = (Long)valObj;				
			} else {
				try {
					// This converts through toString, unlike the int, float and double getters, so
					// a stored Integer 5 parses to 5L without having to be a String.
					val = Long.parseLong(valObj.toString());
				} catch (NumberFormatException e) {
					Log.w(TAG, "Not a valid integer", e);
				}
			}
		}
		
		if (val == null) {
			 return defaultVal;
		}
		return val.longValue();
	}

	public float getFloatValue(String key) {
		return getFloatValue(key, 0.0f);
	}
	
	public float getFloatValue(String key, float defaultVal) {
		Object valObj = getValue(key);
		Float val = null;

		if (valObj != null) {
			if (valObj instanceof Float) {
				val = (Float)valObj;				
			} else {
				try {
					val = Float.parseFloat((String)valObj);
				} catch (NumberFormatException e) {
					Log.w(TAG, "Not a valid float number", e);
				}
			}
		}

		if (val == null) {
			return defaultVal;
		}
		return val.floatValue();	
	}
	
	public double getDoubleValue(String key) {
		return getDoubleValue(key, 0.0);
	}
	
	public double getDoubleValue(String key, double defaultVal) {
		Object valObj = getValue(key);
		Double val = null;

		if (valObj != null) {
			if (valObj instanceof Double) {
				val = (Double)valObj;				
			} else {
				try {
					val = Double.parseDouble((String)valObj);
				} catch (NumberFormatException e) {
					Log.w(TAG, "Not a valid double number", e);
				}
			}
		}

		if (val == null) {
			return defaultVal;
		}
		return val.doubleValue();
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public boolean getBooleanValue(String key, boolean defaultVal) {
		Object valObj = getValue(key);
		Boolean val = null;
		if (valObj != null) {
			if (valObj instanceof Boolean) {
				val = (Boolean)valObj;
			} else {
				// Boolean.parseBoolean gives true only for "true" in any letter case; other text
				// such as "yes" or "1" gives false, not defaultVal.
				val = Boolean.parseBoolean((String)valObj);
			}
		}
		if (val == null) {
			return defaultVal;
		}
		return val.booleanValue();
	}

	public Constants.FieldAccess getFieldAccess(String key) {
		return getFieldAccess(key, null);
	}

	public Constants.FieldAccess getFieldAccess(String key, Constants.FieldAccess defaultVal) {
		Constants.FieldAccess val = null;
		// Reads fieldAccessMap directly, so a missing key is not logged as it is in getValue; a
		// value that is not already the enum is converted from its string form.
		Object obj = fieldAccessMap.get(key);
		if (obj != null) {
			if (obj instanceof Constants.FieldAccess) {
				val = (Constants.FieldAccess) obj;
			} else{
				val = Constants.FieldAccess.getValueOf(obj.toString());
			}
		} else {
			val = defaultVal;
		}
		return val;
	}

	public void logMe() {
		StringBuilder builder = new StringBuilder();
		// Builds one debug line from every current key and its value, tagged with the runtime
		// subclass name.
		for (String key : getKeys()) {
			builder.append(key + " = " + getValue(key));
		}
		String tag = getClass().getSimpleName();
		Log.d(tag, tag + " [" + builder.toString() + "]");
	}

	/**
	 * Returns the live map, not a copy, so changes made through it are seen by every getter, and
	 * the key set from getKeys is a view of this same map.
	 */
	public HashMap<String, Object> getDictionary() {
		return dictionary;
	}

	/**
	 * Replaces only the field map; the metadata and field-access maps stay as they were.
	 */
	public void setDictionary(HashMap<String, Object> dictionary) {
		this.dictionary = dictionary;
	}
}
