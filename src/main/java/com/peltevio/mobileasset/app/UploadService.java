package com.peltevio.mobileasset.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.codec.BaseCodec;
import com.peltevio.mobileasset.codec.LoginToDatabaseCodec;
import com.peltevio.mobileasset.codec.RunCommandCodec;
import com.peltevio.mobileasset.codec.RunCommandCompletedCodec;
import com.peltevio.mobileasset.codec.UploadCodec;
import com.peltevio.mobileasset.codec.UploadFileEndCodec;
import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.UploadData;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.LoginToDatabaseRequest;
import com.peltevio.mobileasset.request.RunCommandRequest;
import com.peltevio.mobileasset.request.UploadFileEndRequest;
import com.peltevio.mobileasset.request.UploadRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.RunCommandResponse;
import com.peltevio.mobileasset.response.UploadCompleteResponse;
import com.peltevio.mobileasset.response.UploadFileEndResponse;
import com.peltevio.mobileasset.response.UploadResponse;
import com.peltevio.mobileasset.transport.RequestExecutor;
import com.peltevio.mobileasset.transport.WaspWebServiceClient;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Base64;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.UploadFileCreator;
import com.peltevio.mobileasset.util.UrlUtils;
import com.peltevio.mobileasset.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.UUID;

/**
 * Runs one upload as a chain of web calls on the worker thread: login, write wasp.xml, run command
 * 1002, chunked upload, file end, MD5 and size check, then run command completed. Each step starts
 * the next from onWebRequestComplete, so the whole chain finishes inside a single onHandleIntent
 * call.
 */
public class UploadService extends IntentService {

	private static final String TAG = UploadService.class.getSimpleName();
	// Identifier to determine which request made to the web service.
	// Prepare to user service request identifier when request made to web
	// service.
	private static final String IDENTIFIER_LOGIN_TO_DATABASE = "LoginToDatabase"; // Identifier
																					// to
																					// determine
																					// login
																					// request...
	private static final String IDENTIFIER_UPLOAD_RUN_COMMAND = "UploadRunCommand"; // Identifier
																						// to
																						// determine
																						// run
																						// command
																						// request..
	/**
	 * Identifier to determine upload request made as part of upload process.
	 */
	private static final String IDENTIFIER_UPLOAD = "Upload";
	private static final String IDENTIFIER_UPLOAD_FILE_END = "UploadFileEnd"; // Identifier
																				// to
																				// determine
																				// upload
																				// file
																				// end
																				// request..
	private static final String IDENTIFIER_RUN_COMMAND_COMPLETED = "UploadRunCommandCompleted"; // Identifier
																								// to
																								// determine
																								// run
																								// command
																								// completed
																								// request..
	/**
	 * Name passed to the parent intent service.
	 */
	private static final String UPLOAD_SERVICE = "UploadService";

	/**
	 * Maximum chunk of data to upload with single request.
	 */
	private static final int CHUNK_SIZE = 1024 * 30; // 30KB
	private DBHelper dbHelper = new DBHelper();
	private IPSyncOperation operation;
	private UploadData uploadData;
	private RandomAccessFile randomAccessFile;

