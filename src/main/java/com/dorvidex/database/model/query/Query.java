package com.dorvidex.database.model.query;

import com.dorvidex.database.model.association.Association;

import java.util.ArrayList;

/**
 * The table a DBHelper call works on, and the association tables handled with it. The association
 * list stays null until one is added.
 */
public class Query {

	private String tableName;
	private ArrayList<Association> associationList;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public ArrayList<Association> getAssociationList() {
		return associationList;
	}

	public void setAssociationList(ArrayList<Association> associationList) {
		this.associationList = associationList;
	}

	public void addAssociation(Association association) {
		if (associationList == null) {
			associationList = new ArrayList<Association>();
		}
		associationList.add(association);
	}
}
