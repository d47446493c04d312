/*
 * Adds one IPSyncOperation to what BaseResponse carries. The empty constructor leaves it null
 * until setOperation stores one.
 */
package com.peltevio.mobileasset.response;

import com.peltevio.mobileasset.model.IPSyncOperation;

public class RunCommandResponse extends BaseResponse {
    private IPSyncOperation operation;

    public RunCommandResponse() {
    }

    public IPSyncOperation getOperation() {
        return operation;
    }

    public void setOperation(IPSyncOperation operation) {
        this.operation = operation;
    }

}
