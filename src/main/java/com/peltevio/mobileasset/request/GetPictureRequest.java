package com.peltevio.mobileasset.request;

/**
 * POJO class for holding GetPicture request details.
 */
public class GetPictureRequest extends BaseRequest {
	/**
	 * The string fields are null until set and are stored exactly as passed, with no validation of
	 * type or file name.
	 */
	private String connectionToken;
	/**
	 * A primitive int, so it reads 0 when never set, and an explicit 0 cannot be told apart from a
	 * missing id.
	 */
	private int attachmentId;
	private String attachmentType;
	private String fileName;

	/**
	 * Gets the connectionToken from this GetPictureRequest instance
	 * 
	 * @return connectionToken
	 */
	public String getConnectionToken() {
		return connectionToken;
	}

	/**
	 * Gets the attachmentId from this GetPictureRequest instance
	 * 
	 * @return attachmentId
	 */
	public int getAttachmentId() {
		return attachmentId;
	}

	/**
	 * Gets the attachmentType from this GetPictureRequest instance
	 * 
	 * @return attachmentType
	 */
	public String getAttachmentType() {
		return attachmentType;
	}

	/**
	 * Gets the fileName from this GetPictureRequest instance
	 * 
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the connectionToken of this GetPictureRequest instance
	 * 
	 * @param connectionToken
	 *            the connectionToken to set
	 */
	public void setConnectionToken(String connectionToken) {
		this.connectionToken = connectionToken;
	}

	/**
	 * Sets the attachmentId of this GetPictureRequest instance
	 * 
	 * @param attachmentId
	 *            the attachmentId to set
	 */
	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	/**
	 * Sets the attachmentType of this GetPictureRequest instance
	 * 
	 * @param attachmentType
	 *            the attachmentType to set
	 */
	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	/**
	 * Sets the fileName of this GetPictureRequest instance
	 * 
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
