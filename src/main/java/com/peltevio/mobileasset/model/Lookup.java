/*
 * Serializable description of a lookup query. It holds the table, the fields to list, the primary
 * fields, captions, a where condition with its arguments, a search term and a row limit, plus
 * flags for create permission, distinct rows, custom-field lookups and grant-asset lookups. Every
 * member is a String, String array, ArrayList of String, int or boolean, so default serialization
 * covers the whole object.
 */
package com.peltevio.mobileasset.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Lookup implements Serializable {
	
	private String title;
	private String tableName;
	/**
	 * The array setters keep the caller's array reference rather than a copy, so later changes to
	 * that array show through these getters.
	 */
	private String[] listFields;
	private String[] primaryFields;
	private String[] fieldCaptions;
	/**
	 * The condition text and its arguments are stored separately and are never combined here.
	 */
	private String whereCondition;
	private String[] whereArgs;
	private String searchTerm;
	/**
	 * Both lists stay null until set, and nothing here keeps them the same length.
	 */
	private ArrayList<String> databaseValues;
	private ArrayList<String> userValues;
	
	/**
	 * Defaults to 0 when never set.
	 */
	private int limit;
	private boolean createPermission;
	/**
	 * Both special lookup flags start false. The createPermission and distinct fields are also
	 * false while unset.
	 */
	private boolean customFieldLookup = false;

	private String[] requiredColumns;
	
	private boolean distinct;
	private boolean grantAssetLookup = false;
	
	
	public boolean isGrantAssetLookup() {
		return grantAssetLookup;
	}

	public void setGrantAssetLookup(boolean grantAssetLookup) {
		this.grantAssetLookup = grantAssetLookup;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String[] getListFields() {
		return listFields;
	}
	
	public String[] getPrimaryFields() {
		return primaryFields;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public void setListFields(String[] listFields) {
		this.listFields = listFields;
	}
	
	public void setPrimaryFields(String[] primaryFields) {
		this.primaryFields = primaryFields;
	}

	public String[] getFieldCaptions() {
		return fieldCaptions;
	}

	public void setFieldCaptions(String[] fieldCaptions) {
		this.fieldCaptions = fieldCaptions;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean hasCreatePermission() {
		return createPermission;
	}

	public void setCreatePermission(boolean createPermission) {
		this.createPermission = createPermission;
	}

	public String getWhereCondition() {
		return whereCondition;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public void setWhereCondition(String whereCondition) {
		this.whereCondition = whereCondition;
	}

	public void setWhereArgs(String[] whereArgs) {
		this.whereArgs = whereArgs;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public boolean isCustomFieldLookup() {
		return customFieldLookup;
	}

	public ArrayList<String> getDatabaseValues() {
		return databaseValues;
	}

	public ArrayList<String> getUserValues() {
		return userValues;
	}

	public void setCustomFieldLookup(boolean customFieldLookup) {
		this.customFieldLookup = customFieldLookup;
	}

	public void setDatabaseValues(ArrayList<String> databaseValues) {
		this.databaseValues = databaseValues;
	}

	public void setUserValues(ArrayList<String> userValues) {
		this.userValues = userValues;
	}

	public String[] getRequiredColumns() {
		return requiredColumns;
	}

	public void setRequiredColumns(String[] requiredColumns) {
		this.requiredColumns = requiredColumns;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
}
