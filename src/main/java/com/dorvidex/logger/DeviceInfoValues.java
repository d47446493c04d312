package com.dorvidex.logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Snapshot of build, screen and root details for one device, taken when the object is created. It
 * can be rendered as a URL-encoded query string or as a plain-text block. The lint suppression
 * covers the whole class, so any newer API used here needs its own SDK_INT guard like the one for
 * SERIAL.
 */
@SuppressLint("NewApi")
public final class DeviceInfoValues {
	private Context context;

	private static final String TAG = DeviceInfoValues.class.getSimpleName();
	private String deviceManufacturer;
	private String deviceModel;
	private String deviceBrand;
	private String deviceName;
	private String deviceProductName;
	private String deviceBoardInfo;
	private String deviceBootLoaderVerNumber;
	private String deviceCPU_ABI;
	private String deviceCPU_ABI2;
	private String deviceNWType;
	private String deviceNWOperatorId;
	private String deviceNWOperatorName;
	private String deviceNWOperatorCountry;
	private String deviceSWVersion;
	private String deviceSDK;
	private String deviceSdkVer;
	private String deviceBuildId;
	private String deviceFingerprint;
	private String deviceHWInfo;
	private String deviceHostInfo;
	private String deviceTagsInfo;
	private String deviceHWSerialNumber;
	private String deviceBuildType;
	private String deviceBuildUser;
	private String deviceIMEI;
	private String deviceUniqueID;
	private String devicePhoneNumber;
	private CellLocation deviceSimLocation;
	private String deviceSimOperatorId;
	private String deviceSimOperatorName;
	private String deviceSimOperatorCountry;
	private String deviceSimType;
	private String deviceSimSerialNumber;
	private String deviceSimSerialState;
	private DisplayMetrics deviceDiplayProperties;
	private String deviceScreen;
	private String deviceMACAddress;
	private boolean isRootedDevice;

	/**
	 * Collection runs right away, so context must be non-null and able to return the window
	 * service. The context is kept because getScreenInfo, getScreenSize and getMACAddress query it
	 * again on every call.
	 */
	public DeviceInfoValues(final Context context) {
		this.context = context;
		collectDeviceDetails();
	}

	public enum PHONE_TYPE {
		PHONE_TYPE_NONE, PHONE_TYPE_GSM, PHONE_TYPE_CDMA, PHONE_TYPE_SIP
	};

	/**
	 * Returns the constant's own name. A null argument throws NullPointerException, because
	 * switching on a null enum does. The default branch only matters if a constant is added
	 * without a case.
	 */
	public String getPhoneTypeValue(PHONE_TYPE phoneType) {
		switch (phoneType) {
		case PHONE_TYPE_NONE:
			return "PHONE_TYPE_NONE";
		case PHONE_TYPE_GSM:
			return "PHONE_TYPE_GSM";
		case PHONE_TYPE_CDMA:
			return "PHONE_TYPE_CDMA";
		case PHONE_TYPE_SIP:
			return "PHONE_TYPE_SIP";
		default:
			return "NONE";

		}
	}

	public enum SIM_STATE {
		SIM_STATE_UNKNOWN, SIM_STATE_ABSENT, SIM_STATE_PIN_REQUIRED, SIM_STATE_PUK_REQUIRED, SIM_STATE_NETWORK_LOCKED, SIM_STATE_READY
	};

	public String getSimStateValue(SIM_STATE simState) {
		switch (simState) {
		case SIM_STATE_UNKNOWN:
			return "SIM_STATE_UNKNOWN";
		case SIM_STATE_ABSENT:
			return "SIM_STATE_ABSENT";
		case SIM_STATE_PIN_REQUIRED:
			return "SIM_STATE_PIN_REQUIRED";
		case SIM_STATE_PUK_REQUIRED:
			return "SIM_STATE_PUK_REQUIRED";
		case SIM_STATE_NETWORK_LOCKED:
			return "SIM_STATE_NETWORK_LOCKED";
		case SIM_STATE_READY:
			return "SIM_STATE_READY";
		default:
			return "NONE";
		}
	}

	public enum NETWORK_TYPE {
		NETWORK_TYPE_UNKNOWN,

		NETWORK_TYPE_GPRS,

		NETWORK_TYPE_EDGE,

		NETWORK_TYPE_UMTS,

		NETWORK_TYPE_CDMA,

		NETWORK_TYPE_EVDO_0,

