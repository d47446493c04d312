/*
 * Holds app-wide state in one lazily created instance. It also reads custom field definitions,
 * parameters and pending upload rows from the local database. Custom fields are built into three
 * lists the instance keeps: global dynamic fields from DCF rows of type 1, item-specific fields
 * from DCF_item rows for the current itemId, and static fields from custom_field_setting rows
 * whose DCF_id is 0. Each field starts from its custom_values default, is overridden by a
 * non-empty value kept in PinStorage under its field name, and, for item-specific fields, by a
 * global field with the same DCF id, so the global list should be built first. getUploadData
 * gathers rows flagged with sync status 1 from fifteen tables into one UploadData.
 */
package com.peltevio.mobileasset.model;

import android.database.Cursor;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.association.SelectAssociation;
import com.dorvidex.database.model.query.SelectQuery;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class maintains app's data
 *
 */
public class Model {

    /**
     * Created on the first getInstance call and kept from then on; only that creation step is
     * synchronized, the getters and setters are not.
     */
    private static Model instance;
    private static final String TAG = Model.class.getSimpleName();
    /**
     * Starts as an empty list; setAssetList replaces the reference, so a caller still holding the
     * earlier list keeps that old object.
     */
    private ArrayList<Asset> assetList = new ArrayList<>();
    private ArrayList<Asset> grantAssetList = new ArrayList<>();
    /**
     * Item whose DCF_item rows constructSpecificDynamicCustomFields loads, so setItemId must run
     * before that call; left at 0 it selects rows with item_id 0.
     */
    private int itemId = 0;
    private int assetId = 0;
    private boolean clearAssetType = false;
    private boolean signed = false;
    private boolean dirty;
    private boolean printingInProgress;


    private boolean signatureSaved = false;
    private String assetTag;
    private String guid;
    private LoginDetails loginDetails;
    private ArrayList<DrawerItem> drawerListItems;
    private ArrayList<HomeItem> homeListItems;
    /**
     * One helper instance serves every query and raw query in this class.
     */
    private DBHelper dbHelper = new DBHelper();

    private HashMap<String, Label> labelMap;
    private HashMap<String, LanguageString> messageMap;

    /**
     * Filled in place by getGlobalDynamicCustomFieldsData and read by the item-specific build,
     * which copies values from it.
     */
    private ArrayList<CustomField> globalCustomFields = new ArrayList<>();
    /**
     * Holds item-specific fields, or, when the item has none, the same CustomField objects as
     * globalCustomFields, so a value edited through one list shows in the other.
     */
    private ArrayList<CustomField> dynamicCustomFields = new ArrayList<>();
    /**
     * Holds fields built from settings with DCF_id 0; keyed for defaults by field name rather than
     * by DCF id.
     */
    private ArrayList<CustomField> staticCustomFields= new ArrayList<>();

    private ArrayList<String> guidsList = new ArrayList<>();

    Privileges userPriviliges;
    private ScanEvent scanEvent;

