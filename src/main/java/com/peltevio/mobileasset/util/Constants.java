/*
 * Holds the application's shared constant values as public static final fields, plus two nested
 * enums, so that screens, request handlers and database code compare against the same keys and
 * codes. The groups cover database file names, intent extra and bundle keys, fragment, menu,
 * request and permission codes, transaction and sync status numbers, server request tags and
 * action URIs, and field-length limits. Several constants share one value, and code that receives
 * only the value cannot tell which name produced it. FieldAccess maps lower-case strings to access
 * levels through its getValueOf lookup.
 */
package com.peltevio.mobileasset.util;

/**
 * Contains all the constants required for the application
 */

public class Constants {

    /**
     * The two database file names differ only by the Temp prefix, which keeps the working and
     * temporary databases in separate files.
     */
    public static final String DATABASE_NAME = "WaspMobileAsset.db";
    public static final String TEMP_DATABASE_NAME = "TempWaspMobileAsset.db";
    public static final String NEW_VALUE_LOOKUP = "new_value_lookup";
    public static final String EMPTY_STRING = "";
    public static final String SPACE = " ";
    public static final String SECTION_HEADER = "Section_Header";

    public static final String LONG_CLICK = "LONG_CLICK";

    /**
     * Transaction type codes for audit, funding audit and maintenance. Together with the five
     * codes further down, none of the eight transaction type values repeats, so each stays
     * distinguishable as a bare int.
     */
    public static final int TRANSACTION_TYPE_AUDIT = 550;
    public static final int TRANSACTION_TYPE_FUNDING_AUDIT = 551;
    public static final int TRANSACTION_TYPE_MAINTENANCE = 600;
    /**
     * FRAGMENT_CHECKOUT_SUMMARY takes 15, the number after FRAGMENT_PRINTER_SETTINGS (14) in the
     * fragment id list below, so ids 0 through 15 are all taken.
     */
    public static final int FRAGMENT_CHECKOUT_SUMMARY = 15;

    /**
     * The numeric suffix 10205 is part of each key's text, so a value written under one spelling
     * is found only by reading with exactly the same spelling.
     */
    public static final String QUICK_10205 = "quick_checkout_10205";
    public static final String ADVANCED_10205 = "advanced_checkout_10205";
    public static final String CHECKIN_QUICK_10205 = "quick_checkin_10205";
    public static final String CHECKIN_ADVANCED_10205 = "advanced_checkin_10205";
    /**
     * KEY_LOOKUP_GRANT_ID below holds GrantId, which differs from GRANT_ID only in letter case.
     * String keys match case-sensitively, so the two address different entries.
     */
    public static final String GRANT_ID = "GrantID";
    public static final String IS_FROM_GRANT = "Grant";
    public static final String CUSTOMER_10205 = "customer_10205";
    public static final String EMPLOYEE_10205 = "employee_10205";

    /**
     * These are zero-based positions that select quick versus advanced checkout.
     */
    public static final int QUICK_CHECKOUT_INDEX = 0;
    public static final int ADVANCED_CHECKOUT_INDEX = 1;

    /**
     * The completion codes are negative, which keeps them apart from the zero-based indexes above
     * and from the positive summary types.
     */
    public static final int CHECKOUT_COMPLETE = -3;
    public static final int CHECKIN_COMPLETE = -4;

    /**
     * Shared Preferences
     */
    public static final int SHARED_PREFERENCE_NOT_FOUND_INT = -1;

