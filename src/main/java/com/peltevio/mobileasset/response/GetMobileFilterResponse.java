package com.peltevio.mobileasset.response;

import com.peltevio.mobileasset.model.MobileFilter;

import java.util.ArrayList;

/**
 * POJO class for holding GetMobileFilter response details.
 */
public class GetMobileFilterResponse extends BaseResponse {
	private ArrayList<MobileFilter> filterList;

	/**
	 * Gets the filterList from this GetMobileFilterResponse instance
	 * 
	 * @return list of MobileFilter objects
	 */
	public ArrayList<MobileFilter> getFilterList() {
		return filterList;
	}

	/**
	 * Sets the filterList object of this GetMobileFilterResponse instance
	 * 
	 * @param filterList
	 *            the filterList to set
	 */
	public void setFilterList(ArrayList<MobileFilter> filterList) {
		this.filterList = filterList;
	}

	/**
	 * 
	 * Adds a filter to the filterList of this GetMobileFilterResponse,
	 * creating the list if needed
	 * 
	 * @param filter
	 *            filter to be added
	 */
	public void addFilterList(MobileFilter filter) {
		// The list is created lazily, so getFilterList returns null until either this method or
		// setFilterList is called.
		if (filterList == null) {
			filterList = new ArrayList<MobileFilter>();
		}
		// After setFilterList, this appends to the caller's own list; a null filter is added as a
		// null element.
		filterList.add(filter);

	}
}
