package com.dorvidex.database.model.association;

/**
 * A second table handled together with a query's table, linked to it by one field of the same name.
 */
public class Association {

	private String associationTableName;
	private String associationTableField;

	public String getAssociationTableName() {
		return associationTableName;
	}

	public void setAssociationTableName(String associationTableName) {
		this.associationTableName = associationTableName;
	}

	public String getAssociationTableField() {
		return associationTableField;
	}

	public void setAssociationTableField(String associationTableField) {
		this.associationTableField = associationTableField;
	}
}
