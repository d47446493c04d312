/*
 * Models one asset record on top of CoreObject's keyed storage: each property has a string key
 * constant, and its accessors read and write through the inherited getValue, getIntValue,
 * getStringValue and setValue, or for descriptive fields such as site name, category and supplier
 * name, through getMetaStringValue and setMetaValue. Equality and hashing use only the asset id. A
 * selected flag lives in a plain field outside that storage, and getDueDateInMillis turns the
 * checkout duration into a due time counted from the current clock.
 */
package com.peltevio.mobileasset.model;

import java.util.Date;
import java.util.Set;

/**
 * Every property here except selected is held in the storage this class inherits.
 */
public class Asset extends CoreObject {

	public static final String TABLE_NAME = "assets";

	/**
	 * Keys passed to the inherited accessors. CHECKOUT_TYPE_VALUE, SITE_NAME, DEPR_CLASS,
	 * CATEGORY, PARENT_ASSET_TAG, CONDITIONAL_DESC, SITE_ID, LOCATION_CODE, SUPPLIER_NAME and
	 * MANUFACTURER_NAME are used only with setMetaValue and getMetaStringValue; all the others go
	 * through getValue, getIntValue, getStringValue and setValue.
	 */
	public static final String ASSET_ID = "asset_id";
	public static final String ASSET_TAG = "asset_tag";
	public static final String SERIAL_NUMBER = "serial_number";
	public static final String LOCATION_ID = "location_id";
	public static final String AUDIT_IND = "audit_ind";
	public static final String ITEM_NUMBER = "item_number";
	public static final String DEPARTMENT = "department";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String EMPLOYEE_ID = "employee_id";
	public static final String PARENT_ID = "parent_id";
	public static final String TRANSACT_AS_WHOLE = "transact_as_whole";
	/**
	 * Date-named user fields are stored and returned as String, not Date, so parsing and format
	 * are left to callers.
	 */
	public static final String USER_DEFINED_DATE1 = "usrdefdate1";
	public static final String USER_DEFINED_DATE2 = "usrdefdate2";
	public static final String USER_DEFINED_DATE3 = "usrdefdate3";
	public static final String USER_DEFINED_DATE4 = "usrdefdate4";
	public static final String USER_DEFINED_DATE5 = "usrdefdate5";
	/**
	 * Number-named user fields are likewise held as String; a non-String stored under these keys
	 * would make the getter's cast throw ClassCastException.
	 */
	public static final String USER_DEFINED_NUMBER1 = "usrdefnumber1";
	public static final String USER_DEFINED_NUMBER2 = "usrdefnumber2";
	public static final String USER_DEFINED_NUMBER3 = "usrdefnumber3";
	public static final String USER_DEFINED_NUMBER4 = "usrdefnumber4";
	public static final String USER_DEFINED_NUMBER5 = "usrdefnumber5";
	public static final String USER_DEFINED_TEXT1 = "usrdeftext1";
	public static final String USER_DEFINED_TEXT2 = "usrdeftext2";
	public static final String USER_DEFINED_TEXT3 = "usrdeftext3";
	public static final String USER_DEFINED_TEXT4 = "usrdeftext4";
	public static final String USER_DEFINED_TEXT5 = "usrdeftext5";
	public static final String USER_DEFINED_TEXT6 = "usrdeftext6";
	public static final String USER_DEFINED_TEXT7 = "usrdeftext7";
	public static final String USER_DEFINED_TEXT8 = "usrdeftext8";
	public static final String USER_DEFINED_TEXT9 = "usrdeftext9";
	public static final String USER_DEFINED_TEXT10 = "usrdeftext10";
	public static final String CONDITION_ID = "condition_id";
	public static final String LAST_AUDIT_DATE = "last_audit_date";
	public static final String CHECK_OUT_DURATION = "checkout_duration";
	public static final String LEAD_TIME = "lead_time";
	public static final String DEPARTMENT_ID = "department_id";
	public static final String MANUFACTURER_ID = "manufacturer_id";
	public static final String MODEL = "model";
	public static final String ASSET_DESCRIPTION = "asset_description";
	public static final String SUPPLIER_ID = "supplier_id";
	public static final String CHECKOUT_TYPE_VALUE = "checkout_type";
	public static final String SITE_NAME = "site_name";
	public static final String DEPR_CLASS = "depr_class";
	public static final String CATEGORY = "category";
	public static final String GUID = "guid";
	public static final String SYNC_STATUS = "sync_status";
	public static final String PARENT_ASSET_TAG = "parent_asset_tag";
	public static final String ITEM_ID = "item_id";
	public static final String HAS_PICTURE = "has_picture";
	public static final String CONDITIONAL_DESC = "conditional_desc";
	public static final String SITE_ID = "site_id";
	public static final String LOCATION_CODE = "location_code";
	public static final String SUPPLIER_NAME = "supplier_name";
	public static final String MANUFACTURER_NAME = "manufacturer_name";
	
