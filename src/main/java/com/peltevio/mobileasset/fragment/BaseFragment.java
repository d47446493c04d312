/*
 * Gives screen fragments shared wiring around the lifecycle. On attach it registers itself with a
 * BaseFragmentActivity for the web request names and dialog ids its subclass reports, and on
 * destroy it removes them. Field values are saved and restored through ViewStateManager objects,
 * with the map kept in a parent ViewStateManagerStore when there is one and in the saved Bundle
 * otherwise. Every state save also sets a flag that makes onCreate reinitialise preferences, pin
 * storage and the database on recreation. Enter key handling, delayed dialogs, focus requests and
 * keyboard display share one lazily created Handler.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvidex.database.DatabaseManager;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.ViewStateManager;

import java.util.HashMap;

/**
 * Abstract class which implements some basic functionality to be implemented by
 * all its sub-classes
 */
public abstract class BaseFragment extends Fragment implements
		WebRequestCompleteListener, AlertDialogFragment.DialogActionHandler,
		android.view.View.OnKeyListener {

	private static final String TAG = BaseFragment.class.getSimpleName();
	/**
	 * Bundle key for the view state map, used only when the parent fragment is not a
	 * ViewStateManagerStore.
	 */
	private static final String VIEW_STATE_MAP = "view_state_map";
	/**
	 * Written as true by every onSaveInstanceState, so any recreation from saved state triggers
	 * the reinitialisation in onCreate.
	 */
	protected static final String REFRESH = "refresh";
	private Handler handler;
	/**
	 * Starts true so the first onStart calls focusPrimaryField once; onStart then clears it, and
	 * setFocusPrimaryField can set it again.
	 */
	private boolean focusPrimaryField = true;

	/**
	 * Returns the fragment id
	 * 
	 * @return Returns the fragment id
	 */
	public String getFragmentId() {
		// The key is the simple class name, so two instances of one class share the same entry in
		// a parent's view state map.
		return getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.v(getFragmentId(), "onCreate()");
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// getBoolean yields false when the key is absent, so a bundle not written by
			// onSaveInstanceState skips the reinitialisation.
			Boolean refresh = savedInstanceState.getBoolean(REFRESH);
			Logger.e(TAG, "refresh: " + refresh);
			if (refresh) {
				// Order matters: the database path is read from AppPreferences, so preferences
				// must be initialised before DatabaseManager.
				AppPreferences.getInstance().init(
						getActivity().getApplicationContext());
				PinStorage.getInstance().init(
						getActivity().getApplicationContext());
				DatabaseManager.getInstance().init(
						AppPreferences.getInstance().getStringSharedPreference(
								"DatabasePath"));
			}
		}
	}

	public void setFocusPrimaryField(boolean focusPrimaryField) {
		this.focusPrimaryField = focusPrimaryField;
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.debug(TAG, "onStart called");
		Logger.debug(TAG, "focusPrimaryField: " + focusPrimaryField);
		if (focusPrimaryField) {
			focusPrimaryField();
			focusPrimaryField = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration here and removal in onDestroy both call getRequestNames and getDialogIds,
		// so a subclass must return the same ids at both times or some callbacks are never
		// removed.
		addOrRemoveCallbacks(true);
		addOrRemoveDialogActionCallbacks(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		addOrRemoveCallbacks(false);
		addOrRemoveDialogActionCallbacks(false);
	}

	/**
	 * Adds or removes web request callbacks based on if {@code addCallbacks} is
	 * true or false
	 * 
	 * @param addCallbacks
	 *            If true, the fragment will add callbacks to the
	 *            {@link BaseFragmentActivity} so that it can be notified when
	 *            the response for a request is received. Otherwise, the same
	 *            are removed.
	 */
	private void addOrRemoveCallbacks(boolean addCallbacks) {

		FragmentActivity activity = getActivity();
		// With any other host activity nothing is registered, so web request and dialog callbacks
		// never reach this fragment.
		if (!(activity instanceof BaseFragmentActivity)) {
			Logger.w(TAG, "Current activity is not a BaseActivity instance");
			return;
		}
		BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
		String[] requests = getRequestNames();
		// A null or empty array, the default from getRequestNames, means nothing to register.
		if (requests == null || requests.length == 0) {
			return;
		}
		for (int i = 0; i < requests.length; i++) {
			if (addCallbacks) {
				baseActivity.addRequestCallback(requests[i], this);
			} else {
				baseActivity.removeRequestCallback(requests[i], this);
			}
		}
	}

	private void addOrRemoveDialogActionCallbacks(boolean addCallbacks) {
		FragmentActivity activity = getActivity();
		if (!(activity instanceof BaseFragmentActivity)) {
			Logger.w(TAG, "Current activity is not a BaseActivity instance");
			return;
		}
		BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
		String[] dialogIds = getDialogIds();
		if (dialogIds == null || dialogIds.length == 0) {
			return;
		}
		for (int i = 0; i < dialogIds.length; i++) {
			if (addCallbacks) {
				baseActivity.addDialogActionCallback(dialogIds[i], this);
			} else {
				baseActivity.removeDialogActionCallback(dialogIds[i], this);
			}
		}
	}

	/**
	 * Returns null when the host is not a BaseFragmentActivity.
	 */
	public TaskFragment getTaskFragment() {
		FragmentActivity activity = getActivity();
		if (!(activity instanceof BaseFragmentActivity)) {
			return null;
		}
		BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
		return baseActivity.getTaskFragment();
	}

	/**
	 * Returns the dialog ids which this fragment is interested in and wants its
	 * dialog action callbacks handled.
	 * 
	 * @return The dialog ids which this fragment is interested in and wants its
	 *         dialog action callbacks handled.
	 */
	public String[] getDialogIds() {
		// The default null means no dialog callbacks are registered; subclasses override it to
		// list their ids.
		return null;
	}

	/**
	 * The dialog handlers below do nothing by default; a subclass overrides only those it needs.
	 */
	@Override
	public void handlePositiveAction(String dialogId, DialogInterface dialog) {
	}

	@Override
	public void handleNeutralAction(String dialogId, DialogInterface dialog) {
	}

	@Override
	public void handleInputPositiveAction(String dialogId,
			String inputTextString, DialogInterface dialog) {
	}

	@Override
	public void handleInputNegativeAction(String dialogId,
			String inputTextString, DialogInterface dialog) {
	}

	@Override
	public void handleNegativeAction(String dialogId, DialogInterface dialog) {
	}

	@Override
	public void handleChoice(String dialogId, int selectedChoice,
			DialogInterface dialog) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Logger.v(TAG, "onViewCreated() [" + this
				+ "], savedInstanceState = " + savedInstanceState);

		final Fragment parentFragment = getParentFragment();
		HashMap<Integer, String> viewStateMap = null;

		// A parent store takes precedence: when the parent is a ViewStateManagerStore, the saved
		// Bundle is ignored even if present.
		if (parentFragment instanceof ViewStateManagerStore) {
			Logger.debug(TAG, "Restoring view state map from parent fragment");
			viewStateMap = ((ViewStateManagerStore) parentFragment)
					.getViewStateMap(getFragmentId());
		} else if (savedInstanceState != null) {
			// Unchecked cast; onSaveInstanceState puts a HashMap under this key.
			viewStateMap = (HashMap<Integer, String>) savedInstanceState
					.getSerializable(VIEW_STATE_MAP);
		}

		restoreViewState(viewStateMap);
		// A ViewGroup root has the key listener set on each focusable non-group descendant; any
		// other root gets it only if it is itself focusable.
		if (getView() instanceof ViewGroup) {
			addTextWatchersForEditField((ViewGroup) getView());
		}else if(getView().isFocusable()){
			getView().setOnKeyListener(this);
		}
	}

	private void restoreViewState(HashMap<Integer, String> viewStateMap) {

		// Null on a first creation with no parent store, in which case nothing is restored.
		if (viewStateMap == null) {
			Logger.w(TAG, "viewStateMap is null");
			return;
		}
		Logger.i(TAG, "Restoring view data for [" + this + "]");
		ViewStateManager[] managers = getViewStateManagers();
		if (managers != null && managers.length > 0) {
			for (ViewStateManager manager : managers) {
				Logger.debug(TAG,
						"Restoring [" + viewStateMap.get(manager.getId())
								+ "] for " + manager);
				// A manager whose id has no saved entry is given null.
				manager.setValue(viewStateMap.get(manager.getId()));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		Logger.debug(TAG, "onSaveInstanceState()" + this);
		HashMap<Integer, String> viewStateMap = new HashMap<Integer, String>();
		ViewStateManager[] managers = getViewStateManagers();
		if (managers != null && managers.length > 0) {
			for (ViewStateManager manager : managers) {
				Logger.debug(TAG, "id = " + manager.getId() + ", value = "
						+ manager.getValue());
				// Values are keyed by manager id, so managers sharing an id keep only the last
				// value.
				viewStateMap.put(manager.getId(), manager.getValue());
			}
		}

		Fragment parentFragment = getParentFragment();

		if (parentFragment instanceof ViewStateManagerStore) {
			Logger.debug(TAG, "Storing view state map in parent fragment");
			((ViewStateManagerStore) parentFragment).setViewStateMap(
					getFragmentId(), viewStateMap);
		} else {
			outState.putSerializable(VIEW_STATE_MAP, viewStateMap);
		}
		// Set in both branches, so a recreated fragment always reinitialises in onCreate.
		outState.putBoolean(REFRESH, true);
		super.onSaveInstanceState(outState);
	}

	public ViewStateManager[] getViewStateManagers() {
		return null;
	}

	/**
	 * Returns the web request names which this fragment is interested in and
	 * wants its onWebRequestComplete() called when corresponding web request
	 * response is received.
	 * 
	 * @return web request names
	 */
	public String[] getRequestNames() {
		return null;
	}

	public void setData(Object... data) {

	}

	public Object[] getData() {
		return null;
	}

	public abstract void clearScreen();

	public abstract Object getFragmentData(Object object);

	@Override
	public void onWebRequestComplete(BaseResponse baseResponse) {

	}

	public void showDelayedDialog(Runnable runnable) {
		// Posts after 200 ms; removeDelayedDialog cancels it only when passed the same Runnable
		// instance.
		getHandler().postDelayed(runnable, 200);
	}

	public void removeDelayedDialog(Runnable runnable) {
		getHandler().removeCallbacks(runnable);
	}

	public String getString(String str) {
		return Utils.getString(getActivity(), str);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter is consumed only on key-up, where it moves focus onward from a focusable view;
		// key-down and other keys return false and reach other handlers.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Logger.debug(TAG, "view is focusable: " + v.isFocusable());
			if (v.isFocusable()) {
				FragmentUtils.getInstance().findNextFocus(getView(), v);
			}
			return true;
		}
		return false;
	}

	/**
	 * Created on first use; the synchronized accessor keeps concurrent first calls from making two
	 * Handlers. A Handler made with no arguments binds to the calling thread's Looper, so the
	 * first call needs a thread that has one, such as the main thread.
	 */
	public synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Recurses through nested groups; groups themselves never get the listener, only focusable
	 * leaf views.
	 */
	protected void addTextWatchersForEditField(ViewGroup parent) {

		if (parent == null || parent.getChildCount() <= 0) {
			return;
		}

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = parent.getChildAt(i);

			if (view instanceof ViewGroup) {
				addTextWatchersForEditField((ViewGroup) view);
			} else if (view.isFocusable()) {
				view.setOnKeyListener(this);
			}
		}
	}

	public void focusPrimaryField() {

	}

	protected void requestFocus(final View viewToBeFocused, long delayMillis) {
		// Posting on the view runs the request on the UI thread after the delay; the one-argument
		// overload uses 500 ms.
		viewToBeFocused.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewToBeFocused.requestFocus();
			}
		}, delayMillis);
	}

	protected void requestFocus(final View viewToBeFocused) {
		requestFocus(viewToBeFocused, 500);
	}

	public void showSoftKeyBoard(final View view, long delayMillis) {
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The activity is fetched when the runnable runs, not when it is posted.
				Utils.showSoftKeyboard(getActivity(), view.getWindowToken());
			}
		}, delayMillis);
	}

	public void showSoftKeyBoard(final View view) {
		showSoftKeyBoard(view, 500);
	}

	
	private void showUploadPrompt() {
		// The flag is cleared before the prompt is shown, so each setting of the flag yields one
		// prompt; the cast requires a BaseFragmentActivity host.
		AppPreferences.getInstance().setBooleanSharedPreference("uploadPrompt",
				false);
		((BaseFragmentActivity) getActivity()).showUploadPrompt();

	}

	private void showFullSyncPrompt() {
		AppPreferences.getInstance().setBooleanSharedPreference(
				"fullSyncPrompt", false);
		((BaseFragmentActivity) getActivity()).showFullSyncPrompt();
	}

	protected void checkForUploadAndFullSync() {

		// The upload prompt wins: when both flags are set, only it shows on this call, and the
		// full sync flag stays set for a later call.
		if (AppPreferences.getInstance().getBooleanSharedPreference(
				"uploadPrompt", false)) {
			showUploadPrompt();
		} else if (AppPreferences.getInstance().getBooleanSharedPreference(
				"fullSyncPrompt", false)) {
			showFullSyncPrompt();
		}
	}
}
