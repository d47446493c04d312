package com.peltevio.mobileasset.util;

public class UrlUtils {

    public static String getAssetTrackingServiceUrl(String settingsUrl) {

        if (startsWithHttp(settingsUrl)) {
            return settingsUrl + "/WaspMobileAssetService?wsdl";
        } else {
            return "http://" + settingsUrl + "/WaspMobileAssetService?wsdl";
        }
    }

    /**
     * Resolves to exactly the same endpoint as the asset tracking service.
     */
    public static String getIPSyncServiceUrl(String settingsUrl) {

        if (startsWithHttp(settingsUrl)) {
            return settingsUrl + "/WaspMobileAssetService?wsdl";
        } else {
            return "http://" + settingsUrl + "/WaspMobileAssetService?wsdl";
        }
    }

    public static String getAssetTrackingServiceUrl() {
        // Reads the stored preference again on every call, so a changed setting takes effect
        // immediately.
        String settingsUrl = AppPreferences.getInstance().getStringSharedPreference("WebServiceUrl");

        if (startsWithHttp(settingsUrl)) {
            return settingsUrl + "/WaspMobileAssetService?wsdl";
        } else {
            return "http://" + settingsUrl + "/WaspMobileAssetService?wsdl";
        }
    }

    public static String getIPSyncServiceUrl() {

        String settingsUrl = AppPreferences.getInstance().getStringSharedPreference("WebServiceUrl");

        if (startsWithHttp(settingsUrl)) {
            return settingsUrl + "/WaspMobileAssetService?wsdl";
        } else {
            return "http://" + settingsUrl + "/WaspMobileAssetService?wsdl";
        }
    }

    /**
     * settingsUrl must be non-null, or startsWith throws NullPointerException.
     */
    private static boolean startsWithHttp(String settingsUrl) {
        return settingsUrl.startsWith("http://") || settingsUrl.startsWith("https://");
    }
}
