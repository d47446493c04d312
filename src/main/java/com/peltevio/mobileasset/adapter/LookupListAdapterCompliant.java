/*
 * Adds a list type code and selection keyed by string to multi-select callbacks.
 */
package com.peltevio.mobileasset.adapter;

import java.util.HashMap;

public interface LookupListAdapterCompliant extends MultiSelectAdapterCompliant{
	
	public int getListType();
	
	public HashMap<String,Boolean> getStringBasedItemSelectionMap();
}
