/*
 * Writes the pending upload as one XML file, wasp.xml in the app's files directory, from the lists
 * held by an UploadData. constructUploadFile drives the whole run. initFile empties the file, the
 * row writers append one element per database row inside Snapshot and NewDataSet, and two mapping
 * passes append id-to-guid pairs inside MappingGuids. Every byte goes through writeToFile, which
 * lazily opens one shared append stream that constructUploadFile closes and clears in its finally
 * block. The second mapping pass looks up related records through DBHandler and uses per-kind id
 * lists, created fresh for each run, so that pass writes a related record at most once.
 */
package com.peltevio.mobileasset.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.AssetPicture;
import com.peltevio.mobileasset.model.Customer;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.DcfValue;
import com.peltevio.mobileasset.model.Department;
import com.peltevio.mobileasset.model.Employee;
import com.peltevio.mobileasset.model.GrantAudit;
import com.peltevio.mobileasset.model.Item;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.model.MaintenanceType;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Note;
import com.peltevio.mobileasset.model.Signature;
import com.peltevio.mobileasset.model.Supplier;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.model.UploadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Instances hold mutable state between calls (the open stream and the id lists), so one instance
 * runs one construction at a time.
 */
public class UploadFileCreator {

	private static final String TAG = "UploadFileCreator";
	/**
	 * Written as the very first chunk. It declares utf-8, which matches String.getBytes() on
	 * Android, where the default charset is UTF-8.
	 */
	private final static String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * The id and guid tags wrap the two halves of each pair that getMappingData writes.
	 */
	private final static String ID_START = "<id>";
	private final static String ID_END = "</id>";
	private final static String GUID_START = "<guid>";
	private final static String GUID_END = "</guid>";
	private final static String MAPPING_START = "<mapping>";
	private final static String MAPPING_END = "</mapping>";
	private final static String MAPPING_GUID_START = "<MappingGuids>";
	private final static String MAPPING_GUID_END = "</MappingGuids>";
	/**
	 * Section tags for the MappingGuids part. The first pass writes each kind at most once. The
	 * second pass wraps every single mapping in its own pair of section tags, so one section name
	 * can repeat many times.
	 */
	private final static String ASSETS_START = "<assets>";
	private final static String ASSETS_END = "</assets>";
	private final static String ASSET_PICTURE_START = "<asset_picture>";
	private final static String ASSET_PICTURE_END = "</asset_picture>";
	private final static String DEPARTMENTS_START = "<departments>";
	private final static String DEPARTMENTS_END = "</departments>";
	private final static String SUPPLIER_START = "<suppliers>";
	private final static String SUPPLIER_END = "</suppliers>";
	private final static String MANUFACTURER_START = "<manufacturers>";
	private final static String MANUFACTURER_END = "</manufacturers>";
	private final static String CUSTOMERS_START = "<customers>";
	private final static String CUSTOMERS_END = "</customers>";
	private final static String LOCATION_START = "<locations>";
	private final static String LOCATION_END = "</locations>";
	private final static String EMPLOYEES_START = "<employees>";
	private final static String EMPLOYEES_END = "</employees>";
	private final static String SIGNATURE_START = "<signature>";
	private final static String SIGNATURE_END = "</signature>";
	private final static String ITEM_START = "<items>";
	private final static String ITEM_END = "</items>";
	private final static String NOTES_START = "<notes>";
	private final static String NOTES_END = "</notes>";
	private final static String MAINTENANCE_TYPE_START = "<maintenance_types>";
	private final static String MAINTENANCE_TYPE_END = "</maintenance_types>";
	private final static String SNAPSHOT_START = "<Snapshot>";
	private final static String SNAPSHOT_END = "</Snapshot>";
	private final static String NEW_DATA_SET_START = "<NewDataSet>";
	private final static String NEW_DATA_SET_END = "</NewDataSet>";
	/**
	 * These tags each wrap one database row inside NewDataSet. Each row writer uses its own pair.
	 */
	private final static String SDF_ASSET_EDIT_HISTORY_START = "<sdf_asset_edit_history>";
	private final static String SDF_ASSET_EDIT_HISTORY_END = "</sdf_asset_edit_history>";
	private final static String SDF_ASSET_PICTURE_START = "<sdf_asset_picture>";
	private final static String SDF_ASSET_PICTURE_END = "</sdf_asset_picture>";
	private final static String SDF_TRANS_START = "<sdf_trans>";
	private final static String SDF_TRANS_END = "</sdf_trans>";
	private final static String SDF_SUPPLIERS_START = "<sdf_suppliers>";
	private final static String SDF_SUPPLIERS_END = "</sdf_suppliers>";
	private final static String SDF_ITEMS_START = "<sdf_items>";
	private final static String SDF_ITEMS_END = "</sdf_items>";
	private final static String SDF_DEPARTMENT_START = "<sdf_departments>";
	private final static String SDF_DEPARTMENT_END = "</sdf_departments>";
	private final static String SDF_LOCATIONS_START = "<sdf_locations>";
	private final static String SDF_LOCATIONS_END = "</sdf_locations>";
	private final static String SDF_DCF_VALUE_START = "<sdf_DCF_value>";
	private final static String SDF_DCF_VALUE_END = "</sdf_DCF_value>";
	private final static String SDF_MANUFACTURER_START = "<sdf_manufacturers>";
	private final static String SDF_MANUFACTURER_END = "</sdf_manufacturers>";
	private final static String SDF_CUSTOMER_START = "<sdf_customers>";
	private final static String SDF_CUSTOMER_END = "</sdf_customers>";
	private final static String SDF_EMPLOYEE_START = "<sdf_employees>";
	private final static String SDF_EMPLOYEE_END = "</sdf_employees>";
	private final static String SDF_SIGNATURE_START = "<sdf_signature>";
	private final static String SDF_SIGNATURE_END = "</sdf_signature>";
	private final static String SDF_NOTES_START = "<sdf_notes>";
	private final static String SDF_NOTES_END = "</sdf_notes>";
	private final static String SDF_MAINTENANCE_TYPE_START = "<sdf_maintenance_types>";
	private final static String SDF_MAINTENANCE_TYPE_END = "</sdf_maintenance_types>";
	private final static String SDF_GRANT_AUDTI_END = "</sdf_grant_audit>";
	private final static String SDF_GRANT_AUDIT_START = "<sdf_grant_audit>";