    /**
     * Intent extras
     */
    public static final String EXTRA_TITLE = "title";
    /**
     * Extras are looked up by exact string, so the sender and the receiver must use the same
     * constant. EXTRA_LOOKUP_TYPE, KEY_LOOKUP_TYPE and KEY_EMPLOYEE all hold LookupType, so mixing
     * them in one bundle reads and writes a single entry.
     */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FORM_TYPE = "formType";
    public static final String EXTRA_SCHEDULE = "schedule";
    public static final String EXTRA_ASSET_TAG = "assetTag";
    public static final String EXTRA_SUMMARY_TYPE = "summaryType";
    public static final String EXTRA_FIELD_NAME = "field_name";
    public static final String EXTRA_FILTER_INIATOR= "filterIniator";
    public static final String EXTRA_LOOKUP_TYPE = "LookupType";
    public static final String EXTRA_LOOKUP = "Lookup";
    public static final String EXTRA_LIST_TYPE = "listTypes";
    public static final String EXTRA_LOOOKUP_TITLE = "LookupTitle";
    public static final String EXTRA_NEW_VALUE = "new_value";
    public static final String EXTRA_SELECTED_ITEM_POSITION = "selectedItemPosition";
    public static final String EXTRA_SELECTED_ITEM_POSITIONS = "selectedItemPositions";
    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_NEW_LOOKUP_SCREEN_TITLE = "new_lookup_screen_title";
    public static final String EXTRA_ASSET_OPERATION = "asset_operation";
    public static final String EXTRA_IS_ASSET_OPERATION = "isAssetOperation";
    public static final String EXTRA_ASSET_ID = "asset_id";
    public static final String EXTRA_SCHEDULE_DATE = "scheduleDate"; // checkout schedule date
    public static final String EXTRA_UPLOAD_ACTION = "uploadAction";
    public static final String EXTRA_INSTRUCTIONS = "instructions";
    public static final String EXTRA_CHANGE_DATABASE = "changeDatabase";
    public static final String EXTRA_EXCEPTION_DATA = "exceptionData";
    public static final String EXTRA_INITIATOR = "Initiator";

    public static final String EMAIL_ATTACHMENT = "emailAttachment";
    public static final int ATTACHMENT_LOG = 0;
    public static final int ATTACHMENT_CRASH_LIST = 1;
    public static final int ATTACHMENT_CRASH_ITEM = 2;

    /**
     * Summary types
     */
    public static final int SUMMARY_TYPE_NEW_ASSET = 1;
    /**
     * Summary types run from 1 to 5 with no gap, and none is 0, so a zero cannot be mistaken for
     * any of them.
     */
    public static final int SUMMARY_TYPE_CHECKIN = 2;
    public static final int SUMMARY_TYPE_CHECKOUT = 3;
    public static final int SUMMARY_TYPE_ADVANCED_CHECKOUT = 4;
    public static final int SUMMARY_TYPE_ADVANCED_CHECKIN = 5;

    /**
     * Asset operations
     */
    public static final int ASSET_OPERATION_ADD = 1;
    /**
     * Add is 1 and edit is 2. These are the same numbers as ASSET_ACTION_SAVE/ASSET_ACTION_UPDATE
     * and MENU_ADD/MENU_EDIT, but each pair is its own constant.
     */
    public static final int ASSET_OPERATION_EDIT = 2;

    /**
     * Lookup Types
     */
    public static final int TYPE_CUSTOMER = 0;
    public static final int TYPE_EMPLOYEE = 1;

    /**
     * The new lookup screen codes 10 and 11 sit apart from the lookup types 0 and 1.
     */
    public static final int NEW_LOOKUP_SCREEN = 10;
    public static final int NEW_LOOKUP_SCREEN_FROM_ASSET_TYPE = 11;

    /**
     * Keys
     */
    public static final String KEY_SIGNTURE = "Signature";
    public static final String KEY_ADDED_LOOKUP_MODEL = "AddedLookupModel";
    public static final String KEY_COMPANY_LIST = "CompanyList";
    public static final String KEY_FILTER_LIST = "FilterList";
    public static final String KEY_LOOKUP_TYPE = "LookupType";
    public static final String KEY_LOOKUP_GRANT_ID = "GrantId";
    public static final String KEY_LOGIN_DETAILS = "LoginDetails";
    /**
     * The key text is framentId exactly as written, so writers and readers must both use this
     * constant rather than a retyped literal.
     */
    public static final String KEY_FRAGMENT_ID = "framentId";
    public static final String KEY_SELECTED_MENU_POSITION = "SelectedPosition";
    public static final String KEY_CUSTOMER_ID = "CustomerId";
    public static final String KEY_LOCATION_ID = "LocationId";
    public static final String KEY_SITE_ID = "SiteId";
    public static final String KEY_SUPPLIER_ID = "SupplierId";
    public static final String KEY_DEPARTMENT_ID = "DepartmentId";
    public static final String KEY_EMPLOYEE_ID = "EmployeeId";
    public static final String KEY_ITEM_ID = "ItemId";
    public static final String KEY_DETAIL_ASSET_ID = "AssetDetailId";
    public static final String KEY_CUSTOMER_NUMBER = "CustomerNumber";
    public static final String KEY_LOCATION_CODE = "LocationCode";
    public static final String KEY_SUPPLIER_NUMBER = "SupplierNumber";
    public static final String KEY_DEPARTMENT_CODE = "DepartmentCode";
    public static final String KEY_EMPLOYEE_NUMBER = "EmployeeNumber";
    public static final String KEY_ITEM_NUMBER = "ItemNumber";
    public static final String KEY_ITEM_DESCRIPTION = "ItemDescription";

