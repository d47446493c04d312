/*
 * Search screen for finding and opening assets. The user fills a site field, a location field and
 * an asset tag field, and each is checked against the local database through DBHandler. Enter on a
 * valid location fills the list with that location's assets. A valid asset tag, a scanned tag, a
 * lookup pick or a list tap becomes an AssetFoundEvent posted on the shared bus. Resolved database
 * ids live in each pin view's R.id.db_value tag, and the three dialog flags keep an error dialog
 * from queueing twice until its OK is handled. Because the instance is retained, onDestroyView
 * saves those ids and fillData puts them back on the new views.
 */
package com.peltevio.mobileasset.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.AssetFoundEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;
import com.peltevio.mobileasset.view.SearchAssetListView;

import java.util.ArrayList;

/**
 * Fragment for maintain asset screen - Search Asset
 */

public class SearchAssetFragment extends FormFragment implements
        SearchAssetListView.AssetClickListener,
        EditTextPinView.EditTextFocusChangeListener,
        EditTextPinView.PinTextChangeListener {

    /**
     * Used as the log tag and also as the scan initiator that onScanEvent accepts, so scans
     * started for other screens are ignored here.
     */
    private static final String TAG = "SearchAssetFragment";

    /**
     * The first three ids are returned by getDialogIds and matched in handlePositiveAction to
     * reset the matching showing flag; DLG_NO_ASSET is not in that list, so the no-assets dialog
     * has no flag.
     */
    private static final String DIALOG_ASSET_TAG = "Dialog_Asset_Tag";
    private static final String DIALOG_SITE = "Dialog_Site";
    private static final String DIALOG_LOCATION = "Dialog_Location";
    protected static final String DLG_NO_ASSET = "No Assets";

    private EditTextPinView sitePinView;
    private EditTextPinView assetTagPinView;
    private EditTextPinView locationPinView;
    private SearchAssetListView assetListView;

    DBHelper dbHelper;

    /**
     * These three hold the db_value tags copied out in onDestroyView, and fillData writes them
     * back onto the views created for the same retained instance.
     */
    private String siteId;
    private String assetId;
    private String locationId;

    /**
     * Holds the assets on show; displayList replaces it with the query result, which may be null,
     * so the other users of this field check for null.
     */
    ArrayList<Asset> assetList = new ArrayList<Asset>();

    /**
     * Each flag is set when its error dialog is queued and cleared in handlePositiveAction; while
     * it is set, focus loss and Enter both return early instead of showing the same dialog again.
     */
    private boolean siteDialogShowing;
    private boolean locationDialogShowing;
    private boolean assettagDialogShowing;
    /**
     * Loaded once in onCreate and passed to every doesAssetExist call, so tag checks and scans are
     * limited to the sites this user can reach.
     */
    private ArrayList<Integer> userSiteIds;
    private boolean userHasAllSiteAccess;
    private EventBus eventBus = new EventBus();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so scan results are received for
        // the whole life of the retained instance, not only while a view exists.
        BusProvider.getBusInstance().register(eventBus);
        // Keeping the instance across configuration changes is what lets the saved id fields and
        // assetList survive until fillData and onViewCreated reuse them.
        setRetainInstance(true);
        DBHandler handler = DBHandler.getInstance();
        userSiteIds = handler.getUserSiteIds();
        userHasAllSiteAccess = handler.hasUserAllSiteAccess(userSiteIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_search_asset, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(TAG, "onViewCreated");

        assetTagPinView = view.findViewById(R.id.asset_tag_pin_view);
        sitePinView = view.findViewById(R.id.site_pin_view);
        locationPinView = view.findViewById(R.id.location_pin_view);
        assetListView = view.findViewById(R.id.asset_listview);
        dbHelper = new DBHelper();
        // On a recreated view this shows the list kept by the retained instance, and on first
        // creation it shows the empty list.
        assetListView.updateListView(assetList);
        // Location stays disabled until a site resolves; updateDefaultSiteId, checkSite or a site
        // text change enables it.
        locationPinView.setEnable(false);

        assetTagPinView.setImeOption(EditorInfo.IME_ACTION_SEARCH);
        locationPinView.setImeOption(EditorInfo.IME_ACTION_SEARCH);

        // Runs before fillData is posted, so a saved site id, when present, later overwrites the
        // default id set here.
        updateDefaultSiteId();

        PinLookupClickListenerImpl pinLookupClickListener = new PinLookupClickListenerImpl();
        assetTagPinView.setPinLookupClickListener(pinLookupClickListener);
        sitePinView.setPinLookupClickListener(pinLookupClickListener);
        locationPinView.setPinLookupClickListener(pinLookupClickListener);

        assetTagPinView.setEditTextFocusChangeListener(this);
        sitePinView.setEditTextFocusChangeListener(this);
        locationPinView.setEditTextFocusChangeListener(this);
        assetTagPinView.setPinTextChangeListener(this);
        sitePinView.setPinTextChangeListener(this);
        // List taps arrive in onAssetClick and go straight to editAsset without the isValidTag
        // check.
        assetListView.setChildItemClickListener(this);
        // The same key listener serves asset tag and location; the site field gets no Enter
        // handling.
        PinKeyListenerImpl pinKeyListener = new PinKeyListenerImpl();
        assetTagPinView.setPinKeyListener(pinKeyListener);
        locationPinView.setPinKeyListener(pinKeyListener);
        // Returning false leaves the search action unconsumed, so Enter is left to the key
        // listeners.
        assetTagPinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }

        });

        // Runs after onViewCreated has returned, when the views are wired and the default site is
        // set, and then restores any ids saved by onDestroyView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fillData();
            }
        }, 200);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        // Attached here rather than in onViewCreated; handleLookupResult detaches it and
        // reattaches it around the base lookup handling.
        locationPinView.setPinTextChangeListener(this);
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void clearScreen() {
        Logger.debug(TAG, "clearScreen called");
        assetTagPinView.clearField();
        sitePinView.clearField();
        locationPinView.clearField();
        // Tags are reset to an empty string, not null, so isValidLocation skips its null-only
        // checkSite call, while the location lookup's null-or-empty test still runs checkSite.
        assetTagPinView.setTag(R.id.db_value, "");
        sitePinView.setTag(R.id.db_value, "");
        locationPinView.setTag(R.id.db_value, "");
        assetListView.removeAllViews();
        if (assetList != null) {
            assetList.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering scans
        // to a destroyed fragment.
        BusProvider.getBusInstance().unregister(eventBus);
    }

    @Override
    public String[] getDialogIds() {
        return new String[]{DIALOG_ASSET_TAG, DIALOG_SITE, DIALOG_LOCATION};
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {

        // Clearing the flag lets the next failed check of that field show its dialog again.
        if (dialogId.equals(DIALOG_ASSET_TAG)) {
            assettagDialogShowing = false;
        }

        if (dialogId.equals(DIALOG_SITE)) {
            siteDialogShowing = false;
        }

        if (dialogId.equals(DIALOG_LOCATION)) {
            locationDialogShowing = false;
        }
    }

    @Override
    protected void handleLookupResult(LookupResultEvent lookupResultEvent) {

        boolean superCalled = false;

        switch (lookupResultEvent.lookupId) {
            case R.id.asset_tag_pin_view:
                // The location listener is detached while the base class fills the fields, so a
                // location text change does not empty the asset list in the middle of the lookup.
                locationPinView.setPinTextChangeListener(null);
                super.handleLookupResult(lookupResultEvent);
                locationPinView.setPinTextChangeListener(this);
                // The chosen tag is opened at once; superCalled stops the shared block below from
                // running the base handling a second time.
                editAsset(assetTagPinView.getValue());
                superCalled = true;
                break;

            case R.id.site_pin_view:
                // Clearing location while its listener is still attached also empties the asset
                // list, since the old location no longer matches the new site.
                locationPinView.clearField();
                super.handleLookupResult(lookupResultEvent);
                break;

            case R.id.location_pin_view:
                // The list is filled from the picked row's location_id before the base handling
                // runs, so that handling must not clear it.
                String locationId = lookupResultEvent.lookupResult.get("location_id").toString();
                displayList(locationId);
                break;
        }

        // Site and location results reach this block, and the detached listener keeps the list
        // built by displayList from being wiped when the location text is set.
        if (!superCalled) {
            locationPinView.setPinTextChangeListener(null);
            super.handleLookupResult(lookupResultEvent);
            locationPinView.setPinTextChangeListener(this);
        }
    }

    @Override
    public void focusPrimaryField() {
        requestFocus(assetTagPinView, 500);
        showSoftKeyBoard(assetTagPinView, 500);
    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    @Override
    public void onAssetClick(String assetTag) {
        editAsset(assetTag);
    }

    /**
     * Called on Enter in the location field; a location that fails validation shows an empty list,
     * so old results never remain under a bad entry.
     */
    private void checkLocation() {
        if (isValidLocation()) {

            DBHandler handler = DBHandler.getInstance();
            // The site id comes from the site tag set by checkSite, and the location text is the
            // untrimmed field value, while isValidLocation checks the trimmed code.
            String locationId = handler.getLocationId(sitePinView.getTag(R.id.db_value).toString(),
                    locationPinView.getValue());
            Log.d(TAG, "asset location =" + locationId);
            displayList(locationId);


        } else {
            assetListView.updateListView(new ArrayList<Asset>());
        }
    }

    /**
     * A null or empty result shows an empty list plus the no-assets dialog; assetList itself may
     * be left null.
     */
    private void displayList(String locationId) {
        assetList = DBHandler.getInstance().getAssetsByLocation(locationId);
        if (assetList != null && assetList.size() > 0) {
            assetListView.updateListView(assetList);
        } else {
            assetListView.updateListView(new ArrayList<>());
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DLG_NO_ASSET,
                            getString("MOBILEASSET_PPC_EDITASSET_NO_ASSETS"));
                }
            });
        }
    }

    private void editAsset(String assetNo) {

        Logger.debug(TAG, "editAsset called");
        // Asset data is built at once on the calling thread, and only the post and field clearing
        // wait 200 ms.
        AssetData assetData = Utils.getAssetData(getActivity(), assetNo);

        final AssetFoundEvent event = new AssetFoundEvent();
        event.assetData = assetData;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBusInstance().post(event);
                // Clearing the field fires onPinViewTextChanged with an empty value; because
                // ScanResult is then empty, no second editAsset runs.
                assetTagPinView.clearField();
            }
        }, 200);
    }

    /**
     * Returns true only for a non-blank site name found in the sites table, and on success stores
     * its site_id in the tag and enables location. For example, a name not in the table with the
     * dialog already queued returns false at once without touching the location field.
     */
    private boolean checkSite() {
        boolean found = true;
        if (!sitePinView.getValue().trim().equals("")) {
            DBHandler handler = DBHandler.getInstance();
            // The blank test uses the trimmed text but the lookup uses the raw text, so
            // surrounding spaces can make a known site name fail.
            found = handler.doesExist("sites", "site_name", sitePinView.getValue());

            Logger.debug(TAG, "Site found: " + found);
            if (!found) {
                if (siteDialogShowing) {
                    return found;
                }

                if (!siteDialogShowing) {
                    siteDialogShowing = true;
                    locationPinView.clearField();//clear location site
                    locationPinView.setEnable(false);
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE,
                                    getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                        }
                    });
                }


            } else {
                String siteId = handler.getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
                Log.d(TAG, "asset site =" + siteId);
                sitePinView.setTag(R.id.db_value, siteId);
                locationPinView.setEnable(true);
            }
        } else {
            // A blank site disables location and reports false, which also makes isValidLocation
            // fail when the site tag is still null.
            locationPinView.clearField();
            locationPinView.setEnable(false);
            found = false;
        }
        return found;

    }

    @Override
    public void onEditTextFocusChange(EditTextPinView editTextPinView, boolean hasFocus) {

        // Validation runs only when a field loses focus; return values are ignored, and only the
        // dialogs, tags and enabled state matter here.
        switch (editTextPinView.getId()) {
            case R.id.location_pin_view:
                if (!hasFocus) {
                    isValidLocation();
                }
                break;
            case R.id.asset_tag_pin_view:
                if (!hasFocus) {
                    isValidTag();
                }
                break;

            case R.id.site_pin_view:
                if (!hasFocus) {
                    checkSite();
                }
                break;
        }

    }


    private boolean isValidLocation() {
        // A null tag means the site was never resolved, so checkSite runs first and sets the tag
        // when the name is found.
        if (sitePinView.getTag(R.id.db_value) == null) {
            if (!checkSite()) {
                return false;
            }
        }
        // An empty location returns false without a dialog; only a non-empty code missing for this
        // site raises DIALOG_LOCATION.
        if (locationPinView.getValue() != null &&
                !locationPinView.getValue().equals("")) {
            DBHandler handler = DBHandler.getInstance();
            // The row must match both the resolved site_id and the trimmed location code, so the
            // same code under another site is rejected.
            boolean found = handler.doesExist("locations",
                    new String[]{"site_id", "location_code"},
                    new String[]{sitePinView.getTag(R.id.db_value).toString(),
                            locationPinView.getValue().trim()});
            if (found) {
                return true;
            } else {
                if (locationDialogShowing) {
                    return false;
                }
                if (!locationDialogShowing) {
                    locationDialogShowing = true;
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_LOCATION,
                                    getString("MOBILEASSET_PPC_INVALID_LOCATION"));
                        }
                    });
                }

            }
        }
        return false;
    }

    private boolean isValidTag() {

        // Empty text returns false with no dialog; otherwise the tag must exist within the user's
        // site scope from onCreate.
        boolean ifExists = false;
        if (assetTagPinView.getValue() != null && !assetTagPinView.getValue().equals("")) {
            DBHandler handler = DBHandler.getInstance();
            ifExists = handler.doesAssetExist(assetTagPinView.getValue(), userSiteIds, userHasAllSiteAccess);
            if (!ifExists) {
                if (assettagDialogShowing) {
                    return false;
                }
                if (!assettagDialogShowing) {
                    assettagDialogShowing = true;
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG,
                                    getString("MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_ASSET"));
                        }
                    });
                }

            } else {
                return true;
            }
        }
        return ifExists;
    }

    /**
     * Set by onScanEvent to a scanned tag that exists for this user, and reset on the next asset
     * tag text change whether or not it matched.
     */
    private String ScanResult = "";

    @Override
    public void onPinViewTextChanged(EditTextPinView editTextPinView, String value) {
        switch (editTextPinView.getId()) {

            case R.id.asset_tag_pin_view:

                // The asset opens only when the new text equals a scan recorded since the last
                // asset tag change; for example, scan "A100" sets ScanResult, the field then
                // changes to "A100", and editAsset runs.
                if (value != null && value.equals(ScanResult) && !"".equals(ScanResult)) {
                    editAsset(value);
                }
                ScanResult = "";
                // falls through to the site check

            case R.id.site_pin_view:
                if (value != null && !value.equals("")) {
                    DBHandler handler = DBHandler.getInstance();
                    boolean found = handler.doesExist("sites", "site_name", sitePinView.getValue());
                    Logger.debug(TAG, "found: " + found);
                    if (found) {
                        // The resolved site_id goes into the tag that location validation, the
                        // location lookup filter and onDestroyView read.
                        sitePinView.setTag(R.id.db_value, handler.getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id"));
                        locationPinView.setEnable(true);
                    } else {
                        locationPinView.clearField();
                        locationPinView.setEnable(false);
                    }

                }
                break;

            case R.id.location_pin_view:
                // Any location text change empties the list so it never shows assets of a location
                // no longer in the field.
                if (assetList != null) {
                    assetList.clear();
                    assetListView.updateListView(assetList);
                }
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only non-null tags are copied, so a field never resolved leaves the earlier saved id in
        // place.
        if (locationPinView.getTag(R.id.db_value) != null) {
            locationId = locationPinView.getTag(R.id.db_value).toString();
        }
        if (sitePinView.getTag(R.id.db_value) != null) {
            siteId = sitePinView.getTag(R.id.db_value).toString();
        }
        if (assetTagPinView.getTag(R.id.db_value) != null) {
            assetId = assetTagPinView.getTag(R.id.db_value).toString();
        }
    }

    /**
     * Writes back only the tags; the text of the fields is not restored here.
     */
    private void fillData() {
        if (assetId != null) {
            assetTagPinView.setTag(R.id.db_value, assetId);
        }
        if (siteId != null) {
            sitePinView.setTag(R.id.db_value, siteId);
        }
        if (locationId != null) {
            locationPinView.setTag(R.id.db_value, locationId);
        }
    }

    private void updateDefaultSiteId() {
        // The default site is used only when it maps to a non-empty name and the site field is
        // still empty; for example, default id 12 stores the tag "12" and enables location.
        int defaultSiteId = Model.getInstance().getParams().getDefaultSiteId();
        String defaultSiteName = DBHandler.getInstance().getSiteName(defaultSiteId);
        if (defaultSiteName != null && !defaultSiteName.equals("")) {
            if (sitePinView.getValue() == null
                    || sitePinView.getValue().equals("")) {
                sitePinView.setValue(defaultSiteName);
                sitePinView.setTag(R.id.db_value, Integer.toString(defaultSiteId));
                locationPinView.setEnable(true);
            }
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logger.debug(TAG, "keyCode: " + keyCode);
        Logger.debug(TAG, "Action: " + event.getAction());
        Logger.debug(TAG, "v: " + v);
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ViewGroup parent = (ViewGroup) v.getParent();
                ViewGroup grandParent = (ViewGroup) parent.getParent();
                Logger.debug(TAG, "parent: " + parent);
                if (grandParent instanceof PinView) {
                    Logger.debug(TAG, "pinview");

                    // Enter in location is always consumed here, whether or not the location is
                    // valid.
                    if (grandParent == locationPinView) {
                        Logger.debug(TAG, "location pinview");
                        checkLocation();
                        Utils.closeSoftKeyboard(getActivity(), locationPinView.getWindowToken());
                        return true;
                    }

                    if (grandParent == assetTagPinView) {
                        Logger.debug(TAG, "asset tag pinview");
                        // An invalid tag is not consumed, so the key falls through to the base
                        // class onKey.
                        if (isValidTag()) {
                            editAsset(assetTagPinView.getValue());
                            Utils.closeSoftKeyboard(getActivity(), assetTagPinView.getWindowToken());
                            return true;
                        }
                    }
                }
            }
        }
        return super.onKey(v, keyCode, event);

    }

    /**
     * Builds a LookupEvent whose lookupId is the clicked view's id, the same ids
     * handleLookupResult switches on, and passes it to handleLookup.
     */
    class PinLookupClickListenerImpl implements PinView.PinLookupClickListener {

        @Override
        public void onPinLookupClick(PinView view) {

            final int viewId = ((EditTextPinView) view).getId();
            Logger.debug(TAG, "viewId = " + viewId);
            LookupEvent lookupEvent = new LookupEvent();
            lookupEvent.lookupId = viewId;
            switch (viewId) {
                case R.id.location_pin_view:
                    // A blank site stops the location lookup with a dialog that has an empty id
                    // and no showing flag.
                    if (sitePinView.getValue().equals("")) {
                        showDelayedDialog(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showOkAlertDialog(getFragmentManager(), "",
                                        getString("MOBILEASSET_PPC_SITE_BLANK"));
                            }
                        });
                        return;
                    }

                    // An unknown site name never starts the lookup; at most one site dialog is
                    // queued until handlePositiveAction clears the flag.
                    if (!DBHandler.getInstance().doesExist("sites", "site_name",
                            sitePinView.getValue())) {

                        if (siteDialogShowing) {
                            return;
                        }

                        if (!siteDialogShowing) {
                            siteDialogShowing = true;
                            final String message = getString("MOBILEASSET_PPC_SITE_NOTEXISTS");
                            showDelayedDialog(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE,
                                            message);
                                }
                            });
                            return;
                        }


                    } else {
                        // Only the location field is filled, and nextFieldId -1 names no next
                        // field for focus.
                        lookupEvent.lookupFieldIds = new int[]{locationPinView.getId()};
                        lookupEvent.nextFieldId = -1;
                        lookupEvent.searchTerm = locationPinView.getValue();
                        if (sitePinView.getValue() != null && !sitePinView.getValue().equals("")) {
                            // An empty or missing site tag is resolved first, so the where
                            // argument below is never built from an empty tag.
                            if (sitePinView.getTag(R.id.db_value) == null || sitePinView.getTag(R.id.db_value).equals("")) {
                                if (!checkSite()) {
                                    return;
                                }
                            }

                            String[] args = new String[]{sitePinView.getTag(R.id.db_value).toString()};
                            // Limits the location lookup to rows of the resolved site, for example
                            // site_id=? with "12".
                            lookupEvent.whereCondition = "site_id=?";
                            lookupEvent.whereArgs = args;
                        }
                    }
                    break;

                case R.id.asset_tag_pin_view:
                    lookupEvent.lookupFieldIds = new int[]{assetTagPinView.getId()};
                    lookupEvent.nextFieldId = -1;
                    // The asset tag lookup carries no where condition, unlike the scope applied by
                    // isValidTag.
                    lookupEvent.searchTerm = assetTagPinView.getValue();
                    break;

                case R.id.site_pin_view:
                    // A site pick fills both site and location fields and names location as the
                    // next field.
                    lookupEvent.lookupFieldIds = new int[]{sitePinView.getId(), locationPinView.getId()};
                    lookupEvent.nextFieldId = locationPinView.getId();
                    lookupEvent.searchTerm = sitePinView.getValue();
                    break;

            }
            handleLookup(lookupEvent);
        }
    }


    class EventBus {

        @Subscribe
        public void onScanEvent(ScanResultEvent scanResultEvent) {
            // The scan is recorded only when the tag exists within the user's site scope and the
            // scan was started by this screen's TAG.
            boolean doesAssetExist = DBHandler.getInstance().doesAssetExist(scanResultEvent.result, userSiteIds, userHasAllSiteAccess);
            if (doesAssetExist && scanResultEvent.initiator != null &&
                    scanResultEvent.initiator.equals(TAG)) {
                ScanResult = scanResultEvent.result;
            }
        }
    }


    /**
     * Works like onKey but matches the pin view itself instead of walking view parents.
     */
    private class PinKeyListenerImpl implements EditTextPinView.PinKeyListener {

        @Override
        public boolean onPinKey(EditTextPinView pinView, int keyCode, KeyEvent event) {
            Logger.debug(TAG, "onPinKey");
            Logger.debug(TAG, "keyCode: " + keyCode);
            Logger.debug(TAG, "Action: " + event.getAction());

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (pinView == locationPinView) {
                        checkLocation();
                        Utils.closeSoftKeyboard(getActivity(), locationPinView.getWindowToken());


                    } else if (pinView == assetTagPinView) {
                        // Unlike onKey, Enter on the asset tag is consumed even when the tag is
                        // invalid, because control still reaches the true return below.
                        if (isValidTag()) {
                            editAsset(assetTagPinView.getValue());
                            Utils.closeSoftKeyboard(getActivity(), assetTagPinView.getWindowToken());

                        }


                    } else {
                        // Other pin views leave Enter unconsumed.
                        return false;
                    }

                    return true;
                }
            }
            return false;
        }
    }

}
