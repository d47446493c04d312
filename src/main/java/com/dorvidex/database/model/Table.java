package com.dorvidex.database.model;

/**
 * A table that DatabaseManager.init(Context, ArrayList, String, int) creates, and drops on upgrade.
 */
public class Table {

	private String tableName;
	private String createQuery;

	public Table(String tableName, String createQuery) {
		this.tableName = tableName;
		this.createQuery = createQuery;
	}

	public String getTableName() {
		return tableName;
	}

	public String getCreateQuery() {
		return createQuery;
	}
}
