/*
 * Holds a Query with a string identifier. Both fields start null and are set only through the
 * setters, which check nothing.
 */
package com.peltevio.mobileasset.request;

import com.dorvidex.database.model.query.Query;

public class DatabaseRequest {
	private String identifier;
	private Query query;

	public String getIdentifier() {
		return identifier;
	}
	public Query getQuery() {
		return query;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public void setQuery(Query query) {
		this.query = query;
	}
}
