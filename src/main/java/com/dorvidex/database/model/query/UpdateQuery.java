package com.dorvidex.database.model.query;

import java.util.HashMap;

/**
 * An update for DBHelper.updateRecords: the new values and the rows they go to. Its associations are
 * UpdateAssocaitions.
 */
public class UpdateQuery extends Query {

	private HashMap<String, Object> valuesHash;
	private String whereClause;
	private String[] whereArgs;

	public HashMap<String, Object> getValuesHash() {
		return valuesHash;
	}

	public void setValuesHash(HashMap<String, Object> valuesHash) {
		this.valuesHash = valuesHash;
	}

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
