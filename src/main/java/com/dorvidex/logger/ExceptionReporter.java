package com.dorvidex.logger;

import android.content.Context;
import android.util.Log;

import com.dorvidex.logger.model.CrashDetail;
import com.dorvidex.logger.util.LoggerPreference;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p/>
 * The uncaught exception handler of the app. When crash logs are required (LoggerPreference), a
 * crash is written to its own file in the app's files folder, with the device details, and added
 * to the crash list. The exception is then handed on to the handler that was installed before.
 *
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionReporter";

    private final Thread.UncaughtExceptionHandler previousHandler;
    private Context context;

    private ExceptionReporter(final Context context, final Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    /**
     * Installs the reporter once per process; later calls only refresh its context.
     *
     * @param context
     * @return the installed reporter
     */
    public static ExceptionReporter register(final Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof ExceptionReporter) {
            ((ExceptionReporter) current).context = context.getApplicationContext();
            return (ExceptionReporter) current;
        }
        ExceptionReporter reporter = new ExceptionReporter(context.getApplicationContext(), current);
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        return reporter;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        try {
            LoggerPreference preference = LoggerPreference.getInstance(context);
            if (preference.isCrashLogFilesRequired()) {
                String fileName = "crash_" + System.currentTimeMillis() + ".txt";
                writeCrashFile(fileName, thread, throwable);
                preference.addToCrashList(new CrashDetail(throwable.getClass().getName(), fileName));
            }
        } catch (Throwable t) {
            Log.e(TAG, "Crash not recorded", t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void writeCrashFile(final String fileName, final Thread thread, final Throwable throwable) throws Exception {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        String deviceInfo;
        try {
            deviceInfo = new DeviceInfoValues(context).toConstructMailContent();
        } catch (Exception e) {
            deviceInfo = "";
        }
        String report = "Thread: " + thread.getName() + "\n" + stackTrace + "\nDeviceInfo:\n[" + deviceInfo + "\n]\n";
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(report.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