    public static final String KEY_FRAGMENT_TYPE = "FragmentType";
    public static final String KEY_SELECTION_MENU_POSITION = "MenuPostion";
    /**
     * KEY_EMPLOYEE holds LookupType, the same text as KEY_LOOKUP_TYPE and EXTRA_LOOKUP_TYPE, so
     * all three address one bundle entry.
     */
    public static final String KEY_EMPLOYEE = "LookupType";
    public static final String KEY_LOGOUT = "logout";

    public static final String ASSET_TRANSACTION_TABLE = "asset_transactions";

    //dialog
    public static final String SIGNATURE_ASK = "ask";
    /**
     * The three signature answers are lower-case strings matched as text. SIGNATURE_UNSUCCESSFUL
     * is a separate int code.
     */
    public static final String SIGNATURE_YES = "yes";
    public static final String SIGNATURE_NO = "no";
    public static final int SIGNATURE_UNSUCCESSFUL = 3456;

    public static final int FILTER_INITIATOR_LOGIN = 1; // if initiator is login
    public static final int FILTER_INITIATOR_SETTINGS = 2; // if initiator is settings

    /**
     * Default Values
     */
    public static final int DEFAULT_ASSET_ID = 0;
    public static final int DEFAULT_ITEM_ID = 0;
    /**
     * ACTION_NO_AVILABLE_LICENSE is readable text with spaces and capitals, so any comparison with
     * it must match that exact text.
     */
    public static final String ACTION_NO_AVILABLE_LICENSE = "No Available License";
    public static final String ACTION_SEARCH = "key_search";
    public static final String ACTION_UPLOAD_FULLSYNC = "upload_fullsync_action";
    public static final String UPLOAD_FILE_NAME = "wasp.xml";

    //Upload states
    public static final int UPLOAD = 1;
    /**
     * Upload states go from 1 for started to 2 for success or 3 for failure.
     */
    public static final int UPLOAD_SUCCESS = 2;
    public static final int UPLOAD_FAIL = 3;

    //Transaction types
    public static final int TRANSACTION_TYPE_DISPOSE_ASSET = 150;
    /**
     * Transaction types here step by 50 from 150 to 350, with save at 999. With 550, 551 and 600
     * above, no two codes repeat.
     */
    public static final int TRANSACTION_TYPE_MOVE_ASSET = 250;
    public static final int TRANSACTION_TYPE_CHECKIN_ASSET = 300;
    public static final int TRANSACTION_TYPE_CHECKOUT_ASSET = 350;
    public static final int TRANSACTION_TYPE_SAVE_ASSET = 999;

    //fragment ids
    public static final int FRAGMENT_SUMMARY = 0;
    /**
     * Fragment ids 0 to 14 are consecutive ints, and FRAGMENT_CHECKOUT_SUMMARY above continues the
     * sequence at 15. The two list fragments below use string tags instead of numbers.
     */
    public static final int FRAGMENT_SETTINGS = 1;
    public static final int FRAGMENT_ABOUT = 2;
    public static final int FRAGMENT_SIGNATURE = 3;
    public static final int FRAGMENT_SEARCH = 4;
    public static final int FRAGMENT_ASSET_DETAILS = 5;
    public static final int FRAGMENT_SCHEDULE = 6;
    public static final int FRAGMENT_MULTISELECT_LIST_FRAGMENT = 7;
    public static final int FRAGMENT_PICTURE = 8;
    public static final int FRAGMENT_SERVER_SETTINGS = 9;
    public static final int FRAGMENT_DEVICE_LIST = 10;
    public static final int FRAGMENT_VIEW_LOGGER = 11;
    public static final int FRAGMENT_CRASH_LIST = 12;
    public static final int FRAGMENT_EMAIL_CONTENT = 13;
    public static final int FRAGMENT_PRINTER_SETTINGS = 14;
    public static final String FRAGMENT_DATABASE_LIST = "DatabaseListFragment";
    public static final String FRAGMENT_FILTER_LIST = "FilterListFragment";

