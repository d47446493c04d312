/*
 * Drives a settings-screen sync as a chain of asynchronous web requests: start stores the
 * requested action and logs in to the database, and every reply comes back through
 * onWebRequestComplete, which dispatches on the response identifier and fires the next request.
 * After login, pending data is written to an upload file, sent, checked against the server's MD5
 * and size, and confirmed, after which the uploaded records are updated and the cached asset list
 * is cleared. A full sync then requests a download, fetches the database into a temporary file,
 * verifies its MD5, confirms, and copies it over the live database; a filter change logs in again
 * and, with nothing left to upload, fetches the mobile filters. The operations returned by the
 * run-command replies are kept in fields for later steps, and failed steps offer a retry dialog
 * while a per-direction counter is at or below 2, then report the error to the listener or in an
 * alert.
 */
package com.peltevio.mobileasset.util;

import android.content.Context;
import android.util.Log;

import com.dorvidex.database.DatabaseManager;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.callback.DatabaseCancelListener;
import com.peltevio.mobileasset.callback.SettingsActionListener;
import com.peltevio.mobileasset.callback.UploadFileWriteCompleteListener;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.fragment.TaskFragment;
import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.UploadData;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.DBDownloadCompletedResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.LoginToDatabaseResponse;
import com.peltevio.mobileasset.response.RunCommandResponse;
import com.peltevio.mobileasset.response.UploadFileEndResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Passes itself as the listener to the Utils calls it makes, so one instance must live for the
 * whole sequence; the fields below carry state between those callbacks.
 */
