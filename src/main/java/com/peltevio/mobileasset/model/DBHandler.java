/*
 * Data-access layer for the app's local database. Each method builds a select, insert, update or
 * delete query object (or raw SQL) and runs it through a DBHelper. Result rows arrive as maps from
 * column name to value and become model objects through setDictionary; model objects go back into
 * maps through getDictionary. Single-record lookups mostly return the first matching row or null,
 * and list lookups mostly return an empty list. Several updates load the full row, change one
 * field, then write every column back by primary key. Access checks combine the current user's id,
 * found from stored login preferences, with the user's site list and an asset's location.
 */
package com.peltevio.mobileasset.model;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.DeleteQuery;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.database.model.query.SelectQuery;
import com.dorvidex.database.model.query.UpdateQuery;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.util.WASPEncrytionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Used as a process-wide singleton that keeps no per-query state. Each method creates its own
 * DBHelper unless the caller passes one in, which lets several writes of one operation go through
 * the same helper instance.
 */
public class DBHandler {
	private static final String TAG = "DBHandler";
	/**
	 * Filled by getInstance on first use and then kept for the life of the process.
	 */
	private static DBHandler instance = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards. The private
	 * constructor below stops other classes from making more.
	 */
	public static DBHandler getInstance() {
		if (instance == null) {
			instance = new DBHandler();
		}
		return instance;
	}

	private DBHandler() {
	}