		NETWORK_TYPE_EVDO_A,

		NETWORK_TYPE_1xRTT,

		NETWORK_TYPE_HSDPA,

		NETWORK_TYPE_HSUPA,

		NETWORK_TYPE_HSPA,

		NETWORK_TYPE_IDEN,

		NETWORK_TYPE_EVDO_B,

		NETWORK_TYPE_LTE,

		NETWORK_TYPE_EHRPD,

		NETWORK_TYPE_HSPAP
	};

	/**
	 * Same mapping rule as getPhoneTypeValue. A new constant falls through to "NONE" unless it
	 * gets its own case.
	 */
	public String getNetworkTypeValue(NETWORK_TYPE simState) {
		switch (simState) {
		case NETWORK_TYPE_UNKNOWN:
			return "NETWORK_TYPE_UNKNOWN";
		case NETWORK_TYPE_GPRS:
			return "NETWORK_TYPE_GPRS";
		case NETWORK_TYPE_EDGE:
			return "NETWORK_TYPE_EDGE";
		case NETWORK_TYPE_UMTS:
			return "NETWORK_TYPE_UMTS";
		case NETWORK_TYPE_CDMA:
			return "NETWORK_TYPE_CDMA";
		case NETWORK_TYPE_EVDO_0:
			return "NETWORK_TYPE_EVDO_0";
		case NETWORK_TYPE_EVDO_A:
			return "NETWORK_TYPE_EVDO_A";
		case NETWORK_TYPE_1xRTT:
			return "NETWORK_TYPE_1xRTT";
		case NETWORK_TYPE_HSDPA:
			return "NETWORK_TYPE_HSDPA";
		case NETWORK_TYPE_HSUPA:
			return "NETWORK_TYPE_HSUPA";
		case NETWORK_TYPE_HSPA:
			return "NETWORK_TYPE_HSPA";
		case NETWORK_TYPE_IDEN:
			return "NETWORK_TYPE_IDEN";
		case NETWORK_TYPE_EVDO_B:
			return "NETWORK_TYPE_EVDO_B";
		case NETWORK_TYPE_LTE:
			return "NETWORK_TYPE_LTE";
		case NETWORK_TYPE_EHRPD:
			return "NETWORK_TYPE_EHRPD";
		case NETWORK_TYPE_HSPAP:
			return "NETWORK_TYPE_HSPAP";
		default:
			return "NONE";
		}
	}

	public void setDeviceBoardInfo(String deviceBoardInfo) {
		this.deviceBoardInfo = deviceBoardInfo;
	}

	public String getDeviceBoardInfo() {
		return deviceBoardInfo;
	}

	public void setDeviceBootLoaderVerNumber(String deviceBootLoaderVerNumber) {
		this.deviceBootLoaderVerNumber = deviceBootLoaderVerNumber;
	}

	public String getDeviceBootLoaderVerNumber() {
		return deviceBootLoaderVerNumber;
	}

