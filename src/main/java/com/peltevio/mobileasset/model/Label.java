/*
 * Holds one form field label: form id, field name, label text, required flag and user-defined
 * flag. All of these are strings in the inherited store, and a lookup key is built from the field
 * and the form id.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Label extends CoreObject {

	public static String TABLE_NAME = "labels";
	public static String FORM_ID = "form_id";
	public static String FIELD = "field";
	public static String LABEL = "label";
	public static String REQUIRED = "required";
	public static String USER_DEFINED = "usrdef_allow_user_key_in_value";
	
	public String getFormId() {
		return getStringValue(FORM_ID);
	}
	
	public void setFormId(String formId) {
		setValue(FORM_ID, formId);
	}
	
	public String getField() {
		return getStringValue(FIELD);
	}
	
	public void setField(String field) {
		setValue(FIELD, field);
	}
	
	public String getLabel() {
		return getStringValue(LABEL);
	}
	
	public void setLabel(String label) {
		setValue(LABEL, label);
	}
	
	public String getRequired() {
		return getStringValue(REQUIRED);
	}
	
	public void setRequired(String required) {
		setValue(REQUIRED, required);
	}
	
	public String getUserDefined() {
		return getStringValue(USER_DEFINED);
	}

	public void setUserDefined(String userDef) {
		setValue(USER_DEFINED, userDef);
	}
	
	/**
	 * Joins the field and the form id with an underscore, then turns every hyphen and space into
	 * an underscore. For example, field "Asset Tag" with form "f-1" gives "Asset_Tag_f_1". A null
	 * part appears as the text null.
	 */
	public String getLabelKey(){
		return (getField() + "_" + getFormId()).replaceAll("-", "_").replaceAll(" ", "_");
	}

	@Override
	public Set<String> getKeyNames() {
		return null;
	}
}