	/**
	 * UI selection state, kept outside the keyed storage and ignored by equals and hashCode.
	 */
	private boolean selected = false;
	

	/**
	 * The asset id is the identity for equals and hashCode, so changing it on an asset already
	 * held in a HashSet or as a HashMap key leaves it in the wrong bucket.
	 */
	public int getAssetId() {
		return getIntValue(ASSET_ID);
	}

	public void setAssetId(int assetId) {
		setValue(ASSET_ID, assetId);
	}

	/**
	 * Plain cast: a null from getValue comes back as null, and a stored non-String throws
	 * ClassCastException.
	 */
	public String getAssetTag() {
		return (String) getValue(ASSET_TAG);
	}

	public void setAssetTag(String assetTag) {
		setValue(ASSET_TAG, assetTag);
	}

	public String getSerialNumber() {
		return (String) getValue(SERIAL_NUMBER);
	}

	public void setSerialNumber(String serialNumber) {
		setValue(SERIAL_NUMBER, serialNumber);
	}

	public String getLocationId() {
		return getStringValue(LOCATION_ID);
	}

	public void setLocationId(String locationId) {
		setValue(LOCATION_ID, locationId);
	}

	public int getAuditInd() {
		return getIntValue(AUDIT_IND);
	}

	public void setAuditInd(int auditInd) {
		setValue(AUDIT_IND, auditInd);
	}

	public String getItemNumber() {
		return (String) getValue(ITEM_NUMBER);
	}

	public void setItemNumber(String itemNumber) {
		setValue(ITEM_NUMBER, itemNumber);
	}

	public int getCustomerId() {
		return getIntValue(CUSTOMER_ID);
	}

	public void setCustomerId(int customerId) {
		setValue(CUSTOMER_ID, customerId);
	}

	public int getEmployeeId() {
		return getIntValue(EMPLOYEE_ID);
	}

	public void setEmployeeId(int employeeId) {
		setValue(EMPLOYEE_ID, employeeId);
	}

	public String getDepartment() {
		return (String) getValue(DEPARTMENT);
	}

	public void setDepartment(String department) {
		setValue(DEPARTMENT, department);
	}

	/**
	 * The parent is referenced by int id here, while its tag is kept separately as a meta string
	 * through setParentAssetTag.
	 */
	public int getParentId() {
		return getIntValue(PARENT_ID);
	}

	public void setParentId(int parentId) {
		setValue(PARENT_ID, parentId);
	}

	public String getTransactAsWhole() {
		return (String) getValue(TRANSACT_AS_WHOLE);
	}

	public void setTransactAsWhole(String transactAsWhole) {
		setValue(TRANSACT_AS_WHOLE, transactAsWhole);
	}

	public String getUserDefinedDate1() {
		return (String) getValue(USER_DEFINED_DATE1);
	}

