/*
 * Serializable pair of a filter id and name with plain getters and setters; the id defaults to 0
 * and the name to null.
 */
package com.peltevio.mobileasset.model;

import java.io.Serializable;

public class MobileFilter implements Serializable {
	private int filterId;
	private String filterName;
	
	public int getFilterId() {
		return filterId;
	}
	public String getFilterName() {
		return filterName;
	}
	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}	
}
