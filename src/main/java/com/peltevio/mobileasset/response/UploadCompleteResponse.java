package com.peltevio.mobileasset.response;

public class UploadCompleteResponse extends BaseResponse {
	/**
	 * Reads false unless set, so an unset response looks like an incomplete upload.
	 */
	private boolean uploadCompleted;

	/**
	 * Gets the uploadCompleted from this UploadCompleteResponse instance
	 * 
	 * @return uploadCompleted
	 */
	public boolean isUploadCompleted() {
		return uploadCompleted;
	}


	/**
	 * Sets the uploadCompleted of this UploadCompleteResponse instance
	 * 
	 * @param uploadCompleted
	 *            the uploadCompleted to set
	 */
	public void setUploadCompleted(boolean uploadCompleted) {
		this.uploadCompleted = uploadCompleted;
	}

}
