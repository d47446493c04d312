package com.peltevio.mobileasset.callback;

/**
 *
 * Listener to update a request once the file is successfully created.
 *
 */
public interface UploadFileWriteCompleteListener {

    /**
     *
     * Listener method to update the UploadRequest.
     *
     * 	@param fileSize Size of the file being uploaded.
     *
     */
    void fileWriteCompleted(long fileSize);

}
