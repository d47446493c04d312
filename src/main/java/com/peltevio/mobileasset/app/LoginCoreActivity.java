/*
 * Runs the sign-in and data download sequence for the app and reports any failure in an alert. A
 * database login is followed by a fetch of the mobile filters, then a RunCommand for the chosen
 * filter; a chunked download of the database file comes next, and last a RunCommandCompleted call.
 * Each start method sends its request through taskFragment (or DBDownloader for the download), and
 * the handle methods act on each reply and start the next step. The steps share state through
 * fields: connectionToken, selectedCompany, selectedFilter and operation. Error replies arrive in
 * onWebRequestComplete, where download-related failures can be retried from the same filter.
 */
package com.peltevio.mobileasset.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.codec.DeviceNameUniqueCodec;
import com.peltevio.mobileasset.codec.DownloadChunkCodec;
import com.peltevio.mobileasset.codec.LoginToDatabaseCodec;
import com.peltevio.mobileasset.codec.RunCommandCodec;
import com.peltevio.mobileasset.codec.RunCommandCompletedCodec;
import com.peltevio.mobileasset.codec.TestServiceConnectionCodec;
import com.peltevio.mobileasset.codec.TestTokenCodec;
import com.peltevio.mobileasset.fragment.FilterListFragment;
import com.peltevio.mobileasset.model.Company;
import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.model.LoginDetails;
import com.peltevio.mobileasset.model.MobileFilter;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.ModelInitializer;
import com.peltevio.mobileasset.request.DeviceNameUniqueRequest;
import com.peltevio.mobileasset.request.DownloadChunkRequest;
import com.peltevio.mobileasset.request.LoginToDatabaseRequest;
import com.peltevio.mobileasset.request.RunCommandRequest;
import com.peltevio.mobileasset.request.SingleArgRequest;
import com.peltevio.mobileasset.request.TestServiceConnectionRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.DBDownloadCompletedResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.GetMobileFilterResponse;
import com.peltevio.mobileasset.response.LoginToDatabaseResponse;
import com.peltevio.mobileasset.response.RunCommandResponse;
import com.peltevio.mobileasset.response.TestTokenResponse;
import com.peltevio.mobileasset.transport.DBDownloader;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.UrlUtils;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.UUID;

