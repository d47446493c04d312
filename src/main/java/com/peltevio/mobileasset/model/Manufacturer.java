/*
 * Stores a manufacturer's id, name, guid and sync status as keyed values in the inherited store;
 * each setter writes, and each getter reads back, under the same key constant.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Manufacturer extends CoreObject {
	
	public static final String TABLE_NAME = "manufacturers";
	/**
	 * Item uses the same manufacturer_id and manufacturer_name key strings, though it keeps the
	 * name through its meta accessors.
	 */
	public static final String MANUFACTURER_ID = "manufacturer_id", MANUFACTURER_NAME = "manufacturer_name";
	public static final String GUID = "guid", SYNC_STATUS = "sync_status";
	
	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	public int getManufacturerId(){
		return getIntValue(MANUFACTURER_ID);
	}
	
	public void setManufacturerId(int id){
		setValue(MANUFACTURER_ID, id);
	}

	public String getManufacturerName(){
		return (String) getValue(MANUFACTURER_NAME);
	}
	
	public void setManufacturerName(String name){
		setValue(MANUFACTURER_NAME, name);
	}
	
	public String getGuid(){
		return (String) getValue(GUID);
	}
	
	public void setGuid(String guid){
		setValue(GUID, guid);
	}
	
	public int getSyncStatus(){
		return getIntValue(SYNC_STATUS);
	}
	
	public void setSyncStatus(int status){
		setValue(SYNC_STATUS, status);
	}
}