	public void setDeviceBrand(String deviceBrand) {
		this.deviceBrand = deviceBrand;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	public void setDeviceBuildId(String deviceBuildId) {
		this.deviceBuildId = deviceBuildId;
	}

	public String getDeviceBuildId() {
		return deviceBuildId;
	}

	public void setDeviceBuildType(String deviceBuildType) {
		this.deviceBuildType = deviceBuildType;
	}

	public String getDeviceBuildType() {
		return deviceBuildType;
	}

	public void setDeviceBuildUser(String deviceBuildUser) {
		this.deviceBuildUser = deviceBuildUser;
	}

	public String getDeviceBuildUser() {
		return deviceBuildUser;
	}

	public void setDeviceCPU_ABI(String deviceCPU_ABI) {
		this.deviceCPU_ABI = deviceCPU_ABI;
	}

	public String getDeviceCPU_ABI() {
		return deviceCPU_ABI;
	}

	public void setDeviceCPU_ABI2(String deviceCPU_ABI2) {
		this.deviceCPU_ABI2 = deviceCPU_ABI2;
	}

	public String getDeviceCPU_ABI2() {
		return deviceCPU_ABI2;
	}

	public void setDeviceDiplayProperties(DisplayMetrics deviceDiplayProperties) {
		this.deviceDiplayProperties = deviceDiplayProperties;
	}

	public DisplayMetrics getDeviceDiplayProperties() {
		return deviceDiplayProperties;
	}

	public void setDeviceFingerprint(String deviceFingerprint) {
		this.deviceFingerprint = deviceFingerprint;
	}

	public String getDeviceFingerprint() {
		return deviceFingerprint;
	}

	public void setDeviceHostInfo(String deviceHostInfo) {
		this.deviceHostInfo = deviceHostInfo;
	}

	public String getDeviceHostInfo() {
		return deviceHostInfo;
	}

	public void setDeviceHWInfo(String deviceHWInfo) {
		this.deviceHWInfo = deviceHWInfo;
	}

	public String getDeviceHWInfo() {
		return deviceHWInfo;
	}

	public void setDeviceHWSerialNumber(String deviceHWSerialNumber) {
		this.deviceHWSerialNumber = deviceHWSerialNumber;
	}

	public String getDeviceHWSerialNumber() {
		return deviceHWSerialNumber;
	}

	public void setDeviceIMEI(String deviceIMEI) {
		this.deviceIMEI = deviceIMEI;
	}

	public String getDeviceIMEI() {
		return deviceIMEI;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceNWOperatorCountry(String deviceNWOperatorCountry) {
		this.deviceNWOperatorCountry = deviceNWOperatorCountry;
	}

	public String getDeviceNWOperatorCountry() {
		return deviceNWOperatorCountry;
	}

	public void setDeviceNWOperatorId(String deviceNWOperatorId) {
		this.deviceNWOperatorId = deviceNWOperatorId;
	}

	public String getDeviceNWOperatorId() {
		return deviceNWOperatorId;
	}

	public void setDeviceNWOperatorName(String deviceNWOperatorName) {
		this.deviceNWOperatorName = deviceNWOperatorName;
	}

	public String getDeviceNWOperatorName() {
		return deviceNWOperatorName;
	}

	public void setDeviceNWType(String deviceNWType) {
		this.deviceNWType = deviceNWType;
	}

	public String getDeviceNWType() {
		return deviceNWType;
	}

	public void setDevicePhoneNumber(String devicePhoneNumber) {
		this.devicePhoneNumber = devicePhoneNumber;
	}

	public String getDevicePhoneNumber() {
		return devicePhoneNumber;
	}

	public void setDeviceProductName(String deviceProductName) {
		this.deviceProductName = deviceProductName;
	}

	public String getDeviceProductName() {
		return deviceProductName;
	}

	public void setDeviceScreen(String deviceScreen) {
		this.deviceScreen = deviceScreen;
	}

	public String getDeviceScreen() {
		return deviceScreen;
	}

	public void setDeviceSDK(String deviceSDK) {
		this.deviceSDK = deviceSDK;
	}

	public String getDeviceSDK() {
		return deviceSDK;
	}

	public void setDeviceSDKVersion(String deviceSDKVersion) {
		this.deviceSdkVer = deviceSDKVersion;
	}

	public String getDeviceSDKVersion() {
		return deviceSdkVer;
	}

	public void setDeviceSimLocation(CellLocation deviceSimLocation) {
		this.deviceSimLocation = deviceSimLocation;
	}

	public CellLocation getDeviceSimLocation() {
		return deviceSimLocation;
	}

	public void setDeviceSimOperatorCountry(String deviceSimOperatorCountry) {
		this.deviceSimOperatorCountry = deviceSimOperatorCountry;
	}

	public String getDeviceSimOperatorCountry() {
		return deviceSimOperatorCountry;
	}

	public void setDeviceSimOperatorId(String deviceSimOperatorId) {
		this.deviceSimOperatorId = deviceSimOperatorId;
	}

	public String getDeviceSimOperatorId() {
		return deviceSimOperatorId;
	}

	public void setDeviceSimOperatorName(String deviceSimOperatorName) {
		this.deviceSimOperatorName = deviceSimOperatorName;
	}

	public String getDeviceSimOperatorName() {
		return deviceSimOperatorName;
	}

	public void setDeviceSimSerialNumber(String deviceSimSerialNumber) {
		this.deviceSimSerialNumber = deviceSimSerialNumber;
	}

	public String getDeviceSimSerialNumber() {
		return deviceSimSerialNumber;
	}

	public void setDeviceSimSerialState(String deviceSimSerialState) {
		this.deviceSimSerialState = deviceSimSerialState;
	}

	public String getDeviceSimSerialState() {
		return deviceSimSerialState;
	}

	public void setDeviceSimType(String deviceSimType) {
		this.deviceSimType = deviceSimType;
	}

	public String getDeviceSimType() {
		return deviceSimType;
	}

	public void setDeviceSWVersion(String deviceSWVersion) {
		this.deviceSWVersion = deviceSWVersion;
	}

	public String getDeviceSWVersion() {
		return deviceSWVersion;
	}

	public void setDeviceTagsInfo(String deviceTagsInfo) {
		this.deviceTagsInfo = deviceTagsInfo;
	}

	public String getDeviceTagsInfo() {
		return deviceTagsInfo;
	}

	public void setDeviceUniqueID(String deviceUniqueID) {
		this.deviceUniqueID = deviceUniqueID;
	}

	public String getDeviceUniqueID() {
		return deviceUniqueID;
	}

	/**
	 * Returns the text "Yes" or "No" rather than a boolean. toConstructParams appends this
	 * unencoded, which works only while both strings stay URL-safe.
	 */
	public String isRootedDevice() {
		return isRootedDevice ? "Yes" : "No";
	}

	/**
	 * Fills only the Build-derived fields, the screen fields and the root flag. IMEI, phone, SIM,
	 * network, unique ID and MAC stay null until their setters are called. Calling this again
	 * refreshes the fields it owns and leaves the others as they are.
	 */
	public void collectDeviceDetails() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceManufacturer = android.os.Build.MANUFACTURER;

		deviceBrand = android.os.Build.BRAND;

		deviceModel = android.os.Build.MODEL;

		deviceName = android.os.Build.DEVICE;

		deviceProductName = android.os.Build.PRODUCT;

		deviceBoardInfo = android.os.Build.BOARD;

		deviceBootLoaderVerNumber = android.os.Build.BOOTLOADER;

		deviceCPU_ABI = android.os.Build.CPU_ABI;

		deviceCPU_ABI2 = android.os.Build.CPU_ABI2;

		// This holds Build.DISPLAY, not Build.ID, even though the field and key are named BuildId.
		deviceBuildId = android.os.Build.DISPLAY;

		deviceFingerprint = android.os.Build.FINGERPRINT;

		deviceHWInfo = android.os.Build.HARDWARE;

		deviceHostInfo = android.os.Build.HOST;

		deviceTagsInfo = android.os.Build.TAGS;

		// Build.SERIAL exists only from API 9. On older releases the field stays null, and
		// toEncode turns it into an empty value.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			deviceHWSerialNumber = android.os.Build.SERIAL;
		}

		deviceBuildType = android.os.Build.TYPE;

		deviceBuildUser = android.os.Build.USER;

		// Stores the numeric API level as text, for example "19". deviceSdkVer holds the release
		// string instead.
		deviceSDK = "" + android.os.Build.VERSION.SDK_INT;

		deviceSdkVer = android.os.Build.VERSION.RELEASE;

		deviceDiplayProperties = getScreenInfo();

		deviceScreen = getScreenSize();

		isRootedDevice = isDeviceRooted();

	}

