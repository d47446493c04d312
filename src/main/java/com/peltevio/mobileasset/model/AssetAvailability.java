/*
 * Holds one row of the asset availability table as a CoreObject. Each getter and setter reads or
 * writes the inherited value store under one of the column-name constants below. Each accessor
 * pair shares one key, so a getter returns whatever its paired setter last stored under that
 * constant.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class AssetAvailability extends CoreObject
{
    /**
     * Each column name also serves as the key passed to setValue and getValue, so changing a
     * constant changes which stored value the matching accessors touch.
     */
    public static final String TABLE_NAME = "asset_availability";
    public static final String RECORD_ID = "rec_id";
    public static final String ASSET_ID = "asset_id";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String EMPLOYEE_ID = "employee_id";
    public static final String NA_REASON_ID = "na_reason_id";
    public static final String RESERVATION_ID = "reservation_id";
    public static final String RESERVATION_NUMBER = "reservation_number";

    public int getRecordId()
    {
        return super.getIntValue(RECORD_ID);
    }

    public void setRecordId(int recId)
    {
        super.setValue(RECORD_ID, recId);
    }

    public int getAssetId()
    {
        return super.getIntValue(ASSET_ID);
    }

    public void setAssetId(int assetId)
    {
        super.setValue(ASSET_ID, assetId);
    }

    public long getStartDate()
    {
        // The stored value is cast to Long and unboxed, so it must be a non-null Long; a null or
        // any other type makes this line throw.
        return (long) super.getValue(START_DATE);
    }

    public void setStartDate(String startDate)
    {
        super.setValue(START_DATE, startDate);
    }

    public long getEndDate()
    {
        // This is the same cast as in getStartDate: only a non-null Long stored under END_DATE
        // reads back without an exception.
        return (long) super.getValue(END_DATE);
    }

    public void setEndDate(String endDate)
    {
        super.setValue(END_DATE, endDate);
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

    public int getNaReasonId()
    {
        return super.getIntValue(NA_REASON_ID);
    }

    public void setNaReasonId(int naReasonId)
    {
        super.setValue(NA_REASON_ID, naReasonId);
    }

    public int getReservationId()
    {
        return super.getIntValue(RESERVATION_ID);
    }

    public void setReservationId(int reservationId)
    {
        super.setValue(RESERVATION_ID, reservationId);
    }

    /**
     * The cast needs the value under RESERVATION_NUMBER to be a String or null; any other stored
     * type throws ClassCastException.
     */
    public String getReservationNumber()
    {
        return (String) super.getValue(RESERVATION_NUMBER);
    }

    public void setReservationNumber(String reservationNumber)
    {
        super.setValue(RESERVATION_NUMBER, reservationNumber);
    }

    /**
     * Returns null rather than a set, so callers get no key-column names from this class.
     */
    public Set<String> getKeyNames()
    {
        return null;
    }

}
