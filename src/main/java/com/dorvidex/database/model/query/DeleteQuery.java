/*
 * Holds the where clause and its arguments for a delete, beside the table name and associations it
 * inherits from Query; both stay null until set.
 */
package com.dorvidex.database.model.query;

/**
 * A delete for DBHelper.deleteRecords. Its associations are DeleteAssociations.
 */
public class DeleteQuery extends Query {

	private String whereClause;
	private String[] whereArgs;

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public void setWhereArgs(String[] whereArgs) {
		this.whereArgs = whereArgs;
	}
}