	/**
	 * Not called by collectDeviceDetails. The caller must store the result with setDeviceUniqueID.
	 * String concatenation turns a null source into the text "null", so a missing value still
	 * gives a stable hash.
	 */
	public String getDeviceUniqueId(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure
						.getString(
								context.getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits are the Android ID hash. The low 64 bits put the device ID hash above
		// the SIM serial hash. For example, hashes 1 and 2 give a low half of 0x0000000100000002.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String deviceId = deviceUuid.toString();
		return deviceId;
	}

	/**
	 * Queries Wi-Fi on every call and does not store the result. Use setDeviceMACAddress to make
	 * it appear in the output.
	 */
	public String getMACAddress() {
		WifiManager wimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wimanager.getConnectionInfo().getMacAddress();
		return macAddress;
	}

	public void setDeviceMACAddress(String deviceMACAddress) {
		this.deviceMACAddress = deviceMACAddress;
	}

	/**
	 * Returns an empty string instead of null, so callers and the encoder never see null.
	 */
	public String getDeviceMACAddress() {
		return deviceMACAddress == null ? "" : deviceMACAddress;
	}

	/**
	 * Treats the device as rooted if the build tags contain "test-keys" or if a Superuser APK
	 * exists under /system/app. Any error during the file check is swallowed and counts as not
	 * rooted.
	 */
	public boolean isDeviceRooted() {
		String buildTags = android.os.Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Throwable e1) {
		}
		return false;
	}

	public DisplayMetrics getScreenInfo() {

		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		return metrics;
	}

