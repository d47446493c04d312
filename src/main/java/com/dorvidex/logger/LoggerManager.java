package com.dorvidex.logger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvidex.logger.model.CrashDetail;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * <p/>
 * Provides a utility class to log all exceptions or errors as seen in logs or crashes and a mail utility to send the logs or crashes
 * to an email client.
 *
 */
public class LoggerManager {

    private static final String TAG = "LoggerManager";

    //****************************************** User APIs *********************************************************************

    /**
     * Initialise the internal Log4j Configurator.
     *
     * @param context
     * @see #initLogger(Context, LogConfigurator, boolean)
     */
    public static void initLogger(final Context context) {
        LogConfigurator logConfigurator = new LogConfigurator();
        // The level and logger name are written as "[LEVEL::name]", so error lines start with
        // "[ERROR::". readErrorLogs searches for that text, so changing this pattern changes what
        // it finds.
        logConfigurator.setFilePattern("%d - [%p::%c] - %m%n");
        initLogger(context, logConfigurator, true);
    }

    /**
     * Initialise the internal Log4j Configurator with a custom configurator.
     *
     * @param context
     * @param logConfigurator
     * @param clearExistingLog
     * @see #initLogger(Context)
     */
    public static void initLogger(final Context context, LogConfigurator logConfigurator,
                                  boolean clearExistingLog) {
        String logFilePath = getLogFilePath(context);
        if (clearExistingLog) {
            // The file is deleted before configure(), so a cleared log holds only entries from
            // this run onward.
            deleteOldLogFile(logFilePath);
        }
        logConfigurator.setFileName(logFilePath);
        // configure() must come after setFileName so the appender writes to the internal log file.
        // The device info entry below needs the configured appender, so it comes last.
        logConfigurator.configure();
        String deviceInfo = new DeviceInfoValues(context).toConstructMailContent();
        Logger deviceInfoLogger = LoggerManager.getLogger("Logger");
        // When the log was cleared, this device info block is the first entry of the new file.
        deviceInfoLogger.info("DeviceInfo:\n" + '['+ deviceInfo + "\n]\n\n");
    }

    /**
     * Get the Application Log File name.
     *
     * @param context
     * @return Log file name used by the module.
     */
    public static final String getLogFileName(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        // Spaces in the app label become underscores: a label of "My App" gives "My_App_logs.txt",
        // and an empty label gives "logs.txt".
        String fileName = TextUtils.isEmpty(appName) ? "logs.txt" : new StringBuilder(appName.replaceAll(" ", "_")).append("_logs.txt").toString();
        fileName = fileName.replaceAll(" ", "_");
        return fileName;
    }

    /**
     * Get the Application Log File path.
     *
     * @param context
     * @return Log file absolute path used by the module.
     */
    public static final String getLogFilePath(final Context context) {
        // The log lives under getFilesDir(), which is why the read methods can open it by bare
        // file name through openFileInput.
        return new StringBuilder(context.getFilesDir().getAbsolutePath()).append(File.separator).append(getLogFileName(context)).toString();
    }

    /**
     * Delete the old log file.
     *
     * @param logFileName
     */
    private static void deleteOldLogFile(final String logFileName) {
        File outFile = new File(logFileName);
        if (outFile.exists()) {
            outFile.delete();
        }
    }

    /**
     * Get the Logger instance for Log4j with specified logger name.
     *
     * @param name
     * @return Logger instance.
     */
    public static Logger getLogger(final String name) {
        return Logger.getLogger(name);
    }

    /**
     * Get the Logger instance for Log4j with specified logger name and a custom logger factory.
     *
     * @param name
     * @return Logger instance.
     */
    public static Logger getLogger(final String name, final LoggerFactory factory) {
        return Logger.getLogger(name, factory);
    }

    /**
     * Get the Logger instance for Log4j with specified class name.
     *
     * @param clazz
     * @return Logger instance.
     */
    public static Logger getLogger(final Class clazz) {
        return Logger.getLogger(clazz);
    }

    /**
     * Read the log file present in the default location.
     *
     * @return Logs as a string
     */

