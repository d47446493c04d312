package com.peltevio.mobileasset.response;

/**
 * POJO class for holding TestToken response details.
 */
public class TestTokenResponse extends BaseResponse {
	/**
	 * A primitive boolean, so it reads false unless explicitly set to true.
	 */
	private boolean testTokenConnectionResult;

	/**
	 * Gets the testTokenConnectionResult from this TestTokenResponse instance
	 * 
	 * @return testTokenConnectionResult
	 */
	public boolean isTestTokenConnectionResult() {
		return testTokenConnectionResult;
	}

	/**
	 * Sets the testTokenConnectionResult of this TestTokenResponse instance
	 * 
	 * @param testTokenConnectionResult
	 *            the testTokenConnectionResult to set
	 */
	public void setTestTokenConnectionResult(boolean testTokenConnectionResult) {
		this.testTokenConnectionResult = testTokenConnectionResult;
	}
}
