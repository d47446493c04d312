/*
 * Represents a customer row with id, number, name, guid and sync status, each kept in the
 * inherited field map under the column-named key constants.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Customer extends CoreObject{
	
	public static final String TABLE_NAME = "customers";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String CUSTOMER_NUMBER = "customer_number";
	public static final String CUSTOMER_NAME = "customer_name";
	public static final String GUID = "guid";
	public static final String SYNC_STATUS = "sync_status";
	
	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	/**
	 * Returns 0 when no id has been set, because getIntValue falls back to 0.
	 */
	public int getCustomerId() {
		return getIntValue(CUSTOMER_ID);
	}
	public void setCustomerId(int id) {
		setValue(CUSTOMER_ID, id);
	}
	
	public String getCustomerNumber() {
		return getStringValue(CUSTOMER_NUMBER);
	}
	
	public void setCustomerNumber(String customerNumber){
		setValue(CUSTOMER_NUMBER , customerNumber);
	}
	
	public String getCustomerName() {
		return getStringValue(CUSTOMER_NAME);
	}
	
	public void setCustomerName(String customerName){
		setValue(CUSTOMER_NAME , customerName);
	}
	
	public String getGuid() {
		return getStringValue(GUID);
	}
	
	public void setGuid(String guid){
		setValue(GUID , guid);
	}
	
	/**
	 * Sync status is read as an int; a stored numeric string such as "2" is parsed, and other text
	 * yields 0.
	 */
	public int getSyncStatus() {
		return getIntValue(SYNC_STATUS);
	}
	
	public void setSyncStatus(int syncStatus){
		setValue(SYNC_STATUS , syncStatus);
	}

}
