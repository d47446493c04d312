package com.peltevio.mobileasset.model;

/**
 * What the audit screen showed when its view was destroyed: site, location, and the audit date and
 * time as displayed.
 */
public class AuditData {

	private String siteName;
	private String locationCode;
	private String dueDate;
	private String dueTime;

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getDueTime() {
		return dueTime;
	}

	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}
}
