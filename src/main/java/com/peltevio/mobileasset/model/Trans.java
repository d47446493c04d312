/*
 * Holds one transaction row as keyed values in the CoreObject store, with one getter and setter
 * pair per key constant. Links to other records (asset, location, customer, employee, user,
 * schedule, reservation, signature) are kept as plain ints. Dates and the guid are stored and
 * returned as strings through getStringValue, so a date keeps whatever format the caller wrote.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Trans extends CoreObject {

	/**
	 * The getters and setters below look up entries by these key strings, so changing a string
	 * changes which entry they reach.
	 */
	public static final String TABLE_NAME         = "trans";
	
	public static final String ASSET_ID           = "asset_id";
	public static final String TRANS_DATE         = "trans_date";
	public static final String TRANS_TYPE         = "trans_type";
	public static final String LOCATION_ID        = "location_id";
	public static final String CUSTOMER_ID        = "customer_id";
	public static final String EMPLOYEE_ID        = "employee_id";
	public static final String USER_ID            = "user_id";
	public static final String DUE_DATE           = "due_date";
	public static final String DISPOSE_REASON_ID  = "dispose_reason_id";
	public static final String CONDITION_ID       = "condition_id";
	public static final String MAINTENANCE_COMPLETE = "maint_complete";
	public static final String MAINTENANCE_NOTE_ID = "maint_note_id";
	public static final String GUID               = "guid";
	public static final String SYNC_STATUS        = "sync_status";
	public static final String SCHEDULE_ID        = "schedule_id";
	public static final String RESERVATION_ID     = "reservation_id";
	public static final String SIGNATURE_ID       = "signature_id";
	/**
	 * OTHER_ID is the only *_ID key read as a String; OTHER_LOCATION_ID next to it is read as an
	 * int.
	 */
	public static final String OTHER_ID		  	  = "other_id";
	public static final String OTHER_LOCATION_ID  = "other_location_id";

	public int getAssetId() {
		return getIntValue(ASSET_ID);
	}
	public void setAssetId(int val) {
		setValue(ASSET_ID, val);
	}

	public String getTransDate() {
		// String fields in this class go through getStringValue, where Supplier casts the result
		// of getValue instead.
		return getStringValue(TRANS_DATE);
	}
	public void setTransDate(String val) {
		setValue(TRANS_DATE, val);
	}

	public int getTransType() {
		// The transaction type is an int code whose values are not defined in this class.
		return getIntValue(TRANS_TYPE);
	}
	public void setTransType(int val) {
		setValue(TRANS_TYPE, val);
	}

	public int getLocationId() {
		return getIntValue(LOCATION_ID);
	}
	public void setLocationId(int val) {
		setValue(LOCATION_ID, val);
	}

	public int getCustomerId() {
		return getIntValue(CUSTOMER_ID);
	}
	public void setCustomerId(int val) {
		setValue(CUSTOMER_ID, val);
	}

	public int getEmployeeId() {
		return getIntValue(EMPLOYEE_ID);
	}
	public void setEmployeeId(int val) {
		setValue(EMPLOYEE_ID, val);
	}

	public int getUserId() {
		return getIntValue(USER_ID);
	}
	public void setUserId(int val) {
		setValue(USER_ID, val);
	}

	public String getDueDate() {
		return getStringValue(DUE_DATE);
	}
	public void setDueDate(String val) {
		setValue(DUE_DATE, val);
	}

	public int getDisposeReasonId() {
		return getIntValue(DISPOSE_REASON_ID);
	}
	public void setDisposeReasonId(int val) {
		setValue(DISPOSE_REASON_ID, val);
	}

	public int getConditionId() {
		return getIntValue(CONDITION_ID);
	}
	public void setConditionId(int val) {
		setValue(CONDITION_ID, val);
	}

	/**
	 * Completion is stored as an int flag, not a boolean.
	 */
	public int getMaintenanceComplete() {
		return getIntValue(MAINTENANCE_COMPLETE);
	}

	public void setMaintenanceComplete(int val) {
		setValue(MAINTENANCE_COMPLETE, val);
	}

	public int getMaintNoteId() {
		// The method names shorten this to MaintNote, but the key string is "maint_note_id".
		return getIntValue(MAINTENANCE_NOTE_ID);
	}
	public void setMaintNoteId(int val) {
		setValue(MAINTENANCE_NOTE_ID, val);
	}

	public String getGuid() {
		return getStringValue(GUID);
	}
	public void setGuid(String val) {
		setValue(GUID, val);
	}

	public int getSyncStatus() {
		// Sync status is an int code stored under "sync_status", the same key Supplier uses.
		return getIntValue(SYNC_STATUS);
	}
	public void setSyncStatus(int val) {
		setValue(SYNC_STATUS, val);
	}

	public int getScheduleId() {
		return getIntValue(SCHEDULE_ID);
	}
	public void setScheduleId(int val) {
		setValue(SCHEDULE_ID, val);
	}

	public int getReservationId() {
		return getIntValue(RESERVATION_ID);
	}
	public void setReservationId(int val) {
		setValue(RESERVATION_ID, val);
	}

	public int getSignatureId() {
		return getIntValue(SIGNATURE_ID);
	}
	public void setSignatureId(int val) {
		setValue(SIGNATURE_ID, val);
	}

	public String getOtherId() {
		return getStringValue(OTHER_ID);
	}
	public void setOtherId(String val) {
		setValue(OTHER_ID, val);
	}

	public int getOtherLocationId() {
		return getIntValue(OTHER_LOCATION_ID);
	}
	public void setOtherLocationId(int val) {
		setValue(OTHER_LOCATION_ID, val);
	}

	public Set<String> getKeyNames() {
		// Returns null rather than a set, so any caller that iterates the result must check for
		// null first.
		return null;
	}

}
