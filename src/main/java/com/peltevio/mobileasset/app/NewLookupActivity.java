/*
 * Shows one "create new lookup value" screen, picked by the "LookupType" intent extra, and relays
 * barcode scans back to it. onCreate chooses the fragment and action-bar title on a fresh start,
 * or reads the title and the re-attached fragment back after recreation. onScanClick stores a
 * ScanEvent describing the focused field in the Model singleton and launches the scanner.
 * onActivityResult later reads that stored event, wraps it with the scanned text in a
 * ScanResultEvent posted on the bus, and clears it. So a scan must start in onScanClick before a
 * result can be matched.
 */
package com.peltevio.mobileasset.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.FindAssetFragment;
import com.peltevio.mobileasset.fragment.NewAssetTypeFragment;
import com.peltevio.mobileasset.fragment.NewCustomerFragment;
import com.peltevio.mobileasset.fragment.NewDepartmentFragment;
import com.peltevio.mobileasset.fragment.NewEmployeeFragment;
import com.peltevio.mobileasset.fragment.NewLocationFragment;
import com.peltevio.mobileasset.fragment.NewMaintenanceTypeFragment;
import com.peltevio.mobileasset.fragment.NewValueFragment;
import com.peltevio.mobileasset.fragment.NewVendorFragment;
import com.peltevio.mobileasset.fragment.ScheduleFragment;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;
import com.peltevio.mobileasset.view.PinView;

public class NewLookupActivity extends BaseFragmentActivity implements KeyboardDetectorLayout.OnScanClickListener {

