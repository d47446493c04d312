package com.dorvidex.database.model.query;

import java.util.HashMap;

/**
 * An insert for DBHelper.insertRecord: column name to value. Its associations are InsertAssociations.
 */
public class InsertQuery extends Query {

	private HashMap<String, Object> valuesHash;

	public HashMap<String, Object> getValuesHash() {
		return valuesHash;
	}

	public void setValuesHash(HashMap<String, Object> valuesHash) {
		this.valuesHash = valuesHash;
	}
}
