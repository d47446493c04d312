/*
 * Form for adding a supplier with a number and a name; the number may be filled in beforehand from
 * the "SupplierNumber" argument. Save checks that both trimmed fields are filled, then that no
 * supplier already has that number, and shows an alert for whichever check fails first. A supplier
 * that passes gets an id one below the table minimum, a random GUID and sync status 1, and is
 * inserted as a single row. On success the activity finishes with RESULT_OK and an intent carrying
 * the lookup type, number and id; a failed insert is only logged.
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
import com.peltevio.mobileasset.model.Supplier;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.UUID;

public class NewVendorFragment extends FormFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = NewVendorFragment.class.getSimpleName();

    private EditText vendorNumberET;
    private EditText vendorNameET;
    private Button saveBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_vendor, null);
        Bundle bundle = getArguments();
        String vendorNumber = "";
        // With no arguments the field is set to "", while a bundle that lacks the key yields null,
        // which skips both the fill-in and the cursor move.
        if (bundle != null) {
            vendorNumber = bundle.getString("SupplierNumber");
        }
        vendorNumberET = (EditText) rootView.findViewById(R.id.new_vendor_number_edittext);
        vendorNameET = (EditText) rootView.findViewById(R.id.new_vendor_name_edittext);
        if(vendorNumber != null) {
            vendorNumberET.setText(vendorNumber);
            // Utils.moveCursorToEnd runs 500 ms later, once the filled-in text is in place.
            vendorNumberET.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.moveCursorToEnd(getActivity());
                }
            }, 500);
        }
        saveBtn = (Button) rootView.findViewById(R.id.new_vendor_save_btn);
        saveBtn.setText(getString("SAVE_BUTTON"));
        saveBtn.setOnClickListener(this);
        saveBtn.setOnFocusChangeListener(this);
        return rootView;
    }

    @Override
    public void clearScreen() {

    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    @Override
    public void onClick(View view) {
        // The number is read before the view check, but only saveBtn leads to any action.
        String vendorNumber = vendorNumberET.getText().toString().trim();
        if (view == saveBtn) {
            String vendorName = vendorNameET.getText().toString().trim();
            // The number is checked before the name, so if both are empty only the number message
            // appears.
            if (TextUtils.isEmpty(vendorNumber)) {
                Utils.showOkAlertDialog(getFragmentManager(), "", getString("MOBILEASSET_PPC_SUPPLIER_NUMBER_BLANK"));
            } else if (TextUtils.isEmpty(vendorName)) {
                String fieldBlankMsg = getString("MOBILEASSET_PPC_ASSET_REQUIRED_FIELD_NEED_FILLED");
                // The "{0}" placeholder in the localized template is replaced with the localized
                // vendor name column header.
                fieldBlankMsg = fieldBlankMsg.replace("{0}", getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_VENDOR_NAME"));
                Utils.showOkAlertDialog(getFragmentManager(), "", fieldBlankMsg);
            } else {
                boolean insertSuccess;
                // isValidVendor shows its own alert when the number is taken, so a false result
                // needs nothing more here.
                if (isValidVendor(vendorNumber)) {
                    Supplier supplier = new Supplier();
                    DBHandler dbHandler = DBHandler.getInstance();
                    // Same id scheme as maintenance types: a table minimum of -2 gives the new
                    // supplier -3.
                    supplier.setSupplierId(dbHandler.getMinId("suppliers", "supplier_id") - 1);
                    supplier.setSupplierName(vendorName);
                    supplier.setSupplierNumber(vendorNumber);
                    supplier.setSyncStatus(1);
                    supplier.setGuid(UUID.randomUUID().toString());

                    InsertQuery insertQuery = new InsertQuery();
                    insertQuery.setTableName("suppliers");
                    insertQuery.setValuesHash(supplier.getDictionary());
                    DBHelper dbHelper = new DBHelper();
                    // One InsertQuery built from the supplier's dictionary, run through
                    // DBHelper.insertRecord with no explicit transaction.
                    insertSuccess = dbHelper.insertRecord(insertQuery);
                    if (insertSuccess) {
                        Bundle result = new Bundle();
                        result.putString("LookupType", "suppliers");
                        result.putString("SupplierNumber", supplier.getSupplierNumber());
                        // The id travels as a string; -3 becomes "-3".
                        result.putString("SupplierId", supplier.getSupplierId() + "");
                        Intent intent = new Intent();
                        intent.putExtras(result);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        Logger.e(TAG, "Supplier insert failed");
                        Logger.e(TAG, "Supplier: " + supplier.getDictionary());
                    }
                }
            }
        }
    }

    private boolean isValidVendor(String vendorNumber) {
        DBHandler dbHandler = DBHandler.getInstance();
        // Exact match on the trimmed number against supplier_number; supplier names may repeat.
        if (dbHandler.doesExist("suppliers", "supplier_number", vendorNumber)) {
            Utils.showOkAlertDialog(getFragmentManager(), "", getString("MOBILEASSET_PPC_SUPPLIER_ALREADY_EXIST"));
            return false;
        }
        return true;
    }

    @Override
    public String getFragmentId() {
        return TAG;
    }

    @Override
    public void focusPrimaryField() {
        requestFocus(vendorNumberET,  500L);
        showSoftKeyBoard(vendorNumberET, 500L);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // As in the maintenance form, giving the save button focus runs the same path as tapping
        // it.
        if (hasFocus) {
            if (v == saveBtn) {
                saveBtn.performClick();
            }
        }

    }
}
