package com.peltevio.mobileasset.model;

import java.util.ArrayList;

/**
 * A plain holder that is not backed by CoreObject. Date and Time are raw Strings, and the list is
 * null until set.
 */
public class GrantAuditData {

	String         Date;
	String         Time;
	ArrayList<GrantItem> grantItemList;
	/**
	 * @return the date
	 */
	public String getDate() {
		return Date;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		Date = date;
	}
	/**
	 * @return the time
	 */
	public String getTime() {
		return Time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		Time = time;
	}
	/**
	 * @return the grantItemList
	 */
	public ArrayList<GrantItem> getGrantItemList() {
		// Returns the list itself, so changes made by the caller write into this object.
		return grantItemList;
	}
	/**
	 * @param grantItemList the grantItemList to set
	 */
	public void setGrantItemList(ArrayList<GrantItem> grantItemList) {
		// The list is stored by reference, not copied, and it may be null.
		this.grantItemList = grantItemList;
	}
}
