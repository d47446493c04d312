/*
 * A form that creates a new asset-type record in the local "items" table and returns it to the
 * hosting activity. The depreciation-class and category spinners are filled from distinct values
 * already in "items". When creation is allowed, a "new" entry sits first in a spinner and opens
 * NewLookupActivity; the value it returns is merged back in onActivityResult. Manufacturer and
 * vendor text is checked against their tables when the field loses focus and again on save, and
 * each check can raise dialogs whose answers come back through handlePositiveAction and
 * handleNegativeAction. A save that passes validation inserts the row, sets RESULT_OK with the new
 * item's number, id and description, and finishes the activity.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.database.model.query.SelectQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Item;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Privileges;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

public class NewAssetTypeFragment extends FormFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

	public static final String TAG = "NewAssetTypeFragment";
	/**
	 * Key code that onKey leaves out of a scanned value while still consuming the key.
	 */
	private static final int EXTRA_KEY_CODE = 59;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The supplier
	 * lookup uses the literal 10 instead.
	 */
	private static final int REQCODE_NEW_DEPR = 1;
	private static final int REQCODE_NEW_CATEGORY = 2;

	private EditText assetTypeIdET, descriptionET, manufacturerET, modelET,
			vendorET, checkOutDaysET, checkuOutHoursET, checkOutMinsET,
			leadTimeDaysET, leadTimeHoursET, leadTimeMinsET;
	private ImageView manufacturerLookupImage, vendorLookupImage;
	
    private Spinner deprClassSpn, categorySpn;
    private Button saveBtn;
    
    /**
     * Spinner contents. Each spinner's ArrayAdapter is built over one of these same list objects,
     * so later edits to a list change what its spinner shows. When creation is allowed, index 0
     * holds the localized "NEW" label.
     */
    private ArrayList<String> deprClassList = new ArrayList<>();
    private ArrayList<String> categoryList = new ArrayList<>();

    private static final String DLG_DUPLICATE_ASSET_TYPE = "duplicate_asset_type_dialog";
    private static final String DLG_MANUFACTURER_NOT_EXIST = "manufacturer_not_exist_dialog";
    private static final String DLG_VENDOR_NOT_EXIST = "vendor_not_exist_dialog";
    private static final String DLG_NEW_DEPR_CLASS = "new_depr_class_dialog";
    private static final String DLG_NEW_MANUFACTURER = "new_manufacturer_dialog";
    private static final String DLG_NEW_VENDOR = "new_vendor_dialog";
    private static final String DLG_ASSET_TYPE_EMPTY = "asset_type_empty_dialog";
    private static final String DLG_INPUT_CATEGORY = "new_category";
    private static final String DLG_INPUT_DEPRECIATION = "new_depreciation";
    /**
     * Buffer for characters typed on a spinner. It is null between scans and is created on the
     * first key-down.
     */
    private StringBuilder scannedValue;
    private View rootView;


	@Override
	public void onNothingSelected(AdapterView<?> view) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String itemNumber = "";
		Bundle args = getArguments();
		if (args != null) {
			// This is null when the arguments lack "ItemNumber", and the prefill below is then
			// skipped.
			itemNumber = args.getString("ItemNumber");
		}
		
		// The root must be a KeyboardDetectorLayout, because setAccessoryVisibility casts it to
		// one.
		rootView = inflater.inflate(R.layout.fragment_new_asset_type, null);
		
		assetTypeIdET = rootView
				.findViewById(R.id.new_asset_type_id_edittext);
		descriptionET = rootView
				.findViewById(R.id.new_asset_type_description_edittext);
		
		deprClassSpn = rootView.findViewById(R.id.new_asset_type_deprclass_spn);
		categorySpn = rootView.findViewById(R.id.new_asset_type_category_spn);
		
		manufacturerET = rootView
				.findViewById(R.id.new_asset_type_manufacturer_edittext);
		modelET = rootView.findViewById(R.id.new_asset_type_model_edittext);
		vendorET = rootView
				.findViewById(R.id.new_asset_type_vendor_edittext);
		checkOutDaysET = rootView
				.findViewById(R.id.new_asset_type_checkout_day_edittext);
		checkuOutHoursET = rootView
				.findViewById(R.id.new_asset_type_checkout_hour_edittext);
		checkOutMinsET = rootView
				.findViewById(R.id.new_asset_type_checkout_min_edittext);
		leadTimeDaysET = rootView
				.findViewById(R.id.new_asset_type_lead_day_edittext);
		leadTimeHoursET = rootView
				.findViewById(R.id.new_asset_type_lead_hour_edittext);
		leadTimeMinsET = rootView
				.findViewById(R.id.new_asset_type_lead_min_edittext);
		
		manufacturerLookupImage = rootView
				.findViewById(R.id.new_asset_type_manufacturer_lookup_image);
		vendorLookupImage = rootView
				.findViewById(R.id.new_asset_type_vendor_lookup_image);
		saveBtn = (Button) rootView.findViewById(R.id.new_asset_type_save_btn);
		
		saveBtn.setText(getString("SAVE_BUTTON"));
		saveBtn.setOnClickListener(this);
		
		// Spinners are made focusable in touch mode so they can take focus and receive the scanner
		// keys handled in onKey.
		deprClassSpn.setFocusable(true);
		deprClassSpn.setFocusableInTouchMode(true);
		categorySpn.setFocusable(true);
		categorySpn.setFocusableInTouchMode(true);
		
		deprClassSpn.setOnFocusChangeListener(focusChangeListener);
		categorySpn.setOnFocusChangeListener(focusChangeListener);

		LookupClickListener lookupClickListener = new LookupClickListener();
		manufacturerLookupImage.setOnClickListener(lookupClickListener);
		vendorLookupImage.setOnClickListener(lookupClickListener);
		// The fragment's own onFocusChange runs validation when these fields lose focus. For the
		// save button it runs a save when the button gains focus.
		assetTypeIdET.setOnFocusChangeListener(this);
		manufacturerET.setOnFocusChangeListener(this);
		vendorET.setOnFocusChangeListener(this);
		saveBtn.setOnFocusChangeListener(this);
		deprClassSpn.setOnKeyListener(this);
		categorySpn.setOnKeyListener(this);
		
		// The lists are fields that outlive the view, so they are cleared to stop a recreated view
		// from adding every value twice.
		deprClassList.clear();
		categoryList.clear();
		getSpinnerValues("class", "items", deprClassList);
		getSpinnerValues("category", "items", categoryList);
		
		Privileges privileges = Model.getInstance().getUserPrivileges();
		// Without the privilege, the class spinner gets no "NEW" entry and so offers no way to
		// create a class. Categories can always be created.
		setAdapterForSpinner(deprClassList, deprClassSpn,
				privileges.canAddNewDepreciationClass());
		setAdapterForSpinner(categoryList, categorySpn, true);
		
		if (itemNumber != null) {
			assetTypeIdET.setText(itemNumber);
			assetTypeIdET.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The 500 ms delay gives the view time to show the prefilled text before the
					// cursor is moved.
					Utils.moveCursorToEnd(getActivity());
				}
			}, 500);
		}
		
		deprClassSpn.setOnItemSelectedListener(this);
		categorySpn.setOnItemSelectedListener(this);
		return rootView;
	}

	private void setAccessoryVisibility(boolean hide) {
		// Hides the accessory view when hide is true and shows it again when false.
		Log.d(TAG,"hide accessory");
			((KeyboardDetectorLayout) rootView).setHideView(hide);
	}


	/**
	 * Used only by the two spinners. It closes the soft keyboard when a spinner gains focus, since
	 * a spinner takes no typed text.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				Utils.closeSoftKeyboard(getActivity(), v.getWindowToken());
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		if (view == saveBtn) {
			String assetTypeID = assetTypeIdET.getText().toString()
					.trim();

			String description = descriptionET.getText().toString()
					.trim();

			// With no class privilege and no classes in the table, the adapter is empty and the
			// position is -1, so the class is stored as "".
			String deprClass = deprClassSpn.getSelectedItemPosition() < 0 ? ""
					: deprClassList.get(deprClassSpn.getSelectedItemPosition());

			// No check is needed here, because the category list always has at least two entries
			// ("NEW" plus a value or a placeholder) and starts at index 1.
			String category = categoryList.get(categorySpn.getSelectedItemPosition());
			String manufacturerId = "";
			// The manufacturer's database id is looked up as text from the name currently in the
			// field.
			if (!manufacturerET.getText().toString().trim().equals("")) {
				manufacturerId = getRecordId("manufacturers", "manufacturer_id", "manufacturer_name",
						manufacturerET.getText().toString().trim());
			}
			
			String modelNumber = modelET.getText().toString().trim();

			// The supplier's database id is looked up in the same way from the number in the field.
			// When none matches, no supplier id is stored.
			String supplierId = getRecordId("suppliers", "supplier_id", "supplier_number",
					vendorET.getText().toString().trim());
			int checkOutDays = 0, checkOutHours = 0, checkOutMins = 0, leadTimeDays = 0, leadTimeHours = 0, leadTimeMins = 0;
			
			// Any field that is not a whole number ends the save silently, with only a log entry.
			if (!checkOutDaysET.getText().toString().trim().equals("")) {
				try {
					checkOutDays = Integer.parseInt(checkOutDaysET.getText().toString().trim());
				} catch (Exception e) {
					Logger.e(TAG, "Error", e);
					return;
				}
			}
			if (!checkuOutHoursET.getText().toString().trim().equals("")) {
				try {
					checkOutHours = Integer.parseInt(checkuOutHoursET.getText().toString().trim());	
				} catch (Exception e) {
					Logger.e(TAG, "Error", e);
					return;
				}
				
			}
			
			if (!checkOutMinsET.getText().toString().trim().equals("")) {
				try {
					checkOutMins = Integer.parseInt(checkOutMinsET.getText().toString().trim());
				} catch (Exception e) {
					Logger.e(TAG, "Error", e);
					return;
				}
				
			}
			
			// Durations are stored in minutes
			int checkOutDuration = checkOutDays * 24* 60 + checkOutHours * 60 + checkOutMins;
			
			if (!leadTimeDaysET.getText().toString().trim().equals("")) {
				try {
					leadTimeDays = Integer.parseInt(leadTimeDaysET.getText().toString().trim());
				} catch (Exception e) {
					Logger.e(TAG, "Error", e);
					return;
				}
			}
			
			if (!leadTimeHoursET.getText().toString().trim().equals("")) {
				try {
					leadTimeHours = Integer.parseInt(leadTimeHoursET.getText().toString().trim());
				} catch (Exception e) {
					Logger.e(TAG, "Error", e);
					return;
				}
			}
			
			if (!leadTimeMinsET.getText().toString().trim().equals("")) {
				try {
					leadTimeMins = Integer.parseInt(leadTimeMinsET.getText().toString().trim());
				} catch (Exception e) {
					Logger.e(TAG, "Error", e);
					return;
				}
			}
			
			int leadTime = leadTimeDays * 24 * 60 + leadTimeHours * 60 + leadTimeMins;
			

			boolean isInserted = false;
			Logger.debug(TAG, "manufacturerId: " + manufacturerId);
			Logger.debug(TAG, "supplierId: " + supplierId);
			Item item = new Item();
			// Validation runs only after the numbers are parsed. It stops at the first problem,
			// which raises its own dialog, and the save then ends with isInserted still false.
			if (isValidData()) {
				item.setCategory(category);
				item.setCheckOutDuration(checkOutDuration);
				item.setGuid(UUID.randomUUID().toString());
				item.setItemClass(deprClass);
				item.setItemDescription(description);
				item.setItemNumber(assetTypeID);
				item.setLeadTime(leadTime);
				if (manufacturerId != null && !manufacturerId.equals("")) {
					// The looked-up id comes back as text, so it is parsed back to an int here.
					item.setManufacturerId(Integer.parseInt(manufacturerId));	
				}
				
				item.setModelNumber(modelNumber);
				if (supplierId != null && !supplierId.equals("")) {
					item.setSupplierId(Integer.parseInt(supplierId));
				}
				
				item.setSyncStatus(1);
				// New local records get negative ids until they are synced
				item.setItemId(DBHandler.getInstance().getMinId("items", "item_id") - 1);
				InsertQuery insertQuery = new InsertQuery();
				insertQuery.setTableName("items");
				insertQuery.setValuesHash(item.getDictionary());
				
				isInserted = dbHelper.insertRecord(insertQuery);
			}
			
			
			if (isInserted) {
				Logger.debug(TAG, "Inserted successfully");
				// These extras are what the caller receives as the new item's lookup result.
				Bundle values = new Bundle();
				values.putString("LookupType", "items");
				values.putString("ItemNumber", item.getItemNumber());
				values.putString("ItemId", "" + item.getItemId());
				values.putString("ItemDescription", item.getItemDescription());
				
				Intent data = new Intent();
				data.putExtras(values);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
				
			} else {
				Logger.e(TAG, "Inserted failed");
			}
			
		}

	}
	
	private DBHelper dbHelper = new DBHelper();

	/**
	 * Finds the first row whose valueColumn matches value ignoring case (SQLite NOCASE) and
	 * returns its idColumn as text. It returns "" when no row matches or the id is null.
	 */
	private String getRecordId(String tableName, String idColumn, String valueColumn, String value) {
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setColumns(new String[]{idColumn});
		selectQuery.setTableName(tableName);
		selectQuery.setSelection(valueColumn + "=? COLLATE NOCASE");
		selectQuery.setSelectionArgs(new String[]{value});
		ArrayList<HashMap<String, Object>> rows = dbHelper.selectRecords(selectQuery);
		if (!rows.isEmpty() && rows.get(0).get(idColumn) != null) {
			return String.valueOf(rows.get(0).get(idColumn));
		}
		return "";
	}

	/**
	 * Appends each distinct non-empty value of column to lookUpList without clearing it first.
	 * Null values are skipped.
	 */
	private void getSpinnerValues(String column, String tableName, ArrayList<String> lookUpList) {
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setDistinct(true);
		selectQuery.setColumns(new String[]{column});
		selectQuery.setTableName(tableName);
		String selection = column + "!=?";
		String[] selectionArgs = {""};
		selectQuery.setSelection(selection);
		selectQuery.setSelectionArgs(selectionArgs);
		ArrayList<HashMap<String, Object>> list = dbHelper.selectRecords(selectQuery);
		for (HashMap<String, Object> hashMap : list) {
			String value = (String) hashMap.get(column);
			if (value != null) {
				lookUpList.add((String) hashMap.get(column)); 	
			}
			
			Logger.debug(TAG, "value: " + value);
		}
	}

	private void setAdapterForSpinner(ArrayList<String> list,
			Spinner spinner, boolean shouldCreate) {

		// The list is sorted before the label is added, so "NEW" stays first. For example, ["B",
		// "A"] becomes ["NEW", "A", "B"], and index 1 selects "A".
		Collections.sort(list);
		if (shouldCreate) {
			// First entry opens the screen for entering a new value
			list.add(0, getString("NEW"));
			// With no stored values, a blank entry is added so that index 1 exists and "NEW" is
			// not the starting selection.
			if (list.size() == 1) {
				list.add("");
			}
		}
		ArrayAdapter<String> deprClassAdapter = new ArrayAdapter<>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item,
				list);
		spinner.setAdapter(deprClassAdapter);
		// Index 1 is selected so that onItemSelected does not take the first selection as a
		// request to create a new value.
		if (shouldCreate) {
			spinner.setSelection(1);
		} else {
			spinner.setSelection(0);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.v(TAG, "onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
		
		switch (requestCode) {
		// Result of the supplier lookup started by startNewLookupActivity. It shows the supplier
		// number, puts the cursor at its end and keeps the supplier id in the field's db_value
		// tag.
		case 10: {
			if (data != null) {
				Bundle values = data.getExtras();
				String supplierId = values.getString("SupplierId");
				String SupplierNumber = values.getString("SupplierNumber");

				vendorET.setText(SupplierNumber);
				vendorET.setSelection(SupplierNumber.length());
				vendorET.setTag(R.id.db_value, supplierId);
				Logger.debug(TAG, "supplierNumber: " + SupplierNumber);
				Logger.debug(TAG, "supplierId: " + supplierId);
			}
			break;
		}	
		case REQCODE_NEW_DEPR:
			// The spinner is still on the "NEW" entry that started the screen, so it is moved back
			// to the first real entry.
			if (resultCode != Activity.RESULT_OK) {
				if (deprClassList.size() > 1) {
					deprClassSpn.setSelection(1);
				}
				Logger.w(TAG, "New depr. class result not ok");
				return;
			}
			
			String deprClass = data.getStringExtra("new_value");
			// To merge a new value, the label is removed, the values are sorted, and the label is
			// put back first. For example, ["NEW", "A", "C"] plus "B" becomes ["NEW", "A", "B",
			// "C"], and the selection moves to index 2.
			if (!deprClassList.contains(deprClass)) {
				deprClassList.add(deprClass);
				deprClassList.remove(0);
				Collections.sort(deprClassList);
				deprClassList.add(0, getString("NEW"));
			}
			
			deprClassSpn.setSelection(deprClassList.indexOf(deprClass));
			
			
			break;
		case REQCODE_NEW_CATEGORY:
			if (resultCode != Activity.RESULT_OK) {
				if (categoryList.size() > 1) {
					categorySpn.setSelection(1);
				}
				Logger.w(TAG, "New category result not ok");
				return;
			}
			
			String newCategory = data.getStringExtra("new_value");
			if (!categoryList.contains(newCategory)) {
				categoryList.add(newCategory);
				categoryList.remove(0);
				Collections.sort(categoryList);
				categoryList.add(0, getString("NEW"));
			}
			
			categorySpn.setSelection(categoryList.indexOf(newCategory));
			break;
		default: 
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
							   int position, long id) {
		Log.d(TAG,"On iten selecetd");
		if (adapterView.getId() == deprClassSpn.getId()) {
			// Only the position of the "NEW" label opens the entry screen. When a list has no
			// label, indexOf gives -1 and never matches.
			if (position == deprClassList.indexOf(getString("NEW"))) {

				startNewLookupActivityForNewValue(getString("MOBILEASSET_PPC_NEW_CLASS_TITLE"),
						getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_CLASS"),
						REQCODE_NEW_DEPR);
			}
		} else if (adapterView.getId() == categorySpn.getId()) {
			if (position == categoryList.indexOf(getString("NEW"))) {
				startNewLookupActivityForNewValue(getString("MOBILEASSET_PPC_NEW_CATEGORY_TITLE"),
						getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_CATEGORY"),
						REQCODE_NEW_CATEGORY);
			}
		}
	}

	/**
	 * The typed value comes back under the "new_value" extra in onActivityResult, keyed by
	 * requestCode.
	 */
	private void startNewLookupActivityForNewValue(String inputTitle, String inputFieldName, int requestCode) {
		Intent newLookupIntent = new Intent(getActivity(), NewLookupActivity.class);
		Bundle temp = new Bundle();
		temp.putString("LookupType", "new_value_lookup");
		temp.putString("new_lookup_screen_title", inputTitle);
		temp.putString("field_name", inputFieldName);

		newLookupIntent.putExtras(temp);

		startActivityForResult(newLookupIntent, requestCode);
	}

	/**
	 * The answer arrives in handleInputPositiveAction or handleInputNegativeAction under the
	 * dialog id passed here. Those methods show the accessory view again.
	 */
	private void showInputDialog(Spinner source) {
		if (source == deprClassSpn) {
			Utils.showAlertDialog(getFragmentManager(),
					DLG_INPUT_DEPRECIATION, null,
					null,
					6);

		} else if (source == categorySpn) {
			Utils.showAlertDialog(getFragmentManager(),
					DLG_INPUT_CATEGORY, null,
					null,
					6);
		}
		setAccessoryVisibility(true);
	}

	@Override
	public void handleInputPositiveAction(String dialogID, String inputStr, DialogInterface dialog) {
		super.handleInputPositiveAction(dialogID, inputStr, dialog);
		// Non-empty input is merged into the list in the same way as onActivityResult. Empty input
		// moves the spinner off the "NEW" entry, as a cancel does.
		if (!inputStr.equals("")) {
			if (dialogID.equals(DLG_INPUT_DEPRECIATION)) {
				if (!deprClassList.contains(inputStr)) {
					deprClassList.add(inputStr);
					deprClassList.remove(0);
					Collections.sort(deprClassList);
					deprClassList.add(0, getString("NEW"));
				}
				deprClassSpn.setSelection(deprClassList.indexOf(inputStr));

			} else if (dialogID.equals(DLG_INPUT_CATEGORY)) {
				if (!categoryList.contains(inputStr)) {
					categoryList.add(inputStr);
					categoryList.remove(0);
					Collections.sort(categoryList);
					categoryList.add(0, getString("NEW"));
				}
				categorySpn.setSelection(categoryList.indexOf(inputStr));
			}

		} else {
			if (dialogID.equals(DLG_INPUT_DEPRECIATION)) {
				resetSpinnerSelection(deprClassSpn);
			} else if (dialogID.equals(DLG_INPUT_CATEGORY)) {
				resetSpinnerSelection(categorySpn);
			}
		}
		setAccessoryVisibility(false);
	}

	@Override
	public void handleInputNegativeAction(String dialogID, String inputStr, DialogInterface dialog) {
		if (dialogID.equals(DLG_INPUT_DEPRECIATION)) {
			resetSpinnerSelection(deprClassSpn);
		} else if (dialogID.equals(DLG_INPUT_CATEGORY)) {
			resetSpinnerSelection(categorySpn);
		}
		setAccessoryVisibility(false);
		super.handleInputNegativeAction(dialogID, inputStr, dialog);
	}

	/**
	 * Index 1 is the first entry after the "NEW" label. Any spinner other than the class spinner
	 * resets the category spinner.
	 */
	private void resetSpinnerSelection(Spinner source) {
		if (source == deprClassSpn) {
			deprClassSpn.setSelection(1);
		} else {
			categorySpn.setSelection(1);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Validation on focus loss can raise the same dialogs as a save. It only logs the result
		// and blocks nothing.
		switch (view.getId()) {
			
		case R.id.new_asset_type_id_edittext:
			if (!hasFocus) {
				boolean validAssetTypeID = isValidAssetTypeID();
				if (!validAssetTypeID) {
					Logger.debug(TAG, "invalid asset type id");
				}

			}
			
			break;
		case R.id.new_asset_type_vendor_edittext:
			if (!hasFocus) {
				boolean isValidVendor = isValidVendor();
				if (!isValidVendor) {
					Logger.debug(TAG, "invalid vendor");
				}

			}
			
			break;
		case R.id.new_asset_type_manufacturer_edittext:
			if (!hasFocus) {
				boolean isValidManufacturer = isValidManufacturer();
				if (!isValidManufacturer) {
					Logger.debug(TAG, "invalid manufacturer");
				}
			}
			break;
		case R.id.new_asset_type_save_btn:
			// Whenever focus reaches the save button, for example by stepping through fields from
			// a keyboard, a save runs as if the button were clicked.
			if (hasFocus) {
				saveBtn.performClick();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the typed manufacturer name under an id one below the current lowest, and tags the
	 * field with that id when the insert succeeds.
	 */
	private boolean insertManufacturer() {

		Manufacturer newManufacturer = new Manufacturer();
		int mfgId = DBHandler.getInstance().getMinId("manufacturers", "manufacturer_id") - 1;
		newManufacturer.setManufacturerId(mfgId);
		newManufacturer.setManufacturerName(manufacturerET.getText().toString().trim());
		newManufacturer.setSyncStatus(1);
		newManufacturer.setGuid(UUID.randomUUID().toString());
		
		boolean isSuccess = DBHandler.getInstance().insertManufacturer(newManufacturer);
		if (isSuccess) {
			manufacturerET.setTag(R.id.db_value, "" + mfgId);
		}
		return isSuccess;
	}

	private void startNewLookupActivity(String lookupType) {
		Intent newLookupIntent = new Intent(getActivity(),
				NewLookupActivity.class);
		Bundle temp = new Bundle();
		temp.putString("LookupType", lookupType);
		
		// The typed supplier number is passed along so the lookup screen can start from it. The
		// reply returns under request code 10.
		if (lookupType.equals("suppliers")) {
			temp.putString("SupplierNumber", vendorET.getText().toString().trim());
		} 
		
		newLookupIntent.putExtras(temp);

		startActivityForResult(newLookupIntent, 10);
	}
	


	/**
	 * The checks run in the order id, manufacturer, vendor, and the first failure returns at once,
	 * so at most one of their dialogs is raised per call. An empty manufacturer or vendor is
	 * allowed.
	 */
	private boolean isValidData() {
		if (TextUtils.isEmpty(assetTypeIdET.getText().toString().trim())) {
			String columnHeader = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ITEM_ID");
			String alertMessage = Utils
					.constuctFieldBlankMessage(getActivity(), columnHeader);
			String alertTitle = Utils.constuctFieldBlankTitle(getActivity(),
					columnHeader);

			Utils.showAlertDialog(getFragmentManager(), DLG_ASSET_TYPE_EMPTY,
					alertTitle, alertMessage, 2);

			return false;
		} else {
			if (!isValidAssetTypeID()) {
				return false;
			}

		}

		if (!isValidManufacturer()) {
			return false;
		}

		if (!isValidVendor()) {
			return false;
		}

		return true;
	}
	
	private void showDuplicateAssetTypeIDAlert() {
		showDelayedDialog(new Runnable() {
			
			@Override
			public void run() {
				String title = getString("MOBILEASSET_PPC_ITEM_ALREADY_EXIST");
				String message = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ITEM_ID");
				Utils.showOkAlertDialog(getFragmentManager(),
						DLG_DUPLICATE_ASSET_TYPE, title, message);
				
			}
		});
	}
	
	private void showManufacturerAlert() {
		showDelayedDialog(new Runnable() {
			
			@Override
			public void run() {
				Utils.showYesNoAlertDialog(
						getActivity(),
						getFragmentManager(),
						DLG_NEW_MANUFACTURER,
						getString("MOBILEASSET_PPC_NEW_MANUFACTURER_TITLE"), 
						getString("MOBILEASSET_PPC_NEW_MFG"), 3);
				
			}
		});
	}
	
	
	private void showVendorAlert() {
		showDelayedDialog(new Runnable() {
			
			@Override
			public void run() {
				Utils.showYesNoAlertDialog(
						getActivity(),
						getFragmentManager(),
						DLG_NEW_VENDOR,
						getString("MOBILEASSET_PPC_NEW_SUPPLIER_TITLE"),
						getString("MOBILEASSET_PPC_INVALID_SUPPLIER_CREATE"),
						3);
				
			}
		});
	}
	
	/**
	 * An empty id is rejected without a dialog here, because isValidData raises the blank-field
	 * alert itself. An id already in "items" raises the duplicate alert.
	 */
	private boolean isValidAssetTypeID() {
		if (!TextUtils.isEmpty(assetTypeIdET.getText().toString().trim())) {
			boolean isExist = DBHandler.getInstance().doesExist("items",
					"item_number", assetTypeIdET.getText().toString().trim());

			if (isExist) {
				Log.d(TAG, "Already asset type exists");
				showDuplicateAssetTypeIDAlert();
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String[] getDialogIds() {

		// These are the nine dialog ids declared in this fragment.
		return new String[] { DLG_NEW_DEPR_CLASS, DLG_NEW_MANUFACTURER, DLG_ASSET_TYPE_EMPTY,
				DLG_DUPLICATE_ASSET_TYPE, DLG_NEW_VENDOR, DLG_MANUFACTURER_NOT_EXIST,
				DLG_VENDOR_NOT_EXIST, DLG_INPUT_DEPRECIATION, DLG_INPUT_CATEGORY};
	}
	
	private boolean isValidManufacturer() {
		if (!TextUtils.isEmpty(manufacturerET.getText().toString().trim())) { 				
			boolean mfgIDExist = DBHandler.getInstance().doesExist(
					"manufacturers", "manufacturer_name",
					manufacturerET.getText().toString().trim());

			// An unknown name returns false, so the save stops. With the privilege, the user is
			// offered to create it; on yes, insertManufacturer runs and a further save is needed.
			if (!mfgIDExist) {
				Logger.debug(TAG, "manufacturer not found");
				Privileges privileges = Model.getInstance()
						.getUserPrivileges();
				if (privileges.canAddNewManufacturer()) {
					showManufacturerAlert();
				} else {
					String fieldName = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_MFG");
					String alertTitle = Utils
							.constuctNotExistTitle(getActivity(), fieldName);
					showDelayedDialog(new Runnable() {
						
						@Override
						public void run() {
							Utils.showOkAlertDialog(getFragmentManager(),
									DLG_MANUFACTURER_NOT_EXIST,
									getString("MOBILEASSET_PPC_NOT_NEW_MANUFACTURER"),
									alertTitle);
							
						}
					});
				}
			}

			return mfgIDExist;
		} 
		
		return true;
	}

	@Override
	public void handlePositiveAction(String dialogId, DialogInterface dialog) {
		boolean isHandled = true;
		if (DLG_NEW_MANUFACTURER.equals(dialogId)) {
			// On success the field's focus is cleared. On failure the field is focused again after
			// 500 ms so the name can be corrected.
			boolean isInserted = insertManufacturer();
			if (isInserted) {
				manufacturerET.clearFocus();
			} else {
				requestFocus(manufacturerET, 500);
			}

		} else if (DLG_NEW_VENDOR.equals(dialogId)) {
			
			// Accepting a new vendor opens the supplier lookup screen with the typed number, and
			// its result fills the field through request code 10.
			requestFocus(vendorET, 500);
			startNewLookupActivity("suppliers");
			
		} else if (DLG_MANUFACTURER_NOT_EXIST.equals(dialogId)) {
			
			requestFocus(manufacturerET, 500);
			
		} else if (DLG_VENDOR_NOT_EXIST.equals(dialogId)) {
			
			requestFocus(vendorET, 500);
		} else if (DLG_DUPLICATE_ASSET_TYPE.equals(dialogId)) {
			requestFocus(assetTypeIdET, 500);
		} else if (DLG_ASSET_TYPE_EMPTY.equals(dialogId)) {
			requestFocus(assetTypeIdET, 500);
		} else {
			isHandled = false;
		}
		
		// Dialog ids not handled here are passed to the base class.
		if (!isHandled) {
			super.handlePositiveAction(dialogId, dialog);	
		}
		
	}

	@Override
	public void handleNegativeAction(String dialogId, DialogInterface dialog) {
		boolean isHandled = true;
		// Declining to create the record returns focus to its field so the text can be changed.
		if (DLG_NEW_MANUFACTURER.equals(dialogId)) {
			manufacturerET.requestFocus();
			
		} else if (DLG_NEW_VENDOR.equals(dialogId)) {
			vendorET.requestFocus();
			
		} else {
			isHandled = false;
		}
		
		if (!isHandled) {
			super.handleNegativeAction(dialogId, dialog);
		}
		
	}
	
	/**
	 * Works like isValidManufacturer but against supplier numbers, and uses the vendor privilege
	 * and dialogs.
	 */
	private boolean isValidVendor() {

		if (!TextUtils.isEmpty(vendorET.getText().toString().trim())) { 
		
			boolean isVendorIdExist = DBHandler.getInstance().doesExist(
					"suppliers", "supplier_number",
					vendorET.getText().toString().trim());

			if (!isVendorIdExist) {
				Logger.debug(TAG, "vendor not found");
				Privileges privileges = Model.getInstance()
						.getUserPrivileges();
				if (privileges.canAddNewVendor()) {
					showVendorAlert();
				} else {
					
					String fieldName = getString("MOBILEASSET_PPC_NEW_SUPPLIER_TITLE");
					String alertTitle = Utils
							.constuctNotExistTitle(getActivity(), fieldName);
					showDelayedDialog(new Runnable() {
						
						@Override
						public void run() {
							Utils.showOkAlertDialog(getFragmentManager(),
									DLG_VENDOR_NOT_EXIST,
									getString("MOBILEASSET_PPC_NOT_NEW_SUPPLIER"),
									alertTitle);
							
						}
					});
					
				}
			}

			return isVendorIdExist;
		}
		return true;
	}

	@Override
	public Object getFragmentData(Object key) {

		return null;
	}

	@Override
	public void clearScreen() {
		
	}
	
	/**
	 * Builds a lookup request from the tapped icon: the field to fill, the field to move to next,
	 * and the current text as the search term. It hands the request to handleLookup. Unknown views
	 * are logged and ignored.
	 */
	private class LookupClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int lookupId = v.getId();
			LookupEvent event = new LookupEvent();
			event.lookupId = lookupId;
			switch (lookupId) {
			case R.id.new_asset_type_manufacturer_lookup_image:
				event.lookupFieldIds = new int[]{manufacturerET.getId()};
				event.nextFieldId = modelET.getId();
				event.searchTerm = manufacturerET.getText().toString().trim();
				break;
			case R.id.new_asset_type_vendor_lookup_image:
				event.lookupFieldIds = new int[]{vendorET.getId()};
				event.nextFieldId = checkOutDaysET.getId();
				event.searchTerm = vendorET.getText().toString().trim();
				break;

			default:
				Logger.w(TAG, "Inavlid lookup id");
				return;
			}
			
			handleLookup(event);

		}

	}

	@Override
	public void focusPrimaryField() {
		requestFocus(assetTypeIdET, 500);
		showSoftKeyBoard(assetTypeIdET, 500);
	}

	// Collects scanner input on the spinners and selects the matching entry on Enter
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		Logger.debug(TAG, "onKey: ");
		// On a spinner, each key-down except Back is consumed and, except for EXTRA_KEY_CODE, its
		// character is buffered. The Enter key-down adds a newline that trim removes. For example,
		// scanning "AB" then Enter selects the entry "AB" on key-up.
		if (view == deprClassSpn || view == categorySpn) {
			if (keyCode == KeyEvent.KEYCODE_ENTER &&
					keyEvent.getAction() == KeyEvent.ACTION_UP) {
				selectSpinnerValue(view, scannedValue.toString().trim());
				// Clearing the buffer lets the next scan start a fresh value.
				scannedValue = null;
			} else if (keyCode != KeyEvent.KEYCODE_BACK &&
					keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (scannedValue == null) {
					scannedValue = new StringBuilder();
				}
				if (keyCode != EXTRA_KEY_CODE) {
					scannedValue.append((char) keyEvent.getUnicodeChar());
				}
				return true;
			}
		}
		return super.onKey(view, keyCode, keyEvent);
	}

	/**
	 * The scanned text must equal an entry exactly, including case. When nothing matches, the
	 * current selection is kept.
	 */
	private void selectSpinnerValue(View view, String barcode) {
		if (view == deprClassSpn) {
			if(barcode != null && deprClassList != null) {
				int index = deprClassList.indexOf(barcode);
				if (index >= 0) {
					deprClassSpn.setSelection(index);
				}
			}
		} else if (view == categorySpn) {
			if(barcode != null && categoryList != null) {
				int index = categoryList.indexOf(barcode);
				if (index >= 0) {
					categorySpn.setSelection(index);
				}
			}
		}
		
	}

}