	/**
	 * Inserts the asset's full column map into assets and returns the helper's success flag.
	 * Nothing is logged on failure.
	 */
	public boolean insertAsset(Asset assetObj) {

		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("assets");

		insertQuery.setValuesHash(assetObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		return resultStatus;

	}

	/**
	 * Uses the caller's helper so this insert can share it with the other writes of one operation.
	 * On failure the picture's column map is logged, which shows the values that were rejected.
	 */
	public boolean insertAssetPicture(AssetPicture assetPictureObj,
			DBHelper dbhandlerObj) {

		boolean resultStatus = false;

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("asset_picture");

		insertQuery.setValuesHash(assetPictureObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		if (!resultStatus) {

			Logger.e(TAG, "AssetPicture: "
					+ assetPictureObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Inserts one manufacturer row with its own helper and returns the helper's flag.
	 */
	public boolean insertManufacturer(Manufacturer manufacturerObj) {

		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("manufacturers");

		insertQuery.setValuesHash(manufacturerObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		return resultStatus;

	}

	/**
	 * Inserts one site row with its own helper and returns the helper's flag.
	 */
	public boolean insertSite(Site siteObj) {

		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("sites");

		insertQuery.setValuesHash(siteObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		return resultStatus;

	}

	/**
	 * Loads the signature row with the lowest id, writes the same values back to that row, and
	 * returns the id. By getMinId that id is zero or negative, or 0 when every id is positive. A
	 * row with that id must exist, because getSignature returns null when nothing matches and its
	 * dictionary is read directly. On failure the condition, args and values are logged, and the
	 * fixed fallback id assigned below is returned instead.
	 */
	public int updateSignature(Bitmap image) {
		int signature_id = 0;
		DBHelper dbhandlerObj = new DBHelper();

		signature_id = DBHandler.getInstance().getMinId("signature",
				"signature_id");

		Signature signature = DBHandler.getInstance()
				.getSignature(signature_id);
		Log.d(TAG, "Signature id=" + signature_id);
		Log.d(TAG, "Signature =" + signature);

		// The id is bound as text through a placeholder, as in every keyed query in this class.
		String[] whereArgs = new String[] { "" + signature_id };

		UpdateQuery updateQuery = new UpdateQuery();

		updateQuery.setTableName("signature");

		updateQuery.setValuesHash(signature.getDictionary());

		updateQuery.setWhereClause("signature_id=?");

		updateQuery.setWhereArgs(whereArgs);

		boolean resultStatus = dbhandlerObj.updateRecords(updateQuery);

		if (!resultStatus) {

			Logger.e(TAG,
					"WhereCondition: "
							+ "signature_id=?");
			
			Logger.e(TAG, "WhereArgs");
			
			Utils.logStringArray(TAG, whereArgs, Log.ERROR);

			Logger.e(TAG, "Signature: "
					+ signature.getDictionary());

			signature_id = 3456;

		}

		return signature_id;
	}

	/**
	 * Writes the Site's column map into the sites table exactly as insertSite does.
	 */
	public boolean insertLocation(Site siteObj) {
		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("sites");

		insertQuery.setValuesHash(siteObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		return resultStatus;
	}

	/**
	 * Same insert as insertAssetPicture, but it creates its own helper and logs nothing on
	 * failure.
	 */
	public boolean insertPicture(AssetPicture assetPictureObj) {

		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("asset_picture");

		insertQuery.setValuesHash(assetPictureObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		return resultStatus;

	}

	/**
	 * Loads the full asset row, replaces only the transact-as-whole value, and writes every column
	 * back by asset_id. The asset must exist, because getAsset returns null for an unknown id. The
	 * condition and args are logged at debug level before the update. If the update fails they are
	 * logged again at error level, together with the row values.
	 */
	public boolean updateTransactAsWhole(int assetId, String value,
			DBHelper dbhandlerObj) {

		boolean resultStatus = true;

		Asset assetObj = DBHandler.getInstance().getAsset(assetId);

		assetObj.setTransactAsWhole(value);

		// Where Condition
		String whereClause = "asset_id=?";

		String[] whereArgs = new String[] { "" + assetId };

		UpdateQuery updateQuery = new UpdateQuery();

		updateQuery.setTableName("assets");

		updateQuery.setValuesHash(assetObj.getDictionary());

		updateQuery.setWhereClause(whereClause);

		updateQuery.setWhereArgs(whereArgs);

		Logger.d(TAG, "Where Condition: "
				+ whereClause);
		
		Logger.d(TAG, "Where Args");
		
		Utils.logStringArray(TAG, whereArgs, Log.DEBUG);

		resultStatus = dbhandlerObj.updateRecords(updateQuery);

		if (!resultStatus) {

			Logger.e(TAG, "Where Condition: "
					+ whereClause);
			
			Logger.e(TAG, "Where Args");
			
			Utils.logStringArray(TAG, whereArgs, Log.ERROR);

			Logger.e(TAG, "Asset: "
					+ assetObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Same load-change-save pattern as updateTransactAsWhole, but it changes only the parent id
	 * and uses its own helper. An id with no asset row gives a null from getAsset, so the setter
	 * call cannot run.
	 */
	public boolean updateParentId(int assetId, int parentAssetId) {

		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		Asset assetObj = DBHandler.getInstance().getAsset(assetId);

		assetObj.setParentId(parentAssetId);

		// Where Condition
		String whereClause = "asset_id=?";

		String[] whereArgs = new String[] { "" + assetId };

		UpdateQuery updateQuery = new UpdateQuery();

		updateQuery.setTableName("assets");

		updateQuery.setValuesHash(assetObj.getDictionary());

		updateQuery.setWhereClause(whereClause);

		updateQuery.setWhereArgs(whereArgs);

		resultStatus = dbhandlerObj.updateRecords(updateQuery);

		if (!resultStatus) {

			Logger.e(TAG, "Where Condition: "
					+ whereClause);
			
			Logger.e(TAG, "Where Args");
			
			Utils.logStringArray(TAG, whereArgs, Log.ERROR);

			Logger.e(TAG, "Asset: "
					+ assetObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Same pattern as updateParentId, applied to the location id string. Only the Asset object
	 * loaded here changes; other Asset objects loaded earlier still hold the old location.
	 */
	public boolean updateLocationInAsset(String newLocationId, int assetId) {

		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		Asset assetObj = DBHandler.getInstance().getAsset(assetId);

		assetObj.setLocationId(newLocationId);

		// Where Condition
		String whereClause = "asset_id=?";

		String[] whereArgs = new String[] { "" + assetId };

		UpdateQuery updateQuery = new UpdateQuery();

		updateQuery.setTableName("assets");

		updateQuery.setValuesHash(assetObj.getDictionary());

		updateQuery.setWhereClause(whereClause);

		updateQuery.setWhereArgs(whereArgs);

		resultStatus = dbhandlerObj.updateRecords(updateQuery);

		if (!resultStatus) {

			Logger.e(TAG, "Where Condition: "
					+ whereClause);
			
			Logger.e(TAG, "Where Args");
			
			Utils.logStringArray(TAG, whereArgs, Log.ERROR);

			Logger.e(TAG, "Asset: "
					+ assetObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Removes only the assets row with this id and leaves rows in other tables untouched. Returns
	 * the helper's delete flag and logs the condition when the flag is false.
	 */
	public boolean deleteAsset(int assetId, DBHelper dbhandlerObj) {

		boolean resultStatus = true;

		// Where Condition
		String whereClause = "asset_id=?";

		String[] whereArgs = new String[] { "" + assetId };

		DeleteQuery deleteQuery = new DeleteQuery();

		deleteQuery.setTableName("assets");

		deleteQuery.setWhereClause(whereClause);

		deleteQuery.setWhereArgs(whereArgs);

		resultStatus = dbhandlerObj.deleteRecords(deleteQuery);

		if (!resultStatus) {

			Logger.e(TAG, "WhereCondition: "
					+ whereClause);
			
			Logger.e(TAG, "WhereArgs");
			
			Utils.logStringArray(TAG, whereArgs, Log.ERROR);

		}

		return resultStatus;

	}

	/**
	 * Reads every row of the condition table into Condition objects, in the order the helper
	 * returns them. An empty table gives an empty list, never null.
	 */
	public ArrayList<Condition> getConditions() {

		ArrayList<Condition> conditions = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("condition");

		ArrayList<HashMap<String, Object>> list = dbhandlerObj
				.selectRecords(selectQuery);

		conditions = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {

			Condition condition = new Condition();

			condition.setDictionary(list.get(i));

			Log.d(TAG,
					"Condition="
							+ condition.getConditinDescription());

			conditions.add(condition);

		}

		return conditions;

	}

	/**
	 * Lists only the direct children of one asset, matched by parent_id. Grandchildren are not
	 * included, so walking a hierarchy means calling this again for each child.
	 */
	public ArrayList<Asset> getChildAssets(int parentAssetId) {

		ArrayList<Asset> assetsList = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("assets");

		String[] whereArgs = new String[] { "" + parentAssetId };

		selectQuery.setSelection("parent_id=?");

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> assetsQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		assetsList = new ArrayList<>();

		for (int i = 0; i < assetsQueryResult.size(); i++) {

			Asset assetObj = new Asset();

			assetObj.setDictionary(assetsQueryResult.get(i));

			assetsList.add(assetObj);

		}

		return assetsList;

	}

	/**
	 * Returns the item with this id, built from the first matching row, or null when no row
	 * matches.
	 */
	public Item getItem(int itemId) {
		Item itemObj = null;
		DBHelper dbhandlerObj = new DBHelper();
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setTableName("items");

		String[] whereArgs = new String[] { "" + itemId };

		selectQuery.setSelection("item_id=?");
		selectQuery.setSelectionArgs(whereArgs);
		ArrayList<HashMap<String, Object>> itemQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (itemQueryResult.size() > 0) {
			itemObj = new Item();
			itemObj.setDictionary(itemQueryResult.get(0));
		}
		return itemObj;
	}

	/**
	 * Single-asset lookup by primary key that many methods here rely on. It returns null when no
	 * row has this id, so callers that change the result must rule that out first.
	 */
	public Asset getAsset(int assetId) {

		Asset assetObj = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("assets");

		String[] whereArgs = new String[] { "" + assetId };

		selectQuery.setSelection("asset_id=?");

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> assetQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (assetQueryResult.size() > 0) {

			assetObj = new Asset();

			assetObj.setDictionary(assetQueryResult.get(0));

		}

		return assetObj;

	}

	/**
	 * Returns the signature row with this id, or null. updateSignature passes in the id that
	 * getMinId picked.
	 */
	public Signature getSignature(int signature_id) {

		Signature signatureObj = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("signature");

		String[] whereArgs = new String[] { "" + signature_id };

		selectQuery.setSelection("signature_id=?");

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> signatureQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (signatureQueryResult.size() > 0) {

			signatureObj = new Signature();

			signatureObj.setDictionary(signatureQueryResult.get(0));

		}

		return signatureObj;

	}

	/**
	 * Returns the manufacturer with this id, or null when no row matches.
	 */
	public Manufacturer getManufacturer(int manufacturerId) {

		Manufacturer manufacturerObj = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("manufacturers");

		String[] whereArgs = new String[] { "" + manufacturerId };

		selectQuery.setSelection("manufacturer_id=?");

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> manufacturerQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (manufacturerQueryResult.size() > 0) {

			manufacturerObj = new Manufacturer();

			manufacturerObj.setDictionary(manufacturerQueryResult.get(0));

		}

		return manufacturerObj;

	}

	/**
	 * Looks up suppliers by supplier_id and returns null when no row matches.
	 */
	public Supplier getSupplier(int supplierId) {

		Supplier supplierObj = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("suppliers");

		String[] whereArgs = new String[] { "" + supplierId };

		selectQuery.setSelection("supplier_id=?");

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> manufacturerQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (manufacturerQueryResult.size() > 0) {

			supplierObj = new Supplier();

			supplierObj.setDictionary(manufacturerQueryResult.get(0));

		}

		return supplierObj;

	}

	/**
	 * Existence test on items by id. Only the row count matters; the rows themselves are thrown
	 * away.
	 */
	public boolean hasItem(int itemId) {
		DBHelper dbhandlerObj = new DBHelper();
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setTableName("items");
		String value = "" + itemId;
		String[] whereArgs = new String[] { value };

		selectQuery.setSelection("item_id=?");
		selectQuery.setSelectionArgs(whereArgs);
		Log.d(TAG, "has item=" + "item_id=?" + value);
		ArrayList<HashMap<String, Object>> itemQueryResult = dbhandlerObj
				.selectRecords(selectQuery);
		if (itemQueryResult.size() > 0) {
			return true;
		} else
			return false;

	}

	/**
	 * Matches the tag case-insensitively by applying upper() to both sides in SQL, so "ab12" finds
	 * a row stored as "AB12". Returns the first match or null.
	 */
	public Asset getAssetByTag(String assetTag) {

		Asset assetObj = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("assets");

		String tag = assetTag;

		String[] whereArgs = new String[] { tag };

		selectQuery.setSelection("upper(asset_tag)=upper(?)");

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> assetQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (assetQueryResult.size() > 0) {

			assetObj = new Asset();

			assetObj.setDictionary(assetQueryResult.get(0));

		}

		return assetObj;

	}

	/**
	 * Resolves the asset by id and hands it to the Asset overload. An unknown id gives code 1.
	 */
	public int isAssetAccessible(int assetId) {

		Asset assetObj = DBHandler.getInstance().getAsset(assetId);

		return isAssetAccessible(assetObj);

	}

	/**
	 * Same as the id overload, except that the asset is found by a case-insensitive tag match.
	 */
	public int isAssetAccessible(String assetTag) {

		Asset assetObj = DBHandler.getInstance().getAssetByTag(
				assetTag);

		return isAssetAccessible(assetObj);

	}

	// Result codes: 1 = asset does not exist, 2 = exists and readable,
	// 3 = exists but not readable by the current user
	public int isAssetAccessible(Asset assetObj) {

		// Starts at 1, meaning no such asset. The current user's sites are read only when an asset
		// was actually found.
		int result = 1;

		if (assetObj != null) {

			ArrayList<Integer> userSites = DBHandler.getInstance()
					.getUserSiteIds();

			result = isAssetAccessible(assetObj, userSites);

		}

		return result;

	}

	/**
	 * Works out the all-site flag from the given list. Callers that already hold the user's sites
	 * therefore do not read them again.
	 */
	public int isAssetAccessible(Asset assetObj, ArrayList<Integer> userSites) {

		int result = 1;

		if (assetObj != null) {

			boolean hasAllSiteAccess = hasUserAllSiteAccess(userSites);

			result = isAssetAccessible(assetObj, userSites, hasAllSiteAccess);

		}

		return result;

	}

	/**
	 * Final access rule. With all-site access the result is 2 and the asset's location is never
	 * read. Otherwise the asset's location id is parsed as an integer, its location row is read,
	 * and that location's site is looked for in the user's sites. Example: with sites [4, 7] and
	 * an asset at location 12 whose site_id is 7, the result is 2; if location 12 belonged to site
	 * 9, the result would be 3. The location id must be numeric and its row must exist.
	 */
	public int isAssetAccessible(Asset assetObj, ArrayList<Integer> userSites,
			boolean hasAllSiteAccess) {

		int result = 1;

		if (assetObj != null) {

			if (hasAllSiteAccess) {

				result = 2;

			} else {

				int assetLocationId = Integer.parseInt(assetObj
						.getLocationId());

				Location locationObj = DBHandler.getInstance().getLocation(
						assetLocationId);

				int assetSiteId = locationObj.getSiteId();

				// contains compares boxed Integers with equals, so the int site id is boxed and
				// matched by value, not by reference.
				if (userSites.contains(assetSiteId)) {

					result = 2;

				} else {

					result = 3;

				}

			}

		}

		return result;

	}

	/**
	 * Returns true when no asset has this tag. The comparison uses COLLATE NOCASE, so tags that
	 * differ only in letter case count as the same tag.
	 */
	public boolean isTagUnique(String tag) {

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("assets");

		String[] whereArgs = new String[] { tag };

		selectQuery.setSelection("asset_tag=? COLLATE NOCASE");

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> assetsQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		// 0 means tag is unique
		if (assetsQueryResult.size() > 0) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Writes every column of the given asset over the row whose asset_id equals the object's own
	 * id. The condition and args are logged at debug level before the update, and the condition is
	 * logged again if it fails.
	 */
	public boolean updateAsset(Asset assetObj, DBHelper dbhandlerObj) {

		boolean resultStatus = false;

		UpdateQuery updateQuery = new UpdateQuery();

		String[] whereArgs = { "" + assetObj.getAssetId() };

		updateQuery.setTableName("assets");

		updateQuery.setValuesHash(assetObj.getDictionary());

		updateQuery.setWhereClause("asset_id=?");

		updateQuery.setWhereArgs(whereArgs);

		Logger.d(TAG,"Where Condition: " + "asset_id=?");
		
		Logger.d(TAG,"Where args");
		
		Utils.logStringArray(TAG, whereArgs, Log.DEBUG);

		resultStatus = dbhandlerObj.updateRecords(updateQuery);

		if (!resultStatus) {

			Logger.e(TAG,"Where Condition: " + "asset_id=?");
			
			Logger.e(TAG,"Where args");

		}

		return resultStatus;

	}

	/**
	 * Returns the largest value in the column, or 0 when the table is empty. If several rows share
	 * the maximum, the loop just reads the same value more than once. Table and column names are
	 * spliced into the SQL text because identifiers cannot be bound, so both must be plain
	 * identifiers.
	 */
	public int getMaxId(String tableName, String attributeId) {

		int maxValue = 0;

		DBHelper dbhandlerObj = new DBHelper();

		String sqlQuery = "SELECT " + attributeId + " FROM " + tableName
				+ " WHERE " + attributeId + " = (SELECT MAX(" + attributeId
				+ ") FROM " + tableName + ")";

		// Null selection args, since this query has no placeholders.
		Cursor cursor = dbhandlerObj.executeRawQuery(sqlQuery, null);

		while (cursor.moveToNext()) {

			maxValue = cursor.getInt(cursor.getColumnIndex(attributeId));

		}
		cursor.close();

		return maxValue;

	}

	/* maximum number of pictures, read from the parms table */
	public int getMaxPictures() {

		// Reads the parameter table; only its first row is used.
		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("parms");

		ArrayList<HashMap<String, Object>> list = dbhandlerObj
				.selectRecords(selectQuery);
		// An empty parms table gives 0 rather than reaching list.get(0).
		if (list.size() <= 0) {

			return 0;
		}
		Params paramsObj = new Params();

		paramsObj.setDictionary(list.get(0));

		Log.d(TAG,
				"max pictures=" + paramsObj.getMaxPictures());

		return paramsObj.getMaxPictures();

	}

	/*
	 * time interval after which user is prompted for upload
	 */
	public int getUploadPromptPeriod() {

		// Returns the upload prompt interval from the first parms row. Gives 0 when there is no
		// row or when the helper returns null.
		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("parms");

		ArrayList<HashMap<String, Object>> list = dbhandlerObj
				.selectRecords(selectQuery);

		if (list != null && list.size() > 0) {

			Params paramsObj = new Params();

			paramsObj.setDictionary(list.get(0));

			return paramsObj.getPromptUploadTime();

		}
		return 0;

	}

	/**
	 * Same pattern, returning the full-sync prompt interval. Gives 0 when parms is empty.
	 */
	public int getFullSyncPromptPeriod() {

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("parms");

		ArrayList<HashMap<String, Object>> list = dbhandlerObj
				.selectRecords(selectQuery);

		if (list.size() <= 0) {

			return 0;

		}

		Params paramsObj = new Params();

		paramsObj.setDictionary(list.get(0));

		return paramsObj.getPromptFullSyncTime();

	}

	/*
	 * time interval after which user is prompted for upload
	 */
	public int getUploadPromptTime() {

		// Reads the same field as getUploadPromptPeriod and gives the same value, but without the
		// check for a null list.
		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("parms");

		ArrayList<HashMap<String, Object>> list = dbhandlerObj
				.selectRecords(selectQuery);

		if (list.size() > 0) {
			Params paramsObj = new Params();

			paramsObj.setDictionary(list.get(0));

			return paramsObj.getPromptUploadTime();
		}

		return 0;

	}

	/**
	 * Finds the smallest value in the column, then turns any positive result into 0, so the return
	 * value is always zero or negative. Example: ids {-3, 5, 9} give -3, ids {5, 9} give 0, and an
	 * empty table gives 0. getNoteInstance subtracts 1 from this result to get a new id below
	 * every existing one.
	 */
	public int getMinId(String tableName, String attributeId) {

		int minValue = 0;

		DBHelper dbhandlerObj = new DBHelper();

		String sqlQuery = "SELECT " + attributeId + " FROM " + tableName
				+ " WHERE " + attributeId + " = (SELECT MIN(" + attributeId
				+ ") FROM " + tableName + ")";

		Cursor cursor = dbhandlerObj.executeRawQuery(sqlQuery, null);

		while (cursor.moveToNext()) {

			minValue = cursor.getInt(cursor.getColumnIndex(attributeId));

		}
		cursor.close();
		Logger.debug(TAG,"min id= " + minValue);

		// A positive minimum means there are no negative ids yet. Returning 0 makes the caller's
		// next id start at -1.
		if (minValue > 0) {
			minValue = 0;
		}

		return minValue;

	}

	/**
	 * Works out the all-site flag from the list and delegates to the three-argument form.
	 */
	public boolean doesSiteExist(String siteName,
			ArrayList<Integer> userSiteIds) {
		boolean hasAllSite = hasUserAllSiteAccess(userSiteIds);
		return doesSiteExist(siteName, userSiteIds, hasAllSite);
	}

	/**
	 * With all-site access, the check is a case-insensitive match on site_name across every site.
	 * Otherwise the site is fetched by its exact name and counts only if its id is in the user's
	 * site list.
	 */
	public boolean doesSiteExist(String siteName,
			ArrayList<Integer> userSiteIds, boolean hasAllSiteAccess) {

		boolean siteExist = false;

		if (hasAllSiteAccess) {

			siteExist = DBHandler.getInstance().doesExist("sites",
					"site_name", siteName);

		} else {

			Site siteObj = DBHandler.getInstance().getSite(siteName);

			if (siteObj == null) {

				siteExist = false;

			} else {

				int siteId = siteObj.getSiteId();

				if (userSiteIds.contains(siteId)) {

					siteExist = true;

				}

			}

		}

		return siteExist;

	}

	/**
	 * With all-site access, any asset whose tag matches case-insensitively counts. Otherwise the
	 * asset must exist and its location's site must be in the user's list, which is access code 2.
	 * A missing asset gives code 1 and an asset at another site gives 3; both return false.
	 */
	public boolean doesAssetExist(String assetTag,
			ArrayList<Integer> userSiteIds, boolean hasAllSiteAccess) {

		boolean assetExist = false;

		if (hasAllSiteAccess) {

			assetExist = DBHandler.getInstance().doesExist("assets",
					"asset_tag", assetTag);

		} else {

			Asset assetObj = DBHandler.getInstance().getAssetByTag(
					assetTag);

			int result = isAssetAccessible(assetObj, userSiteIds,
					hasAllSiteAccess);

			if (result == 2) {

				assetExist = true;

			}

		}

		return assetExist;

	}

	/**
	 * Single-column check with case-insensitive comparison.
	 */
	public boolean doesExist(String tableName, String attribute,
			String attributeValue) {

		return doesExist(tableName, attribute, attributeValue, true);

	}

	/**
	 * Wraps the single column, value and case flag into one-element arrays for the general form.
	 */
	public boolean doesExist(String tableName, String attribute,
			String attributeValue, boolean ignoreCase) {

		return doesExist(tableName, new String[] { attribute },
				new String[] { attributeValue }, new boolean[] { ignoreCase });

	}

	/**
	 * Applies case-insensitive comparison to every column.
	 */
	public boolean doesExist(String tableName, String attributes[],
			String[] attributeValues) {

		boolean[] ignoreCase = new boolean[attributes.length];

		Arrays.fill(ignoreCase, true);

		return doesExist(tableName, attributes, attributeValues, ignoreCase);

	}

	public boolean doesExist(String tableName, String attributes[],
			String[] attributeValues, boolean ignoreCase[]) {

		return doesExist(tableName, attributes, attributeValues, ignoreCase,
				null);

	}

	/**
	 * Builds one equality per column, joins them with AND, and follows each with COLLATE NOCASE
	 * when its flag is set. Example: columns {site_name, site_id} with flags {true, false} give
	 * "site_name=? COLLATE NOCASE AND site_id=?". initialClause is put in front exactly as given,
	 * with no connector added, so it must end with its own AND. ignoreCase needs at least as many
	 * entries as attributes. Returns true when at least one row matches.
	 */
	public boolean doesExist(String tableName, String attributes[],
			String[] attributeValues, boolean ignoreCase[], String initialClause) {

		// Column and value counts must match, because values bind to the placeholders in order.
		if (attributes.length != attributeValues.length) {

			throw new IllegalArgumentException("fields and values are of "
					+ "different size [fields.length = " + attributes.length
					+ ", values.length = " + attributeValues.length + "]");

		}

		boolean responseStatus = false;

		// A null prefix becomes empty text so the loop below can append to it.
		String whereClause = initialClause == null ? "" : initialClause;

		for (int i = 0; i < attributeValues.length; i++) {

			whereClause += attributes[i] + "=?";

			if (ignoreCase[i]) {

				whereClause += " COLLATE NOCASE";

			}

			// No AND is added after the last pair.
			if (i < attributeValues.length - 1) {

				whereClause += " AND ";

			}

		}

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName(tableName);

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(attributeValues);

		ArrayList<HashMap<String, Object>> attributeValueList = new DBHelper()
				.selectRecords(selectQuery);

		if (attributeValueList.size() > 0) {

			responseStatus = true;

		}

		return responseStatus;

	}

	/**
	 * Returns the tag of the first asset with this item number and serial number, or null when
	 * none matches. Both comparisons are exact, unlike the tag lookups.
	 */
	public String getAssetTagForSerialNumber(String itemNumber,
			String serialNumber) {
		String whereClause = "item_number=? and serial_number=?";
		String[] whereArgs = new String[] { itemNumber, serialNumber };
		String assetTag = null;
		DBHelper helper = new DBHelper();
		SelectQuery sq = new SelectQuery();
		sq.setTableName("assets");
		sq.setSelection(whereClause);
		sq.setSelectionArgs(whereArgs);
		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);
		if (list.size() > 0) {
			Asset a = new Asset();
			a.setDictionary(list.get(0));
			assetTag = a.getAssetTag();
		}
		return assetTag;
	}

	/**
	 * The two column names are spliced into the where clause and the two values are bound in
	 * order. itemNumber is compared with the column named by value1, and serialNumber with the
	 * column named by columnName. Returns true on any match.
	 */
	public boolean searchFields(String tableName, String value1,
			String columnName, String itemNumber, String serialNumber) {
		String whereClause = value1 + "=? and " + columnName + "=?";
		String[] whereArgs = new String[] { itemNumber, serialNumber };

		SelectQuery sq = new SelectQuery();
		sq.setTableName(tableName);
		sq.setSelection(whereClause);
		sq.setSelectionArgs(whereArgs);
		ArrayList<HashMap<String, Object>> list = new DBHelper()
				.selectRecords(sq);
		if (list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Single-column form of getDisplayValues. It filters on one column and returns one column from
	 * the first matching row, or null when nothing matches.
	 */
	public String getDisplayValue(String tableName, String whereClause,
			String whereArgs, String selectionArgs) {

		String displayValues = null;

		String[] displayValuesArray = getDisplayValues(tableName,
				new String[] { whereClause }, new String[] { whereArgs },
				new String[] { selectionArgs });

		if (displayValuesArray != null && displayValuesArray.length > 0) {

			displayValues = displayValuesArray[0];

		}

		return displayValues;
	}

	/**
	 * whereClause holds the filter column names, whereArgs their values, and selectionArgs the
	 * columns to read back. Example: table items, filter {item_number} with value {"A1"}, read
	 * {item_id} gives the item_id of the first item numbered A1. Returns null when no row matches.
	 * Each requested column must be present and non-null in that row, since toString is called on
	 * it.
	 */
	public String[] getDisplayValues(String tableName, String[] whereClause,
			String[] whereArgs, String[] selectionArgs) {

		if (whereClause.length != whereArgs.length) {

			throw new IllegalArgumentException("fields and args are of "
					+ "different size [fields.length = "
					+ whereClause.length + ", args.length = "
					+ whereArgs.length + "]");

		}

		String displayValues[] = null;

		String whereClauseStr = "";

		for (int i = 0; i < whereArgs.length; i++) {

			whereClauseStr += whereClause[i] + "=?";

			if (i < whereArgs.length - 1) {

				whereClauseStr += " AND ";

			}

		}

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName(tableName);

		selectQuery.setSelection(whereClauseStr);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> searchResult = new DBHelper()
				.selectRecords(selectQuery);

		// One output slot is made for each requested column, filled from the first matching row
		// only.
		displayValues = new String[selectionArgs.length];

		if (searchResult.size() > 0) {

			HashMap<String, Object> result = searchResult.get(0);

			for (int i = 0; i < displayValues.length; i++) {

				displayValues[i] = result.get(selectionArgs[i]).toString();

			}

		} else {

			displayValues = null;

		}

		return displayValues;

	}

	/**
	 * Returns the first item with this exact item number, or null.
	 */
	public Item getItem(String itemnumber) {

		String whereClause = "item_number=?";

		String[] whereArgs = new String[] { itemnumber };

		Item item = null;

		DBHelper helper = new DBHelper();

		SelectQuery sq = new SelectQuery();

		sq.setTableName("items");

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);

		if (list != null && list.size() > 0) {

			item = new Item();

			item.setDictionary(list.get(0));

		}

		return item;

	}

	/**
	 * Returns the name of the site with this id, or null when no row matches.
	 */
	public String getSiteName(int site_id) {

		String siteName = null;

		String whereClause = "site_id=?";

		String[] whereArgs = new String[] { site_id + "" };

		Site siteObj = null;

		DBHelper helper = new DBHelper();

		SelectQuery sq = new SelectQuery();

		sq.setTableName("sites");

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);

		if (list != null && list.size() > 0) {

			siteObj = new Site();

			siteObj.setDictionary(list.get(0));

		}

		if (siteObj != null) {

			siteName = siteObj.getSiteName();

		}

		return siteName;

	}

	/**
	 * Returns the location's code, or an empty string (not null) when no location has this id.
	 */
	public String getLocationCode(String locationId) {

		String sCode = "";

		String whereClause = "location_id=?";

		String[] whereArgs = new String[] { locationId + "" };

		Location locObj = null;

		DBHelper helper = new DBHelper();

		SelectQuery sq = new SelectQuery();

		sq.setTableName("locations");

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);

		if (list != null && list.size() > 0) {

			locObj = new Location();

			locObj.setDictionary(list.get(0));

			sCode = locObj.getLocationCode();

		}

		return sCode;

	}

	/**
	 * Two-step lookup: the location by id, then that location's site name through getSiteName.
	 * Gives an empty string when the location is missing, and null when the location exists but
	 * its site row does not.
	 */
	public String getSiteNameByLocation(String locationId) {
		String siteName = "";
		Logger.debug(TAG,"locationId: " + locationId);
		String whereClause = "location_id=?";

		String[] whereArgs = new String[] { locationId + "" };

		Location locObj = null;

		DBHelper helper = new DBHelper();

		SelectQuery sq = new SelectQuery();

		sq.setTableName("locations");

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);

		if (list != null && list.size() > 0) {

			locObj = new Location();

			locObj.setDictionary(list.get(0));
			Log.d(TAG, "site id=" + locObj.getSiteId());
			siteName = this.getSiteName(locObj.getSiteId());

		}
		return siteName;

	}

	/**
	 * Collects every security code granted to the current user into one Privileges object. Each
	 * user_privileges row switches one code on, so the result is the union of all rows. When the
	 * login lookup fails, getUserId returns -1 and that value is queried as it is.
	 */
	public Privileges getPrevilegesForCurrentUser() {

		DBHelper helper = new DBHelper();

		int userId = getUserId();

		Logger.debug(TAG,"UserId: " + userId);

		SelectQuery sq = new SelectQuery();

		sq.setTableName("user_privileges");

		String whereClause = Privileges.USER_ID + "=?";

		String whereArgs[] = new String[] { userId + "" };

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> privilegesData = helper
				.selectRecords(sq);

		Privileges privileges = new Privileges();

		for (int i = 0; i < privilegesData.size(); i++) {

			privileges.setValue(
					(String) privilegesData.get(i).get(
							Privileges.SECURITY_CODE), true);

			Log.d(TAG,
					"Privileges = " + privileges.getSecurityCode());

		}

		return privileges;

	}

	/**
	 * Replaces only the picture bytes of one asset_picture row and leaves its other columns
	 * untouched, unlike the whole-row updates above.
	 */
	public boolean updateAssetPicture(int pictureId, byte[] picture) {

		boolean status = false;

		UpdateQuery updateQuery = new UpdateQuery();

		updateQuery.setTableName("asset_picture");

		HashMap<String, Object> attriValuesMap = new HashMap<String, Object>();

		attriValuesMap.put("picture", picture);

		updateQuery.setValuesHash(attriValuesMap);

		updateQuery.setWhereClause("picture_id=?");

		updateQuery.setWhereArgs(new String[] { Integer.toString(pictureId) });

		status = new DBHelper().updateRecords(updateQuery);

		return status;

	}

	/**
	 * Finds the current user by matching the stored username and the encrypted stored password
	 * against the users table, both compared case-insensitively through upper(). Returns the
	 * user_id of the first match, or -1 when nothing matches. It runs a query on every call, and
	 * several insert methods here call it once per record.
	 */
	public int getUserId() {
		
		int id = -1;
		
		String username = AppPreferences.getInstance().getStringSharedPreference("Username");

		String password = AppPreferences.getInstance().getStringSharedPreference("Password");

		// The preference value is encrypted before matching, because the password column is
		// compared with its encrypted form.
		String encrypt = WASPEncrytionManager.encrypt(password);
		
		SelectQuery sq = new SelectQuery();
		sq.setTableName("users");
		
		String selection = "upper(user_logon)=upper(?) AND upper(password)=upper(?)";
		
		String selectionArgs[] = { username, encrypt };
		
		sq.setSelection(selection);
		sq.setSelectionArgs(selectionArgs);
		
		DBHelper helper = new DBHelper();
		
		ArrayList<HashMap<String, Object>> appUsers = helper.selectRecords(sq);
		
		if(appUsers != null)
		{
			Logger.debug(TAG, "login record size: " + appUsers.size());
			if(appUsers.size() > 0)
			{
				HashMap<String, Object> appUser = appUsers.get(0);
				// user_id comes back as a String in the row map and is parsed here. A non-numeric
				// value would throw NumberFormatException.
				String strId = (String)appUser.get("user_id");
				id = Integer.parseInt(strId);
				
				Logger.debug(TAG, "userId: " + id);
			}
		}
		
		return id;
		
	}

	/**
	 * Returns the id of the first reason whose text matches exactly, or 0 when none does.
	 */
	public int getDisposeReasonId(String reasonText) {

		int disposeReasonId = 0;

		SelectQuery sq = new SelectQuery();

		sq.setTableName("dispose_reason");

		String whereClause = "reason_text=?";

		String[] whereArgs = new String[] { reasonText + "" };

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		DBHelper helper = new DBHelper();

		ArrayList<HashMap<String, Object>> reasons = helper.selectRecords(sq);

		if (reasons.size() > 0) {

			DisposeReason reason = new DisposeReason();

			HashMap<String, Object> reasonDictionary = reasons.get(0);

			reason.setDictionary(reasonDictionary);

			Log.d(TAG, "reason id=" + reason.getReasonId());

			disposeReasonId = reason.getReasonId();

		}

		return disposeReasonId;
	}

	/**
	 * Lists the text of every dispose reason in the helper's row order, skipping rows whose text
	 * is null or empty.
	 */
	public ArrayList<String> getReasons() {

		DBHelper helper = new DBHelper();

		SelectQuery sq = new SelectQuery();

		sq.setTableName("dispose_reason");

		ArrayList<HashMap<String, Object>> reasons = helper.selectRecords(sq);

		ArrayList<String> textReasons = new ArrayList<>();

		for (int i = 0; i < reasons.size(); i++) {

			DisposeReason reason = new DisposeReason();

			HashMap<String, Object> reasonDictionary = reasons.get(i);

			reason.setDictionary(reasonDictionary);

			if (reason.getReasonText() != null
					&& !reason.getReasonText().equals("")) {

				textReasons.add(reason.getReasonText());

			}

		}

		return textReasons;

	}

	/**
	 * Current time, formatted by getDateStr.
	 */
	public String getTransactionDate() {
		return getDateStr(System.currentTimeMillis());
	}

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. This
	 * is the text layout that SQLite's datetime() produces, so the strings compare correctly with
	 * datetime(?) in the queries here. Locale.US keeps the digits ASCII.
	 */
	public String getDateStr(long dateLong) {
		String dateStr = "";
		Date date;

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);

		date = new Date(dateLong);

		dateStr = formatter.format(date);

		return dateStr;

	}

	/**
	 * Records a transaction for one asset with a new random GUID, the current time, the current
	 * user and sync status 1. transactionId is stored as text in other_id. The caller's helper is
	 * used, so this write goes through the same helper as the change it records.
	 */
	public boolean insertTransaction(Asset assetObj, int transactionId,
			int transType, DBHelper dbhandlerObj) {

		boolean resultStatus = true;

		String transDate = getTransactionDate();

		Trans transObj = new Trans();

		transObj.setAssetId(assetObj.getAssetId());

		transObj.setTransType(transType);

		transObj.setUserId(getUserId());

		transObj.setGuid(UUID.randomUUID().toString());

		transObj.setTransDate(transDate);

		transObj.setSyncStatus(1);

		Logger.debug(TAG,"transactionId: " + transactionId);

		transObj.setOtherId("" + transactionId);

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("trans");

		insertQuery.setValuesHash(transObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		if (!resultStatus) {

			Logger.e(TAG,"Transaction: "
							+ transObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Writes a maintenance transaction whose date comes from the completion time in milliseconds.
	 * The GUID is supplied by the caller rather than generated here, so the caller knows it before
	 * the insert. The completed flag is stored as 1 or 0.
	 */
	public boolean insertMaintTransaction(MaintData maintData,
			DBHelper dbhandlerObj, String transGuid) {

		boolean resultStatus = true;

		Trans transObj = new Trans();

		transObj.setAssetId(maintData.getAssetId());

		transObj.setTransType(Constants.TRANSACTION_TYPE_MAINTENANCE);

		transObj.setTransDate(getDateStr(maintData.getCompletedOn()));

		transObj.setSyncStatus(1);

		transObj.setMaintNoteId(maintData.getNoteId());

		transObj.setConditionId(maintData.getConditionId());

		transObj.setScheduleId(maintData.getScheduleId());

		transObj.setUserId(this.getUserId());

		transObj.setGuid(transGuid);

		transObj.setMaintenanceComplete(maintData.isCompleted() ? 1 : 0);

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("trans");

		insertQuery.setValuesHash(transObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		if (!resultStatus) {

			Logger.e(TAG,
					"Transaction: " + transObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Records a move. The old location goes into other_location_id and the new one is read from
	 * the asset, so the asset must already hold the new location id as a numeric string. The sync
	 * status comes from the caller instead of being fixed at 1.
	 */
	public boolean insertTransactionForMove(Asset assetObj, int transactionId,
			int transType, int oldLocationId, DBHelper dbhandlerObj,
			int syncStatus) {

		boolean resultStatus = true;

		String transDate = getTransactionDate();

		Trans transObj = new Trans();

		transObj.setAssetId(assetObj.getAssetId());

		transObj.setTransType(transType);

		transObj.setUserId(getUserId());

		transObj.setGuid(UUID.randomUUID().toString());

		transObj.setTransDate(transDate);

		transObj.setSyncStatus(syncStatus);

		// Sync status 0 also sets customer id 1 on the record; any other status leaves it unset.
		if (syncStatus == 0) {
			transObj.setCustomerId(1);
		}

		Logger.debug(TAG,"transactionId: " + transactionId);

		transObj.setOtherId("" + transactionId);

		transObj.setOtherLocationId(oldLocationId);

		transObj.setLocationId(Integer.parseInt(assetObj.getLocationId()));

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("trans");

		insertQuery.setValuesHash(transObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		if (!resultStatus) {

			Logger.e(TAG,"Transaction: "
					+ transObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Copies the asset's column values into an edit-history record linked to the transaction id,
	 * with sync status 1.
	 */
	public boolean insertAssetEditHistory(Asset assetObj, int transactionId,
			DBHelper dbhandlerObj) {

		boolean resultStatus = true;

		AssetEditHistory editHistoryObj = new AssetEditHistory();

		HashMap<String, Object> assetDictionary = assetObj.getDictionary();

		// has_picture is removed before the copy, so that key does not reach the history insert.
		assetDictionary.remove("has_picture");

		editHistoryObj.setDictionary(assetDictionary);

		editHistoryObj.setTransactionId(transactionId);

		editHistoryObj
				.setSyncStatus(1);

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName(AssetEditHistory.TABLE_NAME);

		insertQuery.setValuesHash(editHistoryObj.getDictionary());

		resultStatus = dbhandlerObj.insertRecord(insertQuery);

		if (!resultStatus) {

			Logger.e(TAG, "EditHistory: "
					+ editHistoryObj.getDictionary());

		}

		return resultStatus;

	}

	/**
	 * Returns every asset at this location, or null (not an empty list) when none is found, so
	 * callers must check for null.
	 */
	public ArrayList<Asset> getAssetsByLocation(String locationId) {

		String whereClause = "location_id=?";

		String[] whereArgs = new String[] { locationId + "" };

		DBHelper helper = new DBHelper();

		SelectQuery sq = new SelectQuery();

		sq.setTableName("assets");

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		ArrayList<Asset> assets = null;

		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);

		if (list != null && list.size() > 0) {

			assets = new ArrayList<>();

			for (HashMap<String, Object> map : list) {
				Asset a = new Asset();
				a.setDictionary(map);
				assets.add(a);
			}

		}

		return assets;

	}

	/**
	 * Builds a lookup from label key to Label over the whole label table. If two rows share a key,
	 * the later row replaces the earlier one. Each key and its label text are logged at debug
	 * level.
	 */
	public HashMap<String, Label> getLabelsMap() {

		HashMap<String, Label> labels = new HashMap<>();

		SelectQuery sq = new SelectQuery();
		sq.setTableName(Label.TABLE_NAME);

		DBHelper helper = new DBHelper();
		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);
		Logger.debug(TAG,"**START**");
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> hash = list.get(i);
			Label label = new Label();
			label.setDictionary(hash);
			labels.put(label.getLabelKey(), label);

			Logger.debug(TAG,"Key() " + label.getLabelKey()
					+ " label " + hash.get("label"));
		}
		Logger.debug(TAG,"**END**");

		return labels;

	}

	/**
	 * Collects reservation id and number pairs from availability rows for this employee with
	 * na_reason_id 2. One AssetAvailability object is reused for every row. That works only
	 * because each row's values are copied into new strings and a new Reservation before the next
	 * setDictionary overwrites it.
	 */
	public ArrayList<Reservation> getReservationIdsForEmp(DBHelper helper,
			int employeeId) {

		ArrayList<Reservation> empReservationIds = new ArrayList<>();

		String emp_whereClause = "employee_id=? and na_reason_id=?";

		String[] emp_whereArgs = new String[] { employeeId + "",
				"2" };

		SelectQuery empQuery = new SelectQuery();

		empQuery.setTableName("asset_availability");

		empQuery.setSelection(emp_whereClause);

		empQuery.setSelectionArgs(emp_whereArgs);

		ArrayList<HashMap<String, Object>> empAssetAvailList = helper
				.selectRecords(empQuery);

		AssetAvailability assetAvail = new AssetAvailability();

		for (int i = 0; i < empAssetAvailList.size(); i++) {

			assetAvail.setDictionary(empAssetAvailList.get(i));

			String empReservationId = "" + assetAvail.getReservationId();

			String empReservationNo = "" + assetAvail.getReservationNumber();

			Reservation emp_reservation = new Reservation();

			emp_reservation.setReservationId(empReservationId);

			emp_reservation.setReservationNumber(empReservationNo);

			empReservationIds.add(emp_reservation);

		}

		return empReservationIds;

	}

	/**
	 * Customer version of getReservationIdsForEmp, filtering on customer_id with the same
	 * na_reason_id 2.
	 */
	public ArrayList<Reservation> getReservationIdsForCust(DBHelper helper,
			int customerId) {

		ArrayList<Reservation> custReservationIds = new ArrayList<>();

		String cust_whereClause = "customer_id=? and na_reason_id=?";

		String[] cust_whereArgs = new String[] { customerId + "",
				"2" };

		SelectQuery custQuery = new SelectQuery();

		custQuery.setTableName("asset_availability");

		custQuery.setSelection(cust_whereClause);

		custQuery.setSelectionArgs(cust_whereArgs);

		ArrayList<HashMap<String, Object>> custAssetAvailList = helper
				.selectRecords(custQuery);

		AssetAvailability assetAvail = new AssetAvailability();

		for (int i = 0; i < custAssetAvailList.size(); i++) {

			assetAvail.setDictionary(custAssetAvailList.get(i));

			String custReservationId = "" + assetAvail.getReservationId();

			String custReservationNo = "" + assetAvail.getReservationNumber();

			Reservation cust_reservation = new Reservation();

			cust_reservation.setReservationId(custReservationId);

			cust_reservation.setReservationNumber(custReservationNo);

			custReservationIds.add(cust_reservation);

		}

		return custReservationIds;

	}

	/**
	 * Same as getReservationIdsForEmp, narrowed to one asset.
	 */
	public ArrayList<Reservation> getResIdForEmpAndAssetId(DBHelper helper,
			int employeeId, int assetId) {

		ArrayList<Reservation> reservationIds = new ArrayList<>();

		String whereClause = "employee_id=? and na_reason_id=? and asset_id=?";

		String[] whereArgs = new String[] { employeeId + "",
				"2", assetId + "" };

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("asset_availability");

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> availabilityList = helper
				.selectRecords(selectQuery);

		AssetAvailability assetAvailability = new AssetAvailability();

		for (int i = 0; i < availabilityList.size(); i++) {

			assetAvailability.setDictionary(availabilityList.get(i));

			String reservationId = "" + assetAvailability.getReservationId();

			String reservationNo = ""
					+ assetAvailability.getReservationNumber();

			Reservation reservation = new Reservation();

			reservation.setReservationId(reservationId);

			reservation.setReservationNumber(reservationNo);

			reservationIds.add(reservation);

		}

		return reservationIds;

	}

	/**
	 * Same as getReservationIdsForCust, narrowed to one asset.
	 */
	public ArrayList<Reservation> getResIdForCustandAssetId(DBHelper helper,
			int customerId, int assetId) {

		ArrayList<Reservation> reservationIds = new ArrayList<>();

		String whereClause = "customer_id=? and na_reason_id=? and asset_id=?";

		String[] whereArgs = new String[] { customerId + "",
				"2", assetId + "" };

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("asset_availability");

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> availabilityList = helper
				.selectRecords(selectQuery);

		AssetAvailability assetAvailability = new AssetAvailability();

		for (int i = 0; i < availabilityList.size(); i++) {

			assetAvailability.setDictionary(availabilityList.get(i));

			String reservationId = "" + assetAvailability.getReservationId();

			String reservationNo = ""
					+ assetAvailability.getReservationNumber();

			Reservation reservation = new Reservation();

			reservation.setReservationId(reservationId);

			reservation.setReservationNumber(reservationNo);

			reservationIds.add(reservation);

		}

		return reservationIds;

	}

	/**
	 * Builds a lookup from message key to LanguageString over the whole table. A repeated key
	 * keeps the last row read.
	 */
	public HashMap<String, LanguageString> getMessageMap() {

		HashMap<String, LanguageString> messages = new HashMap<>();

		SelectQuery sq = new SelectQuery();
		sq.setTableName(LanguageString.TABLE_NAME);

		DBHelper helper = new DBHelper();
		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);
		Logger.debug(TAG,"**Message START**");
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> hash = list.get(i);
			LanguageString label = new LanguageString();
			label.setDictionary(hash);
			messages.put(label.getMessageKey(), label);

		}
		Logger.debug(TAG,"**Message END**");

		return messages;

	}

	/**
	 * Returns the first trans row for this asset, or null. No ordering is set, so when an asset
	 * has several transactions, which one comes first depends on the helper.
	 */
	public Trans getTransByAssetId(String asset_Id) {

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("trans");

		String whereClause = "asset_id=?";

		String[] whereArgs = new String[] { asset_Id };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> list = dbhandlerObj
				.selectRecords(selectQuery);

		if (list.size() > 0) {

			Trans trans = new Trans();

			trans.setDictionary(list.get(0));

			return trans;

		}

		return null;

	}

	/**
	 * Returns the location with this id, or null. isAssetAccessible reads getSiteId straight from
	 * this result, so that check needs the location row to exist.
	 */
	public Location getLocation(int locationId) {

		DBHelper handler = new DBHelper();

		SelectQuery query = new SelectQuery();

		query.setTableName("locations");

		String whereClause = "location_id=?";

		String whereArgs[] = new String[] { "" + locationId };

		query.setSelection(whereClause);

		query.setSelectionArgs(whereArgs);

		Logger.debug(TAG, "location id=" + locationId);
		ArrayList<HashMap<String, Object>> locations = handler
				.selectRecords(query);

		if (locations.size() > 0) {

			Location location = new Location();

			location.setDictionary(locations.get(0));

			return location;

		}

		return null;

	}

	/**
	 * Always returns a Site object, unlike the other single lookups. When no row matches, the
	 * result is an unfilled Site rather than null.
	 */
	public Site getSite(int siteId) {

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("sites");

		String whereClause = "site_id=?";

		String[] whereArgs = new String[] { siteId + "" };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> siteQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		Site site = new Site();

		if (siteQueryResult.size() > 0) {

			site.setDictionary(siteQueryResult.get(0));

		}

		return site;

	}

	/**
	 * Looks up a site by its exact name. Like getSite(int), it returns an unfilled Site instead of
	 * null when nothing matches.
	 */
	public Site getSite(String siteName) {

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("sites");

		String whereClause = "site_name=?";

		String[] whereArgs = new String[] { siteName };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> siteQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		Site site = new Site();

		if (siteQueryResult.size() > 0) {

			site.setDictionary(siteQueryResult.get(0));

		}

		return site;

	}

	/**
	 * Same query and result as getAssetByTag: a case-insensitive tag match returning the first
	 * row, or null.
	 */
	public Asset getAsset(String assetTag) {

		Asset assetObj = null;

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("assets");

		String tag = assetTag;

		String whereClause = "upper(asset_tag)=upper(?)";

		String[] whereArgs = new String[] { tag };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> assetQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (assetQueryResult.size() > 0) {

			assetObj = new Asset();

			assetObj.setDictionary(assetQueryResult.get(0));

		}

		return assetObj;

	}

	/**
	 * Returns the availability records for the asset whose period covers the whole requested span.
	 * start_date must be on or before startdate, and end_date on or after endDate. Example: a
	 * record from day 1 to day 10 matches a request for days 3 to 5, but not for days 3 to 12.
	 * datetime() normalizes the bound text before the comparison. An empty list means no record
	 * covers the span.
	 */
	public ArrayList<AssetAvailability> getAssetAvailDetails(String assetId,
			String startdate, String endDate) {

		DBHelper helper = new DBHelper();

		ArrayList<AssetAvailability> availDetails = null;

		SelectQuery sq = new SelectQuery();

		sq.setTableName("asset_availability");

		String whereClause = "asset_id=? and start_date<= datetime(?) and end_date>= datetime(?)";

		String[] whereArgs = new String[] { assetId, startdate, endDate };

		sq.setSelection(whereClause);

		sq.setSelectionArgs(whereArgs);

		availDetails = new ArrayList<>();

		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);

		for (int i = 0; i < list.size(); i++) {

			AssetAvailability avail = new AssetAvailability();

			avail.setDictionary(list.get(i));

			availDetails.add(avail);

		}

		return availDetails;

	}

	/**
	 * Attaches a signature to a transaction. It loads the transaction by GUID, sets the signature
	 * id, and writes the whole row back by GUID. Returns false at once when no transaction has
	 * that GUID.
	 */
	public boolean updateTrans(String guid, int signatureId) {

		boolean resultStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		Trans transObj = DBHandler.getInstance().getTrans(guid);

		if (transObj == null) {

			return resultStatus;

		}

		transObj.setSignatureId(signatureId);

		// Where Condition
		String whereClause = "guid=?";

		String[] whereArgs = new String[] { guid + "" };

		UpdateQuery updateQuery = new UpdateQuery();

		updateQuery.setTableName("trans");

		updateQuery.setValuesHash(transObj.getDictionary());

		updateQuery.setWhereClause(whereClause);

		updateQuery.setWhereArgs(whereArgs);

		resultStatus = dbhandlerObj.updateRecords(updateQuery);

		return resultStatus;

	}

	/**
	 * Returns the transaction with this GUID, or null.
	 */
	public Trans getTrans(String guid) {

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("trans");

		String whereClause = "guid=?";

		String[] whereArgs = new String[] { guid };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> assetQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		if (assetQueryResult.size() > 0) {

			Trans transObj = new Trans();

			transObj.setDictionary(assetQueryResult.get(0));

			return transObj;

		}

		return null;

	}

	/**
	 * Deletes every availability row for the asset that has the given reason id. Returns the
	 * helper's flag and logs the condition when the flag is false.
	 */
	public boolean deleteAssetAvailability(int assetid, int reasonId) {

		boolean resultstatus = true;

		DBHelper dbhandlerobj = new DBHelper();

		// Where Condition
		String whereClause = "asset_id=? and na_reason_id=?";
		String[] whereArgs = new String[] { assetid + "", reasonId + "" };

		DeleteQuery deleteQuery = new DeleteQuery();

		deleteQuery.setTableName("asset_availability");

		deleteQuery.setWhereClause(whereClause);

		deleteQuery.setWhereArgs(whereArgs);

		resultstatus = dbhandlerobj.deleteRecords(deleteQuery);

		if (!resultstatus) {

			Logger.e(TAG, "Where Condition: "
					+ whereClause);
			
			Logger.e(TAG, "Where Args");
			
			Utils.logStringArray(TAG, whereArgs, Log.ERROR);

		}

		return resultstatus;

	}

	public boolean isAssetAvailable(int assetId, int reasonid) {

		// true if an availability record with the given reason exists for the asset

		DBHelper dbhandlerObj = new DBHelper();
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setTableName("asset_availability");
		String whereClause = "asset_id=? and na_reason_id=?";
		String[] whereArgs = new String[] { assetId + "", reasonid + "" };
		selectQuery.setSelection(whereClause);
		selectQuery.setSelectionArgs(whereArgs);
		ArrayList<HashMap<String, Object>> assetQueryResult = dbhandlerObj
				.selectRecords(selectQuery);
		if (assetQueryResult.size() > 0) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Returns the assets at this location whose last audit is before the given time, or null when
	 * none match. Both arguments are bound with a trailing space appended.
	 */
	public ArrayList<Asset> getAssetByLocationAndAuditDate(String locationId,
			String audit_Date) {
		String whereClause = "location_id=?  and last_audit_date<datetime(?)";
		String[] whereArgs = new String[] { locationId + " ",
				audit_Date + " " };
		DBHelper helper = new DBHelper();
		SelectQuery sq = new SelectQuery();
		sq.setTableName("assets");
		sq.setSelection(whereClause);
		sq.setSelectionArgs(whereArgs);
		ArrayList<Asset> assets = null;
		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);
		if (list != null && list.size() > 0) {

			assets = new ArrayList<>();

			for (HashMap<String, Object> map : list) {
				Asset a = new Asset();
				a.setDictionary(map);
				assets.add(a);
			}
		}
		return assets;

	}

	/**
	 * Lists the asset ids linked to one grant. The list is empty when the grant has none.
	 */
	public ArrayList<Integer> getAssetIdList(int grantId) {
		DBHelper helper = new DBHelper();
		SelectQuery sq = new SelectQuery();
		sq.setTableName("grant_assets");
		String whereClause = "grant_id=?";
		String[] whereArgs = new String[] { grantId + "" };
		sq.setSelection(whereClause);
		sq.setSelectionArgs(whereArgs);
		ArrayList<HashMap<String, Object>> list = helper.selectRecords(sq);
		ArrayList<Integer> assetIds = new ArrayList<>();
		for (HashMap<String, Object> map : list) {
			GrantAssets ga = new GrantAssets();
			ga.setDictionary(map);
			assetIds.add(ga.getAssetId());
		}
		return assetIds;
	}

	/**
	 * Returns, as strings, the location ids of the listed assets whose last audit is before
	 * auditDate. When isGrantLocUnique is true each location appears once; otherwise it appears
	 * once per asset. assetIds is a comma-separated id list that appendIdArgs expands into one
	 * placeholder per id.
	 */
	public ArrayList<String> getLocationIdByAssetIds(String assetIds,
			String auditDate, boolean isGrantLocUnique) {

		DBHelper dbHelper = new DBHelper();

		ArrayList<String> uniqueLocId = new ArrayList<>();

		String sqlQuery = null;

		Cursor cursor = null;

		ArrayList<String> args = new ArrayList<>();

		String inClause = appendIdArgs(assetIds, args);

		// The audit date must be added after the ids, because it binds to the last placeholder in
		// the query.
		args.add(auditDate);

		if (isGrantLocUnique) {
			sqlQuery = "SELECT DISTINCT location_id FROM assets WHERE asset_id IN ("
					+ inClause + ") AND last_audit_date < datetime(?)";
		} else {

			sqlQuery = "SELECT location_id FROM assets WHERE asset_id IN ("
					+ inClause + ") AND last_audit_date < datetime(?)";

		}

		cursor = dbHelper.executeRawQuery(sqlQuery,
				args.toArray(new String[args.size()]));
		if (cursor != null && cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				// Column 0 is location_id, the only column selected.
				int loc_id = cursor.getInt(0);

				uniqueLocId.add(String.valueOf(loc_id));
			}
		}
		cursor.close();
		return uniqueLocId;
	}

	/**
	 * Returns the listed assets at one location whose last audit is before prevAudDate. Each
	 * matching row's id is passed to getAsset, so every result costs one more query. The args
	 * order (ids, then date, then location) matches the placeholder order in the SQL.
	 */
	public ArrayList<Asset> getAssetForGrants(String assetIds,
			String prevAudDate, String locationId) {

		DBHelper dbhandlerObj = new DBHelper();

		ArrayList<String> args = new ArrayList<>();

		String inClause = appendIdArgs(assetIds, args);

		args.add(prevAudDate);

		args.add(locationId);

		String sqlQuery = "SELECT * FROM assets WHERE asset_id IN (" + inClause
				+ ") AND last_audit_date < datetime(?) AND location_id = ?";

		ArrayList<Asset> auditAssetIds = new ArrayList<>();

		Cursor cursor = dbhandlerObj.executeRawQuery(sqlQuery,
				args.toArray(new String[args.size()]));

		if (cursor != null && cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				int id = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("asset_id")));
				auditAssetIds.add(getAsset(id));
			}
		}
		cursor.close();
		return auditAssetIds;
	}

	/**
	 * Counts the grant_audit rows for this grant at exactly this audit time. A count of 0 means no
	 * audit is recorded for that moment.
	 */
	public int getGrantAudit(String grantID, String auditDate) {

		DBHelper helper = new DBHelper();

		String sqlQuery = "SELECT audit_date FROM grant_audit WHERE audit_date = datetime(?) AND grant_id = ?";

		Cursor cursor = helper.executeRawQuery(sqlQuery, new String[] {
				auditDate, grantID });

		int count = cursor.getCount();

		cursor.close();

		return count;

	}

	/**
	 * Turns a comma-separated id list into "?" placeholders and adds each trimmed id to args in
	 * the same order. Example: "12, 15,20" gives "?,?,?", and args receives "12", "15" and "20".
	 * Callers add their other args afterwards so those line up with placeholders after the IN
	 * list.
	 */
	private static String appendIdArgs(String ids, ArrayList<String> args) {

		StringBuilder placeholders = new StringBuilder();

		for (String id : ids.split(",")) {

			if (placeholders.length() > 0) {
				placeholders.append(",");
			}

			placeholders.append("?");

			args.add(id.trim());

		}

		return placeholders.toString();

	}

	/**
	 * Inserts one grant audit row. getGrantAudit reads the same table back by grant and audit
	 * time.
	 */
	public boolean insertGrantAudit(GrantAudit grantAuditObj) {

		boolean responseStatus = false;

		DBHelper dbhandlerObj = new DBHelper();

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("grant_audit");

		insertQuery.setValuesHash(grantAuditObj.getDictionary());

		responseStatus = dbhandlerObj.insertRecord(insertQuery);

		return responseStatus;

	}

	/**
	 * Builds a note without inserting it. Its id is one below the lowest existing note id, and
	 * getMinId caps that lowest id at 0, so locally created notes get negative ids. Example: -1
	 * when the table holds only positive ids, or -4 when the lowest id is -3. The note also gets
	 * the current time, the current user, a random GUID and sync status 1.
	 */
	public Note getNoteInstance(String note_Text, String table_Name) {

		Note noteObj = new Note();

		noteObj.setValue("note_id", DBHandler.getInstance().getMinId("notes",
				"note_id") - 1);

		noteObj.setValue("table_name", table_Name);

		noteObj.setValue("note_date", DBHandler.getInstance()
				.getTransactionDate());

		noteObj.setValue("note_text", note_Text);

		noteObj.setValue("note_user_id", DBHandler.getInstance().getUserId());

		noteObj.setValue("guid", UUID.randomUUID().toString());

		noteObj.setValue("sync_status", 1);

		return noteObj;

	}

	/**
	 * Inserts a note through the caller's helper and logs its values on failure.
	 */
	public boolean insertNote(Note noteObj, DBHelper dbhandlerObj) {

		boolean responseStatus = false;

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("notes");

		insertQuery.setValuesHash(noteObj.getDictionary());

		responseStatus = dbhandlerObj.insertRecord(insertQuery);
		if (!responseStatus) {

			Logger.e(TAG,"Note: "
							+ noteObj.getDictionary());

		}

		return responseStatus;

	}

	/**
	 * Inserts one maintenance type row through the caller's helper. Nothing is logged on failure.
	 */
	public boolean insertMaintenanceTypes(MaintenanceType maintType,
			DBHelper dbhandlerObj) {

		boolean status = false;

		InsertQuery insertQuery = new InsertQuery();

		insertQuery.setTableName("maintenance_types");

		insertQuery.setValuesHash(maintType.getDictionary());

		status = dbhandlerObj.insertRecord(insertQuery);

		return status;

	}

	/**
	 * Returns the first schedule with this id, or null.
	 */
	public Schedule getSchedule(int scheduleId) {

		Schedule schedule = null;

		ArrayList<Schedule> scheduleQueryResult = getSchedules(
				new String[] { "schedule_id" },
				new String[] { Integer.toString(scheduleId) });

		if (scheduleQueryResult.size() > 0) {

			schedule = scheduleQueryResult.get(0);

		}

		return schedule;

	}

	/**
	 * General filtered read of the schedule table. Each field becomes "field=?", the parts are
	 * joined with AND, and the values bind in the same order. Example: fields {asset_id,
	 * schedule_id} with values {"5","2"} give "asset_id=? AND schedule_id=?". Null or empty fields
	 * mean no filter, so every row is returned. Arrays of different lengths return an empty list
	 * without querying.
	 */
	public ArrayList<Schedule> getSchedules(String[] fields, String[] values) {

		DBHelper dbhandlerObj = new DBHelper();

		ArrayList<Schedule> schedules = new ArrayList<>();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("schedule");

		String whereClause = null;

		if (fields != null && values != null && fields.length != 0) {

			if (fields.length != values.length) {

				return schedules;

			}

			whereClause = fields[0] + "=?";

			for (int i = 1; i < values.length; i++) {

				whereClause += " AND " + fields[i] + "=?";

			}

		}

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(values);

		ArrayList<HashMap<String, Object>> schedulesQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		for (HashMap<String, Object> map : schedulesQueryResult) {

			Schedule schedule = new Schedule();

			schedule.setDictionary(map);
			schedules.add(schedule);

		}

		return schedules;

	}

	/**
	 * Same filter building as getSchedules, over the notes table.
	 */
	public ArrayList<Note> getNotes(String[] fields, String[] values) {

		DBHelper dbhandlerObj = new DBHelper();

		ArrayList<Note> notes = new ArrayList<>();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("notes");

		String whereClause = null;

		if (fields != null && values != null && fields.length != 0) {

			if (fields.length != values.length) {

				return notes;

			}

			whereClause = fields[0] + "=?";

			for (int i = 1; i < values.length; i++) {

				whereClause += " AND " + fields[i] + "=?";

			}

		}

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(values);

		ArrayList<HashMap<String, Object>> notesQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		for (HashMap<String, Object> map : notesQueryResult) {

			Note note = new Note();

			note.setDictionary(map);
			notes.add(note);

		}

		return notes;

	}

	/**
	 * noteGuidName is used as the column name and noteGuidValue as its value. Returns the first
	 * matching note, or null.
	 */
	public Note getNote(String noteGuidName, String noteGuidValue) {

		Note note = null;

		ArrayList<Note> notes = getNotes(new String[] { noteGuidName },
				new String[] { noteGuidValue });

		if (notes.size() > 0) {

			note = notes.get(0);

		}

		return note;

	}

	/**
	 * Same filter building as getSchedules, over maintenance_types.
	 */
	public ArrayList<MaintenanceType> getMaintenanceTypes(String[] fields,
			String[] values) {

		DBHelper dbhandlerObj = new DBHelper();

		ArrayList<MaintenanceType> maintenanceTypes = new ArrayList<>();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("maintenance_types");

		String whereClause = null;

		if (fields != null && values != null && fields.length != 0) {

			if (fields.length != values.length) {

				return maintenanceTypes;

			}

			whereClause = fields[0] + "=?";

			for (int i = 1; i < values.length; i++) {

				whereClause += " AND " + fields[i] + "=?";

			}

		}

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(values);

		ArrayList<HashMap<String, Object>> maintenanceTypesQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		for (HashMap<String, Object> map : maintenanceTypesQueryResult) {

			MaintenanceType maintenance_Type = new MaintenanceType();

			maintenance_Type.setDictionary(map);
			maintenanceTypes.add(maintenance_Type);

		}

		return maintenanceTypes;

	}

	/**
	 * Returns the first customer with this id, or null.
	 */
	public Customer getCustomer(int customerId) {

		Customer customer = null;

		ArrayList<Customer> customersQueryResult = getCustomers(
				new String[] { "customer_id" },
				new String[] { Integer.toString(customerId) });

		if (customersQueryResult.size() > 0) {

			customer = customersQueryResult.get(0);

		}

		return customer;

	}

	/**
	 * Same filter building as getSchedules, over customers.
	 */
	public ArrayList<Customer> getCustomers(String[] fields, String[] values) {

		DBHelper dbhandlerObj = new DBHelper();

		ArrayList<Customer> customers = new ArrayList<>();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("customers");

		String whereClause = null;

		if (fields != null && values != null && fields.length != 0) {

			if (fields.length != values.length) {

				return customers;

			}

			whereClause = fields[0] + "=?";

			for (int i = 1; i < values.length; i++) {

				whereClause += " AND " + fields[i] + "=?";

			}

		}

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(values);

		ArrayList<HashMap<String, Object>> customersQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		for (HashMap<String, Object> map : customersQueryResult) {

			Customer customerObj = new Customer();

			customerObj.setDictionary(map);
			customers.add(customerObj);

		}

		return customers;

	}

	/**
	 * Returns the first employee with this id, or null.
	 */
	public Employee getEmployee(int employeeId) {

		Employee employee = null;

		ArrayList<Employee> employeesQueryResult = getEmployees(
				new String[] { "employee_id" },
				new String[] { Integer.toString(employeeId) });

		if (employeesQueryResult.size() > 0) {

			employee = employeesQueryResult.get(0);

		}

		return employee;

	}

	/**
	 * Same filter building as getSchedules, over employees.
	 */
	public ArrayList<Employee> getEmployees(String[] fields, String[] values) {

		DBHelper dbhandlerObj = new DBHelper();

		ArrayList<Employee> employees = new ArrayList<>();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("employees");

		String whereClause = null;

		if (fields != null && values != null && fields.length != 0) {

			if (fields.length != values.length) {

				return employees;

			}

			whereClause = fields[0] + "=?";

			for (int i = 1; i < values.length; i++) {

				whereClause += " AND " + fields[i] + "=?";

			}

		}

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(values);

		ArrayList<HashMap<String, Object>> employeesQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		for (HashMap<String, Object> map : employeesQueryResult) {

			Employee employeeObj = new Employee();

			employeeObj.setDictionary(map);
			employees.add(employeeObj);

		}

		return employees;

	}

	/**
	 * Returns true as soon as a 0 is found in the list. A true flag makes isAssetAccessible grant
	 * access to any asset without reading its location. Example: [3, 0, 8] gives true, while [3,
	 * 8] and an empty list give false.
	 */
	public boolean hasUserAllSiteAccess(ArrayList<Integer> siteIds) {

		boolean result = false;

		for (int i = 0; i < siteIds.size(); i++) {

			// Comparing an Integer with the int literal unboxes the element, so this is a numeric
			// test.
			if (siteIds.get(i) == 0) {

				result = true;

				break;

			}

		}

		return result;

	}

	/**
	 * Generic filtered read. It builds the where clause the same way as getSchedules and creates
	 * one clazz instance per row through its public no-argument constructor. If an instance cannot
	 * be created, the failure is logged and the loop stops, returning the objects built so far.
	 */
	public ArrayList<CoreObject> getRecords(String tableName, String fields[],
			String[] values, Class<? extends CoreObject> clazz) {

		ArrayList<CoreObject> coreObjects = new ArrayList<>();

		DBHelper dbhandlerObj = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName(tableName);

		String whereClause = null;

		if (fields != null && values != null && fields.length != 0) {

			if (fields.length != values.length) {

				return coreObjects;

			}

			whereClause = fields[0] + "=?";

			for (int i = 1; i < values.length; i++) {

				whereClause += " AND " + fields[i] + "=?";

			}

		}

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(values);

		ArrayList<HashMap<String, Object>> recordsQueryResult = dbhandlerObj
				.selectRecords(selectQuery);

		for (HashMap<String, Object> map : recordsQueryResult) {

			CoreObject coreObject = null;

			try {

				coreObject = clazz.getConstructor().newInstance();

			} catch (Exception e) {

				Logger.w(TAG,
						"Couldnot create instance", e);

				break;

			}

			coreObject.setDictionary(map);

			coreObjects.add(coreObject);

		}

		return coreObjects;

	}

	/**
	 * Returns the site ids assigned to the current user in user_site. hasUserAllSiteAccess treats
	 * an entry of 0 as access to all sites.
	 */
	public ArrayList<Integer> getUserSiteIds() {

		int userId = getUserId();

		ArrayList<Integer> customersQueryResult = new ArrayList<>();

		ArrayList<CoreObject> userSites = getRecords("user_site",
				new String[] { "user_id" },
				new String[] { Integer.toString(userId) }, UserSite.class);

		for (int i = 0; i < userSites.size(); i++) {

			// The cast holds because getRecords built each object from UserSite.class.
			UserSite userSiteObj = (UserSite) userSites.get(i);

			customersQueryResult.add(userSiteObj.getSiteId());

		}

		return customersQueryResult;

	}

	/**
	 * Returns the id, as a string, of the location with this code at this site, or null when there
	 * is none.
	 */
	public String getLocationId(String site_id, String locationCode) {

		String location_id = null;

		DBHelper helper = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("locations");

		String whereClause = "site_id=? and location_code=?";

		String[] whereArgs = new String[] { site_id, locationCode };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> locationdetails = helper
				.selectRecords(selectQuery);

		if (locationdetails.size() > 0) {

			Location locationObj = new Location();

			locationObj.setDictionary(locationdetails.get(0));

			location_id = String.valueOf(locationObj.getLocationId());

		}

		return location_id;

	}

	/**
	 * Returns the first manufacturer with this exact name, or null.
	 */
	public Manufacturer getManufacturerForName(String manufacturer_name) {

		DBHelper helper = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("manufacturers");

		String whereClause = "manufacturer_name=?";

		String[] whereArgs = new String[] { manufacturer_name };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> manufacturerQueryResult = helper
				.selectRecords(selectQuery);

		if (manufacturerQueryResult.size() > 0) {

			Manufacturer manufacturerObj = new Manufacturer();

			manufacturerObj.setDictionary(manufacturerQueryResult.get(0));

			return manufacturerObj;

		}

		return null;

	}

	/**
	 * Returns the first supplier with this exact supplier number, or null.
	 */
	public Supplier getSupplierForSupplierNumber(String supplier_number) {

		DBHelper helper = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("suppliers");

		String whereClause = "supplier_number=?";

		String[] whereArgs = new String[] { supplier_number };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> supplierQueryResult = helper
				.selectRecords(selectQuery);

		if (supplierQueryResult.size() > 0) {

			Supplier supplierObj = new Supplier();

			supplierObj.setDictionary(supplierQueryResult.get(0));

			return supplierObj;

		}

		return null;

	}

	/**
	 * Returns the department with this id, or null.
	 */
	public Department getDepartment(int departmentId) {

		DBHelper helper = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("departments");

		String whereClause = "department_id=?";

		String[] whereArgs = new String[] { departmentId + "" };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> departmentQueryResult = helper
				.selectRecords(selectQuery);

		if (departmentQueryResult.size() > 0) {

			Department departmentObj = new Department();

			departmentObj.setDictionary(departmentQueryResult.get(0));

			return departmentObj;

		}

		return null;

	}

	/**
	 * Returns the template text stored under this name, or an empty string when no template has
	 * that name.
	 */
	public String getPrintTemplateString(String templateName) {

		DBHelper helper = new DBHelper();

		SelectQuery selectQuery = new SelectQuery();

		selectQuery.setTableName("print_template");

		String whereClause = "print_template_name=?";

		String[] whereArgs = new String[] { templateName };

		selectQuery.setSelection(whereClause);

		selectQuery.setSelectionArgs(whereArgs);

		ArrayList<HashMap<String, Object>> templates = helper
				.selectRecords(selectQuery);

		if (templates.size() > 0) {

			HashMap<String, Object> template = templates.get(0);

			return (String) template.get("print_template");

		}

		return "";

	}

}
