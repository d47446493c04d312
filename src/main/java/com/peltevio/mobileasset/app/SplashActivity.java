/*
 * Prepares the app while the splash image is shown, then opens the login screen. Logging,
 * preferences and PIN storage are set up, and the database is opened from the stored path. When
 * the database file exists and opened without error, a model-initialisation task runs; its
 * completion event sets modelInitialized. A delayed runnable polls that flag and calls
 * startNextScreen once it is set, requesting a database change if the open failed.
 */
package com.peltevio.mobileasset.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorvidex.database.DatabaseManager;
import com.dorvidex.logger.LoggerManager;
import com.dorvidex.logger.util.LoggerPreference;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.TaskCompletionEvent;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.ModelInitializer;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;

import java.io.File;

public class SplashActivity extends BaseFragmentActivity {
	private static final String TAG = "SplashActivity";
	private Handler handler = new Handler();
	/**
	 * Set by the task-completion subscriber, or directly in onCreate when no initialisation task
	 * runs.
	 */
	private boolean modelInitialized;
	/**
	 * False once opening the database or reading privileges throws; it decides the changeDatabase
	 * request.
	 */
	private boolean databaseWorking;
	private static final String TASK_MODEL_INIT = "model_init_splash_act";
	private ImageView splashImageView;
	private EventBus eventBus;

	private Runnable startNextScreenTask = new Runnable() {
		@Override
		public void run() {
			// First run is 1000 ms after onCreate, then every 500 ms until the flag is set.
			if (!modelInitialized) {
				// Check again after 500 msec.
				handler.postDelayed(this, 500);
			} else {
				// Example: the open threw, so databaseWorking is false and changeDb is true; login
				// is then told to change the database.
				boolean changeDb = !databaseWorking;

				startNextScreen(changeDb);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The logger is set up, with crash log files enabled, before the superclass creation runs.
		LoggerManager.initLogger(this);
		LoggerPreference.getInstance(this).setCrashLogFilesRequired(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		eventBus = new EventBus();
		BusProvider.getBusInstance().register(eventBus);
		splashImageView = (ImageView) findViewById(R.id.splash_imageview);
		resetForOrientation(getResources().getConfiguration().orientation);

		AppPreferences.getInstance().init(getApplicationContext());
		PinStorage.getInstance().init(getApplicationContext());

		File databaseLocation = getApplicationContext().getDir("databases", MODE_PRIVATE);

		File fileKey = new File(databaseLocation.getAbsolutePath(), "WaspMobileAsset.db");

		databaseWorking = true;
		try {
			// Any exception during open or the privilege query marks the database as not working
			// and calls Utils.CopyDatabaseToSD.
			DatabaseManager.getInstance().init(AppPreferences.getInstance().getStringSharedPreference("DatabasePath"));
			DBHandler.getInstance().getPrevilegesForCurrentUser();
		} catch (Exception t) {
			databaseWorking = false;
			Utils.CopyDatabaseToSD();
		}
		// Model loading runs only for an existing, working database; otherwise the flag is set at
		// once so the splash moves on.
		if (fileKey.exists() && databaseWorking) {
			ModelInitializer modelInitializer = new ModelInitializer(this);
			taskFragment.executeTask(modelInitializer, TASK_MODEL_INIT, false, false,
					getString("progress_setting_app_data"));

		} else {
			modelInitialized = true;
		}

		handler.postDelayed(startNextScreenTask, 1000);
		
		 storeDeviceIdIfMissing();
		
	}

	public void startNextScreen(boolean changeDatabase) {
		Intent intent = new Intent(this, LoginActivity.class);
		// The preference defaults to true. Example: database fine but preference stored false
		// means changeDatabase is still sent.
		boolean isScan = AppPreferences.getInstance().getBooleanSharedPreference(
				"no_available_license", true);
		if (changeDatabase || !isScan) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("changeDatabase", true);
			intent.putExtras(bundle);

		}
		startActivity(intent);
		finish();
	}

	private void resetForOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			splashImageView.setImageResource(R.drawable.splash);
		} else {
			splashImageView.setImageResource(R.drawable.splash_land);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		resetForOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback stops a pending check from starting the login screen after this
		// activity is destroyed.
		handler.removeCallbacks(startNextScreenTask);
		BusProvider.getBusInstance().unregister(eventBus);
		super.onDestroy();
	}

	private class EventBus {
		@Subscribe
		public void onTaskCompleted(TaskCompletionEvent event) {
			// Only completion of this screen's own initialisation task counts.
			if (TASK_MODEL_INIT.equals(event.taskId)) {
				modelInitialized = true;
			}
		}
	}
	@Override
	protected void storeDeviceIdIfMissing() {
		// An empty stored id means none was saved; it is stored only if READ_PHONE_STATE is
		// already granted, and no permission request is made here.
		if ("".equals(AppPreferences.getInstance().getStringSharedPreference("DeviceId"))) {

			if ((ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)) {
				storeDeviceId();
			}
		}
	}

}
