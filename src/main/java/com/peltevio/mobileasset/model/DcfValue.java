/*
 * Holds one DCF value recorded for an asset, with separate text, date and number slots plus record
 * and sync status, all kept in the inherited field map under the key constants. Each getter and
 * setter pairs with exactly one of those keys.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class DcfValue extends CoreObject{
	public static final String TABLE_NAME = "DCF_value";

	public static final String DCF_VALUE_ID = "DCF_value_id";
	public static final String ASSET_ID = "asset_id";
	public static final String DCF_ID = "DCF_id";
	public static final String DCF_TEXT_VALUE = "DCF_text_value";
	public static final String DCF_DATE_VALUE = "DCF_date_value";
	public static final String DCF_NUMBER_VALUE = "DCF_number_value";
	public static final String RECORD_STATUS = "record_status";
	public static final String SYNC_STATUS = "sync_status";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}

	public int getDcfValueId() {
		return getIntValue(DCF_VALUE_ID);
	}
	public int getAssetId() {
		return getIntValue(ASSET_ID);
	}
	public int getDcfId() {
		return getIntValue(DCF_ID);
	}
	public String getDcfTextValue() {
		return getStringValue(DCF_TEXT_VALUE);
	}
	/**
	 * Number and date values are stored and returned as String; getDcfNumberValue does no numeric
	 * parsing, so callers that need a number must convert it themselves.
	 */
	public String getDcfNumberValue() {
		return getStringValue(DCF_NUMBER_VALUE);
	}
	public String getDcfDateValue() {
		return getStringValue(DCF_DATE_VALUE);
	}
	/**
	 * The status getters return 0 when the key is unset or holds unparsable text.
	 */
	public int getRecordStatus() {
		return getIntValue(RECORD_STATUS);
	}
	public int getSyncStatus() {
		return getIntValue(SYNC_STATUS);
	}

	public void setDcfValueId(int id) {
		setValue(DCF_VALUE_ID, id);
	}

	public void setAssetId(int id) {
		setValue(ASSET_ID, id);
	}

	public void setDcfId(int id) {
		setValue(DCF_ID, id);
	}

	public void setDcfTextValue(String value) {
		setValue(DCF_TEXT_VALUE, value);
	}

	public void setDcfNumberValue(String value) {
		setValue(DCF_NUMBER_VALUE, value);
	}

	public void setDcfDateValue(String value) {
		setValue(DCF_DATE_VALUE, value);
	}

	public void setRecordStatus(int value) {
		setValue(RECORD_STATUS, value);
	}

	public void setSyncStatus(int value) {
		setValue(SYNC_STATUS, value);
	}
}
