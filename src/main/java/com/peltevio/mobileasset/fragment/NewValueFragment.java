/*
 * Lookup screen that collects one free-text value for a field whose display name arrives as the
 * "field_name" argument. That name labels the input with a leading asterisk, is kept across
 * recreation through the saved state, and goes into the blank-field dialog. validateLookupData
 * rejects input that is only whitespace. getResultData returns the text under "new_value", with
 * result_code set to RESULT_OK. insertIntoDb writes nothing and reports true.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DBLocalizedTextView;

public class NewValueFragment extends NewLookupBaseFragment{

    private static final String TAG = NewValueFragment.class.getSimpleName();

    private String fieldName;
    private EditText newValueEtext;
    private DBLocalizedTextView newValueText;

    private View rootView;
    private static final String DLG_EMPTY_DATA = "dlg_empty_data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so the name from the first creation
        // survives recreation; if neither holds it, fieldName stays null.
        if(savedInstanceState != null) {
            fieldName = savedInstanceState.getString("field_name");
        } else {
            Bundle params = getArguments();
            if(params != null) {
                fieldName = params.getString("field_name");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_value, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        newValueEtext = (EditText) view.findViewById(R.id.new_value_etext);
        newValueText = (DBLocalizedTextView) view.findViewById(R.id.new_value_text);

        // With a null fieldName, string concatenation makes the label read "* null".
        newValueText.setText("* " + fieldName);

        // Posting on the label's queue runs Utils.moveCursorToEnd 500 ms after the views are
        // bound.
        newValueText.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.moveCursorToEnd(getActivity());
            }
        }, 500);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean insertIntoDb() {
        // Nothing is stored here; the value reaches the caller only through getResultData.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("field_name", fieldName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void clearScreen() {
        newValueEtext.setText("");
    }

    @Override
    public boolean validateLookupData() {
        String value = newValueEtext.getText().toString();
        boolean valid;
        // Only this check trims: "  abc " passes and is returned unchanged, spaces included, by
        // getResultData.
        if(TextUtils.isEmpty(value.trim())) {
            valid = false;
            final String message = Utils.constuctFieldBlankMessage(getActivity(), fieldName);
            final String dialogTitle = Utils.constuctFieldBlankTitle(getActivity(), fieldName);
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    // DLG_EMPTY_DATA is not handled in this class, so any positive action on it is
                    // left to the base class.
                    Utils.showOkAlertDialog(getFragmentManager(), DLG_EMPTY_DATA, message, dialogTitle);
                }
            });
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public Intent getResultData() {
        Intent dataIntent = new Intent();

        dataIntent.putExtra("result_code", Activity.RESULT_OK);
        dataIntent.putExtra("new_value", newValueEtext.getText().toString());
        return dataIntent;
    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    @Override
    public String getFragmentId() {
        return TAG;
    }

    @Override
    public void focusPrimaryField() {
        requestFocus(newValueEtext,  500L);
        showSoftKeyBoard(newValueEtext, 500L);
    }
}
