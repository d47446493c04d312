/*
 * Pairs a dispose reason id with its text, both kept in the inherited field map under the two key
 * constants.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class DisposeReason extends CoreObject  {

	public static final String TABLE_NAME = "dispose_reason";
	
	public static final String DISPOSE_REASON_ID = "dispose_reason_id";
	public static final String REASON_TEXT = "reason_text";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	/**
	 * Returns 0 when no id has been stored.
	 */
	public int getReasonId(){
		return getIntValue(DISPOSE_REASON_ID);
	}
	public void setReasonId(int reasonId) {
		setValue(DISPOSE_REASON_ID,reasonId);
	}
	public String getReasonText() {
		return getStringValue(REASON_TEXT);
	}
	public void setReasonText(String reasonText){
		setValue(REASON_TEXT , reasonText);
	}
}