	public void setUserDefinedDate1(String userDefinedDate1) {
		setValue(USER_DEFINED_DATE1, userDefinedDate1);
	}

	public String getUserDefinedDate2() {
		return (String) getValue(USER_DEFINED_DATE2);
	}

	public void setUserDefinedDate2(String userDefinedDate2) {
		setValue(USER_DEFINED_DATE2, userDefinedDate2);
	}

	public String getUserDefinedDate3() {
		return (String) getValue(USER_DEFINED_DATE3);
	}

	public void setUserDefinedDate3(String userDefinedDate3) {
		setValue(USER_DEFINED_DATE3, userDefinedDate3);
	}

	public String getUserDefinedDate4() {
		return (String) getValue(USER_DEFINED_DATE4);
	}

	public void setUserDefinedDate4(String userDefinedDate4) {
		setValue(USER_DEFINED_DATE4, userDefinedDate4);
	}

	public String getUserDefinedDate5() {
		return (String) getValue(USER_DEFINED_DATE5);
	}

	public void setUserDefinedDate5(String userDefinedDate5) {
		setValue(USER_DEFINED_DATE5, userDefinedDate5);
	}

	public String getUserDefinedNumber1() {
		return (String) getValue(USER_DEFINED_NUMBER1);
	}

	public void setUserDefinedNumber1(String userDefinedNumber1) {
		setValue(USER_DEFINED_NUMBER1, userDefinedNumber1);
	}

	public String getUserDefinedNumber2() {
		return (String) getValue(USER_DEFINED_NUMBER2);
	}

	public void setUserDefinedNumber2(String userDefinedNumber2) {
		setValue(USER_DEFINED_NUMBER2, userDefinedNumber2);
	}

	public String getUserDefinedNumber3() {
		return (String) getValue(USER_DEFINED_NUMBER3);
	}

	public void setUserDefinedNumber3(String userDefinedNumber3) {
		setValue(USER_DEFINED_NUMBER3, userDefinedNumber3);
	}

	public String getUserDefinedNumber4() {
		return (String) getValue(USER_DEFINED_NUMBER4);
	}

	public void setUserDefinedNumber4(String userDefinedNumber4) {
		setValue(USER_DEFINED_NUMBER4, userDefinedNumber4);
	}

	public String getUserDefinedNumber5() {
		return (String) getValue(USER_DEFINED_NUMBER5);
	}

	public void setUserDefinedNumber5(String userDefinedNumber5) {
		setValue(USER_DEFINED_NUMBER5, userDefinedNumber5);
	}

	/**
	 * The ten text slots follow the same String cast pattern as the date and number slots above.
	 */
	public String getUserDefinedText1() {
		return (String) getValue(USER_DEFINED_TEXT1);
	}

	public void setUserDefinedText1(String userDefinedText1) {
		setValue(USER_DEFINED_TEXT1, userDefinedText1);
	}

	public String getUserDefinedText2() {
		return (String) getValue(USER_DEFINED_TEXT2);
	}

	public void setUserDefinedText2(String userDefinedText2) {
		setValue(USER_DEFINED_TEXT2, userDefinedText2);
	}

	public String getUserDefinedText3() {
		return (String) getValue(USER_DEFINED_TEXT3);
	}

	public void setUserDefinedText3(String userDefinedText3) {
		setValue(USER_DEFINED_TEXT3, userDefinedText3);
	}

	public String getUserDefinedText4() {
		return (String) getValue(USER_DEFINED_TEXT4);
	}

	public void setUserDefinedText4(String userDefinedText4) {
		setValue(USER_DEFINED_TEXT4, userDefinedText4);
	}

	public String getUserDefinedText5() {
		return (String) getValue(USER_DEFINED_TEXT5);
	}

	public void setUserDefinedText5(String userDefinedText5) {
		setValue(USER_DEFINED_TEXT5, userDefinedText5);
	}

	public String getUserDefinedText6() {
		return (String) getValue(USER_DEFINED_TEXT6);
	}

