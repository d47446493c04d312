package com.peltevio.mobileasset.request;

import com.peltevio.mobileasset.model.IPSyncOperation;

/**
 * POJO class for holding Download Chunk request details.
 */
public class DownloadChunkRequest extends BaseRequest {
    private String connectionToken;
    private IPSyncOperation operation;
    /**
     * Offset and buffer size are longs that start at 0 when never set, so an unset request asks
     * for the chunk at offset 0 with buffer size 0.
     */
    private long offset;
    private long bufferSize;

    /**
     * Gets the connectionToken from this DownloadChunkRequest instance
     * 
     * @return connectionToken
     */
    public String getConnectionToken() {
        return connectionToken;
    }

    /**
     * Gets the operation from this DownloadChunkRequest instance
     * 
     * @return operation
     */
    public IPSyncOperation getOperation() {
        return operation;
    }

    /**
     * Gets the offset from this DownloadChunkRequest instance
     * 
     * @return offset
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Gets the bufferSize from this DownloadChunkRequest instance
     * 
     * @return bufferSize
     */
    public long getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the connectionToken of this DownloadChunkRequest instance
     * 
     * @param connectionToken
     *            the connectionToken to set
     */
    public void setConnectionToken(String connectionToken) {
        this.connectionToken = connectionToken;
    }

    /**
     * Sets the operation of this DownloadChunkRequest instance
     * 
     * @param operation
     *            the operation to set
     */
    public void setOperation(IPSyncOperation operation) {
        this.operation = operation;
    }

    /**
     * Sets the offset of this DownloadChunkRequest instance
     * 
     * @param offset
     *            the offset to set
     */
    public void setOffset(long offset) {
        // Stored as given; negative or out-of-range values are not rejected here.
        this.offset = offset;
    }

    /**
     * Sets the bufferSize of this DownloadChunkRequest instance
     * 
     * @param bufferSize
     *            the bufferSize to set
     */
    public void setBufferSize(long bufferSize) {
        // No upper or lower bound is enforced; a zero or negative size passes through unchanged.
        this.bufferSize = bufferSize;
    }
}
