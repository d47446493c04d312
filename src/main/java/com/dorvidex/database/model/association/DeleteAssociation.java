package com.dorvidex.database.model.association;

/**
 * Deletes the association table's rows whose field equals the association value.
 */
public class DeleteAssociation extends Association {

	private String associationValue;

	public String getAssociationValue() {
		return associationValue;
	}

	public void setAssociationValue(String associationValue) {
		this.associationValue = associationValue;
	}
}
