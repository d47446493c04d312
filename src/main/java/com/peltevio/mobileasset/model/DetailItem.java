package com.peltevio.mobileasset.model;

/**
 * A plain field/value pair of Strings, not backed by CoreObject. Both stay null until set.
 */
public class DetailItem {
	private String detailField;
	private String detailValue;
	/**
	 * @return the detailField
	 */
	public String getDetailField() {
		return detailField;
	}
	/**
	 * @param detailField the detailField to set
	 */
	public void setDetailField(String detailField) {
		this.detailField = detailField;
	}
	/**
	 * @return the detailValue
	 */
	public String getDetailValue() {
		return detailValue;
	}
	/**
	 * @param detailValue the detailValue to set
	 */
	public void setDetailValue(String detailValue) {
		this.detailValue = detailValue;
	}
}
