/*
 * Captures a hand-drawn signature and stores it, then returns to the calling activity with the
 * signature id. Save and Reset start disabled and are switched on once drawing begins. Saving
 * inserts a new row in the signature table unless Model already flags the signature as saved, in
 * which case the stored signature is updated instead. A successful insert links every GUID held in
 * Model's list to the new id, sets RESULT_OK with that id, finishes the activity and posts
 * AssetSavedEvent. The end-session dialog reuses the same save path and then resets Model's
 * session state.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.signaturecapture.OnSignListener;
import com.dorvidex.signaturecapture.SignatureView;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.AssetSavedEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Signature;
import com.peltevio.mobileasset.util.Logger;

import java.io.ByteArrayOutputStream;
import java.sql.SQLTransactionRollbackException;
import java.util.UUID;

/**
 * This class implements method to capture the signature and save to data base
 */
public class SignatureFragment extends BaseFragment implements View.OnClickListener, OnSignListener {
	private static final String TAG = SignatureFragment.class.getSimpleName();
	private SignatureView signatureView;
	private Button saveBtn, resetBtn, dismissBtn;
	private LinearLayout buttonsLayout;
	private static final String DIALOG_END_SESSION = "Dialog_end_session";
	private static final String DLG_NEED_SIGNATURE = "NeedSignature";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_signature, null);

		signatureView = rootView.findViewById(R.id.signatureView);
		signatureView.clear();
		signatureView.setStrokeWidth(6.0f);
		signatureView.setOnSignListener(this);
		buttonsLayout = rootView.findViewById(R.id.buttonsLayout);
		saveBtn = rootView.findViewById(R.id.signature_save_button);
		saveBtn.setText(getString("SAVE_BUTTON"));
		saveBtn.setOnClickListener(this);
		// Save and Reset stay disabled until enableButtons runs, which happens through onSign or a
		// click on the signature view, so an empty signature cannot be saved.
		saveBtn.setEnabled(false);
		resetBtn = rootView.findViewById(R.id.signature_reset_button);
		resetBtn.setEnabled(false);
		resetBtn.setOnClickListener(this);
		dismissBtn = rootView.findViewById(R.id.signature_dismiss_button);
		dismissBtn.setOnClickListener(this);
		signatureView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Delay so that the window and button sizes are known
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Only tablets are resized; on phones the layout's own size is kept.
				if (getResources().getBoolean(R.bool.isTablet)) {
					updateViewParams();
				}
			}

		}, 200);
	}
	/**
	 * This method updates the screen for tablet
	 */
	private void updateViewParams() {
		// Makes the signature view a square that fits beside the buttons on the shorter screen
		// side. The params object is changed in place, so requestLayout is what applies the new
		// size.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) signatureView.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		Logger.debug(TAG, "height=" + height);
		Logger.debug(TAG, "width=" + width);
		Rect rect = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top offset of the content view is used as the status bar height.
		int statusBarHeight = window.findViewById(android.R.id.content).getTop();
		int size = 0;
		// For example, a 1280x800 landscape screen with a 100 px button bar and a 50 px offset
		// gives 800 - 100 - 50 - 10 = 640, so the view becomes 640x640.
		if (height < width) {
			size = height - buttonsLayout.getMeasuredHeight() - statusBarHeight - 10;
		} else {
			size = width - buttonsLayout.getMeasuredHeight() - statusBarHeight - 10;
		}
		Logger.debug(TAG, "button  height=" + buttonsLayout.getHeight());
		Logger.debug(TAG, "button measured height=" + buttonsLayout.getMeasuredHeight());
		Logger.debug(TAG, "status bar height=" + statusBarHeight);
		params.width = size;
		params.height = size;
		signatureView.requestLayout();
		Logger.debug(TAG, "size=" + size);
		params.gravity = Gravity.CENTER;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void clearScreen() {
	}

	@Override
	public Object getFragmentData(Object args) {
		return null;
	}

	@Override
	public String[] getDialogIds() {
		return new String[] { DIALOG_END_SESSION };
	}

	/**
	 * Returns the id under the "Signature" extra with RESULT_OK and finishes the activity. It then
	 * posts AssetSavedEvent so bus subscribers can refresh. It also sets signatureSaved, which
	 * makes a later save update the stored signature rather than insert a new one.
	 */
	private void navigateBack(int SignatureId) {
		Intent intent = new Intent();
		intent.putExtra("Signature", SignatureId);
		getArguments().getInt("SelectedPosition", -1);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
		BusProvider.getBusInstance().post(new AssetSavedEvent());
		Model.getInstance().setSignatureSaved(true);

	}
	@Override
	public void handlePositiveAction(String dialogId, DialogInterface dialog) {
		super.handlePositiveAction(dialogId, dialog);
		// The order matters here. The GUID list is cleared only after saveSignature, because
		// insertSignature reads it to link records. signatureSaved is reset after navigateBack has
		// set it, so the next session inserts a new signature.
		if (dialogId.equals(DIALOG_END_SESSION)) {
			/**
			 * Signature session ends Clear Asset List
			 */
			Model.getInstance().getAssetList().clear();
			saveSignature();
			Model.getInstance().setSigned(false);
			Model.getInstance().setSignatureSaved(false);
			Model.getInstance().getGuidsList().clear();

		}
	}
	/**
	 * Save signature bitmap to DB.
	 */
	private void saveSignature() {
		int result = 0;
		// The Model flag decides between inserting a new row and updating the one saved earlier in
		// this session.
		if (!Model.getInstance().isSignatureSaved()) {
			saveSignatureToDB();
		} else {
			Bitmap bitmap = signatureView.getSignatureBitmap();
			if (bitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				DBHandler handler = DBHandler.getInstance();
				result = handler.updateSignature(bitmap);
				// 3456 is the error result
				if (result != 3456) {
					navigateBack(result);
				}
			}
		}
	}

	@Override
	public void handleNegativeAction(String dialogId, DialogInterface dialog) {
		super.handleNegativeAction(dialogId, dialog);
		// Choosing the negative option still saves, but it keeps the asset and GUID lists and
		// marks the session as signed.
		if (dialogId.equals(DIALOG_END_SESSION)) {
			saveSignature();
			Model.getInstance().setSigned(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signature_reset_button:
			// Reset clears the drawing and disables Save. The listener is registered again so that
			// the next stroke re-enables the buttons; Reset itself stays enabled.
			signatureView.clear();
			saveBtn.setEnabled(false);
			signatureView.setOnSignListener(this);
			break;
		case R.id.signature_dismiss_button:
			// Dismiss closes the screen with RESULT_CANCELED and does not save.
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			break;
		case R.id.signature_save_button:
			saveSignature();
			Model.getInstance().setSigned(true);
			break;
		case R.id.signatureView:
			Logger.debug(TAG, "Signature drawn");
			enableButtons();
			break;
		default:
			break;
		}
	}
	/**
	 * Enables the buttons when customer starts signing.
	 */
	private void enableButtons() {
		// The checks make repeated calls harmless, since onSign and view clicks can both fire
		// while drawing.
		if (!resetBtn.isEnabled()) {
			resetBtn.setEnabled(true);
		}
		if (!saveBtn.isEnabled()) {
			saveBtn.setEnabled(true);
		}
	}

	/**
	 * Save the signature to DB
	 */
	private void saveSignatureToDB() {
		int SignatureId = 0;
		Bitmap bitmap = signatureView.getSignatureBitmap();
		DBHelper dbHelper = new DBHelper();
		try {
			// The multiple-transaction flag is set before the transaction begins. It is cleared in
			// finally after endTransaction, so the helper reverts even when the insert fails.
			dbHelper.setMultipleTransaction(true);
			dbHelper.beginTransaction();
			SignatureId = insertSignature(bitmap);
			// Turning the sentinel into a rollback exception skips setTransactionSuccessful. The
			// catch restores the sentinel, so navigateBack is never reached and the screen stays
			// open after a failure.
			if (SignatureId == 3456) {
				throw new SQLTransactionRollbackException(getString("SIGNATURE_ERROR"));
			}
			dbHelper.setTransactionSuccessful();
		} catch (SQLTransactionRollbackException e) {
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
			SignatureId = 3456;
		} finally {
			dbHelper.endTransaction();
			dbHelper.setMultipleTransaction(false);
		}
		if (SignatureId != 3456) {
			navigateBack(SignatureId);
		}
	}
	/**
	 * Insert the signature in signature table
	 * @param bitmap
	 * @return Signature Id
	 */
	private int insertSignature(Bitmap bitmap) {
		// Builds the Signature record from a PNG encoding of the bitmap and inserts it into the
		// "signature" table. Returns the new id, or the sentinel if the insert fails.
		DBHelper dbHelper = new DBHelper();
		Signature signature = new Signature();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		int SignatureId = DBHandler.getInstance().getMinId("signature", "signature_id");
		Logger.debug(TAG, "signatureId: " + SignatureId);
		// The new id is one below the current minimum; for example, a minimum of -4 gives -5.
		SignatureId -= 1;
		signature.setSignatureId(SignatureId);
		Logger.debug(TAG, "Signature id=" + SignatureId);
		signature.setSignature(byteArray);
		signature.setRecordStatus(1);
		signature.setSyncStatus(1);
		// Each record is stored with record and sync status 1 and a fresh random GUID.
		signature.setGuid(UUID.randomUUID().toString());
		InsertQuery query = new InsertQuery();
		query.setTableName("signature");
		query.setValuesHash(signature.getDictionary());
		// Only after a successful insert is each GUID in Model's list passed to updateTrans with
		// the new id. If the insert fails, the values are logged and the sentinel is returned
		// instead.
		if (dbHelper.insertRecord(query)) {
			int size = Model.getInstance().getGuidsList().size();
			for (int i = 0; i < size; i++) {
				Logger.debug(TAG, "guid size=" + size);
				Logger.debug(TAG, "guid=" + (String) Model.getInstance().getGuidsList().get(i));
				DBHandler.getInstance().updateTrans((String) Model.getInstance().getGuidsList().get(i), SignatureId);
			}
		} else {
			Logger.e(TAG, "Signature: " + signature.getDictionary());
			SignatureId = 3456;
		}
		return SignatureId;
	}

	@Override
	public void onSign() {
		enableButtons();
	}
}
