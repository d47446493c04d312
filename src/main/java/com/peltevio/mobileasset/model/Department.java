/*
 * Represents a department row with id, code, name, guid and sync status, each read and written
 * through the inherited field map under the key constants.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Department extends CoreObject{
	public static final String TABLE_NAME = "departments";
	
	public static final String DEPARTMENT_ID = "department_id";
	public static final String DEPARTMENT_CODE = "department_code";
	public static final String DEPARTMENT_NAME = "department_name";
	public static final String GUID = "guid";
	public static final String SYNC_STATUS = "sync_status";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	/**
	 * The id and sync status go through getIntValue, so both an Integer and a numeric String work
	 * and anything else gives 0; code, name and guid come back as String, or null when unset.
	 */
	public int getDeptId(){
		return getIntValue(DEPARTMENT_ID);
	}
	public void setDeptId(int deptId) {
		setValue(DEPARTMENT_ID,deptId);
	}
	public String getDeptCode() {
		return getStringValue(DEPARTMENT_CODE);
	}
	public void setDeptCode(String deptCode){
		setValue(DEPARTMENT_CODE , deptCode);
	}
	public String getDeptName() {
		return getStringValue(DEPARTMENT_NAME);
	}
	public void setDeptName(String deptName){
		setValue(DEPARTMENT_NAME , deptName);
	}
	public String getGuid() {
		return getStringValue(GUID);
	}
	public void setGuid(String guid){
		setValue(GUID,guid);
	}
	
	public int getSyncStatus() {
		return getIntValue(SYNC_STATUS);
	}
	public void setSyncStatus(int syncStatus) {
		setValue(SYNC_STATUS,syncStatus);
	}

}
