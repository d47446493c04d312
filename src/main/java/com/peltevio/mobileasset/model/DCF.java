/*
 * Links a DCF id to a type id and an identifier id, all stored as ints in the inherited field map
 * under the DCF_ key constants.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class DCF extends CoreObject{
	public static final String TABLE_NAME = "DCF";

	public static final String DCF_ID = "DCF_id";
	public static final String DCF_TYPE_ID = "DCF_type_id";
	public static final String DCF_IDENTIFIER_ID = "DCF_identifier_id";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}

	/**
	 * Each getter returns 0 if its key was never set.
	 */
	public int getDcf_id(){
		return getIntValue(DCF_ID);
	}
	public int getDcf_type_id(){
		return getIntValue(DCF_TYPE_ID);
	}
	public int getDcf_identifier_id(){
		return getIntValue(DCF_IDENTIFIER_ID);
	}

	public void setDcf_id(int DCF_id){
		setValue(DCF_ID,DCF_id);
	}
	public void setDcf_type_id(int DCF_type_id){
		setValue(DCF_TYPE_ID,DCF_type_id);
	}
	public void setDcf_identifier_id(int DCF_identifier_id){
		setValue(DCF_IDENTIFIER_ID,DCF_identifier_id);
	}

}
