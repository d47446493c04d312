package com.peltevio.mobileasset.request;

import com.peltevio.mobileasset.model.IPSyncOperation;

/**
 * POJO class for holding UploadFileEnd request details.
 */
public class UploadFileEndRequest extends BaseRequest {
	/**
	 * Both fields are null until their setters are called; nothing here requires either one to be
	 * present.
	 */
	private IPSyncOperation operation;
	private String connectionToken;

	/**
	 * @return the operation
	 */
	public IPSyncOperation getOperation() {
		return operation;
	}

	/**
	 * @param operation
	 *            the operation to set
	 */
	public void setOperation(IPSyncOperation operation) {
		this.operation = operation;
	}

	/**
	 * @return the connectionToken
	 */
	public String getConnectionToken() {
		return connectionToken;
	}

	/**
	 * @param connectionToken
	 *            the connectionToken to set
	 */
	public void setConnectionToken(String connectionToken) {
		this.connectionToken = connectionToken;
	}

}
