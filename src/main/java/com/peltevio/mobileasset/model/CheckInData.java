package com.peltevio.mobileasset.model;

/**
 * What the check-in screen showed when its view was destroyed, so it can fill the fields again.
 */
public class CheckInData {

	private String assetTag;
	private String description;
	private String siteName;
	private String locationCode;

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
}
