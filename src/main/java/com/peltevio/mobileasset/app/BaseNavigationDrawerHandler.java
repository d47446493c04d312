/*
 * Shared base for navigation-drawer controllers: it tracks the selected drawer row, stops a menu
 * switch while the current screen holds unsaved or unsigned work, builds the add, edit, check-in,
 * check-out and maintenance fragments, and turns upload and full-sync flags stored in
 * AppPreferences into prompts or an upload service start. The constructor hooks the handler to the
 * host's support FragmentManager and to the bus, so the drawer's context must be a
 * FragmentActivity and unregister must be called when the host goes away. The selection (position
 * plus adapter item id) is written through setDrawerSelection and setSelectedPosition, then read
 * by closeDrawer, clearData, hasSigned, isSameItem and onBackStackChanged. Subclasses decide how
 * the edit, search and refresh screens are shown.
 */
package com.peltevio.mobileasset.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.DiscardChangesEvent;
import com.peltevio.mobileasset.eventbus.MenuSelectionEvent;
import com.peltevio.mobileasset.eventbus.UploadEvent;
import com.peltevio.mobileasset.fragment.AddAssetFragment;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.CheckInFragment;
import com.peltevio.mobileasset.fragment.CheckOutFragment;
import com.peltevio.mobileasset.fragment.FragmentUtils;
import com.peltevio.mobileasset.fragment.GrantAuditFragment;
import com.peltevio.mobileasset.fragment.MaintenanceFragment;
import com.peltevio.mobileasset.fragment.SearchAssetFragment;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Privileges;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNavigationDrawerHandler implements NavDrawerHandler,
        FragmentManager.OnBackStackChangedListener
 {
    private   static final String          TAG = BaseNavigationDrawerHandler.class.getSimpleName();
    private   DrawerLayout                 drawerLayout;
    private   ListView                     drawerList;
    /**
     * -1 means no row selected yet; clearData relies on a negative value to skip its discard
     * checks.
     */
    private   int                          selectedPosition = -1;
    /**
     * Adapter item id of the selected row, kept beside the position because the checks below
     * compare ids, not positions.
     */
    private   int                          selectedItemId = -1;
    /**
     * Created with the handler object, so it binds to the Looper of the thread that builds this
     * handler.
     */
    private   Handler                      handler = new Handler();
    private   int                          assetId;
    private   EventBus                     eventBus;
    /**
     * Back-stack entry names, for use with removeBackstack to pop a whole edit or maintenance flow
     * by name.
     */
    public   static final String          STACK_EDIT_ASSET = "edit_asset_stack";
    public   static final String          STACK_MAINTENANCE = "maintenance_stack";

    public abstract void displayEditAssetFragment(AssetData data, boolean canExit);

    public abstract void displaySearchAssetFragment();

    public abstract void refreshFragment();

    /**
     * The fields are assigned before getFragmentManager runs, because that call reads the context
     * from drawerLayout.
     */
    public BaseNavigationDrawerHandler(DrawerLayout drawerLayout, ListView drawerList) {
        this.drawerLayout = drawerLayout;
        this.drawerList = drawerList;
        getFragmentManager().addOnBackStackChangedListener(this);
        eventBus = new EventBus();
        BusProvider.getBusInstance().register(eventBus);
    }

    /**
     * The host activity is destroyed: the handler's subscribers leave the bus.
     */
    public void unregister() {
        BusProvider.getBusInstance().unregister(eventBus);
    }

    public ListAdapter getDrawerListAdapter() {
        return drawerList.getAdapter();
    }

    public ListView getDrawerList() {return drawerList;}

    public DrawerLayout getDrawerLayout() {return drawerLayout;}

    public Context getContext() {return drawerLayout.getContext();}

    /**
     * Updates both the stored selection and the row's checked state; clearData uses it to put the
     * highlight back on the current row after a switch is refused.
     */
    public void setDrawerSelection(int position) {
        setSelectedPosition(position);
        drawerList.setItemChecked(position, true);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The id comes from the adapter, so position must be a valid row of the current adapter.
        selectedItemId = (int)getDrawerListAdapter().getItemId(selectedPosition);
    }

    public Handler getHandler() {return handler;}

    public void setHandler(Handler handler) {this.handler = handler;}

    /**
     * Decides which prompts to show when the drawer host resumes its work. With AutoUpload on, the
     * upload prompt appears only when AUTO_UPLOAD_RESULT (default 2) equals 3, and the upload
     * service starts whenever data is waiting, whatever that result. For example, AutoUpload true,
     * result 2 and pending data start the service with no prompt. With AutoUpload off, only the
     * prompt can appear. The full-sync prompt is checked on its own in both cases.
     */
    protected void handlePrompts() {
        AppPreferences prefs = AppPreferences.getInstance();

        boolean autoUpload = prefs.getBooleanSharedPreference("AutoUpload", false);
        if(autoUpload) {
            int uploadResult = prefs.getIntSharedPreferences("AUTO_UPLOAD_RESULT", 2);
            if(uploadResult == 3) {
                if( prefs.getBooleanSharedPreference("uploadPrompt", false)
                        && Utils.checkDataForUpload() ) {
                     showUploadPrompt();
                }
            }
            if(Utils.checkDataForUpload()) {
                startUploadService(true);
            }
        } else {
            if( prefs.getBooleanSharedPreference("uploadPrompt", false)
                    && Utils.checkDataForUpload() ) {
                 showUploadPrompt();
            }
        }

        if( prefs.getBooleanSharedPreference("fullSyncPrompt", false) ) {
             showFullSyncPrompt();
        }
    }

    @Override
    public int getSelectedPosition() {return selectedPosition;}

    @Override
    public int getSelectedItemId() {return selectedItemId;}

    public void closeDrawer() {
        closeDrawer(false);
    }

    /**
     * The drawer always closes; the check-out or check-in type dialog appears only when
     * checkoutDialog is true, the selected item id is 4 or 5, at least one fragment is active, and
     * the signature parameter is null, "no" or "ask" in any letter case.
     */
    public void closeDrawer(boolean checkoutDialog) {
        drawerLayout.closeDrawer(drawerList);

        if( (getSelectedItemId() == 4 || getSelectedItemId() == 5)
                && getActiveFragments().size() > 0) {
            String requireSign = Model.getInstance().getParams().getRequireSignature();
            if(requireSign == null || requireSign.toLowerCase().equals("no") || requireSign.toLowerCase().equals("ask")) {
                // Only the first active fragment decides which dialog is shown; any other fragment
                // type gets no dialog.
                BaseFragment fr = getActiveFragments().get(0);
                if(fr  instanceof CheckOutFragment && checkoutDialog) {
                    CheckOutFragment fragment = (CheckOutFragment)getActiveFragments().get(0);
                    fragment.showCheckoutTypeDialog(checkoutDialog);
                } else if(fr instanceof CheckInFragment && checkoutDialog) {
                    CheckInFragment fragment = (CheckInFragment)getActiveFragments().get(0);
                    fragment.showCheckoutTypeDialog(checkoutDialog);
                }
            }
        }
    }

    /**
     * Check that user didnt have changes in the current fragment
     * @param position selected menu item position
     * @return is user can select other fragment and discard current changes
     */
    public boolean clearData(int position) {
        Logger.debug(TAG, "clear data" + Model.getInstance().isSigned());
        ArrayList<BaseFragment> activeFragmentList = getActiveFragments();
        Logger.debug(TAG, "active fragments=" + activeFragmentList.size());
        // With no row selected yet, the active list is emptied, so the loop below runs zero times
        // and the switch is allowed.
        if(activeFragmentList.size() > 0 && selectedPosition < 0) {
            activeFragmentList.clear();
        }
        for(int i=0; i<activeFragmentList.size(); i++) {
            BaseFragment frg = activeFragmentList.get(i);
            // Each fragment gets its own event; if the user confirms the discard, its runnable
            // posts a MenuSelectionEvent for the target position so the switch is retried.
            final DiscardChangesEvent discardChangeEvent = new DiscardChangesEvent();
            discardChangeEvent.okRunnableTask = new Runnable() {

                @Override
                public void run() {
                    MenuSelectionEvent menuSelection = new MenuSelectionEvent();
                    menuSelection.drawerPosition = position;
                    BusProvider.getBusInstance().post(menuSelection);
                }
            };

            if( frg instanceof AddAssetFragment ) {
                Logger.debug(TAG, "Add asset clear");
                // The event is posted before the model is checked, so the fragment can react
                // first; if the model is still dirty afterwards, the highlight returns to the
                // current row and the switch is refused.
                BusProvider.getBusInstance().post(discardChangeEvent);

                if( Model.getInstance().isDirty() ) {
                    setDrawerSelection(selectedPosition);
                    return false;
                }
            }

            if( frg instanceof CheckOutFragment ) {
                BusProvider.getBusInstance().post(discardChangeEvent);

                // The switch is refused while a check-out holds at least one asset and no
                // signature has been taken; an empty asset list never blocks it.
                if( !Model.getInstance().isSigned()
                        && Model.getInstance().getAssetList().size() > 0) {
                    setDrawerSelection(selectedPosition);
                    return false;
                }
            }

            if( frg instanceof CheckInFragment ) {
                BusProvider.getBusInstance().post(discardChangeEvent);

                if( !Model.getInstance().isSigned()
                        && Model.getInstance().getAssetList().size() > 0) {
                    setDrawerSelection(selectedPosition);
                    return false;
                }
            }

            // The audit fragment handles its own clearing and never blocks the switch here.
            if(frg instanceof GrantAuditFragment) {
                ((GrantAuditFragment)frg).clearData(position);
            }

        }

        Logger.debug(TAG, "Returning true");
        return true;
    }

    /**
     * Returns false only when the selected item id is 4 or 5, the model is not signed, and at
     * least one asset is listed; every other case returns true.
     */
    protected boolean hasSigned(int position) {
        boolean ret = true;

        if(getSelectedItemId() == 4
                && !Model.getInstance().isSigned()
                && Model.getInstance().getAssetList().size() > 0) {
            ret = false;
        }

        if(getSelectedItemId() == 5
                && !Model.getInstance().isSigned()
                && Model.getInstance().getAssetList().size() > 0) {
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean isSameItem(int position) {
        boolean ret = false;
        // Compares adapter ids, not positions, so the same menu entry is still found after rows
        // move around.
        int menuId = (int)getDrawerListAdapter().getItemId(position);
        Logger.debug(TAG, "Drawer menu position = " + position + ", menu id = "+ menuId);
        if(getSelectedItemId() == menuId) {
            Logger.w(TAG, "Drawer item [" + menuId + "] is already selected");
            ret = true;
        }

        return  ret;
    }

    public AddAssetFragment getAddAssetFragment() {
        AddAssetFragment ret = new AddAssetFragment();
        AssetData data = new AssetData();
        Asset asset = new Asset();

        // The default site is filled in only when its id resolves to a non-empty site name;
        // otherwise the new asset starts with no site.
        int defaultSiteId = Model.getInstance().getParams().getDefaultSiteId();
        String siteName = DBHandler.getInstance().getSiteName(defaultSiteId);
        if(siteName != null && !siteName.equals("")) {
            asset.setSiteId(Integer.toString(defaultSiteId));
            asset.setSiteName(siteName);
        }

        data.setAsset(asset);
        ret.setData(data);
        Bundle bundle = new Bundle();
        // Operation 1 marks a new asset; getEditAssetFragment uses 2 for the same fragment class.
        bundle.putInt("asset_operation", 1);
        ret.setArguments(bundle);
        return ret;
    }

    public CheckOutFragment getCheckOutFragment() {
        return new CheckOutFragment();
    }

    public CheckOutFragment getCheckOutFragment(TabNavDrawerHandler handler) {
        return new CheckOutFragment();
    }

    public CheckInFragment getCheckInFragment() {
        return new CheckInFragment();
    }

    public MaintenanceFragment getMaintenanceFragment() {
        return new MaintenanceFragment();
    }

    /**
     * Changes the field access flags on the asset inside the given data, so the caller's AssetData
     * is modified and must already hold an asset.
     */
    public AddAssetFragment getEditAssetFragment(AssetData data) {
        Asset asset = data.getAsset();
        // privs and fields are paired by index: privilege i governs field i, so both arrays must
        // keep the same length and order.
        String privs[] = {  "edit_asset_type",
                "edit_customer",
                "edit_department",
                "edit_employee",
                "edit_location",
                "edit_manufacturer",
                "edit_site"};
        String fields[] = {  "item_number",
                "customer_id",
                "department_id",
                "employee_id",
                "location_id",
                "manufacturer_id",
                "site_id"};

        Privileges privileges = Model.getInstance().getUserPrivileges();
        for(int i=0; i<privs.length; i++) {
            // A missing privilege counts as false, giving READ; for example, edit_site true makes
            // site_id WRITE while edit_customer false leaves customer_id READ.
            if(privileges.getBooleanValue(privs[i], false)) {
                asset.setFieldAccess(fields[i], Constants.FieldAccess.WRITE);
            } else {
                asset.setFieldAccess(fields[i], Constants.FieldAccess.READ);
            }
        }

        // Set after the loop, so the asset tag is read-only whatever the user's privileges.
        asset.setFieldAccess("asset_tag", Constants.FieldAccess.READ);
        AddAssetFragment ret = new AddAssetFragment();
        ret.setData(data);
        Bundle bundle = new Bundle();
        bundle.putInt("asset_operation", 2);
        ret.setArguments(bundle);
        return ret;
    }

    /**
     * The boolean is sent under the same AUTO_UPLOAD_RESULT key that handlePrompts reads as an int
     * preference; the context must be an Activity for the cast to succeed.
     */
    protected void startUploadService(boolean autoUpload) {
        Context context = getContext();
        Intent intent= new Intent(context, UploadService.class);
        intent.putExtra("AUTO_UPLOAD_RESULT", autoUpload);
        ((Activity)context).startService(intent);
    }

    protected void removeBackstack(String backstack, int flags) {
        FragmentActivity fragmentActivity = (FragmentActivity) getContext();
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // popBackStack by name pops the entries above the named one; passing
        // FragmentManager.POP_BACK_STACK_INCLUSIVE also removes that entry.
        fragmentManager.popBackStack(backstack, flags);

    }

    protected FragmentManager getFragmentManager() {
        FragmentActivity fragmentActivity = (FragmentActivity) getContext();
        return fragmentActivity.getSupportFragmentManager();
    }

    protected int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    @Override
    public void onBackStackChanged () {
        // Only item id 2 is handled: once its back stack is empty, the shared active-fragment list
        // is rebuilt to hold just the first SearchAssetFragment found, and left empty if there is
        // none.
        if(selectedItemId == 2) {
            int stackCount = getFragmentManager().getBackStackEntryCount();
            Logger.debug(TAG, "backStackEntryCount = " + stackCount);
            Logger.i(TAG, "fragments size = " + getFragmentManager().getFragments().size());
            if (stackCount == 0) {
                ArrayList<BaseFragment> fragments = FragmentUtils.getInstance().getActiveFragments();
                fragments.clear();
                List<Fragment> list = getFragmentManager().getFragments();
                for (int i = 0; i < list.size(); i++) {
                    Fragment frg = list.get(i);
                    if (frg instanceof SearchAssetFragment) {
                        Logger.i(TAG, "Adding SearchAssetFragment");
                        fragments.add((BaseFragment) frg);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The flag is cleared before the dialog is shown, so the prompt does not appear again until
     * DatabaseMonitorService sets it on its next run.
     */
    public void showUploadPrompt() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setBooleanSharedPreference("uploadPrompt", false);

        BaseFragmentActivity bfa = (BaseFragmentActivity)getContext();
        bfa.showUploadPrompt();
    }

    /**
     * Clears the full-sync flag first so the prompt appears once for each time the monitor service
     * raises it.
     */
    public void showFullSyncPrompt() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setBooleanSharedPreference("fullSyncPrompt", false);

        BaseFragmentActivity bfa = (BaseFragmentActivity)getContext();
        bfa.showFullSyncPrompt();
    }

    /**
     * Otto subscriber kept as a private inner object so only its annotated method is registered on
     * the bus; it follows the AUTO_UPLOAD_RESULT 3 branch of handlePrompts for uploads that finish
     * while the screen is open.
     */
    private class EventBus {

        @Subscribe
        public void onUploadEvent(UploadEvent event) {
            if( event.type == 3 &&
                event.auto_upload ) {
                AppPreferences prefs = AppPreferences.getInstance();
                if( prefs.getBooleanSharedPreference("uploadPrompt", false)
                    && Utils.checkDataForUpload() ) {
                    showUploadPrompt();
                }
            }
        }

    }

}
