package com.peltevio.mobileasset.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.MenuListAdapter;
import com.peltevio.mobileasset.eventbus.AssetFoundEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.MenuSelectionEvent;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;

import java.util.ArrayList;

/**
 * Hosts the module screens behind the navigation drawer. A phone shows one pane (content_frame,
 * SPNavDrawerHandler), a tablet two (content_left / content_right, TabNavDrawerHandler). Opened
 * from Home with the extras "MenuPostion" (drawer position) and "LONG_CLICK". The scan icon of the
 * keyboard bar scans into the focused field of the active module screen.
 */
public class MenuActivity extends BaseFragmentActivity implements KeyboardDetectorLayout.OnScanClickListener {

	private static final String TAG = MenuActivity.class.getSimpleName();
	/**
	 * SearchActivity is started for a result so that AssetDetailActivity, which forwards its
	 * result through it, reaches the screen that started the search.
	 */
	static final int REQUEST_SEARCH = 20;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private BaseNavigationDrawerHandler navDrawerHandler;
	private EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in HomeActivity: without the model's menus (process restarted) the app starts over.
		if (Model.getInstance().getDrawerListItems() == null) {
			finish();
			Utils.restartApplication(this);
			return;
		}
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		setContentView(isTablet ? R.layout.activity_menu_tablet : R.layout.activity_menu);
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerList = findViewById(R.id.left_drawer);
		((KeyboardDetectorLayout) findViewById(R.id.keyboard_detector_layout)).setScanClickListener(this);
		drawerList.setAdapter(new MenuListAdapter<>(this, Model.getInstance().getDrawerListItems()));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				navDrawerHandler.onNavDrawerItemClicked(false, position);
			}
		});
		if (isTablet) {
			navDrawerHandler = new TabNavDrawerHandler(drawerLayout, drawerList);
		} else {
			navDrawerHandler = new SPNavDrawerHandler(drawerLayout, drawerList);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		eventBus = new EventBus();
		BusProvider.getBusInstance().register(eventBus);

		if (savedInstanceState == null) {
			// AssetDetailId comes when HomeActivity passes on a module chosen on an asset's
			// detail screen.
			navDrawerHandler.setAssetId(getIntent().getIntExtra("AssetDetailId", 0));
			navDrawerHandler.onNavDrawerItemClicked(getIntent().getBooleanExtra("LONG_CLICK", false),
					getIntent().getIntExtra("MenuPostion", 0));
		} else {
			// The screen chosen last in the drawer is opened again, not the one Home asked for.
			navDrawerHandler.onNavDrawerItemClicked(false, savedInstanceState.getInt("MenuPostion"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("MenuPostion", navDrawerHandler.getSelectedPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens and closes the drawer.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			return true;
		}
		return onActionBarItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The action bar items of Home and of this screen: search opens SearchActivity, settings
	 * opens the settings screen.
	 */
	static boolean onActionBarItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			activity.startActivityForResult(new Intent(activity, SearchActivity.class), REQUEST_SEARCH);
			return true;
		} else if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(activity, FixedConfigFragHolderActivity.class);
			intent.putExtra("framentId", Constants.FRAGMENT_SETTINGS);
			activity.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * A module chosen on an asset's detail screen (AssetDetailId, MenuPostion) opens with that
	 * asset. Camera/gallery (1, 2) and lookup (10, 11) results that the fragments started through
	 * this activity go on to the active fragments; upload results carry no data and stay here. A
	 * scanner result (101) is posted for the screen that asked (onScanClick).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG, "onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);
		if (requestCode == REQUEST_SEARCH) {
			if (resultCode == RESULT_OK && data != null) {
				navDrawerHandler.setAssetId(data.getIntExtra("AssetDetailId", 0));
				navDrawerHandler.onNavDrawerItemClicked(false, data.getIntExtra("MenuPostion", 0));
			}
		} else if (data != null
				&& (requestCode == Constants.REQCODE_GALLERY || requestCode == Constants.REQCODE_CAMERA
				|| requestCode == Constants.NEW_LOOKUP_SCREEN || requestCode == Constants.NEW_LOOKUP_SCREEN_FROM_ASSET_TYPE)) {
			for (BaseFragment fragment : new ArrayList<>(navDrawerHandler.getActiveFragments())) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == Constants.REQCODE_ZBAR_SCANNER && resultCode == RESULT_OK) {
			ScanEvent scanEvent = Model.getInstance().getScanEvent();
			ScanResultEvent scanResultEvent = new ScanResultEvent();
			scanResultEvent.initiator = scanEvent.scanInitiator;
			scanResultEvent.result = data.getStringExtra("SCAN_RESULT");
			scanResultEvent.scanEvent = scanEvent;
			BusProvider.getBusInstance().post(scanResultEvent);
			Model.getInstance().setScanEvent(null);
		}
	}

	/**
	 * The module screen (the left pane on a tablet) gets the scan: one that scans itself (Add and
	 * Edit Asset) takes the click, any other has its focused field recorded with its id as the
	 * initiator, and the scanner opens.
	 */
	@Override
	public void onScanClick() {
		BaseFragment fragment = navDrawerHandler.getActiveFragments().get(0);
		if (fragment instanceof KeyboardDetectorLayout.OnScanClickListener) {
			((KeyboardDetectorLayout.OnScanClickListener) fragment).onScanClick();
		} else {
			Utils.closeSoftKeyboard(this, drawerLayout.getWindowToken());
			Utils.postScanEvent(this, getCurrentFocus(), fragment);
		}
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate returned early for a restart.
		if (eventBus != null) {
			BusProvider.getBusInstance().unregister(eventBus);
			navDrawerHandler.unregister();
		}
		super.onDestroy();
	}

	private class EventBus {
		/**
		 * Posted when the user agreed to discard the changes of the screen being left.
		 */
		@Subscribe
		public void onMenuSelection(MenuSelectionEvent event) {
			navDrawerHandler.onNavDrawerItemClicked(false, event.drawerPosition);
		}

		/**
		 * The asset found on the search screen opens for editing; back returns to the search.
		 */
		@Subscribe
		public void onAssetFound(AssetFoundEvent event) {
			navDrawerHandler.displayEditAssetFragment(event.assetData, true);
		}
	}
}
