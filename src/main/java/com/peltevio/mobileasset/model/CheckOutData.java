package com.peltevio.mobileasset.model;

/**
 * What the check-out screen showed when its view was destroyed, so it can fill the fields again.
 * initQuickAdvanced stays true until a first snapshot is taken, so the quick/advanced choice is
 * applied once.
 */
public class CheckOutData {

	public boolean initQuickAdvanced = true;
	public boolean userTypeEnabled;
	private String assetTag;
	private String description;
	private String userId;
	private String siteName;
	private String locationCode;
	private String dueDate;
	private String dueTime;

	public String getAssetTag() {
		return assetTag;
	}

	public void setAssetTag(String assetTag) {
		this.assetTag = assetTag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The customer or employee number as typed.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public void setUserTypeEnabled(boolean userTypeEnabled) {
		this.userTypeEnabled = userTypeEnabled;
	}
}