	/**
	 * Supplies the files directory that both initFile and writeToFile resolve wasp.xml against.
	 */
	private Context context;
	private UploadData uploadData;
	/**
	 * Null until the first writeToFile of a run, and set back to null in constructUploadFile's
	 * finally block.
	 */
	private OutputStream fileOutputStream;
	/**
	 * Gives the column names of a table. Those names and their order decide which child elements
	 * each row gets.
	 */
	private DBHelper dbHelper = new DBHelper();
	/**
	 * These lists record local ids already written by the second mapping pass, one list per kind.
	 * They are null until constructUploadFile creates them just before that pass.
	 */
	private ArrayList<Integer> addedAssetMappingIdList;
	private ArrayList<Integer> customerMappingIdList;
	private ArrayList<Integer> employeeMappingIdList;
	private ArrayList<Integer> locationMappingIdList;
	private ArrayList<Integer> itemMappingIdList;
	private ArrayList<Integer> departmentMappingIdList;
	private ArrayList<Integer> supplierMappingIdList;
	private ArrayList<Integer> manufacturerMappingIdList;

	/**
	 * Only stores its arguments. No file work happens until constructUploadFile is called.
	 */
	public UploadFileCreator(Context context, UploadData uploadData) {
		this.context = context;
		this.uploadData = uploadData;
	}

