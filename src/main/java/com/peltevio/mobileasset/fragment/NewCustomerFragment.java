/*
 * Collects a customer number and name, rejects a blank or already-used number, and inserts a new
 * row into the customers table. onCreateView prefills the number from the "CustomerNumber"
 * argument and wires the save button. onClick trims both fields, checks them with isValidCustomer,
 * builds a Customer and inserts it through DBHelper. A successful insert finishes the host
 * activity with RESULT_OK and the new record's identifiers. A failed insert is only logged, and
 * the form stays open.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.Customer;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.UUID;

public class NewCustomerFragment extends FormFragment implements
		View.OnClickListener, View.OnFocusChangeListener {
	private EditText customerNumberEditText;
	private EditText customerNameEditText;
	private Button saveBtn;
	private static final String DLG_VALIDATION = "DialogValidation";
	private static final String TAG = "NewCustomerFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_new_customer, null);
		String customerNum = "";
		Bundle extras = getArguments();
		if (extras != null) {
			// Bundle.getString returns null when the key is absent, and the null check below then
			// leaves the field as the layout defines it.
			customerNum = extras.getString("CustomerNumber");
		}
		customerNumberEditText = (EditText) v
				.findViewById(R.id.new_customer_number_edittext);
		customerNameEditText = (EditText) v
				.findViewById(R.id.new_customer_name_edittext);

		if (customerNum != null) {
			customerNumberEditText.setText(customerNum);
			// Runs 500 ms later on the field's message queue, after the view has been returned and
			// the prefilled text set, so the cursor move acts on the filled field.
			customerNumberEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					Utils.moveCursorToEnd(getActivity());
				}
			}, 500L);
		}
		saveBtn = (Button) v.findViewById(R.id.new_customer_save_btn);
		saveBtn.setText(getString("SAVE_BUTTON"));
		saveBtn.setOnClickListener(this);
		saveBtn.setOnFocusChangeListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			String custNum = customerNumberEditText.getText().toString().trim();
			String custName = customerNameEditText.getText().toString().trim();
			// Only the number is required; an empty name passes and is stored as an empty string.
			if (custNum.equals("")) {
				Utils.showOkAlertDialog(
						getFragmentManager(),
						DLG_VALIDATION,
						getString("MOBILEASSET_PPC_CUSTOMER_NUMBER_BLANK"));
				return;
			}
			if (isValidCustomer(custNum)) {
				Customer newCustomer = new Customer();
				// The new id is one below the smallest customer_id in the table, e.g. a minimum of
				// -3 gives -4, so it does not match any id already stored.
				int customerId = DBHandler.getInstance().getMinId("customers",
						"customer_id");
				customerId = customerId - 1;
				newCustomer.setCustomerId(customerId);
				newCustomer.setCustomerName(custName);
				newCustomer.setCustomerNumber(custNum);
				newCustomer.setSyncStatus(1);
				// A random UUID gives the row a key that does not depend on the locally chosen
				// numeric id.
				newCustomer.setGuid(UUID.randomUUID().toString());

				InsertQuery dbquery = new InsertQuery();
				dbquery.setTableName("customers");
				dbquery.setValuesHash(newCustomer.getDictionary());
				if (new DBHelper().insertRecord(dbquery)) {
					Bundle result = new Bundle();
					result.putString("LookupType", "customers");
					result.putString("CustomerNumber",
							newCustomer.getCustomerNumber());
					// The id goes back as a string, e.g. -4 becomes "-4", so the caller reads
					// every extra with getString.
					result.putString("CustomerId", ""
							+ newCustomer.getCustomerId());
					Intent intent = new Intent();
					intent.putExtras(result);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					// On failure the fragment stays on screen with the entered values; the
					// dictionary is logged to show exactly what was sent to the insert.
					Logger.e(TAG, "Customer insert failed");
					Logger.e(TAG, "Customer: " + newCustomer.getDictionary());
				}
			}
		}
	}

	/**
	 * Looks up customer_number in customers; on a match it shows the already-exists dialog and
	 * returns false, which is the only feedback the user gets before onClick stops.
	 */
	private boolean isValidCustomer(String custNum) {
		String tableName = "customers";
		if (DBHandler.getInstance().doesExist(tableName, "customer_number",
				custNum)) {
			Utils.showOkAlertDialog(
					getFragmentManager(),
					"",
					getString("MOBILEASSET_PPC_CUSTOMER_ALREADY_EXIST"));
			return false;
		}
		return true;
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
		requestFocus(customerNumberEditText, 500);
		showSoftKeyBoard(customerNumberEditText, 500);
	}

	@Override
	public Object getFragmentData(Object qualifier) {
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When focus lands on the save button, for example by moving forward from the last field,
		// the same save runs as for a tap.
		if (hasFocus) {
			if (v == saveBtn) {
				saveBtn.performClick();
			}
		}
	}
}
