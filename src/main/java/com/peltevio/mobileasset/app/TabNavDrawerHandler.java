/*
 * Routes navigation drawer selections to a two-pane layout, placing a left fragment in
 * content_left and an optional right fragment in content_right. The widths come from a per-menu
 * weight table in ContentProperty. onNavDrawerItemClicked first decides whether a rebuild is
 * needed, then sets the pane weights through splitContentFrame and builds the fragments for the
 * clicked menu id. It passes the shared args bundle (pending asset id and long-click flag),
 * replaces or empties each pane, and records the shown fragments in FragmentUtils' shared active
 * list. An inner bus subscriber re-splits the panes on RemoveFragmentEvent and opens the
 * maintenance picture screen on PictureUpdateEvent. It stays registered from the constructor until
 * unregister is called.
 */
package com.peltevio.mobileasset.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.PictureUpdateEvent;
import com.peltevio.mobileasset.eventbus.RemoveFragmentEvent;
import com.peltevio.mobileasset.fragment.AddAssetFragment;
import com.peltevio.mobileasset.fragment.AuditFragment;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.CheckoutSummaryFragment;
import com.peltevio.mobileasset.fragment.DisposeFragment;
import com.peltevio.mobileasset.fragment.FragmentUtils;
import com.peltevio.mobileasset.fragment.GrantAuditFragment;
import com.peltevio.mobileasset.fragment.MaintenanceFragment;
import com.peltevio.mobileasset.fragment.MoveFragment;
import com.peltevio.mobileasset.fragment.PictureFragment;
import com.peltevio.mobileasset.fragment.SearchAssetFragment;
import com.peltevio.mobileasset.fragment.SummaryFragment;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabNavDrawerHandler extends BaseNavigationDrawerHandler {
	static final private String TAG = "TabNavDrawerHandler";
	/**
	 * Set only by refreshFragment around its call, so that a click on the already selected item
	 * still rebuilds the screen.
	 */
	boolean needToRefresh = false;
	/**
	 * Shared between clicks and read again by displayDisposeFragment, so its contents depend on
	 * the last click's handling; it may be nulled or replaced there.
	 */
	Bundle args = new Bundle();
	/**
	 * Keyed by drawer menu id 1 to 9 and rebuilt on every splitContentFrame call, because the
	 * checkout type can change the weights for menus 4 and 5.
	 */
	private HashMap<Integer, ContentProperty> contentPropertyMap = new HashMap<Integer, TabNavDrawerHandler.ContentProperty>();
	private EventBus eventBus;

	/**
	 * Both panes' fragments from the latest click; reset to null before each rebuild so a case
	 * that sets neither skips the placement loop.
	 */
	BaseFragment leftFragment = null;
	BaseFragment rightFragment = null;

	public TabNavDrawerHandler(DrawerLayout drawerLayout, ListView listView) {
		super(drawerLayout, listView);

		// Fills the weight table once up front from the stored checkout type.
		calculateContentProperty(-1);
		eventBus = new EventBus();
		// The inner subscriber object is what gets registered, so the handler itself never
		// receives bus events directly.
		BusProvider.getBusInstance().register(eventBus);
	}

	@Override
	public void unregister() {
		super.unregister();
		BusProvider.getBusInstance().unregister(eventBus);
	}

	static class ContentProperty {
		float leftFragmeWeight;
		float rightFragmeWeight;
	}

	/**
	 * Overwrites the entry for each menu id with its left and right weights. For example, menu 1
	 * gets 0.7 and 0.3, while menu 4 with checkout type 0 gets 1 and 0, collapsing the right pane.
	 */
	private void calculateContentProperty(int checkoutType) {
		// -1 means: read the stored checkout type
		if (checkoutType == -1) {
			checkoutType = AppPreferences.getInstance().getIntSharedPreferences("CheckoutType", -1);
		}

		// These three arrays are parallel: index i of each weight array belongs to menuIds[i].
		int[] menuIds = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		float[] leftFragmeWeightArr = new float[] { 0.7f, 1f, 1f, 0.7f, 0.7f, 1f, 1f, 1f, 1f };
		float[] rightFragmeWeightArr = new float[] { 0.3f, 0f, 0f, 0.3f, 0.3f, 0f, 0f, 0f, 0f };
		for (int i = 0; i < menuIds.length; ++i) {
			ContentProperty cProp = new ContentProperty();
			cProp.leftFragmeWeight = leftFragmeWeightArr[i];
			cProp.rightFragmeWeight = rightFragmeWeightArr[i];

			// check out / check in take the whole width for checkout type 0
			if ((menuIds[i] == 4 || menuIds[i] == 5) && checkoutType == 0) {
				cProp.leftFragmeWeight = 1f;
				cProp.rightFragmeWeight = 0f;
			}
			contentPropertyMap.put(menuIds[i], cProp);
		}
	}

	@Override
	/**
	 * @Overrides to handle item click
	 */
	public void onNavDrawerItemClicked(boolean fromBroadcast, int position) {
		// Prompts are handled before the early-return check below, so they run even when the
		// screen is not rebuilt.
		if (hasSigned(position)) {
			handlePrompts();
		}
		// Returns when the same item is clicked or clearData refuses. clearData is only called for
		// a different item, because of the short-circuit. A forced refresh, a pending asset id or
		// a broadcast click still goes on to rebuild.
		if ((isSameItem(position) || !clearData(position)) && !needToRefresh && (getAssetId() == 0) && !fromBroadcast) {
			return;
		}

		// Checked before setDrawerSelection runs, so this cleanup acts on the selection held on
		// entry.
		int menuId = getSelectedItemId();
		if (menuId == 2) {
			// The listener is detached while the edit stack is popped, so the pop does not trigger
			// it. It gets one manual call, and is then re-attached after 200 ms.
			getFragmentManager().removeOnBackStackChangedListener(this);
			onBackStackChanged();
			removeBackstack("edit_asset_stack", 1);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getFragmentManager().addOnBackStackChangedListener(TabNavDrawerHandler.this);
				}
			}, 200);
		} else if (menuId == 9) {
			popMaintenanceStack();
		}

		PinStorage.getInstance().clear();

		// The clicked row's id, not the earlier selection, drives the pane weights and the switch
		// below.
		int drawerMenuId = (int) getDrawerListAdapter().getItemId(position);

		Logger.debug(TAG, "Drawer menu position = " + position + ", menu id = " + drawerMenuId);

		// A pending asset id is passed as AssetDetailId; otherwise a fresh bundle replaces args so
		// an old id is not carried over.
		if (getAssetId() != 0) {
			if (args == null) {
				args = new Bundle();
			}
			args.putInt("AssetDetailId", getAssetId());
		} else {
			args = null;
		}
		if (args == null) {
			args = new Bundle();
		}
		// LONG_CLICK records whether this click arrived from a broadcast.
		args.putBoolean("LONG_CLICK", fromBroadcast);

		setDrawerSelection(position);

		FragmentUtils.getInstance().getActiveFragments().clear();

		leftFragment = null;
		rightFragment = null;

		// Weights are applied before any fragment is placed, so new fragments attach into panes
		// that already have their width.
		splitContentFrame(position);

		switch (drawerMenuId) {
		case 1: {

			leftFragment = getAddAssetFragment();
			rightFragment = getSummaryFragment(1, false);
			rightFragment.setRetainInstance(true);
			// Nulling args means the add-asset fragment receives no arguments from this method.
			args = null;
			break;
		}
		case 2: {
			// Cases 2 and 6 place their fragments themselves and leave both fields null. They
			// therefore end at the null check below after the asset id is cleared, and the dirty
			// flag is not reset.
			if (getAssetId() != 0) {
				Asset assetDetail = DBHandler.getInstance().getAsset(getAssetId());
				AssetData ad = Utils.getAssetData(getContext(), assetDetail.getAssetTag());
				displayEditAssetFragment(ad, false);
			} else {
				displaySearchAssetFragment();
			}
			break;
		}
		case 3: {
			leftFragment = new MoveFragment();
			break;
		}
		case 4:{
			leftFragment = getCheckOutFragment();
			rightFragment = getCheckoutSummaryFragment(4, true);
			break;
		}
		case 5:{
			leftFragment = getCheckInFragment();

			rightFragment = getCheckoutSummaryFragment(5, true);

			break;
		}
		case 6: {
			displayDisposeFragment();
			break;
		}
		case 7: {
			leftFragment = new AuditFragment();
			break;
		}
		case 8: {
			leftFragment = new GrantAuditFragment();
			break;
		}
		case 9: {
			leftFragment = getMaintenanceFragment();
			break;
		}
		default:

			break;
		}

		// Only the left fragment receives args; right fragments carry their own bundles built by
		// the summary helpers.
		if (leftFragment != null && args != null) {
			leftFragment.setArguments(args);
		}

		// The pending asset id is consumed by a single click.
		setAssetId(0);

		if (leftFragment == null && rightFragment == null) {
			Logger.w(TAG, "left and right fragments are null");
			return;
		}

		BaseFragment[] fragments = new BaseFragment[] { leftFragment, rightFragment };
		int[] contentId = new int[] { R.id.content_left, R.id.content_right };

		// A pane without a fragment has its current fragment removed, so a screen from an earlier
		// menu does not linger there.
		for (int i = 0; i < fragments.length; ++i) {
			if (fragments[i] != null) {
				FragmentUtils.getInstance().getActiveFragments().add(fragments[i]);

				setFragment(fragments[i], contentId[i], false, null);
			} else {
				removeFragment(contentId[i], getContext());
			}
		}


		// The model is marked clean once the new screen is in place.
		Model.getInstance().setDirty(false);
	}

	/**
	 * Replaces whatever occupies the container, tagging the new fragment with its getFragmentId,
	 * and adds the change to the back stack only when asked.
	 */
	private void setFragment(BaseFragment fragment, int container, boolean addToBackStack, String backstackTag) {
		FragmentManager fragmentMgr = ((FragmentActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction fragmentTrans = fragmentMgr.beginTransaction();
		fragmentTrans.replace(container, fragment, fragment.getFragmentId());
		if (addToBackStack) {
			fragmentTrans.addToBackStack(backstackTag);
		}
		fragmentTrans.commit();
	}

	private BaseFragment getSummaryFragment(int type, boolean showSignatureDialog) {
		BaseFragment summaryFragment = new SummaryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("summaryType", type);
		bundle.putBoolean("Signature", showSignatureDialog);
		summaryFragment.setArguments(bundle);
		return summaryFragment;
	}

	/**
	 * Same bundle keys as getSummaryFragment, but builds a CheckoutSummaryFragment; summaryType
	 * carries the menu id (4 or 5).
	 */
	private BaseFragment getCheckoutSummaryFragment(int type, boolean showSignatureDialog) {
		BaseFragment summaryFragment = new CheckoutSummaryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("summaryType", type);
		bundle.putBoolean("Signature", showSignatureDialog);
		summaryFragment.setArguments(bundle);
		return summaryFragment;
	}

	/**
	 * Static so that callers with only a Context can clear a pane; the context must be a
	 * FragmentActivity or the cast fails.
	 */
	public static void removeFragment(int contentId, Context context) {
		final FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(contentId);
		if (fragment != null) {
			fragmentManager.beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * Changes the weight on each view's existing LayoutParams in place. Each view must sit in a
	 * LinearLayout, and the two arrays are matched by index.
	 */
	private void splitContentArea(int[] contentId, float[] weight) {
		Activity activity = (Activity) getContext();
		for (int i = 0; i < contentId.length; ++i) {
			View view = activity.findViewById(contentId[i]);
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParam.weight = weight[i];
		}
	}

	@Override
	public ArrayList<BaseFragment> getActiveFragments() {
		return FragmentUtils.getInstance().getActiveFragments();
	}


	@Override
	public void splitContentFrame(int position) {
		splitContentFrame(position, -1);
	}
    /**
     * A checkoutType of -1 reads the stored value; any other value overrides it, such as the
     * contentId from a RemoveFragmentEvent.
     */
    public void splitContentFrame(int position, int checkoutType) {
        calculateContentProperty(checkoutType);

        int menuId = (int) getDrawerListAdapter().getItemId(position);
        ContentProperty contentProp = contentPropertyMap.get(menuId);
        // Occurs when the clicked row's id is outside 1 to 9, in which case the pane weights are
        // left unchanged.
        if (contentProp == null) {
            Logger.w(TAG, "contentProperty is null");
            return;
        }

        float[] weightArr = new float[] { contentProp.leftFragmeWeight, contentProp.rightFragmeWeight };

        int[] contents = new int[] { R.id.content_left, R.id.content_right };

        splitContentArea(contents, weightArr);
    }
    @Override
    public void displayEditAssetFragment(AssetData ad, boolean addToBackStack) {
        FragmentUtils.getInstance().getActiveFragments().clear();
        AddAssetFragment edit = getEditAssetFragment(ad);
        FragmentUtils.getInstance().getActiveFragments().add(edit);

        if (addToBackStack) {
            setFragment(edit, R.id.content_left, true, "edit_asset_stack");
        } else {
            setFragment(edit, R.id.content_left, false, null);
        }
        removeFragment(R.id.content_right, getContext());
    }
    /**
     * The picture screen goes on "maintenance_stack", so Back or popMaintenanceStack returns to
     * the maintenance screen.
     */
    public void displayMaintenancePictureFragment() {
        FragmentUtils.getInstance().getActiveFragments().clear();
        PictureFragment picFrag = new PictureFragment();
        picFrag.setRetainInstance(true);

        Bundle args = new Bundle();
        args.putString("formType", "maint");
        picFrag.setArguments(args);

        FragmentUtils.getInstance().getActiveFragments().add(picFrag);
        setFragment(picFrag, R.id.content_left, true, "maintenance_stack");
        removeFragment(R.id.content_right, getContext());
    }
	public void popMaintenanceStack() {
		removeBackstack("maintenance_stack", 1);
	}

	@Override
	public void displaySearchAssetFragment() {
		FragmentUtils.getInstance().getActiveFragments().clear();
		// searchAssetFragment is not a class variable, so this always
		// creates a new instance
		SearchAssetFragment searchAssetFragment = new SearchAssetFragment();
		FragmentUtils.getInstance().getActiveFragments().add(searchAssetFragment);

		setFragment(searchAssetFragment, R.id.content_left, false, null);
		removeFragment(R.id.content_right, getContext());
	}

	public void displayDisposeFragment() {
		FragmentUtils.getInstance().getActiveFragments().clear();
		DisposeFragment disposeFragment = new DisposeFragment();
		FragmentUtils.getInstance().getActiveFragments().add(disposeFragment);
		setFragment(disposeFragment, R.id.content_left, false, null);
		removeFragment(R.id.content_right, getContext());

		// Gives the dispose screen the shared args from the current click, which holds LONG_CLICK
		// and possibly AssetDetailId.
		disposeFragment.setArguments(args);
	}

	@Override
	public boolean isSameItem(int position) {
		return super.isSameItem(position);
	}

	@Override
	public void refreshFragment() {
		// Forces onNavDrawerItemClicked past its early return, then clears the flag.
		needToRefresh = true;
		onNavDrawerItemClicked(false, this.getSelectedPosition());
		needToRefresh = false;
	}

	@Override
	public void onBackStackChanged() {
		// Only the maintenance menu gets special handling. When its stack empties, the active list
		// is rebuilt to hold just the first MaintenanceFragment the manager holds.
		if (getSelectedItemId() != 9) {
			super.onBackStackChanged();
		} else {
			int count = getFragmentManager().getBackStackEntryCount();
			Logger.debug(TAG, "backStackEntryCount = " + count);
			Logger.i(TAG, "fragments size = " + getFragmentManager().getFragments().size());
			if (count == 0) {
				ArrayList<BaseFragment> fragments = FragmentUtils.getInstance().getActiveFragments();
				fragments.clear();
				List<Fragment> list = getFragmentManager().getFragments();

				for (int i = 0; i < list.size(); ++i) {
					Fragment fragment = list.get(i);
					if (fragment instanceof MaintenanceFragment) {
						Logger.i(TAG, "Adding MaintenanceFragment");
						fragments.add((BaseFragment) fragment);
						break;
					}
				}
			}
		}
	}

	private class EventBus {
		@Subscribe
		public void onRemoveFragment(RemoveFragmentEvent event) {
			// Reuses the event's contentId as the checkout type when recomputing weights for the
			// current selection.
			splitContentFrame(TabNavDrawerHandler.this.getSelectedPosition(), event.contentId);
		}

		/**
		 * Posted by the maintenance screen's Picture button on a tablet.
		 */
		@Subscribe
		public void onPictureUpdate(PictureUpdateEvent event) {
			displayMaintenancePictureFragment();
		}
	}
}
