package com.peltevio.mobileasset.response;

/**
 * POJO class for holding DeviceNameUnique response details.
 */
public class DeviceNameUniqueResponse extends BaseResponse {
	/**
	 * A primitive int that reads 0 when never set; the meaning of each value is not defined in
	 * this class.
	 */
	private int deviceNameUniqueResult;

	/**
	 * Gets the deviceNameUniqueResult from this DeviceNameUniqueResponse instance
	 * @return int deviceNameUniqueResult
	 */
	public int getDeviceNameUniqueResult() {
		return deviceNameUniqueResult;
	}

	/**
	 * Sets the deviceNameUniqueResult of this DeviceNameUniqueResponse instance
	 * @param deviceNameUniqueResult 
	 *            the deviceNameUniqueResult to set
	 */
	public void setDeviceNameUniqueResult(int deviceNameUniqueResult) {
		this.deviceNameUniqueResult = deviceNameUniqueResult;
	}

	

}
