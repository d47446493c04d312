/*
 * Turns query objects into SQLite reads and writes on the shared DatabaseManager instance,
 * optionally cascading each one to associated tables. A select returns every row as a column-name
 * map and, for each select association, nests the matching rows of a linked table under that
 * table's name. Insert, update and delete first write the main table, then each association,
 * inside one transaction that is marked successful only if every step reported a row; a failure or
 * exception returns false, and endTransaction then ends the transaction without committing. With
 * multipleTransaction set, the caller owns the transaction and must call beginTransaction,
 * setTransactionSuccessful and endTransaction around these methods itself.
 */
package com.dorvidex.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.dorvidex.database.model.association.Association;
import com.dorvidex.database.model.association.DeleteAssociation;
import com.dorvidex.database.model.association.InsertAssociation;
import com.dorvidex.database.model.association.SelectAssociation;
import com.dorvidex.database.model.association.UpdateAssocaition;
import com.dorvidex.database.model.query.DeleteQuery;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.database.model.query.SelectQuery;
import com.dorvidex.database.model.query.UpdateQuery;

import java.sql.SQLTransactionRollbackException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBHelper {

	private final static String TAG = "DBHelper";

	private static final String INSERT_FAILED = "Insert failed in ";
	private static final String DELETED_FAILED = "Delete failed in ";
	private static final String UPDATED_FAILED = "Update failed in ";
	private static final String TABLE = " table";
	/**
	 * When true, the three update*Transaction helpers do nothing, so several insert, update or
	 * delete calls can share one transaction begun by the caller; the flag belongs to this
	 * DBHelper instance only.
	 */
	private boolean multipleTransaction = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ArrayList<HashMap<String, Object>> selectRecords(SelectQuery query) {
		ArrayList<Association> aodList = query.getAssociationList();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String[] cols = null;
		if (query.getColumns() != null) {
			cols = query.getColumns();
		} else {
			cols = getColumns(query.getTableName());
		}
		// SQLite limit clause in the form "offset, count"
		String limit = null;
		// A limit of zero or less means no limit, and the offset is then ignored. Example: offset
		// 20 and limit 10 give " 20, 10", which returns rows 21 to 30.
		if (query.getLimit() > 0) {
			limit = " " + query.getOffset() + ", " + query.getLimit();
		}

		Cursor cursor = DatabaseManager.getInstance().getRecords(query.isDistinct(), query.getTableName(), cols, query.getSelection(),
				query.getSelectionArgs(), query.getOrderBy(), limit);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Keys come from cols by position, so cols must list the columns in the order the
				// cursor returns them. Blobs stay byte arrays, and every other type, numbers
				// included, is read as a String.
				map.put(cols[i], cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i) : cursor.getString(i));
			}

			if (aodList != null) {
				for (int j = 0; j < aodList.size(); j++) {
					SelectAssociation aod = (SelectAssociation) aodList.get(j);
					// The parent row's value of the link field selects the child rows; that list,
					// empty when the value is null, is stored under the child table's name beside
					// the parent's own columns.
					ArrayList<HashMap<String, Object>> aodValList = getAssociationValue(aod, (String) map.get(aod.getAssociationTableField()));
					map.put(aod.getAssociationTableName(), aodValList);
				}
			}
			list.add(map);

		}
		cursor.close();
		return list;
	}

	public String[] getColumns(String tableName) {
		Cursor c = DatabaseManager.getInstance().getColumnNames(tableName);
		String[] cols = new String[c.getCount()];
		int i = 0;
		while (c.moveToNext()) {
			cols[i++] = c.getString(1);
		}
		c.close();
		return cols;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ArrayList<HashMap<String, Object>> getAssociationValue(SelectAssociation aod, String id) {
		ArrayList<HashMap<String, Object>> aodList = new ArrayList<HashMap<String, Object>>();
		// A parent row with no link value gets an empty list rather than a query run with a null
		// argument.
		if (id == null) {
			return aodList;
		}
		String tableName = aod.getAssociationTableName();
		String[] aodCols = getColumns(tableName);
		String selection = aod.getAssociationTableField() + "=?";
		String[] selectionArgs = new String[] { id };
		Cursor aodCursor = DatabaseManager.getInstance().getRecords(tableName, null, selection, selectionArgs);

		while (aodCursor.moveToNext()) {
			HashMap<String, Object> aodMap = new HashMap<String, Object>();
			for (int i = 0; i < aodCursor.getColumnCount(); i++) {
				aodMap.put(aodCols[i], aodCursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? aodCursor.getBlob(i) : aodCursor.getString(i));
			}
			aodList.add(aodMap);
		}
		aodCursor.close();
		return aodList;
	}

	public boolean insertRecord(InsertQuery query) {
		DatabaseManager dbManager = DatabaseManager.getInstance();
		String tableName = query.getTableName();
		HashMap<String, Object> valueHash = query.getValuesHash();
		ArrayList<Association> aodList = query.getAssociationList();
		// Built before the transaction and outside the try, so a value of an unsupported type
		// throws to the caller instead of producing a false result.
		ContentValues contentValues = getContentValues(valueHash);
		updateBeginTransaction();
		boolean result = true;
		try {
			long rowId = dbManager.insert(tableName, contentValues);
			if (rowId == -1) {
				// SQLiteDatabase.insert returns -1 on failure; throwing here skips
				// updateTransactionSuccessful, so the finally block ends the transaction without
				// committing.
				throw new SQLTransactionRollbackException(INSERT_FAILED + tableName + TABLE);
			} else {
				Log.d(TAG, query.getTableName() + " Insert Row Id: " + rowId);
			}

			if (aodList != null) {
				for (int i = 0; i < aodList.size(); i++) {
					InsertAssociation iod = (InsertAssociation) aodList.get(i);
					String aodTableName = iod.getAssociationTableName();
					String aodTableRegField = iod.getAssociationTableField();

					HashMap<String, Object> aodHash = iod.getValueHash();
					// Copies the parent's own value of the link field into the child row, so the
					// caller must put that field in the parent's values; the association's hash is
					// changed in place, and the generated row id is not used.
					aodHash.put(aodTableRegField, valueHash.get(aodTableRegField));
					rowId = dbManager.insert(aodTableName, getContentValues(aodHash));
					if (rowId == -1) {
						throw new SQLTransactionRollbackException(INSERT_FAILED + tableName);
					} else {
						Log.d(TAG, iod.getAssociationTableName() + " Insert Row Id: " + rowId);
					}
				}
			}
			updateTransactionSuccessful();

		} catch (SQLTransactionRollbackException e) {
			result = false;
			e.printStackTrace();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			updateEndTransaction();
		}
		return result;
	}

	public boolean updateRecords(UpdateQuery query) {
		DatabaseManager dbManager = DatabaseManager.getInstance();
		String tableName = query.getTableName();
		HashMap<String, Object> valueHash = query.getValuesHash();
		ArrayList<Association> aodList = query.getAssociationList();
		String whereClause = query.getWhereClause();
		String[] whereArgs = query.getWhereArgs();
		ContentValues contentValues = getContentValues(valueHash);
		updateBeginTransaction();
		boolean result = true;
		try {
			int rowsAffected = dbManager.update(tableName, contentValues, whereClause, whereArgs);
			// Zero matched rows counts as failure, so an update whose where clause matches nothing
			// is rolled back instead of succeeding silently.
			if (rowsAffected == 0) {
				throw new SQLTransactionRollbackException(UPDATED_FAILED + tableName + TABLE);
			} else {
				Log.d(TAG, query.getTableName() + " Update Rows Affected: " + rowsAffected);
			}

			if (aodList != null) {
				for (int i = 0; i < aodList.size(); i++) {
					UpdateAssocaition iod = (UpdateAssocaition) aodList.get(i);
					String aodTableName = iod.getAssociationTableName();
					String aodTableRegField = iod.getAssociationTableField();
					HashMap<String, Object> aodHash = iod.getValueHash();
					String selection = aodTableRegField + "=?";
					// Each associated table is matched on its link field against the value stored
					// in the association, not against values taken from the updated parent rows.
					String[] selectionArgs = new String[] { iod.getAssociationValue() };
					rowsAffected = dbManager.update(aodTableName, getContentValues(aodHash), selection, selectionArgs);
					if (rowsAffected == 0) {
						throw new SQLTransactionRollbackException(UPDATED_FAILED + aodTableName);
					} else {
						Log.d(TAG, iod.getAssociationTableName() + " Update Rows Affected: " + rowsAffected);
					}
				}
			}
			updateTransactionSuccessful();

		} catch (SQLTransactionRollbackException e) {
			result = false;
			e.printStackTrace();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			updateEndTransaction();
		}
		return result;
	}

	public boolean deleteRecords(DeleteQuery query) {
		DatabaseManager dbManager = DatabaseManager.getInstance();
		String tableName = query.getTableName();
		String whereClause = query.getWhereClause();
		String[] whereArgs = query.getWhereArgs();
		ArrayList<Association> aodList = query.getAssociationList();
		updateBeginTransaction();
		boolean result = true;
		try {

			int rowsAffected = dbManager.delete(tableName, whereClause, whereArgs);
			// As with update, deleting nothing is a failure; a child table with no matching rows
			// also undoes the parent delete made just before.
			if (rowsAffected == 0) {
				throw new SQLTransactionRollbackException(DELETED_FAILED + tableName + TABLE);
			} else {
				Log.d(TAG, query.getTableName() + " Delete Rows Affected: " + rowsAffected);
			}

			if (aodList != null) {
				for (int i = 0; i < aodList.size(); i++) {
					DeleteAssociation iod = (DeleteAssociation) aodList.get(i);
					String aodTableName = iod.getAssociationTableName();
					String selection = iod.getAssociationTableField() + "=?";
					String[] selectionArgs = new String[] { iod.getAssociationValue() };
					rowsAffected = dbManager.delete(aodTableName, selection, selectionArgs);
					if (rowsAffected == 0) {
						throw new SQLTransactionRollbackException(DELETED_FAILED + aodTableName);
					} else {
						Log.d(TAG, iod.getAssociationTableName() + " Delete Rows Affected: " + rowsAffected);
					}
				}
			}
			updateTransactionSuccessful();
		} catch (SQLTransactionRollbackException e) {
			result = false;
			e.printStackTrace();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			updateEndTransaction();
		}
		return result;

	}

	/**
	 * Dispatches each value to the typed ContentValues overload: Integer, Boolean, byte[] and
	 * Float keep their type, and anything else is cast to String, so values must be one of these,
	 * a String or null; a Long, for example, fails the cast.
	 */
	private ContentValues getContentValues(HashMap<String, Object> valueHash) {
		ContentValues contentValues = new ContentValues();
		for (Map.Entry<String, Object> entry : valueHash.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			if (obj instanceof Integer) {
				contentValues.put(key, (Integer) obj);
			}

			else if (obj instanceof Boolean) {
				contentValues.put(key, (Boolean) obj);
			}

			else if (obj instanceof byte[]) {
				contentValues.put(key, (byte[]) obj);
			}

			else if (obj instanceof Float) {
				contentValues.put(key, (Float) obj);
			}

			else {
				contentValues.put(key, (String) obj);
			}
		}
		return contentValues;
	}

	/**
	 * These three wrappers act only when no caller-managed transaction is in use; the log lines
	 * show which steps actually ran.
	 */
	private void updateBeginTransaction() {
		if (!multipleTransaction) {
			Log.d(TAG, "Begin Transaction");
			beginTransaction();
		}
	}

	private void updateEndTransaction() {
		if (!multipleTransaction) {
			Log.d(TAG, "End Transaction");
			endTransaction();
		}
	}

	private void updateTransactionSuccessful() {
		if (!multipleTransaction) {
			Log.d(TAG, "Transaction Successful");
			setTransactionSuccessful();
		}
	}

	public boolean isMultipleTransaction() {
		return multipleTransaction;
	}

	/**
	 * While true, the write methods never commit or end anything themselves, so after a false
	 * result the caller should skip setTransactionSuccessful to have its own endTransaction roll
	 * back.
	 */
	public void setMultipleTransaction(boolean multipleTransaction) {
		this.multipleTransaction = multipleTransaction;
	}

	/**
	 * Entry points for the caller-managed transaction: begin, mark successful only if every call
	 * returned true, then always end.
	 */
	public void beginTransaction() {
		DatabaseManager.getInstance().beginTransaction();
	}

	public void endTransaction() {
		DatabaseManager.getInstance().endTransaction();
	}

	public void setTransactionSuccessful() {
		DatabaseManager.getInstance().setTransactionSuccessful();
	}

	/**
	 * Passes straight through to rawQuery; the caller must close the returned cursor.
	 */
	public Cursor executeRawQuery(String query, String[] selectionArgs) {
		return DatabaseManager.getInstance().executeRawQuery(query, selectionArgs);
	}
}