	public void setUserDefinedText6(String userDefinedText6) {
		setValue(USER_DEFINED_TEXT6, userDefinedText6);
	}

	public String getUserDefinedText7() {
		return (String) getValue(USER_DEFINED_TEXT7);
	}

	public void setUserDefinedText7(String userDefinedText7) {
		setValue(USER_DEFINED_TEXT7, userDefinedText7);
	}

	public String getUserDefinedText8() {
		return (String) getValue(USER_DEFINED_TEXT8);
	}

	public void setUserDefinedText8(String userDefinedText8) {
		setValue(USER_DEFINED_TEXT8, userDefinedText8);
	}

	public String getUserDefinedText9() {
		return (String) getValue(USER_DEFINED_TEXT9);
	}

	public void setUserDefinedText9(String userDefinedText9) {
		setValue(USER_DEFINED_TEXT9, userDefinedText9);
	}

	public String getUserDefinedText10() {
		return (String) getValue(USER_DEFINED_TEXT10);
	}

	public void setUserDefinedText10(String userDefinedText10) {
		setValue(USER_DEFINED_TEXT10, userDefinedText10);
	}

	public String getAssetDescription() {
		return (String) getValue(ASSET_DESCRIPTION);
	}

	public void setAssetDescription(String assetDescription) {
		setValue(ASSET_DESCRIPTION, assetDescription);
	}

	public int getManufacturerId() {
		return getIntValue(MANUFACTURER_ID);
	}

	public void setManufacturerId(int manufacturerId) {
		setValue(MANUFACTURER_ID, manufacturerId);
	}

	public String getModel() {
		return (String) getValue(MODEL);
	}

	public void setModel(String model) {
		setValue(MODEL, model);
	}

	public int getSupplierId() {
		return getIntValue(SUPPLIER_ID);
	}

	public void setSupplierId(int supplierId) {
		setValue(SUPPLIER_ID, supplierId);
	}

	/**
	 * Minutes, as getDueDateInMillis multiplies it by 60 and 1000; zero there means no due date.
	 */
	public int getCheckOutDuration() {
		return getIntValue(CHECK_OUT_DURATION);
	}

	public void setCheckOutDuration(int checkoutDuration) {
		setValue(CHECK_OUT_DURATION, checkoutDuration);
	}

	public int getLeadTime() {
		return getIntValue(LEAD_TIME);
	}

	public void setLeadTime(int leadTime) {
		setValue(LEAD_TIME, leadTime);
	}

	/**
	 * Department id is a String read through getStringValue, unlike the int customer, employee,
	 * manufacturer and supplier ids.
	 */
	public String getDepartmentId() {
		return getStringValue(DEPARTMENT_ID);
	}

	public void setDepartmentId(String departmentId) {
		setValue(DEPARTMENT_ID, departmentId);
	}

	public int getConditionId() {
		return getIntValue(CONDITION_ID);
	}

	public void setConditionId(int conditionId) {
		setValue(CONDITION_ID, conditionId);
	}

	public String getLastAuditDate() {
		return (String) getValue(LAST_AUDIT_DATE);
	}

	public void setLastAuditDate(String lastAuditDate) {
		setValue(LAST_AUDIT_DATE, lastAuditDate);
	}

	public String getGuid() {
		return (String) getValue(GUID);
	}

	public void setGuid(String guid) {
		setValue(GUID, guid);
	}

	/**
	 * Sync status is an int read through getIntValue, while GUID uses the String cast.
	 */
	public int getSyncStatus() {
		return getIntValue(SYNC_STATUS);
	}

	public void setSyncStatus(int syncStatus) {
		setValue(SYNC_STATUS, syncStatus);
	}

	/**
	 * ITEM_ID and ITEM_NUMBER are separate keys with separate accessors.
	 */
	public String getItemId() {
		return (String) getValue(ITEM_ID);
	}

	public void setItemId(String itemId) {
		setValue(ITEM_ID, itemId);
	}

