/*
 * Carries a connection token and an IPSyncOperation on top of what BaseRequest holds. Both fields
 * stay null until their setters run.
 */
package com.peltevio.mobileasset.request;

import com.peltevio.mobileasset.model.IPSyncOperation;

public class RunCommandRequest extends BaseRequest {
    private String connectionToken;
    private IPSyncOperation operation;

    /**
     * Declaring this constructor keeps a public no-argument constructor available even if other
     * constructors are added.
     */
    public RunCommandRequest() {

    }

    public String getConnectionToken() {
        return connectionToken;
    }

    public void setConnectionToken(String connectionToken) {
        this.connectionToken = connectionToken;
    }

    public IPSyncOperation getOperation() {
        return operation;
    }

    public void setOperation(IPSyncOperation operation) {
        this.operation = operation;
    }

}
