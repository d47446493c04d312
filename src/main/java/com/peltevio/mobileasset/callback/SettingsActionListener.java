/*
 * Callbacks reporting how settings operations end, with upload or download outcomes keyed by an
 * int action code and errors and filter changes delivered as response objects.
 */
package com.peltevio.mobileasset.callback;

import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;

public interface SettingsActionListener {
	void onUploadOrDownloadCancelled(int action);
	void fullSyncCompleted();
	void uploadCompleted(int action);
	void errorOccurred(ErrorResponse er);
	void changeFilterCompleted(BaseResponse response);
}