    /**
     * Lazy creation inside a synchronized method means two threads calling at once still get the
     * same single instance.
     */
    public static synchronized Model getInstance() {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public boolean isClearAssetType() {
        return clearAssetType;
    }

    public void setClearAssetType(boolean clearAssetType) {
        this.clearAssetType = clearAssetType;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public ArrayList<DrawerItem> getDrawerListItems() {
        return drawerListItems;
    }

    public void setDrawerListItems(ArrayList<DrawerItem> drawerListItems) {
        this.drawerListItems = drawerListItems;
    }

    public ArrayList<HomeItem> getHomeListItems() {
        return homeListItems;
    }

    public void setHomeListItems(ArrayList<HomeItem> homeListItems) {
        this.homeListItems = homeListItems;
    }

    public ArrayList<Asset> getAssetList() {
        return assetList;
    }

    public void setAssetList(ArrayList<Asset> assetList) {
        this.assetList = assetList;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * Rebuilds globalCustomFields without replacing the list object, so a list already returned by
     * getGlobalDynamicCustomFields is emptied and refilled rather than left stale.
     */
    public void constructGlobalDynamicCustomFields() {
        getGlobalDynamicCustomFieldsData();
    }

    /**
     * Reads itemId as it stands now. The specific build copies from globalCustomFields as
     * currently held, so calling constructGlobalDynamicCustomFields first lets global values win;
     * otherwise the copy uses an empty or older list.
     */
    public void constructSpecificDynamicCustomFields() {
        getSpecificDynamicCustomFieldsData(itemId);
    }

    /**
     * Rebuilds staticCustomFields in place from settings with DCF_id 0.
     */
    public void constructStaticCustomFields() {
        getStaticCustomFieldsData();
    }

    /**
     * Returns the live internal list, not a copy; the construct methods clear and refill this same
     * object.
     */
    public ArrayList<CustomField> getGlobalDynamicCustomFields() {
        return globalCustomFields;
    }

    public ArrayList<CustomField> getSpecificDynamicCustomFields() {
        return dynamicCustomFields;
    }

    public ArrayList<CustomField> getStaticCustomFields() {
        return staticCustomFields;
    }

    /**
     * Runs a database query on every call, with no caching; returns null when the parms table is
     * empty.
     */
    public Params getParams() {
        return getParamsFromDatabase();
    }

    public ScanEvent getScanEvent() {
        return scanEvent;
    }

    public void setScanEvent(ScanEvent scanEvent) {
        this.scanEvent = scanEvent;
    }

    /**
     * Reads the package-visible userPriviliges field, which other code in this package can also
     * assign directly without this setter.
     */
    public Privileges getUserPrivileges() {
        return userPriviliges;
    }

    public void setUserPrivileges(Privileges userPriviliges) {
        this.userPriviliges = userPriviliges;
    }

    public LoginDetails getLoginDetails() {
        return loginDetails;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean isDirty) {
        dirty = isDirty;
    }

    public void setLoginDetails(LoginDetails loginDetails) {
        this.loginDetails = loginDetails;
    }

    public ArrayList<String> getGuidsList() {
        return guidsList;
    }

    public void setGuidsList(ArrayList<String> guidsList) {
        this.guidsList = guidsList;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean isSigned) {
        signed = isSigned;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public ArrayList<Asset> getGrantAssetList() {
        return grantAssetList;
    }

    public void setGrantAssetList(ArrayList<Asset> grantAssetList) {
        this.grantAssetList = grantAssetList;
    }

    public boolean isSignatureSaved() {
        return signatureSaved;
    }

    public void setSignatureSaved(boolean signatureSaved) {
        this.signatureSaved = signatureSaved;
    }

    /**
     * Builds one CustomField for each DCF row of type id 1 that has at least one joined setting
     * row, using only the first setting row; DCF rows with no setting are skipped and produce no
     * field.
     */
    private void getGlobalDynamicCustomFieldsData() {
        globalCustomFields.clear();
        HashMap<String, Object> dcfRecord;
        // Each returned map carries its joined setting rows as a list stored under the key
        // custom_field_setting.
        ArrayList<HashMap<String, Object>> dcfRecords = getDcfRecords(1);
        for (int i = 0; i < dcfRecords.size(); i++) {
            dcfRecord = dcfRecords.get(i);
            Logger.debug(TAG, "record:" + dcfRecord.toString());
            String dcfId = (String) dcfRecord.get("DCF_id");
            Logger.debug(TAG, "dcfId: " + dcfId);
            ArrayList<HashMap<String, Object>> customFieldSettingList = (ArrayList<HashMap<String, Object>>)
                    dcfRecord.get("custom_field_setting");
            // The custom_field_setting entry must be present in each record: if get returns null,
            // the cast passes and size() then throws a NullPointerException.
            if (customFieldSettingList.size() > 0) {
                HashMap<String, Object> csfRecord = customFieldSettingList.get(0);
                Logger.debug(TAG, "csfRecord: " + csfRecord);
                CustomFieldSetting customFieldSetting = new CustomFieldSetting();
                customFieldSetting.setDictionary(csfRecord);
                CustomField customField = new CustomField();
                customField.setCustomFieldSetting(customFieldSetting);
                customField.setStatic(false);

                // default value from custom_values, used as the initial value
                String defaultValue = getDefaultValueForDynamicField(customFieldSetting.getDcfId());
                customField.setDefaultValue(defaultValue);
                // A null or empty default leaves the value untouched, so an empty string in
                // custom_values never becomes the starting value.
                if (customField.getDefaultValue() != null && !customField.getDefaultValue().equals("")) {
                    customField.setValue(customField.getDefaultValue());
                }

                // get value from pinstorage
                PinStorage pinStorage = PinStorage.getInstance();
                // PinStorage is looked up by field name, not DCF id, so settings sharing a field
                // name read the same stored value. A non-empty stored value beats the default:
                // default "Yes" with stored "No" ends as "No".
                String GlobalValue = pinStorage.getStringSharedPreference(customFieldSetting.getFieldName());
                Logger.debug(TAG, "GlobalValue: " + GlobalValue);
                if (GlobalValue != null && !GlobalValue.equals("")) {
                    customField.setValue(GlobalValue);
                }

                // Added only inside the setting check, so the list length can be smaller than the
                // number of DCF rows returned.
                globalCustomFields.add(customField);
            }
        }
    }

    /**
     * Same build as the global one but driven by the item's DCF_item rows. It then adds a third
     * override from matching global fields, and falls back to the global fields when the item
     * yields nothing.
     */
    private void getSpecificDynamicCustomFieldsData(int itemId) {
        dynamicCustomFields.clear();
        HashMap<String, Object> dcfRecord;
        ArrayList<HashMap<String, Object>> dcfRecords = getDcfItemRecords(itemId);
        for (int i = 0; i < dcfRecords.size(); i++) {
            dcfRecord = dcfRecords.get(i);
            Logger.debug(TAG, "record:" + dcfRecord.toString());
            String dcfId = (String) dcfRecord.get("DCF_id");
            // Created before the setting check, but only added to the list when a setting row
            // exists; otherwise it is discarded.
            CustomField customField = new CustomField();
            ArrayList<HashMap<String, Object>> customFieldSettingList = (ArrayList<HashMap<String, Object>>)
                    dcfRecord.get("custom_field_setting");
            if (customFieldSettingList.size() > 0) {
                HashMap<String, Object> csfRecord = customFieldSettingList.get(0);
                Logger.debug(TAG, "csfRecord: " + csfRecord);
                CustomFieldSetting customFieldSetting = new CustomFieldSetting();
                customFieldSetting.setDictionary(csfRecord);

                // default value from custom_values, used as the initial value
                String defaultValue = getDefaultValueForDynamicField(customFieldSetting.getDcfId());
                customField.setDefaultValue(defaultValue);
                if (customField.getDefaultValue() != null && !customField.getDefaultValue().equals("")) {
                    customField.setValue(customField.getDefaultValue());
                }

                // get value from pinstorage
                PinStorage pinStorage = PinStorage.getInstance();
                String specificValue = pinStorage.getStringSharedPreference(customFieldSetting.getFieldName());
                if (specificValue != null && !specificValue.equals("")) {
                    customField.setValue(specificValue);
                }

                // take the value of a matching global field
                for (CustomField cField : globalCustomFields) {
                    CustomFieldSetting globalCFS = cField.getCustomFieldSetting();
                    // Every match overwrites, even with a null or empty global value, and if
                    // several globals match, the last one wins. Worked case: default "A", stored
                    // "B", matching global "C" gives "C"; with no matching global it stays "B".
                    if (customFieldSetting.getDcfId() == globalCFS.getDcfId()) {
                        Logger.debug(TAG, "Dcf Id matched");
                        customField.setValue(cField.getValue());
                    }
                }

                // The setting is attached only after the value steps, which read it from the local
                // variable, never from customField.
                customField.setCustomFieldSetting(customFieldSetting);
                customField.setStatic(false);
                dynamicCustomFields.add(customField);
            }
        }
        Logger.debug(TAG, "DCF Size: " + dynamicCustomFields.size());
        // An item with no usable DCF rows falls back to the global fields, so callers always see
        // the global set rather than an empty list in that case, unless there are no globals
        // either.
        if(dynamicCustomFields.size() == 0){
            // Rebuilds the global list from the database before copying it. addAll copies
            // references, so both lists hold the very same CustomField objects afterward.
            constructGlobalDynamicCustomFields();
            dynamicCustomFields.addAll(globalCustomFields);
        }
    }

    /**
     * Builds one static CustomField for every custom_field_setting row with DCF_id 0. There is no
     * association and no first-row choice here, since each row is itself a setting.
     */
    private void getStaticCustomFieldsData() {
        staticCustomFields.clear();
        SelectQuery query = new SelectQuery();
        // The id is passed as the text "0" bound to the DCF_id placeholder; rows with any other
        // DCF_id are left to the dynamic builds.
        String[] selectionArgs = {Integer.toString(0)};
        query.setTableName("custom_field_setting");
        query.setSelection("DCF_id=?");
        query.setSelectionArgs(selectionArgs);

        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> sdFrecord : records) {
            Logger.debug(TAG, "sdFrecord:" + sdFrecord.toString());
            CustomFieldSetting customFieldSetting = new CustomFieldSetting();
            customFieldSetting.setDictionary(sdFrecord);
            CustomField customField = new CustomField();
            customField.setCustomFieldSetting(customFieldSetting);
            customField.setStatic(true);

            // default value from custom_values, used as the initial value
            String defaultValue = getDefaultValueForStaticField(customFieldSetting.getFieldName());
            // The static default is looked up by field name with a fixed form id, unlike dynamic
            // fields, which look it up by DCF id.
            customField.setDefaultValue(defaultValue);
            if (customField.getDefaultValue() != null && !customField.getDefaultValue().equals("")) {
                customField.setValue(customField.getDefaultValue());
            }

            // get value from pinstorage
            PinStorage pinStorage = PinStorage.getInstance();
            String scfValue = pinStorage.getStringSharedPreference(customFieldSetting.getFieldName());
            Logger.debug(TAG, "Construction scfValue: " + scfValue);
            // Same precedence as the dynamic builds minus the global step: a non-empty PinStorage
            // value replaces the default; an empty stored string keeps the default.
            if (scfValue != null && !scfValue.equals("")) {
                customField.setValue(scfValue);
            }

            staticCustomFields.add(customField);
        }
    }

    // Fetch DCF records based on type
    private ArrayList<HashMap<String, Object>> getDcfRecords(int dcftypeId) {
        // No order is set here, so records come back in the database's own order, unlike
        // getDcfItemRecords, which orders by position.
        SelectQuery query = new SelectQuery();
        String[] selectionArgs = new String[]{Integer.toString(dcftypeId)};
        query.setTableName("DCF");
        query.setSelection("DCF_type_id=?");
        query.setSelectionArgs(selectionArgs);

        // Attaches custom_field_setting rows matching on DCF_id to each DCF record; the callers
        // read them under the key custom_field_setting.
        SelectAssociation association = new SelectAssociation();
        association.setAssociationTableName("custom_field_setting");
        association.setAssociationTableField("DCF_id");
        query.addAssociation(association);

        ArrayList<HashMap<String, Object>> result = dbHelper.selectRecords(query);
        return result;
    }

    // Fetch DCF records based on item id
    private ArrayList<HashMap<String, Object>> getDcfItemRecords(int itemId) {
        SelectQuery query = new SelectQuery();
        String[] selectionArgs = new String[]{Integer.toString(itemId)};
        query.setTableName("DCF_item");
        query.setSelection("item_id=?");
        query.setSelectionArgs(selectionArgs);
        // Ordering by position makes dynamicCustomFields follow the item's configured field order
        // when it is built.
        query.setOrderBy("position");
        SelectAssociation association = new SelectAssociation();
        association.setAssociationTableName("custom_field_setting");
        association.setAssociationTableField("DCF_id");
        query.addAssociation(association);

        ArrayList<HashMap<String, Object>> result = dbHelper.selectRecords(query);
        return result;
    }

    // To get default value of Custom Field
    // For static fields the custom field is the field name and form_id is 27
    private String getDefaultValueForStaticField(String customField) {
        // create the query
        String query = "select custom_value from custom_values where custom_field=? and \"default\"=? and form_id=?";

        // The three values bind in order to custom_field, "default" and form_id; form_id is fixed
        // to "27" for every static field.
        String[] selectionArgs = {customField, "1", "27"};
        Cursor cursor = dbHelper.executeRawQuery(query, selectionArgs);
        String defaultvalue = null;
        // If several default rows match, the loop keeps the last one read; with no rows, null is
        // returned and callers leave the value unset.
        while (cursor.moveToNext()) {
            defaultvalue = cursor.getString(cursor.getColumnIndex("custom_value"));
        }
        // Closed once reading ends so the cursor is released before the string is returned.
        cursor.close();
        return defaultvalue;
    }


    // For dynamic fields the custom field is "DCF" and form_id is dcfId
    private String getDefaultValueForDynamicField(int dcfId) {
        // create the query
        String query = "select custom_value from custom_values where custom_field=? and \"default\"=? and form_id=?";
        // Concatenating with an empty string turns the int into text, e.g. dcfId 12 binds as "12";
        // custom_field is fixed to "DCF" for every dynamic field.
        String[] selectionArgs = {"DCF", "1", dcfId + ""};
        Cursor cursor = dbHelper.executeRawQuery(query, selectionArgs);
        String defaultvalue = null;
        // As in the static lookup, the last matching row wins and no match yields null.
        while (cursor.moveToNext()) {
            defaultvalue = cursor.getString(cursor.getColumnIndex("custom_value"));
        }
        cursor.close();
        Logger.debug(TAG, "defaultValue: " + defaultvalue);
        return defaultvalue;
    }

    private Params getParamsFromDatabase() {
        SelectQuery query = new SelectQuery();
        query.setTableName("parms");

        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);

        Params params = null;
        // Only the first row is used, and any further rows are ignored; an empty table yields
        // null, so getParams callers must handle null.
        if (records.size() > 0) {
            HashMap<String, Object> record = records.get(0);
            params = new Params();
            params.setDictionary(record);
        }
        return params;
    }

    /**
     * Every table is filtered by the column name held in AssetEditHistory.SYNC_STATUS with value
     * "1", so each table queried below needs a column of that name.
     */
    public UploadData getUploadData() {
        UploadData uploadData = new UploadData();
        String selection = AssetEditHistory.SYNC_STATUS + "=?";
        String[] selectionArgs = {Integer.toString(1)};
        // Each helper runs its own query and only appends to uploadData; none depends on another's
        // result, so their order sets only the order in which categories are filled.
        getAssetEditHistory(uploadData, selection, selectionArgs);
        getAssetPictures(uploadData, selection, selectionArgs);
        getCustomers(uploadData, selection, selectionArgs);
        getEmployees(uploadData, selection, selectionArgs);
        getDepartments(uploadData, selection, selectionArgs);
        getItems(uploadData, selection, selectionArgs);
        getLocations(uploadData, selection, selectionArgs);
        getNotes(uploadData, selection, selectionArgs);
        getSignatures(uploadData, selection, selectionArgs);
        getSuppliers(uploadData, selection, selectionArgs);
        getTransactions(uploadData, selection, selectionArgs);
        getManufacturers(uploadData, selection, selectionArgs);
        getDcfValues(uploadData, selection, selectionArgs);
        getGrantAudit(uploadData, selection, selectionArgs);
        getMaintenanceType(uploadData, selection, selectionArgs);
        return uploadData;
    }

    /**
     * Each helper below follows this pattern: select rows from one table with the shared filter,
     * turn each row into a model object through setDictionary, and add it to uploadData. An empty
     * result adds nothing.
     */
    private void getAssetEditHistory(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName(AssetEditHistory.TABLE_NAME);
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            AssetEditHistory assetEditHistory = new AssetEditHistory();
            assetEditHistory.setDictionary(record);
            uploadData.addAssetEditHistory(assetEditHistory);
        }
    }

    private void getAssetPictures(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("asset_picture");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            AssetPicture assetPicture = new AssetPicture();
            assetPicture.setDictionary(record);
            // The picture is set to null after setDictionary, so the upload object keeps the row's
            // other fields without its picture value.
            assetPicture.setPicture(null);
            uploadData.addAssetPicture(assetPicture);
        }
    }

