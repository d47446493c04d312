/*
 * Runs on a background thread to prepare the shared Model: it opens the database at the path
 * stored in preferences, loads the current user's privileges, labels and messages, and then builds
 * the drawer menu and the home screen menu. Both menus start from the same nine entries, which are
 * held as parallel arrays indexed in step. Each menu keeps only the entries whose key appears
 * among the user's privilege keys. Each filtered list is sorted by id and stored in the Model. The
 * optional listener is called last, on this thread, so a caller that updates the UI must switch
 * threads itself.
 */
package com.peltevio.mobileasset.model;

import android.content.Context;

import com.dorvidex.database.DatabaseManager;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Subclasses Thread so the loading work happens when start() is called; calling run() directly
 * would do all of it on the caller's thread.
 */
public class ModelInitializer extends Thread {
    private static final String TAG = "ModelInitializer";

    /**
     * Entry i belongs with resources[i], the other icon arrays at i, menuIds[i] and
     * homeListValues[i], so all of these arrays must keep the same order and length.
     */
    private static final int[] normalDrawerIcons = {
            R.drawable.ic_drawer_add,
            R.drawable.ic_drawer_edit,
            R.drawable.ic_drawer_move,
            R.drawable.ic_drawer_checkout,
            R.drawable.ic_drawer_checkin,
            R.drawable.ic_drawer_dispose,
            R.drawable.ic_drawer_audit,
            R.drawable.ic_drawer_grant,
            R.drawable.ic_drawer_maintanance
    };

    private static final int[] activeDrawerIcons = {
            R.drawable.ic_drawer_add_active,
            R.drawable.ic_drawer_edit_active,
            R.drawable.ic_drawer_move_active,
            R.drawable.ic_drawer_checkout_active,
            R.drawable.ic_drawer_checkin_active,
            R.drawable.ic_drawer_dispose_active,
            R.drawable.ic_drawer_audit_active,
            R.drawable.ic_drawer_grant_active,
            R.drawable.ic_drawer_maintanance_active
    };

    private static final int[] normalHomeIcons = {
            R.drawable.ic_home_add,
            R.drawable.ic_home_edit,
            R.drawable.ic_home_move,
            R.drawable.ic_home_checkout,
            R.drawable.ic_home_checkin,
            R.drawable.ic_home_dispose,
            R.drawable.ic_home_audit,
            R.drawable.ic_home_grant,
            R.drawable.ic_home_maintenance
    };

    private static final int[] activeHomeIcons = {
            R.drawable.ic_home_add_active,
            R.drawable.ic_home_edit_active,
            R.drawable.ic_home_move_active,
            R.drawable.ic_home_checkout_active,
            R.drawable.ic_home_checkin_active,
            R.drawable.ic_home_dispose_active,
            R.drawable.ic_home_audit_active,
            R.drawable.ic_home_grant_active,
            R.drawable.ic_home_maintenance_active
    };

    /**
     * Drawer ids run from 1 to 9 in array order, so sorting by id after filtering restores this
     * fixed order.
     */
    private static final int[] menuIds = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * The key at index i selects the items built from index i of the other arrays; "grant_audit"
     * is also the key the audit linking rule looks up.
     */
    private static final String[] homeListValues = {
            Privileges.ADD_NEW_ASSET,
            Privileges.EDIT_ASSET,
            Privileges.MOVE,
            Privileges.CHECKOUT,
            Privileges.CHECKIN,
            Privileges.DISPOSE,
            Privileges.AUDIT,
            "grant_audit",
            "maint"
    };

    /**
     * Used here only to look up the item names.
     */
    private Context context;
    /**
     * Optional; when it is null, run() finishes without notifying anyone.
     */
    private ModelInitListener modelInitListener;

    public ModelInitializer(Context context) {
        this.context = context;
    }

