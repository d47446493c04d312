/*
 * Describes one grant line for a site and location. Site name, location code and count are stored
 * as keyed values through the inherited setValue, getValue and getIntValue calls, while the
 * selection flag sits in its own field.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class GrantItem extends CoreObject {
	public static final String SITE_NAME = "site_name", LOACTION_CODE = "location_code", COUNT = "count";
	
	/**
	 * Starts false and is never written under a key, so it stays apart from the stored values.
	 */
	private boolean selected = false;
	
	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	public void setSiteName(String siteName){
		setValue(SITE_NAME, siteName);
	}
	
	public String getSiteName(){
		return (String) getValue(SITE_NAME);
	}
	
	public void setLocationCode(String locationCode){
		setValue(LOACTION_CODE, locationCode);
	}
	
	public String getLocationCode(){
		return (String) getValue(LOACTION_CODE);
	}
	
	public void setCount(int count){
		setValue(COUNT, count);
	}
	
	public int getCount(){
		return getIntValue(COUNT);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}	
}
