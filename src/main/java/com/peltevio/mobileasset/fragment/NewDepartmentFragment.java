/*
 * Collects a department code and name, requires both, rejects a code already in the departments
 * table, and inserts a new row. onCreateView prefills the code from the "DepartmentCode" argument
 * and wires the save button to onClick. onClick validates in order: blank code, blank name, then
 * duplicate code through isValidDepartment. It then builds a Department with a fresh negative-side
 * id and a random GUID and inserts it. Success finishes the host activity with RESULT_OK and the
 * code and id; failure is logged and leaves the form open.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Department;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.UUID;

public class NewDepartmentFragment extends FormFragment implements
		View.OnClickListener, View.OnFocusChangeListener {
	private static final String TAG = "NewDepartmentFragment";
	private EditText departmentCodeET;
	private EditText departmentNameET;
	private Button saveBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle extras = getArguments();
		String newDeptCode = "";
		if (extras != null) {
			// Null when the arguments lack the key; the null check below then skips both the
			// prefill and the cursor move.
			newDeptCode = extras.getString("DepartmentCode");
		}
		View v = inflater.inflate(R.layout.fragment_new_department, null);
		departmentCodeET = (EditText) v
				.findViewById(R.id.new_department_code_edittext);
		departmentNameET = (EditText) v
				.findViewById(R.id.new_department_name_edittext);
		saveBtn = (Button) v.findViewById(R.id.new_department_save_btn);
		saveBtn.setText(getString("SAVE_BUTTON"));
		saveBtn.setOnClickListener(this);
		saveBtn.setOnFocusChangeListener(this);
		if (newDeptCode != null) {
			departmentCodeET.setText(newDeptCode);
			// Delayed 500 ms so the cursor move runs after onCreateView has returned and the
			// prefilled code is in the field.
			departmentCodeET.postDelayed(new Runnable() {
				@Override
				public void run() {
					Utils.moveCursorToEnd(getActivity());
				}
			}, 500L);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			String deptCode = departmentCodeET.getText().toString().trim();
			String deptName = departmentNameET.getText().toString().trim();

			// The code is checked first, so with both fields blank the user sees only the code
			// message.
			if (TextUtils.isEmpty(deptCode)) {
				Utils.showOkAlertDialog(
						getFragmentManager(),
						"",
						getString("MOBILEASSET_PPC_DEPARTMENT_NUMBER_BLANK"));
				return;
			}
			
			if (TextUtils.isEmpty(deptName)) {
				// deptName is reused to hold the localized column label, which replaces the "{0}"
				// placeholder in the generic required-field message; the method returns right
				// after, so this label is never saved.
				deptName = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_DEPARTMENT_NAME");
				String msg = getString("MOBILEASSET_PPC_ASSET_REQUIRED_FIELD_NEED_FILLED").replace("{0}", deptName);
				Utils.showOkAlertDialog(
						getFragmentManager(),
						"", msg);
				return;
			}

			if (isValidDepartment(deptCode)) {
				Department newDepartment = new Department();
				// Subtracting one from the smallest department_id gives an id below every stored
				// one, e.g. a minimum of 12 gives 11.
				int deptId = DBHandler.getInstance().getMinId("departments",
						"department_id");
				deptId = deptId - 1;
				newDepartment.setDeptId(deptId);
				newDepartment.setDeptCode(deptCode);
				newDepartment.setDeptName(deptName);
				newDepartment.setSyncStatus(1);
				newDepartment.setGuid(UUID.randomUUID().toString());
				InsertQuery dbquery = new InsertQuery();
				dbquery.setTableName("departments");
				dbquery.setValuesHash(newDepartment.getDictionary());
				if (new DBHelper().insertRecord(dbquery)) {
					Bundle result = new Bundle();
					result.putString("LookupType", "departments");
					result.putString("DepartmentCode",
							newDepartment.getDeptCode());
					// The id is sent as a string, matching the other extras, so the caller reads
					// it with getString.
					result.putString("DepartmentId", ""
							+ newDepartment.getDeptId());
					Intent intent = new Intent();
					intent.putExtras(result);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					// Only logged; the user gets no dialog, and the activity stays open with the
					// entered values.
					Logger.e(TAG, "Department insert failed");
					Logger.e(TAG, "Department: "
							+ newDepartment.getDictionary());
				}
			}
		}

	}

	/**
	 * A department_code match in departments shows the already-exists dialog and returns false;
	 * otherwise the code is accepted.
	 */
	private boolean isValidDepartment(String deptCode) {
		String tableName = "departments";
		if (DBHandler.getInstance().doesExist(tableName, "department_code",
				deptCode)) {
			Utils.showOkAlertDialog(
					getFragmentManager(),
					"",
					getString("MOBILEASSET_PPC_DEPARTMENT_ALREADY_EXIST"));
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
		requestFocus(departmentCodeET, 500);
		showSoftKeyBoard(departmentCodeET, 500);
	}

	@Override
	public Object getFragmentData(Object qualifier) {
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Focus arriving on the save button triggers the same save path as a tap.
			if (v == saveBtn) {
				saveBtn.performClick();
			}
		}
	}

}
