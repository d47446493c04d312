/*
 * Routes log calls at five Android levels to a log4j logger obtained per tag, and separately
 * manages a shared vector of text entries that can be read back, cleared or appended to a
 * timestamped file on external storage. The level methods funnel into log, which returns at once
 * when logging is disabled. File output is lazy: recordLogs creates the file on first use, then
 * appends only vector entries added since the last write, tracked by count. closeLogFile closes
 * the writer.
 */
package com.peltevio.mobileasset.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.dorvidex.logger.LoggerManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Logger {

	private final static String TAG = Log.class.getName();
	private static int minLogLevel = Log.VERBOSE;
	private static boolean logEnabled = true;
	/**
	 * Shared by every caller; the initial capacity of 5000 only presizes the vector and does not
	 * cap it.
	 */
	private static Vector<String> logVec = new Vector<String>(5000);
	private static FileWriter fileWriter;
	/**
	 * Stays false when creation fails, so each later recordLogs call tries to create the file
	 * again.
	 */
	private static boolean logFileCreated;
	/**
	 * Index of the first vector entry not yet written to the file.
	 */
	private static int count;
	/**
	 * Create log file on file system
	 * 
	 * @param context android context
	 */
	public static void createLogFile(Context context) {
		// Collects the steps taken, so a failure warning shows how far creation got.
		String log = "";
		try {
			// Check if external storage is accessable
			File fileSystemDirectory = Environment.getExternalStorageDirectory();
			boolean externalStorageAccessable = fileSystemDirectory
					.exists() && fileSystemDirectory.canWrite();

			if (!externalStorageAccessable) {
				// Warns through log, which does not touch the file, so this does not recurse into
				// file creation.
				w(TAG, "External storage not accessable [exists = "
						+ fileSystemDirectory.exists() + ", canWrite = "
						+ fileSystemDirectory.canWrite() + "]");
				return;
			}

			// Create directory
			PackageInfo packageInfo = null;
			try {
				PackageManager packageManager = context.getPackageManager();
				packageInfo = packageManager.getPackageInfo(context
						.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException nnfe) {
				// Missing package info only drops the version from the directory name; creation
				// continues.
				w(TAG, "Getting package info", nnfe);
			}

			String appName = context.getApplicationInfo()
					.loadLabel(context.getPackageManager()).toString();
			if (packageInfo != null) {
				appName += "_" + packageInfo.versionName;
			}
			// The directory name is the app label, then an underscore and versionName when known,
			// then _Logs, as in label_versionName_Logs.
			appName += "_Logs";

			File appDirectory = new File(fileSystemDirectory, appName);

			if (!appDirectory.exists()) {
				log += "\nCreating app directory [" + appName + "]";
				// If mkdir fails, createNewFile below throws IOException and the catch reports the
				// collected steps.
				appDirectory.mkdir();
			}

			// Create file
			String fileName = System.currentTimeMillis() + ".txt";
			log += "\nCreating log file [" + fileName + "]";
			File file = new File(appDirectory, fileName);
			file.createNewFile();
			
			fileWriter = new FileWriter(file);
			
			logFileCreated = true;
		} catch (IOException ioe) {
			// Uses Android Log directly, so this warning reaches logcat whatever logEnabled is.
			Log.w(TAG, "Creating log file" + log, ioe);
		}
	}

	public static void recordLogs(Context context) {
		if (!logFileCreated) {
			createLogFile(context.getApplicationContext());
		}

		if (fileWriter == null) {
			// The vector and count are left unchanged here, so pending entries are written on a
			// later call that has a writer.
			w(TAG, "Couldn't record logs. fileWriter is null");
			return;
		}

		// clearLog resets count, so entries added after it are written from the start of the
		// vector.
		if (logVec.size() > count) {
			try {
				fileWriter.append(getLogToWrite());
				fileWriter.flush();
			} catch (Exception e) {
				w(TAG, "Couldn't record logs", e);
			}

		}
	}
	
	public static void v(String tag, String message) {
		log(Log.VERBOSE, tag, message);
	}

	public static void v(String tag, String message, Throwable throwable) {
		log(Log.VERBOSE, tag, message, throwable);
	}

	public static void d(String tag, String message) {
		log(Log.DEBUG, tag, message);
	}

	public static void d(String tag, String message, Throwable throwable) {
		log(Log.DEBUG, tag, message, throwable);
	}
	
	/**
	 * Goes straight to logcat, skipping the logEnabled check and log4j.
	 */
	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		log(Log.INFO, tag, message);
	}

	public static void i(String tag, String message, Throwable throwable) {
		log(Log.INFO, tag, message, throwable);
	}

	public static void w(String tag, String message) {
		log(Log.WARN, tag, message);
	}

	public static void w(String tag, Throwable throwable) {
		// Passes a null message; log turns it into an empty log4j message for WARN.
		log(Log.WARN, tag, null, throwable);
	}

	public static void w(String tag, String message, Throwable throwable) {
		log(Log.WARN, tag, message, throwable);
	}

	public static void e(String tag, String message) {
		log(Log.ERROR, tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		log(Log.ERROR, tag, message, throwable);
	}

	public static String getLog() {
		if (logVec.size() == 0) {
			return "";
		}

		String log = "";
		// Concatenates newest first: entries A, B, C give the string CBA.
		for (int i = logVec.size() - 1; i >= 0; i--) {
			log += logVec.elementAt(i);
		}

		return log;
	}
	
	/**
	 * Appends entries from count to the end in order and moves count to the vector size, so each
	 * entry is returned once; with count 2 and five entries, entries 2, 3 and 4 are returned and
	 * count becomes 5.
	 */
	private static String getLogToWrite() {
		String log = "";
		while (count < logVec.size()) {
			log += logVec.elementAt(count);
			count++;
		}
		return log;
	}

	public static void clearLog() {
		logVec.removeAllElements();
		count = 0;
	}
	
	private static void log(int logType, String tag, String message) {
		log(logType, tag, message, null);
	}
	
	private static void log(int logType, String tag, String message,
			Throwable throwable) {
		if (!logEnabled)
			return;
		// Timestamp, bracketed level label, tag and message, plus a tab-indented line with the
		// throwable's class and message when one is given.
		String log = getDateTime() + ": " + getLogTypeText(logType) + " "
				+ tag + ": " + message + "\n";
		if (throwable != null) {
			log += "\t" + throwable.getClass().getName() + " - "
					+ throwable.getMessage() + "\n";
		}
		// VERBOSE maps to log4j trace and the other four levels to their namesakes; any other
		// level matches no case and logs nothing.
		org.apache.log4j.Logger logger = LoggerManager.getLogger(tag);
		switch (logType) {
		case Log.VERBOSE:
			if (throwable == null)
				logger.trace(message);
			else
				logger.trace(message, throwable);
			break;
		case Log.DEBUG:
			if (throwable == null)
				logger.debug(message);
			else
				logger.debug(message, throwable);
			break;
		case Log.INFO:
			if (throwable == null)
				logger.info(message);
			else
				logger.info(message, throwable);
			break;
		// Only the w(tag, throwable) overload sends a null message with a throwable, so only this
		// level substitutes an empty string.
		case Log.WARN:
			if (throwable == null)
				logger.warn(message);
			else if (message == null)
				logger.warn("", throwable);
			else
				logger.warn(message, throwable);
			break;
		case Log.ERROR:
			if (throwable == null)
				logger.error(message);
			else
				logger.error(message, throwable);
			break;
		}
	}
	
	/**
	 * Returns the live vector itself; entries callers add to it are what getLog and recordLogs
	 * output.
	 */
	public static Vector<String> getLogVector() {
		return logVec;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}
	
	public static boolean isLogEnabled() {
		return logEnabled;
	}
	
	public static void setMinLogLevel(int level) {
		minLogLevel = level;
	}
	
	public static int getMinLogLevel() {
		return minLogLevel;
	}

	/**
	 * Day-month-year with 24-hour time and milliseconds; a new formatter per call means no
	 * SimpleDateFormat instance is shared between threads.
	 */
	private static String getDateTime() {
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Returns null for any level other than the five handled Android constants.
	 */
	private static String getLogTypeText(int logType) {
		String text = null;
		switch (logType) {
		case Log.VERBOSE:
			text = "[VERBOSE]";
			break;
		case Log.DEBUG:
			text = "[DEBUG]";
			break;
		case Log.INFO:
			text = "[INFO]";
			break;
		case Log.WARN:
			text = "[WARN]";
			break;
		case Log.ERROR:
			text = "[ERROR]";
			break;
		}

		return text;
	}

	public static void closeLogFile() {
		if (fileWriter == null) {
			return;
		}
		
		try {
			fileWriter.close();
		} catch (IOException e) {
			Log.e(TAG, "Closing fileWriter", e);
		}
	}
}
