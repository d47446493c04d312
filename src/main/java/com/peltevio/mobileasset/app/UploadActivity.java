/*
 * Runs one upload or sync job, chosen by the intent's "uploadAction" extra (default 1), through an
 * UploadRunner and then finishes with a result. The runner is created and started 200 ms after
 * onCreate, and receives web responses forwarded from this activity. Its completion callbacks end
 * the activity with RESULT_OK. Errors and declined retries end it with RESULT_CANCELED, while an
 * accepted retry restarts the same action.
 */
package com.peltevio.mobileasset.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.peltevio.mobileasset.callback.SettingsActionListener;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.GetMobileFilterResponse;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.UploadRunner;
import com.peltevio.mobileasset.util.Utils;

public class UploadActivity extends BaseFragmentActivity implements SettingsActionListener {

  private final static String TAG = "UploadActivity";
  private UploadRunner uploadRunner;
  private int uploadAction;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.v(TAG, "onCreate()");
    Intent intent = getIntent();
    uploadAction = intent.getIntExtra("uploadAction", 1);

    // The runner is built and started after a 200 ms delay, using the activity's taskFragment.
    getHandler().postDelayed(new Runnable() {
      @Override public void run() {
        uploadRunner = new UploadRunner(taskFragment, UploadActivity.this);
        uploadRunner.start(uploadAction);
      }
    }, 200);
  }

  /**
   * Passes the web request response on to the upload runner.
   */
  @Override public void onWebRequestComplete(BaseResponse response) {
    uploadRunner.onWebRequestComplete(response);
  }

  /**
   * Any other action leaves the activity open, so the runner's later callback (full sync or change
   * filter) finishes it.
   */
  @Override public void uploadCompleted(int action) {
    // Upload and change database end here; full sync and change filter go on.
    if (action == UploadRunner.UPLOAD || action == UploadRunner.CHANGE_DATABASE) {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * The database monitor service is stopped and started again after a full sync.
   */
  @Override public void fullSyncCompleted() {
    Utils.stopDatabaseMonitorService(this);
    Utils.startDatabaseMonitorService(this);

    setResult(RESULT_OK);
    finish();
  }

  @Override public void changeFilterCompleted(BaseResponse response) {
    // The caller shows the filter list to pick the new filter from.
    setResult(RESULT_OK, new Intent().putExtra("FilterList",
        ((GetMobileFilterResponse) response).getFilterList()));
    finish();
  }

  @Override public void errorOccurred(ErrorResponse error) {
    String errorMsg = error.getErrorMessage();
    // A null or empty message falls back to the "internal_error" string.
    if (errorMsg == null || errorMsg.equals("")) {
      errorMsg = getString("internal_error");
    }


    // The "ErrorDialog" tag ties this dialog to handlePositiveAction, which cancels and finishes.
    Utils.showAlertDialog(getTaskFragment().getFragmentManager(), "ErrorDialog",
        getString("MOBILEASSET_PPC_ERROR_TITLE"), errorMsg,
        2);
  }

  /**
   * Called when positive button is clicked
   */
  @Override public void handlePositiveAction(String dialogTag, DialogInterface dialogInterface) {
    super.handlePositiveAction(dialogTag, dialogInterface);
    Logger.debug(TAG, "handlePositiveAction: id - " + dialogTag);
    // Both retry tags restart the runner with the original action.
    if (dialogTag.equals("download_retry")) {
      uploadRunner.start(uploadAction);
    } else if (dialogTag.equals("upload_retry")) {
      uploadRunner.start(uploadAction);
    } else if (dialogTag.equals("ErrorDialog")) {
      setResult(RESULT_CANCELED);
      finish();
     }
  }


  /**
   * Called when negative button is clicked
   */
  @Override public void handleNegativeAction(String dialogTag, DialogInterface dialogInterface) {
    super.handleNegativeAction(dialogTag, dialogInterface);
    Logger.debug(TAG, "handleNegativeAction: id - " + dialogTag);
    if (dialogTag.equals("download_retry")) {
      // Each retry count is reset to 0 before cancelling.
      uploadRunner.setDownloadRetryCount(0);
      setResult(RESULT_CANCELED);
      finish();
    } else if (dialogTag.equals("upload_retry")) {
      uploadRunner.setUploadRetryCount(0);
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public void onUploadOrDownloadCancelled(int uploadAction) {
    setResult(RESULT_CANCELED);
    finish();
  }
}
