/*
 * Stores a location's id, code, site id, guid and sync status as keyed values in the inherited
 * store. Numeric values are read through getIntValue and text values by casting getValue to
 * String.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Location extends CoreObject {
	
	public static final String TABLE_NAME = "locations";
	public static final String LOCATION_ID = "location_id", LOCATION_CODE = "location_code", SITE_ID = "site_id";	
	public static final String GUID = "guid", SYNC_STATUS = "sync_status";
	
	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	public int getLocationId(){
		return getIntValue(LOCATION_ID);
	}
	
	public void setLocationId(int id){
		setValue(LOCATION_ID, id);
	}
	
	public String getLocationCode(){
		return (String) getValue(LOCATION_CODE);
	}
	
	public void setLocationCode(String code){
		setValue(LOCATION_CODE, code);
	}
	
	/**
	 * The site is referenced only by its numeric id; no site details are held here.
	 */
	public int getSiteId(){
		return getIntValue(SITE_ID);
	}
	
	public void setSiteId(int id){
		setValue(SITE_ID, id);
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
