/*
 * Creates a new location code under a site given by the arguments and inserts it into the
 * locations table. onCreateView stores the "SiteId" argument in siteId, prefills the code from
 * "LocationCode", and wires the save button. onClick runs isValidLocation, which rejects an empty
 * code or a code that already exists together with siteId. It then builds a Location with an id
 * below every stored one, the parsed site id and a random GUID, and inserts it. Success finishes
 * the host activity with RESULT_OK and the code and id; failure is only logged.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.UUID;

public class NewLocationFragment extends FormFragment implements
		View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "NewLocationFragment";
	private EditText locationCodeET;
	private Button saveBtn;
	/**
	 * Set from the arguments in onCreateView and read later in isValidLocation and onClick; it
	 * stays null when no arguments were given.
	 */
	private String siteId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String locCode = "";
		Bundle extras = getArguments();
		if (extras != null) {
			siteId = extras.getString("SiteId");
			locCode = extras
					.getString("LocationCode");
		}
		View v = inflater.inflate(R.layout.fragment_new_location, null);
		locationCodeET = (EditText) v
				.findViewById(R.id.new_location_code_edittext);
		saveBtn = (Button) v.findViewById(R.id.new_location_save_btn);
		saveBtn.setText(getString("SAVE_BUTTON"));
		saveBtn.setOnClickListener(this);
		saveBtn.setOnFocusChangeListener(this);
		// The text is set and the cursor move scheduled with no null check, unlike the other
		// forms.
		locationCodeET.setText(locCode);
		locationCodeET.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.moveCursorToEnd(getActivity());
			}
		}, 500L);
		return v;
	}

	private boolean isValidLocation(String locationCode) {
		// TextUtils.isEmpty already returns true for null, so the explicit null test repeats that
		// check.
		if ((locationCode == null) || (TextUtils.isEmpty(locationCode))) {
			Utils.showOkAlertDialog(getFragmentManager(), "",
					getString("MOBILEASSET_PPC_INVALID_LOCATION"));
			return false;
		}
		String tableName = "locations";
		String[] columns = { "location_code", "site_id" };
		String[] values = { locationCode, siteId };
		// Both column/value pairs are passed, so the lookup is on the code together with the
		// current siteId.
		if (DBHandler.getInstance().doesExist(tableName, columns, values)) {
			Utils.showOkAlertDialog(getFragmentManager(), "",
					getString("MOBILEASSET_PPC_LOCATION_ALREADY_EXIST"));
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			String locationCode = locationCodeET.getText().toString().trim();
			if (!isValidLocation(locationCode)) {
				return;
			}
			Location newLoc = new Location();
			newLoc.setGuid(UUID.randomUUID().toString());
			// Reads and trims the field again, which yields the same value that isValidLocation
			// just checked.
			newLoc.setLocationCode(locationCodeET.getText().toString().trim());
			// Smallest stored location_id minus one, e.g. a minimum of 7 gives 6, so the new id
			// sits below every existing row.
			newLoc.setLocationId(DBHandler.getInstance().getMinId(
					"locations",
					"location_id") - 1);
			Log.d(TAG, "site id=" + siteId);
			// siteId must be a numeric string here; Integer.parseInt throws NumberFormatException
			// for null or non-numeric text.
			newLoc.setSiteId(Integer.parseInt(siteId));
			newLoc.setSyncStatus(1);

			InsertQuery dbquery = new InsertQuery();
			dbquery.setTableName("locations");
			dbquery.setValuesHash(newLoc.getDictionary());
			if (new DBHelper().insertRecord(dbquery)) {
				Bundle result = new Bundle();
				result.putString("LookupType", "locations");
				result.putString("LocationCode",
						newLoc.getLocationCode());
				// The id is sent as a string, e.g. "6", matching how the other extras are passed.
				result.putString("LocationId", ""
						+ newLoc.getLocationId());
				Intent intent = new Intent();
				intent.putExtras(result);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				Logger.e(TAG, "Location insert failed");
				Logger.e(TAG, "Location: " + newLoc.getDictionary());
			}

		}
	}

	@Override
	public String getFragmentId() {
		return TAG;
	}

	@Override
	public void clearScreen() {
		// nothing to clear
	}

	@Override
	public void focusPrimaryField() {
		requestFocus(locationCodeET, 500);
		showSoftKeyBoard(locationCodeET, 500);
	}

	@Override
	public Object getFragmentData(Object qualifier) {
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Focus landing on the save button triggers the same save path as a tap.
			if (v == saveBtn) {
				saveBtn.performClick();
			}
		}
	}

}