    /**
     * The database must be opened first, because every DBHandler query below reads from it. The
     * Model must already hold Params, since getParams() is dereferenced without a null check as
     * soon as a privilege key matches a menu entry.
     */
    @Override
    public void run() {

        // Initializes database
        DatabaseManager.getInstance().init(AppPreferences.getInstance().getStringSharedPreference("DatabasePath"));

        // get user permission
        Privileges previlegesForCurrentUser = DBHandler.getInstance().getPrevilegesForCurrentUser();

        // update model
        Model model = Model.getInstance();
        model.setUserPrivileges(previlegesForCurrentUser);
        // The label and message maps in the Model are replaced with whatever DBHandler returns.
        DBHandler dbHandler = DBHandler.getInstance();
        // update labels from db
        model.setLabelMap(dbHandler.getLabelsMap());
        // update messages from db
        model.setMessageMap(dbHandler.getMessageMap());

        // privilege keys of the current user
        Set<String> userPrivileges = previlegesForCurrentUser.getDictionary().keySet();
        // Logs the count followed by the set, so two keys print as something like "2[audit,
        // move]".
        Logger.debug(TAG, "userPrivileges = " + userPrivileges.size() + userPrivileges);

        // resource name key list
        String[] resources = {
                "new_asset_10200",
                "edit_asset_10200",
                "move_10200",
                "check_out_10200",
                "check_in_10200",
                "dispose_10200",
                "audit_10200",
                "funding_audit_10200",
                "maintenance_10200"
        };

        // resource names
        List<String> drawerItemNames = new ArrayList<String>();
        // Each resource key is turned into a display name through Utils.getString. The resulting
        // list size then sets how many drawer and home items are built.
        for (int index = 0; index < resources.length; index++) {
            drawerItemNames.add(Utils.getString(context, resources[index]));
        }
        // create drawer items
        List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
        // Builds one DrawerItem per name, taking its id and both icons from the same index. If a
        // parallel array were shorter than resources, this loop would throw
        // ArrayIndexOutOfBoundsException.
        for (int index = 0; index < drawerItemNames.size(); index++) {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.setId(menuIds[index]);
            drawerItem.setName(drawerItemNames.get(index));
            drawerItem.setIconDrawableId(normalDrawerIcons[index]);
            drawerItem.setActiveIconDrawableId(activeDrawerIcons[index]);
            drawerItem.setActiveIconBackgroundId(drawerItem.getActiveIconBackgroundId());
            drawerItem.setActiveRowBackgroundId(drawerItem.getActiveRowBackgroundId());
            drawerItem.setNormalRowBackgroundId(drawerItem.getNormalRowBackgroundId());
            drawerItems.add(drawerItem);
        }

        // Create drawer item map
        HashMap<String, DrawerItem> drawerItemMap = new HashMap<String, DrawerItem>();
        // Each item instance is placed in the map exactly once, so the contains checks below can
        // find the same instance again when it has already been added.
        for (int index = 0; index < homeListValues.length; index++) {
            drawerItemMap.put(homeListValues[index], drawerItems.get(index));
        }

        // create drawer list items
        ArrayList<DrawerItem> drawerListItems = new ArrayList<DrawerItem>();
        // check permissions and add drawer list items
        for (String key : userPrivileges) {
            // An item is added when its key is present among the user's privilege keys; privilege
            // keys with no menu entry are ignored.
            if (drawerItemMap.containsKey(key)) {
                // Skips an item that is already listed, which happens when grant_audit was added
                // earlier by the linking rule and then comes up again as its own key.
                if (!drawerListItems.contains(drawerItemMap.get(key))) {
                    drawerListItems.add(drawerItemMap.get(key));

                    // Read again for each added item, although only its value when the key is
                    // audit has any effect.
                    int linkingOn = Model.getInstance().getParams().getLinkingOn();
                    Logger.debug(TAG, "linkingOn: " + linkingOn);
                    // if linking is on, the "audit" privilege also grants "grant_audit"
                    if (key.equals(Privileges.AUDIT) && linkingOn == 1) {
                        // With keys {audit, move} and linking_on 1, the list gets move (id 3),
                        // audit (7) and grant_audit (8). With linking_on 0, grant_audit appears
                        // only if the user also holds that key.
                        DrawerItem grantAuditDrawerItem = drawerItemMap.get("grant_audit");
                        if (!drawerListItems.contains(grantAuditDrawerItem)) {
                            drawerListItems.add(grantAuditDrawerItem);
                        }
                    }
                }
            }
        }

        // The order of the key set is not relied on; sorting by id puts the items back in array
        // order, so ids 7, 3, 8 become 3, 7, 8.
        sortListWithId(drawerListItems);
        // update model
        model.setDrawerListItems(drawerListItems);

        //--------------- Home Items ----------------

        // create home items
        List<HomeItem> homeItems = new ArrayList<HomeItem>();
        // Home items reuse the same names and icons by index, but their id is the index itself (0
        // to 8), one less than the matching drawer item's id.
        for (int index = 0; index < drawerItemNames.size(); index++) {
            HomeItem homeItem = new HomeItem();
            homeItem.setId(index);
            homeItem.setName(drawerItemNames.get(index));
            homeItem.setIconDrawableId(normalHomeIcons[index]);
            homeItem.setActiveIconDrawableId(activeHomeIcons[index]);
            homeItem.setActiveIconBackgroundId(homeItem.getActiveIconBackgroundId());
            homeItem.setActiveRowBackgroundId(homeItem.getActiveRowBackgroundId());
            homeItem.setNormalRowBackgroundId(homeItem.getNormalRowBackgroundId());
            homeItems.add(homeItem);
        }

        // Create home item map
        HashMap<String, HomeItem> homeItemMap = new HashMap<String, HomeItem>();
        // The home map pairs keys to items by index, in the same way as the drawer map.
        for (int index = 0; index < homeListValues.length; index++) {
            homeItemMap.put(homeListValues[index], homeItems.get(index));
        }

        // create home list items
        ArrayList<HomeItem> homeListItems = new ArrayList<HomeItem>();
        // check permissions and add home list items
        for (String key : userPrivileges) {
            // Applies the same key filter, duplicate check and audit linking rule as the drawer
            // list, this time to the home items.
            if (homeItemMap.containsKey(key)) {
                if (!homeListItems.contains(homeItemMap.get(key))) {
                    homeListItems.add(homeItemMap.get(key));

                    int linkingOn = Model.getInstance().getParams().getLinkingOn();
                    Logger.debug(TAG, "linkingOn: " + linkingOn);
                    if (key.equals(Privileges.AUDIT) && linkingOn == 1) {
                        HomeItem grantAuditDrawerItem = homeItemMap.get("grant_audit");
                        if (!homeListItems.contains(grantAuditDrawerItem)) {
                            homeListItems.add(grantAuditDrawerItem);
                        }
                    }
                }
            }
        }

        // Sorts home items by their 0-based ids so they follow array order.
        sortListWithId(homeListItems);
        // update model
        model.setHomeListItems(homeListItems);

        // Fires only after both menu lists are stored in the Model, and it runs on this background
        // thread.
        if (modelInitListener != null) {
            modelInitListener.onModelInitCompleted();
        }
    }