	/**
	 * default constructor
	 */
	public UploadService() {
		// Constructor is mandatory for intent service class
		super(UPLOAD_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Every step reads connection settings from preferences, so the singleton must be
		// initialised before the chain starts.
		if (!AppPreferences.isAvaialble()) {
			AppPreferences.getInstance().init(this);
		}

		Intent resultIntent = intent;
		// This flag reaches only the login call. Every later request passes false.
		boolean isBackPress = resultIntent.getBooleanExtra(
				"AUTO_UPLOAD_RESULT", false);
		startLoginToDatabase(isBackPress);

	}

	/**
	 * Start login to database web service.
	 */
	private void startLoginToDatabase(boolean isBackPress) {
		LoginToDatabaseRequest request = new LoginToDatabaseRequest();
		request.setIdentifier(IDENTIFIER_LOGIN_TO_DATABASE);
		// Set soap action for login to database service
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/LoginToDatabase");
		request.setCompanyName(AppPreferences.getInstance()
				.getStringSharedPreference("SelectedCompany"));
		request.setConnectionToken(AppPreferences.getInstance()
				.getStringSharedPreference("ConnectionToken"));

		request.setDeviceManufacturer(Build.MANUFACTURER);
		request.setDeviceName(AppPreferences.getInstance()
				.getStringSharedPreference("DeviceName"));
		request.setDeviceType("Android");
		request.setDeviceUUID(AppPreferences.getInstance()
				.getStringSharedPreference("DeviceId"));

		request.setUserName(AppPreferences.getInstance()
				.getStringSharedPreference("Username"));

		request.setPassword(AppPreferences.getInstance()
				.getStringSharedPreference("Password"));
		// Set the loading string
		request.setLoadingMessage(Utils
				.getString(getBaseContext(), "LOGGING_IN"));
		// Get url for login to database from UrlUtils
		request.setUrl(UrlUtils.getIPSyncServiceUrl());
		BaseCodec codec = new LoginToDatabaseCodec();
		execute(request, codec, isBackPress);
	}

	/**
	 * Execute the base request.
	 * 
	 * @param request
	 *            request to send
	 * @param codec
	 *            codec to encode the request and decode the response
	 * @param isBackPress
	 *            value passed on to the response handling
	 */
	private void execute(BaseRequest request, BaseCodec codec,
			boolean isBackPress) {
		WaspWebServiceClient webServiceClient = new WaspWebServiceClient(
				request.getUrl(), codec.encode(request),
				request.getSoapAction());
		String responseData = webServiceClient.execute();
		// Success response string will be returned separated with HTTP
		// response.
		String[] responseArray = RequestExecutor.splitResponse(responseData);
		BaseResponse response = null;
		Log.d(TAG, "responseData: " + responseData);
		Log.d(TAG, "responseArray[0]: " + responseArray[0]);
		if (responseArray.length > 1) {
			Log.d(TAG, "responseArray[1]: " + responseArray[1]);
		}
		int responseCode = 0;
		if ((responseArray.length > 1)) {
			if (responseArray[1] != null && !responseArray[1].equals("")) {
				responseCode = Integer.parseInt(responseArray[1]);
			}
		}
		// Only an HTTP 200 reply is decoded. Any other code becomes an ErrorResponse that carries
		// the request's identifier, so the dispatcher can still tell which step failed.
		if (responseCode == 200) {
			response = codec.decode(responseArray[0]);
		} else {
			response = new ErrorResponse();
			response.setIdentifier(request.getIdentifier());
			((ErrorResponse) response).setResponseCode(responseCode);
		}
		// Check the web service call completed or not.
		onWebRequestComplete(response, isBackPress);
	}

	/**
	 * Handle response from run command for preparing the necessary information
	 * to upload.
	 * 
	 * @param response
	 *            run command response
	 */
	private void handleRunCommandRespone(BaseResponse response) {
		RunCommandResponse runCommandResponse = (RunCommandResponse) response;
		// User has to call upload request class for uploading the chunk of files
		// to server.
		UploadRequest request = new UploadRequest();
		request.setIdentifier(IDENTIFIER_UPLOAD);
		request.setOperation(runCommandResponse.getOperation());
		// The field now holds the server's copy of the operation. The file end and run command
		// completed requests send this copy.
		operation = runCommandResponse.getOperation();
		request.setUrl(UrlUtils.getIPSyncServiceUrl());
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/IPSyncUploadFile");
		request.setConnectionToken(AppPreferences.getInstance()
				.getStringSharedPreference("ConnectionToken"));
		UploadCodec uploadCodec = new UploadCodec();
		upload(request, uploadCodec);
	}

	/**
	 * Write the upload xml file.
	 * 
	 * @param isBackPress
	 *            value passed on to the status update
	 */
	private void writeUploadFile(boolean isBackPress) {
		// Upload data must be loaded before the status update, because updateUploadedData returns
		// early when uploadData is null.
		uploadData = Model.getInstance().getUploadData();
		// 1 = upload in progress
		updateUploadedData(1, isBackPress);
		// construct the wasp.xml file from the upload data
		UploadFileCreator fileCreator = new UploadFileCreator(this, uploadData);
		fileCreator.constructUploadFile();
	}

	/**
	 * Handle response for upload file.
	 * 
	 * @param response
	 *            upload complete response
	 */
	private void handleUploadFileResponse(BaseResponse response) {
		UploadCompleteResponse uploadCompleteResponse = (UploadCompleteResponse) response;
		if (uploadCompleteResponse.isUploadCompleted()) {
			UploadFileEndRequest request = new UploadFileEndRequest();
			request.setIdentifier(IDENTIFIER_UPLOAD_FILE_END);
			request.setUrl(UrlUtils.getIPSyncServiceUrl());
			request.setSoapAction("http://tempuri.org/IWaspIPSyncService/IPSyncUploadFileEnded");
			request.setOperation(operation);
			request.setConnectionToken(AppPreferences.getInstance()
					.getStringSharedPreference("ConnectionToken"));
			BaseCodec codec = new UploadFileEndCodec();
			execute(request, codec, false);
		}
	}

	/**
	 * Handle response for upload file end.
	 * 
	 * @param response
	 *            upload file end response
	 */
	private void handleUploadFileEndResponse(BaseResponse response) {
		UploadFileEndResponse uploadFileEndResponse = (UploadFileEndResponse) response;
		// This local copy from the file end reply shadows the field. It is used only for the
		// checks below. The completed request still sends the field.
		IPSyncOperation operation = uploadFileEndResponse.getOperation();
		// After receive upload file end response, compare the server file md5
		// signature and server file size with actual upload file md5 signature
		// and
		// file size.
		String strServerMD5Signature = operation.getServiceFileMD5();
		// Throws NumberFormatException if the server size is empty or not numeric.
		int serverFileSize = Integer.parseInt(operation.getServiceFileSize());
		Logger.debug(TAG, "serverFileSize: " + serverFileSize);
		Logger.debug(TAG, "serverMD5Signature: " + strServerMD5Signature);
		Logger.debug(TAG,
				"deviceFileSize: " + Utils.getDeviceFileSize(UploadService.this));
		Logger.debug(TAG,
				"deviceMD5Signature: "
						+ Utils.getDeviceFileMD5Signature(UploadService.this));
		// All three checks must pass before the completed command is sent. If any check fails, the
		// chain stops here and the stored status stays at 1 (in progress).
		if (strServerMD5Signature.equals(Utils
				.getDeviceFileMD5Signature(UploadService.this))) {
			if (serverFileSize == Utils.getDeviceFileSize(UploadService.this)) {
				if (operation.getServiceFileName() != null
						&& !operation.getServiceFileName().equals("")) {
					startRunCommandCompletedService();
				}
			}
		}
	}

	/**
	 * Start run command completed service.
	 */
	private void startRunCommandCompletedService() {
		RunCommandRequest request = new RunCommandRequest();
		request.setUrl(UrlUtils.getIPSyncServiceUrl());
		request.setIdentifier(IDENTIFIER_RUN_COMMAND_COMPLETED);
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommandCompleted");
		request.setConnectionToken(AppPreferences.getInstance()
				.getStringSharedPreference("ConnectionToken"));

		request.setLoadingMessage(Utils.getString(this,
				"loading_message_run_command_completed"));
		request.setOperation(operation);
		RunCommandCompletedCodec runCommandCodec = new RunCommandCompletedCodec();
		execute(request, runCommandCodec, false);
	}

	/**
	 * Update upload data.
	 * 
	 * @param uploadStatus
	 *            1 = in progress, 2 = successful, 3 = failed
	 * @param isBackPress
	 *            not used here
	 */
	private void updateUploadedData(int uploadStatus, boolean isBackPress) {
		// The preference is written even when there is no upload data to update.
		AppPreferences.getInstance().setIntSharedPreferences(
				"AUTO_UPLOAD_RESULT", uploadStatus);
		if (uploadData == null) {
			return;
		}

		HashMap<String, Object> values = new HashMap<String, Object>();
		String syncDate[] = new String[2];
		// Maps upload status to the row's sync_status: 1 gives 2 with date flag "1", 2 gives 3
		// with "2", 3 gives 1 with "2". syncDate[1] is always left null.
		if (uploadStatus == 1) {
			values.put("sync_status", 2);
			syncDate[0] = Integer.toString(1);
		} else if (uploadStatus == 2) {
			values.put("sync_status", 3);
			syncDate[0] = Integer.toString(2);
		} else if (uploadStatus == 3) {
			values.put("sync_status", 1);
			syncDate[0] = Integer.toString(2);
		}

		Utils.updateUploadedData(uploadData, values, syncDate);
	}

	/**
	 * Start run command to proceed with upload operation.
	 */
	private void startRunCommandForUpload(long fileSize) {
		RunCommandRequest request = new RunCommandRequest();
		request.setUrl(UrlUtils.getIPSyncServiceUrl());
		request.setIdentifier(IDENTIFIER_UPLOAD_RUN_COMMAND);
		request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommand");
		request.setConnectionToken(AppPreferences.getInstance()
				.getStringSharedPreference("ConnectionToken"));
		request.setLoadingMessage(Utils.getString(this,
				"loading_message_run_command"));
		/** Build the operation class object params. */
		operation = new IPSyncOperation();
		// 1002 = upload command
		operation.setCommand(Integer.toString(1002));
		operation.setDataTransferDirection("Upload");
		operation.setDeviceFileName("wasp.xml");
		operation.setDeviceFileSize("" + fileSize);
		// A new random id is generated for each upload, so the server sees every run as a separate
		// operation.
		String operationId = UUID.randomUUID().toString();
		operation.setOperationId(operationId);
		operation.setOperationName("Sending Mobile Asset data");
		operation.setOperationStatus("");
		operation.setOutCommandBytes("");
		operation.setProgressPercent("");
		operation.setServiceFileMD5("");
		operation.setServiceFileName("");
		operation.setServiceFileSize("");
		operation.setInCommandBytes("");
		request.setOperation(operation);
		RunCommandCodec runCommandCodec = new RunCommandCodec();
		execute(request, runCommandCodec, false);
	}

	/**
	 * This method is called when service success or failure response returned
	 * from web service.
	 * 
	 * @param response
	 *            response of the completed request
	 * @param isBackPress
	 *            value passed on to the status update
	 */
	public void onWebRequestComplete(BaseResponse response, boolean isBackPress) {
		String identifier = response.getIdentifier();
		if (!(response instanceof ErrorResponse)) {
			if (identifier.equals(IDENTIFIER_UPLOAD_RUN_COMMAND)) {
				handleRunCommandRespone(response);
			} else if (identifier.equals(IDENTIFIER_UPLOAD)) {
				handleUploadFileResponse(response);
			} else if (identifier.equals(IDENTIFIER_UPLOAD_FILE_END)) {
				handleUploadFileEndResponse(response);
			} else if (identifier.equals(IDENTIFIER_LOGIN_TO_DATABASE)) {
				// The file must be written before its size is read, because the run command
				// reports that size to the server.
				writeUploadFile(isBackPress);
				startRunCommandForUpload(Utils.getDeviceFileSize(this));
			} else if (identifier.equals(IDENTIFIER_RUN_COMMAND_COMPLETED)) {
				updateUploadedData(2, isBackPress);
			}
		} else if (response instanceof ErrorResponse) {
			ErrorResponse errResponse = (ErrorResponse) response;
			int errorCode = errResponse.getErrorCode();
			String errorMessage = errResponse.getErrorMessage();
			Logger.e(TAG, "ErrorCode: " + errorCode);
			Logger.e(TAG, "ErrorMessage: " + errorMessage);
			if (identifier.equals(IDENTIFIER_RUN_COMMAND_COMPLETED)) {
				// For these error codes the upload is marked done and the
				// server message is broadcast.
				if (errorCode == 99 || (errorCode >= 2 && errorCode <= 7)
						|| (errorCode >= 10 && errorCode <= 12)
						|| errorCode == 20) {
					updateUploadedData(2, isBackPress);
					// To show the error message from server
					Intent intent = new Intent("No Available License");
					intent.putExtra("message", errorMessage);
					sendBroadcast(intent);
					return;
				}
			} else if (identifier.equals(IDENTIFIER_LOGIN_TO_DATABASE)) {
				writeUploadFile(isBackPress);
				startRunCommandForUpload(Utils.getDeviceFileSize(this));
				return;
			}
			updateUploadedData(3, isBackPress);
		}
	}

	/**
	 * Upload file to server in chunks.
	 */
	private void upload(BaseRequest request, BaseCodec codec) {
		WaspWebServiceClient webServiceClient = new WaspWebServiceClient(
				request.getUrl(), codec.encode(request),
				request.getSoapAction());
		File deviceFile = new File(getFilesDir().getAbsolutePath(),
				"wasp.xml");
		// Take the file size from the upload file
		long fileSize = deviceFile.length();
		Logger.debug(TAG, "fileSize: " + fileSize);
		// Count the number of chunks.
		int count = (int) ((fileSize / CHUNK_SIZE));
		// Check the fraction of file by divide the file size by chunk and check
		// it is greater than 0.
		if (((fileSize % CHUNK_SIZE) > 0)) {
			count++;
		}

		boolean isUploadFailed = false;
		UploadRequest uploadRequest = (UploadRequest) request;
		// This is declared outside the loop so the last chunk's code can be reported. It is reset
		// for each chunk.
		int responseCode = 0;
		Logger.debug(TAG, "count: " + count);
		for (int i = 0; i < count; i++) {
			// offset = i x CHUNK_SIZE
			int offset = i * CHUNK_SIZE;
			Logger.debug(TAG, "offset: " + offset);
			// If fileSize < CHUNK_SIZE, bufferSize should be file length,
			// otherwise bufferSize should be CHUNK_SIZE
			int bufferSize = 0;
			// In this case count is 1, so the single chunk is the whole file.
			if (fileSize < CHUNK_SIZE) {
				bufferSize = (int) fileSize;
			} else if (i == (count - 1)) {
				long remain = fileSize - offset;
				bufferSize = remain < CHUNK_SIZE ? (int) remain : CHUNK_SIZE;
			} else {
				// bufferSize should be CHUNK_SIZE
				bufferSize = CHUNK_SIZE;
			}
			String uploadData = getUploadData(bufferSize, offset);
			uploadRequest.setByteArray(uploadData);
			// The same client is reused for every chunk. Only the SOAP body is replaced,
			// re-encoded with the new chunk.
			webServiceClient.setSoapRequest(codec.encode(uploadRequest));
			String responseData = webServiceClient.execute();
			// If there is an error in upload, we donot need to continue upload.
			String[] responseArray = RequestExecutor.splitResponse(responseData);
			responseCode = 0;
			if ((responseArray.length > 1)) {
				if (responseArray[1] != null && !responseArray[1].equals("")) {
					responseCode = Integer.parseInt(responseArray[1]);
				}
			}
			if (responseCode == 200) {
				Log.e(TAG, "responseData: " + responseData);
				UploadResponse uploadResponse = (UploadResponse) codec
						.decode(responseArray[0]);
				// A result above 0 means the chunk was accepted. Zero or less, or any non-200
				// reply, stops the loop and reports an error with the last response code.
				if (uploadResponse.getIpSyncUploadFileResult() > 0) {
					continue;
				}
			}
			isUploadFailed = true;
			break;
		}
		Utils.closeQuietly(randomAccessFile);
		randomAccessFile = null;
		BaseResponse baseResponse = null;
		if (!isUploadFailed) {
			baseResponse = new UploadCompleteResponse();
			baseResponse.setIdentifier(request.getIdentifier());
			((UploadCompleteResponse) baseResponse).setUploadCompleted(true);
		} else {
			baseResponse = new ErrorResponse();
			baseResponse.setIdentifier(request.getIdentifier());
			((ErrorResponse) baseResponse).setResponseCode(responseCode);
		}
		// Both outcomes go back through the dispatcher under the "Upload" identifier, with
		// isBackPress false.
		onWebRequestComplete(baseResponse, false);
	}

	/**
	 * Get the bytes of wasp.xml, created during upload, as a Base64 string.
	 * 
	 * @param bufferSize
	 *            number of bytes to read
	 * @param byteOffset
	 *            position to read from
	 * @return the Base64 encoded bytes, or an empty string on error
	 */
	private String getUploadData(int bufferSize, int byteOffset) {
		String encodedBytes = "";
		Logger.debug(TAG, "bufferSize: " + bufferSize);
		Logger.debug(TAG, "byteOffset: " + byteOffset);
		try {

			// read the byte array of bufferSize
			if (randomAccessFile == null) {
				// The file is opened on the first chunk and kept in the field, so later chunks
				// seek within the same handle.
				randomAccessFile = new RandomAccessFile(getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ "wasp.xml", "r");
			}
			byte[] buffer = new byte[bufferSize];
			// The offset comes from the chunk index, so chunks can be read in any order. The loop
			// reads them in order.
			randomAccessFile.seek(byteOffset);
			randomAccessFile.read(buffer);

			// encode the bytes for the request
			encodedBytes = Base64.encodeBytes(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encodedBytes;
	}
}
