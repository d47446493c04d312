/*
 * Drives the navigation drawer: a tapped item's adapter id is mapped to a fragment, which replaces
 * content_frame. The active-fragment list in FragmentUtils is shared state: it is cleared before
 * each switch, and replaceFragment adds the fragment being shown. A pending asset id or a forced
 * refresh makes the screen rebuild even when the same item is tapped. Each rebuild resets the
 * asset id and the model's dirty flag.
 */
package com.peltevio.mobileasset.app;

import android.os.Bundle;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.AddAssetFragment;
import com.peltevio.mobileasset.fragment.AuditFragment;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.DisposeFragment;
import com.peltevio.mobileasset.fragment.FragmentUtils;
import com.peltevio.mobileasset.fragment.GrantAuditFragment;
import com.peltevio.mobileasset.fragment.MoveFragment;
import com.peltevio.mobileasset.fragment.SearchAssetFragment;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;

public class SPNavDrawerHandler extends BaseNavigationDrawerHandler {

	private static final String TAG = "SPNavDrawerHandler";
	/**
	 * True only while refreshFragment runs, forcing the click handler to rebuild the current item.
	 */
	private boolean needToRefresh = false;

	public SPNavDrawerHandler(DrawerLayout drawerLayout, ListView navListView) {
		super(drawerLayout, navListView);
	}

	@Override
	public void onNavDrawerItemClicked(boolean fromFrgamentRefresh, int position) {
		if (hasSigned(position)) {
			handlePrompts();
		}
		// Rebuild only for a different item whose data may be cleared, a forced refresh, or a
		// pending asset id. Example: tapping the current item with asset id 0 and no refresh only
		// closes the drawer.
		if ((!isSameItem(position) && clearData(position)) || needToRefresh || getAssetId() != 0) {
			// When item 2 is currently selected, entries pushed under "edit_asset_stack" are
			// removed before switching away.
			if (getSelectedItemId() == 2) {
				removeBackstack("edit_asset_stack", 1);
			}
			PinStorage.getInstance().clear();
			setDrawerSelection(position);
			closeDrawer();
			FragmentUtils.getInstance().getActiveFragments().clear();
			// The switch uses the adapter's item id, not the list position.
			int drawerItemId = (int) getDrawerListAdapter().getItemId(position);
			BaseFragment baseFragment = null;
			Bundle bundle = new Bundle();
			// The caller's flag is handed to the new fragment under "LONG_CLICK".
			bundle.putBoolean("LONG_CLICK", fromFrgamentRefresh);
			if (getAssetId() != 0) {
				bundle.putInt("AssetDetailId", getAssetId());
			}
			switch (drawerItemId) {
				case 1 :
					baseFragment = getAddAssetFragment();
					// The add-asset fragment receives no arguments; nulling the bundle skips
					// setArguments below.
					bundle = null;
					break;

				case 3 :
					baseFragment = new MoveFragment();
					break;
				case 4 :
					baseFragment = getCheckOutFragment();
					break;
				case 5 :
					baseFragment = getCheckInFragment();
					break;
				case 6 :
					baseFragment = new DisposeFragment();
					break;
				case 7 :
					baseFragment = new AuditFragment();
					break;
				case 8 :
					baseFragment = new GrantAuditFragment();
					break;
				case 9 :
					baseFragment = getMaintenanceFragment();
					break;
				// Item 2 shows its own fragment, the edit screen for a pending asset or else the
				// search screen, so baseFragment stays null and the replace below is skipped.
				case 2 :
					if (getAssetId() != 0) {
						Asset asset = DBHandler.getInstance().getAsset(getAssetId());
						AssetData assetData = Utils.getAssetData(getContext(), asset.getAssetTag());
						displayEditAssetFragment(assetData, false);
						break;
					} else
						displaySearchAssetFragment();
			}
			if (baseFragment != null) {
				if (bundle != null) {
					baseFragment.setArguments(bundle);
				}
				replaceFragment(baseFragment, false, null);
			}
			// Asset id reset so the next tap is not forced through the rebuild condition again.
			setAssetId(0);
			Model.getInstance().setDirty(false);
		} else {
			closeDrawer(fromFrgamentRefresh);
		}

	}

	@Override
	public void splitContentFrame(int drawerItemId) {
	}

	@Override
	public ArrayList<BaseFragment> getActiveFragments() {
		return FragmentUtils.getInstance().getActiveFragments();
	}

	@Override
	public void displayEditAssetFragment(AssetData assetDetails, boolean isPush) {
		AddAssetFragment fragment = getEditAssetFragment(assetDetails);
		FragmentUtils.getInstance().getActiveFragments().clear();
		// With isPush true the transaction is stacked under "edit_asset_stack", the name
		// onNavDrawerItemClicked removes when leaving item 2.
		replaceFragment(fragment, isPush, "edit_asset_stack");
	}

	@Override
	public void displaySearchAssetFragment() {
		SearchAssetFragment mFragment = new SearchAssetFragment();
		FragmentUtils.getInstance().getActiveFragments().clear();
		replaceFragment(mFragment, false, null);
	}

	/**
	 * Records the fragment as active and shows it in the content frame,
	 * optionally adding the transaction to the back stack.
	 */
	private void replaceFragment(BaseFragment fragment, boolean addToBackstack, String backStackName) {
		FragmentUtils.getInstance().getActiveFragments().add(fragment);
		// The drawer's context is cast to FragmentActivity to reach its support fragment manager.
		FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);

		if (addToBackstack) {
			fragmentTransaction.addToBackStack(backStackName);
		}
		fragmentTransaction.commit();
	}

	@Override
	public boolean isSameItem(int position) {
		return super.isSameItem(position);
	}

	@Override
	public void refreshFragment() {
		// Setting the flag makes the click on the already-selected position pass the rebuild
		// check, even though isSameItem is true; it is reset right after.
		needToRefresh = true;
		onNavDrawerItemClicked(false, getSelectedPosition());
		needToRefresh = false;
	}

}
