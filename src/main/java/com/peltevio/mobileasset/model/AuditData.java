package com.peltevio.mobileasset.model;

/**
 * What the audit screen showed when its view was destroyed: site, location, and the audit date and
 * time as displayed.
 */
public class AuditData {

	private String siteName;
	private String locationCode;
	private String auditDate;
	private String auditTime;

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

	public String getAuditDate() {
		return auditDate;
	}

	public void setAuditDate(String auditDate) {
		this.auditDate = auditDate;
	}

	public String getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}
}
