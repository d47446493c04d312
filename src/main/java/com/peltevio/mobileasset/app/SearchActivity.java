/*
 * Hosts the asset search screen: a SearchFragment fills the content frame, and each text change in
 * the action bar's SearchView goes to whichever OnSearchQueryChangedListener has been set. A
 * barcode scan stores a ScanEvent in the Model, launches the scanner, and writes the result into
 * the SearchView's text field. If the options menu has not yet created that field, the result
 * waits in pendingScanResult until onCreateOptionsMenu. A private bus subscriber closes the screen
 * when an asset operation event arrives.
 */
package com.peltevio.mobileasset.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.callback.OnSearchQueryChangedListener;
import com.peltevio.mobileasset.eventbus.AssetOperationEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.SearchFragment;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;
import com.peltevio.mobileasset.view.PinView;

public class SearchActivity extends BaseFragmentActivity implements KeyboardDetectorLayout.OnScanClickListener {

	private ImageView barcodeImageView;
	/**
	 * Receives every query text change; while null, changes are dropped.
	 */
	private OnSearchQueryChangedListener queryChangedListener;
	/**
	 * Subscriber object registered in onCreate and unregistered in onDestroy, so bus events stop
	 * once the activity is gone.
	 */
	private EventBus eventBus;
	private static final String TAG = "SearchActivity";
	MenuItem searchMenuItem;
	SearchView searchView;
	TextView textView;
	/**
	 * Scan result that arrived before the search text field existed; onCreateOptionsMenu applies
	 * it and clears it.
	 */
	private String pendingScanResult;

	private BaseFragment baseFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		eventBus = new EventBus();
		BusProvider.getBusInstance().register(eventBus);
		ActionBar actionBar = getActionBar();

		loadFragment();

		actionBar.setDisplayHomeAsUpEnabled(true);
		barcodeImageView = (ImageView) findViewById(R.id.barcode_imageView);
		KeyboardDetectorLayout layout = (KeyboardDetectorLayout) findViewById(R.id.keyboard_detector_layout);
		layout.setScanClickListener(this);
		LinearLayout previousNextLayout = (LinearLayout) findViewById(R.id.previous_next_layout);
		// The previous/next bar is always hidden on this screen.
		previousNextLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		searchMenuItem = menu.findItem(R.id.actionbar_search);
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, the search collapses and the query is emptied without
				// submitting, so the next open starts blank.
				if (!hasFocus) {
					searchMenuItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}

		});
		// The SearchView's inner text field is looked up by its framework id name, so it can be
		// recoloured and receive scanned text.
		int searchImgId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		textView = (TextView) searchView.findViewById(searchImgId);
		textView.setTextColor(Color.WHITE);
		if (pendingScanResult != null) {
			textView.setText(pendingScanResult);
			pendingScanResult = null;
		}

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String s) {
				if (queryChangedListener != null) {
					queryChangedListener.onSearchQueryChanged(s);
				}

				// Returning false in both callbacks leaves the SearchView's default handling in
				// place.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				finish();

				break;
		}
		// Always reports the item as handled, so the superclass never sees menu selections.
		return true;
	}

	private void loadFragment() {
		// Each call creates a new SearchFragment and replaces whatever is in content_frame.
		baseFragment = new SearchFragment();

		String title = getString("MOBILEASSET_PPC_SEARCH_TITLE_ASSET");
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);

		if (baseFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, baseFragment);
			fragmentTransaction.commit();
		}
	}

	public OnSearchQueryChangedListener getQueryChangedListener() {
		return queryChangedListener;
	}

	public void setQueryChangedListener(OnSearchQueryChangedListener queryChangedListener) {
		this.queryChangedListener = queryChangedListener;
	}

	@Override
	protected void onDestroy() {
		BusProvider.getBusInstance().unregister(eventBus);
		super.onDestroy();
	}

	private class EventBus {
		@Subscribe
		public void onAssetOperationEvent(AssetOperationEvent event) {
			finish();
		}
	}

	@Override
	public void onScanClick() {
		Utils.closeSoftKeyboard(this, barcodeImageView.getWindowToken());
		ScanEvent scanEvent = new ScanEvent();

		View focusedView = getCurrentFocus();
		if (null != focusedView) {
			ViewGroup parent = (ViewGroup) focusedView.getParent();
			// Scans into a PIN or DCF view target the whole composite view
			if (parent != null && (parent instanceof PinView || parent instanceof DCFView)) {

				int parentId = parent.getId();
				Logger.debug(TAG, "parentId: " + parentId);
				scanEvent.fieldId = parentId;
			} else {
				scanEvent.fieldId = focusedView.getId();
			}
			scanEvent.nextFieldId = focusedView.getNextFocusDownId();
			// Records which fragment asked for the scan.
			scanEvent.scanInitiator = baseFragment.getFragmentId();

			// The request lives in the Model singleton; onActivityResult clears it once a result
			// arrives.
			Model.getInstance().setScanEvent(scanEvent);
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			startActivityForResult(intent, Constants.REQCODE_ZBAR_SCANNER);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Constants.REQCODE_ZBAR_SCANNER == requestCode && resultCode == Activity.RESULT_OK) {
			String result = intent.getStringExtra("SCAN_RESULT");
			Logger.debug(TAG, "scan result: " + result);			
			// The text field exists only after onCreateOptionsMenu has run; until then the result
			// is held in pendingScanResult.
			if (textView != null) {
				textView.setText(result);
			} else {
				pendingScanResult = result;
			}
			// Here the scanned text goes straight into the search field; no result event is posted
			// on the bus.
			Model.getInstance().setScanEvent(null);

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