public class UploadRunner implements WebRequestCompleteListener,
        UploadFileWriteCompleteListener, DatabaseCancelListener {

    /**
     * Action codes given to start; UPLOAD and CHANGE_DATABASE end the run once the upload is
     * confirmed, or at once when nothing is pending.
     */
    public static final int UPLOAD = 1;
    public static final int FULL_SYNC = 2;
    public static final int CHANGE_FILTER = 3;
    public static final int CHANGE_DATABASE = 4;

    private static final String TAG = "UploadRunner";

    /**
     * Retry counters for each direction; a dialog is shown while the count is 0, 1 or 2, and the
     * next failure resets it to 0 instead.
     */
    private int dbUploadRetryCount;
    private int dbDownloadRetryCount;
    /**
     * action is what the caller asked for and is set only by start; currentAction is the phase in
     * progress, UPLOAD until a download starts, and is what a cancel reports.
     */
    private int action;
    private int currentAction = UPLOAD;
    private TaskFragment taskFragment;
    /**
     * Operations from the upload and download run-command replies, kept because the file-transfer
     * and completion requests that follow need them.
     */
    private IPSyncOperation uploadOperation;
    private IPSyncOperation downloadOperation;
    private SettingsActionListener settingsActionListener;
    /**
     * Assigned only when login finds pending data; updateUploadedData reads it, so it stays null
     * if no upload file was built in this run.
     */
    private UploadData uploadData;
    private BaseFragmentActivity baseFragmentActivity;

    public UploadRunner(TaskFragment taskFragment, SettingsActionListener settingsActionListener) {
        this.taskFragment = taskFragment;
        // Cached so key-based string lookups go through the activity; the activity must be a
        // BaseFragmentActivity or this cast throws ClassCastException.
        baseFragmentActivity = (BaseFragmentActivity)taskFragment.getActivity();
        this.settingsActionListener = settingsActionListener;
    }

    /**
     * Entry point: records the action and begins with a database login, whose reply is handled by
     * handleLOGIN_TO_DATABASE.
     */
    public void start(int action) {
        this.action = action;

        Utils.startLoginToDatabase(taskFragment);
    }

    /**
     * Central dispatcher for every reply; the identifier names the request that produced it, and
     * each branch starts the next request, so the order of steps is set by which identifier
     * arrives.
     */
    @Override
    public void onWebRequestComplete(BaseResponse response) {

        String identifier = response.getIdentifier();

        Logger.debug(TAG, "identifier: " + identifier);

        if (!(response instanceof ErrorResponse)) {

            if (response.getIdentifier().equals("UploadRunCommand")) {

                // Stored before handing off, because the Upload reply and the later completion
                // request both use this operation.
                uploadOperation = ((RunCommandResponse) response).getOperation();

                Utils.handleRunCommandRespone(response, this, taskFragment.getActivity(), this);

            } else if (response.getIdentifier().equals("Upload")) {

                Utils.handleUploadFileResponse(response, taskFragment, uploadOperation);

            } else if (response.getIdentifier().equals("UploadFileEnd")) {

                handleUploadFileEndResponse(response);

            } else if (response.getIdentifier().equals("login_to_database")) {

                LoginToDatabaseResponse loginToDatabaseResponse = (LoginToDatabaseResponse) response;
                Logger.debug(TAG, "LoginToDatabaseResult: " + loginToDatabaseResponse.getLoginToDatabaseResult());

                handleLOGIN_TO_DATABASE(response);

            } else if (response.getIdentifier().equals("UploadRunCommandCompleted")) {

                // Upload confirmed: records are updated and the asset list cleared before any
                // follow-on step, so a download starts from an emptied list.
                updateUploadedData();

                Model.getInstance().getAssetList().clear();

                // FULL_SYNC moves on to the download using the saved filter; CHANGE_FILTER logs in
                // again, and with nothing left to upload that login fetches the mobile filters.
                // uploadCompleted is called for every action here, including these two whose work
                // continues.
                if (action == FULL_SYNC) {
                    currentAction = FULL_SYNC;
                    Utils.startRunCommandForDownload(
                            taskFragment,
                            AppPreferences.getInstance().getStringSharedPreference("SelectedFilter"));

                } else if (action == CHANGE_FILTER) {
                    Utils.startLoginToDatabase(taskFragment);

                }

                if (settingsActionListener != null) {
                    settingsActionListener.uploadCompleted(action);
                }

            } else if (response.getIdentifier().equals("run_command_download")) {

                // The download operation is kept for the later completion request; a missing or
                // empty MD5 in it is treated as a failed run command and nothing is downloaded.
                downloadOperation = ((RunCommandResponse) response).getOperation();

                if (downloadOperation.getServiceFileMD5() != null && !"".equals(downloadOperation.getServiceFileMD5())) {

                    // The database goes to a temporary file first, so the live database is touched
                    // only after the MD5 has been checked and the server confirms.
                    Utils.startDownloadDatabase(
                            taskFragment.getActivity(),
                            downloadOperation,
                            this,
                            "TempWaspMobileAsset.db",
                            this);
                } else {

                    Utils.showAlertDialog(
                            taskFragment.getFragmentManager(),
                            "",
                            getString("MOBILEASSET_PPC_ERROR_TITLE"),
                            getString("message_runcommand_failed"),
                            2);

                }

            } else if (response.getIdentifier().equals("run_command_download_completed")) {

                // On copy failure the error dialog is shown and the method returns, with no
                // database re-init and no completion callback.
                if (!copyTemporaryDatabase()) {
                    Utils.showAlertDialog(
                            taskFragment.getFragmentManager(),
                            "ErrorDialog",
                            getString("MOBILEASSET_PPC_ERROR_TITLE"),
                            getString("ERROR_DOWNLOAD"),
                            2);
                    return;
                }

                // Reopens the database on the stored path so later queries read the newly copied
                // file, then stores -1 for asset_id before telling the listener the full sync is
                // done.
                DatabaseManager.getInstance().init(AppPreferences.getInstance().getStringSharedPreference("DatabasePath"));

                AppPreferences.getInstance().setIntSharedPreferences("asset_id", -1);

                if (settingsActionListener != null) {
                    settingsActionListener.fullSyncCompleted();
                }

            } else if (response.getIdentifier().equals("download_database")) {

                DBDownloadCompletedResponse dbDownloadCompletedResponse = (DBDownloadCompletedResponse) response;

                // A matching MD5 leads to the completion request; a mismatch counts as a failed
                // download and goes through the same retry limit as error replies.
                if (dbDownloadCompletedResponse.isMd5SignatureMatches()) {

                    Utils.startRunCommandCompletedService(taskFragment, downloadOperation);

                } else {

                    Logger.debug(TAG, "retryCount: " + dbDownloadRetryCount);
                    if (!showDownloadRetryDialog()) {
                        Utils.showAlertDialog(
                                taskFragment.getFragmentManager(),
                                "ErrorDialog",
                                getString("MOBILEASSET_PPC_ERROR_TITLE"),
                                getString("ERROR_DOWNLOAD"),
                                2);
                    }
                }

            } else if (response.getIdentifier().equals("SettingGetMobileFilter")) {

                if (settingsActionListener != null) {
                    settingsActionListener.changeFilterCompleted(response);
                }
            }

        } else { // Error response

            // Error replies: certain codes on the two completion requests are first handled as if
            // the operation had finished, then download and upload failures may offer a retry, and
            // whatever is left is reported.
            Logger.e(TAG, "error response");

            ErrorResponse errorResponse = (ErrorResponse) response;
            String errorMessage = errorResponse.getErrorMessage();
            Logger.e(TAG, "errorMessage: " + errorMessage);
            Logger.e(TAG, "errorCode: " + errorResponse.getErrorCode());
            Logger.e(TAG, "identifier: " + identifier);

            int errorCode = errorResponse.getErrorCode();
            if (identifier.equals("UploadRunCommandCompleted")
                    || identifier.equals("run_command_download_completed")) {

                // For codes 99, 2 to 7, 10 to 12 and 20 on a completion request, the uploaded
                // records are still updated and the asset list cleared, the error is reported, and
                // the method returns without a retry dialog. Example: code 5 on
                // UploadRunCommandCompleted ends here; code 8 falls through to the retry checks
                // below.
                if (errorCode == 99 ||
                        (errorCode >= 2 && errorCode <= 7) ||
                        (errorCode >= 10 && errorCode <= 12) ||
                        errorCode == 20) {

                    updateUploadedData();

                    Model.getInstance().getAssetList().clear();

                    if (settingsActionListener != null) {
                        settingsActionListener.errorOccurred(errorResponse);
                    } else {
                        if (errorMessage == null || errorMessage.equals("")) {
                            errorMessage = getString("internal_error");
                        }

                        Utils.showAlertDialog(
                                taskFragment.getFragmentManager(),
                                "ErrorDialog",
                                getString("MOBILEASSET_PPC_ERROR_TITLE"),
                                errorMessage,
                                2
                        );
                    }

                    return;
                }
            }

            // run_command_download_completed also appears above; with a code outside that list it
            // lands here and gets a download retry.
            if (identifier.equals("run_command_download") ||
                    identifier.equals("download_database") ||
                    identifier.equals("run_command_download_completed")) {

                Logger.debug(TAG, "retryCount: " + dbDownloadRetryCount);
                // Returning after a retry dialog leaves the error unreported; once the counter
                // runs out, control falls through to the report below.
                if (showDownloadRetryDialog()) {
                    return;
                }

            } else if (identifier.equals("UploadFileEnd")
                    || identifier.equals("UploadRunCommand")
                    || identifier.equals("Upload")
                    || identifier.equals("UploadRunCommandCompleted")) {

                Logger.debug(TAG, "Upload RetryCount: " + dbUploadRetryCount);
                if (showUploadRetryDialog()) {
                    return;
                }
            } else if (identifier.equals("login_to_database")) {

                // login failed: the error is reported below

            }


            // Code 100 gets the connection-unavailable alert even when a listener is set; any
            // other code goes to the listener, or to an alert whose text falls back to
            // internal_error when the message is null or empty.
            if (((ErrorResponse) response).getErrorCode() == 100) {
                Utils.showAlertDialog(
                        taskFragment.getFragmentManager(),
                        "ErrorDialog",
                        getString("MOBILEASSET_PPC_ERROR_TITLE"),
                        getString("INTERNET_CONNECTION_UNAVAILABLE"),
                        2
                );
            } else {
                if (settingsActionListener != null) {
                    settingsActionListener.errorOccurred(errorResponse);
                } else {
                    if (errorMessage == null || errorMessage.equals("")) {
                        errorMessage = getString("internal_error");
                    }

                    Utils.showAlertDialog(
                            taskFragment.getFragmentManager(),
                            "ErrorDialog",
                            getString("MOBILEASSET_PPC_ERROR_TITLE"),
                            errorMessage,
                            2
                    );
                }
            }
        }

    }

    /**
     * Called after a successful login; checkDataForUpload picks the branch. The upload branch
     * ignores action here, and action is read again only when the upload is confirmed, which is
     * how a full sync or filter change still runs after uploading.
     */
    private void handleLOGIN_TO_DATABASE(BaseResponse response) {
        // upload pending data first; otherwise continue with the requested action

        if (Utils.checkDataForUpload()) {
            currentAction = UPLOAD;

            uploadData = Model.getInstance().getUploadData();

            UploadFileCreatorTask uploadFileCreatorTask = new UploadFileCreatorTask(
                    taskFragment.getActivity(),
                    uploadData,
                    this,
                    false);
            // Runs in the background; the chain continues in fileWriteCompleted, which receives
            // the transfer size.
            uploadFileCreatorTask.execute();

        } else {

            if (action == FULL_SYNC) {
                currentAction = FULL_SYNC;
                Utils.startRunCommandForDownload(
                        taskFragment,
                        AppPreferences.getInstance().getStringSharedPreference("SelectedFilter"));

            } else if (action == CHANGE_FILTER) {
                // The filters reply comes back as SettingGetMobileFilter and is passed on to
                // changeFilterCompleted.
                Utils.startGetMobileFilters(
                        taskFragment,
                        taskFragment.getActivity(),
                        this,
                        "SettingGetMobileFilter"
                );
            } else if (settingsActionListener != null) {
                // nothing to upload: upload and change database are done
                settingsActionListener.uploadCompleted(action);
            }
        }
    }

    /**
     * Looks strings up by key through BaseFragmentActivity; the int overload below takes Android
     * resource ids instead.
     */
    private String getString(String key) {
        return baseFragmentActivity.getString(key);
    }

    private String getString(int resId) {
        return taskFragment.getActivity().getString(resId);
    }

    /**
     * Writes sync_status 3 through Utils.updateUploadedData for the records in uploadData, with a
     * two-slot argument array whose first slot is "1" and whose second is left null.
     */
    private void updateUploadedData() {
        // mark the uploaded records as synced
        HashMap<String, Object> contentValues = new HashMap<>();
        contentValues.put("sync_status", 3);

        String[] args = new String[2];
        args[0] = Integer.toString(1);
        Utils.updateUploadedData(uploadData, contentValues, args);
    }

    /**
     * Second step of an upload: once the file is written, the run command is requested with its
     * size, and the reply returns as UploadRunCommand.
     */
    @Override
    public void fileWriteCompleted(long transferSize) {
        Utils.startRunCommandForUpload(
                transferSize,
                taskFragment,
                taskFragment.getActivity());
    }

    /**
     * The server reports the MD5, size and name of the file it received; the upload is confirmed
     * only if MD5 and size match the device file and the name is non-empty, otherwise it counts as
     * a failed upload under the retry limit.
     */
    private void handleUploadFileEndResponse(BaseResponse response) {
        UploadFileEndResponse uploadFileEndResponse = (UploadFileEndResponse) response;
        IPSyncOperation operation = uploadFileEndResponse.getOperation();
        String serverMD5Signature = operation.getServiceFileMD5();
        // A size that is not a plain decimal integer makes parseInt throw NumberFormatException
        // here.
        int serverFileSize = Integer.parseInt(operation.getServiceFileSize());

        Logger.debug(TAG, "serverFileSize: " + serverFileSize);
        Logger.debug(TAG, "serverMD5Signature: " + serverMD5Signature);

        Logger.debug(TAG, "deviceFileSize: " + Utils.getDeviceFileSize(taskFragment.getActivity()));
        Logger.debug(TAG, "deviceMD5Signature: " + Utils.getDeviceFileMD5Signature(taskFragment.getActivity()));

        if (serverMD5Signature.equals(Utils.getDeviceFileMD5Signature(taskFragment.getActivity())) &&
                serverFileSize == Utils.getDeviceFileSize(taskFragment.getActivity()) &&
                (operation.getServiceFileName() != null && !"".equals(operation.getServiceFileName()))) {
            Utils.startUploadRunCommandCompletedService(taskFragment, taskFragment.getActivity(), uploadOperation);
        } else {

            Logger.debug(TAG, "retryCount: " + dbUploadRetryCount);
            if (!showUploadRetryDialog()) {
                Utils.showAlertDialog(
                        taskFragment.getFragmentManager(),
                        "ErrorDialog",
                        getString("MOBILEASSET_PPC_MAIN_MENU_UPLOAD"),
                        getString("ERROR_UPLOAD"),
                        2);
            }
        }
    }

    /*
     * Replaces the asset database with the downloaded temporary database file,
     * both located in the app's databases dir. Returns false when the copy failed.
     */
    private boolean copyTemporaryDatabase() {

        // Both files sit in the app-private databases directory; the live file is deleted before
        // the copy starts.
        File tempDatabaseDir = taskFragment.getActivity().getDir("databases", Context.MODE_PRIVATE);
        // Open your local db as the input stream
        File inFile = new File(tempDatabaseDir.getAbsolutePath(), "TempWaspMobileAsset.db");
        File outFile = new File(tempDatabaseDir.getAbsoluteFile(), "WaspMobileAsset.db");

        if (outFile.exists()) {
            outFile.delete();
        }

        InputStream myInput = null;
        OutputStream myOutput = null;
        boolean copied = false;
        try {
            myInput = new FileInputStream(inFile);

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(outFile);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[204800];
            int length;
            // Copies in 204800-byte chunks until read returns -1 at end of file.
            while ((length = myInput.read(buffer)) > 0) {
                Log.e(TAG, "length: " + length);
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            // Closed explicitly so a close failure is caught as IOException and copied stays
            // false; the finally block covers the paths that throw before this point.
            myOutput.close();
            myInput.close();
            copied = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(myOutput);
            Utils.closeQuietly(myInput);
        }

        // The temporary file is removed whether or not the copy succeeded.
        deleteTempDatabase();
        return copied;
    }

    private void deleteTempDatabase() {
        File tempDatabaseDir = taskFragment.getActivity().getDir("databases", Context.MODE_PRIVATE);
        File inFile = new File(tempDatabaseDir.getAbsolutePath(), "TempWaspMobileAsset.db");

        if (inFile.exists()) {
            inFile.delete();
        }
    }

    /**
     * Returns true after showing a retry dialog, which happens for counter values 0, 1 and 2; the
     * fourth consecutive call resets the counter to 0, deletes the temporary database and returns
     * false so the caller reports the error.
     */
    private boolean showDownloadRetryDialog() {

        if (dbDownloadRetryCount <= 2) {

            Utils.showAlertDialog(
                    taskFragment.getFragmentManager(),
                    "download_retry",
                    getString("MOBILEASSET_PPC_ERROR_TITLE"),
                    getString("ERROR_DOWNLOAD"),
                    3,
                    getString("RETRY"),
                    getString("CANCEL_BUTTON"));

            dbDownloadRetryCount++;

            return true;

        } else {

            dbDownloadRetryCount = 0;

            deleteTempDatabase();

            return false;
        }

    }

    /**
     * Same limit as the download retry: true with a dialog while the counter is 0 to 2, then false
     * with the counter reset to 0; no files are cleaned up here.
     */
    private boolean showUploadRetryDialog() {

        if (dbUploadRetryCount <= 2) {

            Utils.showAlertDialog(
                    taskFragment.getFragmentManager(),
                    "upload_retry",
                    getString("MOBILEASSET_PPC_MAIN_MENU_UPLOAD"),
                    getString("ERROR_UPLOAD"),
                    3,
                    getString("RETRY"),
                    getString("CANCEL_BUTTON"));

            dbUploadRetryCount++;

            return true;

        } else {

            dbUploadRetryCount = 0;

            return false;

        }
    }

    /**
     * Let outside code set the counters, for example back to 0 to allow a fresh round of retries.
     */
    public void setDownloadRetryCount(int count) {
        dbDownloadRetryCount = count;
    }

    public void setUploadRetryCount(int count) {
        dbUploadRetryCount = count;
    }

    /**
     * Reports the phase in progress rather than the requested action, so a cancel during a full
     * sync's upload reports UPLOAD and one during its download reports FULL_SYNC.
     */
    @Override
    public void onDatabaseCancel() {
        settingsActionListener.onUploadOrDownloadCancelled(currentAction);
    }
}