	/**
	 * Builds the whole file in one call. initFile has to run before the first write, because
	 * writeToFile opens a stream only when the file exists. An IOException on a single write is
	 * swallowed and the run continues. Any other exception leaves the method, but the finally
	 * block still closes the stream.
	 */
	public void constructUploadFile() {
		initFile();
		try {
		// The close tags for Snapshot and NewDataSet are written in reverse order at the end, so
		// the elements nest correctly.
		writeToFile(XML.getBytes());

		writeToFile(SNAPSHOT_START.getBytes());

		writeToFile(NEW_DATA_SET_START.getBytes());

		// Each list is read once into a local, because the same list feeds both its row writer
		// here and its mapping section below.
		ArrayList<AssetEditHistory> historyList =  uploadData.getAssetEditHistoryList();
		getAssetEditHistoryData(historyList);
		ArrayList<AssetPicture> pictureList =  uploadData.getPictureList();
		getAssetPictureData(pictureList);
		ArrayList<DcfValue> dcfValueList =  uploadData.getDcfValueList();
		getDcfValues(dcfValueList);
		ArrayList<Item> itemList=uploadData.getItemList();
		getItemsData(itemList);
		ArrayList<Supplier> supplierList=uploadData.getSupplierList();
		getSuppliersData(supplierList);
		ArrayList<Manufacturer> manufacturerList=uploadData.getManufacturerList();
		getManufacturerData(manufacturerList);
		ArrayList<Department> departmentList=uploadData.getDepartmentList();
		getDepartmentData(departmentList);
		ArrayList<Location> locationList=uploadData.getLocationList();
		getLocationData(locationList);
		ArrayList<Customer> customerList=uploadData.getCustomerList();
		getCustomerData(customerList);

		ArrayList<Employee> employeeList=uploadData.getEmployeeList();
		getEmployeeData(employeeList);
		ArrayList<Signature> signatureList=uploadData.getSignatureList();
		getSignatureData(signatureList);

		ArrayList<MaintenanceType> maintenanceTypeList =uploadData.getMaintenanceTypeList();
		getMaintenanceType(maintenanceTypeList);
		ArrayList<Note> noteList=uploadData.getNoteList();
		getNoteData(noteList);

		ArrayList<GrantAudit> grantAuditList =uploadData.getGrantAuditList();
		getGrantAuditData(grantAuditList);

		ArrayList<Trans> transactionList = uploadData.getTransactionList();
		getTransactionData(transactionList);
		// NewDataSet is closed before MappingGuids opens, so the two are siblings inside Snapshot.
		writeToFile(NEW_DATA_SET_END.getBytes());

		writeToFile(MAPPING_GUID_START.getBytes());

		// A null or empty list writes no section tags at all. Only history rows with a non-empty
		// guid get a mapping, keyed by asset id. A non-empty list whose guids are all empty still
		// writes an empty assets element.
		if (historyList != null && historyList.size() > 0) {
			writeToFile(ASSETS_START.getBytes());

			for (AssetEditHistory history : historyList) {
				if (history.getGuid() != null && !history.getGuid().equals("")) {
					getMappingData(history.getAssetId() + "", history.getGuid());
				}
			}
			writeToFile(ASSETS_END.getBytes());
		}

		// Unlike the history loop, this loop and the kinds that follow make no guid check, so
		// every entry in a non-empty list produces a mapping element.
		if (pictureList != null && pictureList.size() > 0) {
			writeToFile(ASSET_PICTURE_START.getBytes());
			for (AssetPicture picture : pictureList) {
				getMappingData(picture.getPictureId() + "", picture.getGuid());
			}

			writeToFile(ASSET_PICTURE_END.getBytes());
		}
		// The sections here follow a different order from the row writers above (departments come
		// before items, and locations before suppliers).
		if (departmentList != null && departmentList.size() > 0) {
			writeToFile(DEPARTMENTS_START.getBytes());
			for (Department department : departmentList) {
				getMappingData(department.getDeptId() + "", department.getGuid());
			}
			writeToFile(DEPARTMENTS_END.getBytes());
		}



		if (itemList != null && itemList.size() > 0) {
			writeToFile(ITEM_START.getBytes());
			for (Item item : itemList) {
				getMappingData(item.getItemId() + "", item.getGuid());
			}

			writeToFile(ITEM_END.getBytes());
		}
		if (locationList != null && locationList.size() > 0) {
			writeToFile(LOCATION_START.getBytes());
			for (Location location : locationList) {
				getMappingData(location.getLocationId() + "", location.getGuid());
			}

			writeToFile(LOCATION_END.getBytes());
		}

		if (supplierList != null && supplierList.size() > 0) {
			writeToFile(SUPPLIER_START.getBytes());
			for (Supplier supplier : supplierList) {
				getMappingData(supplier.getSupplierId() + "", supplier.getGuid());
			}

			writeToFile(SUPPLIER_END.getBytes());
		}

		if (manufacturerList != null && manufacturerList.size() > 0) {
			writeToFile(MANUFACTURER_START.getBytes());
			for (Manufacturer manufacturer : manufacturerList) {
				getMappingData(manufacturer.getManufacturerId() + "", manufacturer.getGuid());
			}

			writeToFile(MANUFACTURER_END.getBytes());
		}
		if (customerList != null && customerList.size() > 0) {
			writeToFile(CUSTOMERS_START.getBytes());
			for (Customer customer : customerList) {
				getMappingData(customer.getCustomerId() + "", customer.getGuid());
			}

			writeToFile(CUSTOMERS_END.getBytes());
		}
		if (employeeList != null && employeeList.size() > 0) {
			writeToFile(EMPLOYEES_START.getBytes());
			for (Employee employee : employeeList) {
				getMappingData(employee.getEmployeeId() + "", employee.getGuid());
			}

			writeToFile(EMPLOYEES_END.getBytes());
		}
		if (signatureList != null && signatureList.size() > 0) {
			writeToFile(SIGNATURE_START.getBytes());
			for (Signature signature : signatureList) {
				getMappingData(signature.getSignatureId() + "", signature.getGuid());
			}

			writeToFile(SIGNATURE_END.getBytes());
		}

		if (noteList != null && noteList.size() > 0) {
			writeToFile(NOTES_START.getBytes());
			for (Note note : noteList) {
				getMappingData(note.getNoteId() + "", note.getGuid());
			}

			writeToFile(NOTES_END.getBytes());
		}

		if (maintenanceTypeList != null && maintenanceTypeList.size() > 0) {
			writeToFile(MAINTENANCE_TYPE_START.getBytes());
			for (MaintenanceType maintenanceType : maintenanceTypeList) {
				getMappingData(maintenanceType.getMaintenanceId() + "", maintenanceType.getGuid());
			}

			writeToFile(MAINTENANCE_TYPE_END.getBytes());
		}
		// The dedup lists are created just before the second pass, so each run starts them empty.
		// Mappings written in the first pass are not recorded in them, so the same record can be
		// mapped again below.
		addedAssetMappingIdList  = new ArrayList<Integer>();
		customerMappingIdList = new ArrayList<Integer>();
		employeeMappingIdList = new ArrayList<Integer>();
		locationMappingIdList = new ArrayList<Integer>();
		itemMappingIdList = new ArrayList<Integer>();
		departmentMappingIdList = new ArrayList<Integer>();
		supplierMappingIdList = new ArrayList<Integer>();
		manufacturerMappingIdList = new ArrayList<Integer>();
		// Order matters where a list is shared. The transaction asset pass runs before the parent
		// pass, so a parent already written from a transaction is skipped. Both location passes
		// share locationMappingIdList through updateLocationMapping.
		updateMappingForUnSyncAssets(transactionList);
		updateMappingForParentAssets(historyList);
		updateMappingForUnSyncCustomer(transactionList);
		updateMappingForUnSyncEmployee(transactionList);
		updateMappingForUnSyncLocation(transactionList);
		updateMappingForUnSyncItem(historyList);
		updateMappingForUnsyncLocationForAsset(historyList);
		updateMappingForUnsyncDepartment(historyList);
		updateMappingForUnsyncSupplier(historyList);
		updateMappingForUnsyncManufacturer(historyList);
		// MappingGuids is closed after both passes and before Snapshot, which completes the
		// document.
		writeToFile(MAPPING_GUID_END.getBytes());

		writeToFile(SNAPSHOT_END.getBytes());
		} finally {
			// Closing and then clearing the field lets the next run open a fresh stream on the
			// recreated file. Without setting it to null, writeToFile would reuse the closed
			// stream.
			Utils.closeQuietly(fileOutputStream);
			fileOutputStream = null;
		}
	}