    //menu IDs
    public static final int MENU_ADD = 1;
    /**
     * Menu ids run from 1 to 9 with no gap, and 0 is not used.
     */
    public static final int MENU_EDIT = 2;
    public static final int MENU_MOVE = 3;
    public static final int MENU_CHECKOUT = 4;
    public static final int MENU_CHECKIN = 5;
    public static final int MENU_DISPOSE = 6;
    public static final int MENU_AUDIT = 7;
    public static final int MENU_GRANT = 8;
    public static final int MENU_MAINTENANCE = 9;

    //Error Dialog
    public static final String DLG_ERROR = "ErrorDialog";
    /**
     * REQ_DOWNLOAD_DATABASE and REQ_MOBILE_FILTER differ in text from REQ_LOGIN_DOWNLOAD_DATABASE
     * and REQ_LOGIN_MOBILE_FILTER below, so a handler matching one tag does not match the other.
     */
    public static final String REQ_DOWNLOAD_DATABASE = "download_database";
    public static final String REQ_MOBILE_FILTER = "get_mobile_filter";

    /**
     * Request Codes
     */
    public static final int REQCODE_GALLERY = 1;
    /**
     * Request codes 1 and 2 repeat the numbers of PERMISSIONS_REQUEST_CAMERA and
     * PERMISSIONS_REQUEST_PHONE_STATE. Android delivers activity results and permission results
     * through separate callbacks, so the overlap matters only if one handler receives both.
     */
    public static final int REQCODE_CAMERA = 2;
    public static final int REQCODE_QUIT_ACTIVITY = 100;
    public static final int REQCODE_ZBAR_SCANNER = 101;
    public static final int REQCODE_SIGNATURE = 102;

    /**
     * Permission request codes
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int PERMISSIONS_REQUEST_PHONE_STATE = 2;
    public static final int PERMISSIONS_REQUEST_READ_STORAGE = 254;
    public static final int PERMISSIONS_REQUEST_STORAGE = 255;

    //Asset Table Status field values
    public static final int ASSET_NOT_EXIST = 1;
    /**
     * None of the three status values is 0, so a Java int field left at its default matches no
     * status.
     */
    public static final int ASSET_ACCESSIBLE = 2;
    public static final int ASSET_NOT_ACCESSIBLE = 3;

    /**
     * App confguration constants
     */
    public static final String DIALOG_CHECKOUT_FAILED = "Dialog_Check_Out_Failed";
    /**
     * Each dialog needs its own tag string, so DIALOG_CHECKOUT_FAILED and the two retry tags must
     * stay different.
     */
    public static final String DLG_UPLOAD_RETRY = "upload_retry";
    public static final String DLG_DOWNLOAD_RETRY = "download_retry";
    public static final int USE_CHECKOUT_LENGTH = 0;
    public static final int NO_DUE_DATE = 1;

    /**
     * Template names are full text with spaces and capitals, so a lookup by name must use exactly
     * this text.
     */
    public static final String PRINT_TEMPLATE_NAME_ASSET_TAG = "Asset Tag";
    public static final String PRINT_TEMPLATE_NAME_CHECKOUT = "Mobile Check Out Receipt";
    public static final String PRINT_TEMPLATE_NAME_CHECKIN = "Mobile Check In Receipt";
    /**
     * Print is 2 and summary is 1, listed here in reverse numeric order.
     */
    public static final int ASSET_DETAIL_ACTION_PRINT = 2;
    public static final int ASSET_DETAIL_ACTION_SUMMARY = 1;
    /**
     * The value 200 is declared as a long, so it passes where a long is expected without a cast.
     * Its unit is not fixed here.
     */
    public static final long MINIMUM_DELAY = 200;

