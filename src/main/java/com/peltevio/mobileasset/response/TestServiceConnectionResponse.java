package com.peltevio.mobileasset.response;

/**
 * POJO class for holding TestServiceConnection response details.
 */
public class TestServiceConnectionResponse extends BaseResponse {
	/**
	 * A primitive boolean, so an unset response reads false, the same as a failed test.
	 */
	private boolean testServiceConnectionResult;

	/**
	 * Gets the testServiceConnectionResult from this
	 * TestServiceConnectionResponse instance
	 * 
	 * @return testServiceConnectionResult
	 */
	public boolean isTestServiceConnectionResult() {
		return testServiceConnectionResult;
	}

	/**
	 * Sets the testServiceConnectionResult of this
	 * TestServiceConnectionResponse instance
	 * 
	 * @param testServiceConnectionResult
	 *            the testServiceConnectionResult to set
	 */
	public void setTestServiceConnectionResult(
			boolean testServiceConnectionResult) {
		this.testServiceConnectionResult = testServiceConnectionResult;
	}

}
