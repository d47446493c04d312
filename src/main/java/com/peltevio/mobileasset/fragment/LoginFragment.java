/*
 * Runs the login screen: server URL, device name, user name and password fields, each an
 * EditTextPinView. Stored values are read from AppPreferences in onActivityCreated and read again
 * on each login click. The stored database path and the changeDatabaseRequest flag decide which
 * fields show and which path performLoginIn takes. That path is either a local credential check
 * followed by model initialisation, or a chain of server requests started through LoginActivity. A
 * two-finger gesture on the root view restarts LoginActivity in database-change mode, first
 * offering an upload when data is pending. Bus events start the home screen when model
 * initialisation ends and re-enable pinning after device-name validation.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvidex.database.DatabaseManager;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.LoginActivity;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.PinLoginFieldsEvent;
import com.peltevio.mobileasset.eventbus.TaskCompletionEvent;
import com.peltevio.mobileasset.model.ModelInitializer;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.UrlUtils;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.EditTextPinView;

import java.text.MessageFormat;

public class LoginFragment extends FormFragment implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Set from getActivity() in onActivityCreated, so the host activity must be a LoginActivity
     * that also implements WebRequestCompleteListener, or the casts throw ClassCastException.
     */
    private LoginActivity loginActivity;
    /**
     * Set once a zoom gesture has fired its action, so later moves do nothing; the upload dialog's
     * answers reset it.
     */
    private boolean isProcessing = false;
    private static final String TASK_MODEL_INIT = "model_init_login_frag";
    private static final String TAG = LoginFragment.class.getSimpleName();
    private static final String DIALOG_DEVICE_NAME = "Dialog_Name_Suggestion";

    private EditTextPinView serverUrlPinView;
    private EditTextPinView deviceNamePinView;
    private EditTextPinView userNamePinView;
    private EditTextPinView passwordPinView;
    private Button loginBtn;
    /**
     * These five fields are preference snapshots; an empty string means the value was never
     * stored, and performLoginIn branches on that.
     */
    private String serviceUrl = "";
    private String deviceName = "";
    private String databasePath = "";
    private String userName = "";
    private String password = "";
    /**
     * True when the screen was opened to change the database; it is kept across recreation through
     * onSaveInstanceState.
     */
    boolean changeDatabaseRequest;

    private WebRequestCompleteListener requestCompleteListener;
    private static final String DIALOG_INVALID_LOGIN = "Dialog_Invalid_Login";
    private LoginFragment.EventBus eventBus = new LoginFragment.EventBus();
    private static final String DLG_UPLOAD_DB_BEFORE_CHANGE = "upload_db_before_change";

    private static final String DLG_UPLOAD_COMPLETED = "upload completed";

    /**
     * Touch modes: DRAG after the first finger goes down, ZOOM after a second finger lands more
     * than 10 pixels from the first.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;
    private float oldDist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getBusInstance().register(eventBus);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("changeDatabase", changeDatabaseRequest);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_login, container,
                false);
        serverUrlPinView = (EditTextPinView) root
                .findViewById(R.id.serverUrl_pinView);
        deviceNamePinView = (EditTextPinView) root
                .findViewById(R.id.deviceName_pinView);
        userNamePinView = (EditTextPinView) root
                .findViewById(R.id.userName_pinView);
        passwordPinView = (EditTextPinView) root
                .findViewById(R.id.password_pinView);
        loginBtn = (Button) root.findViewById(R.id.login_button);
        // Gaining focus on the button clicks it through onFocusChange, and the root's touch
        // listener feeds the gesture detection in onTouch.
        loginBtn.setOnClickListener(this);

        loginBtn.setOnFocusChangeListener(this);
        root.setOnTouchListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v(TAG, "onActivityCreated() " + this);
        super.onActivityCreated(savedInstanceState);
        loginActivity = (LoginActivity) getActivity();
        requestCompleteListener = (WebRequestCompleteListener) getActivity();
        // The filter rejects a whole inserted chunk if any character is not a letter or digit.
        // Pasting "ab_c" inserts nothing because "" replaces it, while "abc" is kept as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                Log.d(TAG, "source+" + source);
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {

                        Log.d(TAG, "CHAR=" + source.charAt(i));
                        return "";
                    }
                }
                return source;
            }
        };


        userNamePinView.setEditTextFilter(new InputFilter[]{filter});
        serviceUrl = AppPreferences.getInstance().getStringSharedPreference("WebServiceUrl");
        deviceName = AppPreferences.getInstance().getStringSharedPreference("DeviceName");
        databasePath = AppPreferences.getInstance().getStringSharedPreference("DatabasePath");
        userName = AppPreferences.getInstance().getStringSharedPreference("Username");
        password = AppPreferences.getInstance().getStringSharedPreference("Password");
        Logger.debug(TAG, "serviceUrl: " + serviceUrl);


        Logger.debug(TAG, "userName: " + userName);
        userNamePinView.setValue(userName);

        // Saved state takes precedence over the arguments; with neither, the flag keeps its
        // default of false.
        if (savedInstanceState != null) {
            changeDatabaseRequest = savedInstanceState
                    .getBoolean("changeDatabase");
        } else if (getArguments() != null) {
            changeDatabaseRequest = getArguments().getBoolean("changeDatabase",
                    false);
        }

        if (changeDatabaseRequest == true) {
            serverUrlPinView.setValue(serviceUrl);
            deviceNamePinView.setValue(deviceName);
        }

        boolean getDb = false;
        Logger.debug(TAG, "Database path=" + databasePath);
        // With a stored path, the database is opened now, and the server and device fields are
        // hidden unless a change was requested. Without one, pinning on those fields is off until
        // a PinLoginFieldsEvent turns it on.
        if (!databasePath.equals("")) {
            DatabaseManager.getInstance().init(databasePath);
            getDb = true;
        } else {
            serverUrlPinView.setPinningEnabled(false);
            deviceNamePinView.setPinningEnabled(false);
        }
        Logger.i(TAG, "changeDatabaseRequest = " + changeDatabaseRequest);
        if (!changeDatabaseRequest && getDb) {
            serverUrlPinView.setVisibility(View.GONE);
            deviceNamePinView.setVisibility(View.GONE);
        }
        // Prefills stored values and moves focus past them: to the device field when a URL is
        // stored, then to the user field when a device name is stored.
        updateFields();
    }

    @Override
    public void onClick(View v) {
        if (v == loginBtn) {
            if (isValid()) {
                // Read again at click time, so the comparisons here and in performLoginIn use the
                // currently stored values, not those from onActivityCreated.
                serviceUrl = AppPreferences.getInstance().getStringSharedPreference("WebServiceUrl");
                deviceName = AppPreferences.getInstance().getStringSharedPreference("DeviceName");
                // In change mode, a stored device name that differs from the typed one raises a
                // yes/no dialog. Yes restores the stored name and No keeps the typed name; both
                // then log in.
                if (changeDatabaseRequest && !deviceName.equals("")
                        && !deviceName.equals(deviceNamePinView.getValue())) {
                    String message = MessageFormat.format(
                            getString(R.string.DEVICE_NAME_SUGGESTION),
                            deviceName, deviceNamePinView.getValue());
                    Utils.showYesNoAlertDialog(getActivity(),
                            getFragmentManager(), DIALOG_DEVICE_NAME, null,
                            message, 3);
                } else {
                    performLoginIn();
                }
            }
        }
    }

    @Override
    public String[] getDialogIds() {
        return new String[]{DIALOG_DEVICE_NAME, DLG_UPLOAD_DB_BEFORE_CHANGE};
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        if (dialogId.equals(DIALOG_DEVICE_NAME)) {
            deviceNamePinView.setValue(deviceName);
            // The activity sends the fields isValid handed on: hand on the registered name.
            isValid();
            performLoginIn();
        } else if (dialogId.equals(DLG_UPLOAD_DB_BEFORE_CHANGE)) {
            // Clearing the flag lets the gesture fire again. Request code 1 is matched in
            // onActivityResult, where RESULT_OK switches to full login.
            isProcessing = false;
            Utils.startUploadActivity(getActivity(), 1);
        }
        super.handlePositiveAction(dialogId, dialog);
    }

    @Override
    public void handleNegativeAction(String dialogId, DialogInterface dialog) {
        if (dialogId.equals(DIALOG_DEVICE_NAME)) {
            performLoginIn();
        } else if (dialogId.equals(DLG_UPLOAD_DB_BEFORE_CHANGE)) {
            isProcessing = false;
        }
        super.handleNegativeAction(dialogId, dialog);
    }

    /**
     * In change mode the first branch always runs and tests the connection. Without a stored path,
     * the steps go in order: an empty or changed server URL tests the connection; otherwise an
     * empty or changed device name checks its uniqueness; otherwise the user's databases are
     * requested. For example, a stored URL equal to the field and an empty stored device name go
     * to startDeviceNameUniqueService.
     */
    private void performLoginIn() {

        if (changeDatabaseRequest || databasePath.equals("")) {
            if (changeDatabaseRequest || serviceUrl.equals("")
                    || !serviceUrl.equals(serverUrlPinView.getValue())) {

                loginActivity.startTestConnectionService(
                        UrlUtils.getAssetTrackingServiceUrl(serverUrlPinView
                                .getValue()), this);
            } else if (changeDatabaseRequest || deviceName.equals("")
                    || !deviceName.equals(deviceNamePinView.getValue())) {

                loginActivity.startDeviceNameUniqueService(
                        deviceNamePinView.getValue(), requestCompleteListener);

            } else if (changeDatabaseRequest || databasePath.equals("")) {
                Utils.startGetUserDatabaseService(getTaskFragment(), getActivity(),
                        userNamePinView.getValue(), passwordPinView.getValue(),
                        requestCompleteListener, "GetUserDatabases");
            } else if (!DatabaseManager.getInstance().databaseExist(databasePath)) {
                loginActivity
                        .startTestTokenConnection(
                                AppPreferences.getInstance().getStringSharedPreference("ConnectionToken"),
                                requestCompleteListener);
            }
        } else {
            // With a stored database and no change request, credentials are checked locally. On
            // success they are saved and the model is initialised on a task whose TASK_MODEL_INIT
            // completion starts the home activity.
            String newUserName = userNamePinView.getValue();
            String newPassword = passwordPinView.getValue();
            if (loginActivity.isValidUser(newUserName, newPassword)) {

                AppPreferences.getInstance().setStringSharedPreference("Username", userNamePinView
                        .getValue());
                AppPreferences.getInstance().setStringSharedPreference("Password", passwordPinView
                        .getValue());

                final ModelInitializer modelInitializer = new ModelInitializer(
                        getActivity());
                getTaskFragment().executeTask(modelInitializer, TASK_MODEL_INIT,
                        true, false, getString(R.string.progress_setting_app_data));
            } else {
                // A failed local check only shows an OK dialog; the fields keep their values.
                Utils.showOkAlertDialog(getFragmentManager(),
                        DIALOG_INVALID_LOGIN,
                        getString(R.string.MOBILEASSET_PPC_INVALID_LOGIN));

            }
        }
    }

    private void updateFields() {
        if (!serviceUrl.equals("")) {
            serverUrlPinView.setValue(serviceUrl);
            deviceNamePinView.requestFocus();
        }
        if (!deviceName.equals("")) {
            deviceNamePinView.setValue(deviceName);
            userNamePinView.requestFocus();
        }
    }

    private boolean isValid() {
        String userName = userNamePinView.getValue();
        String password = passwordPinView.getValue();
        String deviceName = deviceNamePinView.getValue();
        String serverUrl = serverUrlPinView.getValue();
        if (serverUrl != null) {
            serverUrl = serverUrl.replace('\\', '/');
            serverUrlPinView.setValue(serverUrl);
        }
        int serverUrlPinViewVisiblity = serverUrlPinView.getVisibility();
        int deviceNamePinViewVisiblity = deviceNamePinView.getVisibility();
        return loginActivity.isValid(userName, deviceNamePinViewVisiblity,
                deviceName, serverUrlPinViewVisiblity, serverUrl, password);
    }

    @Override
    public void onDestroy() {
        BusProvider.getBusInstance().unregister(eventBus);
        super.onDestroy();
    }

    private class EventBus {
        @Subscribe
        public void onTaskCompleted(TaskCompletionEvent event) {
            // Only the model-initialisation task leads to the home activity; other task ids are
            // ignored.
            if (TASK_MODEL_INIT.equals(event.taskId)) {
                Logger.debug(TAG, "Starting home form login fragment");
                loginActivity.startHomeActivity();
            }
        }

        @Subscribe
        public void onDeviceNameValidated(PinLoginFieldsEvent event) {
            Logger.debug(TAG, "onDeviceNameValidated");
            serverUrlPinView.setPinningEnabled(true);
            serverUrlPinView.enablePin();
            deviceNamePinView.setPinningEnabled(true);
            deviceNamePinView.enablePin();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reaching the button by focus, for example through keyboard navigation, acts as a click.
        if (hasFocus && v == loginBtn) {
            loginBtn.performClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.v(TAG, "onTouch");
        // Gestures are ignored in change mode or after one has already fired. The method always
        // returns false, so touches are never consumed.
        if (changeDatabaseRequest || isProcessing) {
            return false;
        }

        // A two-finger gesture switches to the full login for changing the database.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger only enters ZOOM if it is more than 10 pixels from the first.
                // Fingers at (0,0) and (6,8) are exactly 10 apart, so the mode stays DRAG.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pair drops back to NONE, so a later move does not
                // fire.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {
                    // allow any drag
                } else if (mode == ZOOM) {
                    // The first move in ZOOM either asks to upload pending data first or switches
                    // straight to full login. isProcessing then blocks repeats on following moves.
                    if (Utils.checkDataForUpload()) {
                        Utils.showAlertDialog(getFragmentManager(), DLG_UPLOAD_DB_BEFORE_CHANGE,
                                getString(R.string.IPSYNC_SWITCH_DB_UPLOAD_FIRST), 3);
                    } else {
                        changeToFullLogin();
                    }
                    isProcessing = true;
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_CANCEL:

                break;

            default:
                break;
        }
        Logger.debug(TAG, "Returning false");
        return false;
    }

    /**
     * Restarts LoginActivity in a new, cleared task with changeDatabase true and finishes the
     * current activity, so the back button cannot return to this screen.
     */
    public void changeToFullLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("changeDatabase", true);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();

    }

    /**
     * Euclidean distance between the first two pointers. It is only called on ACTION_POINTER_DOWN,
     * when a second pointer exists for getX(1) and getY(1).
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the upload activity started from the upload dialog. Only
        // RESULT_OK after that upload leads to full login; any other result does nothing here.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    changeToFullLogin();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object getFragmentData(Object object) {
        return null;
    }

    @Override
    public void clearScreen() {

    }
}
