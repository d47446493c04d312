package com.peltevio.mobileasset.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.dorvidex.logger.ReportingFragmentActivity;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.eventbus.AppQuitEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.fragment.AlertDialogFragment;
import com.peltevio.mobileasset.fragment.TaskFragment;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.UploadRunner;
import com.peltevio.mobileasset.util.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Base of the app's activities. Holds the retained TaskFragment that runs web requests and tasks,
 * hands each answer to the fragment registered for its request identifier and each dialog action to
 * the one registered for its dialog id, shows the upload, full sync and quit prompts, and keeps the
 * device id. While shown, it receives the server's licence refusal (Constants.ACTION_NO_AVILABLE_LICENSE),
 * shows its message and sets no_available_license to false, so the next start asks for the full login.
 */
public class BaseFragmentActivity extends ReportingFragmentActivity implements
		WebRequestCompleteListener, AlertDialogFragment.DialogActionHandler {

	private static final String TAG = "BaseFragmentActivity";
	private static final String TASK_FRAGMENT_TAG = "task_fragment";
	private static final String DIALOG_UPLOAD_PROMPT = "upload_prompt";
	private static final String DIALOG_FULL_SYNC_PROMPT = "full_sync_prompt";
	private static final String DIALOG_APP_QUIT = "app_quit";

	protected TaskFragment taskFragment;
	private Handler handler;
	private HashMap<String, WebRequestCompleteListener> requestCallbacks = new HashMap<String, WebRequestCompleteListener>();
	private HashMap<String, AlertDialogFragment.DialogActionHandler> dialogActionCallbacks = new HashMap<String, AlertDialogFragment.DialogActionHandler>();

	private BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppPreferences.getInstance().init(getApplicationContext());
			AppPreferences.getInstance().setBooleanSharedPreference("no_available_license", false);
			Utils.showAlertMessage(BaseFragmentActivity.this, intent.getStringExtra("message"),
					getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across re-creation, so it is only looked up when it already exists. It is
		// attached at once, since subclasses use it in their onCreate.
		FragmentManager fragmentManager = getSupportFragmentManager();
		taskFragment = (TaskFragment) fragmentManager.findFragmentByTag(TASK_FRAGMENT_TAG);
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fragmentManager.beginTransaction().add(taskFragment, TASK_FRAGMENT_TAG).commit();
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(Constants.ACTION_NO_AVILABLE_LICENSE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(licenseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(licenseReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(licenseReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		taskFragment.onActivityDestroy();
		super.onDestroy();
	}

	public TaskFragment getTaskFragment() {
		return taskFragment;
	}

	public String getString(String key) {
		return Utils.getString(this, key);
	}

	public synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public void showDelayedDialog(Runnable runnable) {
		getHandler().postDelayed(runnable, 200);
	}

	public void addRequestCallback(String requestName, WebRequestCompleteListener listener) {
		requestCallbacks.put(requestName, listener);
	}

	public void removeRequestCallback(String requestName, WebRequestCompleteListener listener) {
		// A newer listener of the same name (a re-created fragment) stays registered.
		if (requestCallbacks.get(requestName) == listener) {
			requestCallbacks.remove(requestName);
		}
	}

	public void addDialogActionCallback(String dialogId, AlertDialogFragment.DialogActionHandler handler) {
		dialogActionCallbacks.put(dialogId, handler);
	}

	public void removeDialogActionCallback(String dialogId, AlertDialogFragment.DialogActionHandler handler) {
		if (dialogActionCallbacks.get(dialogId) == handler) {
			dialogActionCallbacks.remove(dialogId);
		}
	}

	@Override
	public void onWebRequestComplete(BaseResponse response) {
		WebRequestCompleteListener listener = requestCallbacks.get(response.getIdentifier());
		if (listener != null) {
			listener.onWebRequestComplete(response);
		} else {
			Logger.w(TAG, "No callback for request [" + response.getIdentifier() + "]");
		}
	}

	@Override
	public void handlePositiveAction(String id, DialogInterface dialog) {
		if (DIALOG_UPLOAD_PROMPT.equals(id)) {
			Utils.startUploadActivity(this, UploadRunner.UPLOAD);
		} else if (DIALOG_FULL_SYNC_PROMPT.equals(id)) {
			Utils.startUploadActivity(this, UploadRunner.FULL_SYNC);
		} else if (DIALOG_APP_QUIT.equals(id)) {
			AppQuitEvent event = new AppQuitEvent();
			event.initiator = getClass().getSimpleName();
			BusProvider.getBusInstance().post(event);
			finish();
		}
		AlertDialogFragment.DialogActionHandler handler = dialogActionCallbacks.get(id);
		if (handler != null) {
			handler.handlePositiveAction(id, dialog);
		}
	}

	@Override
	public void handleNegativeAction(String id, DialogInterface dialog) {
		AlertDialogFragment.DialogActionHandler handler = dialogActionCallbacks.get(id);
		if (handler != null) {
			handler.handleNegativeAction(id, dialog);
		}
	}

	@Override
	public void handleNeutralAction(String id, DialogInterface dialog) {
		AlertDialogFragment.DialogActionHandler handler = dialogActionCallbacks.get(id);
		if (handler != null) {
			handler.handleNeutralAction(id, dialog);
		}
	}

	@Override
	public void handleChoice(String id, int choiceIndex, DialogInterface dialog) {
		AlertDialogFragment.DialogActionHandler handler = dialogActionCallbacks.get(id);
		if (handler != null) {
			handler.handleChoice(id, choiceIndex, dialog);
		}
	}

	@Override
	public void handleInputPositiveAction(String id, String input, DialogInterface dialog) {
		AlertDialogFragment.DialogActionHandler handler = dialogActionCallbacks.get(id);
		if (handler != null) {
			handler.handleInputPositiveAction(id, input, dialog);
		}
	}

	@Override
	public void handleInputNegativeAction(String id, String input, DialogInterface dialog) {
		AlertDialogFragment.DialogActionHandler handler = dialogActionCallbacks.get(id);
		if (handler != null) {
			handler.handleInputNegativeAction(id, input, dialog);
		}
	}

	/**
	 * Yes starts the upload screen with upload (1).
	 */
	public void showUploadPrompt() {
		Utils.showYesNoAlertDialog(this, getSupportFragmentManager(), DIALOG_UPLOAD_PROMPT, null,
				getString("message_upload_prompt"), AlertDialogFragment.TYPE_OK_CANCEL);
	}

	/**
	 * Yes starts the upload screen with full sync (2).
	 */
	public void showFullSyncPrompt() {
		Utils.showYesNoAlertDialog(this, getSupportFragmentManager(), DIALOG_FULL_SYNC_PROMPT, null,
				getString("message_full_sync_prompt"), AlertDialogFragment.TYPE_OK_CANCEL);
	}

	/**
	 * Yes posts AppQuitEvent, which the other open screens finish on, and finishes this one.
	 */
	public void showAppQuitDialog() {
		Utils.showYesNoAlertDialog(this, getSupportFragmentManager(), DIALOG_APP_QUIT, null,
				getString("message_app_quit"), AlertDialogFragment.TYPE_OK_CANCEL);
	}

	/**
	 * Stores the device id once; AppPreferences must be initialised.
	 */
	protected void storeDeviceIdIfMissing() {
		if ("".equals(AppPreferences.getInstance().getStringSharedPreference("DeviceId"))) {
			storeDeviceId();
		}
	}

	/**
	 * The only writer of the DeviceId preference that login and upload send. The IMEI is readable
	 * only on old platforms; newer ones throw, so the device's ANDROID_ID is used, and a random id
	 * when there is none.
	 */
	public void storeDeviceId() {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			Logger.w(TAG, "IMEI not readable: " + e);
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
		}
		AppPreferences.getInstance().setStringSharedPreference("DeviceId", deviceId);
	}
}
