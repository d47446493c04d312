/*
 * Builds the upload file on a background thread with UploadFileCreator, optionally under a
 * progress dialog, then reports the size of wasp.xml in the app's files directory to a listener on
 * the UI thread. Cancelling the dialog does not stop the build; it only sets canceled, which makes
 * onPostExecute skip the listener.
 */
package com.peltevio.mobileasset.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peltevio.mobileasset.callback.UploadFileWriteCompleteListener;
import com.peltevio.mobileasset.model.UploadData;

import java.io.File;

public class UploadFileCreatorTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "UploadFileCreatorTask";
	
	private Context context;
	private UploadData uploadData;
	private UploadFileWriteCompleteListener uploadFileWriteCompleteListener;
	private long fileSize;
	private boolean background;
	/**
	 * Set by the dialog's cancel listener and read in onPostExecute, both on the UI thread.
	 */
	private boolean canceled;
	private ProgressDialog pDialog;

	public UploadFileCreatorTask(Context context, UploadData uploadData,
			UploadFileWriteCompleteListener uploadFileWriteCompleteListener,
			boolean background) {
		this.context = context;
		this.uploadData = uploadData;
		this.uploadFileWriteCompleteListener = uploadFileWriteCompleteListener;
		this.background = background;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Background runs show no dialog, so they cannot be canceled.
		if (!background) {
			pDialog = new ProgressDialog(context);
			// Touches outside the dialog do not cancel it; the back key still can, since dialogs
			// are cancelable by default.
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					canceled = true;
				}
			});

			showProgress();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		UploadFileCreator uploadFileCreator = new UploadFileCreator(context, uploadData);
		uploadFileCreator.constructUploadFile();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (!background) {
			dismissProgress();
		}
		if (!canceled) {
			// File.length returns 0 when the file does not exist, so a missing file is reported as
			// size 0.
			fileSize = new File(context.getFilesDir().getAbsolutePath(),
					"wasp.xml").length();
			
			if (uploadFileWriteCompleteListener != null)
				uploadFileWriteCompleteListener.fileWriteCompleted(fileSize);
		}
	}
	
	private void showProgress() {
		// Creates the dialog only if onPreExecute has not already done so.
		if (pDialog == null)
			pDialog = new ProgressDialog(context);

		if (null != pDialog && !pDialog.isShowing()) {
			pDialog.setMessage("Creating upload file");
			pDialog.show();
		}
	}

	private void dismissProgress() {
		if (null != pDialog && pDialog.isShowing())
			pDialog.dismiss();
	}
}
