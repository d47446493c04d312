package com.peltevio.mobileasset.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.SelectQuery;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.AppQuitEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.FilterChangedEvent;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.eventbus.TaskCompletionEvent;
import com.peltevio.mobileasset.fragment.LoginFragment;
import com.peltevio.mobileasset.model.Company;
import com.peltevio.mobileasset.model.LoginDetails;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.DeviceNameUniqueResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.GetUserDatabasesResponse;
import com.peltevio.mobileasset.response.TestServiceConnectionResponse;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.util.WASPEncrytionManager;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;
import com.peltevio.mobileasset.view.PinView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Activity for Login and authenticating the user
 */
public class LoginActivity extends LoginCoreActivity implements KeyboardDetectorLayout.OnScanClickListener{
	
	private final static String TAG               = LoginActivity.class.getSimpleName();
	/**
	 * Keys for the form fields, kept across recreation by onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	private static final String URL               = "url";
    private static final String USERNAME          = "username";
    private static final String PASSWORD          = "password";
    private static final String DEVICE_NAME       = "devicename";
    
    private String serverUrl;
    private String userName;
    private String password;
    private String deviceName;
    
	private EventBus eventBus;
	private LoginFragment loginFragment;
    private ImageView barcodeImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getActionBar().hide();

		// Set screen to fragment view container layout
		setContentView(R.layout.activity_login);
		
        // Registered here and unregistered unconditionally in onDestroy, which assumes onCreate
        // reached this line.
        eventBus = new EventBus();
        BusProvider.getBusInstance().register(eventBus);
        AppPreferences.getInstance().init(getApplicationContext());
        PinStorage.getInstance().init(getApplicationContext());
        // After recreation the fragment manager restores the login fragment, so the existing
        // instance is only looked up. Adding it again would stack a second one.
        if(savedInstanceState == null) {
        	loginFragment = new LoginFragment();
        	FragmentManager fragmentManager = getSupportFragmentManager();
        	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        	// The login fragment receives this activity's intent extras as its arguments.
        	loginFragment.setArguments(getIntent().getExtras());
        	fragmentTransaction.replace(R.id.content_frame, loginFragment);
        	fragmentTransaction.commit();
        } else {
        	loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        barcodeImageView = (ImageView) findViewById(R.id.barcode_imageView);
        KeyboardDetectorLayout detectorLayout = (KeyboardDetectorLayout) findViewById(R.id.keyboard_detector_layout);
        detectorLayout.setScanClickListener(this);
       	storeDeviceIdIfMissing();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // Up navigation finishes this screen, and the item still goes to the superclass.
	        case android.R.id.home:
	            finish();
	            break;
	    }
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores all four fields even when validation fails, then checks them in order. Server URL is
	 * required only when flags2 is 0, device name only when flags is 0, then user name. Only the
	 * first failure shows an alert. The password is not checked here.
	 */
	public boolean isValid(String userName, int flags, String deviceName, int flags2, String serverUrl, String password) {
		this.userName = userName;
		this.password = password;
		this.deviceName = deviceName;
		this.serverUrl = serverUrl;
		boolean isFieldInputsValid = false;
		if((flags2 == 0) && TextUtils.isEmpty(this.serverUrl)) {
			Utils.showAlertMessage(this, getString("ENTER_SERVER_URL"), getString("MOBILEASSET_PPC_ERROR_TITLE"));
		} else if ((flags == 0) && TextUtils.isEmpty(this.deviceName)) {
			Utils.showAlertMessage(this, getString("ENTER_DEVICE_NAME"), getString("MOBILEASSET_PPC_ERROR_TITLE"));
		} else if(TextUtils.isEmpty(this.userName) == false &&
				this.userName.length() >= MINIMUM_LENGTH) {
			isFieldInputsValid = true;
		} else {
			Utils.showAlertMessage(this, getString("ENTER_USER_NAME"), getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
		return isFieldInputsValid;
	}

	
	/**
	 * Offline check against the local users table. User name and encrypted password are both
	 * matched case-insensitively, and any matching row counts. A null result counts as no match.
	 */
	public boolean isValidUser(String userName, String password) {
		boolean isUserExists = false;
		this.userName = userName;
		this.password = password;
		String encPassword = WASPEncrytionManager.encrypt(this.password);
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setTableName("users");
		String[] selectionArgs = {this.userName,encPassword};
		selectQuery.setSelection("upper(user_logon)=upper(?) AND upper(password)=upper(?)");
		selectQuery.setSelectionArgs(selectionArgs);
	    DBHelper dbHelper = new DBHelper();
	    ArrayList<HashMap<String, Object>> resultList = dbHelper.selectRecords(selectQuery);
	    if(resultList != null && resultList.size() != 0) {
	    	isUserExists = true;
	    }
	    return isUserExists;
	}
	
	/**
	 * Dispatches by request identifier, which must be non-null for non-error responses. Error
	 * responses skip the dispatch, but every response still reaches the superclass.
	 */
	@Override
    public void onWebRequestComplete(BaseResponse baseResponse) {
        String identifier = baseResponse.getIdentifier();
        Logger.debug(TAG, "identifier: " + identifier);
        if ((baseResponse instanceof ErrorResponse) == false) {
            if (identifier.equals("TestConnectionService")) {
                handleServiceConnectionResponse(baseResponse);
            } else if (identifier.equals("IsDeviceNameUnique")) {
                handleDeviceNameResponse(baseResponse);
            } else if (identifier.equals("GetUserDatabases")) {
               handleUserDatabasesResponse(baseResponse);
            } else if(identifier.equals("TestTokenConnection")) {
            	handleTokenConnectionResponse(baseResponse);
            } else if(identifier.equals("LoginToDatabase")) {
            	handleLoginToDatabaseResponse(baseResponse);
            } else if(identifier.equals("GetMobileFilter")) {
            	handleFilterResponse(baseResponse);
            } else if(identifier.equals("RunCommand")) {
            	handleRunCommandResponse(baseResponse);
            } else if(identifier.equals("DownloadDatabase")) {
            	handleDatabaseCompletedResponse(baseResponse);
            } else if(identifier.equals("RunCommandCompleted")) {
            	Logger.debug(TAG, "FileName: " + operation.getServiceFileName());
                Logger.debug(TAG, "FileSize: " + operation.getServiceFileSize());
                Logger.debug(TAG, "MD5: " + operation.getServiceFileMD5());
                Logger.debug(TAG, "Progress Percentage: " + operation.getProgressPercent());
        		// An iniator of 1 initialises the model. Any other value finishes this screen and
        		// posts FilterChangedEvent 200 ms later.
        		if(iniator == 1) {
        			initializeModel();
        		} else {
        			Handler filterHandler = getHandler();
        	        filterHandler.postDelayed(new Runnable() {
        				
        				@Override
        				public void run() {
        					FilterChangedEvent ev = new FilterChangedEvent();
        					BusProvider.getBusInstance().post(ev);
        				}
        			}, 200);
        			finish();
        		}
            }
        }
        super.onWebRequestComplete(baseResponse);
    }

	private void startDatabaseListActivity(ArrayList<Company> companyList) {
		Bundle bundle = new Bundle();
		// Both extras travel as Serializable, and the list activity is started with request code
		// 100.
		bundle.putSerializable("CompanyList", companyList);
		bundle.putSerializable("LoginDetails", loginDetails);
		Intent intent = new Intent(this, DatabaseListActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}

	/**
	 * Copies the fields last set by isValid or isValidUser and publishes the details through the
	 * Model singleton.
	 */
	private void constructLoginDetails() {
		loginDetails = new LoginDetails();
		loginDetails.setDeviceName(deviceName);
		loginDetails.setPassword(password);
		loginDetails.setServiceUrl(serverUrl);
		loginDetails.setUsername(userName);
		Model.getInstance().setLoginDetails(loginDetails);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			showAppQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleServiceConnectionResponse(BaseResponse baseResponse) {
		TestServiceConnectionResponse testServiceConnectionResponse = (TestServiceConnectionResponse) baseResponse;
		Logger.debug(TAG, "ServiceConnection: " + testServiceConnectionResponse.isTestServiceConnectionResult());
		if (testServiceConnectionResponse.isTestServiceConnectionResult()) {
			// The URL is trimmed before being saved. The device name check starts only after a
			// successful connection test.
			AppPreferences.getInstance().setStringSharedPreference("WebServiceUrl", serverUrl.trim());
			startDeviceNameUniqueService(deviceName, this);
		} else {
			Utils.showAlertMessage(this, getString("IPSYNC_ERROR_CONNECT_SERVICE_CHECK_URL"),
					getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
	}

	private void handleDeviceNameResponse(BaseResponse baseResponse) {
		DeviceNameUniqueResponse deviceNameUniqueResponse = (DeviceNameUniqueResponse) baseResponse;
		Logger.debug(TAG, "DeviceUnique: " + deviceNameUniqueResponse.getDeviceNameUniqueResult());
		// Only a result of 0 continues, and the device name is saved before user databases are
		// requested.
		if (deviceNameUniqueResponse.getDeviceNameUniqueResult() == 0) {
			AppPreferences.getInstance().setStringSharedPreference("DeviceName", deviceName);
			Utils.startGetUserDatabaseService(getTaskFragment(), this, userName, password, this, "GetUserDatabases");
		} else {
			Utils.showAlertMessage(this, getString("message_device_name_failed"),
					getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
	}

	private void handleUserDatabasesResponse(BaseResponse baseResponse) {
		GetUserDatabasesResponse userDatabasesResponse = (GetUserDatabasesResponse) baseResponse;
		ArrayList<Company> companyList = userDatabasesResponse.getCompanyList();
		// A null list means an invalid login, and an empty list shows the no-databases alert. One
		// company is chosen directly; several go to the selection screen.
		if(companyList != null) {
			Logger.debug(TAG, "CompanySize: " + companyList.size());
			for (Company company : companyList) {
				Logger.debug(TAG, "CompanyName: " + company.getCompanyName());
				Logger.debug(TAG, "DatabaseName: " + company.getDatabaseName());
			}
			constructLoginDetails();
			if (companyList == null || companyList.size() == 0) {
				Utils.showAlertMessage(this,  getString("message_get_databases_failed"),
						getString("MOBILEASSET_PPC_ERROR_TITLE"));
			} else if (companyList.size() > 1) {
				startDatabaseListActivity(companyList);
			} else {
				selectedCompany = companyList.get(0);
				// A random UUID with its dashes removed, so 36 characters become 32 hex digits.
				connectionToken = UUID.randomUUID().toString();
				connectionToken = connectionToken.replace("-", "");
				startTestTokenConnection(connectionToken, this);
			}
		} else {
			Utils.showAlertMessage(this, getString("MOBILEASSET_PPC_INVALID_LOGIN"), null);
		}
	}
	
	@Override
	protected void onDestroy() {
	  BusProvider.getBusInstance().unregister(eventBus);
	  super.onDestroy();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		outState.putString(URL, serverUrl);
        outState.putString(USERNAME, userName);
        outState.putString(PASSWORD, password);
        outState.putString(DEVICE_NAME, deviceName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serverUrl = savedInstanceState.getString(URL);
        userName = savedInstanceState.getString(USERNAME);
        password = savedInstanceState.getString(PASSWORD);
        deviceName = savedInstanceState.getString(DEVICE_NAME);
    }
    
    /**
     * With a minimum of 1, any non-empty user name passes isValid.
     */
    private static final int MINIMUM_LENGTH   = 1;
    /**
     * Completion of this task id moves on to the home screen.
     */
    private static final String TASK_MODEL_INIT   = "model_init_database_list_act";
    private class EventBus {
		@Subscribe
		public void onQuitEv(AppQuitEvent ev) {
			LoginActivity.this.finish();
		}
		
		@Subscribe
		public void onTaskCompleted(TaskCompletionEvent ev) {
			if(TASK_MODEL_INIT.equals(ev.taskId)) {
				startHomeActivity();
			}
		}
	}

    @Override
    public void onScanClick() {
        Utils.closeSoftKeyboard(this, barcodeImageView.getWindowToken());
        View currentFocusView = getCurrentFocus();
        ScanEvent scanEvent = new ScanEvent();
        if (currentFocusView != null) {
            ViewParent parent = currentFocusView.getParent();
            if (parent != null && ((parent instanceof PinView) || (parent instanceof DCFView))) {
                ViewGroup parentViewGroup = (ViewGroup)parent;
                int id  = parentViewGroup.getId();
                Logger.debug(TAG, "parentId: " + id);
                scanEvent.fieldId = id;
            } else {
                scanEvent.fieldId = currentFocusView.getId();
            }
            scanEvent.nextFieldId = currentFocusView.getNextFocusDownId();
            scanEvent.scanInitiator = loginFragment.getFragmentId();
            Model.getInstance().setScanEvent(scanEvent);
            Intent intent = new Intent(this, ZBarScannerActivity.class);
            startActivityForResult(intent, Constants.REQCODE_ZBAR_SCANNER);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored scan event is paired with the result and posted to its initiator. It is then
        // cleared so it is not reused.
        if ((requestCode == Constants.REQCODE_ZBAR_SCANNER) && (resultCode == Activity.RESULT_OK)) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            Logger.debug(TAG, "scan result: " + scanResult);
            ScanResultEvent scanResultEvent = new ScanResultEvent();
            ScanEvent scanEvent = Model.getInstance().getScanEvent();
            scanResultEvent.initiator = scanEvent.scanInitiator;
            scanResultEvent.result = scanResult;
            scanResultEvent.scanEvent = scanEvent;
            BusProvider.getBusInstance().post(scanResultEvent);
            Model.getInstance().setScanEvent(null);
        } else {
            // Apart from scans, only an OK result for request 1 is used, and it is forwarded to
            // the login fragment.
            if ((requestCode == 1) &&
                    (resultCode == Activity.RESULT_OK)) {
                loginFragment.onActivityResult(requestCode, resultCode, data);
            }

        }
    }
}
