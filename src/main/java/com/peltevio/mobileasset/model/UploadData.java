/*
 * Collects the model objects for one upload, with one ArrayList per type. Each list starts null:
 * an add method creates it on first use and appends, while a setter replaces it with the reference
 * it is given. Getters return the held list itself, so a caller that edits the returned list edits
 * this object, and a type that was never added or set returns null rather than an empty list. The
 * signature methods also write verbose log lines through Logger.
 */
package com.peltevio.mobileasset.model;

import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;

public class UploadData 
{
	/**
	 * Log tag that the signature methods pass to Logger.v.
	 */
	private static final String TAG = "UploadData";
	
	/**
	 * No constructor initialises these fields, so each list stays null until its setter or add
	 * method runs.
	 */
	private ArrayList<AssetEditHistory> assetEditHistoryList;
	private ArrayList<Customer>         customerList;
	private ArrayList<Department>       departmentList;
	private ArrayList<Item>       		itemList;
	private ArrayList<Location>         locationList;
	private ArrayList<Note>             noteList;
	private ArrayList<Signature> 		signatureList;
	private ArrayList<Supplier>         supplierList;
	private ArrayList<Trans>            transactionList;
	
	/**
	 * The field is named pictureList but holds AssetPicture objects and is filled by
	 * addAssetPicture.
	 */
	private ArrayList<AssetPicture> pictureList;
	private ArrayList<Manufacturer> manufacturerList;
	private ArrayList<DcfValue> dcfValueList;
	private ArrayList<Employee> employeeList;
	private ArrayList<MaintenanceType> maintenanceTypeList; 
	private ArrayList<GrantAudit> grantAuditList;
	
