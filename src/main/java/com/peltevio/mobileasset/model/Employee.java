/*
 * Represents an employee row with id, number, first and last name, guid and sync status, all kept
 * in the inherited field map under the column-named key constants.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Employee extends CoreObject {
	public static final String TABLE_NAME = "employees";

	public static final String EMPLOYEE_ID = "employee_id";
	public static final String EMPLOYEE_NUMBER = "employee_number";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String GUID = "guid";
	public static final String SYNC_STATUS = "sync_status";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}

	/**
	 * Returns 0 for a missing or unparsable id, since getIntValue uses 0 as its default.
	 */
	public int getEmployeeId() {
		return getIntValue(EMPLOYEE_ID);
	}

	public void setEmployeeId(int employeeId) {
		setValue(EMPLOYEE_ID, employeeId);
	}

	public String getEmployeeNumber() {
		return getStringValue(EMPLOYEE_NUMBER);
	}

	public void setEmployeeNumber(String employeeNumber) {
		setValue(EMPLOYEE_NUMBER, employeeNumber);
	}

	/**
	 * The name getters return null when the key is unset; no combined full name is built here.
	 */
	public String getFirstName() {
		return getStringValue(FIRST_NAME);
	}

	public void setFirstName(String firstName) {
		setValue(FIRST_NAME, firstName);
	}

	public String getLastName() {
		return getStringValue(LAST_NAME);
	}

	public void setLastName(String lastName) {
		setValue(LAST_NAME, lastName);
	}

	public String getGuid() {
		return getStringValue(GUID);
	}

	public void setGuid(String guid) {
		setValue(GUID, guid);
	}

	/**
	 * Accepts either a stored Integer or a numeric String such as "1".
	 */
	public int getSyncStatus() {
		return getIntValue(SYNC_STATUS);
	}

	public void setSyncStatus(int syncStatus) {
		setValue(SYNC_STATUS, syncStatus);
	}
}
