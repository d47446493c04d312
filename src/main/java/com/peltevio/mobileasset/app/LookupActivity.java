/*
 * Shows a lookup screen whose fragment depends on the kind of lookup passed in the intent. It also
 * routes barcode scans back to the focused field. A scan click records which field asked in a
 * ScanEvent kept in Model and opens the ZBar scanner. The scanner's result is posted on the event
 * bus as a ScanResultEvent tagged with that event. Any other activity result is passed to the
 * hosted fragment, including the new lookup screen opened from the add menu item.
 */
package com.peltevio.mobileasset.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.CustomLookupFragment;
import com.peltevio.mobileasset.fragment.GrantAssetLookupFragment;
import com.peltevio.mobileasset.fragment.LookupFragment;
import com.peltevio.mobileasset.model.Lookup;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;
import com.peltevio.mobileasset.view.PinView;

public class LookupActivity extends BaseFragmentActivity implements
		KeyboardDetectorLayout.OnScanClickListener {
	private static final String TAG = "LookupActivity";
	/**
	 * Used only to supply a window token for closing the soft keyboard.
	 */
	private ImageView barcodeImageView;
	/**
	 * Request code for NewLookupActivity; its result is forwarded to baseFragment by
	 * onActivityResult.
	 */
	private static final int NEW_LOOKUP_SCREEN = 10;
	private Lookup lookup = null;
    private BaseFragment baseFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookup);
		getActionBar().setDisplayHomeAsUpEnabled(true);

        // The whole set of intent extras becomes the fragment's arguments, so the fragment sees
        // the Lookup and the title too.
        Bundle bundle = new Bundle(getIntent().getExtras());
        lookup = (Lookup) bundle.getSerializable("Lookup");
        setTitle(bundle.getString("LookupTitle"));
		// Custom field lookups are checked before grant asset lookups; a null lookup, or any other
		// kind, gets the plain LookupFragment.
		if (null != lookup && lookup.isCustomFieldLookup()) {
			baseFragment = new CustomLookupFragment();
            baseFragment.setArguments(bundle);
        } else if (null != lookup && lookup.isGrantAssetLookup()) {
			baseFragment = new GrantAssetLookupFragment();
            baseFragment.setArguments(bundle);
		} else {
			baseFragment = new LookupFragment();
            baseFragment.setArguments(bundle);
		}

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		if (null != baseFragment) {
			trans.replace(R.id.content_frame, baseFragment);
			trans.commit();
		}

        KeyboardDetectorLayout keyboardDetectorLayout = (KeyboardDetectorLayout) findViewById(R.id.keyboard_detector_layout);
        keyboardDetectorLayout.setScanClickListener(this);
        barcodeImageView = (ImageView) findViewById(R.id.barcode_imageView);

        LinearLayout previous_next_layout = (LinearLayout) findViewById(R.id.previous_next_layout);
        // The previous and next buttons are hidden on this screen.
        previous_next_layout.setVisibility(View.GONE);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (null != lookup && lookup.hasCreatePermission()) {
            getMenuInflater().inflate(R.menu.lookup_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	break;
	        case R.id.action_add:
	        	Logger.v(TAG, "menu_add");
	            Intent intent = new Intent(this, NewLookupActivity.class);
	            Bundle args = new Bundle();
	            args.putString("LookupType", lookup.getTableName());
	            // Location lookups also pass the first where argument as SiteId to the new lookup
	            // screen.
	            if (lookup.getTableName().equals("locations")) {
	            	 args.putString("SiteId", lookup.getWhereArgs()[0]);
	            }

	            intent.putExtras(args);
	            startActivityForResult(intent, NEW_LOOKUP_SCREEN);
	            break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult called");
    	// On a successful scan the pending ScanEvent from Model is attached to the result and
    	// posted, then cleared. On cancel nothing is posted and the pending event stays in Model.
    	if (Constants.REQCODE_ZBAR_SCANNER == requestCode) {
	        if (resultCode == Activity.RESULT_OK) {
	            String result = data.getStringExtra("SCAN_RESULT");
	            Logger.debug(TAG, "scan result: " + result);
	    		ScanResultEvent scanResult = new ScanResultEvent();
	    		ScanEvent scanEvent = Model.getInstance().getScanEvent();
	    		scanResult.initiator = scanEvent.scanInitiator;
	    		scanResult.result = result;
	    		scanResult.scanEvent = scanEvent;
	    		BusProvider.getBusInstance().post(scanResult);
	    		Model.getInstance().setScanEvent(null);
	        }
    	} else {
            // Any other request code, such as NEW_LOOKUP_SCREEN, goes to the hosted fragment.
            baseFragment.onActivityResult(requestCode, resultCode, data);
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScanClick() {
        Utils.closeSoftKeyboard(this, barcodeImageView.getWindowToken());
        ScanEvent scanEvent = new ScanEvent();
        View currentFocusView = this.getCurrentFocus();
        if (null != currentFocusView) {
            ViewGroup parent = (ViewGroup) currentFocusView.getParent();
            // When the focused view sits inside a PinView or DCFView, the container's ID is used,
            // so the result is aimed at the whole compound field.
            if (null != parent && (parent instanceof PinView || parent instanceof DCFView)) {
                int parentId = parent.getId();
                Logger.debug(TAG, "parentId: " + parentId);
                scanEvent.fieldId = parentId;
            } else {
                scanEvent.fieldId = currentFocusView.getId();
            }
            scanEvent.nextFieldId = currentFocusView.getNextFocusDownId();
            // The fragment ID tags the event so the scan result can name the fragment that asked
            // for it.
            scanEvent.scanInitiator = baseFragment.getFragmentId();
            Model.getInstance().setScanEvent(scanEvent);
            Intent intent = new Intent(this, ZBarScannerActivity.class);
            startActivityForResult(intent, Constants.REQCODE_ZBAR_SCANNER);
        }
    }
}
