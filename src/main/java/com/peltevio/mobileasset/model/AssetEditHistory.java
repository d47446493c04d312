/*
 * Holds one asset edit-history record as a CoreObject. Each column of the asset_edit_history table
 * has a name constant that serves as the key for an inherited setValue call and a matching getter.
 * Values are written and read back by key, so a getter returns what its paired setter last stored
 * under the same constant. Integer columns are read through getIntValue, one text column through
 * getStringValue, and the rest through getValue with a cast to the type the getter returns.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class AssetEditHistory extends CoreObject
{
    /**
     * These column names are the keys for every accessor below; the key string, not the method
     * name, decides which stored value is read or written.
     */
    public static String TABLE_NAME = "asset_edit_history";
    public static String TRANSACRTION_ID = "transaction_id";
    public static String ASSET_ID = "asset_id";
    public static String ASSET_TAG = "asset_tag";
    public static String SERIAL_NUMBER = "serial_number";
    public static String LOCATION_ID = "location_id";
    public static String AUDIT_IND = "audit_ind";
    public static String ITEM_NUMBER = "item_number";
    public static String CUSTOMER_ID = "customer_id";
    public static String EMPLOYEE_ID = "employee_id";
    public static String DEPARTMENT = "department";
    public static String PARENT_ID = "parent_id";
    public static String TRANSACT_AS_WHOLE = "transact_as_whole";
    /**
     * The five date slots, five number slots and ten text slots map one to one onto the numbered
     * usrdef columns, so slot n always uses the key ending in n.
     */
    public static String USER_DEFINED_DATE1 = "usrdefdate1";
    public static String USER_DEFINED_DATE2 = "usrdefdate2";
    public static String USER_DEFINED_DATE3 = "usrdefdate3";
    public static String USER_DEFINED_DATE4 = "usrdefdate4";
    public static String USER_DEFINED_DATE5 = "usrdefdate5";
    public static String USER_DEFINED_NUMBER1 = "usrdefnumber1";
    public static String USER_DEFINED_NUMBER2 = "usrdefnumber2";
    public static String USER_DEFINED_NUMBER3 = "usrdefnumber3";
    public static String USER_DEFINED_NUMBER4 = "usrdefnumber4";
    public static String USER_DEFINED_NUMBER5 = "usrdefnumber5";
    public static String USER_DEFINED_TEXT1 = "usrdeftext1";
    public static String USER_DEFINED_TEXT2 = "usrdeftext2";
    public static String USER_DEFINED_TEXT3 = "usrdeftext3";
    public static String USER_DEFINED_TEXT4 = "usrdeftext4";
    public static String USER_DEFINED_TEXT5 = "usrdeftext5";
    public static String USER_DEFINED_TEXT6 = "usrdeftext6";
    public static String USER_DEFINED_TEXT7 = "usrdeftext7";
    public static String USER_DEFINED_TEXT8 = "usrdeftext8";
    public static String USER_DEFINED_TEXT9 = "usrdeftext9";
    public static String USER_DEFINED_TEXT10 = "usrdeftext10";
    public static String ASSET_DESCRIPTION = "asset_description";
    public static String MANUFACTURER_ID = "manufacturer_id";
    public static String MODEL = "model";
    public static String SUPPLIER_ID = "supplier_id";
    public static String CHECK_OUT_DURATION = "checkout_duration";
    public static String LEAD_TIME = "lead_time";
    public static String DEPARTMENT_ID = "department_id";
    public static String CONDITION_ID = "condition_id";
    public static String LAST_AUDIT_DATE = "last_audit_date";
    public static String GUID = "guid";
    public static String SYNC_STATUS = "sync_status";
    public static String ITEM_ID = "item_id";


    /**
     * Reads through the TRANSACRTION_ID key, so this getter and its setter stay paired only while
     * both use that same constant.
     */
    public int getTransactionId()
    {
        return super.getIntValue(TRANSACRTION_ID);
    }

    public void setTransactionId(int transactionId)
    {
        super.setValue(TRANSACRTION_ID, transactionId);
    }

    public int getAssetId()
    {
        return super.getIntValue(ASSET_ID);
    }

    public void setAssetId(int assetId)
    {
        super.setValue(ASSET_ID, assetId);
    }

    /**
     * The cast needs the value under ASSET_TAG to be a String or null; any other stored type
     * throws ClassCastException.
     */
    public String getAssetTag()
    {
        return (String)super.getValue(ASSET_TAG);
    }

    public void setAssetTag(String assetTag)
    {
        super.setValue(ASSET_TAG, assetTag);
    }


    public String getSerialNumber()
    {
        return (String) super.getValue(SERIAL_NUMBER);
    }

    public void setSerialNumber(String serialNumber)
    {
        super.setValue(SERIAL_NUMBER, serialNumber);
    }

    /**
     * Location is held only as an int id; no location name is stored on this record.
     */
    public int getLocationId()
    {
        return super.getIntValue(LOCATION_ID);
    }

    public void setLocationId(int locationId)
    {
        super.setValue(LOCATION_ID, locationId);
    }

    /**
     * The audit indicator is an int, and this code checks no range on it.
     */
    public int getAuditInd()
    {
        return super.getIntValue(AUDIT_IND);
    }

    public void setAuditInd(int auditInd)
    {
        super.setValue(AUDIT_IND, auditInd);
    }

    /**
     * The item number is text under ITEM_NUMBER and is a separate key from the int ITEM_ID, so
     * setting one leaves the other unchanged.
     */
    public String getItemNumber()
    {
        return (String) super.getValue(ITEM_NUMBER);
    }

    public void setItemNumber(String itemNumber)
    {
        super.setValue(ITEM_NUMBER, itemNumber);
    }

    public int getCustomerId()
    {
        return super.getIntValue(CUSTOMER_ID);
    }

    public void setCustomerId(int customerId)
    {
        super.setValue(CUSTOMER_ID, customerId);
    }


    public int getEmployeeId()
    {
        return super.getIntValue(EMPLOYEE_ID);
    }

    public void setEmployeeId(int employeeId)
    {
        super.setValue(EMPLOYEE_ID, employeeId);
    }

    /**
     * DEPARTMENT holds text while DEPARTMENT_ID holds an int; they are separate keys, and setting
     * one does not update the other.
     */
    public String getDepartment()
    {
        return (String) super.getValue(DEPARTMENT);
    }

    public void setDepartment(String department)
    {
        super.setValue(DEPARTMENT, department);
    }

    /**
     * The parent is referenced by its int id under PARENT_ID.
     */
    public int getParentId()
    {
        return super.getIntValue(PARENT_ID);
    }

    public void setParentId(int id)
    {
        super.setValue(PARENT_ID, id);
    }

    /**
     * Reads through getStringValue rather than a cast on getValue, unlike the other text columns
     * in this class.
     */
    public String getTranstAsWhole()
    {
        return  super.getStringValue(TRANSACT_AS_WHOLE);
    }

    public void setTranstAsWhole(String value)
    {
        super.setValue(TRANSACT_AS_WHOLE, value);
    }

    /**
     * This user-defined date is read back as a String, so whatever fills it must store a String or
     * null for the cast to succeed.
     */
    public String getUserDefinedDate1()
    {
        return (String) super.getValue(USER_DEFINED_DATE1);
    }

    public void setUserDefinedDate1(String userDefinedDate1)
    {
        super.setValue(USER_DEFINED_DATE1, userDefinedDate1);
    }

    public String getUserDefinedDate2()
    {
        return (String) super.getValue(USER_DEFINED_DATE2);
    }

    public void setUserDefinedDate2(String userDefinedDate2)
    {
        super.setValue(USER_DEFINED_DATE2, userDefinedDate2);
    }

    public String getUserDefinedDate3()
    {
        return (String) super.getValue(USER_DEFINED_DATE3);
    }

    public void setUserDefinedDate3(long userDefinedDate3)
    {
        super.setValue(USER_DEFINED_DATE3, USER_DEFINED_DATE3);
    }

    public String getUserDefinedDate4()
    {
        return  (String)super.getValue(USER_DEFINED_DATE4);
    }

    public void setUserDefinedDate4(String userDefinedDate4)
    {
        super.setValue(USER_DEFINED_DATE4, userDefinedDate4);
    }

    /**
     * Unlike the other user dates, this one is cast to Long and unboxed, so the stored value must
     * be a non-null Long or this line throws.
     */
    public long getUserDefinedDate5()
    {
        return (long)super.getValue(USER_DEFINED_DATE5);
    }

    public void setUserDefinedDate5(String userDefinedDate5)
    {
        super.setValue(USER_DEFINED_DATE5, userDefinedDate5);
    }

    /**
     * The numbered user fields are int columns read through getIntValue.
     */
    public int getUserDefinedNumber1()
    {
        return super.getIntValue(USER_DEFINED_NUMBER1);
    }

    public void setUserDefinedNumber1(int userDefinedNumber1)
    {
        super.setValue(USER_DEFINED_NUMBER1, userDefinedNumber1);
    }

    public int getUserDefinedNumber2()
    {
        return super.getIntValue(USER_DEFINED_NUMBER2);
    }

    public void setUserDefinedNumber2(int userDefinedNumber2)
    {
        super.setValue(USER_DEFINED_NUMBER2, userDefinedNumber2);
    }

    public int getUserDefinedNumber3()
    {
        return super.getIntValue(USER_DEFINED_NUMBER3);
    }

    public void setUserDefinedNumber3(int userDefinedNumber3)
    {
        super.setValue(USER_DEFINED_NUMBER3, userDefinedNumber3);
    }

    public int getUserDefinedNumber4()
    {
        return super.getIntValue(USER_DEFINED_NUMBER4);
    }

    public void setUserDefinedNumber4(int userDefinedNumber4)
    {
        super.setValue(USER_DEFINED_NUMBER4, userDefinedNumber4);
    }

    public int getUserDefinedNumber5()
    {
        return super.getIntValue(USER_DEFINED_NUMBER5);
    }

    public void setUserDefinedNumber5(int userDefinedNumber5)
    {
        super.setValue(USER_DEFINED_NUMBER5, userDefinedNumber5);
    }

    /**
     * Each text slot getter casts the stored value to String, so only a String or null under that
     * key reads back without a ClassCastException.
     */
    public String getUserDefinedText1()
    {
        return (String) super.getValue(USER_DEFINED_TEXT1);
    }

    public void setUserDefinedText1(String userDefinedText1)
    {
        super.setValue(USER_DEFINED_TEXT1, userDefinedText1);
    }

    public String getUserDefinedText2()
    {
        return (String) super.getValue(USER_DEFINED_TEXT2);
    }

    public void setUserDefinedText2(String userDefinedText2)
    {
        super.setValue(USER_DEFINED_TEXT2, userDefinedText2);
    }

    public String getUserDefinedText3()
    {
        return (String) super.getValue(USER_DEFINED_TEXT3);
    }

    public void setUserDefinedText3(String userDefinedText3)
    {
        super.setValue(USER_DEFINED_TEXT3, userDefinedText3);
    }

    public String getUserDefinedText4()
    {
        return (String) super.getValue(USER_DEFINED_TEXT4);
    }

    public void setUserDefinedText4(String userDefinedText4)
    {
        super.setValue(USER_DEFINED_TEXT4, userDefinedText4);
    }

    public String getUserDefinedText5()
    {
        return (String) super.getValue(USER_DEFINED_TEXT5);
    }

    public void setUserDefinedText5(String userDefinedText5)
    {
        super.setValue(USER_DEFINED_TEXT5, userDefinedText5);
    }

    public String getUserDefinedText6()
    {
        return (String) super.getValue(USER_DEFINED_TEXT6);
    }

    public void setUserDefinedText6(String userDefinedText6)
    {
        super.setValue(USER_DEFINED_TEXT6, userDefinedText6);
    }

    public String getUserDefinedText7()
    {
        return (String) super.getValue(USER_DEFINED_TEXT7);
    }

    public void setUserDefinedText7(String userDefinedText7)
    {
        super.setValue(USER_DEFINED_TEXT7, userDefinedText7);
    }

    public String getUserDefinedText8()
    {
        return (String) super.getValue(USER_DEFINED_TEXT8);
    }

    public void setUserDefinedText8(String userDefinedText8)
    {
        super.setValue(USER_DEFINED_TEXT8, userDefinedText8);
    }

    public String getUserDefinedText9()
    {
        return (String) super.getValue(USER_DEFINED_TEXT9);
    }

    public void setUserDefinedText9(String userDefinedText9)
    {
        super.setValue(USER_DEFINED_TEXT9, userDefinedText9);
    }

    public String getUserDefinedText10()
    {
        return (String) super.getValue(USER_DEFINED_TEXT10);
    }

    public void setUserDefinedText10(String userDefinedText10)
    {
        super.setValue(USER_DEFINED_TEXT10, userDefinedText10);
    }

    /**
     * The accessor names say description, but the key is ASSET_DESCRIPTION, so values are stored
     * under asset_description.
     */
    public String getDescription()
    {
        return (String) super.getValue(ASSET_DESCRIPTION);
    }

    public void setDescription(String description)
    {
        super.setValue(ASSET_DESCRIPTION, description);
    }

    /**
     * Manufacturer is referenced only by its int id.
     */
    public int getManufacturerId()
    {
        return super.getIntValue(MANUFACTURER_ID);
    }

    public void setManufacturerId(int manufacturerId)
    {
        super.setValue(MANUFACTURER_ID, manufacturerId);
    }

    /**
     * Model is plain text with no link to the manufacturer id.
     */
    public String getModel()
    {
        return  (String) super.getValue(MODEL);
    }

    public void setModel(String model)
    {
        super.setValue(MODEL, model);
    }

    /**
     * Supplier is referenced only by its int id.
     */
    public int getSupplierId()
    {
        return super.getIntValue(SUPPLIER_ID);
    }

    public void setSupplierId(int supplierId)
    {
        super.setValue(SUPPLIER_ID, supplierId);
    }

    /**
     * Checkout duration and lead time are plain ints; this code sets no unit or range on either
     * one.
     */
    public int getCheckOutDuration()
    {
        return super.getIntValue(CHECK_OUT_DURATION);
    }

    public void setCheckOutDuration(int checkOutDuration)
    {
        super.setValue(CHECK_OUT_DURATION, checkOutDuration);
    }

    public int getLeadTime()
    {
        return super.getIntValue(LEAD_TIME);
    }

    public void setLeadTime(int leadTime)
    {
        super.setValue(LEAD_TIME, leadTime);
    }

    public int getDepartmentId()
    {
        return super.getIntValue(DEPARTMENT_ID);
    }

    public void setDepartmentId(int departmentId)
    {
        super.setValue(DEPARTMENT_ID, departmentId);
    }

    /**
     * Condition is stored as an int id, the same kind of id that the condition lookup class holds
     * under condition_id.
     */
    public int getConditionId()
    {
        return super.getIntValue(CONDITION_ID);
    }

    public void setConditionId(int conditionId)
    {
        super.setValue(CONDITION_ID, conditionId);
    }

    /**
     * Last audit date is kept as a String; this code does no date parsing or formatting.
     */
    public String getLastAuditDate()
    {
        return (String) super.getValue(LAST_AUDIT_DATE);
    }

    public void setLastAuditDate(String lastAuditDate)
    {
        super.setValue(LAST_AUDIT_DATE, lastAuditDate);
    }

    /**
     * The guid is stored and returned exactly as given; nothing in this class generates or checks
     * it.
     */
    public String getGuid()
    {
        return (String) super.getValue(GUID);
    }

    public void setGuid(String guid)
    {
        super.setValue(GUID, guid);
    }

    /**
     * Sync status is an int with no range check in this class.
     */
    public int getSyncStatus()
    {
        return super.getIntValue(SYNC_STATUS);
    }

    public void setSyncStatus(int syncStatus)
    {
        super.setValue(SYNC_STATUS, syncStatus);
    }

    /**
     * ITEM_ID is an int key kept apart from the ITEM_NUMBER text column.
     */
    public int getItemId()
    {
        return super.getIntValue(ITEM_ID);
    }

    public void setItemId(int itemId)
    {
        super.setValue(ITEM_ID, itemId);
    }

    /**
     * Returns null, so this class reports no key-column names.
     */
    public Set<String> getKeyNames()
    {
        return null;
    }
}
