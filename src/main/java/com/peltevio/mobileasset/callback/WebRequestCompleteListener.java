package com.peltevio.mobileasset.callback;

import com.peltevio.mobileasset.response.BaseResponse;

/**
 *
 * Defines the delegates to be implemented by all classes that use
 * WebRequestTask.
 *
 */
public interface WebRequestCompleteListener {

	/**
	 *
	 * Delegate or callback method to handle the response received from the
	 * server via the WebRequestTask.
	 *
	 * @param response
	 *            The response object sent back by the server
	 *
	 */
	void onWebRequestComplete(BaseResponse response);
}
