/*
 * Holds string keys for asset form fields and groups them into arrays, one per tab of the asset
 * form and one per transaction screen (check-out, check-in, dispose). The same key constants are
 * reused across groups, so changing a constant's value changes it in every array that lists it.
 */
package com.peltevio.mobileasset.util;

public class LabelManager {
	public static final int ADD_ASSET_FORM_ID = 10201;
	
	// Fields of tabs
	
	public static final String FIELD_ASSET_TAG = "asset_tag";
	public static final String FIELD_ITEM_NUMBER = "item_number";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_SITE_NAME = "site_name";
	public static final String FIELD_LOCATION = "location";
	public static final String FIELD_SERIAL_NUMBER = "serial_number";
	public static final String FIELD_DEPARTMENT = "department";
	public static final String FIELD_CONDITION = "condition";
	
	/**
	 * Eight keys in this order; asset_tag, description, site_name and location also appear in the
	 * transaction arrays below.
	 */
	public static String[] generalTabFieldKeys = {
		FIELD_ASSET_TAG,
		FIELD_ITEM_NUMBER,
		FIELD_DESCRIPTION,
		FIELD_SITE_NAME,
		FIELD_LOCATION,
		FIELD_SERIAL_NUMBER,
		FIELD_DEPARTMENT,
		FIELD_CONDITION
	};
	
	public static final String FIELD_TRANSACT_AS_WHOLE = "transact_as_whole";
	public static final String FIELD_ASSET_PART_OF = "asset_part_of";
	public static final String FIELD_ASSET_CONTAINS = "asset_contains";
	
	/**
	 * Starts with asset_tag like the general tab, followed by three keys found in no other array.
	 */
	public static String[] linkingTabFieldKeys = {
		FIELD_ASSET_TAG,
		FIELD_TRANSACT_AS_WHOLE,
		FIELD_ASSET_PART_OF,
		FIELD_ASSET_CONTAINS
	};
	
	public static final String FIELD_CLASS_NAME = "class_name";
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_MANUFACTURER = "manufacturer";
	public static final String FIELD_MODEL = "model";
	public static final String FIELD_SUPPLIER_NUMBER = "supplier_number";
	public static final String FIELD_CHECK_OUT_DURATION = "checkout_duration";
	public static final String FIELD_LEAD_TIME = "lead_time";
	
	/**
	 * Seven keys, none of them shared with another array.
	 */
	public static String[] typeTabFieldKeys = {
		FIELD_CLASS_NAME,
		FIELD_CATEGORY,
		FIELD_MANUFACTURER,
		FIELD_MODEL,
		FIELD_SUPPLIER_NUMBER,
		FIELD_CHECK_OUT_DURATION,
		FIELD_LEAD_TIME
	};
	
	// Fields of transactions
	
	public static final String FIELD_EMPLOYEE = "employee";
	public static final String FIELD_DUE_DATE = "due_date";
	public static final String FIELD_REASON = "reason";
	
	/**
	 * Lists employee first and due_date last; the four keys between them match the check-in array
	 * in the same order.
	 */
	public static String[] checkOutAssetFieldKeys = {
		FIELD_EMPLOYEE,
		FIELD_ASSET_TAG,
		FIELD_DESCRIPTION,
		FIELD_SITE_NAME,
		FIELD_LOCATION,
		FIELD_DUE_DATE
	};
	
	public static String[] checkInAssetFieldKeys = {
		FIELD_ASSET_TAG,
		FIELD_DESCRIPTION,
		FIELD_SITE_NAME,
		FIELD_LOCATION
	};
	
	/**
	 * Same keys as check-in, with reason added at the end.
	 */
	public static String[] disposeAssetFieldKeys = {
		FIELD_ASSET_TAG,
		FIELD_DESCRIPTION,
		FIELD_SITE_NAME,
		FIELD_LOCATION,
		FIELD_REASON
	};
}
