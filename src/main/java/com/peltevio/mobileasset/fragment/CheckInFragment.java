/*
 * Runs the asset check-in form, with asset tag, description, site and location fields, a check-in
 * button and a summary button. On creation it clears the shared Model asset list, registers an
 * inner bus subscriber and loads the user's site access. The view then sets quick (0) or advanced
 * (1) mode, either from a saved preference or from a single-choice dialog. Focus and text changes
 * check each field against the local database and show delayed alerts, guarded by the dialogShown
 * flag. Check-in runs validateAndCheckIn, then validateParentTransaction, then checkInAsset, which
 * adds the asset to the Model asset list and assetSelectionMap; the summary screen, the signature
 * flow and onActivityResult all use that shared session state.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.app.SignatureActivity;
import com.peltevio.mobileasset.eventbus.AssetListClearEvent;
import com.peltevio.mobileasset.eventbus.AssetSavedEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.DiscardChangesEvent;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.eventbus.RemoveFragmentEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.eventbus.SignatureEvent;
import com.peltevio.mobileasset.model.AdvancedCheckoutInfo;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.CheckInData;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;

import java.io.Serializable;
import java.sql.SQLTransactionRollbackException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CheckInFragment extends FormFragment implements PinView.PinLookupClickListener, EditTextPinView.PinTextChangeListener,
        View.OnClickListener, EditTextPinView.EditTextFocusChangeListener, OnClearData, View.OnFocusChangeListener {

    private EditTextPinView assetTagPinView;
    private EditTextPinView assetDescriptionPinView;
    private EditTextPinView sitePinView;
    private EditTextPinView locationPinView;
    private Button checkInBtn;
    private LinearLayout buttonsLayout;
    private ViewGroup summaryButtonHolder;
    private Button summaryBtn;
    private TextView assetCountTextView;
    /**
     * Set by the bus subscriber when a discard is requested. The positive answer to the discard
     * dialog later runs its okRunnableTask.
     */
    public DiscardChangesEvent discardChangesEvent;
    private CheckInFragment.EventBus eventBus;
    private static final String TAG = "CheckInFragment";
    private static final String DLG_DISCARD_CHANGE = "dlg_discard_changes";
    protected static final String DLG_CHECKIN_FAIL = "CheckinFail";
    /**
     * Stops alerts from stacking. Each check method shows a dialog only while this is false and
     * sets it to true; the positive or negative handlers for the asset, site and location dialogs
     * set it back to false.
     */
    private boolean dialogShown;
    private static final String DIALOG_LOCATION_NOT_EXIST = "location_not_exist_dialog";
    private static final String DIALOG_ASSET_TAG = "Dialog_Asset_Tag";
    private static final String DIALOG_SITE = "Dialog_Site";
    private static final String DIALOG_LOCATION = "Dialog_Location";
    private static final String DIALOG_TRANSACT_AS_WHOLE = "Dialog_Transact_As_Whole";
    private static final String DIALOG_SIGNATURE_ASK = "Dialog_Signature_Ask";
    private static final String DIALOG_SIGNATURE_YES = "Dialog_Signature_Yes";
    private static final String DIALOG_EMPTY_SITE = "Dialog_Empty_Site";
    private static final String DIALOG_CHECKIN_FAILED = "Dialog_Check_In_Failed";
    private static final String DIALOG_INVALID_LOCATION = "Dialog_Invalid_Location";
    private static final String DIALOG_CHECKIN_TYPE = "Dialog_Checkin_Type";
    /**
     * Parent asset id taken in validateAndCheckIn and read again by checkInAsset, which turns off
     * the parent's transact-as-whole flag. Zero means the asset has no parent.
     */
    private int parentId;
    /**
     * True when the asset being checked in is itself transact-as-whole. Only then are its child
     * assets checked in along with it.
     */
    private boolean isTransactAsWhole = false;
    /**
     * Computed once in onCreate from userSiteIds. Passed with them to every existence check that
     * respects the user's site access.
     */
    private boolean userHasAllSiteAccess;
    private ArrayList<Integer> userSiteIds;
    /**
     * Child tags of the asset currently being checked in. Rebuilt at the start of each
     * checkInAsset call and reused after the database transaction to add the children to the
     * session.
     */
    private ArrayList<String> childTags;
    /**
     * Session selections keyed by asset tag. Created lazily, passed to the summary screen,
     * replaced by the map it returns, and cleared by resetValues.
     */
    private HashMap<String, AdvancedCheckoutInfo> assetSelectionMap;
    /**
     * Snapshot of the four field values taken in onDestroyView. fillData uses it to refill the
     * recreated view of this retained fragment.
     */
    private CheckInData checkInData;
    private int assetId;
    private AssetValidator assetValidator;
    /**
     * Signature request posted after a check-in. Its ok or cancel runnable is run once the
     * signature screen or the signature dialog finishes.
     */
    private SignatureEvent signEvent;
    /**
     * Drawer position stored by clearData and passed to SignatureActivity as "SelectedPosition".
     */
    private int drawerPosition;
    /**
     * Current mode. handleCheckoutTypeChoice treats 1 as advanced and every other value as quick,
     * while checkInAsset writes transaction rows only for 0. The initial value is also passed to
     * the chooser dialog as its preselected index.
     */
    private int quickOrAdvancedChoice = -15;
    private boolean enableAdvancedFeatures = true;
    /**
     * Remembers that a SignatureEvent was posted with an upload or sync prompt pending. The upload
     * or sync check then runs once after the signature result returns, and the flag is cleared.
     */
    private boolean uploadSigPromptShown = false;
    private String[] checkoutTypeOptions = new String[2];
    /**
     * Set by a scan event. The next non-empty asset tag change checks the asset in at once if site
     * and location are both pinned, and then clears this flag.
     */
    boolean checkInIfAllPinned = false;

    private SharedPreferences pref;

    /**
     * Lazily creates the map, so callers never see null even before the first check-in or after
     * the summary screen returns nothing.
     */
    public HashMap<String, AdvancedCheckoutInfo> getAssetSelectionMap() {
        if (assetSelectionMap == null) {
            assetSelectionMap = new HashMap<String, AdvancedCheckoutInfo>();
        }
        return assetSelectionMap;
    }

    /**
     * Disabling always applies. Enabling is ignored in quick mode (enableAdvancedFeatures false),
     * so a valid site never reopens the location field there.
     */
    private void trySetLocationEnabled(boolean enabled) {
        if (enabled && !enableAdvancedFeatures) {
            return;
        }
        if (!enabled) {
            locationPinView.disableField();
        } else {
            locationPinView.enableField();
        }
    }

    public int getQuickOrAdvancedChoice() {
        return quickOrAdvancedChoice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "onCreate");

        // Starts each fragment instance with an empty shared session, so assets from an earlier
        // screen are not counted or summarised.
        Model.getInstance().getAssetList().clear();
        // Keeping the instance across configuration changes preserves the session fields and
        // checkInData while the view is rebuilt.
        setRetainInstance(true);
        eventBus = new EventBus();
        // The subscriber object is unregistered in onDestroy. Registering it here means a discard
        // or scan event can arrive before a view exists.
        BusProvider.getBusInstance().register(eventBus);
        Utils.initializeSignature();
        DBHandler handler = DBHandler.getInstance();
        userSiteIds = handler.getUserSiteIds();
        userHasAllSiteAccess = handler.hasUserAllSiteAccess(userSiteIds);
        initCheckoutType();
    }

    /**
     * Lazily opens a private preferences file named after the current user id; for example, user
     * 42 gets the file "42".
     */
    private SharedPreferences getSharedPreferences() {
        if (pref == null) {
            String userId = Integer.toString(DBHandler.getInstance().getUserId());
            pref = getActivity().getSharedPreferences(userId, Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * The order matters: index 0 must be quick and index 1 advanced, because the dialog's selected
     * index is passed straight to handleCheckoutTypeChoice.
     */
    private void initCheckoutType() {
        String quickCheckin = getString("quick_checkin_10205");
        String advancedCheckin = getString("advanced_checkin_10205");

        checkoutTypeOptions[0] = quickCheckin;
        checkoutTypeOptions[1] = advancedCheckin;
    }

    @Override
    public void onAttach(Activity activity) {
        // Built before super.onAttach. The cast requires the host to be a BaseFragmentActivity;
        // any other activity throws ClassCastException here.
        assetValidator = new AssetValidator((BaseFragmentActivity) activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(TAG, "onCreateView");
        View view = (View) inflater.inflate(R.layout.fragment_check_in, container, false);
        assetTagPinView = (EditTextPinView) view.findViewById(R.id.asset_tag_pin_view);
        assetDescriptionPinView = (EditTextPinView) view.findViewById(R.id.asset_description_pin_view);
        sitePinView = (EditTextPinView) view.findViewById(R.id.site_pin_view);
        locationPinView = (EditTextPinView) view.findViewById(R.id.location_pin_view);
        checkInBtn = (Button) view.findViewById(R.id.save_button);
        checkInBtn.setText(getString("check_in_10200"));
        checkInBtn.setOnClickListener(this);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.summary_check_in);
        summaryButtonHolder = (ViewGroup) buttonsLayout.findViewById(R.id.summary_btn_holder_layout);
        if (getResources().getBoolean(R.bool.isTablet)) {
            summaryButtonHolder.setVisibility(View.GONE);
        }
        summaryBtn = (Button) buttonsLayout.findViewById(R.id.summary_button);
        summaryBtn.setText(getString("FINISH_BUTTON"));
        summaryBtn.setOnClickListener(this);
        summaryBtn.setOnFocusChangeListener(this);
        assetCountTextView = (TextView) buttonsLayout.findViewById(R.id.asset_count_textVuiew);

        assetTagPinView.setPinLookupClickListener(this);
        sitePinView.setPinLookupClickListener(this);
        locationPinView.setPinLookupClickListener(this);
        assetDescriptionPinView.disableFieldAndEdit();
        assetTagPinView.setPinTextChangeListener(this);
        sitePinView.setPinTextChangeListener(this);
        assetTagPinView.setEditTextFocusChangeListener(this);
        sitePinView.setEditTextFocusChangeListener(this);
        locationPinView.setEditTextFocusChangeListener(this);
        // The location field starts disabled and is enabled only after checkSite or a text change
        // finds a valid site.
        locationPinView.setEnable(false);
        checkInBtn.setOnFocusChangeListener(this);

        // With no arguments, resume stays false and the signature rule defaults to "ask", so the
        // mode chooser path is used.
        boolean resume = false;
        String requireSignature = "ask";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A "LONG_CLICK" argument forces the chooser even when a mode is saved. It is reset in
            // the bundle so that a later view recreation does not show the chooser again.
            resume = bundle.getBoolean("LONG_CLICK", false);
            requireSignature = Model.getInstance().getParams().getRequireSignature().toLowerCase();
            bundle.putBoolean("LONG_CLICK", false);
        }
        // Check if we need to call Dialog
        if (requireSignature.toLowerCase().equals("no") || requireSignature.toLowerCase().equals("ask")) {
            showCheckoutTypeDialog(resume);
        } else {
            // Any other signature rule, for example "yes", skips the chooser and forces advanced
            // mode.
            handleCheckoutTypeChoice(1);
        }

        return view;
    }

    public void showCheckoutTypeDialog(boolean resume) {
        // -1 means no preference saved
        int choice = AppPreferences.getInstance().getIntSharedPreferences("CheckinType", -1);
        if (!resume && choice != -1) {
            handleCheckoutTypeChoice(choice);
        } else {
            Utils.showSingleChoiceAlert(getChildFragmentManager(), DIALOG_CHECKIN_TYPE, null, checkoutTypeOptions,
                    quickOrAdvancedChoice);
        }
    }

    /**
     * Every choice dialog is dismissed here. Only the check-in type dialog sets the mode.
     */
    @Override
    public void handleChoice(String tag, int which, DialogInterface dialog) {
        super.handleChoice(tag, which, dialog);
        dialog.dismiss();
        if (tag.equals(DIALOG_CHECKIN_TYPE)) {
            handleCheckoutTypeChoice(which);
        }
    }

    /**
     * Advanced mode enables all fields and shows the summary button only on a single-pane phone.
     * Quick mode locks site and location, which are then filled only from the asset's stored
     * location by updateValues. Either way the choice is saved as the "CheckinType" preference and
     * a RemoveFragmentEvent carrying the mode is posted.
     */
    private void handleCheckoutTypeChoice(int choice) {
        quickOrAdvancedChoice = choice;
        if (quickOrAdvancedChoice == 1) {
            AppPreferences.getInstance().setIntSharedPreferences("CheckinType", 1);
            enableAdvancedFeatures = true;
            // Passing false keeps any values already typed; only the enabled state and the summary
            // button visibility change.
            EnableAll(false);
            if (getFragmentManager().findFragmentById(R.id.content_right) != null
                    || getResources().getBoolean(R.bool.isTablet)) {
                summaryButtonHolder.setVisibility(View.GONE);
            }
            BusProvider.getBusInstance().post(new RemoveFragmentEvent(1));
        } else {
            AppPreferences.getInstance().setIntSharedPreferences("CheckinType", 0);
            summaryButtonHolder.setVisibility(View.GONE);
            enableAdvancedFeatures = false;
            locationPinView.disableFieldAndEdit();
            sitePinView.disableFieldAndEdit();
            BusProvider.getBusInstance().post(new RemoveFragmentEvent(0));
        }
    }

    /**
     * Enables every field except the read-only description. The summary holder is visible only
     * when there is no right-hand pane and the device is not a tablet. A true argument also clears
     * all fields.
     */
    private void EnableAll(boolean arg) {
        assetDescriptionPinView.disableFieldAndEdit();
        sitePinView.enableField();
        locationPinView.enableField();
        assetTagPinView.enableField();
        if (getFragmentManager().findFragmentById(R.id.content_right) == null
                && !getResources().getBoolean(R.bool.isTablet)) {
            summaryButtonHolder.setVisibility(View.VISIBLE);
        } else {
            summaryButtonHolder.setVisibility(View.GONE);
        }

        checkInBtn.setEnabled(true);
        if (arg == true) {
            clearScreen();
        }
        assetTagPinView.requestFocus();
    }

    /**
     * Hides, without removing, whatever fragment sits in the right-hand pane. The hide is
     * committed through the activity's support fragment manager.
     */
    private void RemoveSumaryFrag() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_right);
        if (fragment != null) {
            androidx.fragment.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            trans.hide(fragment);
            trans.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the summary badge when returning from the summary or signature screens, since
        // those can change the session.
        updateSummaryCount();
    }

    @Override
    public void clearScreen() {
        // Clears all four fields, including the description, which the asset tag lookup fills, and
        // then puts focus back on the asset tag.
        EditTextPinView[] pinViews = new EditTextPinView[4];
        pinViews[0] = assetTagPinView;
        pinViews[1] = assetDescriptionPinView;
        pinViews[2] = sitePinView;
        pinViews[3] = locationPinView;
        for (int i = 0; i < pinViews.length; i++) {
            pinViews[i].clearField();
        }

        assetTagPinView.requestFocus();
    }

    /**
     * Does nothing while the summary holder is hidden, as in quick mode or on tablets. Whether the
     * button is enabled depends on the Model asset list size, but the badge number comes from the
     * selection map.
     */
    private void updateSummaryCount() {

        if (summaryButtonHolder.getVisibility() == View.VISIBLE) {
            summaryBtn.setOnClickListener(this);
            if (Model.getInstance().getAssetList().size() > 0) {
                if (assetCountTextView != null) {
                    assetCountTextView.setText(AssetsToCheckoutCount() + "");
                    assetCountTextView.setVisibility(View.VISIBLE);
                }
                if (summaryBtn != null) {
                    summaryBtn.setEnabled(true);
                }
            } else {
                if (assetCountTextView != null) {
                    assetCountTextView.setVisibility(View.GONE);
                }
                summaryBtn.setEnabled(false);
            }
        }
    }

    /**
     * Counts only selections still marked checkout. For example, three entries with one set to
     * false by the summary screen give 2.
     */
    private int AssetsToCheckoutCount() {
        int count = 0;
        for (Map.Entry<String, AdvancedCheckoutInfo> selection : getAssetSelectionMap().entrySet()) {
            if (selection.getValue().checkout) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public String[] getDialogIds() {
        // Merges this fragment's dialog tags with the validator's and the superclass's into one
        // array.
        String[] ownIds = { "Dialog_Asset_Tag", "Dialog_Site", "Dialog_Location", "Dialog_Transact_As_Whole", "Dialog_Signature_Ask",
                "Dialog_Signature_Yes", DIALOG_CHECKIN_TYPE, DIALOG_LOCATION_NOT_EXIST, DLG_DISCARD_CHANGE };
        ownIds = Utils.append(assetValidator.getDialogIds(), ownIds);
        String[] superIds = super.getDialogIds();
        if (superIds != null) {
            ownIds = Utils.append(superIds, ownIds);
        }
        return ownIds;
    }

    @Override
    public void handlePositiveAction(String tag, DialogInterface dialog) {
        // Dismisses first, then gives the validator the first chance. If it claims the tag, none
        // of the branches below run.
        dialog.dismiss();
        if (assetValidator.handlePositiveAction(tag, dialog)) {
            return;
        }
        if (tag.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_POSITIVE);
        } else if (tag.equals(DIALOG_TRANSACT_AS_WHOLE)) {
            if (assetValidator.checkAsset(assetTagPinView.getValue().trim())) {
                checkInAsset();
            }
        } else if (tag.equals(DIALOG_ASSET_TAG)) {
            dialogShown = false;
        } else if (tag.equals(DIALOG_SITE) || tag.equals(DIALOG_LOCATION_NOT_EXIST)) {
            dialogShown = false;
        } else if (tag.equals(DIALOG_LOCATION)) {
            dialogShown = false;
        } else if (tag.equals(DIALOG_SIGNATURE_ASK) || tag.equals(DIALOG_SIGNATURE_YES)) {
            // Opens the signature screen. The result comes back to onActivityResult under
            // REQCODE_SIGNATURE.
            Intent signatureIntent = new Intent(getActivity(), SignatureActivity.class);
            signatureIntent.putExtra("framentId", 3);
            signatureIntent.putExtra("SelectedPosition", drawerPosition);
            startActivityForResult(signatureIntent, Constants.REQCODE_SIGNATURE);
        } else if (DLG_DISCARD_CHANGE.equals(tag)) {
            // Discarding ends the session: the mode becomes -1, the session lists are cleared, and
            // the requester's ok task is posted to run after this dialog callback returns.
            if (discardChangesEvent != null) {
                quickOrAdvancedChoice = -1;
                resetValues();
                clearData(-1);
                getHandler().post(discardChangesEvent.okRunnableTask);
            }

        }
    }

    @Override
    public void handleNegativeAction(String tag, DialogInterface dialog) {
        // Only tags the validator does not claim reach the branches below and the superclass
        // handler.
        if (assetValidator.handleNegativeAction(tag, dialog)) {
            return;
        }

        if (tag.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_NEGATIVE);
        } else if (tag.equals(DIALOG_SIGNATURE_ASK)) {
            // Declining to sign still ends the session, then runs the cancel task of the signature
            // request posted by checkInAsset.
            if (signEvent != null && signEvent.cancelRunnableTask != null) {
                resetValues();
                getHandler().post(signEvent.cancelRunnableTask);
            }
        }

        super.handleNegativeAction(tag, dialog);

    }

    /**
     * Focus goes back to the location field with the cursor at the end. Only a positive answer
     * opens the location lookup, where a new location can be picked or added.
     */
    private void handleDialogActionForLocation(int which) {
        locationPinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
        dialogShown = false;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startNewLookupActivity("locations");
        }
    }

    /**
     * Uses request code 10, which onActivityResult handles. A location lookup is scoped by the
     * site id that checkSite stored in the site field's db_value tag, and starts from the current
     * location code.
     */
    private void startNewLookupActivity(String lookupType) {
        Intent intent = new Intent(getActivity(), NewLookupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("LookupType", lookupType);
        if (lookupType.equals("locations")) {
            Log.d(TAG, "site=" + sitePinView.getValue());
            if (sitePinView.getTag(R.id.db_value) != null) {
                bundle.putString("SiteId", sitePinView.getTag(R.id.db_value).toString());
            }
            bundle.putString("LocationCode", locationPinView.getValue());
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onPinLookupClick(PinView pinView) {
        // Builds a LookupEvent for the clicked field. The asset tag lookup fills both the tag and
        // description fields, and a nextFieldId of -1 is set for each lookup.
        EditTextPinView editView = (EditTextPinView) pinView;
        int viewId = editView.getId();
        LookupEvent event = new LookupEvent();
        event.lookupId = viewId;
        switch (viewId) {
        case R.id.asset_tag_pin_view:
            event.lookupFieldIds = new int[] { assetTagPinView.getId(), assetDescriptionPinView.getId() };
            event.nextFieldId = -1;
            event.searchTerm = assetTagPinView.getValue();
            break;
        case R.id.site_pin_view:
            event.lookupFieldIds = new int[] { sitePinView.getId() };
            event.nextFieldId = -1;
            event.searchTerm = sitePinView.getValue();
            break;
        case R.id.location_pin_view:
            // A location lookup needs a non-empty site name that exists; otherwise an alert is
            // shown and no lookup starts.
            if (sitePinView.getValue().equals("")) {
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), "", getString("MOBILEASSET_PPC_PICK_A_SITE"));
                    }
                };
                showDelayedDialog(delayedAction);
                return;
            }
            if (!DBHandler.getInstance().doesExist("sites", "site_name", sitePinView.getValue())) {
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), "", getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                    }
                };
                showDelayedDialog(delayedAction);
                return;
            }
            event.lookupFieldIds = new int[] { locationPinView.getId() };
            event.nextFieldId = -1;
            event.searchTerm = locationPinView.getValue();
            // Restricts the lookup to the site's locations. For example, a site whose id is 7
            // gives "site_id=?" with the argument "7". If the site record is missing, the lookup
            // runs with no condition.
            Site siteRec = DBHandler.getInstance().getSite(sitePinView.getValue());
            if (siteRec != null) {
                String siteId = siteRec.getSiteId() + "";
                String[] whereArgs = { siteId };
                event.whereCondition = "site_id=?";
                event.whereArgs = whereArgs;
                Logger.debug(TAG, "toSiteId: " + whereArgs[0]);
            }
            break;
        default:
            // Clicks on any other pin view start no lookup.
            return;
        }
        handleLookup(event);
    }

    @Override
    protected void handleLookupResult(LookupResultEvent event) {
        String assetTag;
        switch (event.lookupId) {
        case R.id.asset_tag_pin_view:
            // The result map may hold the tag under the plain key or the table-qualified key
            // "assets.asset_tag", so both are tried.
            assetTag = (String) event.lookupResult.get("asset_tag");
            if (assetTag == null) {
                assetTag = (String) event.lookupResult.get("assets.asset_tag");
            }
            Asset asset = DBHandler.getInstance().getAsset(assetTag);
            if (asset != null) {
                updateValues(asset);
            }
            break;
        case R.id.site_pin_view:
            // A new site makes the old location code meaningless, so it is cleared before the
            // superclass fills in the site.
            locationPinView.clearField();
            break;
        }
        super.handleLookupResult(event);
    }

    /**
     * Fills site and location from the asset's stored location, but only into fields the user has
     * not pinned. If the asset has no location or the location row is missing, the unpinned fields
     * are blanked instead.
     */
    private void updateValues(Asset asset) {
        if (asset.getLocationId() != null) {
            int locationId = Integer.parseInt(asset.getLocationId());
            Location location = DBHandler.getInstance().getLocation(locationId);
            if (location != null) {
                int sitId = location.getSiteId();
                Site site = DBHandler.getInstance().getSite(sitId);
                Logger.debug(TAG, "updated site id=" + sitId);
                if (!sitePinView.isPinned() && site != null) {
                    Logger.debug(TAG, "updating site name site id=" + site.getSiteName());
                    sitePinView.setValue(site.getSiteName());
                }
                if (!locationPinView.isPinned()) {
                    locationPinView.setValue(location.getLocationCode());
                }
                return;
            }
        }
        if (!sitePinView.isPinned()) {
            Logger.debug(TAG, "setting site id as null");
            sitePinView.setValue("");
        }
        if (!locationPinView.isPinned()) {
            locationPinView.setValue("");
        }
    }

    @Override
    public void onPinViewTextChanged(EditTextPinView pinView, String changedText) {
        Logger.debug(TAG, "changed text=" + changedText);
        int viewId = pinView.getId();
        switch (viewId) {
        case R.id.asset_tag_pin_view:
            // Clearing the tag also drops a pending scan auto-check-in.
            if (changedText == null || changedText.trim().equals("")) {
                checkInIfAllPinned = false;
                return;
            }
            // The existence check respects the user's site access, so an asset from a site the
            // user cannot reach counts as not found and clears the dependent fields.
            boolean found = DBHandler.getInstance().doesAssetExist(assetTagPinView.getValue(), userSiteIds, userHasAllSiteAccess);
            if (found) {
                Asset asset = DBHandler.getInstance().getAsset(changedText.trim());
                if (asset != null) {
                    updateValues(asset);
                    assetDescriptionPinView.setValue(asset.getAssetDescription());
                }
                // Only a scan followed by a found asset with both site and location pinned
                // triggers a check-in with no button press.
                if (checkInIfAllPinned && locationPinView.isPinned() && sitePinView.isPinned()) {
                    validateAndCheckIn();
                }
            } else {
                assetDescriptionPinView.clearField();
                sitePinView.clearField();
                locationPinView.clearField();
            }
            checkInIfAllPinned = false;
        // With no break above, a non-empty asset tag change also continues into this case and the
        // next one with the same text.
        case R.id.site_pin_view:
            if (changedText == null || changedText.trim().equals("")) {
                return;
            }
            found = DBHandler.getInstance().doesSiteExist(sitePinView.getValue(), userSiteIds, userHasAllSiteAccess);
            Logger.debug(TAG, "found: " + found);
            if (found) {
                // A valid site reopens a location field that is not pinned; in quick mode
                // trySetLocationEnabled ignores the request.
                if (!locationPinView.isPinned()) {
                    trySetLocationEnabled(true);
                }
                DBHandler.getInstance().getSite(changedText.trim());
            } else {
                locationPinView.clearField();
                trySetLocationEnabled(false);
            }
        case R.id.location_pin_view:
            if (changedText == null || changedText.trim().equals("")) {
                break;
            }
            found = DBHandler.getInstance().doesExist("locations", "location_code",
                    locationPinView.getValue());
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.save_button:
            validateAndCheckIn();
            break;
        case R.id.summary_button:
            doSummaryClick();
        }
    }

    @Override
    public void onEditTextFocusChange(EditTextPinView pinView, boolean focused) {
        int viewId = pinView.getId();
        switch (viewId) {
        case R.id.asset_tag_pin_view:
            // Leaving the asset field checks it only if it holds text; an empty tag is reported
            // later, by validateAndCheckIn.
            if (!focused && !TextUtils.isEmpty(pinView.getValue())) {
                checkAssetTag();
            }
            break;
        case R.id.site_pin_view:
            if (!focused) {
                checkSite();
            }
            break;
        case R.id.location_pin_view:
            if (!focused) {
                checkLocation();
            } else {
                checkSite();
            }
            break;
        }
    }

    /**
     * Returns true only for a non-empty tag that exists within the user's sites. Every failure
     * shows at most one alert, returns focus to the asset field and returns false.
     */
    private boolean checkAssetTag() {
        if (!assetTagPinView.getValue().trim().equals("")) {
            boolean wasFound = DBHandler.getInstance().doesAssetExist(assetTagPinView.getValue(), userSiteIds, userHasAllSiteAccess);
            if (wasFound) {
                return true;
            }
            if (!dialogShown) {
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG, getString("MOBILEASSET_PPC_ASSET_NOT_EXIST"));
                    }
                };
                showDelayedDialog(delayedAction);
                dialogShown = true;
            }
        } else {
            if (!dialogShown) {
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG, getString("MOBILEASSET_PPC_EMPTY_ASSET"));
                    }
                };
                showDelayedDialog(delayedAction);
                dialogShown = true;
            }
        }
        Utils.requestFocus(assetTagPinView);
        return false;
    }

    /**
     * An empty site is accepted (returns true) but locks and clears the location. A found site
     * stores its site_id in the db_value tag for checkLocation and the lookup. A missing site
     * returns false and shows its alert only once.
     */
    private boolean checkSite() {
        if (!sitePinView.getValue().trim().equals("")) {
            boolean siteFound = DBHandler.getInstance().doesSiteExist(sitePinView.getValue(), userSiteIds, userHasAllSiteAccess);
            Logger.debug(TAG, "Site found: " + siteFound);
            if (!siteFound) {
                if (!dialogShown) {
                    dialogShown = true;
                    Runnable delayedAction = new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE, getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                        }
                    };
                    showDelayedDialog(delayedAction);
                    locationPinView.clearField();
                    trySetLocationEnabled(false);
                    Utils.requestFocus(sitePinView);
                }
            } else {
                String sitId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
                Log.d(TAG, "asset site =" + sitId);
                sitePinView.setTag(R.id.db_value, sitId);
                trySetLocationEnabled(true);
            }
            return siteFound;
        } else {
            locationPinView.clearField();
            trySetLocationEnabled(false);
        }
        return true;
    }

    /**
     * Users allowed to add locations get a yes/no prompt whose yes opens the lookup; all others
     * get a plain not-exists alert. Nothing happens while another alert is flagged as showing.
     */
    private void showNewLocationAlert() {
        if (!dialogShown) {
            dialogShown = true;
            if (Model.getInstance().getUserPrivileges().canAddNewLocation()) {
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_LOCATION,
                                getString("MOBILEASSET_PPC_NEW_LOCATION_TITLE"), getString("MOBILEASSET_PPC_NEW_LOCATION"), 3);
                    }
                };
                showDelayedDialog(delayedAction);
            } else {
                String locationHeader = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_LOC");
                final String alertMessage = Utils.constuctNotExistTitle(getActivity(), locationHeader);
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_LOCATION_NOT_EXIST,
                                getString("MOBILEASSET_PPC_NOT_NEW_LOCATION"), alertMessage);
                    }
                };
                showDelayedDialog(delayedAction);
            }
            Utils.requestFocus(locationPinView);
        }
    }

    /**
     * Returns true when there is nothing to check yet, meaning the location is empty or no site id
     * is stored. A match must have both the site id and the code, so the same code under another
     * site does not count.
     */
    private boolean checkLocation() {
        boolean locFound = false;
        if (!locationPinView.getValue().equals("") && sitePinView.getTag(R.id.db_value) != null) {
            locFound = DBHandler.getInstance().doesExist("locations", new String[] { "site_id", "location_code" },
                    new String[] { sitePinView.getTag(R.id.db_value).toString(), locationPinView.getValue() });
            Logger.debug(TAG, "Location found: " + locFound);
            if (!locFound) {
                if (dialogShown) {
                    Logger.debug(TAG, "Location dialog is already showing");
                    return locFound;
                }
                if (!sitePinView.getValue().equals("")) {
                    showNewLocationAlert();
                }
            } else {
                String locId = DBHandler.getInstance().getLocationId(sitePinView.getTag(R.id.db_value).toString(),
                        locationPinView.getValue());
                Log.d(TAG, "asset location =" + locId);
                // Stores the resolved location id on the field, as the lookup result path in
                // onActivityResult does.
                locationPinView.setTag(R.id.db_value, locId);
            }
        } else {
            return true;
        }
        return locFound;
    }

    /**
     * Unlike checkSite, this ignores the user's site access and checks only that a site with this
     * name exists. A blank site is an error here.
     */
    private boolean isValidSite() {
        if (!sitePinView.getValue().equals("")) {
            boolean siteFound = DBHandler.getInstance().doesExist("sites", "site_name", sitePinView.getValue());
            if (!siteFound) {
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE, getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                    }
                };
                showDelayedDialog(delayedAction);
                Utils.requestFocus(sitePinView);
                return false;
            } else
                return true;
        }
        Runnable delayedAction = new Runnable() {
            @Override
            public void run() {
                Utils.showOkAlertDialog(getFragmentManager(), DIALOG_EMPTY_SITE, getString("MOBILEASSET_PPC_SITE_BLANK"));
            }
        };
        showDelayedDialog(delayedAction);
        Utils.requestFocus(sitePinView);
        return false;
    }

    /**
     * Resolves the site id again from the site name instead of using the stored tag. A blank
     * location is invalid here, although checkLocation lets it pass.
     */
    private boolean isValidLocation() {
        boolean result = true;
        String locationCode = locationPinView.getValue();
        if (!locationCode.equals("")) {
            String siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
            boolean locFound = DBHandler.getInstance().doesExist("locations", new String[] { "site_id", "location_code" },
                    new String[] { siteId, locationCode });
            if (!locFound) {
                if (!sitePinView.getValue().equals("")) {
                    showNewLocationAlert();
                }
                return false;
            }
        } else {
            Runnable delayedAction = new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_INVALID_LOCATION, getString("MOBILEASSET_PPC_INVALID_LOCATION"));
                }
            };
            showDelayedDialog(delayedAction);
            Utils.requestFocus(locationPinView);
            return false;
        }
        return result;
    }

    private void validateAndCheckIn() {
        // Short-circuits in order, so only the first failing check shows its alert. For example, a
        // blank site stops the chain before the location is looked at.
        if (checkAssetTag() && isValidSite() && isValidLocation()) {
            Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
            assetId = asset.getAssetId();
            if (asset != null) {
                parentId = asset.getParentId();
                validateParentTransaction(parentId);
            }
        }
    }

    private void validateParentTransaction(int parentId) {
        Logger.debug(TAG, "Parent id=" + parentId);
        // A parent with transact-as-whole set to "T" needs the user's confirmation before a child
        // is checked in alone. In every other case the check-in proceeds at once.
        if (parentId != 0) {
            Asset asset = DBHandler.getInstance().getAsset(parentId);
            Logger.debug(TAG, "Transact as whole=" + asset.getTransactAsWhole());
            if (asset.getTransactAsWhole().equals("T")) {
                Runnable delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_TRANSACT_AS_WHOLE, null,
                                getString("ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE"), 3);
                    }
                };
                showDelayedDialog(delayedAction);
            } else {
                checkInAsset();
            }
        } else {
            checkInAsset();
        }
    }

    /**
     * Scans the session list for the current tag. Each match counts unless the summary screen
     * unmarked it (checkout false), and the last match decides. For example, one match unmarked
     * gives false, so the asset can be checked in again.
     */
    private boolean isCheckedInInSameSession() {
        Asset checkoutAssset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
        boolean found = false;
        for (Asset ass : Model.getInstance().getAssetList()) {
            if (ass.getAssetTag().equals(checkoutAssset.getAssetTag())) {
                if (getAssetSelectionMap().containsKey(ass.getAssetTag())) {
                    if (!getAssetSelectionMap().get(ass.getAssetTag()).checkout) {
                        found = false;
                        continue;
                    }
                }
                found = true;
            }
        }
        return found;
    }

    private void checkInAsset() {
        Asset checkoutAsset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
        String assetTag = checkoutAsset.getAssetTag();
        childTags = new ArrayList<String>();
        // Recorded before any change, so only an asset that is itself transact-as-whole carries
        // its children with it.
        isTransactAsWhole = checkoutAsset.getTransactAsWhole().equals("T");

        // Check whether this asset was already checked in during this session.
        if (isCheckedInInSameSession()) {
            Runnable delayedAction = new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DLG_CHECKIN_FAIL, getString("MOBILEASSET_PPC_ASSET_ALREADY_CHECK_IN"));
                }
            };
            showDelayedDialog(delayedAction);
            return;
        }

        boolean transResult = true;
        // Transaction ids continue after the highest edit-history id. For example, with a maximum
        // of 41, the parent's edit history takes 42 and the asset's check-in rows take 43.
        int transactionId = DBHandler.getInstance().getMaxId(AssetEditHistory.TABLE_NAME, AssetEditHistory.TRANSACRTION_ID) + 1;
        DBHelper helper = new DBHelper();
        Logger.d(TAG, "Checkin Asset");
        try {
            // All writes below share one DBHelper transaction. A SQLTransactionRollbackException
            // skips setTransactionSuccessful, so endTransaction in the finally block closes it
            // without marking success.
            helper.setMultipleTransaction(true);
            helper.beginTransaction();
            Asset parentasset = DBHandler.getInstance().getAsset(parentId);
            if (parentasset != null) {
                // The parent flag is switched to "F" in both modes. Edit history and a save-asset
                // transaction for the parent are recorded only in quick mode.
                if (parentasset.getTransactAsWhole().equals("T")) {
                    Logger.debug(TAG, "Transact as whole=" + parentasset.getTransactAsWhole());
                    transResult = DBHandler.getInstance().updateTransactAsWhole(parentId, "F", helper);
                    if (transResult) {
                        parentasset.setTransactAsWhole("F");

                        if (quickOrAdvancedChoice == 0) {
                            transResult = DBHandler.getInstance().insertAssetEditHistory(parentasset, transactionId, helper);
                            if (!transResult) {
                                throw new SQLTransactionRollbackException("Parent asset edit history insert failed");
                            }
                            transResult = DBHandler.getInstance().insertTransaction(parentasset, transactionId, Constants.TRANSACTION_TYPE_SAVE_ASSET, helper);
                            if (!transResult) {
                                throw new SQLTransactionRollbackException("Parent transaction failed");
                            }
                            transactionId += 1;
                        }

                    } else {
                        throw new SQLTransactionRollbackException("Parent asset updated failed");
                    }
                }
            }

            // Quick mode writes check-in rows at once and removes the asset's availability record
            // of type 1. Advanced mode leaves the rows for the summary step.
            if (quickOrAdvancedChoice == 0) {
                transResult = insertTransaction(checkoutAsset, transactionId, Constants.TRANSACTION_TYPE_CHECKIN_ASSET, helper);
                if (!transResult) {
                    throw new SQLTransactionRollbackException("Insert to trans table failed");
                }
                if (DBHandler.getInstance().isAssetAvailable(checkoutAsset.getAssetId(), 1)) {
                    DBHandler.getInstance().deleteAssetAvailability(checkoutAsset.getAssetId(), 1);
                }
            }

            childTags = Utils.getAllChildTags(assetTag, childTags);
            // Children are checked in with the same transaction id and the same form site and
            // location.
            if (childTags.size() > 0 && isTransactAsWhole) {

                for (int i = 0; i < childTags.size(); i++) {
                    Asset childasset = DBHandler.getInstance().getAssetByTag(childTags.get(i));
                    if (quickOrAdvancedChoice == 0) {
                        transResult = insertTransaction(childasset, transactionId, Constants.TRANSACTION_TYPE_CHECKIN_ASSET, helper);
                        if (!transResult) {
                            throw new SQLTransactionRollbackException("Transaction insert failed for child asset");
                        }
                        if (DBHandler.getInstance().isAssetAvailable(childasset.getAssetId(), 1)) {
                            DBHandler.getInstance().deleteAssetAvailability(childasset.getAssetId(), 1);
                        }
                    }
                }
            } else {
                transResult = true;
            }
            helper.setTransactionSuccessful();
        } catch (SQLTransactionRollbackException ex) {
            Logger.e(TAG, ex.getMessage());
            ex.printStackTrace();
            transResult = false;
        } finally {
            helper.endTransaction();
            helper.setMultipleTransaction(false);
        }
        if (!transResult) {
            Runnable delayedAction = new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_CHECKIN_FAILED, getString("MOBILEASSET_PPC_CHECKINASSET_FAIL"));
                }
            };
            showDelayedDialog(delayedAction);
        } else {
            // On success each asset gets a selection holding the site name and location code as
            // shown in the form. Transact-as-whole children share this one selection object.
            AdvancedCheckoutInfo selection = new AdvancedCheckoutInfo();
            selection.siteId = sitePinView.getValue();
            selection.locationId = locationPinView.getValue();
            selection.checkout = true;
            getAssetSelectionMap().put(checkoutAsset.getAssetTag(), selection);
            Model.getInstance().getAssetList().add(checkoutAsset);

            final String signOption = Model.getInstance().getParams().getRequireSignature().toLowerCase();
            // Any signature rule other than "no" marks the session as unsigned.
            if (!signOption.toLowerCase().equals("no")) {
                Model.getInstance().setSigned(false);
            }
            if (childTags.size() > 0 && isTransactAsWhole) {
                for (int i = 0; i < childTags.size(); i++) {
                    Asset childasset = DBHandler.getInstance().getAssetByTag(childTags.get(i));
                    Model.getInstance().getAssetList().add(childasset);
                    getAssetSelectionMap().put(childasset.getAssetTag(), selection);
                }
            }
            updateSummaryCount();
            BusProvider.getBusInstance().post(new AssetSavedEvent(quickOrAdvancedChoice));
            clearScreen();
            // Without signatures, the upload or full-sync check runs at once. Otherwise a
            // SignatureEvent is posted only when an upload or sync prompt is enabled.
            if (signOption.toLowerCase().equals("no")) {
                checkForUploadAndFullSync();
            } else {
                if (checkUploadAndFullSyncPrompt()) {
                    signEvent = new SignatureEvent();
                    BusProvider.getBusInstance().post(signEvent);
                    uploadSigPromptShown = true;

                }
            }
            // Quick mode ends the session after every asset; advanced mode keeps adding to it
            // until the summary screen finishes.
            if (quickOrAdvancedChoice == 0) {
                if (!signOption.toLowerCase().equals("no")) {
                    checkForUploadAndFullSync();
                }
                resetValues();
            }

        }
    }

    /**
     * Resolves the form's site and location to ids. If the target differs from the asset's current
     * location, the asset row is updated and a move transaction from the old location is written
     * first. For example, an asset at location 12 checked in to 15 gets a move from 12, then a
     * check-in at 15. An asset with no location uses 0 as the source.
     */
    private boolean insertTransaction(Asset asset, int transactionId, int transType, DBHelper helper) {

        String transactionDate = DBHandler.getInstance().getTransactionDate();

        Trans trans = new Trans();
        trans.setAssetId(asset.getAssetId());
        trans.setTransDate(transactionDate);
        trans.setTransType(transType);
        String siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(),
                "site_id");

        String locationId = DBHandler.getInstance().getLocationId(siteId, locationPinView.getValue());
        if (locationId.equals(asset.getLocationId())) {
            trans.setLocationId(Integer.parseInt(asset.getLocationId()));
        } else {

            int sourceLocationID = asset.getLocationId() != null
                    ? Integer.parseInt(asset.getLocationId()) : 0;
            DBHandler.getInstance().updateLocationInAsset(locationId, asset.getAssetId());
            asset.setLocationId(locationId);

            boolean result = DBHandler.getInstance().insertTransactionForMove(asset, transactionId, Constants.TRANSACTION_TYPE_MOVE_ASSET, sourceLocationID,
                    helper, 1);
            // A failed move insert returns false before the check-in row is built, so the caller
            // throws and the transaction is not marked successful.
            if (!result) {
                return result;
            }
            trans.setOtherLocationId(Integer.parseInt(asset.getLocationId()));
            trans.setLocationId(Integer.parseInt(locationId));
        }
        trans.setUserId(DBHandler.getInstance().getUserId());
        String uuid = UUID.randomUUID().toString();
        trans.setGuid(uuid);
        Logger.debug(TAG, "guid=" + uuid);
        // Each row's GUID is kept in the Model list, which resetValues clears at session end.
        Model.getInstance().getGuidsList().add(uuid);
        trans.setSyncStatus(1);
        trans.setOtherId("" + asset.getAssetId());
        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setTableName("trans");
        insertQuery.setValuesHash(trans.getDictionary());
        boolean result = helper.insertRecord(insertQuery);
        // The row is read back by GUID only for the debug log.
        Trans tr = DBHandler.getInstance().getTrans(uuid);

        Log.d(TAG, "trans details = " + (tr != null ? tr.getDictionary() : null));
        if (!result) {
            Logger.e(TAG, "Transaction: " + trans.getDictionary());
        }
        return result;
    }

    /**
     * Only stores the drawer position; this fragment clears no fields here.
     */
    @Override
    public void clearData(int drawerPosition) {
        this.drawerPosition = drawerPosition;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Handler handler = new Handler();
        // Waits 200 ms so the refill happens after the view is set up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillData();

            }
        }, 200);
    }

    public void fillData() {
        // An "AssetDetailId" argument other than 0 pre-fills the asset tag. A snapshot from an
        // earlier view then overrides it, leaving pinned site and location values untouched.
        if (getArguments() != null) {
            assetId = getArguments().getInt("AssetDetailId");
            if (assetId != 0) {
                Asset asset = DBHandler.getInstance().getAsset(assetId);
                if (asset != null) {
                    assetTagPinView.setValue(asset.getAssetTag());
                }
            }
        }
        if (checkInData != null) {
            assetTagPinView.setValue(checkInData.getAssetTag());
            assetDescriptionPinView.setValue(checkInData.getDescription());
            Logger.debug(TAG, "asset tag=" + assetTagPinView.getValue());
            if (!sitePinView.isPinned()) {
                sitePinView.setValue(checkInData.getSiteName());
                Logger.debug(TAG, "site=" + sitePinView.getValue());
            }
            if (!locationPinView.isPinned()) {
                locationPinView.setValue(checkInData.getLocationCode());
                Logger.debug(TAG, "location=" + locationPinView.getValue());
            }

        }

    }

    /**
     * Method for clicking the summary button
     */
    public void doSummaryClick() {
        // Opens the summary with the session's selection map under request code 5.
        // onActivityResult takes back either a clear signal or an updated map.
        Intent switchActivityIntent = new Intent(getActivity(), FragHolderActivity.class);
        switchActivityIntent.putExtra("framentId", 15);
        switchActivityIntent.putExtra("summaryType", 5);
        switchActivityIntent.putExtra("assetSelectionMap", getAssetSelectionMap());
        switchActivityIntent.putExtra("Signature", true);
        startActivityForResult(switchActivityIntent, 5);
    }

    @Override
    public void onDestroyView() {
        Logger.v(TAG, "onDestroyView");
        // Snapshot of the fields read by fillData when the retained fragment builds a new view.
        checkInData = new CheckInData();
        Logger.debug(TAG, "asset tag=" + assetTagPinView.getValue());
        checkInData.setAssetTag(assetTagPinView.getValue());
        Logger.debug(TAG, "asset desc=" + assetDescriptionPinView.getValue());
        checkInData.setDescription(assetDescriptionPinView.getValue());
        Logger.debug(TAG, "asset location=" + locationPinView.getValue());
        checkInData.setLocationCode(locationPinView.getValue());
        Logger.debug(TAG, "asset site=" + sitePinView.getValue());
        checkInData.setSiteName(sitePinView.getValue());
        super.onDestroyView();

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus landing on either button triggers the check-in button's click.
            if (v == checkInBtn) {
                checkInBtn.performClick();
            } else if (v == summaryBtn) {
                checkInBtn.performClick();
            }
        }
    }

    public void resetValues() {
        // Ends the session by clearing signature state, the asset list, the GUIDs and the
        // selections, then posts AssetListClearEvent.
        Utils.initializeSignature();
        Model.getInstance().setSignatureSaved(false);
        Model.getInstance().getAssetList().clear();
        Model.getInstance().getGuidsList().clear();
        getAssetSelectionMap().clear();
        BusProvider.getBusInstance().post(new AssetListClearEvent());
    }

    /**
     * Separate Otto subscriber, registered in onCreate and unregistered in onDestroy.
     */
    private class EventBus {
        @Subscribe
        public void onScanEvent(ScanResultEvent event) {
            checkInIfAllPinned = true;
        }

        @Subscribe
        public void onDiscardChanges(DiscardChangesEvent discardChangesEvent) {
            CheckInFragment.this.discardChangesEvent = discardChangesEvent;
            // With nothing selected, no confirmation is shown and only clearData(-1) runs.
            // Otherwise the discard dialog's positive answer does the reset.
            if (getAssetSelectionMap().size() < 1) {
                clearData(-1);
            } else {
                Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DLG_DISCARD_CHANGE, null,
                        getString("MOBILEASSET_PPC_DISCARD_CHANGE"), 3);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug(TAG, "onActivityResult: resultCode: " + resultCode);

        // Check which request we're responding to
        if (requestCode == Constants.REQCODE_SIGNATURE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // After a successful signature the session is cleared and the requester's ok task
                // runs. The upload or sync check follows only if checkInAsset recorded that a
                // prompt was pending.
                if (signEvent != null) {
                    resetValues();
                    getHandler().post(signEvent.okRunnableTask);
                }

                if (checkUploadAndFullSyncPrompt()) {
                    if (uploadSigPromptShown) {
                        checkForUploadAndFullSync();
                        uploadSigPromptShown = false;
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                String signOption = Model.getInstance().getParams().getRequireSignature();
                Logger.debug(TAG, "requireSignature: " + signOption);
                // When signing is optional ("ask"), cancelling still offers upload or full sync if
                // either prompt is enabled.
                if (signOption.toLowerCase().equals("ask")) {
                    if (checkUploadAndFullSyncPrompt()) {
                        checkForUploadAndFullSync();
                    }
                }
                uploadSigPromptShown = false;
            }
        } else if (requestCode == 10) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String lookupType = extras.getString("LookupType");
                    Logger.debug(TAG, "lookupType: " + lookupType);
                    // A location picked in the lookup fills the code and stores its id, as
                    // checkLocation would.
                    if (lookupType.equals("locations")) {
                        Logger.debug(TAG, "Location");
                        String locationCode = extras.getString("LocationCode");
                        String locId = extras.getString("LocationId");
                        locationPinView.setValue(locationCode);
                        locationPinView.setTag(R.id.db_value, locId);
                    }
                }
                // Passing the result back to fragment
                super.onActivityResult(requestCode, resultCode, data);
                // Returns early so that the superclass sees this result only once.
                return;
            }

        } else if (requestCode == 5) {

            // The summary returns -4 to end the session. Any other result hands back its possibly
            // edited selection map, which replaces the local one.
            if (resultCode == -4) {
                resetValues();
            } else {
                Bundle extras = data.getExtras();
                if (extras.containsKey("assetSelectionMap")) {
                    Serializable assetMap = extras.getSerializable("assetSelectionMap");
                    if (assetMap instanceof HashMap) {
                        assetSelectionMap = (HashMap<String, AdvancedCheckoutInfo>) assetMap;
                    }
                }
            }
        }

        // Passing the result back to fragment
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        BusProvider.getBusInstance().unregister(eventBus);
        super.onDestroy();
    }

    @Override
    public void focusPrimaryField() {
        // Both focus and keyboard are delayed by 500 ms.
        requestFocus(assetTagPinView, 500);
        showSoftKeyBoard(assetTagPinView, 500);
    }

    /**
     * True when either the upload prompt or the full-sync prompt preference is set; both default
     * to false.
     */
    private boolean checkUploadAndFullSyncPrompt() {
        return AppPreferences.getInstance().getBooleanSharedPreference("uploadPrompt", false)
                || AppPreferences.getInstance().getBooleanSharedPreference("fullSyncPrompt", false);
    }

    @Override
    public Object getFragmentData(Object requestData) {
        return null;
    }
}
