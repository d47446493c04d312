/*
 * Pairs a string identifier and a SelectQuery with a list of result rows, each row a map keyed by
 * string. All fields stay null until set.
 */
package com.peltevio.mobileasset.response;

import com.dorvidex.database.model.query.SelectQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseResponse {
	private String identifier;
    /**
     * This field holds the whole row list despite its name. It is reached only through getRecords
     * and setRecords, which return and store this same reference.
     */
    private ArrayList<HashMap<String, Object>> hashMap;
    private SelectQuery query;
    
    public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public ArrayList<HashMap<String, Object>> getRecords() {
		return hashMap;
	}
	public void setRecords(ArrayList<HashMap<String, Object>> hashMap) {
		this.hashMap = hashMap;
	}
	public void setQuery(SelectQuery query) {
		this.query = query;
	}
	public SelectQuery getQuery() {
		return this.query;
	}
}
