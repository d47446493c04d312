package com.peltevio.mobileasset.response;

public class DownloadChunkResponse extends BaseResponse {
	/**
	 * Null until set; the chunk is kept as a single String with no decoding here.
	 */
	private String chunkResult;

	/**
	 * Gets the chunkResult from this DownloadChunkResponse instance
	 * 
	 * @return chunkResult
	 */
	public String getChunkResult() {
		return chunkResult;
	}

	/**
	 * Sets the chunkResult of this DownloadChunkResponse instance
	 * 
	 * @param chunkResult
	 *            the chunkResult to set
	 */
	public void setChunkResult(String chunkResult) {
		this.chunkResult = chunkResult;
	}

}
