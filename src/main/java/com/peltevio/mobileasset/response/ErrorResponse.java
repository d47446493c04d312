package com.peltevio.mobileasset.response;

/**
 * A failed request: the error code (100 = no network, or the code of a server fault; 0 when there
 * is none), the HTTP status when the call did not return 200, and the message to show.
 */
public class ErrorResponse extends BaseResponse {
	private int errorCode;
	private int responseCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