	/**
	 * Returns the stored reference, or null if nothing was set or added for this type, so callers
	 * must check for null before iterating.
	 */
	public ArrayList<AssetEditHistory> getAssetEditHistoryList() {
		return assetEditHistoryList;
	}
	public ArrayList<Customer> getCustomerList () {
		return customerList;
	}
	public ArrayList<Department> getDepartmentList () {
		return departmentList;
	}
	public ArrayList<Item> getItemList () {
		return itemList;
	}
	public ArrayList<Location> getLocationList () {
		return locationList;
	}
	public ArrayList<Note> getNoteList () {
		return noteList;
	}
	public ArrayList<Signature> getSignatureList () {
		Logger.v(TAG, "getSignatureList");
		return signatureList;
	}
	public ArrayList<Supplier> getSupplierList () {
		return supplierList;
	}
	/**
	 * Trans objects are exposed as the transaction list and filled by addTransaction.
	 */
	public ArrayList<Trans> getTransactionList () {
		return transactionList;
	}
	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show up here. Passing null clears the type, and the next add then starts a fresh list.
	 */
	public void setAssetEditHistoryList(ArrayList<AssetEditHistory> assetEditHistoryList) {
		this.assetEditHistoryList = assetEditHistoryList;
	}
	public void setCustomerList (ArrayList<Customer> customerList) {
		this.customerList = customerList;
	}
	public void setDepartmentList (ArrayList<Department> departmentList) {
		this.departmentList = departmentList;
	}
	public void setItemList (ArrayList<Item> itemList) {
		this.itemList = itemList;
	}
	public void setLocationList (ArrayList<Location> locationList) {
		this.locationList = locationList;
	}
	public void setNoteList (ArrayList<Note> noteList) {
		this.noteList = noteList;
	}
	/**
	 * Writes a verbose log line before storing the reference.
	 */
	public void setSignatureList(ArrayList<Signature> signatureList) {
		Logger.v(TAG, "getSignatureList");
		this.signatureList = signatureList;
	}
	public void setSupplierList (ArrayList<Supplier> supplierList) {
		this.supplierList = supplierList;
	}
	public void setTransactionList (ArrayList<Trans> transactionList) {
		this.transactionList = transactionList;
	}
	public ArrayList<AssetPicture> getPictureList() {
		return pictureList;
	}
	public void setPictureList(ArrayList<AssetPicture> pictureList) {
		this.pictureList = pictureList;
	}
	public ArrayList<Manufacturer> getManufacturerList() {
		return manufacturerList;
	}
	public void setManufacturerList(ArrayList<Manufacturer> manufacturerList) {
		this.manufacturerList = manufacturerList;
	}
	public ArrayList<DcfValue> getDcfValueList() {
		return dcfValueList;
	}
	public void setDcfValueList(ArrayList<DcfValue> dcfValueList) {
		this.dcfValueList = dcfValueList;
	}
	public ArrayList<Employee> getEmployeeList() {
		return employeeList;
	}
	public void setEmployeeList(ArrayList<Employee> employeeList) {
		this.employeeList = employeeList;
	}
	public ArrayList<MaintenanceType> getMaintenanceTypeList() {
		return maintenanceTypeList;
	}
	public void setMaintenanceTypeList(ArrayList<MaintenanceType> maintenanceTypeList) {
		this.maintenanceTypeList = maintenanceTypeList;
	}
	public ArrayList<GrantAudit> getGrantAuditList() {
		return grantAuditList;
	}
	public void setGrantAuditList(ArrayList<GrantAudit> grantAuditList) {
		this.grantAuditList = grantAuditList;
	}
	/**
	 * Creates the list on the first add, then appends. Duplicates and null elements are accepted,
	 * because ArrayList.add allows both.
	 */
	public void addAssetEditHistory(AssetEditHistory assetEditHistory) {
		if ( assetEditHistoryList == null ) {
			assetEditHistoryList = new ArrayList<AssetEditHistory>();
		}
		assetEditHistoryList.add( assetEditHistory );
	}
	public void addCustomer (Customer customer) {
		if ( customerList == null ) {
			customerList = new ArrayList<Customer>();
		}
		customerList.add( customer );
	}
	public void addDepartment (Department department) {
		if ( departmentList == null ) {
			departmentList = new ArrayList<Department>();
		}
		departmentList.add( department );
	}
	public void addItem (Item item) {
		if ( itemList == null ) {
			itemList = new ArrayList<Item>();
		}
		itemList.add( item );
	}
	public void addLocation (Location location) {
		if ( locationList == null ) {
			locationList = new ArrayList<Location>();
		}
		locationList.add( location );
	}
	public void addNote (Note note) {
		if ( noteList == null ) {
			noteList = new ArrayList<Note>();
		}
		noteList.add( note );
	}
	/**
	 * Creates the list on first use like the other add methods, and also writes a verbose log line
	 * on every call.
	 */
	public void addSignature (Signature signature) {
		Logger.v(TAG, "addSignature");
		if ( signatureList == null ) {
			signatureList = new ArrayList<Signature>();
		}
		signatureList.add( signature );
	}
	public void addSupplier (Supplier supplier) {
		if ( supplierList == null ) {
			supplierList = new ArrayList<Supplier>();
		}
		supplierList.add( supplier );
	}
	public void addTransaction (Trans trans) {
		if ( transactionList == null ) {
			transactionList = new ArrayList<Trans>();
		}
		transactionList.add( trans );
	}
	/**
	 * Appends to pictureList; the method is named after AssetPicture, not after the field.
	 */
	public void addAssetPicture(AssetPicture assetPicture) {
		if ( pictureList == null ) {
			pictureList = new ArrayList<AssetPicture>();
		}
		pictureList.add( assetPicture );
	}
	public void addManufacturer(Manufacturer manufacturer) {
		if ( manufacturerList == null ) {
			manufacturerList = new ArrayList<Manufacturer>();
		}
		manufacturerList.add( manufacturer );
	}
	public void addDcfValue(DcfValue dcfValue) {
		if ( dcfValueList == null ) {
			dcfValueList = new ArrayList<DcfValue>();
		}
		dcfValueList.add( dcfValue );
	}
	public void addEmployee(Employee employee) {
		if ( employeeList == null ) {
			employeeList = new ArrayList<Employee>();
		}
		employeeList.add( employee );
	}
	/**
	 * Creates the grant audit list on the first add; later appends keep their order because
	 * ArrayList preserves insertion order.
	 */
	public void addGrantAudit(GrantAudit grantAudit) {
		if ( grantAuditList == null ) {
			grantAuditList = new ArrayList<GrantAudit>();
		}
		grantAuditList.add( grantAudit );
	}
	/**
	 * Like the other add methods, this appends to whatever list is held, including one a caller
	 * passed to the setter, so that caller's list grows too.
	 */
	public void addMaintenanceType(MaintenanceType maintenanceType) {
		if ( maintenanceTypeList == null ) {
			maintenanceTypeList = new ArrayList<MaintenanceType>();
		}
		maintenanceTypeList.add( maintenanceType );
	}
}
