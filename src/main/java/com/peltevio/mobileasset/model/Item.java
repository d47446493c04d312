/*
 * Models an inventory item as keyed values in the inherited CoreObject store. Typed getters and
 * setters cover the ids, number, description, class, category, model, checkout duration, supplier,
 * lead time, guid and sync status. Supplier number and manufacturer name go through the separate
 * meta accessors instead, so they sit apart from the other keys.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Item extends CoreObject {
	
	public static final String TABLE_NAME = "items";
	/**
	 * Key names under which each value is stored and read; a getter finds only what a setter wrote
	 * under the same constant.
	 */
	public static final String ITEM_ID = "item_id", ITEM_NUMBER = "item_number", ITEM_DESCRIPTION = "item_description";
	public static final String CLASS = "class", CATEGORY = "category";
	public static final String MANUFACTURER_ID = "manufacturer_id", MANUFACTURER_NAME = "manufacturer_name";
	public static final String MODEL_NO = "model_no";
	/**
	 * Read and written as an int through getIntValue; this class does not fix a unit for it.
	 */
	public static final String CHECK_OUT_DURATION = "check_out_duration";
	public static final String SUPPLIER_ID = "supplier_id", SUPPLIER_NUMBER = "supplier_number";
	public static final String LEAD_TIME = "lead_time";	
	public static final String GUID = "guid", SYNC_STATUS = "sync_status";
	
	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	public int getItemId(){
		return getIntValue(ITEM_ID);
	}
	
	public void setItemId(int id){
		setValue(ITEM_ID, id);
	}

	public String getItemNumber(){
		return (String) getValue(ITEM_NUMBER);
	}
	
	public void setItemNumber(String number){
		setValue(ITEM_NUMBER, number);
	}
	
	public String getItemDescription(){
		return (String) getValue(ITEM_DESCRIPTION);
	}
	
	public void setItemDescription(String description){
		setValue(ITEM_DESCRIPTION, description);
	}
	
	public String getItemClass(){
		return (String) getValue(CLASS);
	}
	
	public void setItemClass(String className){
		setValue(CLASS, className);
	}
	
	public String getCategory(){
		return (String) getValue(CATEGORY);
	}
	
	public void setCategory(String category){
		setValue(CATEGORY, category);
	}
	
	/**
	 * Only the numeric manufacturer id is a regular keyed value; the name is kept through
	 * setMetaValue further down.
	 */
	public int getManufacturerId(){
		return getIntValue(MANUFACTURER_ID);
	}
	
	public void setManufacturerId(int id){
		setValue(MANUFACTURER_ID, id);
	}
	
	public String getModelNumber(){
		return (String) getValue(MODEL_NO);
	}
	
	public void setModelNumber(String model){
		setValue(MODEL_NO, model);
	}
	
	public int getCheckOutDuration(){
		return getIntValue(CHECK_OUT_DURATION);
	}
	
	public void setCheckOutDuration(int duration){
		setValue(CHECK_OUT_DURATION, duration);
	}
	
	public int getSupplierId(){
		return getIntValue(SUPPLIER_ID);
	}
	
	public void setSupplierId(int id){
		setValue(SUPPLIER_ID, id);
	}
	
	public int getLeadTime(){
		return getIntValue(LEAD_TIME);
	}
	
	public void setLeadTime(int leadTime){
		setValue(LEAD_TIME, leadTime);
	}
	
	public String getGuid(){
		return (String) getValue(GUID);
	}
	
	public void setGuid(String guid){
		setValue(GUID, guid);
	}

	public int getSyncStatus(){
		return getIntValue(SYNC_STATUS);
	}
	
	public void setSyncStatus(int status){
		setValue(SYNC_STATUS, status);
	}
	
	/**
	 * Uses setMetaValue rather than setValue, so the supplier number lives with the meta values
	 * and must be read back with getMetaStringValue, not getValue.
	 */
	public void setSupplierNumber(String supplierNumber){
		setMetaValue(SUPPLIER_NUMBER, supplierNumber);
	}
	
	public String getSupplierNumber(){
		return getMetaStringValue(SUPPLIER_NUMBER);
	}
	
	public void setManufacturerName(String manufacturerName){
		setMetaValue(MANUFACTURER_NAME, manufacturerName);
	}
	
	public String getManufacturerName(){
		return getMetaStringValue(MANUFACTURER_NAME);
	}

}
