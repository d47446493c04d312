/*
 * Collects an employee number, first name and last name and inserts a new row into the employees
 * table. onCreateView prefills the number from the "EmployeeNumber" argument and wires the save
 * button. onClick requires a number and both names, then uses isValidVendor to reject a number
 * already present in employees. It then builds an Employee with an id below every stored one and a
 * random GUID, and inserts it through DBHelper. Success finishes the host activity with RESULT_OK
 * and the number and id; failure is logged and the form stays open.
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
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Employee;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.UUID;

public class NewEmployeeFragment extends FormFragment implements
		View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "NewEmployeeFragment";
	private EditText employeeNumberEditText, employeeFirstNameEditText,
			employeeLastNameEditText;
	private Button saveBtn;
	private static final String DLG_VALIDATION = "DialogValidation";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_employee, null);
		String employeeNumber = "";
		Bundle extras = getArguments();
		if (extras != null) {
			// Null when the arguments lack the key, and the null check below then skips the
			// prefill and cursor move.
			employeeNumber = extras.getString("EmployeeNumber");
		}

		employeeNumberEditText = (EditText) view
				.findViewById(R.id.new_employee_number_edittext);
		employeeFirstNameEditText = (EditText) view
				.findViewById(R.id.new_employee_firstname_edittext);
		employeeLastNameEditText = (EditText) view
				.findViewById(R.id.new_employee_lastname_edittext);
		if (employeeNumber != null) {
			employeeNumberEditText.setText(employeeNumber);
			// The 500 ms delay lets onCreateView return and the number be set before the cursor is
			// moved to its end.
			employeeNumberEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					Utils.moveCursorToEnd(getActivity());
				}
			}, 500L);
		}

		saveBtn = (Button) view.findViewById(R.id.new_employee_save_btn);
		saveBtn.setText(getString("SAVE_BUTTON"));
		saveBtn.setOnClickListener(this);
		saveBtn.setOnFocusChangeListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {

		// Read before the saveBtn check, so it is computed for any clicked view, but only the save
		// path uses it.
		String empNum = employeeNumberEditText.getText().toString().trim();

		if (view == saveBtn) {
			String empFirstName = employeeFirstNameEditText.getText()
					.toString().trim();
			String empLastName = employeeLastNameEditText.getText().toString()
					.trim();
			// The number is checked before the names, so with everything blank only the number
			// message appears.
			if (empNum.equals("")) {
				Utils.showOkAlertDialog(
						getFragmentManager(),
						DLG_VALIDATION,
						getString("MOBILEASSET_PPC_EMPLOYEE_NUMBER_BLANK"));
				return;
			}

			// Both names are required; either one blank shows the same single name-required
			// message.
			if (empFirstName.equals("") || empLastName.equals("")) {
				Utils.showOkAlertDialog(
						getFragmentManager(),
						DLG_VALIDATION,
						getString("MOBILEASSET_PPC_ERROR_EMPLOYEE_NAME_REQUIRED"));
				return;
			}
			// isValidVendor checks employee_number in the employees table and shows its own dialog
			// on a duplicate.
			if (isValidVendor(empNum)) {
				Employee newEmployee = new Employee();
				// The new employee_id is the table's smallest id minus one, e.g. a minimum of -1
				// gives -2, so it cannot match an existing row.
				int employeeId = DBHandler.getInstance().getMinId("employees",
						"employee_id");
				employeeId = employeeId - 1;
				newEmployee.setEmployeeId(employeeId);
				newEmployee.setFirstName(empFirstName);
				newEmployee.setLastName(empLastName);
				newEmployee.setEmployeeNumber(empNum);
				newEmployee.setSyncStatus(1);
				newEmployee.setGuid(UUID.randomUUID().toString());
				InsertQuery dbquery = new InsertQuery();
				dbquery.setTableName("employees");
				dbquery.setValuesHash(newEmployee.getDictionary());
				if (new DBHelper().insertRecord(dbquery)) {
					Bundle result = new Bundle();
					result.putString("LookupType", "employees");
					result.putString("EmployeeNumber",
							newEmployee.getEmployeeNumber());
					// The numeric id is passed as a string, like the other extras, e.g. "-2".
					result.putString("EmployeeId", ""
							+ newEmployee.getEmployeeId());
					Intent intent = new Intent();
					intent.putExtras(result);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					// The insert result is the only success signal; on false the user sees nothing
					// and the entered values remain.
					Logger.e(TAG, "Employee insert failed");
					Logger.e(TAG, "Employee: " + newEmployee.getDictionary());
				}
			}
		}
	}

	/**
	 * Returns false after showing the already-exists dialog when employee_number already holds
	 * empNum; otherwise returns true.
	 */
	private boolean isValidVendor(String empNum) {
		String tableName = "employees";
		if (DBHandler.getInstance().doesExist(tableName,
				"employee_number", empNum)) {
			Utils.showOkAlertDialog(
					getFragmentManager(),
					"",
					getString("MOBILEASSET_PPC_EMPLOYEE_ALREADY_EXIST"));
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
		requestFocus(employeeNumberEditText, 500);
		showSoftKeyBoard(employeeNumberEditText, 500);
	}

	@Override
	public Object getFragmentData(Object qualifier) {
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Focus reaching the save button saves, just as a tap would.
			if (v == saveBtn) {
				saveBtn.performClick();
			}
		}
	}
}
