/*
 * Runs an audit screen for one location, or for a funding grant. The user types an asset tag or
 * ticks rows in a list, and the audit button writes an audit transaction and marks each asset
 * audited in the local database. onCreateView loads the list and seeds transactionId. auditAsset
 * gathers the typed and selected assets, and if any of them or a descendant sits at another
 * location it first asks the user whether to move them: the yes path moves them before auditing,
 * and the no path audits in place. pushStartAudit then runs startAudit and refreshes the list and
 * the header count, while fields such as moveAssetList, tempAssetList, movedParentTags and
 * movedChildTags carry state between the dialog callbacks and the writes.
 */
package com.peltevio.mobileasset.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ListView;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.database.model.query.UpdateQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DBLocalizedTextView;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;

import java.sql.SQLTransactionRollbackException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class FindAssetFragment extends FormFragment implements PinView.PinLookupClickListener, View.OnClickListener,
        EditTextPinView.PinTextChangeListener, EditTextPinView.EditTextFocusChangeListener{

    private static final String TAG = "FindAssetFragment";
    /**
     * Dialog ids that come back through handlePositiveAction and handleNegativeAction.
     * getDialogIds reports four of them and leaves out DIALOG_ASSET_EMPTY_AUDIT and
     * DIALOG_AUDIT_NOT_ALLOWED.
     */
    private static final String DIALOG_ASSETTAG_TRANSACT_AS_WHOLE ="Dialog_AssetTag_Transact_As_Whole";
    private static final String DIALOG_FUNDING_PARENT_TRANSACT_AS_WHOLE ="Dialog_Funding_Transact_As_Whole";
    private static final String DIALOG_ASSET_TAG = "Dialog_Asset_Tag";
    private static final String DIALOG_ASSET_EMPTY_AUDIT = "Dialog_Empty_Audit";
    private static final String DIALOG_AUDIT_NOT_ALLOWED = "Audit_Not_Allowed";
    private static final String AUDIT_DIFFERENT_LOCATION = "Audit_Different_Location";

    private EditTextPinView assetTagPinView;
    private EditTextPinView assetDescriptionPinView;
    private DBLocalizedTextView assetCountTextView;
    private ListView assetListView;
    /**
     * Running count of assets audited by this fragment instance, shown as {0} in the header.
     * startAudit raises it once per asset or child written and restores its earlier value when the
     * writes roll back.
     */
    private int countAssetsAudited;
    /**
     * Rows shown in the list view. It is the same list object the adapter receives, so removals in
     * pushStartAudit change what the adapter shows. It stays null when the fragment has no
     * arguments.
     */
    private ArrayList<Asset> assetList;
    /**
     * Audit candidates whose own location, or a descendant's location, differs from locationId. It
     * is rebuilt on each audit press and read by the yes handler of AUDIT_DIFFERENT_LOCATION.
     */
    private ArrayList<Asset> moveAssetList;
    /**
     * Assets handed to startAudit: the typed asset first, then the selected rows in list order.
     */
    private ArrayList<Asset> auditAssetList;
    /**
     * Selected rows plus, for selected "T" assets, their descendants found in assetList. Used only
     * to take those rows off the display before the write.
     */
    private ArrayList<Asset> tempAssetList;
    private boolean move;
    /**
     * Target location as a string. insertTransaction parses it to an int for the trans row.
     */
    private String locationId;
    /**
     * Incremented before each move and each parent flag change in grant mode, so every such write
     * gets a fresh id above the starting maximum.
     */
    private int transactionId;
    /**
     * Previous location of the asset being moved, or 0 when the asset has no location.
     */
    private int fromLocationId;
    private Button auditBtn;
    private FindAssetListViewAdapter adapter;
    private boolean isDiffLocation;
    private boolean isSelected;
    private Asset auditAsset;
    private String locationCode = "";
    private String startTime = "";
    private boolean auditSuccess;
    /**
     * Trimmed copy of the last_audit_date argument. It filters the location list and becomes each
     * audited asset's last audit date unless it lies in the future.
     */
    private String lastAuditDate;
    private boolean updateAsset;
    /**
     * Result of the last trans insert. startAudit returns it as its success flag.
     */
    private boolean insertTrans = false;
    private boolean isFromGrant;
    /**
     * Assets linked to grantId, loaded once in onCreateView. Membership is checked by tag,
     * ignoring case, in isAssetInGrantAssets, and by contains in validateAssetLocation.
     */
    private ArrayList<Asset> grantAssetList = new ArrayList<Asset>();
    private int grantId;
    /**
     * Row passed to showParentValidationDialog. Both dialog handlers find it in assetList by asset
     * id.
     */
    private Asset chosenAsset;

    /**
     * Tags moved in the yes handler of the location dialog. insertTransaction gives their audit
     * rows customer id 1.
     */
    private ArrayList<String> movedChildTags = new ArrayList<String>();
    /**
     * Tags of audit candidates found at another location, collected across presses without
     * duplicates. It is cleared when the user declines the move.
     */
    private ArrayList<String> movedParentTags = new ArrayList<String>();
    private int parentId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audit_findasset, container, false);
        Bundle bundle = getArguments();
        // Without arguments the location, grant and list fields keep their defaults.
        if (bundle != null) {
            locationId = bundle.getString("location_id");
            locationCode = bundle.getString("location_code");
            startTime = bundle.getString("last_audit_date");
            isFromGrant = bundle.getBoolean("Grant", false);
            lastAuditDate = startTime.trim();
            if(isFromGrant) {
                // In grant mode the displayed list comes from the shared Model, while
                // grantAssetList is built separately from the asset ids linked to grantId. Ids
                // that resolve to no asset are skipped.
                assetList = Model.getInstance().getGrantAssetList();
                grantId = bundle.getInt("GrantID");
                ArrayList<Integer> integerList = DBHandler.getInstance().getAssetIdList(grantId);
                for(int i = 0; i < integerList.size(); i++) {
                    Asset asset = DBHandler.getInstance().getAsset(integerList.get(i).intValue());
                    if(asset != null) {
                        grantAssetList.add(asset);
                    }
                }
            } else {
                // Outside grant mode the list is the location's assets, filtered by the last audit
                // date.
                assetList = DBHandler.getInstance().getAssetByLocationAndAuditDate(locationId, lastAuditDate);
            }
        }

        // These lists must exist before auditAsset clears them on the first press.
        tempAssetList = new ArrayList<Asset>();
        auditAssetList = new ArrayList<Asset>();
        moveAssetList = new ArrayList<Asset>();

        assetTagPinView = (EditTextPinView) rootView.findViewById(R.id.asset_tag_pin_view);
        assetDescriptionPinView = (EditTextPinView) rootView.findViewById(R.id.asset_description_pin_view);
        // The description field is display only. onPinViewTextChanged fills it from the typed tag.
        assetDescriptionPinView.setEnable(false);

        // The tag field drives the lookup, the live description fill and the existence check when
        // focus is lost.
        assetTagPinView.setPinLookupClickListener(this);
        assetTagPinView.setPinTextChangeListener(this);
        assetTagPinView.setEditTextFocusChangeListener(this);

        assetCountTextView = (DBLocalizedTextView) rootView.findViewById(R.id.assetcount_textview);

        assetListView = (ListView) rootView.findViewById(R.id.asset_listview);

        auditBtn = (Button) rootView.findViewById(R.id.audit_button);
        auditBtn.setOnClickListener(this);

        // An adapter is built only for a non-empty list, so adapter can stay null.
        // refreshAuditList guards for that case.
        if (assetList != null && assetList.size() > 0) {
            adapter = new FindAssetListViewAdapter(getActivity(), R.layout.findassetlist_viewrow, assetList, isFromGrant, this);
            assetListView.setAdapter(adapter);
        }

        refreshAssetCountText();

        // Every new write increments transactionId first. Example: if the largest id in the
        // history table is 40, the first move or parent change in this screen uses 41.
        transactionId = DBHandler.getInstance().getMaxId(AssetEditHistory.TABLE_NAME, AssetEditHistory.TRANSACRTION_ID);

        return rootView;
    }

    @Override
    public void clearScreen() {
        // Only the two fields are cleared. The list and the count are left as they are.
        EditTextPinView[] editTextPinViewArray = new EditTextPinView[] {assetTagPinView, assetDescriptionPinView};
        for (int j = 0; j < editTextPinViewArray.length; j++) {
            editTextPinViewArray[j].clearField();
        }
    }

    @Override
    public String[] getDialogIds() {
        return new String[] { DIALOG_ASSETTAG_TRANSACT_AS_WHOLE, AUDIT_DIFFERENT_LOCATION,
                DIALOG_ASSET_TAG, DIALOG_FUNDING_PARENT_TRANSACT_AS_WHOLE };
    }

    @Override
    public void onPinLookupClick(PinView pinLookupView) {
        // The lookup fills the tag and the description and moves focus nowhere (nextFieldId -1).
        // Grant mode restricts the search to grantId.
        int ID = ((EditTextPinView) pinLookupView).getId();
        LookupEvent lookupEvent = new LookupEvent();
        lookupEvent.lookupId = ID;

        switch (ID) {
            case R.id.asset_tag_pin_view:
                lookupEvent.lookupFieldIds = new int[] { assetTagPinView.getId(), assetDescriptionPinView.getId() };
                lookupEvent.nextFieldId = -1;
                lookupEvent.searchTerm = assetTagPinView.getValue();
                if (isFromGrant) {
                    handleLookupForGrantAsset(lookupEvent, grantId);
                } else {
                    handleLookup(lookupEvent);
                }
                break;
        }
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        // Acknowledging the transact-as-whole warning clears the typed tag and description, so the
        // next audit press has no typed asset.
        if(dialogId.equals(DIALOG_ASSETTAG_TRANSACT_AS_WHOLE)) {
            assetTagPinView.clearField();
            assetDescriptionPinView.clearField();
        } else if(dialogId.equals(AUDIT_DIFFERENT_LOCATION)) {
            // The user agreed to move. Each candidate is moved if its own location differs. Then
            // every descendant at another location is moved, even when the candidate itself was
            // already in place. movedChildTags records each moved tag.
            movedChildTags.clear();
            boolean moved = false;
            for(int i = 0; i < moveAssetList.size(); i++) {
                Asset asset = moveAssetList.get(i);
                String parentTag = asset.getAssetTag();

                if(!locationId.equals(asset.getLocationId())) {
                    moved = performMove(asset) || moved;
                    movedChildTags.add(parentTag);
                }

                ArrayList<String> assetTagList = new ArrayList<String>();
                // getAllChildTags gets an empty accumulator and returns the descendant tags of
                // parentTag.
                ArrayList<String> allChildTags = Utils.getAllChildTags(parentTag, assetTagList);

                if(allChildTags.size() > 0) {
                    for(int k = 0; k < allChildTags.size(); k++) {
                        Asset childAsset = DBHandler.getInstance().getAssetByTag(allChildTags.get(k));
                        if(!locationId.equals(childAsset.getLocationId())) {
                            moved = performMove(childAsset) || moved;
                            movedChildTags.add(childAsset.getAssetTag());
                        }
                    }
                }
            }

            // moved is true when any performMove call returned true. The audit runs only when
            // at least one call returned true.
            if(moved) {
                pushStartAudit();
            }
        } else if(dialogId.equals(DIALOG_FUNDING_PARENT_TRANSACT_AS_WHOLE)) {
            // Yes to the funding-parent question marks the first row with a matching asset id as
            // selected and hands the list back to the adapter.
            for (Asset asset : assetList) {
                if (asset.getAssetId() == chosenAsset.getAssetId()) {
                    asset.setSelected(true);
                    break;
                }
            }
            adapter.setAssetList(assetList);
        }
    }

    @Override
    public void handleNegativeAction(String dialogId, DialogInterface dialog) {
        // Declining the move audits in place. movedParentTags is emptied first, so the parent tags
        // no longer set customer id 1 on trans rows.
        if(dialogId.equals(AUDIT_DIFFERENT_LOCATION)) {
            movedParentTags.clear();
            pushStartAudit();
        } else if(dialogId.equals(DIALOG_FUNDING_PARENT_TRANSACT_AS_WHOLE)) {
            // No to the funding-parent question clears the selection on the matching row.
            for (Asset asset : assetList) {
                if (asset.getAssetId() == chosenAsset.getAssetId()) {
                    asset.setSelected(false);
                    break;
                }
            }
            adapter.setAssetList(assetList);
        }

        // The base class handling runs for every dialog id, after the cases above.
        super.handleNegativeAction(dialogId, dialog);
    }

    /**
     * The location is changed in the database and on the in-memory object before the move
     * transaction is written with a fresh DBHelper. Example: an asset at "12" moved to locationId
     * "30" gets fromLocationId 12 and then reports "30". A later audit trans row for that same
     * object then has equal location and other location.
     */
    private boolean performMove(Asset asset) {
        transactionId++;
        fromLocationId = asset.getLocationId() != null
                ? Integer.parseInt(asset.getLocationId()) : 0;
        DBHandler.getInstance().updateLocationInAsset(locationId, asset.getAssetId());
        DBHelper db = new DBHelper();
        asset.setLocationId(locationId);
        int otherId = 0;
        move = DBHandler.getInstance().insertTransactionForMove(asset, transactionId,
                Constants.TRANSACTION_TYPE_MOVE_ASSET, fromLocationId, db,otherId);
        return move;
    }

    /**
     * Removes the audited assets from the displayed list before writing. That means the typed
     * asset, its descendants when it is transact-as-whole "T", and the selected rows collected in
     * tempAssetList. They are put back if the writes roll back. The screen is cleared and sync is
     * checked only when the audit succeeds.
     */
    private void pushStartAudit() {
        // The copy is shallow. Restoring it puts back the same Asset objects with their selection
        // flags.
        ArrayList<Asset> shownAssets = assetList != null ? new ArrayList<Asset>(assetList) : null;
        if(assetList != null) {
            // Rows whose tag equals the typed value exactly are removed. Descendants are removed
            // only when the typed asset is "T".
            if(!assetTagPinView.getValue().equals("")) {
                for (int i = 0; i < assetList.size(); i++) {
                    if (assetList.get(i).getAssetTag().equals(assetTagPinView.getValue())) {
                        assetList.remove(assetList.get(i));
                    }
                }

                ArrayList<String> assetTagList = new ArrayList<String>();
                Asset auditAsset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
                if(auditAsset != null) {
                    ArrayList<String> allChildTags = Utils.getAllChildTags(auditAsset.getAssetTag(), assetTagList);
                    if (auditAsset.getTransactAsWhole().equals("T")) {
                        for (int i = 0; i < allChildTags.size(); i++) {
                            String asset_tag = allChildTags.get(i);
                            for (int j = 0; j < assetList.size(); j++) {
                                if (assetList.get(j).getAssetTag().equals(asset_tag)) {
                                    assetList.remove(assetList.get(j));
                                }
                            }
                        }
                    }
                }
            }

            // Removes the selected rows and their "T" descendants gathered by auditAsset.
            for (int i = 0; i < tempAssetList.size(); i++) {
                assetList.remove(tempAssetList.get(i));
            }
        }

        // Runs only after the display lists are trimmed. The later notifyDataSetChanged then shows
        // the trimmed list.
        auditSuccess = startAudit(auditAssetList);
        if (auditSuccess) {
            clearScreen();
            refreshAuditList();
            checkForUploadAndFullSync();
        } else if (shownAssets != null) {
            // clear plus addAll refills the list object the adapter already holds, instead of
            // swapping in a new list.
            assetList.clear();
            assetList.addAll(shownAssets);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audit_button:
                auditAsset();
                break;
        }
    }

    private void validateAudit() {
        // Only a dialog is shown here. auditAsset carries on after this call, and its empty check
        // on auditAssetList is what stops an audit with nothing to do.
        if(assetList == null && assetTagPinView.getValue().equals("")) {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_EMPTY_AUDIT,
                            getString("MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_ASSET"));
                }
            });
        } else if(assetTagPinView.getValue().equals("")) {
            // This branch is reached only with a non-null list, because the first branch catches a
            // null list with a blank tag.
            if(!isAssetSelected(assetList)) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_EMPTY_AUDIT,
                                getString("MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_ASSET"));
                    }
                });
            }
        }
    }

    private void auditAsset() {
        validateAudit();

        // The per-press lists are reset. movedParentTags is not reset here, so it can keep tags
        // from earlier presses.
        auditAssetList.clear();
        tempAssetList.clear();
        moveAssetList.clear();

        // checkAssetTag returns false for a blank tag, with no dialog, and for an unknown tag,
        // with a dialog. In either case the selected rows are still gathered below.
        boolean validAsset = checkAssetTag();
        if(validAsset) {
            // In grant mode a typed tag that is not on the grant stops the whole press, including
            // any selected rows.
            if(isFromGrant && !isAssetInGrantAssets(assetTagPinView.getValue().trim())) {
                Utils.showOkAlertDialog(getFragmentManager(), DIALOG_AUDIT_NOT_ALLOWED,
                        getString("ASSET_NOT_ON_GRANT"));
                return;
            }

            if(!assetTagPinView.getValue().equals("")) {
                Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
                auditAssetList.add(asset);
            }
        }

        // Each selected row goes into both lists, but descendants go only into tempAssetList,
        // because startAudit audits a "T" asset's descendants itself. Example: a selected "T"
        // parent P with child C in the list gives auditAssetList [P] and tempAssetList [P, C].
        if(assetList != null) {
            for(int i = 0; i < assetList.size(); i++) {
                isSelected = assetList.get(i).isSelected();
                if(isSelected) {
                    Asset asset = assetList.get(i);
                    auditAssetList.add(asset);
                    tempAssetList.add(asset);

                    ArrayList<String> assetTagList = new ArrayList<String>();
                    ArrayList<String> allChildTags = Utils.getAllChildTags(asset.getAssetTag(), assetTagList);

                    if (asset.getTransactAsWhole().equals("T")) {
                        for(int k = 0; k < allChildTags.size(); k++) {
                            String asset_tag = allChildTags.get(k);
                            for(int m = 0; m < assetList.size(); m++) {
                                if(assetList.get(m).getAssetTag().equals(asset_tag)) {
                                    tempAssetList.add(assetList.get(m));
                                }
                            }
                        }
                    }
                }
            }
        }

        if(auditAssetList.isEmpty()) {
            return;
        }

        // Each audit candidate is checked, and auditAsset and isDiffLocation are overwritten on
        // each pass.
        for(int i = 0; i < auditAssetList.size(); i++) {
            auditAsset = auditAssetList.get(i);
            isDiffLocation = validateAssetLocation(auditAsset);
            if (isDiffLocation) {
                moveAssetList.add(auditAsset);
                if(movedParentTags.indexOf(auditAsset.getAssetTag()) == -1) {
                    movedParentTags.add(auditAsset.getAssetTag());
                }
            }
        }

        // Any candidate at another location defers the audit to the yes/no dialog, whose handlers
        // call pushStartAudit. Otherwise the audit runs at once.
        if(moveAssetList.size() > 0) {
            Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(),
                    AUDIT_DIFFERENT_LOCATION, null,
                    getString("AUDIT_DIFFERENT_LOC"),
                    3);
        } else {
            pushStartAudit();
        }
    }

    private void refreshAuditList() {
        // Both branches notify the adapter. The second one covers a list that became empty or was
        // null while an adapter exists.
        if (assetList != null && assetList.size() > 0) {
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        refreshAssetCountText();
    }

    private void refreshAssetCountText() {
        int assetCount = 0;
        if (assetList != null) {
            assetCount = assetList.size();
        }

        // Fills the localized header template. Example: 3 assets audited, 7 rows left and location
        // code "B2" turn {0}, {1} and {2} into 3, 7 and B2.
        String assetCountText = getString("MOBILEASSET_PPC_AUDIT_LIST_HEADER");
        assetCountText = assetCountText.replace("{0}", Integer.toString(countAssetsAudited));
        assetCountText = assetCountText.replace("{1}", Integer.toString(assetCount));
        assetCountText = assetCountText.replace("{2}", locationCode);
        assetCountTextView.setText(assetCountText);
    }

    private boolean startAudit(ArrayList<Asset> auditAssetList) {
        // The trans inserts and the grant parent writes go through this helper inside one
        // transaction. A thrown SQLTransactionRollbackException skips setTransactionSuccessful
        // before endTransaction runs.
        DBHelper db = new DBHelper();

        if(isFromGrant) {
            Logger.d(TAG, "Funding Audit");
        }
        Logger.d(TAG, "Audit Asset");
        // Snapshot used to restore the count when any write in the batch fails.
        int auditedBefore = countAssetsAudited;
        try{
            db.setMultipleTransaction(true);
            db.beginTransaction();
            for(int i = 0; i < auditAssetList.size(); i++) {
                Asset asset = auditAssetList.get(i);
                String assetTag = asset.getAssetTag();
                // In grant mode, a "T" parent of the asset has its flag switched to "F". Then an
                // edit history row and a save transaction are written under a new transactionId.
                // Any failure aborts the whole batch.
                if(isFromGrant) {
                    Asset parent = DBHandler.getInstance().getAsset(asset.getParentId());
                    if(parent != null && parent.getTransactAsWhole().equals("T")) {
                        Logger.debug(TAG, "Transact as whole=" + parent.getTransactAsWhole());
                        transactionId++;
                        boolean updateTransactAsWhole = DBHandler.getInstance().updateTransactAsWhole(asset.getParentId(), "F", db);
                        if (!updateTransactAsWhole) {
                            throw new SQLTransactionRollbackException("Parent asset updated failed");
                        }
                        parent.setTransactAsWhole("F");
                        boolean parentAssetHistory = DBHandler.getInstance()
                                .insertAssetEditHistory(parent, transactionId,
                                        db);
                        if (!parentAssetHistory) {
                            throw new SQLTransactionRollbackException("Parent asset history insert failed");
                        }
                        boolean parentTransaction = DBHandler.getInstance()
                                .insertTransaction(parent, transactionId,
                                        Constants.TRANSACTION_TYPE_SAVE_ASSET, db);
                        if (!parentTransaction) {
                            throw new SQLTransactionRollbackException("Parent transaction failed");
                        }
                    }
                }

                int transactionType = Constants.TRANSACTION_TYPE_AUDIT;
                if(isFromGrant) {
                    transactionType = Constants.TRANSACTION_TYPE_FUNDING_AUDIT;
                }
                // Per asset, the trans row is written first and then the asset update. Both must
                // succeed for the count to rise.
                insertTrans = insertTransaction(asset, transactionType, db);
                if (insertTrans) {
                    updateAsset = updateAsset(asset.getAssetId());
                    if (updateAsset) {
                        ++countAssetsAudited;
                    } else {
                        throw new SQLTransactionRollbackException("Update to asset table failed");
                    }
                } else {
                    throw new SQLTransactionRollbackException("Insert to trans table failed");
                }

                ArrayList<String> assetTagList = new ArrayList<String>();
                ArrayList<String> allChildTags = Utils.getAllChildTags(assetTag, assetTagList);
                // Descendants are audited only when the asset itself is "T", and in grant mode
                // only those on the grant. Example: P "T" with children C1 on the grant and C2 not
                // on it adds 2 to the count, for P and C1.
                if (allChildTags.size() > 0 && asset.getTransactAsWhole().equals("T")) {
                    for (int j = 0; j < allChildTags.size(); j++) {
                        boolean doAudit = true;
                        Asset childAsset = DBHandler.getInstance().getAssetByTag(allChildTags.get(j));
                        Logger.debug(TAG, "childAssetTag: " + childAsset.getAssetTag());
                        if(isFromGrant) {
                            doAudit = isAssetInGrantAssets(childAsset.getAssetTag());
                        }

                        Logger.debug(TAG, "doAudit: " + doAudit);

                        if(doAudit) {
                            insertTrans = insertTransaction(childAsset, transactionType, db);
                            if (insertTrans) {
                                updateAsset = updateAsset(childAsset.getAssetId());
                                if (updateAsset) {
                                    ++countAssetsAudited;
                                } else {
                                    throw new SQLTransactionRollbackException("Update to asset table failed for child asset");
                                }
                            } else {
                                throw new SQLTransactionRollbackException("Insert to trans table failed for child asset");
                            }
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLTransactionRollbackException transactionException) {
            // Forces a false result and undoes this batch's count increments.
            insertTrans = false;
            countAssetsAudited = auditedBefore;
            Logger.e(TAG, transactionException.getMessage());
            transactionException.printStackTrace();
        } finally {
            // Runs on success and on failure, so the helper always leaves multiple-transaction
            // mode.
            db.endTransaction();
            db.setMultipleTransaction(false);
        }

        return insertTrans;
    }

    private boolean validateAssetLocation(Asset asset) {
        // Returns true at the first mismatch: the asset itself, then each descendant. In grant
        // mode descendants not found in grantAssetList are ignored.
        if(!locationId.equals(asset.getLocationId())) {
            return true;
        } else {
            ArrayList<String> assetTagList = new ArrayList<String>();
            ArrayList<String> allChildTags = Utils.getAllChildTags(asset.getAssetTag(), assetTagList);
            for(int i = 0; i < allChildTags.size(); i++) {
                Asset childAsset = DBHandler.getInstance().getAssetByTag(allChildTags.get(i));
                boolean doCheckLocationAudit = true;
                if(isFromGrant) {
                    doCheckLocationAudit = grantAssetList.contains(childAsset);
                }
                if(doCheckLocationAudit && !locationId.equals(childAsset.getLocationId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean insertTransaction(Asset asset,int transactionType, DBHelper db) {
        boolean insertOperation = false;
        DBHandler dbHandler = DBHandler.getInstance();
        String transaction_date = dbHandler.getTransactionDate();
        Trans trans = new Trans();
        trans.setAssetId(asset.getAssetId());
        trans.setTransDate(transaction_date);
        trans.setTransType(transactionType);
        // Location is the audit target and other location is the asset's current location, both
        // parsed from strings. Other id carries the asset id as text, and each row gets a new
        // random GUID.
        trans.setLocationId(Integer.parseInt(locationId));
        trans.setOtherLocationId(Integer.parseInt(asset.getLocationId()));
        String assetTag = asset.getAssetTag();
        trans.setUserId(dbHandler.getUserId());
        trans.setOtherId(""+asset.getAssetId());
        trans.setGuid(UUID.randomUUID().toString());
        trans.setSyncStatus(1);
        // Rows for assets moved in this screen are marked with customer id 1. Example: a tag in
        // movedParentTags or movedChildTags gets it, and any other tag leaves the field unset.
        if((movedChildTags.indexOf(assetTag) > -1) || (movedParentTags.indexOf(assetTag) > -1)) {
            trans.setCustomerId(1);
        }

        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setTableName("trans");
        insertQuery.setValuesHash(trans.getDictionary());
        if(db.insertRecord(insertQuery)) {
            insertOperation = true;
        } else {
            // Logs the row's values on failure so the rejected insert can be inspected.
            Logger.e(TAG, "Transaction: " + trans.getDictionary());
            insertOperation = false;
        }

        return insertOperation;
    }

    private boolean updateAsset(int asset_id) {
        boolean update_operation = false;
        DBHelper db = new DBHelper();
        DBHandler dbHandler = DBHandler.getInstance();
        // The asset is reloaded by id, so the update writes the stored row's values with only the
        // audit fields changed.
        Asset asset = dbHandler.getAsset(asset_id);
        asset.setAuditInd(1);
        // A last audit date later than now is replaced by the current time. Example: a date one
        // day ahead becomes now, and a past date is kept as is.
        if(Utils.parseDateToTime(lastAuditDate) > System.currentTimeMillis()) {
            asset.setLastAuditDate(Utils.parseTimeToDate(System.currentTimeMillis()));
        } else {
            asset.setLastAuditDate(lastAuditDate);
        }

        String [] whereArgs = new String[] {asset_id+""};
        UpdateQuery uq = new UpdateQuery();
        uq.setTableName("assets");
        uq.setValuesHash(asset.getDictionary());
        uq.setWhereClause("asset_id=?");
        uq.setWhereArgs(whereArgs);
        // This update uses its own DBHelper rather than the one startAudit passes to
        // insertTransaction.
        update_operation = db.updateRecords(uq);
        Logger.debug(TAG, "Update Asset " + update_operation);
        // On failure the where clause, its arguments and the asset values are logged.
        if(!update_operation) {
            Logger.e(TAG, "WhereCondition: " + "asset_id=?");
            Logger.e(TAG, "WhereArgs");
            Utils.logStringArray(TAG, whereArgs, 6);
            Logger.e(TAG, "Asset: " + asset.getDictionary());
        }

        return update_operation;
    }

    public void showParentValidationDialog(Asset asset) {
        // chosenAsset is stored before the dialog opens, because the yes and no handlers read it
        // to select or deselect the row.
        chosenAsset = asset;
        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_FUNDING_PARENT_TRANSACT_AS_WHOLE, null,
                 getString("ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE"),
                3);
    }

    @Override
    public void onPinViewTextChanged(EditTextPinView pinView, String text) {
        switch (pinView.getId()) {
            case R.id.asset_tag_pin_view:
                // Empty text leaves the description as it is. An unknown tag clears it.
                if (text != null && !text.equals("")) {
                    boolean isValid = DBHandler.getInstance().doesExist("assets", "asset_tag", assetTagPinView.getValue());
                    if(isValid) {
                        Asset asset = DBHandler.getInstance().getAsset(text);
                        if(asset != null) {
                            // A parent flagged "T" triggers the warning dialog, but the
                            // description is still filled afterwards.
                            parentId = asset.getParentId();
                            boolean validTransact = true;
                            if(parentId != 0) {
                                validTransact = validateParentTransaction(parentId);
                            }

                            if(!validTransact) {
                                showDelayedDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSETTAG_TRANSACT_AS_WHOLE,
                                                getString("AUDIT_INVALID_TRANSACT_AS_WHOLE"));
                                    }
                                });
                            }

                            HashMap<String, Object> map = asset.getDictionary();
                            // The description is read from the asset's value map under
                            // asset_description.
                            assetDescriptionPinView.setValue(map.get("asset_description").toString());
                            assetDescriptionPinView.setEnable(false);
                        }
                    } else {
                        assetDescriptionPinView.clearField();
                    }
                }
                break;
        }
    }

    private boolean validateParentTransaction(int parentId) {
        boolean valid = true;
        // Returns false only when the parent exists and is "T". A parent id of 0 or a missing
        // parent counts as valid.
        if(parentId != 0) {
            Asset asset = DBHandler.getInstance().getAsset(parentId);
            if(asset != null) {
                if (asset.getTransactAsWhole().equals("T")) {
                    valid = false;
                }
            }
        }

        return valid;
    }

    private boolean checkAssetTag() {
        boolean isValidAsset = false;
        // The blank check trims the value, but the existence check uses the value as typed.
        if(!assetTagPinView.getValue().trim().equals("")) {
            isValidAsset = DBHandler.getInstance().doesExist("assets", "asset_tag", assetTagPinView.getValue());
            if(!isValidAsset) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG,
                                getString("MOBILEASSET_PPC_ASSET_NOT_EXIST"));
                    }
                });

            }
        }
        return isValidAsset;
    }

    @Override
    public void onEditTextFocusChange(EditTextPinView pinView, boolean hasFocus) {
        switch (pinView.getId()) {
            case R.id.asset_tag_pin_view:
                // Losing focus checks the tag, so an unknown tag is reported before the audit
                // button is pressed.
                if(!hasFocus) {
                    checkAssetTag();
                }
                break;
        }
    }

    private boolean isAssetSelected(ArrayList<Asset> assetList) {
        boolean isSelected = false;
        // Stops at the first selected row.
        for(int i = 0; i < assetList.size(); i++) {
            if(assetList.get(i).isSelected()) {
                isSelected = true;
                break;
            }
        }

        return isSelected;
    }

    private boolean isAssetInGrantAssets(String assetTag) {
        boolean isPresent = false;
        // Matches tags ignoring case, and logs each tag it compares.
        if(grantAssetList != null) {
            for (Asset asset : grantAssetList) {
                Logger.debug(TAG, "AssetTAG: " + asset.getAssetTag());
                if (asset.getAssetTag().equalsIgnoreCase(assetTag)) {
                    isPresent = true;
                    break;
                }
            }
        }

        return isPresent;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On Enter release, the key's view sits two levels below its PinView. Inside the tag
        // field, Enter clicks the audit button and consumes the key. Other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            ViewParent  viewParent = v.getParent();
            ViewParent grandParent = ((ViewGroup) viewParent).getParent();
            if (grandParent instanceof PinView) {
                PinView pinView = (PinView) grandParent;
                if (pinView == assetTagPinView) {
                    auditBtn.performClick();
                    return true;
                }
            }
        }
        return super.onKey(v, keyCode, event);
    }

    @Override
    public void focusPrimaryField() {
        // Focus and the soft keyboard are both requested after the same 500 delay.
        requestFocus(assetTagPinView, 500);
        showSoftKeyBoard(assetTagPinView, 500);
    }

    @Override
    public Object getFragmentData(Object formFragment) {
        return null;
    }
}