    /**
     * Sorts the given list in place by ascending id and returns that same list. The argument is
     * cast unchecked, so it must be an ArrayList whose elements are MenuListItem instances;
     * otherwise a ClassCastException is thrown at the cast or on the first comparison.
     * Collections.sort is stable, so items with equal ids keep their relative order.
     */
    public static ArrayList<MenuListItem> sortListWithId(Object val) {
        ArrayList<MenuListItem> _list = (ArrayList<MenuListItem>) val;
        Collections.sort(_list, new Comparator<MenuListItem>() {
            @Override
            public int compare(MenuListItem l, MenuListItem r) {
                // Compares with < and > instead of subtracting, so ids near the int limits cannot
                // overflow and give the wrong sign.
                int idl = l.getId();
                int idr = r.getId();
                if (idl < idr)
                    return -1;
                if (idl > idr) {
                    return 1;
                }
                return 0;
            }
        });
        return _list;
    }

    /**
     * Set this before start(); a listener set after run() has passed its last step is never
     * called.
     */
    public void setModelInitListener(ModelInitListener initListener) {
        this.modelInitListener = initListener;
    }

    /**
     * Callback signalling that the privileges, labels, messages and both menu lists are now in the
     * Model.
     */
    public interface ModelInitListener {
        public void onModelInitCompleted();
    }
}
