/*
 * Holds eight strings for one checked-out asset line. Each stays null until its setter runs, and
 * its getter returns it unchanged.
 */
package com.peltevio.mobileasset.print;

/**
 * One asset line of a check-out receipt. Either the customer pair or the employee pair is filled;
 * the other stays null.
 */
public class CheckoutReceiptInfo {

    private String assetTag;
    /**
     * Independent of assetTag; either one can be null while the other is set.
     */
    private String serialNo;
    private String assetDescription;
    /**
     * The setters do not enforce the either-or rule: setting both the customer pair and the
     * employee pair stores both.
     */
    private String customerNumber;
    private String customerName;
    private String employeeNumber;
    private String employeeName;
    /**
     * Kept as text rather than a date, so whatever string the caller formatted is stored and
     * returned as given.
     */
    private String dueDate;

    public String getAssetTag() {
        return assetTag;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getAssetDescription() {
        return assetDescription;
    }

    public void setAssetDescription(String assetDescription) {
        this.assetDescription = assetDescription;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
}