    public static String readLogs(final Context context) {
        // Passes the file name, not the full path, because openFileInput accepts only names inside
        // getFilesDir().
        return readLogs(context, getLogFileName(context));
    }

    /**
     * Read the log file of the given crash detail.
     *
     * @return Logs as a string
     */

    public static String readLogs(final Context context, final CrashDetail crashDetail) {
        return readLogs(context, crashDetail.getFileName());
    }


    //****************************************** Send Logs - User API to mail *****************************************************

    /**
     * Not implemented; does nothing.
     *
     * @param context
     * @param subjectTitle
     * @param isCrashLog
     */
    public static void sendCrashLogsEmail(final Context context, final String subjectTitle, final boolean isCrashLog) {
    }




    /**
     * Sends the application logs to the mail client.
     *
     * @param context
     * @param mailContent
     * @param isCrashLog
     * @param isCrash
     */
    public static void sendAppLogs(final Context context, final String mailContent, final boolean isCrashLog, final boolean isCrash) {
        // The log is copied to external storage because files under getFilesDir() are private to
        // this app and the mail app could not read them as an attachment.
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sdCardLogFile = new StringBuilder(sdCardPath).append(File.separator).append(getLogFileName(context)).toString();
        boolean isFileCopied = false;
        try {
            File sourceLocation = new File(getLogFilePath(context));
            File targetLocation = new File(sdCardLogFile);
            copyFile(sourceLocation, targetLocation);
            isFileCopied = true;
        } catch (IOException e) {
            Log.w(TAG, "File copying failed", e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.setType("message/rfc822");
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        // Subject example for an app labelled "MyApp": "MyApp :: Crash Report" for crash logs,
        // otherwise "MyApp :: Logs".
        String subjectTitle = isCrashLog ? (new StringBuilder(appName).append(" :: Crash Report")).toString() : (new StringBuilder(appName).append(" :: Logs")).toString();
        String title = subjectTitle;
        String mailContentString = mailContent;
        // A null body is sent as an empty string.
        mailContentString = ((mailContentString == null) ? "" : mailContentString);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, mailContentString);
        // The attachment is added only when the copy succeeded; otherwise the mail goes out with
        // no log attached.
        if (isFileCopied) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sdCardLogFile));
        } else {
            Log.w(TAG, "Log file copying failed");
        }
        try {
            // The chooser lets the user pick the mail app. If no app can handle the intent, a
            // toast is shown instead of the exception propagating.
            context.startActivity(Intent.createChooser(intent, "Choose an email client from..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No email client installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the content of a file to the target file.
     *
     * @param source
     * @param target
     * @throws IOException
     */
    private static void copyFile(File source, File target) throws IOException {
        FileChannel inputChannel = new FileInputStream(source).getChannel();
        FileChannel outputChannel = null;
        try {
            outputChannel = new FileOutputStream(target).getChannel();
            // Copies from offset 0 up to the source's size at the moment of the call.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            if (inputChannel != null)
                inputChannel.close();
            if (outputChannel != null)
                outputChannel.close();
        }
    }

    //****************************************** Log Reading *****************************************************

    public static String readLogs(final Context context, final String fileName) {
        try {
            // openFileInput resolves the name inside getFilesDir(). A missing file ends in the
            // FileNotFoundException branch and returns "".
            InputStream inputStream = context.openFileInput(fileName);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Lines are joined with "\n" whatever line ending the file used, so the result
                    // always ends with "\n" when non-empty.
                    stringBuilder.append(receiveString + "\n");
                }
                inputStream.close();
                return stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        // Every failure returns "" and never null, so an empty log and an unreadable one look the
        // same to callers.
        return "";
    }

    //****************************************** Error Log Reading *****************************************************

    public static String readErrorLogs(final Context context) {
        // Keeps only lines containing the marker. Continuation lines of a multi-line entry, such
        // as stack trace lines, do not contain it and are dropped.
        String errorString = "[ERROR::";
        try {
            InputStream inputStream = context.openFileInput(getLogFileName(context));
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    if (receiveString.contains(errorString)) {
                        stringBuilder.append(receiveString + "\n");
                    }
                }
                inputStream.close();
                return stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        return "";
    }
}
