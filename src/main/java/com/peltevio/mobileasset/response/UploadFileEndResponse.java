package com.peltevio.mobileasset.response;

import com.peltevio.mobileasset.model.IPSyncOperation;

/**
 * POJO class for holding UploadFileEnd response details.
 */
public class UploadFileEndResponse extends BaseResponse {
	/**
	 * Null until set; nothing here guarantees an operation is returned.
	 */
	private IPSyncOperation operation;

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

}