    /**
     * Set false - if single field is not provided in value transaction
     */
    public static final String TRANSACT_AS_WHOLE_FALSE = "F";

    /**
     * Set true - if single field is not provided in value transaction
     */
    public static final String TRANSACT_AS_WHOLE_TRUE = "T";

    /**
     * REQUIRED and TRANSACT_AS_WHOLE_TRUE both hold T, and TRANSACT_AS_WHOLE_FALSE holds F. These
     * single-letter flags compare as strings, so an upper-case T is needed to match.
     */
    public static final String REQUIRED = "T";

    /**
     * Asset screen
     */
    public static final int ASSET_ACTION_SAVE = 1;
    /**
     * Save and update are 1 and 2, and the validation types below reuse 1 and 2 for changing tab
     * and saving.
     */
    public static final int ASSET_ACTION_UPDATE = 2;

    public static final int VALIDATE_TYPE_CHANGE_TAB = 1;
    public static final int VALIDATE_TYPE_SAVE_ASSET = 2;

    /**
     * Names of the upload and download directories in data transfer folder
     */
    public static final String DATA_TRANSFER_DIR_UPLOAD = "Upload";
    /**
     * Directory names are capitalized, and on case-sensitive storage Upload and upload name
     * different folders.
     */
    public static final String DATA_TRANSFER_DIR_DOWNLOAD = "Download";

    /**
     * List Type
     */
    public static final int LIST_TYPE_SINGLE_SELECTION = 1;
    /**
     * Single selection is 1 and multi selection is 2, so neither list type is 0.
     */
    public static final int LIST_TYPE_MULTI_SELECTION = 2;

    public final static String AUTO_UPLOAD = "AUTO_UPLOAD_RESULT";

    public static final int CUSTOM = 2;

    public static final int MAX_RETRY = 2;
    /**
     * CamelCase tags such as TestConnectionService and lower-case tags such as
     * test_connection_token are distinct strings, so the two naming styles never match each other.
     */
    public static final String REQ_LOGIN_TEST_CONNECTION_SERVICE = "TestConnectionService";
    public static final String REQ_LOGIN_MOBILE_FILTER = "GetMobileFilter";

    public static final String REQ_UPLOAD_FILE_END = "UploadFileEnd";
    public static final String REQ_UPLOAD_RUN_COMMAND_COMPLETED = "UploadRunCommandCompleted";

    /**
     * STATIC_NUMBER_MAXLENGTH is one less than DCF_NUMBER_MAXLENGTH (22 versus 23), while
     * DCF_TEXT_MAXLENGTH allows 100 characters.
     */
    public static final int STATIC_NUMBER_MAXLENGTH = 22;
    public static final int DCF_NUMBER_MAXLENGTH = 23;
    public static final int DCF_TEXT_MAXLENGTH = 100;

    /**
     * Dynamic field data types
     */
    public static final int DATA_TYPE_TEXT = 1;
    /**
     * Data types run from 1 to 3 for text, number and date, and the SDF_ strings at the end come
     * in the same three kinds.
     */
    public static final int DATA_TYPE_NUMBER = 2;
    public static final int DATA_TYPE_DATE = 3;

    public static final int EDITTEXT_PINVIEW_TYPE_FORM = 0;
    /**
     * The pin view types are 0 for a form and 1 for login.
     */
    public static final int EDITTEXT_PINVIEW_TYPE_LOGIN = 1;

    /**
     * Each FieldAccess constant carries the lower-case string that getValueOf matches.
     */
    public enum FieldAccess
    {
        READ("read"),
        WRITE("write"),
        HIDE("hide");

        /**
         * Lists the constants in declaration order, so getValueOf checks read, then write, then
         * hide. A new constant must also be added here, or getValueOf never returns it.
         */
        static FieldAccess[] fieldAccessValues = new FieldAccess[]{READ, WRITE, HIDE};

        /**
         * Holds the string that getValueOf compares against.
         */
        String value;

