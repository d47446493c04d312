package com.peltevio.mobileasset.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @class App Preferences. shared preferences class that stores the app's settings
 */
public class AppPreferences {
    private static AppPreferences instance = null;
    private static final String WASP_SHARED_PREFERENCES = "WaspSharedPreferences";
    private SharedPreferences sPreferences;
    private SharedPreferences.Editor sEditor;
    public static final String SELECTED_COMPANY = "SelectedCompany";
    public static final String USERNAME = "Username";
    public static final String APP_FIRST_TIME = "AppFirstTime";
    public static final String CONNECTION_TOKEN = "ConnectionToken";
    public static final String PASSWORD = "Password";
    public static final String ERROR_LOG = "error_log";
    public static final String CHECKOUT_CUST_OR_EMP = "CheckoutCustOrEmp";
    public static final String CHECKIN_TYPE = "CheckinType";
    public static final String CHECKOUT_TYPE = "CheckoutType";
    public static final String AUTO_UPLOAD = "AutoUpload";
    public static final String DEVICE_ID = "DeviceId";
    public static final String DEVICE_NAME = "DeviceName";
    public static final String LAST_UPLOAD_TIME = "last_upload_time";
    public static final String FULL_SYNC_PROMPT = "fullSyncPrompt";
    public static final String UPLOAD_PROMPT = "uploadPrompt";
    public static final String SELECTED_FILTER = "SelectedFilter";
    public static final String DATABASE_PATH = "DatabasePath";
    public static final String NO_AVAILABLE_LICENSE = "no_available_license";
    public static final String WEB_SERVICE_URL = "WebServiceUrl";
    public static final String IP_ADDRESS = "ip_address";
    public static final String PORT_NUMBER = "port_number";
    public static final String NEW_ASSET_ID = "asset_id";

    /**
     * returns instance of Shared Preferences
     *
     * @return AppPreferences
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * private constructor of AppPreferences
     */
    private AppPreferences() {

    }

    /**
     * init the SharedPreferences
     *
     * @param context context
     */
    public void init(Context context) {
        if (context != null) {
            sPreferences = context.getSharedPreferences(WASP_SHARED_PREFERENCES,
                    0);
            sEditor = sPreferences.edit();
        }
    }

    /**
     * set the string value to key
     *
     * @param key   string key to set value to
     * @param value value which needs to set
     */
    public void setStringSharedPreference(String key, String value) {
        sEditor.putString(key, value);
        sEditor.apply();
    }

    /**
     * returns string value set for the key
     *
     * @param key string key
     * @return String value set for this key. returns "" if key not available
     */
    public String getStringSharedPreference(String key) {
        return sPreferences.getString(key, "");
    }

    /**
     * set the boolean value to key
     *
     * @param key   string key to set value to
     * @param value value which needs to set
     */
    public void setBooleanSharedPreference(String key, boolean value) {
        sEditor.putBoolean(key, value);
        sEditor.apply();
    }

    /**
     * returns boolean value set for the key
     *
     * @param key string key
     * @return boolean value set for this key. returns defaultVal if key not available
     */
    public boolean getBooleanSharedPreference(String key, boolean defaultVal) {
        return sPreferences.getBoolean(key, defaultVal);
    }

    public void setIntSharedPreferences(String key, int value) {
        sEditor.putInt(key, value);
        sEditor.commit();
    }

    public int getIntSharedPreferences(String key, int defaultVal) {
        return sPreferences.getInt(key, defaultVal);
    }

    public void setLongSharedPreferences(String key, long value) {
        sEditor.putLong(key, value);
        sEditor.commit();
    }

    public long getLongSharedPreferences(String key, long defaultVal) {
        return sPreferences.getLong(key, defaultVal);
    }

    public static boolean isAvaialble() {
        return AppPreferences.instance != null;
    }
}