    private void getCustomers(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("customers");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Customer customer = new Customer();
            customer.setDictionary(record);
            uploadData.addCustomer(customer);
        }
    }

    private void getEmployees(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("employees");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Employee employee = new Employee();
            employee.setDictionary(record);
            uploadData.addEmployee(employee);
        }

    }

    private void getDepartments(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("departments");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Department department = new Department();
            department.setDictionary(record);
            uploadData.addDepartment(department);
        }
    }

    private void getItems(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("items");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Item item = new Item();
            item.setDictionary(record);
            uploadData.addItem(item);
        }
    }

    private void getLocations(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("locations");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Location location = new Location();
            location.setDictionary(record);
            uploadData.addLocation(location);
        }
    }

    private void getSignatures(UploadData uploadData, String selection, String[] selectionArgs) {
        Logger.v(TAG, "getSignatures");
        SelectQuery query = new SelectQuery();
        query.setTableName("signature");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Signature signature = new Signature();
            signature.setDictionary(record);
            // As with pictures, the signature value from the row is cleared after setDictionary
            // and is left out of the upload object.
            signature.setSignature(null);
            uploadData.addSignature(signature);
        }
    }

    private void getNotes(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("notes");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Note note = new Note();
            note.setDictionary(record);
            uploadData.addNote(note);
        }
    }

    private void getSuppliers(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("suppliers");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Supplier supplier = new Supplier();
            supplier.setDictionary(record);
            uploadData.addSupplier(supplier);
        }
    }

    private void getTransactions(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        // Rows come from the table named trans and become Trans objects added as transactions.
        query.setTableName("trans");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Trans transaction = new Trans();
            transaction.setDictionary(record);
            uploadData.addTransaction(transaction);
        }
    }

    private void getManufacturers(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("manufacturers");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            Manufacturer manufacturer = new Manufacturer();
            manufacturer.setDictionary(record);
            uploadData.addManufacturer(manufacturer);
        }
    }

    /**
     * Logs how many DCF_value rows are pending before converting them, since these hold the
     * entered custom field values.
     */
    private void getDcfValues(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("DCF_value");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> dcfValueList = dbHelper.selectRecords(query);
        Logger.debug(TAG, "dcfValueList.size: " +dcfValueList.size());
        for (HashMap<String, Object> record : dcfValueList) {
            DcfValue dcfValue = new DcfValue();
            dcfValue.setDictionary(record);
            uploadData.addDcfValue(dcfValue);
        }

    }

    private void getGrantAudit(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("grant_audit");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            GrantAudit grantAudit = new GrantAudit();
            grantAudit.setDictionary(record);
            uploadData.addGrantAudit(grantAudit);
        }

    }

    /**
     * Last category collected; maintenance types are read from the maintenance_types table with
     * the same sync filter.
     */
    private void getMaintenanceType(UploadData uploadData, String selection, String[] selectionArgs) {
        SelectQuery query = new SelectQuery();
        query.setTableName("maintenance_types");
        query.setSelection(selection);
        query.setSelectionArgs(selectionArgs);
        ArrayList<HashMap<String, Object>> records = dbHelper.selectRecords(query);
        for (HashMap<String, Object> record : records) {
            MaintenanceType maintenanceType = new MaintenanceType();
            maintenanceType.setDictionary(record);
            uploadData.addMaintenanceType(maintenanceType);
        }

    }


    /**
     * Null until setLabelMap is called; no default map is ever created here.
     */
    public HashMap<String, Label> getLabelMap() {
        return labelMap;
    }

    public void setLabelMap(HashMap<String, Label> labelMap) {
        this.labelMap = labelMap;
    }

    /**
     * Null until setMessageMap is called, like labelMap.
     */
    public HashMap<String, LanguageString> getMessageMap() {
        return messageMap;
    }

    public void setMessageMap(HashMap<String, LanguageString> messageMap) {
        this.messageMap = messageMap;
    }

    /**
     * Null until setGuid is called; nothing in this class derives it.
     */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Defaults to false; only setPrintingInProgress changes it, and nothing here resets it.
     */
    public boolean isPrintingInProgress() {
        return printingInProgress;
    }

    public void setPrintingInProgress(boolean printingInProgress) {
        this.printingInProgress = printingInProgress;
    }
}
