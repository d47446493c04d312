package com.peltevio.mobileasset.response;

/**
 * POJO class for holding GetPicture response details.
 */
public class GetPictureResponse extends BaseResponse {
	/**
	 * attachmentId reads 0 when never set, and the string fields are null until set.
	 */
	private int attachmentId;
	private String attachmentType;
	private String fileName;
	/**
	 * The picture is kept as a String and stored unchanged; no decoding or size check happens
	 * here.
	 */
	private String picture64;
	private String contentType;

	/**
	 * Gets the attachmentId from this GetPictureResponse instance
	 * 
	 * @return attachmentId
	 */
	public int getAttachmentId() {
		return attachmentId;
	}

	/**
	 * Gets the attachmentType from this GetPictureResponse instance
	 * 
	 * @return attachmentType
	 */
	public String getAttachmentType() {
		return attachmentType;
	}

	/**
	 * Gets the fileName from this GetPictureResponse instance
	 * 
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the attachmentId of this GetPictureResponse instance
	 * 
	 * @param attachmentId
	 *            the attachmentId to set
	 */
	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	/**
	 * Sets the attachmentType of this GetPictureResponse instance
	 * 
	 * @param attachmentType
	 *            the attachmentType to set
	 */
	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	/**
	 * Sets the fileName of this GetPictureResponse instance
	 * 
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the picture
	 */
	public String getPicture64() {
		return picture64;
	}

	/**
	 * @param picture64
	 *            the picture to set
	 */
	public void setPicture64(String picture64) {
		this.picture64 = picture64;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
