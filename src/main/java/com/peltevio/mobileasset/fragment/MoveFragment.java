/*
 * Moves one asset to a chosen site and location in the local database through a form with asset
 * tag, to-site and to-location entry fields. Text-change and focus listeners check each entry
 * against DBHandler as it is typed or left: they fill the read-only description and current
 * site/location, and enable the location field only once the site is known. The move button runs a
 * fixed chain: an optional same-location confirmation, then site, location and asset-tag checks,
 * then an optional parent transact-as-whole prompt, and finally moveAsset. moveAsset writes the
 * asset update, history and transaction rows inside one DBHelper transaction. The fields
 * dialogShown, parentId and fromLocationId carry state between these steps and the dialog
 * callbacks, and moveData keeps the entries across view recreation.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.MoveData;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;

import java.sql.SQLTransactionRollbackException;
import java.util.ArrayList;

/**
 * Implements the pin-view lookup, text-change and edit-text focus callbacks, plus plain click and
 * focus listeners. onCreateView registers all of them on this fragment's own views.
 */
public class MoveFragment extends FormFragment
        implements PinView.PinLookupClickListener, EditTextPinView.PinTextChangeListener,
        EditTextPinView.EditTextFocusChangeListener,
        View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = MoveFragment.class.getSimpleName();
    /**
     * Dialog ids passed to the alert helpers. handlePositiveAction and handleNegativeAction
     * compare against these same strings, so an id and its handler branch must stay in step.
     */
    private static final String DIALOG_ASSET_TAG = "Dialog_Asset_Tag";
    private static final String DIALOG_SITE = "Dialog_Site";
    private static final String DIALOG_LOCATION = "Dialog_Location";
    private static final String DIALOG_EMPTY_SITE = "Dialog_Empty_Site";
    private static final String DIALOG_INVALID_LOCATION = "Dialog_Invalid_Location";
    private static final String DIALOG_LOCATION_NOT_EXIST = "location_not_exist_dialog";
    private static final String DIALOG_PARENT_TRANSACT_AS_WHOLE = "Dialog_Transact_As_Whole";
    private static final String DIALOG_SAME_LOCATION = "Dialog_same_location";
    private EditTextPinView assetTagPinView;
    private EditTextPinView assetDescriptionPinView;
    private EditTextPinView toSitePinView;
    private EditTextPinView toLocationPinView;
    private EditTextPinView fromSitePinView;
    private EditTextPinView fromLocationPinView;
    private Button moveBtn;
    /**
     * Holds the asset tag, to-site and to-location between view instances. It is seeded from the
     * arguments in onCreate or snapshotted in onDestroyView, and read back by fillData.
     */
    private MoveData moveData;
    /**
     * Access scope for the existence checks. It is loaded once in onCreate and passed, together
     * with userSiteIds, to every doesSiteExist and doesAssetExist call.
     */
    private boolean userHasAllSiteAccess;
    private ArrayList<Integer> userSiteIds;
    /**
     * Set by validateAssetDetails and read by moveAsset, possibly after a confirmation dialog in
     * between. Zero means the asset has no parent.
     */
    private int parentId;
    /**
     * The asset's location before the move, or 0 when it had none. It is captured in
     * validateAssetDetails and recorded by moveAsset in the move transaction.
     */
    private int fromLocationId;
    private AssetValidator assetValidator;

    /**
     * Guard against stacking the same alert from repeated focus and validation events. It is set
     * when an alert is queued and reset by the location and asset-tag dialog handlers and at the
     * start of validateAndMove.
     */
    private boolean dialogShown;
    private static final String DIALOG_MOVE_FAILED = "Dialog_Move_Failed";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps moveData, the access lists and the validator across
        // configuration changes instead of rebuilding them.
        setRetainInstance(true);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, so 0 means no asset was passed in.
            // Otherwise the asset's tag seeds moveData so fillData can prefill the tag field.
            int assetTagId = getArguments().getInt("AssetDetailId");

            if (assetTagId != 0) {
                Asset asset = DBHandler.getInstance().getAsset(assetTagId);
                if (asset != null) {
                    moveData = new MoveData();
                    moveData.setAssetTag(asset.getAssetTag());
                }
            }

        }
        // Loaded once here; the site list and the all-access flag are reused by every later lookup
        // instead of being queried per keystroke.
        DBHandler dbHandler = DBHandler.getInstance();
        userSiteIds = dbHandler.getUserSiteIds();
        userHasAllSiteAccess = dbHandler.hasUserAllSiteAccess(userSiteIds);
    }

    @Override
    public void onAttach(Activity activity) {
        // Built before super.onAttach so getDialogIds and both dialog handlers find a non-null
        // validator. The cast requires the host to be a BaseFragmentActivity.
        assetValidator = new AssetValidator((BaseFragmentActivity) activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_move, container, false);

        assetTagPinView = (EditTextPinView) view.findViewById(R.id.asset_tag_pin_view);
        assetDescriptionPinView = (EditTextPinView) view.findViewById(
                R.id.asset_desc_pin_view);
        toSitePinView = (EditTextPinView) view.findViewById(R.id.to_site_pin_view);
        toLocationPinView = (EditTextPinView) view.findViewById(R.id.to_location_pin_view);
        fromSitePinView = (EditTextPinView) view.findViewById(R.id.from_site_pin_view);
        fromLocationPinView = (EditTextPinView) view.findViewById(R.id.from_location_pin_view);
        moveBtn = (Button) view.findViewById(R.id.move_button);
        moveBtn.setText(getString("MOBILEASSET_PPC_MOVEASSET_TITLE"));
        //Enable the location field only after the site field is validated
        toLocationPinView.setEnable(false);
        // Description and the from-site/from-location fields only display values taken from the
        // asset record, so they stay disabled.
        assetDescriptionPinView.setEnable(false);
        fromSitePinView.setEnable(false);
        fromLocationPinView.setEnable(false);
        // Only to-site gets all three listeners. To-location has no text-change listener and asset
        // tag has no focus-change listener, so each field is validated on different events.
        toSitePinView.setPinLookupClickListener(this);
        toSitePinView.setEditTextFocusChangeListener(this);
        toSitePinView.setPinTextChangeListener(this);

        toLocationPinView.setPinLookupClickListener(this);
        toLocationPinView.setEditTextFocusChangeListener(this);
        assetTagPinView.setPinLookupClickListener(this);
        assetTagPinView.setPinTextChangeListener(this);
        moveBtn.setOnClickListener(this);
        moveBtn.setOnFocusChangeListener(this);

        //Prefill the to site from the saved params
        updateToSiteId();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Handler binds to the current thread's looper and runs fillData 200 ms later, after
        // onViewCreated has returned, rather than during view creation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                fillData();
            }
        }, 200);
    }

    /**
     * Restores the form from moveData. To-site and to-location are written only when their field
     * is not pinned, so a pinned value wins over the saved one; the asset tag is written whenever
     * it is non-empty.
     */
    public void fillData() {

        if (moveData != null) {
            if (moveData.getAssetTag() != null && !TextUtils.isEmpty(moveData.getAssetTag())) {
                String value = (String) moveData.getAssetTag();
                assetTagPinView.setValue(value);
            }
            if (moveData.getToSite() != null) {
                if (!toSitePinView.isPinned()) {
                    toSitePinView.setValue((String) moveData.getToSite());
                }
            }

            if (moveData.getToLocation() != null) {
                if (!toLocationPinView.isPinned()) {
                    toLocationPinView.setValue((String) moveData.getToLocation());
                }
            }
        }
    }

    @Override
    public void clearScreen() {
        EditTextPinView[] pinViews = {
                assetTagPinView, toSitePinView, toLocationPinView,
                assetDescriptionPinView, fromSitePinView, fromLocationPinView};

        for (int i = 0; i < pinViews.length; i++) {
            pinViews[i].clearField();
        }
        if (!toSitePinView.isPinned()) {
            toSitePinView.requestFocus();
        } else {
            FragmentUtils.getInstance().findNextFocus(getView(), toSitePinView);
        }
    }

    @Override
    public String[] getDialogIds() {
        String[] moveDialogIds = {DIALOG_SITE, DIALOG_LOCATION, DIALOG_ASSET_TAG,
                DIALOG_PARENT_TRANSACT_AS_WHOLE, DIALOG_SAME_LOCATION};
        String[] ownDialogIds = Utils.append(assetValidator.getDialogIds(), moveDialogIds);
        String[] dialogIds = super.getDialogIds();
        return dialogIds != null ? Utils.append(dialogIds, ownDialogIds) : ownDialogIds;
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        if (assetValidator.handlePositiveAction(dialogId, dialog)) {
            return;
        }

        if (dialogId.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_POSITIVE);
        } else if (dialogId.equals(DIALOG_ASSET_TAG)) {
            dialogShown = false;
        } else if (dialogId.equals(DIALOG_PARENT_TRANSACT_AS_WHOLE)) {
            String assetTag = assetTagPinView.getValue().trim();
            if (assetValidator.checkAsset(assetTag)) {
                moveAsset();
            }
        } else if (dialogId.equals(DIALOG_SAME_LOCATION)) {
            validateAndMove();
        }
        super.handlePositiveAction(dialogId, dialog);
    }

    @Override
    public void handleNegativeAction(String dialogId, DialogInterface dialog) {
        if (assetValidator.handleNegativeAction(dialogId, dialog)) {
            return;
        }
        if (dialogId.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_NEGATIVE);
        }
        super.handleNegativeAction(dialogId, dialog);
    }

    /**
     * Both answers put focus and the cursor back at the end of to-location and clear dialogShown,
     * so a later failed location check can alert again. Only Yes opens the location lookup, whose
     * result comes back through onActivityResult.
     */
    private void handleDialogActionForLocation(int button) {
        toLocationPinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
        dialogShown = false;
        if (button == DialogInterface.BUTTON_POSITIVE) {
            startNewLookupActivity("locations");
        }
    }

    /**
     * Queues at most one alert while dialogShown is set. If the user's privileges allow adding
     * locations it is a yes/no offer handled under DIALOG_LOCATION; otherwise it is an OK notice
     * that the location does not exist.
     */
    private void showNewLocationAlert() {
        if (!dialogShown) {
            dialogShown = true;
            if (Model.getInstance().getUserPrivileges().canAddNewLocation()) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showYesNoAlertDialog(
                                getActivity(), getFragmentManager(), DIALOG_LOCATION,
                                getString("MOBILEASSET_PPC_NEW_LOCATION_TITLE"),
                                getString("MOBILEASSET_PPC_NEW_LOCATION"),
                                3);
                    }

                });
            } else {
                final String locationHeader = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_LOC");
                final String msg = Utils.constuctNotExistTitle(
                        getActivity(), locationHeader);
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(
                                getFragmentManager(),
                                DIALOG_LOCATION_NOT_EXIST,
                                getString("MOBILEASSET_PPC_NOT_NEW_LOCATION"), msg);
                    }
                });
            }

            // Focus returns to to-location at once, while the alert itself appears later through
            // showDelayedDialog.
            Utils.requestFocus(toLocationPinView);
        }

    }

    /**
     * For the "locations" type the bundle carries the to-site's database id from the db_value tag,
     * when set, and the typed location code. Request code 10 must match the check in
     * onActivityResult.
     */
    private void startNewLookupActivity(String type) {
        Intent intent = new Intent(getActivity(), NewLookupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("LookupType", type);

        if (type.equals("locations")) {
            Log.d(TAG, "site=" + toSitePinView.getValue());
            if (toSitePinView.getTag(R.id.db_value) != null) {
                bundle.putString("SiteId", toSitePinView.getTag(R.id.db_value).toString());
            }
            bundle.putString("LocationCode", toLocationPinView.getValue());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 10);
    }

    /**
     * Resolves the asset's location id to a location row, then to its site, and fills the two
     * from-fields. A null location id or a missing location row blanks both. A missing site with
     * an existing location writes only from-location and leaves from-site as it was.
     * Integer.parseInt throws if the stored id is not numeric.
     */
    private void updateValues(Asset asset) {
        if (asset.getLocationId() != null) {
            int locationId = Integer.parseInt(asset.getLocationId());
            Location location = DBHandler.getInstance().getLocation(locationId);
            if (location != null) {
                int siteId = location.getSiteId();
                Site site = DBHandler.getInstance().getSite(siteId);
                if (site != null)
                    fromSitePinView.setValue(site.getSiteName());
                fromLocationPinView.setValue(location.getLocationCode());
                return;
            }
        }
        fromSitePinView.setValue("");
        fromLocationPinView.setValue("");
    }

    @Override
    public void onPinViewTextChanged(EditTextPinView pinView, String changedText) {
        switch (pinView.getId()) {
            case R.id.asset_tag_pin_view:
                if (changedText != null && !changedText.trim().equals("")) {
                    boolean found = DBHandler.getInstance().doesAssetExist(
                            assetTagPinView.getValue(), userSiteIds, userHasAllSiteAccess);
                    if (found) {
                        Asset asset = DBHandler.getInstance().getAsset(changedText.trim());
                        if (asset != null) {
                            updateValues(asset);
                            assetDescriptionPinView.setValue(asset.getAssetDescription());
                        }
                    } else {
                        assetDescriptionPinView.clearField();
                        fromSitePinView.clearField();
                        fromLocationPinView.clearField();
                    }
                } else {
                    assetDescriptionPinView.clearField();
                    fromSitePinView.clearField();
                    fromLocationPinView.clearField();
                }
                break;

            case R.id.to_site_pin_view:
                String siteValue = toSitePinView.getValue();
                Logger.debug(TAG, "changedText: " + siteValue);
                if (siteValue != null && !siteValue.trim().equals("")) {
                    boolean found = DBHandler.getInstance().doesSiteExist(
                            toSitePinView.getValue(), userSiteIds, userHasAllSiteAccess);
                    Logger.debug(TAG, "found: " + found);
                    if (found) {
                        toLocationPinView.setEnable(true);
                        Site site = DBHandler.getInstance().getSite(siteValue);
                        toSitePinView.setTag(R.id.db_value,
                                Integer.toString(site.getSiteId()));
                    } else {
                        Logger.debug(TAG, "location field cleared - 1");
                        toLocationPinView.clearField();
                        toLocationPinView.setEnable(false);
                        toSitePinView.setTag(R.id.db_value, null);
                    }
                }
                break;
        }
    }

    @Override
    public void onPinLookupClick(PinView pinView) {
        LookupEvent lookupEvent = new LookupEvent();
        int pinViewId = ((EditTextPinView) pinView).getId();
        lookupEvent.lookupId = pinViewId;
        switch (pinViewId) {
            case R.id.to_site_pin_view:
                lookupEvent.lookupFieldIds = new int[]{toSitePinView.getId()};
                lookupEvent.nextFieldId = toLocationPinView.getId();
                lookupEvent.searchTerm = toSitePinView.getValue();
                break;

            case R.id.to_location_pin_view:
                String siteValue = toSitePinView.getValue();
                DBHandler dbHandler = DBHandler.getInstance();
                // A location lookup needs a to-site that names an existing site. Otherwise an OK
                // alert with an empty id is shown and no lookup starts.
                if (siteValue == null || siteValue.equals("")) {
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(
                                    getFragmentManager(),
                                    "",
                                    getString("MOBILEASSET_PPC_PICK_A_SITE"));
                        }
                    });

                    return;
                } else if (!dbHandler.doesExist("sites",
                        "site_name", siteValue)) {
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(
                                    getFragmentManager(),
                                    "",
                                    getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                        }
                    });

                    return;
                }

                lookupEvent.lookupFieldIds = new int[]{toLocationPinView.getId()};
                lookupEvent.nextFieldId = assetTagPinView.getId();
                lookupEvent.searchTerm = toLocationPinView.getValue();
                // Limits the location search to the to-site's rows. For example, site id 7 gives
                // whereCondition "site_id=?" with whereArgs {"7"}. If the site row is not found,
                // the search runs unfiltered.
                Site site = dbHandler.getSite(toSitePinView.getValue());
                if (site != null) {
                    String[] whereArgs = new String[]{site.getSiteId() + ""};
                    lookupEvent.whereCondition = "site_id=?";
                    lookupEvent.whereArgs = whereArgs;
                    Logger.debug(TAG, "toSiteId: " + whereArgs[0]);
                }
                break;

            case R.id.asset_tag_pin_view:
                // An asset pick fills four fields at once: tag, description and the current site
                // and location.
                lookupEvent.lookupFieldIds = new int[]{assetTagPinView.getId(),
                        assetDescriptionPinView.getId(), fromSitePinView.getId(),
                        fromLocationPinView.getId()};
                lookupEvent.nextFieldId = -1;
                lookupEvent.searchTerm = assetTagPinView.getValue();
                break;
        }
        handleLookup(lookupEvent);
    }

    @Override
    protected void handleLookupResult(LookupResultEvent result) {
        switch (result.lookupId) {
            case R.id.asset_tag_pin_view:
                String assetTag = (String) result.lookupResult.get("asset_tag");

                if (assetTag == null) {
                    assetTag = (String) result.lookupResult.get("assets.asset_tag");
                }
                DBHandler dbHandler = DBHandler.getInstance();
                Asset asset = dbHandler.getAsset(assetTag);
                updateValues(asset);

                break;
            case R.id.to_site_pin_view:
                Logger.debug(TAG, "location field cleared - 3");
                toLocationPinView.clearField();
                break;
        }
        super.handleLookupResult(result);
    }

    @Override
    public void onEditTextFocusChange(EditTextPinView editTextPinView, boolean hasFocus) {
        switch (editTextPinView.getId()) {
            case R.id.to_site_pin_view:
                if (!hasFocus) {
                    checkToSite();
                }
                break;
            case R.id.to_location_pin_view:
                if (!hasFocus) {
                    checkToLocation();
                } else {
                    checkToSite();
                }
                break;
        }
    }

    /**
     * Returns true for a blank site, after clearing and disabling location, or for a site the user
     * can access. In the second case the site_id looked up by name goes into the db_value tag and
     * location is enabled. An unknown site returns false. If no dialog is up it also queues the
     * alert, clears and disables location and refocuses the site; if one is already up it leaves
     * the fields alone.
     */
    private boolean checkToSite() {
        if (!toSitePinView.getValue().trim().equals("")) {
            boolean found = DBHandler.getInstance().doesSiteExist(
                    toSitePinView.getValue().trim(), userSiteIds, userHasAllSiteAccess);
            if (!found) {
                if (!dialogShown) {
                    dialogShown = true;
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(
                                    getFragmentManager(),
                                    DIALOG_SITE,
                                    getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                        }
                    });
                    toLocationPinView.clearField();
                    toLocationPinView.setEnable(false);
                    Utils.requestFocus(toSitePinView);
                }
            } else {
                DBHandler dbHandler = DBHandler.getInstance();
                String siteId = dbHandler.getDisplayValue(
                        "sites", "site_name",
                        toSitePinView.getValue(), "site_id");
                Log.d(TAG, "asset site =" + siteId);
                toSitePinView.setTag(R.id.db_value, siteId);
                toLocationPinView.setEnable(true);

            }
            return found;
        } else {
            toLocationPinView.clearField();
            toLocationPinView.setEnable(false);
        }
        return true;
    }

    /**
     * An empty location returns true. Otherwise the code must exist under the to-site's id. On a
     * hit its location_id is stored in the db_value tag. On a miss the new-location alert is
     * offered, unless a dialog is already up or to-site is blank, and false is returned.
     */
    private boolean checkToLocation() {
        boolean found;
        if (!toLocationPinView.getValue().equals("")) {
            Site site = DBHandler.getInstance().getSite(toSitePinView.getValue());
            found = DBHandler.getInstance().doesExist(
                    "locations",
                    new String[]{"site_id", "location_code"},
                    new String[]{site.getSiteId() + "", toLocationPinView.getValue()});
            Logger.debug(TAG, "Location found: " + found);
            if (!found) {
                if (dialogShown) {
                    Logger.debug(TAG, "Location dialog is already showing");
                    return found;
                }

                if (!toSitePinView.getValue().equals("")) {
                    showNewLocationAlert();
                }
            } else {
                // Index 0 holds the single requested column, location_id, which later lookups read
                // back from the tag.
                String[] location = DBHandler.getInstance()
                        .getDisplayValues("locations",
                                new String[]{"site_id", "location_code"},
                                new String[]{site.getSiteId() + "", toLocationPinView.getValue()},
                                new String[]{"location_id"});
                Log.e(TAG, "asset location = " + location[0]);
                toLocationPinView.setTag(R.id.db_value, location[0]);
            }
        } else {
            return true;
        }
        return found;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.move_button:
                validateToAndFromLocation();
                break;
        }
    }

    /**
     * When all four fields are filled and both the trimmed site and location text equal the
     * current ones, a confirmation is shown first, and its Yes resumes at validateAndMove. For
     * example, to "A"/"L1" with from "A"/"L1" asks first, while any blank field goes straight to
     * validation.
     */
    private void validateToAndFromLocation() {
        String toSiteValue = toSitePinView.getValue().trim();
        String toLocationValue = toLocationPinView.getValue().trim();

        String fromSiteValue = fromSitePinView.getValue().trim();
        String fromLocationValue = fromLocationPinView.getValue().trim();
        Logger.debug(TAG, "toSite: " + toSiteValue);
        Logger.debug(TAG, "toLocation: " + toLocationValue);
        Logger.debug(TAG, "fromSite: " + fromSiteValue);
        Logger.debug(TAG, "fromLocation: " + fromLocationValue);

        if (!TextUtils.isEmpty(toSiteValue) && !TextUtils.isEmpty(toLocationValue) &&
                !TextUtils.isEmpty(fromSiteValue) && !TextUtils.isEmpty(fromLocationValue)
                && toSiteValue.equals(fromSiteValue)
                && toLocationValue.equals(fromLocationValue)) {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showYesNoAlertDialog(
                            getActivity(), getFragmentManager(), DIALOG_SAME_LOCATION,
                            getString("confirmation"),
                            getString("MOBILEASSET_PPC_ALREADY_IN_SAME_LOCATION"),
                            3);
                }
            });

        } else {
            validateAndMove();
        }
    }
    /**
     * Clears the guard so this explicit attempt can show its own alerts. It then runs the site,
     * location and asset-tag checks in that order and stops at the first one that fails; each
     * failing check raises its own alert.
     */
    private void validateAndMove() {
        dialogShown = false;
        if (isValidToSite()) {
            if (isValidToLocation()) {
                if (checkAssetTag()) {
                    validateAssetDetails();
                }
            }
        }
    }

    /**
     * Checks only that the tag exists in the assets table, without the site-access filter the
     * text-change check uses. On either failure it queues one alert unless one is already up,
     * refocuses the tag field and returns false.
     */
    private boolean checkAssetTag() {
        if (!assetTagPinView.getValue().equals("")) {
            if (DBHandler.getInstance().doesExist(
                    "assets", "asset_tag",
                    assetTagPinView.getValue())) {
                return true;
            }

            if (!dialogShown) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(
                                getFragmentManager(),
                                DIALOG_ASSET_TAG,
                                getString("MOBILEASSET_PPC_ASSET_NOT_EXIST"));
                    }
                });
                dialogShown = true;
            }
        } else {
            if (!dialogShown) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(
                                getFragmentManager(),
                                DIALOG_ASSET_TAG,
                                getString("MOBILEASSET_PPC_EMPTY_ASSET"));
                    }
                });

                dialogShown = true;
            }
        }
        Utils.requestFocus(assetTagPinView);
        return false;
    }

    /**
     * Captures the current location into fromLocationId before changing the asset, resolves the
     * target location_id from the to-site's db_value tag and the typed code, then records parentId
     * and hands off to the parent check. It requires that tag to have been set by the earlier site
     * validation. Nothing happens when no asset matches the tag.
     */
    private void validateAssetDetails() {
        Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());

        if (asset != null) {
            fromLocationId = asset.getLocationId() != null
                    ? Integer.parseInt(asset.getLocationId()) : 0;
            asset.setLocationCode(toLocationPinView.getValue());
            String toLocationId = DBHandler.getInstance().getDisplayValues(
                    "locations",
                    new String[]{"site_id", "location_code"},
                    new String[]{toSitePinView.getTag(R.id.db_value).toString(),
                            toLocationPinView.getValue()},
                    new String[]{"location_id"})[0];
            Logger.debug(TAG, "toLocationId: " + toLocationId);
            asset.setLocationId(toLocationId);

            parentId = asset.getParentId();
            validateParentTransaction(parentId);
        }

    }

    /**
     * Parent id 0 moves immediately, and so does a parent whose transact-as-whole flag is anything
     * other than "T". A "T" parent first shows a yes/no prompt; its Yes passes through
     * handlePositiveAction, which rechecks the asset before calling moveAsset.
     */
    private void validateParentTransaction(int pId) {
        Logger.debug(TAG, "Parent id=" + pId);
        if (pId != 0) {
            Asset asset = DBHandler.getInstance().getAsset(pId);
            Logger.debug(TAG, "Transact as whole=" + asset.getTransactAsWhole());
            if (asset.getTransactAsWhole().equals("T")) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showYesNoAlertDialog(
                                getActivity(),
                                getFragmentManager(),
                                DIALOG_PARENT_TRANSACT_AS_WHOLE,
                                null,
                                getString("ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE"),
                                3);
                    }
                });
            } else {
                moveAsset();
            }
        } else {
            moveAsset();
        }
    }

    /**
     * Reloads the asset by tag and makes every write through one DBHelper transaction. For a "T"
     * parent it sets the flag to "F" and adds a history row and a save-asset transaction for the
     * parent. It then points the asset at the target location, updates it, and adds its history
     * row plus a move transaction that records fromLocationId. Any failed step throws
     * SQLTransactionRollbackException, which skips setTransactionSuccessful.
     */
    private void moveAsset() {
        boolean updateResult = false;
        Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
        // History ids are the current max plus one. With a parent update two consecutive ids are
        // used: for example, max 41 gives 42 for the parent and 43 for the moved asset.
        int assetHistoryId = DBHandler.getInstance().getMaxId(AssetEditHistory.TABLE_NAME,
                AssetEditHistory.TRANSACRTION_ID);
        assetHistoryId = assetHistoryId + 1;
        DBHelper dbHelper = new DBHelper();
        Logger.d(TAG, "Move Asset");
        try {
            // The multiple-transaction mode is switched on before begin, and the finally block
            // switches it off after endTransaction, whatever the outcome.
            dbHelper.setMultipleTransaction(true);
            dbHelper.beginTransaction();
            // A parent that transacts as whole has its flag turned off before the child is moved.
            Asset parentAsset = DBHandler.getInstance().getAsset(parentId);
            if (parentAsset != null &&
                    parentAsset.getTransactAsWhole().equals("T")) {
                Logger.debug(TAG, "Transact as whole=" + parentAsset.getTransactAsWhole());
                // update the transact as whole flag of parent to false.
                boolean updated = DBHandler.getInstance().updateTransactAsWhole(parentId,
                        "F", dbHelper);

                Logger.d(TAG, "Parent asset updated: " + updated);
                if (!updated) {
                    throw new SQLTransactionRollbackException("Parent asset updated failed");
                }

                // taking the object to insert for asset edit history

                parentAsset.setTransactAsWhole("F");

                // inserting in asset edit history

                boolean isInsert = DBHandler.getInstance().insertAssetEditHistory(parentAsset,
                        assetHistoryId, dbHelper);
                Logger.d(TAG, "Edit history inserted for parent: " + isInsert);
                if (!isInsert) {
                    throw new SQLTransactionRollbackException("Parent asset history insert failed");
                }

                // inserting the parent transaction for the transact as whole flag.

                isInsert = DBHandler.getInstance().insertTransaction(
                        parentAsset, assetHistoryId, Constants.TRANSACTION_TYPE_SAVE_ASSET, dbHelper);

                Logger.d(TAG, "Transaction inserted for parent asset: " + isInsert);
                if (!isInsert) {
                    throw new SQLTransactionRollbackException("Parent transaction failed");
                }
                // Advances the id so the moved asset's history and move rows do not reuse the
                // parent's id.
                assetHistoryId = assetHistoryId + 1;
            }
            // The target id is looked up again from the current field values, because the asset
            // object was reloaded above without the location set in validateAssetDetails.
            asset.setLocationId(getLocationId());
            updateResult = DBHandler.getInstance().updateAsset(asset, dbHelper);
            Logger.d(TAG, "Asset updated: " + updateResult);
            if (updateResult) {

                // update for Asset history
                boolean result5 = DBHandler.getInstance().insertAssetEditHistory(asset,
                        assetHistoryId, dbHelper);
                if (!result5) {
                    throw new SQLTransactionRollbackException("Insert to Asset Edit history Table failed");
                }

                // Insert transaction into Transaction table
                boolean result4 = DBHandler.getInstance().insertTransactionForMove(asset,
                        assetHistoryId, Constants.TRANSACTION_TYPE_MOVE_ASSET, fromLocationId, dbHelper,
                        1);
                Logger.d(TAG, "Transaction inserted for move: " + result4);
                if (!result4) {
                    throw new SQLTransactionRollbackException("Insert to trans table failed");
                }
            } else {
                Logger.e(TAG, "Asset Details: " + asset.getDictionary());
                throw new SQLTransactionRollbackException("update failed");
            }
            // Reached only after the parent steps, when they apply, and all three asset writes
            // succeeded.
            dbHelper.setTransactionSuccessful();
        } catch (SQLTransactionRollbackException e) {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            updateResult = false;
        } finally {
            dbHelper.endTransaction();
            dbHelper.setMultipleTransaction(false);
        }

        // On failure the form stays filled and a move-failed alert is queued. On success the form
        // is cleared and checkForUploadAndFullSync runs.
        if (!updateResult) {
            Logger.d(TAG, getString("MOBILEASSET_PPC_MOVEASSET_FAIL"));
            showDelayedDialog(new Runnable() {

                @Override
                public void run() {
                    Utils.showOkAlertDialog(
                            getFragmentManager(),
                            DIALOG_MOVE_FAILED,
                            getString("MOBILEASSET_PPC_MOVEASSET_FAIL"));
                }
            });
        } else {
            clearScreen();
            checkForUploadAndFullSync();
        }

    }

    /**
     * Looks up location_id using the site id from the to-site's db_value tag and the typed
     * location code; index 0 is the only requested column. The tag must already be set.
     */
    private String getLocationId() {
        String toLocationId = DBHandler.getInstance().getDisplayValues(
                "locations",
                new String[]{
                        "site_id",
                        "location_code"},
                new String[]{
                        toSitePinView.getTag(R.id.db_value).toString(),
                        toLocationPinView.getValue()},
                new String[]{
                        "location_id"})[0];

        Logger.debug(TAG, "toLocationId: " + toLocationId);
        return toLocationId;
    }

    /**
     * Checks the site by name only, without the access list that checkToSite uses. A blank or
     * unknown site queues an alert with its own id, refocuses to-site and returns false. Neither
     * path reads or sets dialogShown.
     */
    private boolean isValidToSite() {
        if (!toSitePinView.getValue().equals("")) {
            if (!DBHandler.getInstance().doesExist("sites",
                    "site_name", toSitePinView.getValue())) {

                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(
                                getFragmentManager(),
                                DIALOG_SITE,
                                getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                    }
                });

                Utils.requestFocus(toSitePinView);
                return false;
            } else {
                return true;
            }
        }

        showDelayedDialog(new Runnable() {
            @Override
            public void run() {
                Utils.showOkAlertDialog(
                        getFragmentManager(),
                        DIALOG_EMPTY_SITE,
                        getString("MOBILEASSET_PPC_SITE_BLANK"));
            }
        });

        Utils.requestFocus(toSitePinView);
        return false;
    }

    /**
     * A blank location queues an alert, refocuses the field and returns false. A code not found
     * under the named site offers the new-location alert, which is subject to dialogShown, and
     * returns false. The site id here comes from the site name, not from the db_value tag.
     */
    private boolean isValidToLocation() {
        if (!toLocationPinView.getValue().equals("")) {
            String siteId = DBHandler.getInstance().getDisplayValue(
                    "sites", "site_name",
                    toSitePinView.getValue(), "site_id");

            if (!DBHandler.getInstance().doesExist(
                    "locations",
                    new String[]{"site_id", "location_code"},
                    new String[]{siteId, toLocationPinView.getValue()})) {

                if (!toSitePinView.getValue().equals("")) {
                    showNewLocationAlert();
                }
                return false;
            }
        } else {

            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(
                            getFragmentManager(),
                            DIALOG_INVALID_LOCATION,
                            getString("MOBILEASSET_PPC_INVALID_LOCATION"));
                }
            });
            Utils.requestFocus(toLocationPinView);
            return false;
        }
        return true;
    }

    /**
     * Prefills to-site from the saved params only when the field is empty and the id maps to a
     * non-empty site name. It also stores the id in the db_value tag and enables location, the
     * same state a validated site entry produces.
     */
    private void updateToSiteId() {
        int toSiteId = Model.getInstance().getParams().getToSiteId();
        DBHandler dbHandler = DBHandler.getInstance();
        String toSiteName = dbHandler.getSiteName(toSiteId);
        if (toSiteName != null && !toSiteName.equals("")) {
            if (toSitePinView.getValue() == null || toSitePinView.getValue().equals("")) {
                toSitePinView.setValue(toSiteName);
                toSitePinView.setTag(R.id.db_value, Integer.toString(toSiteId));
                toLocationPinView.setEnable(true);
            }
        }

    }

    @Override
    public void onDestroyView() {
        moveData = new MoveData();
        moveData.setAssetTag(assetTagPinView.getValue());
        moveData.setToSite(toSitePinView.getValue());
        moveData.setToLocation(toLocationPinView.getValue());
        super.onDestroyView();

    }

    @Override
    public Object getFragmentData(Object viewId) {
        return null;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {

            if (view == moveBtn) {
                moveBtn.performClick();
            }
        }
    }

    @Override
    public void focusPrimaryField() {
        requestFocus(toSitePinView, 500L);
        showSoftKeyBoard(toSitePinView, 500L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == getActivity().RESULT_OK && data != null) {

                Bundle b = data.getExtras();
                String lookupType = b.getString("LookupType");
                Logger.debug(TAG, "lookupType: " + lookupType);
                if (lookupType.equals("locations")) {
                    Logger.debug(TAG, "Location");
                    String locationCode = b.getString("LocationCode");
                    String locationId = b.getString("LocationId");
                    toLocationPinView.setValue(locationCode);
                    toLocationPinView.setTag(R.id.db_value, locationId);

                }
            }
        }
    }
}
