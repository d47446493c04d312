/*
 * Runs the screen for disposing an asset: the user types or looks up an asset tag, the read-only
 * description, site and location fields fill from the local database, and a reason is picked from
 * a spinner whose first entry is blank. Pressing dispose checks that the tag exists within the
 * user's site access and that a reason is chosen. If the asset's parent is flagged to transact as
 * a whole, the user must confirm turning that flag off first. disposeAsset then writes, in one
 * database transaction, the parent change, the trans rows and the deletion or detaching of child
 * assets, each under consecutive transaction ids. The entered tag survives view recreation through
 * the retained instance and is restored shortly after the new view appears.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;
import com.peltevio.mobileasset.view.SpinnerPinView;

import java.sql.SQLTransactionRollbackException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The fragment is its own listener for lookup clicks, tag text changes and the dispose button's
 * clicks and focus changes, so every user action on this form is handled by the methods below.
 */
public class DisposeFragment extends FormFragment implements PinView.PinLookupClickListener,
        EditTextPinView.EditTextFocusChangeListener, EditTextPinView.PinTextChangeListener, View.OnClickListener,
        View.OnFocusChangeListener {

    private EditTextPinView assetTagPinView;

    private EditTextPinView descriptionPinView;

    private EditTextPinView locationPinView;

    private EditTextPinView sitePinView;

    private SpinnerPinView reasonSpinnerPinView;

    private Button disposeButton;

    private static final String DIALOG_PARENT_TRANSACT_AS_WHOLE = "Dialog_Transact_As_Whole";

    private static final String TAG = DisposeFragment.class.getSimpleName();

    private static final String DIALOG_ASSET_TAG = "Dialog_Asset_Tag";

    private static final String DIALOG_DISPOSE_REASON = "Dialog_Dispose_Reason";

    private ArrayList<String> reasons;

    /**
     * Index into reasons of the selected spinner entry. Index 0 is the blank entry added in
     * onCreateView, so 0 means no reason has been picked yet. The value survives view recreation
     * because the instance is retained.
     */
    private int currentPosition;

    private AssetValidator assetValidator;

    private static final String DIALOG_DISPOSE_FAILED = "Dialog_Dispose_Failed";

    /**
     * Set either from the "AssetDetailId" argument in fillData or from the asset found by tag in
     * onClick.
     */
    private int assetId;

    /**
     * Loaded once in onCreate and passed with userHasAllSiteAccess to doesAssetExist, so only tags
     * within the user's sites count as existing.
     */
    private ArrayList<Integer> userSiteIds;

    private boolean userHasAllSiteAccess;

    /**
     * Trimmed tag saved in onDestroyView. fillData reloads it when the view is rebuilt. It stays
     * null until the first view is destroyed.
     */
    private String assetTag = null;
    
    /**
     * Parent asset id of the asset being disposed, 0 when it has none. Set in onClick and read
     * again inside disposeAsset's transaction.
     */
    private int parentId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps reasons, currentPosition, assetTag and the site-access
        // fields across configuration changes, so onCreate's database reads are not repeated.
        setRetainInstance(true);
        DBHandler dbh = DBHandler.getInstance();
        userSiteIds = dbh.getUserSiteIds();
        userHasAllSiteAccess = dbh.hasUserAllSiteAccess(userSiteIds);
    }

    @Override
    public void onAttach(Activity activity) {
        // The validator is built from the host activity, so this fragment can only attach to a
        // BaseFragmentActivity; any other activity type fails the cast.
        assetValidator = new AssetValidator((BaseFragmentActivity) activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dispose, container, false);

        assetTagPinView = (EditTextPinView) view.findViewById(R.id.asset_tag_pin_view);
        descriptionPinView = (EditTextPinView) view.findViewById(R.id.asset_description_pin_view);
        sitePinView = (EditTextPinView) view.findViewById(R.id.site_pin_view);
        locationPinView = (EditTextPinView) view.findViewById(R.id.location_pin_view);
        reasonSpinnerPinView = (SpinnerPinView) view.findViewById(R.id.reason_spinner_pin_view);
        disposeButton = (Button) view.findViewById(R.id.dispose_button);
        disposeButton.setText(getString("dispose_10200"));
        disposeButton.setOnClickListener(this);
        disposeButton.setOnFocusChangeListener(this);
        assetTagPinView.setEditTextFocusChangeListener(this);
        assetTagPinView.setPinLookupClickListener(this);
        assetTagPinView.setPinTextChangeListener(this);
        // The reasons list is read fresh on every view creation, and a blank is placed at index 0.
        // For example, database reasons ["Sold", "Lost"] become ["", "Sold", "Lost"]. Picking
        // "Lost" sets currentPosition to 2, while index 0 makes onClick show the invalid-reason
        // dialog.
        reasons = DBHandler.getInstance().getReasons();
        reasons.add(0, "");
        reasonSpinnerPinView.setEntries(reasons);
        // Restores the reason chosen before the view was recreated.
        reasonSpinnerPinView.setSelection(currentPosition);
        // These three fields only show data derived from the asset tag, so the user cannot edit
        // them.
        descriptionPinView.setEnable(false);
        sitePinView.setEnable(false);
        locationPinView.setEnable(false);
        reasonSpinnerPinView.setSpinnerListener(new SpinnerPinView.SpinnerItemSelectionListener() {

            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                currentPosition = position;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fillData runs 200 ms after the view is created, posted on a Handler bound to the main
        // thread that calls onViewCreated.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                fillData();
            }
        }, 200);

    }

    /**
     * Two sources can fill the tag. A non-zero "AssetDetailId" argument sets only the tag field. A
     * tag saved by onDestroyView is then applied as well and also fills site and location, so when
     * both exist the saved tag wins.
     */
    private void fillData() {
        if (getArguments() != null) {
            assetId = getArguments().getInt("AssetDetailId");
            if (assetId != 0) {
                Asset asset = (Asset)DBHandler.getInstance().getAsset(assetId);
                if (asset != null) {
                    assetTagPinView.setValue(asset.getAssetTag());
                }
            }
        }
        if (assetTag != null) {
            Asset asset = (Asset)DBHandler.getInstance().getAsset(assetTag);
            assetTagPinView.setValue(assetTag);
            if (asset != null) {
                updateValues(asset);
            }
        }
    }

    /**
     * Called after a successful disposal. It empties the four text fields and the spinner, then
     * returns focus to the tag field for the next entry.
     */
    @Override
    public void clearScreen() {
        Logger.debug(TAG, "Clear screen");
        EditTextPinView[] fields = {
                assetTagPinView, descriptionPinView, sitePinView, locationPinView
        };
        for (int i = 0; i < fields.length; i++) {
            fields[i].clearField();
        }
        reasonSpinnerPinView.clearField();
        assetTagPinView.requestFocus();
    }

    @Override
    public void onEditTextFocusChange(EditTextPinView view, boolean hasFocus) {
        view.getId();
    }

    /**
     * After a lookup on the tag field has filled it, the asset is re-read by the chosen value to
     * fill site and location.
     */
    @Override
    protected void handleLookupResult(LookupResultEvent event) {
        super.handleLookupResult(event);
        if (event.lookupId == R.id.asset_tag_pin_view) {
            Asset asset = DBHandler.getInstance().getAsset(assetTagPinView.getValue());
            updateValues(asset);
        }
    }

    /**
     * Only the asset tag field starts a lookup. Any other pin view returns without sending an
     * event. The lookup fills the tag and description fields, uses the trimmed current text as the
     * search term, and uses -1 as the next field id.
     */
    @Override
    public void onPinLookupClick(PinView pinView) {
        int id = ((EditTextPinView)pinView).getId();
        LookupEvent event = new LookupEvent();
        event.lookupId = id;
        switch (id) {
            case R.id.asset_tag_pin_view:
                event.lookupFieldIds = new int[] {
                        assetTagPinView.getId(), descriptionPinView.getId()
                };
                event.nextFieldId = -1;
                event.searchTerm = assetTagPinView.getValue().trim();

                break;

            default:
                return;
        }
        handleLookup(event);
    }

    /**
     * The location id is stored as a string and parsed as an int, so a non-numeric value throws
     * NumberFormatException. With a location, this fills the location code and site name but
     * leaves the description to the caller. Without one, it clears site and location and sets the
     * description. If the location or site row is missing, those fields keep their old values.
     */
    private void updateValues(Asset asset) {
        if (asset.getLocationId() != null) {
            int locationId = Integer.parseInt(asset.getLocationId());
            Location location = DBHandler.getInstance().getLocation(locationId);
            if (location != null) {
                int siteId = location.getSiteId();
                locationPinView.setValue(location.getLocationCode());
                Site site = DBHandler.getInstance().getSite(siteId);
                if (site != null) {
                    sitePinView.setValue(site.getSiteName());
                }
            }
        } else {
            sitePinView.clearField();
            locationPinView.clearField();
            descriptionPinView.setValue(asset.getAssetDescription());
        }

    }

    /**
     * Runs on every change to the tag text. Blank text, or a tag not found within the user's
     * sites, clears the three dependent fields. Otherwise the asset is fetched by the trimmed text
     * and fills all three, with the description set after updateValues.
     */
    @Override
    public void onPinViewTextChanged(EditTextPinView view, String text) {
        switch (view.getId()) {
            case R.id.asset_tag_pin_view:
                if (text == null || text.trim().equals("")
                        || DBHandler.getInstance().doesAssetExist(assetTagPinView.getValue(),
                                userSiteIds, userHasAllSiteAccess) == false) {
                    descriptionPinView.clearField();
                    sitePinView.clearField();
                    locationPinView.clearField();
                } else {
                    Asset asset = DBHandler.getInstance().getAsset(text.trim());
                    if (asset != null) {
                        updateValues(asset);
                        descriptionPinView.setValue(asset.getAssetDescription());
                    } else {
                        descriptionPinView.clearField();
                        sitePinView.clearField();
                        locationPinView.clearField();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Combines this fragment's dialog ids with the validator's ids and, when present, the
     * superclass's ids into one array.
     */
    @Override
    public String[] getDialogIds() {
        String[] fragmentDialogs = {
                DIALOG_ASSET_TAG, DIALOG_DISPOSE_REASON, DIALOG_PARENT_TRANSACT_AS_WHOLE
        };
        String[] assetDialogIds = assetValidator.getDialogIds();
        fragmentDialogs = Utils.append(assetDialogIds, fragmentDialogs);
        String[] superDialogIds = super.getDialogIds();
        if (superDialogIds != null) {
            fragmentDialogs = Utils.append(superDialogIds, fragmentDialogs);
        }
        return fragmentDialogs;
    }

    /**
     * Order of checks: the tag must be valid, then the reason must be non-blank, then the asset is
     * fetched by trimmed tag. Its id and parent id are stored before the parent check. If no asset
     * matches the tag, nothing further happens.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView == disposeButton) {
            if (isValidAssetTag()) {
                if (TextUtils.isEmpty(reasons.get(currentPosition))) {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_DISPOSE_REASON,
                            getString("MOBILEASSET_PPC_DISPOSEASSET_INVALID_REASON"));
                } else {
                    Logger.debug(TAG, "Valid asset");
                    Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue().trim());
                    if (asset != null) {
                        assetId = asset.getAssetId();
                        parentId = asset.getParentId();
                        validateParentTransaction(parentId);
                    }
                }
            }
        }
    }

    /**
     * A parentId of 0 means no parent, so disposal goes ahead at once. A parent whose
     * transact-as-whole value is "T" triggers a yes/no dialog, and disposal only continues from
     * handlePositiveAction. Any other value disposes straight away.
     */
    private void validateParentTransaction(int parentId) {
        Logger.debug(TAG, "Parent id="+parentId);
        if (parentId != 0) {
            Asset parent = DBHandler.getInstance().getAsset(parentId);
            Logger.debug(TAG, "Transact as whole="+parent.getTransactAsWhole());
            if (parent.getTransactAsWhole().equals("T")) {
                Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(),
                        DIALOG_PARENT_TRANSACT_AS_WHOLE, null,
                        getString("ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE"),
                        3);
            } else {
                disposeAsset();
            }
        } else {
            disposeAsset();
        }
    }

    /**
     * The validator gets the first chance at each dialog, and this method stops if it handled it.
     * Confirming the transact-as-whole dialog re-checks the tag with assetValidator.checkAsset
     * before disposing.
     */
    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        Logger.v(TAG, "handlePositiveAction()");
        if (assetValidator.handlePositiveAction(dialogId, dialog)) {
            return;
        } else if(dialogId.equals(DIALOG_PARENT_TRANSACT_AS_WHOLE)) {
            if(assetValidator.checkAsset(assetTagPinView.getValue().trim())) {
                disposeAsset();
            }
        }
    }

    /**
     * Negative answers also go to the validator first. Only the ones it does not consume reach the
     * superclass.
     */
    @Override
    public void handleNegativeAction(String dialogId, DialogInterface dialog) {
        if (assetValidator.handleNegativeAction(dialogId, dialog)) {
            return;
        }
        super.handleNegativeAction(dialogId, dialog);
    }

    /**
     * Transaction ids start at the highest existing AssetEditHistory transaction id plus one. For
     * example, with a maximum of 40, a parent flagged "T" uses 41 for its history and trans rows,
     * the disposed asset's trans row uses 42, and two children use 43 and 44. With no flagged
     * parent, the asset uses 41 and the children use 42 and 43.
     */
    private void disposeAsset() {
        boolean isDisposeSuccess = false;
        Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue().trim());
        int transactionId = DBHandler.getInstance().getMaxId(AssetEditHistory.TABLE_NAME,
                AssetEditHistory.TRANSACRTION_ID) + 1;

        DBHelper dbhelper = new DBHelper();
        Logger.d(TAG, "Dispose Asset");
        try {
            // Multiple-transaction mode is switched on before beginTransaction and switched off
            // again in finally, after endTransaction.
            dbhelper.setMultipleTransaction(true);
            dbhelper.beginTransaction();

            // The parent is re-read inside the transaction using the parentId field stored by
            // onClick.
            Asset assetParent = DBHandler.getInstance().getAsset(parentId);

            if (assetParent != null && assetParent.getTransactAsWhole().equals("T")) {
                Logger.debug(TAG, "Transact as whole="+assetParent.getTransactAsWhole());
                if(!DBHandler.getInstance().updateTransactAsWhole(parentId, "F", dbhelper)) {
                    // Each step that returns false throws SQLTransactionRollbackException. The
                    // jump to the catch means setTransactionSuccessful is never reached before
                    // endTransaction.
                    throw new SQLTransactionRollbackException("Parent asset updated failed");
                }
                // The in-memory copy is updated too, so the history row written next records "F".
                assetParent.setTransactAsWhole("F");
                if(!DBHandler.getInstance().insertAssetEditHistory(assetParent, transactionId, dbhelper)) {
                    throw new SQLTransactionRollbackException("Parent asset history insert failed");
                }
                if(!DBHandler.getInstance().insertTransaction(assetParent, transactionId, Constants.TRANSACTION_TYPE_SAVE_ASSET, dbhelper)){
                    throw new SQLTransactionRollbackException("Parent transaction failed");
                }
                Logger.debug(TAG, "transaction id="+transactionId);
                // The parent's history and trans rows share one id, and the disposed asset gets
                // the next one.
                transactionId++;
            }

            ArrayList<String> list = new ArrayList<String>();
            // Child tags of the disposed asset are collected before the asset itself is deleted.
            ArrayList<String> childAssets = Utils.getAllChildTags(asset.getAssetTag(), list);

            if(!insertTransaction(asset, transactionId, Constants.TRANSACTION_TYPE_DISPOSE_ASSET, dbhelper)) {
                throw new SQLTransactionRollbackException("Insert to trans table failed");
            }
            
            // isDisposeSuccess only becomes true here. A later failure in the child loops throws,
            // and the catch resets it to false.
            if(!(isDisposeSuccess = DBHandler.getInstance().deleteAsset(asset.getAssetId(), dbhelper))) {
                throw new SQLTransactionRollbackException("Delete asset failed");
            }
            Logger.debug(TAG, "childSize: " + childAssets.size());

            if (childAssets.size() > 0) {
                // If the disposed asset transacts as a whole, each child is disposed and deleted
                // too. Otherwise each child is detached: its parent is set to 0, and an
                // edit-history row and a save trans row are written under one shared id.
                if (asset.getTransactAsWhole().equals("T")) {
                    for (int i = 0; i < childAssets.size(); i++) {
                        Asset childAsset = DBHandler.getInstance().getAssetByTag(childAssets.get(i));
                        if(!insertTransaction(childAsset, ++transactionId, Constants.TRANSACTION_TYPE_DISPOSE_ASSET, dbhelper)) {
                            throw new SQLTransactionRollbackException("Transaction failed for child asset");
                        }
                        if(!DBHandler.getInstance().deleteAsset(childAsset.getAssetId(), dbhelper)) {
                            throw new SQLTransactionRollbackException("Deleted failed for child asset");
                        }
                    }
                } else {
                    for (int i = 0; i < childAssets.size(); i++) {
                        Asset childAsset = DBHandler.getInstance().getAssetByTag(childAssets.get(i));
                        childAsset.setParentId(0);
                        // The id is pre-incremented here and reused unchanged by the trans insert
                        // below, so both rows for the child carry the same id.
                        if (!DBHandler.getInstance().insertAssetEditHistory(childAsset, ++transactionId, dbhelper)) {
                            throw new SQLTransactionRollbackException("Insert failed in child history insert");
                        }
                        if (!insertTransaction(childAsset, transactionId, Constants.TRANSACTION_TYPE_SAVE_ASSET, dbhelper)) {
                            throw new SQLTransactionRollbackException("Insert to trans table failed for child");
                        }
                        if (!DBHandler.getInstance().updateParentId(childAsset.getAssetId(), 0)) {
                            throw new SQLTransactionRollbackException("Child asset update failed");
                        }
                    }
                }               
            }
            // Reached only when every insert, update and delete above returned true.
            dbhelper.setTransactionSuccessful();
        } catch (SQLTransactionRollbackException e) {
            isDisposeSuccess = false;
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
         } finally {
            dbhelper.endTransaction();
            dbhelper.setMultipleTransaction(false);
        }
       // A failed disposal shows an error dialog and leaves the form as it is. A successful one
       // clears the form and then checks for upload and sync.
       if (!isDisposeSuccess) {
            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_DISPOSE_FAILED,
                    getString("MOBILEASSET_PPC_DISPOSE_FAIL"));
        } else {
            clearScreen();
            checkForUploadAndFullSync();
        }
    }

    /**
     * Builds one trans row for the given asset. The reason is always the current spinner entry
     * mapped to its id, even for save transactions written for children. Each row gets a new
     * random GUID, the current transaction date and sync status 1. Its other-id is the numeric
     * asset id when positive, otherwise the asset's GUID.
     */
    private boolean insertTransaction(Asset asset, int transactionId, int transType,
            DBHelper dbhelper) {
        String transDate = DBHandler.getInstance().getTransactionDate();
        Trans transaction = new Trans();
        transaction.setAssetId(asset.getAssetId());
        transaction.setTransType(transType);
        if (asset.getLocationId() != null) {
            // Same string-to-int parse as in updateValues. No location id leaves the field unset.
            transaction.setLocationId(Integer.parseInt(asset.getLocationId()));
        }
        String reason = reasons.get(currentPosition);
        transaction.setDisposeReasonId(DBHandler.getInstance().getDisposeReasonId(reason));
        transaction.setUserId(DBHandler.getInstance().getUserId());
        transaction.setCustomerId(asset.getCustomerId());
        transaction.setGuid(UUID.randomUUID().toString());
        transaction.setTransDate(transDate);
        transaction.setSyncStatus(1);
        Logger.debug(TAG, "transactionId: " + transactionId);
        String assetId;
        if (asset.getAssetId() > 0) {
            assetId = String.valueOf(asset.getAssetId());
        } else {
            assetId = asset.getGuid();
        }
        transaction.setOtherId(String.valueOf(assetId));
        InsertQuery iquery = new InsertQuery();
        iquery.setTableName("trans");
        iquery.setValuesHash(transaction.getDictionary());
        boolean result = dbhelper.insertRecord(iquery);
        if(!result) {
            Logger.e(TAG, "Transaction: " + transaction.getDictionary());
        }
       return result;
    }

    /**
     * Existence is checked before emptiness. An empty tag shows the empty-asset dialog. A tag not
     * found within the user's sites shows the invalid-asset dialog under an empty dialog id and
     * refocuses the tag field. Both dialogs are shown through showDelayedDialog.
     */
    private boolean isValidAssetTag() {
        boolean isExist = DBHandler.getInstance().doesAssetExist(assetTagPinView.getValue().trim(),
                userSiteIds, userHasAllSiteAccess);

        if (TextUtils.isEmpty(assetTagPinView.getValue().trim())) {
            showDelayedDialog(new Runnable() {

                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG,
                            getString("MOBILEASSET_PPC_EMPTY_ASSET"));
                }
            });
            return false;

        } else if (!isExist) {
            showDelayedDialog(new Runnable() {

                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), "",
                            getString("MOBILEASSET_PPC_DISPOSE_INVALID_ASSET"));
                }
            });
            requestFocus(assetTagPinView);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Focus is applied 500 ms later by posting to the view itself.
     */
    @Override
    protected void requestFocus(final View view) {
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.requestFocus();
            }
        }, 500L);
    }

    /**
     * Saves the trimmed tag before the view is torn down so fillData can restore it on the next
     * view.
     */
    @Override
    public void onDestroyView() {
        if (assetTagPinView.getValue().trim() != null) {
            assetTag = assetTagPinView.getValue().trim();
        }
        super.onDestroyView();
    }

    /**
     * Moving focus onto the dispose button runs the same path as tapping it.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && view == disposeButton) {
            disposeButton.performClick();
        }

    }

    /**
     * Both focus and the soft keyboard are applied to the tag field after a 500 ms delay.
     */
    @Override
    public void focusPrimaryField() {
        requestFocus(assetTagPinView, 500L);
        showSoftKeyBoard(assetTagPinView, 500L);
        
    }

    /**
     * This form passes no data back and always returns null.
     */
    @Override
    public Object getFragmentData(Object data) {
     return null;
}
}
