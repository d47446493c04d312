package com.dorvidex.database.model.association;

import java.util.HashMap;

/**
 * New values for the association table's rows whose field equals the association value.
 */
public class UpdateAssocaition extends Association {

	private HashMap<String, Object> valueHash;
	private String associationValue;

	public HashMap<String, Object> getValueHash() {
		return valueHash;
	}

	public String getAssociationValue() {
		return associationValue;
	}

	public void setValueHash(HashMap<String, Object> valueHash) {
		this.valueHash = valueHash;
	}

	public void setAssociationValue(String associationValue) {
		this.associationValue = associationValue;
	}
}
