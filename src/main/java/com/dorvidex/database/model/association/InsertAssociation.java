package com.dorvidex.database.model.association;

import java.util.HashMap;

/**
 * A row inserted with the parent row; DBHelper copies the parent's value of the field into it.
 */
public class InsertAssociation extends Association {

	private HashMap<String, Object> valueHash;

	public HashMap<String, Object> getValueHash() {
		return valueHash;
	}

	public void setValueHash(HashMap<String, Object> valueHash) {
		this.valueHash = valueHash;
	}
}
