/*
 * Holds one custom value for a form: the form id, its place in the order, the field name, the
 * value text and an int under the default key, each stored in the inherited field map under the
 * key constants below.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class CustomValue extends CoreObject {
	public static final String TABLE_NAME = "custom_values";

	public static final String FORM_ID = "form_id";
	public static final String ORDER = "order";
	public static final String CUSTOM_FIELD = "custom_field";
	public static final String CUSTOM_VALUE = "custom_value";
	public static final String DEFAULT = "default";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}

	public int getFormId(){
		return getIntValue(FORM_ID);
	}
	public void setFormId(int formid){
		setValue(FORM_ID,formid);
	}

	public int getOrder() {
		return getIntValue(ORDER);
	}
	public void setOrder(int order) {
		setValue(ORDER,order);
	}

	public String getCustomField(){
		return getStringValue(CUSTOM_FIELD);
	}
	public void setCustomField(String customfield){
		setValue(CUSTOM_FIELD,customfield);
	}

	public String getCustomValue(){
		return getStringValue(CUSTOM_VALUE);
	}
	public void setCustomValue(String custom_value){
		setValue(CUSTOM_VALUE,custom_value);
	}

	/**
	 * Read as an int, so a stored "1" string parses to 1, and missing or unparsable text gives 0.
	 */
	public int getDefaultValue(){
		return getIntValue(DEFAULT);
	}
	public void setDefaultValue(int default_value){
		setValue(DEFAULT,default_value);
	}

}