	/**
	 * HAS_PICTURE is an int, not a boolean, so callers compare it against numbers.
	 */
	public int getHasPicture() {
		return getIntValue(HAS_PICTURE);
	}

	public void setHasPicture(int hasPicture) {
		setValue(HAS_PICTURE, hasPicture);
	}

	// Methods for accessing meta fields

	public String getConditionalDesc() {
		// Meta values are read back only as strings; setter and getter must use the same meta key.
		return getMetaStringValue(CONDITIONAL_DESC);
	}

	public void setConditionalDesc(String conditionalDesc) {
		setMetaValue(CONDITIONAL_DESC, conditionalDesc);
	}

	/**
	 * Site id is a meta string, whereas location id is a main value read through getStringValue.
	 */
	public String getSiteId() {
		return getMetaStringValue(SITE_ID);
	}

	public void setSiteId(String siteId) {
		setMetaValue(SITE_ID, siteId);
	}

	public String getSiteName() {
		return getMetaStringValue(SITE_NAME);
	}

	public void setSiteName(String siteName) {
		setMetaValue(SITE_NAME, siteName);
	}

	public String getLocationCode() {
		return getMetaStringValue(LOCATION_CODE);
	}

	public void setLocationCode(String locationCode) {
		setMetaValue(LOCATION_CODE, locationCode);
	}

	public void setParentAssetTag(String parentAssetTag) {
		setMetaValue(PARENT_ASSET_TAG, parentAssetTag);
	}

	public String getParentAssetTag() {
		return getMetaStringValue(PARENT_ASSET_TAG);
	}

	@Override
	public boolean equals(Object o) {
		// Two assets are equal whenever their ids match, whatever their other fields or selection;
		// null and other types are unequal because instanceof is false for them.
		return (o instanceof Asset && getAssetId() == ((Asset) o).getAssetId());
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals: equal ids give equal hashes,
		// e.g. id 42 hashes to 42.
		return getAssetId();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
    /**
     * Returns asset due date/time. If checkout duration is 0 returns 0.
     * 
     * @return asset due date/time.
     */
	public long getDueDateInMillis() {
        int checkOutDuration = getCheckOutDuration();
        // Zero is returned as 0 instead of the current time.
        if (checkOutDuration == 0) {
            return 0;
        }
        // Counted from now, so each call gives a later value. Example: 90 minutes gives 90 × 60 ×
        // 1000 = 5,400,000 ms past now. The 60L literal makes the product long; in int arithmetic
        // 40,000 minutes (2,400,000,000 ms) would overflow past 2,147,483,647. A negative duration
        // yields a time in the past.
        return new Date().getTime() + checkOutDuration * 60L * 1000;
    }
	
	public void setDeprClass(String value) {
        setMetaValue(DEPR_CLASS, value);
    }

    public String getDeprClass() {
        return getMetaStringValue(DEPR_CLASS);
    }

    public void setCategory(String value) {
        setMetaValue(CATEGORY, value);
    }

    public String getCategory() {
        return getMetaStringValue(CATEGORY);
    }
    
    public void setManufacturerName(String value) {
        setMetaValue(MANUFACTURER_NAME, value);
    }

    public String getManufacturerName() {
        return getMetaStringValue(MANUFACTURER_NAME);
    }
    
    public void setSupplierName(String value) {
        setMetaValue(SUPPLIER_NAME, value);
    }

    public String getSupplierName() {
        return getMetaStringValue(SUPPLIER_NAME);
    }

    /**
     * Checkout type is stored as a meta string under the checkout_type key.
     */
    public void setCheckoutTypeValue(String value) {
        setMetaValue(CHECKOUT_TYPE_VALUE, value);
    }

    public String getCheckoutTypeValue() {
        return getMetaStringValue(CHECKOUT_TYPE_VALUE);
    }

	
	@Override
	public Set<String> getKeyNames() {
		return null;
	}
}
