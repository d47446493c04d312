/*
 * One row of lookup results: up to three display fields plus the row's primary field values, which
 * getPrimaryValueString joins into one tilde-separated string.
 */
package com.peltevio.mobileasset.model;

public class LookupListData {
	private String field1;
	private String field2;
	private String field3;
	
	private String[] primaryFieldValues;
	
	public static final String PRIMARY_VALUE_SEPERATOR = "~";
	
	public String getField1() {
		return field1;
	}
	
	public String getField2() {
		return field2;
	}
	
	public void setField1(String field1) {
		this.field1 = field1;
	}
	
	public void setField2(String field2) {
		this.field2 = field2;
	}

	public String getField3() {
		return field3;
	}

	public void setField3(String field3) {
		this.field3 = field3;
	}

	public String[] getPrimaryFieldValues() {
		return primaryFieldValues;
	}

	public void setPrimaryFieldValues(String[] primaryFieldValues) {
		this.primaryFieldValues = primaryFieldValues;
	}
	
	/**
	 * Returns null for a null or empty array. Otherwise it joins the values with "~", so
	 * {"12","A"} gives "12~A" and a single value comes back on its own. A null element is written
	 * as null.
	 */
	public String getPrimaryValueString(){
		if(primaryFieldValues == null || primaryFieldValues.length == 0)
			return null;
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(primaryFieldValues[0]);
		for(int index = 1; index < primaryFieldValues.length; index++)
			buffer.append(PRIMARY_VALUE_SEPERATOR + primaryFieldValues[index]);
		
		return buffer.toString();
	}
}
