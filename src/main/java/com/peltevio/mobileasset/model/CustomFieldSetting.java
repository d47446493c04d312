/*
 * Describes how one field of a table is shown and edited: its label, control, visibility, whether
 * it is required, its data type, its DCF_id and whether the user may edit it. Every accessor reads
 * or writes the inherited field map under the string key constants, so other code that fills this
 * record must use the same keys.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class CustomFieldSetting extends CoreObject {
	
	public static final String TABLE_NAME = "custom_field_setting";
	
	public static final String FIELD_TABLE_NAME = "table_name";
	public static final String FIELD_NAME = "field_name";
	public static final String VISIBLE = "visible";
	public static final String CONTROL = "control";
	public static final String LABEL = "label";
	public static final String REQUIRED = "required";
	public static final String DATA_TYPE = "data_type";
	public static final String DCF_ID = "DCF_id";
	public static final String USER_EDITABLE = "user_editable";
	
	/**
	 * Values meant for the user_editable key, as read back by getUserEditable.
	 */
	public static final int USER_EDITABLE_NO = 0;
	public static final int USER_EDITABLE_YES = 1;
	
	public String getTable_name(){
		return getStringValue(FIELD_TABLE_NAME);
	}
	public String getFieldName(){
		return getStringValue(FIELD_NAME);
	}
	/**
	 * Visibility is kept as text, while required and user_editable are read as int.
	 */
	public String getVisible() {
		return getStringValue(VISIBLE);
	}
	public String getControl(){
		return getStringValue(CONTROL);
	}
	public String getLabel(){
		return getStringValue(LABEL);
	}
	public int getRequired(){
		return getIntValue(REQUIRED);
	}
	public int getDataType(){
		return getIntValue(DATA_TYPE);
	}
	public int getDcfId() {
		return getIntValue(DCF_ID);
	}
	public int getUserEditable(){
		return getIntValue(USER_EDITABLE);
	}
	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	public void setTableName(String table_name) {
		setValue(FIELD_TABLE_NAME,table_name);
	}
	public void setFieldName(String field_name) {
		setValue(FIELD_NAME,field_name);
	}
	public void setVisible(String visible) {
		setValue(VISIBLE,visible);
	}
	public void setControl(String control) {
		setValue(CONTROL,control);
	}
	public void setLabel(String label) {
		setValue(LABEL,label);
	}
	public void setRequired(int required) {
		setValue(REQUIRED,required);
	}
	public void setDataType(int data_type) {
		setValue(DATA_TYPE,data_type);
	}
	public void setDcfId(int DCF_id) {
		setValue(DCF_ID,DCF_id);
	}
	public void setUserEditable(int user_editable){
		setValue(USER_EDITABLE,user_editable);
	}
}
