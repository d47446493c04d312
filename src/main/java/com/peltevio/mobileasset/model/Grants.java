/*
 * Carries a grant's id and name as keyed values in the inherited store; the id is read back with
 * getIntValue and the name by casting getValue to String.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Grants extends CoreObject {
	
	public static final String TABLE_NAME = "grants", GRANT_ID = "grant_id", GRANT_NAME = "name";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	public int getGrantId(){
		return getIntValue(GRANT_ID);
	}	
	
	public void setGrantId(int grantId){
		setValue(GRANT_ID, grantId);
	}
	
	public String getName(){
		return (String) getValue(GRANT_NAME);
	}
	
	public void setName(String name){
		setValue(GRANT_NAME, name);
	}
}
