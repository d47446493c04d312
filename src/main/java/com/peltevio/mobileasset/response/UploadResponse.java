package com.peltevio.mobileasset.response;

/**
 * POJO class for holding Upload response details.
 */
public class UploadResponse extends BaseResponse {
    /**
     * A primitive int that reads 0 when never set; its codes are not defined in this class.
     */
    private int ipSyncUploadFileResult;

    /**
     * Gets the ipSyncUploadFileResult from this UploadResponse instance
     * 
     * @return ipSyncUploadFileResult
     */
    public int getIpSyncUploadFileResult() {
        return ipSyncUploadFileResult;
    }

    /**
     * Sets the ipSyncUploadFileResult of this UploadResponse instance
     * 
     * @param ipSyncUploadFileResult
     *            the ipSyncUploadFileResult to set
     */
    public void setIpSyncUploadFileResult(int ipSyncUploadFileResult) {
        this.ipSyncUploadFileResult = ipSyncUploadFileResult;
    }
}