	/**
	 * Makes sure an empty wasp.xml exists in the files directory. An IOException from
	 * createNewFile is only printed, so a failed create leaves writeToFile with no file to open a
	 * stream on.
	 */
	private void initFile() {
		File targetDirector = context.getFilesDir();
		// mkdirs covers the case where the files directory is absent; its boolean result is not
		// checked.
		if (!targetDirector.exists()) {
			targetDirector.mkdirs();
		}
		File newFile = new File(targetDirector.getAbsolutePath(), "wasp.xml");
		try {
			if (newFile.exists()) {
				// Deleting and recreating gives an empty file, which matters because writeToFile
				// only appends. The stream from an earlier call to constructUploadFile is closed
				// and cleared when that call ends, so a later call writes to the new file.
				newFile.delete();
			}
			// Runs both when the old file was just deleted and when there was none, so the run
			// always starts from zero bytes if creation succeeds.
			newFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends one chunk to wasp.xml. The stream is opened in append mode on the first call of a
	 * run and reused until constructUploadFile closes it, so the chunks follow each other in call
	 * order. An IOException on a write is printed and swallowed, and the file can then be missing
	 * that chunk while the run carries on.
	 */
	private void writeToFile(byte[] chunk) {
		try {
			Logger.debug(TAG, "chunk.size: "+chunk.length);
			// The stream is opened only if the file exists, so fileOutputStream is set only after
			// initFile has created it.
			if (fileOutputStream == null) {
				File f = new File(context.getFilesDir().getAbsolutePath(),"wasp.xml");
				if (f.exists()) {
					fileOutputStream = new FileOutputStream(f,true);
					Logger.debug(TAG,"File Exists");
				}
			}
			fileOutputStream.write(chunk, 0, chunk.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes one mapping element in four separate writes. Neither the id nor the guid is
	 * HTML-encoded, unlike the row values. Example: id -5 and guid g1 produce
	 * <mapping><id>-5</id><guid>g1</guid></mapping>.
	 */
	private void getMappingData(String id, String guid) {
		writeToFile(MAPPING_START.getBytes());

		String startTag = ID_START + id + ID_END;
		String endTag = GUID_START + guid + GUID_END;
		writeToFile(startTag.getBytes());
		writeToFile(endTag.getBytes());

		writeToFile(MAPPING_END.getBytes());
	}
	/**
	 * Turns each history row into one sdf_asset_edit_history element, with a child for each table
	 * column in getColumns order. Values are fetched by column name through getValue. Each row is
	 * built in a StringBuilder and written as a single chunk, then logged in full.
	 */
	private void getAssetEditHistoryData(ArrayList<AssetEditHistory> historyList) {

		// The column list is fetched once per call, even when the list turns out to be null.
		String[] fileds = dbHelper.getColumns(AssetEditHistory.TABLE_NAME);
		if (historyList != null) {
			Logger.debug(TAG, "historyList.size: "+historyList.size());
			for (AssetEditHistory history : historyList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_ASSET_EDIT_HISTORY_START);
				for (String filed : fileds) {
					Object data = history.getValue(filed);
					// The sync status element is written with the value 2 whatever the row holds.
					// Example: a row with sync status 0, an Integer column qty of 0 and a name of
					// A&B yields a sync status element holding 2, no qty element, and
					// <name>A&amp;B</name>.
					if (filed.equals(AssetEditHistory.SYNC_STATUS)) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						// Any value that is not an Integer is cast to String here. A null passes
						// the cast and is then skipped by the check below.
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							// htmlEncode escapes characters such as <, > and &, so free text
							// cannot break the XML structure.
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_ASSET_EDIT_HISTORY_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}

	}
	/**
	 * Same rules as the history writer, applied to the trans table with the literal column name
	 * sync_status. constructUploadFile calls this last, so transaction rows close the NewDataSet
	 * part.
	 */
	private void getTransactionData(ArrayList<Trans> transactionList) {

		String[] fileds = dbHelper.getColumns("trans");
		if (transactionList != null) {
			for (Trans transaction : transactionList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_TRANS_START);
				for (String filed : fileds) {
					Object data = transaction.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_TRANS_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * Like the other row writers, with two differences. The picture column's bytes are loaded by
	 * picture id and Base64-encoded. Integer values are dropped only at -1, so a 0 is written.
	 */
	private void getAssetPictureData(ArrayList<AssetPicture> assetPictureList) {

		String[] fileds = dbHelper.getColumns("asset_picture");
		if (assetPictureList != null) {
			for (AssetPicture assetPicture : assetPictureList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_ASSET_PICTURE_START);
				for (String filed : fileds) {

					Object data = assetPicture.getValue(filed);
					// The row's own picture value is ignored and replaced by what Utils.getPicture
					// returns for this picture id.
					if (filed.equals("picture")) {
						data = Utils.getPicture(assetPicture.getPictureId());
					}
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						// Here -1 marks a missing value, unlike the 0 used by the other writers,
						// so a column holding 0 still produces an element.
						if (i != -1) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else if (data instanceof byte[]) {
						if (data != null) {
							byte[] d = (byte[])data;
							builder.append("<"+filed+">");
							// Base64 turns the binary data into text whose alphabet holds no XML
							// special characters, so no HTML-encoding is needed.
							builder.append(Base64.encodeBytes(d));
							builder.append("</"+filed+">");
						}
					}else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_ASSET_PICTURE_END);
				writeToFile(builder.toString().getBytes());
			}
		}
	}
	/**
	 * Mirrors the picture writer for the signature table. The signature column is replaced by
	 * bytes from Utils.getSignature and written as Base64, and Integers are dropped only at -1.
	 */
	private void getSignatureData(ArrayList<Signature> signatureList) {

		String[] fileds = dbHelper.getColumns("signature");
		if (signatureList != null) {
			for (Signature signature : signatureList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_SIGNATURE_START);
				for (String filed : fileds) {

					Object data = signature.getValue(filed);
					// The stored column value is replaced by the bytes loaded for this signature
					// id.
					if (filed.equals("signature")) {
						data = Utils.getSignature(signature.getSignatureId());
					}
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != -1) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else if (data instanceof byte[]) {
						if (data != null) {
							byte[] d = (byte[])data;
							builder.append("<"+filed+">");
							builder.append(Base64.encodeBytes(d));
							builder.append("</"+filed+">");
						}
					}else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_SIGNATURE_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * Writes each department row from the departments table columns. The sync status is forced to
	 * 2, Integer 0 and empty strings are dropped, and strings are HTML-encoded.
	 */
	private void getDepartmentData(ArrayList<Department> departmentList) {
		String[] fileds = dbHelper.getColumns("departments");
		if (departmentList != null) {
			for (Department department : departmentList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_DEPARTMENT_START);
				for (String filed : fileds) {
					Object data = department.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_DEPARTMENT_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}

	/**
	 * Rows of the items table become sdf_items elements under the same rules. constructUploadFile
	 * writes them after the DCF values and before the suppliers.
	 */
	private void getItemsData(ArrayList<Item> itemList) {
		String[] fileds = dbHelper.getColumns("items");
		if (itemList != null) {
			for (Item item : itemList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_ITEMS_START);
				for (String filed : fileds) {

					Object data = item.getValue(filed);

					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_ITEMS_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}


	/**
	 * Rows of the locations table become sdf_locations elements under the shared rules: forced
	 * sync status, zero Integers and empty strings dropped.
	 */
	private void getLocationData(ArrayList<Location> locationList) {
		String[] fileds = dbHelper.getColumns("locations");
		if (locationList != null) {
			for (Location location : locationList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_LOCATIONS_START);
				for (String filed : fileds) {
					Object data = location.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}
					}
				}
				builder.append(SDF_LOCATIONS_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * Rows of the suppliers table become sdf_suppliers elements under the shared rules.
	 */
	private void getSuppliersData(ArrayList<Supplier> supplierList) {
		String[] fileds = dbHelper.getColumns("suppliers");
		if (supplierList != null) {
			for (Supplier supplier : supplierList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_SUPPLIERS_START);
				for (String filed : fileds) {

					Object data = supplier.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_SUPPLIERS_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * DCF_value rows become sdf_DCF_value elements. The list is logged even when it is null, and
	 * its size only when it is not. No mapping section is written for these values.
	 */
	private void getDcfValues(ArrayList<DcfValue> dcfValueList) {
		String[] fileds = dbHelper.getColumns("DCF_value");
		Logger.debug(TAG, "dcfValueList: "+dcfValueList);
		if (dcfValueList != null) {
			Logger.debug(TAG, "dcfValueList.size: "+dcfValueList.size());
			for (DcfValue dcfValue : dcfValueList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_DCF_VALUE_START);
				for (String filed : fileds) {

					Object data = dcfValue.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_DCF_VALUE_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}


	/**
	 * Rows of the manufacturers table become sdf_manufacturers elements under the shared rules,
	 * with a debug log of each row.
	 */
	private void getManufacturerData(ArrayList<Manufacturer> manufacturerList) {
		String[] fileds = dbHelper.getColumns("manufacturers");
		if (manufacturerList != null) {
			for (Manufacturer manufacturer : manufacturerList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_MANUFACTURER_START);
				for (String filed : fileds) {

					Object data = manufacturer.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_MANUFACTURER_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}

	/**
	 * Rows of the customers table become sdf_customers elements. Their ids are mapped again in the
	 * first mapping pass from the same list.
	 */
	private void getCustomerData(ArrayList<Customer> customerList) {
		String[] fileds = dbHelper.getColumns("customers");
		if (customerList != null) {
			for (Customer customer : customerList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_CUSTOMER_START);
				for (String filed : fileds) {

					Object data = customer.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_CUSTOMER_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * Rows of the employees table become sdf_employees elements under the shared rules.
	 */
	private void getEmployeeData(ArrayList<Employee> employeeList) {
		String[] fileds = dbHelper.getColumns("employees");
		if (employeeList != null) {
			for (Employee employee : employeeList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_EMPLOYEE_START);
				for (String filed : fileds) {

					Object data = employee.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_EMPLOYEE_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * Rows of the notes table become sdf_notes elements. Notes get first-pass mappings but have no
	 * second-pass lookup.
	 */
	private void getNoteData(ArrayList<Note> noteList) {
		String[] fileds = dbHelper.getColumns("notes");
		if (noteList != null) {
			for (Note note : noteList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_NOTES_START);
				for (String filed : fileds) {

					Object data = note.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_NOTES_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * Rows of the maintenance_types table become sdf_maintenance_types elements, and the first
	 * mapping pass maps them by maintenance id.
	 */
	private void getMaintenanceType(ArrayList<MaintenanceType> maintenanceTypeList) {
		String[] fileds = dbHelper.getColumns("maintenance_types");
		if (maintenanceTypeList != null) {
			for (MaintenanceType maintenanceType : maintenanceTypeList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_MAINTENANCE_TYPE_START);
				for (String filed : fileds) {

					Object data = maintenanceType.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_MAINTENANCE_TYPE_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}
	/**
	 * Rows of the grant_audit table become sdf_grant_audit elements. No mapping section is written
	 * for grant audit rows.
	 */
	private void getGrantAuditData(ArrayList<GrantAudit> grantAuditList) {
		String[] fileds = dbHelper.getColumns("grant_audit");
		if (grantAuditList != null) {
			for (GrantAudit grantAudit : grantAuditList) {
				StringBuilder builder = new StringBuilder();
				builder.append(SDF_GRANT_AUDIT_START);
				for (String filed : fileds) {

					Object data = grantAudit.getValue(filed);
					if (filed.equals("sync_status")) {
						builder.append("<"+filed+">");
						builder.append(2);
						builder.append("</"+filed+">");
					} else if(data instanceof Integer){
						int i = Integer.parseInt(data.toString());
						if (i != 0) {
							builder.append("<"+filed+">");
							builder.append(i);
							builder.append("</"+filed+">");
						}
					} else {
						String d = (String)data;
						if (d != null && !d.equals("")) {
							builder.append("<"+filed+">");
							builder.append(TextUtils.htmlEncode(d));
							builder.append("</"+filed+">");
						}

					}
				}
				builder.append(SDF_GRANT_AUDTI_END);
				writeToFile(builder.toString().getBytes());
				Logger.debug(TAG, builder.toString());
			}
		}
	}




	/**
	 * For each history row with a negative parent id not yet recorded, this loads the parent asset
	 * and writes one assets section if the asset has a non-empty guid. It shares
	 * addedAssetMappingIdList with the transaction asset pass, which runs first. Example: two rows
	 * with parent -3, where asset -3 reports id -3 and has a guid, produce one section, and the
	 * second row finds -3 in the list.
	 */
	private void updateMappingForParentAssets(ArrayList<AssetEditHistory> historyList) {
		if (historyList != null) {
			for (AssetEditHistory history : historyList) {
				int parentId = history.getParentId();
				// Only negative parent ids are looked up, and non-negative parents are skipped.
				if (parentId < 0 && !isDupplicateMappingId(addedAssetMappingIdList,parentId)) {
					Asset parentAsset =  DBHandler.getInstance().getAsset(parentId);
					if (parentAsset != null) {
						if (parentAsset.getGuid() != null && !parentAsset.getGuid().equals("")) {
							writeToFile(ASSETS_START.getBytes());
							getMappingData(""+parentAsset.getAssetId(), parentAsset.getGuid());
							writeToFile(ASSETS_END.getBytes());
							addedAssetMappingIdList.add(parentAsset.getAssetId());
						}
					}
				}
			}

		}
	}
	/**
	 * Writes asset mappings for negative asset ids referenced by transactions, each id at most
	 * once through addedAssetMappingIdList. Apart from the cases noted below, the asset is loaded
	 * through DBHandler and needs a non-empty guid.
	 */
	private void updateMappingForUnSyncAssets(ArrayList<Trans> transactionList) {
		if (transactionList != null) {
			for (Trans trans : transactionList) {
				int assetId = trans.getAssetId();
				// The duplicate check comes before the sign test, and both must pass for any
				// output.
				if (!isDupplicateMappingId(addedAssetMappingIdList,assetId) && assetId < 0) {
					// For type 150 the guid comes from the transaction's other id, not from the
					// asset table. The id is added to addedAssetMappingIdList, so a later
					// transaction for the same asset is skipped. Type 999 writes nothing.
					if (trans.getTransType() == Constants.TRANSACTION_TYPE_DISPOSE_ASSET) {
						if (trans.getOtherId() != null && !trans.getOtherId().equals("")){
							writeToFile(ASSETS_START.getBytes());
							getMappingData(""+assetId, trans.getOtherId());
							writeToFile(ASSETS_END.getBytes());
							addedAssetMappingIdList.add(assetId);
						}

					} else if (trans.getTransType() != Constants.TRANSACTION_TYPE_SAVE_ASSET) {
						Asset asset =  DBHandler.getInstance().getAsset(assetId);
						if (asset != null && asset.getGuid() != null && !asset.getGuid().equals("")) {
							writeToFile(ASSETS_START.getBytes());
							getMappingData(""+asset.getAssetId(), asset.getGuid());
							writeToFile(ASSETS_END.getBytes());
							addedAssetMappingIdList.add(asset.getAssetId());
						}
					}
				}
			}

		}
	}

	/**
	 * Only checkout transactions have their customer looked up. A negative customer id whose
	 * record has a non-empty guid is written once, each time in its own customers section.
	 */
	private void updateMappingForUnSyncCustomer(ArrayList<Trans> transactionList) {
		if (transactionList != null) {
			for (Trans transaction : transactionList) {
				if (transaction.getTransType() == Constants.TRANSACTION_TYPE_CHECKOUT_ASSET) {
					int customerId = transaction.getCustomerId();
					// The id passed in is recorded, not the id read back from the loaded customer.
					if (customerId < 0 && !isDupplicateMappingId(customerMappingIdList,customerId)) {
						Customer customer = DBHandler.getInstance().getCustomer(customerId);
						if (customer != null && customer.getGuid() != null && !customer.getGuid().equals("")) {
							writeToFile(CUSTOMERS_START.getBytes());
							getMappingData(customer.getCustomerId()+"", customer.getGuid());
							writeToFile(CUSTOMERS_END.getBytes());
							customerMappingIdList.add(customerId);
						}
					}
				}
			}

		}
	}

	/**
	 * Same pattern as the customer pass, for the employee on each checkout transaction,
	 * deduplicated through employeeMappingIdList.
	 */
	private void updateMappingForUnSyncEmployee(ArrayList<Trans> transactionList) {
		if (transactionList != null) {
			for (Trans transaction : transactionList) {
				if (transaction.getTransType() == Constants.TRANSACTION_TYPE_CHECKOUT_ASSET) {
					int employeeId = transaction.getEmployeeId();
					if (employeeId < 0 && !isDupplicateMappingId(employeeMappingIdList,employeeId)) {
						Employee employee = DBHandler.getInstance().getEmployee(employeeId);
						if (employee != null && employee.getGuid() != null && !employee.getGuid().equals("")) {
							writeToFile(EMPLOYEES_START.getBytes());
							getMappingData(employee.getEmployeeId()+"", employee.getGuid());
							writeToFile(EMPLOYEES_END.getBytes());
							employeeMappingIdList.add(employeeId);
						}
					}
				}
			}

		}
	}

	/**
	 * Both the source and the other location id of every transaction are checked, whatever the
	 * transaction type. Only negative ids are handed on to updateLocationMapping.
	 */
	private void updateMappingForUnSyncLocation(ArrayList<Trans> transactionList) {
		if (transactionList != null) {
			for (Trans transaction : transactionList) {
				int fromLocationId = transaction.getLocationId();
				int toLocationId = transaction.getOtherLocationId();
				if (fromLocationId < 0) {
					updateLocationMapping(fromLocationId);
				}
				if (toLocationId < 0) {
					updateLocationMapping(toLocationId);

				}
			}

		}
	}

	/**
	 * Shared by both location passes, so a location reached from a transaction and again from a
	 * history row is written once. It makes no sign check itself: the transaction pass passes only
	 * negative ids, while the history pass passes every id.
	 */
	private void updateLocationMapping(int fromLocationId) {
		if (!isDupplicateMappingId(locationMappingIdList,fromLocationId) ) {
			Location location = DBHandler.getInstance().getLocation(fromLocationId);
			if (location != null && location.getGuid() != null && !location.getGuid().equals("")) {
				writeToFile(LOCATION_START.getBytes());
				getMappingData(location.getLocationId()+"", location.getGuid());
				writeToFile(LOCATION_END.getBytes());
				locationMappingIdList.add(fromLocationId);
			}
		}
	}

	/**
	 * Maps negative item ids from history rows, once each, and only when the loaded item has a
	 * non-empty guid.
	 */
	private void updateMappingForUnSyncItem(ArrayList<AssetEditHistory> historyList) {
		if (historyList != null) {
			for (AssetEditHistory history : historyList) {
				int itemId = history.getItemId();
				if (itemId < 0 && !isDupplicateMappingId(itemMappingIdList,itemId)) {
					Item item = DBHandler.getInstance().getItem(itemId);
					if (item != null && item.getGuid() != null && !item.getGuid().equals("")) {
						writeToFile(ITEM_START.getBytes());
						getMappingData(item.getItemId()+"", item.getGuid());
						writeToFile(ITEM_END.getBytes());
						itemMappingIdList.add(itemId);
					}
				}
			}

		}
	}
	/**
	 * Hands every history row's location id to updateLocationMapping with no sign filter. An id
	 * already written by the transaction location pass is skipped.
	 */
	private void updateMappingForUnsyncLocationForAsset(ArrayList<AssetEditHistory> historyList) {
		if (historyList != null) {
			for (AssetEditHistory history : historyList) {
				int locationId = history.getLocationId();
				updateLocationMapping(locationId);
			}
		}
	}

	/**
	 * Has no sign check, so any department id from a history row that DBHandler resolves to a
	 * record with a guid is mapped. This includes departments the first pass already mapped, since
	 * this list starts empty.
	 */
	private void updateMappingForUnsyncDepartment(ArrayList<AssetEditHistory> historyList) {
		if (historyList != null) {
			for (AssetEditHistory history : historyList) {
				int departmentId = history.getDepartmentId();
				if (!isDupplicateMappingId(departmentMappingIdList,departmentId)) {
					Department department = DBHandler.getInstance().getDepartment(departmentId);
					if (department != null && department.getGuid() != null && !department.getGuid().equals("")) {
						writeToFile(DEPARTMENTS_START.getBytes());
						getMappingData(department.getDeptId()+"", department.getGuid());
						writeToFile(DEPARTMENTS_END.getBytes());
						departmentMappingIdList.add(departmentId);
					}
				}
			}

		}
	}

	/**
	 * Same as the department pass, for supplier ids, with no sign check, deduplicated through
	 * supplierMappingIdList.
	 */
	private void updateMappingForUnsyncSupplier(ArrayList<AssetEditHistory> historyList) {
		if (historyList != null) {
			for (AssetEditHistory history : historyList) {
				int supplierId = history.getSupplierId();
				if (!isDupplicateMappingId(supplierMappingIdList,supplierId)) {
					Supplier supplier = DBHandler.getInstance().getSupplier(supplierId);
					if (supplier != null && supplier.getGuid() != null && !supplier.getGuid().equals("")) {
						writeToFile(SUPPLIER_START.getBytes());
						getMappingData(supplier.getSupplierId()+"", supplier.getGuid());
						writeToFile(SUPPLIER_END.getBytes());
						supplierMappingIdList.add(supplierId);
					}
				}
			}

		}
	}

	/**
	 * Same as the department pass, for manufacturer ids. It writes one manufacturers section for
	 * each distinct id that has a guid.
	 */
	private void updateMappingForUnsyncManufacturer(ArrayList<AssetEditHistory> historyList) {
		if (historyList != null) {
			for (AssetEditHistory history : historyList) {
				int manifactureId = history.getManufacturerId();
				if (!isDupplicateMappingId(manufacturerMappingIdList,manifactureId)) {
					Manufacturer manufacturer = DBHandler.getInstance().getManufacturer(manifactureId);
					if (manufacturer != null && manufacturer.getGuid() != null && !manufacturer.getGuid().equals("")) {
						writeToFile(MANUFACTURER_START.getBytes());
						getMappingData(manufacturer.getManufacturerId()+"", manufacturer.getGuid());
						writeToFile(MANUFACTURER_END.getBytes());
						manufacturerMappingIdList.add(manifactureId);
					}
				}
			}

		}
	}

	/**
	 * A null list counts as having no duplicates. contains boxes the id and compares with equals,
	 * so it matches by value, and the search is linear in the list size.
	 */
	private boolean isDupplicateMappingId(ArrayList<Integer> mappinglist, int id) {
		if (mappinglist != null && mappinglist.contains(id)) {
			return true;
		} 
		return false;
	}





}
