/*
 * Records an audit of a grant with its grant id, audit date and sync status, kept in the inherited
 * field map under the key constants.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class GrantAudit extends CoreObject {
	public static final String TABLE_NAME = "grant_audit";

	public static final String GRANT_ID = "grant_id";
	public static final String AUDIT_DATE = "audit_date";
	public static final String SYNC_STATUS = "sync_status";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}

	public int getGrantId() {
		return getIntValue(GRANT_ID);
	}
	public void setGrantId(int grantId) {
		setValue(GRANT_ID , grantId);
	}
	/**
	 * The audit date is stored and returned as plain text, with no date parsing.
	 */
	public String getAuditDate() {
		return getStringValue(AUDIT_DATE);
	}
	public void setAuditDate(String auditDate) {
		setValue(AUDIT_DATE,auditDate);
	}
	public int getSyncStatus(){
		return getIntValue(SYNC_STATUS);
	}
	public void setSyncStatus(int syncStatus){
		setValue(SYNC_STATUS,syncStatus);
	}
}