	/**
	 * The mask keeps only the size bits of screenLayout, because the other bits carry unrelated
	 * layout flags. Any size outside the four handled cases, such as undefined, returns the
	 * descriptive fallback text.
	 */
	public String getScreenSize() {
		String sHeight = "";
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			sHeight = "Large Screen";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			sHeight = "Normal Screen";
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			sHeight = "Small Screen";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			sHeight = "XLarge Screen";
			break;
		default:
			sHeight = "Screen size is neither xlarge, large, normal or small";
		}
		return sHeight;
	}

	/**
	 * Toast.makeText needs a thread with a Looper, so this method has to run on the UI thread.
	 */
	void printSecreenInfo() {
		DisplayMetrics metrics = getScreenInfo();
		Log.i(TAG, "Display :" + metrics);
		Log.i(TAG, "density :" + metrics.density);
		Log.i(TAG, "D density :" + metrics.densityDpi);
		Log.i(TAG, "width pix :" + metrics.widthPixels);
		Log.i(TAG, "xdpi :" + metrics.xdpi);
		Log.i(TAG, "ydpi :" + metrics.ydpi);
		String screenSize = getScreenSize();
		Toast.makeText(context, screenSize, Toast.LENGTH_LONG).show();
		Log.d("", "Devices screen : " + screenSize);
	}

	/**
	 * Builds an application/x-www-form-urlencoded string. Only the first pair has no leading "&".
	 * Values are encoded so that an "&" or "=" inside them cannot split a pair. Null fields become
	 * empty values rather than the text "null".
	 */
	public String toConstructParams() {
		StringBuilder objBuilder = new StringBuilder();
		objBuilder.append("deviceIMEI=" + toEncode(deviceIMEI));
		objBuilder.append("&deviceUniqueID=" + toEncode(deviceUniqueID));
		objBuilder.append("&deviceSWVersion=" + toEncode(deviceSWVersion));
		objBuilder.append("&deviceMACAddress="
				+ toEncode(getDeviceMACAddress()));
		objBuilder.append("&devicePhoneNumber=" + toEncode(devicePhoneNumber));
		objBuilder.append("&isRootedDevice=" + isRootedDevice());
		objBuilder.append("&deviceName=" + toEncode(deviceName));
		objBuilder.append("&deviceManufacturer="
				+ toEncode(deviceManufacturer));
		objBuilder.append("&deviceBrand=" + toEncode(deviceBrand));
		objBuilder.append("&deviceModel=" + toEncode(deviceModel));
		objBuilder.append("&deviceProductName="
				+ toEncode(deviceProductName));
		objBuilder.append("&deviceBoardInfo=" + toEncode(deviceBoardInfo));
		objBuilder.append("&deviceBootLoaderVerNumber="
				+ toEncode(deviceBootLoaderVerNumber));
		objBuilder.append("&deviceCPU_ABI=" + toEncode(deviceCPU_ABI));
		objBuilder.append("&deviceCPU_ABI2=" + toEncode(deviceCPU_ABI2));
		objBuilder.append("&deviceBuildId=" + toEncode(deviceBuildId));
		objBuilder.append("&deviceFingerprint="
				+ toEncode(deviceFingerprint));
		objBuilder.append("&deviceHWInfo=" + toEncode(deviceHWInfo));
		objBuilder.append("&deviceHostInfo=" + toEncode(deviceHostInfo));
		objBuilder.append("&deviceTagsInfo=" + toEncode(deviceTagsInfo));
		objBuilder.append("&deviceHWSerialNumber="
				+ toEncode(deviceHWSerialNumber));
		objBuilder.append("&deviceBuildType=" + toEncode(deviceBuildType));
		objBuilder.append("&deviceBuildUser=" + toEncode(deviceBuildUser));
		objBuilder.append("&deviceSDK=" + toEncode(deviceSDK));
		objBuilder.append("&deviceSDKVersion=" + toEncode(deviceSdkVer));
		objBuilder.append("&deviceNWOperatorId="
				+ toEncode(deviceNWOperatorId));
		objBuilder.append("&deviceNWOperatorName="
				+ toEncode(deviceNWOperatorName));
		objBuilder.append("&deviceNWOperatorCountry="
				+ toEncode(deviceNWOperatorCountry));
		objBuilder.append("&deviceNWType=" + toEncode(deviceNWType));
		objBuilder.append("&deviceSimOperatorId="
				+ toEncode(deviceSimOperatorId));
		objBuilder.append("&deviceSimOperatorName="
				+ toEncode(deviceSimOperatorName));
		objBuilder.append("&deviceSimOperatorCountry="
				+ toEncode(deviceSimOperatorCountry));
		objBuilder.append("&deviceSimType=" + toEncode(deviceSimType));
		objBuilder.append("&deviceSimSerialNumber="
				+ toEncode(deviceSimSerialNumber));
		// The key is deviceSimState, but the value comes from deviceSimSerialState. Receivers
		// parse by key, so rename either side with care.
		objBuilder.append("&deviceSimState="
				+ toEncode(deviceSimSerialState));
		// CellLocation and DisplayMetrics are sent through their toString output, encoded as one
		// value.
		objBuilder.append("&deviceSimLocation=" + toEncode(deviceSimLocation));
		objBuilder.append("&deviceScreen=" + toEncode(deviceScreen));
		objBuilder.append("&deviceDiplayProperties="
				+ toEncode(deviceDiplayProperties));

		return objBuilder.toString();

	}

	/**
	 * Newline-separated plain text with no encoding. Null fields print as "null". The output
	 * starts with a newline. Identifiers such as IMEI, phone number, MAC, SIM and network fields
	 * are left out.
	 */
	public String toConstructMailContent() {
		StringBuilder objBuilder = new StringBuilder();
		objBuilder.append("\nisRootedDevice=" + isRootedDevice());
		objBuilder.append("\ndeviceName=" + deviceName);
		objBuilder.append("\ndeviceManufacturer=" + deviceManufacturer);
		objBuilder.append("\ndeviceBrand=" + deviceBrand);
		objBuilder.append("\ndeviceModel=" + deviceModel);
		objBuilder.append("\ndeviceProductName="
				+ deviceProductName);
		objBuilder.append("\ndeviceBoardInfo=" + deviceBoardInfo);
		objBuilder.append("\ndeviceBootLoaderVerNumber="
				+ deviceBootLoaderVerNumber);
		objBuilder.append("\ndeviceCPU_ABI=" + deviceCPU_ABI);
		objBuilder.append("\ndeviceCPU_ABI2=" + deviceCPU_ABI2);
		objBuilder.append("\ndeviceBuildId=" + deviceBuildId);
		objBuilder.append("\ndeviceFingerprint=" + deviceFingerprint);
		objBuilder.append("\ndeviceHWInfo=" + deviceHWInfo);
		objBuilder.append("\ndeviceHostInfo=" + deviceHostInfo);
		objBuilder.append("\ndeviceTagsInfo=" + deviceTagsInfo);
		objBuilder.append("\ndeviceHWSerialNumber="
				+ deviceHWSerialNumber);
		objBuilder.append("\ndeviceBuildType=" + deviceBuildType);
		objBuilder.append("\ndeviceBuildUser=" + deviceBuildUser);
		objBuilder.append("\ndeviceSDK=" + deviceSDK);
		objBuilder.append("\ndeviceSDKVersion=" + deviceSdkVer);
		objBuilder.append("\ndeviceScreen=" + deviceScreen);
		objBuilder.append("\ndeviceDiplayProperties=" + deviceDiplayProperties);

		return objBuilder.toString();

	}

	/**
	 * Returns "" for null. UTF-8 is always supported, so the catch is not expected to run; if it
	 * did, the result would be an empty string. Spaces become "+", for example "Nexus 5" becomes
	 * "Nexus+5".
	 */
	public String toEncode(Object obj) {
		if (null == obj) {
			return "";
		}
		String encodedStr = "";
		try {
			encodedStr = URLEncoder.encode(obj.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Exception in encode");
		}
		return encodedStr;
	}

	/**
	 * Reverses toEncode: "+" becomes a space and %XX escapes are decoded. A malformed escape such
	 * as "%zz" throws IllegalArgumentException, which is logged and turned into an empty string.
	 */
	public String toDecode(String obj) {
		if (null == obj) {
			return "";
		}
		String encodedStr = "";
		try {
			encodedStr = URLDecoder.decode(obj, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Exception in decode");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception in decode");
		}
		return encodedStr;
	}

	/**
	 * The same encoded string as toConstructParams, wrapped in a label, so logging this object
	 * logs every collected value.
	 */
	@Override
	public String toString() {
		return "DeviceInfo:[" + toConstructParams() + "]";
	}

}