	private ImageView barcodeImageView;
	private static final String TAG = "NewLookupActivity";
	/**
	 * Fragment currently in content_frame; its fragment id is sent as the scan initiator so
	 * subscribers know which screen asked for the scan.
	 */
	BaseFragment baseFragment = null;
	/**
	 * Kept in a field so onSaveInstanceState can save it and onCreate can restore it after
	 * recreation.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_lookup);
		KeyboardDetectorLayout layout = (KeyboardDetectorLayout) findViewById(R.id.keyboard_detector_layout);
		layout.setScanClickListener(this);
		barcodeImageView = (ImageView) findViewById(R.id.barcode_imageView);

		final LinearLayout previousNextLayout = (LinearLayout) findViewById(R.id.previous_next_layout);

		// On recreation the fragment manager restores the shown fragment itself, so the title, the
		// shown fragment and the bar visibility are read back and no new fragment is added.
		boolean restoreState = savedInstanceState != null;

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Fresh start: the lookup type string picks both fragment and title; a missing or
		// unmatched type leaves baseFragment null, and no fragment is added.
		if (!restoreState) {
			String lookupType = null;
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				lookupType = bundle.getString("LookupType");
			}
			if (lookupType != null) {
				if (lookupType.equals("items")) {
					baseFragment = new NewAssetTypeFragment();
					title = getString("MOBILEASSET_PPC_NEW_ASSET_TYPE_TITLE");

				} else if (lookupType.equals("suppliers")) {
					baseFragment = new NewVendorFragment();
					title = getString("MOBILEASSET_PPC_NEW_SUPPLIER_TITLE");

				} else if (lookupType.equals("locations")) {
					baseFragment = new NewLocationFragment();
					title = getString("MOBILEASSET_PPC_NEW_LOCATION_TITLE");
					// The previous/next bar visibility is not saved, so the restore branch below
					// repeats this check for "locations" and "new_value_lookup".
					previousNextLayout.setVisibility(View.GONE);

				} else if (lookupType.equals("departments")) {
					baseFragment = new NewDepartmentFragment();
					title = getString("MOBILEASSET_PPC_NEW_DEPARTMENT_TITLE");

				} else if (lookupType.equals("employees")) {
					baseFragment = new NewEmployeeFragment();
					title = getString("MOBILEASSET_PPC_NEW_EMPLOYEE_TITLE");

				} else if (lookupType.equals("customers")) {
					baseFragment = new NewCustomerFragment();
					title = getString("MOBILEASSET_PPC_NEW_CUSTOMER_TITLE");

				} else if (lookupType.equals("new_value_lookup")) {
					baseFragment = new NewValueFragment();
					// The title comes from the caller's extras, under the same key that
					// onSaveInstanceState uses.
					title = bundle.getString("new_lookup_screen_title");
					previousNextLayout.setVisibility(View.GONE);

				} else if (lookupType.equals("schedule"))
				{
					baseFragment = new ScheduleFragment();
					title = "Schedule";
				} else if (lookupType.equals("pictureintent"))
				{
					
					title = "Maintenance";
				}
				
				else if (lookupType.equals("assets")) {
					baseFragment = new FindAssetFragment();
					title = getString("MOBILEASSET_PPC_AUDIT_TITLE");

				} else if (lookupType.equals("maintenance_types")) {
					baseFragment = new NewMaintenanceTypeFragment();
					title = getString("MOBILEASSET_PPC_MAINTENANCE_LBL_NEWMAINTTYPE_TITLE");

				}

				if (baseFragment != null) {
					// The caller's whole extras bundle becomes the fragment arguments, so the
					// fragment sees every value the launching screen passed.
					baseFragment.setArguments(bundle);
				}
			}
			if (baseFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, baseFragment);
				fragmentTransaction.commit();
			}
		} else {
			title = savedInstanceState.getString("new_lookup_screen_title");
			// The fragment manager has already re-attached the fragment, so it is looked up rather
			// than created, keeping onScanClick able to read its id.
			baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			String lookupType = getIntent().getStringExtra("LookupType");
			if ("locations".equals(lookupType) || "new_value_lookup".equals(lookupType)) {
				previousNextLayout.setVisibility(View.GONE);
			}
		}
		actionBar.setTitle(title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate's restore branch.
		outState.putString("new_lookup_screen_title", title);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the activity shows an options menu with no
		// items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				// Up/home simply closes this screen; the item is still passed on to the
				// superclass.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.debug(TAG, "onActivityResult called");
		if (Constants.REQCODE_ZBAR_SCANNER == requestCode && resultCode == Activity.RESULT_OK) {
			String result = intent.getStringExtra("SCAN_RESULT");
			Logger.debug(TAG, "scan result: " + result);
			ScanResultEvent scanResultEvent = new ScanResultEvent();
			// This is the event onScanClick stored before launching the scanner; attaching it
			// tells subscribers which fragment and field the result belongs to.
			ScanEvent scanEvent = Model.getInstance().getScanEvent();
			scanResultEvent.initiator = scanEvent.scanInitiator;
			scanResultEvent.result = result;
			scanResultEvent.scanEvent = scanEvent;
			BusProvider.getBusInstance().post(scanResultEvent);
			// Cleared after posting so a later result cannot be paired with this stale request.
			Model.getInstance().setScanEvent(null);

		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onScanClick() {
		Utils.closeSoftKeyboard(this, barcodeImageView.getWindowToken());
		ScanEvent scanEvent = new ScanEvent();

		// With no focused view there is no target field, so no scan is started.
		View focusedView = getCurrentFocus();
		if (null != focusedView) {
			// When the focused child sits inside a PinView or DCFView, the composite parent's id
			// is used instead of the inner field's.
			ViewGroup parent = (ViewGroup) focusedView.getParent();
			// Scans into a PIN or DCF view target the whole composite view
			if (parent != null && (parent instanceof PinView || parent instanceof DCFView)) {

				int parentId = parent.getId();
				Logger.debug(TAG, "parentId: " + parentId);
				scanEvent.fieldId = parentId;
			} else {
				scanEvent.fieldId = focusedView.getId();
			}
			// Lets the receiver move focus to the next field after filling this one.
			scanEvent.nextFieldId = focusedView.getNextFocusDownId();
			scanEvent.scanInitiator = baseFragment.getFragmentId();

			// The request is kept in the Model singleton, not in the scanner intent;
			// onActivityResult reads it back from there.
			Model.getInstance().setScanEvent(scanEvent);
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			startActivityForResult(intent, Constants.REQCODE_ZBAR_SCANNER);
		}
	}
}