        FieldAccess(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * Scans fieldAccessValues and returns the first constant whose string equals the argument.
         * The match is case-sensitive: getValueOf("write") returns WRITE but getValueOf("Write")
         * returns null. A null argument also returns null, because equals(null) is false.
         */
        public static FieldAccess getValueOf(String value)
        {
            // Starts as null, so a string that matches nothing falls through to the null return.
            FieldAccess fieldAccess = null;
            for (int i = 0; i < fieldAccessValues.length; i++)
            {
                if (fieldAccessValues[i].getValue().equals(value))
                {
                    fieldAccess = fieldAccessValues[i];
                    // Stops at the first match, since the three strings are all different.
                    break;
                }
            }

            return fieldAccess;
        }
    }

    /**
     * The form types are short lower-case strings matched as text.
     */
    public static final String FORM_TYPE_ASSET = "asset";
    public static final String FORM_TYPE_MAINT = "maint";

    /**
     * Zero-based positions: Bluetooth is 0 and network is 1.
     */
    public static final int INDEX_BLUETOOTH = 0;
    public static final int INDEX_NETWORK = 1;

    /**
     * This delay is given in whole seconds.
     */
    public static final int PRINT_ENABLE_DELAY_SEC = 5;

    public static final String GET_PICTURE_ACTION = "http://tempuri.org/IMobileAssetService/GetPicture";
    /**
     * The global custom-field identifier is 1 and the non-global one is 0.
     */
    public static final int GLOBAL_DYNAMIC_CUSTOM_FIELD_IDNTIFIER_ID = 1;
    public static final int NON_GLOBAL_DYNAMIC_CUSTOM_FIELD_IDENTIFIER_ID = 0;

    /**
     * PictureType has no string values, so only its name or ordinal identifies a constant.
     */
    public enum PictureType{
        PLACE_HOLDER,
        LOCAL_COPY,
        DOWNLOADED
    }

    public static final String REQ_GET_PICTURE = "get_picture_request";

    /**
     * Sync statuses run from 0 for clean up to 3, and pending is the only negative value, -1.
     */
    public static final int SYNC_STATUS_CLEAN = 0;
    public static final int SYNC_STATUS_DIRTY = 1;
    public static final int SYNC_STATUS_IN_TRANSIT = 2;
    public static final int SYNC_STATUS_UPLOAD_SUCCESS = 3;
    public static final int SYNC_STATUS_PENDING = -1;

    /**
     * RECORD_STATUS_REMOVED is 2, the same number as SYNC_STATUS_IN_TRANSIT, but it belongs to a
     * separate status set.
     */
    public static final int RECORD_STATUS_REMOVED = 2;

    //Add device name uniqueness check
    public static final String IS_DEVICE_NAME_UNIQUE_ACTION = "http://tempuri.org/IMobileAssetService/IsDeviceNameUnique";
    public static final String REQ_LOGIN_IS_DEVICE_NAME_UNIQUE = "IsDeviceNameUnique";

    // Multi database listing and login
    public static final String GET_USER_DATABASES_ACTION = "http://tempuri.org/IMobileAssetService/GetUserDatabases";
    public static final String GET_MOBILE_FILTER_ACTION = "http://tempuri.org/IMobileAssetService/GetMobileFilterNames";
    /**
     * Command codes run consecutively from 1000 to 1005.
     */
    public static final int COMMAND_GET_SDF_DATA = 1000;
    public static final int COMMAND_GET_SQLITE_DATA = 1001;
    public static final int COMMAND_PUSH_TRAN = 1002;
    public static final int COMMAND_PROC_TRAN = 1003;
    public static final int COMMAND_GET_PROC_XML = 1004;
    public static final int COMMAND_PUSH_TRAN_STRING = 1005;
    public static final int CONNECTION_UNAVAILABLE = 100; // To handle Ip Sync - Private Cloud connection error
    public static final String REQ_LOGIN_TO_DATABASE = "LoginToDatabase";

