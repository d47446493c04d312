package com.peltevio.mobileasset.request;

import com.peltevio.mobileasset.model.IPSyncOperation;

/**
 * POJO class for holding Upload Request details.
 */
public class UploadRequest extends BaseRequest {
    /**
     * The token and operation are null until set and are not validated here.
     */
    private String connectionToken;
    private IPSyncOperation operation;
    /**
     * Holds the payload as a String rather than a byte array, and the setter stores it unchanged
     * with no conversion or size check.
     */
    private String byteArray;

    /**
     * Gets the connectionToken from this UploadRequest instance
     * 
     * @return connectionToken
     */
    public String getConnectionToken() {
        return connectionToken;
    }

    /**
     * Gets the operation from this UploadRequest instance
     * 
     * @return operation
     */
    public IPSyncOperation getOperation() {
        return operation;
    }

    /**
     * Gets the byte array from this UploadRequest instance
     * 
     * @return byteArray
     */
    public String getByteArray() {
        return byteArray;
    }

    /**
     * Sets the connectionToken of this UploadRequest instance
     * 
     * @param connectionToken
     *            the connectionToken to set
     */
    public void setConnectionToken(String connectionToken) {
        this.connectionToken = connectionToken;
    }

    /**
     * Sets the operation of this UploadRequest instance
     * 
     * @param operation
     *            the operation to set
     */
    public void setOperation(IPSyncOperation operation) {
        this.operation = operation;
    }

    /**
     * Sets the byteArray of this UploadRequest instance
     * 
     * @param byteArray
     *            the byteArray to set
     */
    public void setByteArray(String byteArray) {
        this.byteArray = byteArray;
    }
}