public class LoginCoreActivity extends BaseFragmentActivity implements
		WebRequestCompleteListener, ModelInitializer.ModelInitListener {

	protected static final String TAG = "LoginCoreActivity";
	public String connectionToken;
	public LoginDetails loginDetails;
	public Company selectedCompany;
	/**
	 * Read from the launching intent's filterIniator extra, defaulting to 1 when the extra is
	 * absent.
	 */
	protected int iniator;
	/**
	 * Kept from the last startRunCommand call so the retry dialog can rerun the same filter.
	 */
	protected MobileFilter selectedFilter;
	/**
	 * Set only from a RunCommand reply in handleRunCommandResponse;
	 * startRunCommandCompletedService reads it, so that reply must arrive first.
	 */
	protected IPSyncOperation operation;

	/**
	 * Counts retry dialogs shown for download-related errors; reset to 0 once the limit is passed.
	 */
	private int dbRetryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		iniator = intent.getIntExtra("filterIniator", 1);

	}

	/**
	 * Starts ModelInitializer with this activity as listener, so onModelInitCompleted runs when it
	 * finishes.
	 */
	protected void initializeModel() {
		ModelInitializer modelInitializer = new ModelInitializer(this);
		modelInitializer.setModelInitListener(this);
		modelInitializer.start();
	}

	@Override
	public void onModelInitCompleted() {
		// Stores -1 as the asset_id preference before opening the home screen.
		AppPreferences.getInstance().setIntSharedPreferences(
				"asset_id", -1);
		Logger.debug(TAG, "AssetId: " + -1);
		// Called on the ModelInitializer thread: the screen change runs on the main thread.
		getHandler().post(new Runnable() {
			public void run() {
				startHomeActivity();
			}
		});
	}

	/**
	 * Sends the connection test to the given URL rather than to a URL from UrlUtils; the reply
	 * comes back under the identifier TestConnectionService.
	 */
	public void startTestConnectionService(String url,
			WebRequestCompleteListener webRequestCompleteListener) {
		Logger.debug(TAG, "startTestConnecionService");
		TestServiceConnectionRequest request = new TestServiceConnectionRequest();
		request.setIdentifier("TestConnectionService");
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/TestServiceConnection");
		request.setLoadingMessage(getString("loading_message_test_connection_service"));
		request.setUrl(url);

		TestServiceConnectionCodec codec = new TestServiceConnectionCodec();
		taskFragment.executeRequest(request, codec, true, false,
				getString("loading_message_test_connection_service"));
	}

	/**
	 * Checks the device name against the asset tracking service, sending the DeviceId stored in
	 * preferences as the UUID and the maker as the category.
	 */
	public void startDeviceNameUniqueService(String deviceName,
			WebRequestCompleteListener webRequestCompleteListener) {
		DeviceNameUniqueRequest request = new DeviceNameUniqueRequest();
		request.setDeviceName(deviceName);
		request.setDeviceType("Android");
		request.setDeviceCategory(Build.MANUFACTURER);
		request.setUuid(AppPreferences.getInstance().getStringSharedPreference(
				"DeviceId"));
		request.setIdentifier("IsDeviceNameUnique");
		request.setSoapAction("http://tempuri.org/IMobileAssetService/IsDeviceNameUnique");
		request.setLoadingMessage(getString("loading_message_device_name_unique"));
		request.setUrl(UrlUtils.getAssetTrackingServiceUrl());
		DeviceNameUniqueCodec codec = new DeviceNameUniqueCodec();
		taskFragment.executeRequest(request, codec, true, false,
				getString("loading_message_device_name_unique"));
	}

	/**
	 * Sends the token as the request's single argument; the reply is expected to reach
	 * handleTokenConnectionResponse.
	 */
	public void startTestTokenConnection(String connectionToken,
			WebRequestCompleteListener webRequestCompleteListener) {
		SingleArgRequest request = new SingleArgRequest();
		request.setArgument(connectionToken);
		request.setIdentifier("TestTokenConnection");
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/TestTokenConnection");
		request.setLoadingMessage(getString("loading_message_test_token_connection"));
		request.setUrl(UrlUtils.getAssetTrackingServiceUrl());
		TestTokenCodec codec = new TestTokenCodec();
		taskFragment.executeRequest(request, codec, true, false,
				getString("loading_message_test_token_connection"));
	}

	/**
	 * Sends the company, user credentials and device details together with the token; the
	 * LoginToDatabase reply decides whether filters are fetched next.
	 */
	public void startLoginToDatabase(String connectionToken, Company company,
			LoginDetails loginDetails,
			WebRequestCompleteListener webRequestCompleteListener) {

		LoginToDatabaseRequest request = new LoginToDatabaseRequest();
		request.setIdentifier("LoginToDatabase");
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/LoginToDatabase");
		request.setCompanyName(company.getCompanyName());
		request.setConnectionToken(connectionToken);
		request.setDeviceManufacturer(Build.MANUFACTURER);
		request.setDeviceName(loginDetails.getDeviceName());
		request.setDeviceType("Android");
		request.setDeviceUUID(AppPreferences.getInstance()
				.getStringSharedPreference("DeviceId"));
		request.setUserName(loginDetails.getUsername());
		request.setPassword(loginDetails.getPassword());
		request.setLoadingMessage(getString("LOGGING_IN"));
		request.setUrl(UrlUtils.getIPSyncServiceUrl());

		LoginToDatabaseCodec codec = new LoginToDatabaseCodec();
		taskFragment.executeRequest(request, codec, true, false,
				getString("LOGGING_IN"));
	}

	public void startRunCommand(MobileFilter filter,
			WebRequestCompleteListener webRequestCompleteListener) {

		// Stored before the request is built so that a failed run can be retried from
		// showDBErrorAlert.
		this.selectedFilter = filter;
		RunCommandRequest request = new RunCommandRequest();
		request.setUrl(UrlUtils.getIPSyncServiceUrl());
		request.setIdentifier("RunCommand");
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommand");
		request.setConnectionToken(AppPreferences.getInstance()
				.getStringSharedPreference("ConnectionToken"));
		request.setLoadingMessage(getString("loading_message_run_command"));

		// This local operation shadows the field; the field is filled only later, from the
		// server's reply.
		IPSyncOperation operation = new IPSyncOperation();
		operation.setCommand(Integer.toString(1001));
		operation.setDataTransferDirection("Download");
		operation.setDeviceFileName("WaspDB.db");
		operation.setDeviceFileSize("");

		// The filter name travels in the in-command bytes; the fields left as empty strings here
		// are filled in by the server.
		operation.setInCommandBytes(filter.getFilterName());

		// A new random operation ID is made on every call, so each retry starts a separate server
		// operation.
		operation.setOperationId(UUID.randomUUID().toString());

		operation.setOperationName("Getting Mobile Asset data");
		operation.setOperationStatus("");
		operation.setOutCommandBytes("");
		operation.setProgressPercent("");

		operation.setServiceFileMD5("");
		operation.setServiceFileName("");
		operation.setServiceFileSize("");
		AppPreferences.getInstance().setStringSharedPreference(
				"SelectedFilter", filter.getFilterName());
		request.setOperation(operation);

		RunCommandCodec codec = new RunCommandCodec();
		taskFragment.executeRequest(request, codec, true, false,
				getString("loading_message_run_command"));
	}

	/**
	 * Starts the download at offset 0 with chunks of 200 * 1024 = 204800 bytes. The listener
	 * passed in goes to DBDownloader, which performs the transfer.
	 */
	private void startDownloadDatabase(IPSyncOperation operation,
										WebRequestCompleteListener webRequestCompleteListener) {
		DownloadChunkRequest request = new DownloadChunkRequest();
		request.setUrl(UrlUtils.getIPSyncServiceUrl());
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/IPSyncDownloadChunk");
		request.setOperation(operation);
		Logger.debug(TAG, "FileName: " + operation.getServiceFileName());
		Logger.debug(TAG, "FileSize: " + operation.getServiceFileSize());
		Logger.debug(TAG, "MD5: " + operation.getServiceFileMD5());
		request.setIdentifier("DownloadDatabase");
		request.setOffset(0l);
		request.setBufferSize(200 * 1024L);// 200 kb
		request.setConnectionToken(AppPreferences.getInstance()
				.getStringSharedPreference("ConnectionToken"));

		DownloadChunkCodec codec = new DownloadChunkCodec();
		new DBDownloader(this, webRequestCompleteListener,
				request, codec).execute(new Void[0]);
	}

	private void startRunCommandCompletedService(
			WebRequestCompleteListener webRequestCompleteListener) {

		RunCommandRequest request = new RunCommandRequest();
		request.setUrl(UrlUtils.getIPSyncServiceUrl());
		request.setIdentifier("RunCommandCompleted");
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommandCompleted");
		request.setConnectionToken(AppPreferences.getInstance()
				.getStringSharedPreference("ConnectionToken"));
		request.setLoadingMessage(getString("loading_message_run_command_completed"));

		// Marks the operation returned by RunCommand as 100 percent done before it is sent back.
		operation.setProgressPercent(Integer.toString(100));
		request.setOperation(operation);

		RunCommandCompletedCodec codec = new RunCommandCompletedCodec();
		taskFragment.executeRequest(request, codec, true, false,
				getString("loading_message_run_command_completed"));
	}

	/**
	 * Inside DatabaseListActivity the filter list is shown as a fragment in place. From any other
	 * activity, DatabaseListActivity is launched with the list and request code 100.
	 */
	protected void startFilterActivity(
			ArrayList<MobileFilter> filterList, String prominentFragment) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("FilterList", filterList);
		bundle.putString("FragmentType", "FilterListFragment");
		if (this instanceof DatabaseListActivity) {
			Logger.debug(TAG, "Loads Filter Fragment");
			FilterListFragment filterListFragment = new FilterListFragment();
			// Merges the launching intent's extras into the fragment arguments alongside
			// FilterList and FragmentType.
			bundle.putAll(new Bundle(getIntent().getExtras()));
			filterListFragment.setArguments(bundle);

			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			// When content_frame1 exists the fragment replaces it with no back stack entry.
			// Otherwise content_frame is used, and a back stack entry is added unless the filter
			// list is already the prominent fragment.
			if (findViewById(R.id.content_frame1) != null) {
				trans.replace(R.id.content_frame1, filterListFragment);
			} else {
				trans.replace(R.id.content_frame, filterListFragment);
				if (!prominentFragment.equals("FilterListFragment")) {
					trans.addToBackStack("GetUserDatabases");
				}
			}
			trans.commit();
		} else {
			Logger.debug(TAG, "Starts DatabaselistActivity");
			Intent intent = new Intent(this, DatabaseListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
		}
	}

	public void startHomeActivity() {
		Log.d(TAG, "start home activity");
		Intent intent = new Intent(this, HomeActivity.class);
		startActivityForResult(intent, 100);
		finish();
	}

	/**
	 * Writes the username and password to preferences once a database login succeeds.
	 */
	private void saveLoginDetails(LoginDetails loginDetails) {
		AppPreferences.getInstance().setStringSharedPreference(
				"Username", loginDetails.getUsername());
		AppPreferences.getInstance().setStringSharedPreference(
				"Password", loginDetails.getPassword());
	}

	private void saveDatabaseUrl(String databaseUrl) {
		AppPreferences.getInstance().setStringSharedPreference(
				"DatabasePath", databaseUrl);
	}

	/**
	 * Handles only ErrorResponse here; successful replies are handled by the protected handle
	 * methods.
	 */
	@Override
	public void onWebRequestComplete(BaseResponse response) {
		if (response instanceof ErrorResponse) {

			String identifier = response.getIdentifier();
			ErrorResponse errorResponse = (ErrorResponse) response;
			Logger.debug(TAG, "Error : " + errorResponse.getErrorMessage());
			if (errorResponse.getErrorMessage() != null) {

				Utils.showAlertMessage(this, errorResponse.getErrorMessage(),
						getString("MOBILEASSET_PPC_ERROR_TITLE"));

			} else {
				// For download, RunCommand or RunCommandCompleted failures that carry no message,
				// a retry dialog is shown while dbRetryCount is 0, 1 or 2. That makes three
				// dialogs; on the fourth failure the count resets to 0 and the generic alert below
				// is shown instead.
				if (identifier.equals("DownloadDatabase")
						|| identifier.equals("RunCommand")
						|| identifier
								.equals("RunCommandCompleted")) {
					Logger.debug(TAG, "retryCount: " + dbRetryCount);
					if (dbRetryCount <= 2) {
						showDBErrorAlert();
						dbRetryCount++;
						return;
					} else {
						dbRetryCount = 0;
					}
				}
				// Error code 100 is shown as unavailable internet rather than as the server's
				// message.
				if (errorResponse.getErrorCode() == 100) {
					Utils.showAlertMessage(this,
							getString("INTERNET_CONNECTION_UNAVAILABLE"),
							getString("MOBILEASSET_PPC_ERROR_TITLE"));
				}

				else if (response.getIdentifier().equals(
						"TestConnectionService")) {
					Utils.showAlertMessage(this,
							getString("IPSYNC_ERROR_CONNECT_SERVICE_CHECK_URL"),
							getString("MOBILEASSET_PPC_ERROR_TITLE"));

				} else {
					// Reached only when the message was null, so this falls back to Internal
					// error.
					String str = errorResponse.getErrorMessage();
					if (str == null || str.equals(""))
						str = "Internal error";
					Utils.showAlertMessage(this, str,
							getString("MOBILEASSET_PPC_ERROR_TITLE"));
				}

			}
		}
	}

	/**
	 * Retry reruns startRunCommand with selectedFilter, which restarts the whole RunCommand,
	 * download and completion sequence; Cancel only closes the dialog.
	 */
	private void showDBErrorAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle(getString("MOBILEASSET_PPC_ERROR_TITLE"));
		alertDialog.setMessage(getString("ERROR_DOWNLOAD"));
		alertDialog.setPositiveButton(getString("RETRY"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startRunCommand(selectedFilter, LoginCoreActivity.this);
					}
				});
		alertDialog.setNegativeButton(getString("CANCEL_BUTTON"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	protected void handleTokenConnectionResponse(BaseResponse response) {
		TestTokenResponse testTokenResponse = (TestTokenResponse) response;
		// A false token test leads to a full database login. The company name is taken from
		// preferences when no company was chosen in this session.
		if (!testTokenResponse.isTestTokenConnectionResult()) {

			if (selectedCompany == null) {
				selectedCompany = new Company();
				selectedCompany.setCompanyName(AppPreferences.getInstance()
						.getStringSharedPreference("SelectedCompany"));
			}
			startLoginToDatabase(connectionToken, selectedCompany,
					Model.getInstance().getLoginDetails(),
					LoginCoreActivity.this);

		} else {
			// A valid token is saved and the filters are fetched directly, without a database
			// login.
			AppPreferences.getInstance().setStringSharedPreference(
					"ConnectionToken", connectionToken);
			Utils.startGetMobileFilters(getTaskFragment(),
					LoginCoreActivity.this, LoginCoreActivity.this,
					"GetMobileFilter");

		}

	}

	protected void handleLoginToDatabaseResponse(BaseResponse response) {
		LoginToDatabaseResponse loginToDatabase = (LoginToDatabaseResponse) response;
		Logger.debug(TAG, "LoginToDatabaseResult: "
				+ loginToDatabase.getLoginToDatabaseResult());
		Logger.debug(TAG, "DatabaseName: " + loginToDatabase.getDatabaseName());
		// Only a positive result counts as success; selectedCompany must be set here because its
		// name is saved.
		if (loginToDatabase.getLoginToDatabaseResult() > 0) {
			AppPreferences.getInstance().setStringSharedPreference(
					"ConnectionToken", connectionToken);
			AppPreferences.getInstance().setStringSharedPreference(
					"SelectedCompany", selectedCompany.getCompanyName());
			saveLoginDetails(Model.getInstance().getLoginDetails());

			Utils.startGetMobileFilters(getTaskFragment(),
					LoginCoreActivity.this, LoginCoreActivity.this,
					"GetMobileFilter");

		} else {
			Utils.showAlertMessage(this,
					getString("ERROR_LOGIN_TO_DATABASE"),
					getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
	}

	protected void handleFilterResponse(BaseResponse response) {
		GetMobileFilterResponse filterResponse = (GetMobileFilterResponse) response;
		ArrayList<MobileFilter> filterList = filterResponse.getFilterList();
		if (filterList != null) {
			Logger.debug(TAG, "FilterSize: " + filterList.size());
			for (MobileFilter mobileFilter : filterList) {
				Logger.debug(TAG, "FilterName: " + mobileFilter.getFilterName());
				Logger.debug(TAG, "FilterId: " + mobileFilter.getFilterId());
			}
		}
		// A null or empty list shows an error. A single filter is run straight away with no choice
		// screen, and several open the filter list.
		if (filterList != null && filterList.size() != 0) {
			if (filterList.size() > 1) {
				startFilterActivity(filterList,
						"DatabaseListFragment");
			} else {
				startRunCommand(filterList.get(0), LoginCoreActivity.this);
			}
		} else {
			Utils.showAlertMessage(this,
					getString("ERROR_DOWNLOADING_FILTERS_LIST"),
					getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
	}

	protected void handleRunCommandResponse(BaseResponse response) {

		RunCommandResponse runCommandResponse = (RunCommandResponse) response;
		operation = runCommandResponse.getOperation();
		Logger.debug(TAG, "FileName: " + operation.getServiceFileName());
		Logger.debug(TAG, "FileSize: " + operation.getServiceFileSize());
		Logger.debug(TAG, "MD5: " + operation.getServiceFileMD5());
		// A null or empty MD5 in the reply means no file was prepared, so no download is started.
		if (operation.getServiceFileMD5() != null
				&& !operation.getServiceFileMD5().equals("")) {
			startDownloadDatabase(operation, this);
		} else {
			Utils.showAlertMessage(this,
					getString("message_runcommand_failed"),
					getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
	}

	protected void handleDatabaseCompletedResponse(BaseResponse response) {
		DBDownloadCompletedResponse downloadCompletedResponse = (DBDownloadCompletedResponse) response;
		Logger.debug(TAG,
				"DB path: " + downloadCompletedResponse.getDatabasePath());
		// The database path is saved and completion reported only when the downloaded file's MD5
		// matches; on a mismatch an alert is shown and nothing is saved.
		if (downloadCompletedResponse.isMd5SignatureMatches()) {
			saveDatabaseUrl(downloadCompletedResponse.getDatabasePath());
			startRunCommandCompletedService(LoginCoreActivity.this);
		} else {
			Utils.showAlertMessage(
					this,
					getString("message_md5_signature_mismatch"),
					getString("MOBILEASSET_PPC_ERROR_TITLE"));
		}
	}
}
