/*
 * Extends BaseRequest, so one object holds both the call's identifier, URL and SOAPAction and the
 * eight LoginToDatabase arguments. Each argument is null until its setter runs, with no default,
 * check or trimming here.
 */
package com.peltevio.mobileasset.request;

/**
 * POJO class for holding LoginToDatabase request details.
 */
public class LoginToDatabaseRequest extends BaseRequest {
	/**
	 * Held as an opaque string; this class neither reads nor validates it.
	 */
	private String connectionToken;
	private String userName;
	private String password;
	private String deviceName;
	/**
	 * The four device strings are independent: setting one leaves the others as they were, null if
	 * never set.
	 */
	private String deviceUUID;
	private String deviceType;
	private String deviceManufacturer;
	private String companyName;

	public String getConnectionToken() {
		return connectionToken;
	}

	public void setConnectionToken(String connectionToken) {
		this.connectionToken = connectionToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
