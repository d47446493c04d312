package com.peltevio.mobileasset.request;

/**
 * POJO class for holding Device Name Unique Request details.
 */
public class DeviceNameUniqueRequest extends BaseRequest {
	/**
	 * The string fields start out null and the setters store whatever they get, including null or
	 * empty strings, with no trimming or checks.
	 */
	private String deviceName;
	private String uuid;
	private String deviceType;
	private String deviceCategory;
	/**
	 * A primitive boolean, so it reads false unless set to true; there is no separate "not given"
	 * state.
	 */
	private boolean checkPreviousUsedDeviceName;

	/**
	 * Gets the deviceName from this DeviceNameUniqueRequest instance
	 * 
	 * @return deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Gets the uuid from this DeviceNameUniqueRequest instance
	 * 
	 * @return uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Gets the deviceType from this DeviceNameUniqueRequest instance
	 * 
	 * @return deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Gets the deviceCategory from this DeviceNameUniqueRequest instance
	 * 
	 * @return deviceCategory
	 */
	public String getDeviceCategory() {
		return deviceCategory;
	}

	/**
	 * Sets the deviceName of this DeviceNameUniqueRequest instance
	 * 
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Sets the uuid of this DeviceNameUniqueRequest instance
	 * 
	 * @param uuid
	 *            the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Sets the deviceType of this DeviceNameUniqueRequest instance
	 * 
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Sets the deviceCategory of this DeviceNameUniqueRequest instance
	 * 
	 * @param deviceCategory
	 *            the deviceCategory to set
	 */
	public void setDeviceCategory(String deviceCategory) {
		this.deviceCategory = deviceCategory;
	}

	/**
	 * Gets the checkPreviousUsedDeviceName from this DeviceNameUniqueRequest
	 * instance
	 * 
	 * @return checkPreviousUsedDeviceName
	 */
	public boolean isCheckPreviousUsedDeviceName() {
		return checkPreviousUsedDeviceName;
	}

	/**
	 * Sets the checkPreviousUsedDeviceName of this DeviceNameUniqueRequest
	 * instance
	 * 
	 * @param checkPreviousUsedDeviceName
	 *            the checkPreviousUsedDeviceName to set
	 */
	public void setCheckPreviousUsedDeviceName(boolean checkPreviousUsedDeviceName) {
		this.checkPreviousUsedDeviceName = checkPreviousUsedDeviceName;
	}

}
