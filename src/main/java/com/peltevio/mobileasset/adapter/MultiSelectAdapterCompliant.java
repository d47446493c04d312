/*
 * Exposes the shared map from item position to checked state.
 */
package com.peltevio.mobileasset.adapter;

import java.util.HashMap;

public interface MultiSelectAdapterCompliant extends AdapterCompliant{		
	public HashMap<Integer,Boolean> getItemSelectionMap();
}
