/*
 * A base class for lookup-creation forms: subclasses supply validateLookupData, insertIntoDb and
 * getResultData. onViewCreated finds the save button, and a tap runs validation, then the insert,
 * then finishes the activity with the subclass's result Intent.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Logger;

public abstract class NewLookupBaseFragment extends FormFragment implements
		View.OnFocusChangeListener {
	private static final String TAG = "NewLookupBaseFragment";
	protected static final String EXTRA_RESULT_CODE = "result_code";

	protected Button saveBtn;

	
	@Override
	public void clearScreen() {
		// nothing to clear
	}
	@Override
	public Object getFragmentData(Object qualifier) {
		return null;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The layout must use the id save_btn for the shared wiring; without it the form only logs
		// a warning, and no save is wired.
		saveBtn = (Button) view.findViewById(R.id.save_btn);
		if (saveBtn != null) {
			saveBtn.setText(getString("SAVE_BUTTON"));
			saveBtn.setOnClickListener(new SaveBtnClickListener());
			saveBtn.setOnFocusChangeListener(this);
		} else {
			Logger.w(TAG, "saveBtn not found");
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	public abstract Intent getResultData();

	public abstract boolean validateLookupData();

	public abstract boolean insertIntoDb();

	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (v == saveBtn) {
				saveBtn.performClick();
			}
		}
	}
	public class SaveBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The && short-circuits, so insertIntoDb runs only after validation passes, and
			// nothing finishes if either step returns false.
			if (validateLookupData() && insertIntoDb()) {
				Intent data = getResultData();
				// The result code travels inside the Intent under "result_code"; when it is absent
				// it defaults to 0, which equals Activity.RESULT_CANCELED.
				final int resultCode = data.getIntExtra(EXTRA_RESULT_CODE, 0);
				Activity activity = getActivity();
				activity.setResult(resultCode, data);
				activity.finish();
			}
		}
	}

}
