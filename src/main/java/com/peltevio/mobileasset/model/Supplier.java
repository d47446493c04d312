/*
 * Holds one supplier row as keyed values in the store inherited from CoreObject. Each getter or
 * setter reads or writes one entry under the string constant of the same name, and TABLE_NAME
 * names the table the row belongs to.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Supplier extends CoreObject {

	public static final String TABLE_NAME    = "suppliers";
	
	public static final String SUPPLIER_ID     = "supplier_id";
	public static final String SUPPLIER_NAME   = "supplier_name";
	public static final String SUPPLIER_NUMBER = "supplier_number";
	/**
	 * LEAD_TIME has no typed getter or setter below, so this key is reached only through the
	 * inherited value methods.
	 */
	public static final String LEAD_TIME       = "lead_time";
	public static final String GUID            = "guid";
	public static final String SYNC_STATUS     = "sync_status";

	public int getSupplierId() {
		return getIntValue(SUPPLIER_ID);
	}
	public void setSupplierId(int val) {
		setValue(SUPPLIER_ID, val);
	}

	public String getSupplierName() {
		// The cast throws ClassCastException if the value stored under this key is not a String.
		return (String) getValue(SUPPLIER_NAME);
	}
	public void setSupplierName(String val) {
		setValue(SUPPLIER_NAME, val);
	}

	public String getSupplierNumber() {
		return (String) getValue(SUPPLIER_NUMBER);
	}
	public void setSupplierNumber(String val) {
		setValue(SUPPLIER_NUMBER, val);
	}

	public String getGuid() {
		return (String) getValue(GUID);
	}
	public void setGuid(String val) {
		setValue(GUID, val);
	}

	public int getSyncStatus() {
		return getIntValue(SYNC_STATUS);
	}
	public void setSyncStatus(int val) {
		setValue(SYNC_STATUS, val);
	}

	public Set<String> getKeyNames() {
		return null;
	}

}