    /**
     * Several action constants repeat the same URI under two names.
     * IPSYNC_LOGIN_TO_DATABASE_ACTION and LOGIN_TO_DATABASE_ACTION, for example, hold identical
     * text.
     */
    public static final String IPSYNC_LOGIN_TO_DATABASE_ACTION = "http://tempuri.org/IWaspIPSyncService/LoginToDatabase";
    public static final String IPSYNC_RUN_COMMAND_ACTION = "http://tempuri.org/IWaspIPSyncService/RunCommand";
    public static final String IPSYNC_RUN_COMMAND_COMPLETED_ACTION = "http://tempuri.org/IWaspIPSyncService/RunCommandCompleted";
    public static final String REQ_SETTING_MOBILE_FILTER = "SettingGetMobileFilter";
    /**
     * REQ_LOGIN_DOWNLOAD_RUN_COMMAND and REQ_RUN_COMMAND_DOWNLOAD are separate tags, and each
     * matches only itself.
     */
    public static final String REQ_LOGIN_DOWNLOAD_RUN_COMMAND = "RunCommand";
    public static final String REQ_LOGIN_DOWNLOAD_DATABASE = "DownloadDatabase";
    public static final String REQ_UPLOAD = "Upload";
    public static final String REQ_LOGIN_DOWNLOAD_RUN_COMMAND_COMPLETED = "RunCommandCompleted";
    public static final String REQ_LOGIN_GET_USER_DATABASES = "GetUserDatabases";
    public static final String REQ_SETTING_GET_USER_DATABASES = "SettingGetUserDatabases";
    public static final String REQ_SETTING_LOGIN_TO_DATABASE = "login_to_database";
    public static final String REQ_RUN_COMMAND_DOWNLOAD= "run_command_download";
    public static final String REQ_RUN_COMMAND_DOWNLOAD_COMPLETED = "run_command_download_completed";
    public static final String REQ_UPLOAD_RUN_COMMAND = "UploadRunCommand";
    public static final String IPSYNC_UPLOAD_ACTION = "http://tempuri.org/IWaspIPSyncService/IPSyncUploadFile";
    public static final String IPSYNC_UPLOAD_END = "http://tempuri.org/IWaspIPSyncService/IPSyncUploadFileEnded";
    public static final String LOGIN_TO_DATABASE_ACTION = "http://tempuri.org/IWaspIPSyncService/LoginToDatabase";
    public static final int TIME_FORMAT_12HOURS = 12;

    public static final String IPSYNC_TEST_TOKEN_CONNECTION_ACTION = "http://tempuri.org/IWaspIPSyncService/TestTokenConnection";
    public static final String IPSYNC_TEST_CONNECTION_SERVICE_ACTION = "http://tempuri.org/IWaspIPSyncService/TestServiceConnection";
    /**
     * TEST_TOKEN_CONNECTION_ACTION and TEST_CONNECTION_SERVICE_ACTION hold the same text as the
     * two IPSYNC_ test actions just above.
     */
    public static final String TEST_TOKEN_CONNECTION_ACTION = "http://tempuri.org/IWaspIPSyncService/TestTokenConnection";
    public static final String TEST_CONNECTION_SERVICE_ACTION = "http://tempuri.org/IWaspIPSyncService/TestServiceConnection";
    public static final String REQ_TEST_CONNECTION_TOKEN = "test_connection_token";
    public static final String REQ_LOGIN_TEST_TOKEN_CONNECTION = "TestTokenConnection";
    public static final String IPSYNC_DOWNLOAD_CHUNK_ACTION = "http://tempuri.org/IWaspIPSyncService/IPSyncDownloadChunk";
    /**
     * SimpleDateFormat reads MM as a two-digit month and HH as 24-hour time, so month 3 prints as
     * 03 and hour 14 as 14, not 02.
     */
    public static final String RECEIPT_DATE_PATTERN = "MM/dd/yyyy";
    public static final String RECEIPT_DATE_TIME_PATTERN = "MM/dd/yyyy HH:mm:ss";

    /**
     * Lower-case names for the text, date and number kinds, matching the three DATA_TYPE_ codes in
     * kind.
     */
    public static final String SDF_TEXT = "usrdeftext";
    public static final String SDF_DATE = "usrdefdate";
    public static final String SDF_NUMBER = "usrdefnumber";

}
