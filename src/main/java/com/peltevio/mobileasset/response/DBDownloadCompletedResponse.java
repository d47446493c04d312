package com.peltevio.mobileasset.response;

/**
 * POJO class for holding DBDownloadCompleted response details.
 */
public class DBDownloadCompletedResponse extends BaseResponse {
	/**
	 * A primitive boolean, so an unset response reads false, the same value a real mismatch would
	 * give.
	 */
	private boolean md5SignatureMatches;
	/**
	 * Null until set; the path is stored as given.
	 */
	private String databasePath;

	/**
	 * @return the databasePath
	 */
	public String getDatabasePath() {
		return databasePath;
	}

	/**
	 * @param databasePath
	 *            the databasePath to set
	 */
	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}

	/**
	 * Gets the md5SignatureMatches from this DBDownloadCompletedResponse instance
	 * 
	 * @return md5SignatureMatches
	 */
	public boolean isMd5SignatureMatches() {
		return md5SignatureMatches;
	}

	/**
	 * sets the md5SignatureMatches of this DBDownloadCompletedResponse instance
	 * 
	 * @param md5SignatureMatches
	 *            the md5SignatureMatches to set
	 */
	public void setMd5SignatureMatches(boolean md5SignatureMatches) {
		this.md5SignatureMatches = md5SignatureMatches;
	}
}
