/*
 * Background service that sets the preference flags read by BaseNavigationDrawerHandler on a
 * schedule. Every upload-prompt period it stores whether data is waiting for upload, and every
 * full-sync period it sets fullSyncPrompt to true. Both periods are read from DBHandler in minutes
 * when the service is created, and both flags are reset to false at that point. The tasks run on
 * Timer background threads and call init first, so preferences and the database are set up even
 * when nothing else in the process has done so.
 */
package com.peltevio.mobileasset.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorvidex.database.DatabaseManager;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class DatabaseMonitorService extends Service {
    private static final String TAG = DatabaseMonitorService.class.getSimpleName();
    private long uploadPeriod;
    private long fullSyncPeriod;
    private Timer uploadPromptTimer;
    private Timer fullSyncTimer;
    private TimerTask uploadMonitorTask = new TimerTask() {
        @Override
        public void run() {
            init();

            // Writes false as well as true, so a prompt raised earlier is cleared once the pending
            // data is gone.
            boolean uploadPrompt = Utils.checkDataForUpload();
            Logger.i(TAG, "Setting uploadPrompt: " + uploadPrompt);

            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setBooleanSharedPreference("uploadPrompt", uploadPrompt);
        }
    };

    private TimerTask fullSyncMonitorTask = new TimerTask() {
        @Override
        public void run() {
            init();
            Logger.debug(TAG, "Setting uploadPrompt: Fullsync");
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setBooleanSharedPreference("fullSyncPrompt", true);
        }
    };

    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.v(TAG, "onCreate()");
        super.onCreate();
        init();

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setBooleanSharedPreference("uploadPrompt", false);
        prefs.setBooleanSharedPreference("fullSyncPrompt", false);

        uploadPromptTimer = new Timer();
        fullSyncTimer = new Timer();

        int uploadPromptPeriod = DBHandler.getInstance().getUploadPromptPeriod();
        int fullSyncPromptPeriod = DBHandler.getInstance().getFullSyncPromptPeriod();
        Logger.debug(TAG, "uploadPromptPeriod: " + uploadPromptPeriod);
        Logger.debug(TAG, "fullSyncPromptPeriod: " + fullSyncPromptPeriod);

        // The 60L makes the product a long; for example, 15 minutes gives 15 * 60 * 1000 = 900000
        // ms. A period of 0 or less makes Timer.schedule throw IllegalArgumentException.
        uploadPeriod = uploadPromptPeriod * 60L * 1000;
        fullSyncPeriod = fullSyncPromptPeriod * 60L * 1000;
        Logger.debug(TAG, "upload period (in millis): " + uploadPeriod);
        Logger.debug(TAG, "fullsync period (in millis): " + fullSyncPeriod);

        // Timer times are in milliseconds
        uploadPromptTimer.schedule(uploadMonitorTask, uploadPeriod, uploadPeriod);

        // set full sync prompt task
        fullSyncTimer.schedule(fullSyncMonitorTask, fullSyncPeriod, fullSyncPeriod);
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // make sure service is restarted if it dies
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Both tasks and both timers are cancelled so no thread keeps writing preferences after
        // the service stops.
        uploadMonitorTask.cancel();
        fullSyncMonitorTask.cancel();
        if (uploadPromptTimer != null) {
            uploadPromptTimer.cancel();
        }
        if (fullSyncTimer != null) {
            fullSyncTimer.cancel();
        }
        super.onDestroy();
    }

    private void init() {
        // Each singleton is initialised only if it is not already available; the database opens
        // only when a non-empty path has been stored.
        if (!AppPreferences.isAvaialble()) {
            AppPreferences.getInstance().init(this);
        }

        if (!DatabaseManager.isAvailable()) {
            String dbPath = AppPreferences.getInstance().getStringSharedPreference("DatabasePath");
            if (!TextUtils.isEmpty(dbPath)) {
                DatabaseManager.getInstance().init(dbPath);
            }
        }
    }

}
