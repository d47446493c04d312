/*
 * Lookup screen for a new site. It inflates its layout, binds the site text field and labels the
 * save button with a localized string, then hands over to the base class. Of the lookup hooks it
 * overrides, validation and insertion return false, and the result data and fragment data return
 * null.
 */
package com.peltevio.mobileasset.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.peltevio.mobileasset.R;

public class NewSiteFragment extends NewLookupBaseFragment {

    EditText siteEtext;
    Button saveBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_site, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        siteEtext = (EditText) view.findViewById(R.id.site_etext);
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        // The label comes from a string key through the inherited getString(String), not from an
        // Android resource id.
        saveBtn.setText(getString("SAVE_BUTTON"));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean validateLookupData() {
        return false;
    }

    @Override
    public Intent getResultData() {
        return null;
    }

    @Override
    public boolean insertIntoDb() {
        return false;
    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    @Override
    public void clearScreen() {

    }
}
