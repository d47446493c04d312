/*
 * Backs the general tab of an asset add/edit form: asset tag, description, asset type (an item),
 * site, location, serial number, department and condition. Each lookup-backed field shows text as
 * its value and keeps the matching database id in its R.id.db_value view tag. The check methods
 * turn typed text into those ids through DBHandler, or show a dialog when the text is unknown.
 * fillData copies the shared Asset into the views, and getFragmentData and onDestroyView copy the
 * views back, while validateScreen runs the checks in a fixed order. A shared dialogShown flag
 * keeps the check and auto-populate dialogs from stacking, and the dialog button handlers clear
 * it.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.eventbus.AssetSavedEvent;
import com.peltevio.mobileasset.eventbus.AssetTagChangeEvent;
import com.peltevio.mobileasset.eventbus.AssetTypeChangeEvent;
import com.peltevio.mobileasset.eventbus.AssetTypeChangeEventBus;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.DirtyEvent;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.Condition;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Item;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Params;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.model.Supplier;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;
import com.peltevio.mobileasset.view.SpinnerPinView;

import java.util.ArrayList;

public class GeneralFragment extends AddAssetBaseFragment
        implements EditTextPinView.PinTextChangeListener, EditTextPinView.EditTextFocusChangeListener {
    /**
     * Used as the log tag and also returned by getFragmentId as this fragment's identifier.
     */
    private static final String TAG = "GeneralFragment";
    /**
     * Dialog ids are passed to the Utils dialog helpers as fragment tags. handlePositiveAction and
     * handleNegativeAction compare against them to route button presses, and getDialogIds reports
     * them to the base class.
     */
    private static final String DIALOG_ASSET_TAG = "Dialog_Asset_Tag";
    private static final String DIALOG_ASSET_TAG_EMPTY = "AssetTagEmpty";

    private static final String DIALOG_ASSET_TYPE = "Dialog_Asset_Type";
    private static final String DIALOG_ASSET_TYPE_EMPTY = "AssetTypeEmpty";
    private static final String DIALOG_ASSET_TYPE_NOT_EXIST = "asset_type_not_exist";
    private static final String DIALOG_AUTO_POPULATE = "Dialog_Auto_populate_Asset_Type";

    private static final String DIALOG_SERIAL_NUMBER = "Dialog_Serial_Number";

    private static final String DIALOG_DEPARTMENT = "Dialog_Department";
    private static final String DIALOG_DEPARTMENT_NOT_EXIST = "Dialog_Department_Not_Exist";

    private static final String DIALOG_LOCATION = "Dialog_Location";
    private static final String DIALOG_LOCATION_EMPTY = "DialogLocationEmpty";
    private static final String DIALOG_LOCATION_NOT_EXIST = "location_not_exist_dialog";

    private static final String DIALOG_SITE = "Dialog_Site";
    private static final String DIALOG_SITE_EMPTY = "DialogSiteEmpty";

    /**
     * Inflated once per onCreateView and returned by getRootView.
     */
    private View rootView;
    /**
     * Registered on the shared bus in onCreate and unregistered in onDestroy, so its subscriber
     * lives as long as the fragment, not just its view.
     */
    private EventBus eventBus;
    private LinearLayout buttonsLayout;
    private EditTextPinView assetTagPinView;
    private EditTextPinView descriptionPinView;
    private EditTextPinView assetTypePinView;
    private EditTextPinView sitePinView;
    private EditTextPinView locationPinView;
    private EditTextPinView serialNumberPinView;
    private EditTextPinView departmentPinView;
    /**
     * Its entries come from conditionsList in list order, so a spinner position is also an index
     * into conditionsList.
     */
    private SpinnerPinView conditionPinView;
    /**
     * Loaded from DBHandler in onCreateView; the spinner listener in fillData reads it by position
     * to find the selected condition id.
     */
    private ArrayList<Condition> conditionsList;
    /**
     * Set only by the spinner listener and written into the asset by getFragmentData; it stays 0
     * until the spinner reports a selection.
     */
    private int conditionId;
    /**
     * True while one of this fragment's validation or auto-populate dialogs is pending; the check
     * methods skip showing another while it is set, and the dialog handlers and focus helpers
     * reset it.
     */
    private boolean dialogShown;
    /**
     * Item id waiting for the user's answer in the auto-populate dialog; set from a lookup result,
     * a typed exact item number or a lookup activity result, and read by autoPopulateItemDetails.
     */
    private int autoPopulateItemId;

    /**
     * asset type value of the form
     */
    private String assetTypeValue;
    private boolean focusChanged;

    /**
     * Becomes true only when the user accepts auto-populate; clearScreen then re-copies item
     * values for a pinned asset type.
     */
    private boolean itemAutoPopulate = false;

    /**
     * The bus registration here must be matched by the unregister in onDestroy, or the bus keeps a
     * reference to this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = new EventBus();
        BusProvider.getBusInstance().register(eventBus);

    }

    /**
     * Builds the views and attaches focus listeners; text listeners are attached later in
     * fillData. It also fills the condition spinner and gives the four lookup fields one shared
     * lookup click listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView()");
        rootView = inflator.inflate(R.layout.fragment_add_asset_general, container, false);
        setButtonVisibility(getActivity().getResources().getConfiguration().orientation);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.summary_save_layout);

        assetTagPinView = (EditTextPinView) rootView.findViewById(R.id.asset_tag_pin_view);

        descriptionPinView = (EditTextPinView) rootView.findViewById(R.id.asset_description_pin_view);

        assetTypePinView = (EditTextPinView) rootView.findViewById(R.id.asset_type_pin_view);

        sitePinView = (EditTextPinView) rootView.findViewById(R.id.site_pin_view);

        locationPinView = (EditTextPinView) rootView.findViewById(R.id.location_pin_view);

        serialNumberPinView = (EditTextPinView) rootView.findViewById(R.id.serial_number_pin_view);

        departmentPinView = (EditTextPinView) rootView.findViewById(R.id.department_pin_view);

        conditionPinView = (SpinnerPinView) rootView.findViewById(R.id.condition_spinner_pin_view);
        assetTagPinView.setEditTextFocusChangeListener(this);
        assetTypePinView.setEditTextFocusChangeListener(this);
        descriptionPinView.setEditTextFocusChangeListener(this);
        sitePinView.setEditTextFocusChangeListener(this);
        locationPinView.setEditTextFocusChangeListener(this);
        departmentPinView.setEditTextFocusChangeListener(this);
        serialNumberPinView.setEditTextFocusChangeListener(this);
        // The description list is built in the same order as conditionsList so spinner positions
        // and list indexes stay aligned.
        conditionsList = DBHandler.getInstance().getConditions();
        ArrayList<String> conditions = new ArrayList<String>();
        for (int i = 0; i < conditionsList.size(); i++) {
            conditions.add(conditionsList.get(i).getConditinDescription());
        }

        conditionPinView.setEntries(conditions);

        // Only these four fields open lookups; asset tag, description, serial number and condition
        // have no lookup listener.
        EditTextPinView[] lookupableViews = new EditTextPinView[] {assetTypePinView, sitePinView, locationPinView, departmentPinView};
        PinLookupClickListenerImpl pinLookupClickListener = new PinLookupClickListenerImpl();

        for (int i = 0; i < lookupableViews.length; i++) {
            lookupableViews[i].setPinLookupClickListener(pinLookupClickListener);
        }
        // For a pinned asset type, an id already in its db_value tag is pushed into Model so the
        // Model item id matches the type shown. A missing or empty tag leaves Model unchanged, and
        // a non-numeric tag would make parseInt throw.
        if(assetTypePinView.isPinned()){
            String strItemId = (String) assetTypePinView.getTag(R.id.db_value);
            Logger.debug(TAG, "itemId: " + strItemId);
            if (strItemId != null && !strItemId.equals("")) {
                Model.getInstance().setItemId(Integer.parseInt(strItemId));
            }
        }
        // The background is set to white after inflation, so the layout's own background is
        // replaced.
        buttonsLayout.setBackgroundColor(Color.WHITE);
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    /**
     * The pinnable views in a fixed order, matching the order used by getAccessRequiredFields and
     * fillData.
     */
    @Override
    public PinView[] getPinnableFields() {
        PinView pinViews[] = {assetTagPinView, descriptionPinView, assetTypePinView, sitePinView, locationPinView,
                serialNumberPinView, departmentPinView, conditionPinView};
        return pinViews;
    }

    /**
     * Copies the current view state into the asset held by assetUpdaterCompliant and always
     * returns null; callers use it for this side effect, as validateScreen does first. Ids come
     * from the db_value tags, so text whose id was never resolved does not overwrite a stored id.
     */
    @Override
    public Object getFragmentData(Object fragmentId) {
        if (assetUpdaterCompliant == null) {
            return null;
        }
        Asset asset = assetUpdaterCompliant.getAssetData().getAsset();

        asset.setAssetTag(assetTagPinView.getValue().toString());

        // The item number is always copied, but the item id only when the asset type tag is set,
        // so a typed unknown type keeps the previous item id.
        asset.setItemNumber(assetTypePinView.getValue());
        if(assetTypePinView.getTag(R.id.db_value)!=null) {
            String itemId = assetTypePinView.getTag(R.id.db_value).toString();
            if (itemId != null) {
                asset.setItemId(itemId);
            }
        }
        Logger.debug(TAG, "assetTypeTag: " + assetTypePinView.getTag(R.id.db_value));
        Logger.debug(TAG, "sitePinTag: " + sitePinView.getTag(R.id.db_value));
        Logger.debug(TAG, "departmentTag: " + departmentPinView.getTag(R.id.db_value));

        Logger.debug(TAG, "site id:" + asset.getSiteId());
        Logger.debug(TAG, "site id:" + asset.getSiteId());

        // The site id is written only when the site has text and a resolved id. For example, site
        // "Main" tagged "12" and location "A1" tagged "40" give siteId "12", locationId "40" and
        // locationCode "A1". Site text "Main" with no tag matches neither branch, so the asset's
        // site stays as it was.
        if (sitePinView.getValue() != null && !sitePinView.getValue().equals("") && sitePinView.getTag(R.id.db_value) != null) {
            Logger.debug(TAG, "LocationPinTag: " + locationPinView.getTag(R.id.db_value));
            asset.setSiteId(sitePinView.getTag(R.id.db_value)+"");
            asset.setSiteName(sitePinView.getValue());
            Logger.debug(TAG, "Location id: " + locationPinView.getTag(R.id.db_value));
            // Location is handled only inside the resolved-site branch, so a location is never
            // stored against an unresolved site.
            if (locationPinView.getValue() != null && !locationPinView.getValue().equals("")  && locationPinView.getTag(R.id.db_value) != null) {
                String locationId = locationPinView.getTag(R.id.db_value).toString();
                if (locationId != null) {
                    asset.setLocationId(locationId);
                    asset.setLocationCode(locationPinView.getValue());
                }
            } else if(locationPinView.getValue() != null && locationPinView.getValue().equals("") ) {
                asset.setLocationId("");
            }
        } else if (sitePinView.getValue() != null && TextUtils.isEmpty(sitePinView.getValue())) {
            asset.setSiteId("");
            asset.setSiteName(sitePinView.getValue());
        }

        // A department without text or without a resolved id is reset to id "0" and an empty name,
        // unlike site and location, which are left alone.
        if (departmentPinView.getValue() != null && !departmentPinView.getValue().equals("") && departmentPinView.getTag(R.id.db_value) != null) {
            asset.setDepartmentId(departmentPinView.getTag(R.id.db_value).toString());
            asset.setDepartment(departmentPinView.getValue());
        } else {
            asset.setDepartmentId("0");
            asset.setDepartment("");
        }

        String description = descriptionPinView.getValue();
        String serialNumber = serialNumberPinView.getValue();
        // Null values leave the asset's existing description and serial number in place.
        if (description != null) asset.setAssetDescription(description);
        if (serialNumber != null) asset.setSerialNumber(serialNumber);

        // This copies the last spinner selection; before any selection it is 0.
        asset.setConditionId(conditionId);


        // Each call stamps these fixed sync and audit values, including the call made at the start
        // of validateScreen.
        asset.setSyncStatus(1);
        asset.setAuditInd(0);

        return null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public String getFragmentId() {
        return TAG;
    }

    /**
     * A site result clears the location first, because locations are looked up per site, and then
     * goes to the base class. An asset type result is handled here: the item id and number are
     * read from the result map and the auto-populate dialog is offered. All other lookup ids go
     * straight to the base class.
     */
    @Override
    protected void handleLookupResult(LookupResultEvent lookupResultEvent) {
        Logger.debug(TAG, "handleLookupResult called");
        int lookupId = lookupResultEvent.lookupId;
       if(lookupId == R.id.site_pin_view){
           locationPinView.clearField();
           handleResult(lookupResultEvent);
       }else if(lookupId==R.id.asset_type_pin_view){
           // Integer.parseInt on the "item_id" entry throws if the lookup result holds a
           // non-numeric value.
           autoPopulateItemId=Integer.parseInt(lookupResultEvent.lookupResult.get("item_id").toString());
           String item_nmber=lookupResultEvent.lookupResult.get("item_number").toString();
           assetTypePinView.setValue(item_nmber);
           showAutoPopulateDialogForItem();
       }else{
           handleResult(lookupResultEvent);
       }
    }

    /**
     * Offers to fill the asset from the selected item, unless a dialog is already pending. The
     * Model and custom-field updates below run straight away rather than after the answer, so the
     * item's custom fields are attached even if the user later says no.
     */
    private void showAutoPopulateDialogForItem(){
        Logger.debug(TAG, "showingAutoPopulateDialog: " + dialogShown);
        if(dialogShown){
            return;
        }
        dialogShown=true;
       // The dialog is shown through the inherited showDelayedDialog, while the rest of this
       // method runs at once.
       showDelayedDialog(new Runnable() {
            @Override
            public void run() {
                Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_AUTO_POPULATE,
                       getString("SET_COMMON_ASSET_TYPE_TITLE"), getString("SET_COMMON_ASSET_TYPE_DESC"), 3);
            }
        });

        // The Model item id is set before the custom fields are rebuilt, because the construct
        // calls read the Model. The specific dynamic and static fields are then stored in the
        // shared asset data.
        Model.getInstance().setItemId(autoPopulateItemId);
        Model.getInstance().constructGlobalDynamicCustomFields();
        Model.getInstance().constructSpecificDynamicCustomFields();
        Model.getInstance().constructStaticCustomFields();
        assetUpdaterCompliant.getAssetData().setDynamicCustomFields(Model.getInstance().getSpecificDynamicCustomFields());
        assetUpdaterCompliant.getAssetData().setStaticCustomFields(Model.getInstance().getStaticCustomFields());
    }

    /**
     * Runs after the auto-populate dialog is answered. The item id is written to the asset and to
     * the asset type tag whatever the answer. "No" clears the description and sets the clear flag
     * in Model, while "Yes" fills the description unless it is pinned and copies the item's
     * attributes into the asset.
     */
    private void autoPopulateItemDetails(int id){
        dialogShown=false;
        Item item = DBHandler.getInstance().getItem(autoPopulateItemId);
        assetUpdaterCompliant.getAssetData().getAsset().setItemId(autoPopulateItemId+"");
        assetTypePinView.setTag(R.id.db_value,item.getItemId()+"");

        switch (id) {
            case DialogInterface.BUTTON_NEGATIVE:
                descriptionPinView.clearField();
                Model.getInstance().setClearAssetType(true);
                itemAutoPopulate=false;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                Model.getInstance().setClearAssetType(false);
                if(!descriptionPinView.isPinned())
                    descriptionPinView.setValue(item.getItemDescription());
                copyItemValues(autoPopulateItemId);
                itemAutoPopulate = true;
                break;
        }
        // Both answers then post the type change, select the asset type text and move focus to the
        // field after asset type.
        sendAssetTypeChangeEvent(autoPopulateItemId);
        assetTypePinView.setSelection();
        dialogShown=false;
        FragmentUtils.getInstance().findNextFocus(getView(),assetTypePinView);
    }

    /**
     * Sends lookup results that need no special handling to the base class implementation.
     */
    private void handleResult(LookupResultEvent lookupResultEvent) {
        super.handleLookupResult(lookupResultEvent);

    }

    /**
     * Posts an AssetTypeChangeEvent with the given id, where 0 is used for a cleared type. It then
     * rebuilds the specific dynamic custom fields only when the Model's item id is non-zero. That
     * test reads Model, not the argument, so a call with 0 rebuilds nothing once Model was zeroed
     * first, as in clearScreen.
     */
    private void sendAssetTypeChangeEvent(int itemId) {
        Logger.debug(TAG, "sendAssetTypeChangeEvent: " + itemId);
        AssetTypeChangeEvent assetTypeChangeEvent = new AssetTypeChangeEvent();
        assetTypeChangeEvent.itemId = itemId;
        BusProvider.getBusInstance().post(assetTypeChangeEvent);
        if (Model.getInstance().getItemId() != 0) {
            Model.getInstance().constructSpecificDynamicCustomFields();
            assetUpdaterCompliant.getAssetData().setDynamicCustomFields(Model.getInstance().getSpecificDynamicCustomFields());
        }
    }


    /**
     * Gets the form ready for the next asset. Pinned field values and their ids are copied into
     * the asset first so they carry over, the asset type context is reset or re-posted, and then
     * every field is cleared and an empty asset tag event is posted.
     */
    @Override
    public void clearScreen() {
        updateSummaryBadgeCount();
        Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
        if(assetTagPinView.isPinned())
            asset.setAssetTag(assetTagPinView.getValue());
        if(descriptionPinView.isPinned())
            asset.setAssetDescription(descriptionPinView.getValue());
        if(assetTypePinView.isPinned()) {
            asset.setItemNumber(assetTypePinView.getValue());
            asset.setItemId((String)assetTypePinView.getTag(R.id.db_value));
            // Item attributes are copied again only when the user accepted auto-populate, the
            // editAssetTypeFields parameter is not 1 and the pinned type has a non-empty id.
            if(itemAutoPopulate && Model.getInstance().getParams().getEditAssetTypeFields()!=1 && asset.getItemId()!=null && !asset.getItemId().equals("")){
                copyItemValues(Integer.parseInt(asset.getItemId()));
            }
        }
        if(sitePinView.isPinned()) {
            asset.setSiteName(sitePinView.getValue());
            asset.setSiteId((String) sitePinView.getTag(R.id.db_value));
        }
        if(locationPinView.isPinned()) {
            asset.setLocationCode(locationPinView.getValue());
            asset.setLocationId((String) locationPinView.getTag(R.id.db_value));
        }
        if(serialNumberPinView.isPinned())
            asset.setSerialNumber(serialNumberPinView.getValue());
        if(departmentPinView.isPinned()) {
            asset.setDepartment(departmentPinView.getValue());
            asset.setDepartmentId((String) departmentPinView.getTag(R.id.db_value));
        }
        if(conditionPinView.isPinned())
            asset.setConditionalDesc(conditionPinView.getValue());
        assetTagPinView.clearField();
        
        // For an unpinned type, the bus singleton and the Model are zeroed before posting 0, so
        // sendAssetTypeChangeEvent sees a Model id of 0 and skips the custom-field rebuild.
        if(!assetTypePinView.isPinned())
        {
            AssetTypeChangeEventBus.getInstance().itemId=0;
            Model.getInstance().setItemId(AssetTypeChangeEventBus.getInstance().itemId);
            sendAssetTypeChangeEvent(0);
        }else
        {
            // A pinned type re-posts the current Model id, which rebuilds the specific custom
            // fields when that id is non-zero.
            sendAssetTypeChangeEvent(Model.getInstance().getItemId());
        }

    	
        descriptionPinView.clearField();
        assetTagPinView.clearField();
        assetTypePinView.clearField();
        sitePinView.clearField();
        locationPinView.clearField();
        serialNumberPinView.clearField();
        departmentPinView.clearField();
        conditionPinView.clearField();
        // An empty tag is posted after clearing so subscribers stop using the previous asset's
        // tag.
        AssetTagChangeEvent event = new AssetTagChangeEvent();
        event.assetTag = "";
        BusProvider.getBusInstance().post(event);
        
        // Location depends on a site, so it stays disabled unless the site is pinned.
        if(!sitePinView.isPinned())
        	locationPinView.setEnable(false);
        Model.getInstance().setAssetTag("");
    }

    /**
     * Handles text edits live. For the asset type, a new non-empty value is compared with the
     * items table, and an exact item number match sets the item ids and offers auto-populate. For
     * the site, each non-empty value enables or disables location and sets or clears the site id
     * tag. Every call then marks the form dirty unless it follows a tab change.
     */
    @Override
    public void onPinViewTextChanged(EditTextPinView view, String text) {
        Logger.debug(TAG, "onPinViewTextChanged:" + text);
        switch (view.getId()) {
            case R.id.asset_type_pin_view:
                Logger.debug(TAG, "pinView: assetType");
                Logger.debug(TAG, "focusChanged: " + focusChanged);
                Logger.debug(TAG, "pinValue: " + assetTypePinView.getValue());
                Logger.debug(TAG, "assetTypeValue: " + assetTypeValue);
                // assetTypeValue holds the last text seen, so each keystroke is checked once. For
                // example, typing "AB" and then "ABC" checks both, and only an exact item_number
                // match after trimming triggers the dialog.
                if (text != null && !text.equals("") && !text.equals(assetTypeValue)) {
                    assetTypeValue = text;
                    boolean found = DBHandler.getInstance().doesExist("items", "item_number", assetTypePinView.getValue().trim());
                    Logger.debug(TAG, "found: " + found);
                    if (found) {
                        Item item = DBHandler.getInstance().getItem(assetTypePinView.getValue().trim());
                        if (item != null) {
                            AssetTypeChangeEventBus.getInstance().itemId = item.getItemId();
                            Model.getInstance().setItemId(item.getItemId());
                            autoPopulateItemId=item.getItemId();
                            showAutoPopulateDialogForItem();
                        }
                    }
                } else {
                    assetTypeValue = text;
                    if(!assetTypePinView.isPinned()) {
                        AssetTypeChangeEventBus.getInstance().itemId=0;
                        Model.getInstance().setItemId(AssetTypeChangeEventBus.getInstance().itemId);
                    }
                }
                break;

            case R.id.site_pin_view:
                // Empty site text changes nothing here; checkSite clears and disables location
                // when the field loses focus.
                if (text != null && !text.equals("")) {
                    boolean found = DBHandler.getInstance().doesExist("sites", "site_name", sitePinView.getValue().trim());
                    Logger.debug(TAG, "found: " + found);
                    if (found) {
                        locationPinView.setEnable(true);
                        Site site = DBHandler.getInstance().getSite(text.trim());
                        // The site is fetched by the trimmed typed text, and its id is kept as a
                        // string tag, which checkLocation and getFragmentData read back.
                        sitePinView.setTag(R.id.db_value, site.getSiteId() + "");
                    } else {
                        locationPinView.clearField();
                        locationPinView.setEnable(false);
                        sitePinView.setTag(R.id.db_value, null);
                    }
                }
                break;

            case R.id.location_pin_view:
                Logger.debug(TAG, "pinView: location");
                break;

            case R.id.department_pin_view:
                Logger.debug(TAG, "pinView: department");
                break;
        }

        // The inherited tabChanged flag swallows exactly one DirtyEvent, the first text change
        // after a tab switch, and is then reset. Every other change posts a DirtyEvent.
        if (!tabChanged) {
            BusProvider.getBusInstance().post(new DirtyEvent());
        } else {
            tabChanged = false;
        }

    }

    /**
     * Passes key handling straight to the base class with no extra behaviour.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        return super.onKey(view, i, keyEvent);
    }

    /**
     * Runs the field's check when it loses focus; gaining focus triggers nothing. For the asset
     * type, an id already in the tag that still exists in the database is re-posted as a type
     * change before checkAssetType resolves the text again.
     */
    @Override
    public void onEditTextFocusChange(EditTextPinView view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.asset_tag_pin_view:
                if (!hasFocus) {
                    isAssetTagUnique();
                }
                break;
            case R.id.asset_type_pin_view:
                if (!hasFocus && assetTypePinView.getTag(R.id.db_value) != null && !assetTypePinView.getTag(R.id.db_value).equals("")) {
                    // parseInt requires the tag to hold a numeric string, which the lookup and
                    // check paths store.
                    int itemId = Integer.parseInt(assetTypePinView.getTag(R.id.db_value).toString());
                    Logger.debug(TAG, "Item id=" + itemId);
                    if (DBHandler.getInstance().hasItem(itemId)) {
                        sendAssetTypeChangeEvent(itemId);
                    }
                }
                if (!hasFocus) checkAssetType();
                break;
            case R.id.site_pin_view:
                if (!hasFocus) checkSite();
                break;
            case R.id.location_pin_view:
                if (!hasFocus) {
                    checkLocation();
                }
                break;
            case R.id.department_pin_view:
                if (!hasFocus) {
                    checkDepartment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves every field's text and id tags into the asset before the views are destroyed, so
     * fillData can restore them when the view is recreated. The tags are cast to String, matching
     * the string ids stored elsewhere in this class.
     */
    @Override
    public void onDestroyView() {
        if (assetUpdaterCompliant != null) {
            Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
            asset.setAssetTag(assetTagPinView.getValue());
            asset.setAssetDescription(descriptionPinView.getValue());
            asset.setItemNumber(assetTypePinView.getValue());
            asset.setSiteName(sitePinView.getValue());
            asset.setLocationCode(locationPinView.getValue());
            asset.setSerialNumber(serialNumberPinView.getValue());
            asset.setDepartment(departmentPinView.getValue());
            asset.setConditionalDesc(conditionPinView.getValue());
            asset.setItemId((String) assetTypePinView.getTag(R.id.db_value));
            asset.setSiteId((String) sitePinView.getTag(R.id.db_value));
            asset.setLocationId((String) locationPinView.getTag(R.id.db_value));
            asset.setDepartmentId((String) departmentPinView.getTag(R.id.db_value));
        }
        super.onDestroyView();
    }

    /**
     * Unregisters the subscriber registered in onCreate; this is done in onDestroy rather than
     * onDestroyView, so it lasts across view recreation.
     */
    @Override
    public void onDestroy() {
        BusProvider.getBusInstance().unregister(eventBus);
        super.onDestroy();
    }

    /**
     * Accepts results for request code 10, the code used by startNewLookupActivity, when the
     * result is OK and carries data. The LookupType extra picks which field receives the returned
     * code and id. All results, handled or not, are then passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(TAG, "onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode
                + ", data = " + data);
        String lookupType = null;
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            lookupType = b.getString("LookupType");
            Logger.debug(TAG, "lookupType: " + lookupType);
            if(lookupType.equals("items")) {
                Logger.debug(TAG, "Item");
                String item_no = b.getString("ItemNumber");
                String id = b.getString("ItemId");
                b.getString("ItemDescription");
                // The auto-populate dialog is scheduled before the value and tag are set, and
                // autoPopulateItemDetails later rewrites the tag from autoPopulateItemId.
                autoPopulateItemId=Integer.parseInt(id);
                showAutoPopulateDialogForItem();
                assetTypePinView.setValue(item_no);
                assetTypePinView.setTag(R.id.db_value,id);
                Logger.debug(TAG,"itemId: " + id);
            } else if (lookupType.equals("locations")) {
                Logger.debug(TAG, "Location");
                String code = b.getString("LocationCode");
                String id = b.getString("LocationId");
                locationPinView.setValue(code);
                locationPinView.setTag(R.id.db_value,id);
            } else if (lookupType.equals("departments")) {
                Logger.debug(TAG, "Department");
                String code = b.getString("DepartmentCode");
                String id = b.getString("DepartmentId");
                departmentPinView.setValue(code);
                departmentPinView.setTag(R.id.db_value,id);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the lookup screen with the field's current text as the starting search. A location
     * search also passes the resolved site id when one is tagged, so results can be limited to
     * that site.
     */
    private void startNewLookupActivity(String lookupType) {
        Intent intent = new Intent(getActivity(), NewLookupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("LookupType", lookupType);
        if(lookupType.equals("items")) {
            bundle.putString("ItemNumber", assetTypePinView.getValue());
        } else if(lookupType.equals("locations")) {
            Log.d(TAG,"site="+sitePinView.getValue());
            if(sitePinView.getTag(R.id.db_value)!=null) {
                Log.d(TAG,"site="+sitePinView.getTag(R.id.db_value).toString());
                bundle.putString("SiteId", sitePinView.getTag(R.id.db_value).toString());
            }
            bundle.putString("LocationCode", locationPinView.getValue());
        } else if(lookupType.equals("departments")) {
            bundle.putString("DepartmentCode",departmentPinView.getValue());
        }
        intent.putExtras(bundle);
        // The activity starts the lookup, not the fragment, so the result is delivered to the
        // activity's onActivityResult under request code 10.
        getActivity().startActivityForResult(intent, 10);
    }

    /**
     * Syncs the views into the asset, then runs the tag, type, site, location and department
     * checks in order. It stops at the first failure, and that check may already have shown its
     * dialog. Next it checks for a duplicate serial number per item, and in mode 2 it also runs
     * field validation and the asset-level required checks.
     */
    @Override
    public boolean validateScreen(int mode) {
        boolean valid;

        getFragmentData(null);

        valid = isAssetTagUnique();

        if (!valid) return false;

        valid = checkAssetType();
        if (!valid) return false;

        valid = checkSite();
        if (!valid) return false;

        valid = checkLocation();
        if (!valid) return false;

        valid = checkDepartment();
        if (!valid) return false;

        Params params;
        params = Model.getInstance().getParams();
        // The duplicate check runs only when the params forbid duplicate serials (allowDuplicateSn
        // == 0), and an empty serial number always passes.
        if (params != null && serialNumberPinView != null && assetTypePinView != null &&
                params.getAllowDuplicateSn() == 0) {
            String serialNo;

            serialNo = serialNumberPinView.getValue();

            String itemNo;
            itemNo = assetTypePinView.getValue();
            Logger.debug(TAG, "serialNumber: " + serialNo + ", assetType: " + itemNo);
            if (serialNo != null && !serialNo.equals("")) {
                boolean isDuplicated;
                String[] colNames = {"item_number", "serial_number"};
                String[] colValues = {itemNo, serialNo};
                // Duplicates are found by matching both item number and serial number together.
                // The same serial under a different asset type does not count.
                isDuplicated = DBHandler.getInstance().doesExist("assets", colNames, colValues);
                if (assetUpdaterCompliant.getAssetOperation() == 2 && isDuplicated) {
                    // When editing, the match may be the edited asset itself.
                    String tag = DBHandler.getInstance().getAssetTagForSerialNumber(itemNo, serialNo);
                    // For example, when editing asset "T1" with serial "S9", a match whose tag is
                    // "T1" is that same asset and passes, but a match on "T2" shows the duplicate
                    // dialog and fails validation.
                    if (tag != null && tag.equals(assetTagPinView.getValue())) {
                        isDuplicated = false;
                    }
                }

                if (isDuplicated) {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SERIAL_NUMBER,
                            getString("SERIAL_NUMBER_DUPLICATED"));
                    return false;
                }
            }
        }

        // Mode 2 adds the inherited field validation and then isValidAsset; other modes stop after
        // the lookup and serial checks.
        if (mode == 2) {
            if (!validateFields()) {
                return false;
            }

            if (!isValidAsset(assetUpdaterCompliant.getAssetData().getAsset())) {
                return false;
            }
        }

        Logger.debug(TAG, "return true");
        return true;
    }

    /**
     * Lists every dialog id this fragment can raise, merged with the base class ids when the base
     * returns any.
     */
    @Override
    public String[] getDialogIds() {
        String[] ids = {DIALOG_ASSET_TAG, DIALOG_ASSET_TYPE, DIALOG_SITE, DIALOG_LOCATION, DIALOG_DEPARTMENT,
                DIALOG_SERIAL_NUMBER ,DIALOG_ASSET_TYPE_NOT_EXIST, DIALOG_LOCATION_NOT_EXIST,
                DIALOG_DEPARTMENT_NOT_EXIST,DIALOG_AUTO_POPULATE
                ,DIALOG_ASSET_TAG_EMPTY , DIALOG_ASSET_TYPE_EMPTY
                , DIALOG_LOCATION_EMPTY, DIALOG_SITE_EMPTY};
        String[] superIds = super.getDialogIds();
        if (superIds != null) {
            ids = Utils.append(superIds, ids);
        }
        return ids;
    }

    /**
     * The fields checked by the inherited validation, merged with the base class's list when one
     * is returned.
     */
    @Override
    public ValidatorCompliant[] getValidatorCompliants() {
        ValidatorCompliant[] validatorCompliants =
                new ValidatorCompliant[]{assetTagPinView, assetTypePinView, descriptionPinView, sitePinView,
                        locationPinView, serialNumberPinView, departmentPinView, conditionPinView};
        ValidatorCompliant[] superValidatorCompliants = super.getValidatorCompliants();
        if (superValidatorCompliants != null) {
            validatorCompliants = Utils.append(superValidatorCompliants, validatorCompliants);
        }
        return validatorCompliants;
    }

    /**
     * Routes an OK/Yes press by dialog id, then always calls the base handler as well. The "not
     * exist" and asset tag or site dialogs refocus their field and clear dialogShown. The asset
     * type, location and department Yes buttons open the new-entry lookup, and auto-populate
     * copies the item details.
     */
    @Override
    public void handlePositiveAction(String id, DialogInterface dialog) {
        Logger.debug(TAG, "id: " + id);
        if (id.equals(DIALOG_ASSET_TAG)) {
            requestFocus(assetTagPinView, 500L);
            Utils.moveCursorToEnd(getActivity());
            dialogShown = false;
        } else if (id.equals(DIALOG_ASSET_TYPE)) {
            handleDialogActionForAssetType(DialogInterface.BUTTON_POSITIVE);
        } else if (id.equals(DIALOG_ASSET_TYPE_NOT_EXIST)) {
            focusAssetTypeView();
        } else if (id.equals(DIALOG_SITE)) {
            requestFocus(sitePinView, 500L);
            Utils.moveCursorToEnd(getActivity());
            dialogShown = false;
        } else if (id.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_POSITIVE);
        } else if (id.equals(DIALOG_DEPARTMENT)) {
            handleDialogActionForDepartment(DialogInterface.BUTTON_POSITIVE);
        } else if (id.equals(DIALOG_LOCATION_NOT_EXIST)) {
            focusLocationView();
        } else if (id.equals(DIALOG_DEPARTMENT_NOT_EXIST)) {
            focusDepartmentView();
        } else if(id.equals(DIALOG_AUTO_POPULATE)){
            autoPopulateItemDetails(DialogInterface.BUTTON_POSITIVE);
        }else if (id.equals(DIALOG_ASSET_TAG_EMPTY)) {
            requestFocus(assetTagPinView, 500L);
        }else if (id.equals(DIALOG_ASSET_TYPE_EMPTY)) {
            requestFocus(assetTypePinView, 500L);
        }else if (id.equals(DIALOG_SITE_EMPTY)) {
            requestFocus(sitePinView, 500L);
        }else if (id.equals(DIALOG_LOCATION_EMPTY)) {
            requestFocus(locationPinView, 500L);
        }

        super.handlePositiveAction(id, dialog);
    }

    @Override
    public void handleNeutralAction(String id, DialogInterface dialog) {
        super.handleNeutralAction(id, dialog);
    }

    /**
     * Only the yes/no dialogs need a negative route; each ends in a helper that clears
     * dialogShown, and the base handler runs afterwards.
     */
    @Override
    public void handleNegativeAction(String id, DialogInterface dialog) {
        if (id.equals(DIALOG_ASSET_TYPE)) {
            handleDialogActionForAssetType(DialogInterface.BUTTON_NEGATIVE);
        } else if (id.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_NEGATIVE);
        } else if (id.equals(DIALOG_DEPARTMENT)) {
            handleDialogActionForDepartment(DialogInterface.BUTTON_NEGATIVE);
        } else if(id.equals(DIALOG_AUTO_POPULATE)){
            autoPopulateItemDetails(DialogInterface.BUTTON_NEGATIVE);
        }
        super.handleNegativeAction(id, dialog);
    }

    /**
     * The focus helpers all clear dialogShown before refocusing, so the field's next focus loss
     * can show a dialog again.
     */
    private void focusAssetTypeView() {
        dialogShown = false;
        assetTypePinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
    }

    private void focusLocationView() {
        dialogShown = false;
        locationPinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
    }

    private void focusDepartmentView() {
        dialogShown = false;
        departmentPinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
    }

    private void focusSiteView() {
        dialogShown = false;
        sitePinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
    }
    /**
     * Yes opens the items lookup activity to create or pick a type, while No only returns focus to
     * the field.
     */
    private void handleDialogActionForAssetType(int id) {
        focusAssetTypeView();
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                startNewLookupActivity("items");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    /**
     * Same pattern for locations: the flag is cleared and the field refocused, and Yes opens the
     * locations lookup.
     */
    private void handleDialogActionForLocation(int id) {
        locationPinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
        dialogShown = false;
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                startNewLookupActivity("locations");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    /**
     * Same pattern for departments, opening the departments lookup on Yes.
     */
    private void handleDialogActionForDepartment(int id) {
        dialogShown = false;
        departmentPinView.requestFocus();
        Utils.moveCursorToEnd(getActivity());
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                startNewLookupActivity("departments");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    /**
     * Returns true for an empty tag or a tag the database reports as free. When editing, the
     * asset's original tag also counts as free. Only a free tag is stored in Model and posted as
     * an AssetTagChangeEvent. A taken tag shows one "already exists" dialog, unless another dialog
     * is pending, and returns false.
     */
    private boolean isAssetTagUnique() {
        Logger.debug(TAG, "assetTagDialogShowing: " + dialogShown);
        if (assetTagPinView != null && !assetTagPinView.getValue().equals("")) {
            Logger.debug(TAG, "assetTagPinView: " + assetTagPinView.getValue());
            final String assetTag = assetTagPinView.getValue();
            AssetTagChangeEvent event = new AssetTagChangeEvent();
            Log.d(TAG, "asset tag=" + assetTag);
            event.assetTag = assetTag;
            // In this method, found holds the result of isTagUnique, so true means the tag is
            // available rather than already present.
            boolean found = DBHandler.getInstance().isTagUnique(assetTag);
            Logger.debug(TAG, "AssetTag Found: " + found);
            if (assetUpdaterCompliant.getAssetOperation() == 2
                    && assetTag.equals(assetUpdaterCompliant.getOriginalAssetTag())) {
                found = true;
            }
            // Throw asset tag change event only when it is available.
            if (found) {
                Model.getInstance().setAssetTag(assetTag);
                BusProvider.getBusInstance().post(event);
            } else if (!dialogShown) {
                dialogShown = true;
                final String message = getString("MOBILEASSET_PPC_ASSET_ALREADY_EXIST");
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG, message);
                    }
                });
            }
            return found;
        }
      
        return true;
    }

    /**
     * Returns true for empty text. For a known item number, the item id is stored in the field's
     * tag and it returns true. For an unknown one it returns false: users who may add asset types
     * get a yes/no dialog to create one, and others get an error dialog. No dialog is shown if one
     * is already pending.
     */
    private boolean checkAssetType() {
        if (assetTypePinView != null && !assetTypePinView.getValue().equals("")) {
            boolean found = DBHandler.getInstance().
                    doesExist("items", "item_number", assetTypePinView.getValue().trim());
            Logger.debug(TAG, "AssetType found: " + found);
            if (!found) {
                if (dialogShown) {
                    Logger.debug(TAG, "Asset type dialog is already showing");
                    return found;
                }
                dialogShown = true;
                if (Model.getInstance().getUserPrivileges().canAddNewAssetType()) {
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_ASSET_TYPE,
                                        getString("MOBILEASSET_PPC_NEWITEM_TITLE"),
                                        getString("MOBILEASSET_PPC_NEW_ITEM"), 3);
                            } catch (Exception e) {
                                // If the dialog cannot be shown, the flag is cleared so the next
                                // check can try again instead of being blocked.
                                Log.e(TAG, "Could not show asset type dialog", e);
                                dialogShown = false;
                            }
                        }
                    });
                } else {
                    final String title = getString("MOBILEASSET_PPC_ERROR_TITLE");
                    final String alertMessage =
                            Utils.constuctNotExistTitle(getActivity(), title);
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TYPE_NOT_EXIST,
                                    getString("MOBILEASSET_PPC_NOT_NEW_ASSET_TYPE"), alertMessage);
                        }
                    });
                }
            } else {
                String assetItemId = DBHandler.getInstance().
                        getDisplayValue("items","item_number",assetTypePinView.getValue(),"item_id");
                Log.d(TAG, "asset type id=" + assetItemId);
                assetTypePinView.setTag(R.id.db_value, assetItemId);
            }
            return found;
        }
        return true;
    }

    /**
     * A known site stores its id in the tag and enables location. An unknown site shows a dialog
     * and clears and disables location, but only when no dialog is pending, and returns false.
     * Empty site text clears and disables location and still returns true.
     */
    private boolean checkSite() {
        if (sitePinView != null && !sitePinView.getValue().equals("")) {
            boolean siteFound = DBHandler.getInstance().doesExist("sites", "site_name", sitePinView.getValue().trim());
            Logger.debug(TAG, "Site found: " + siteFound);

            if (!siteFound) {
                if (!dialogShown) {
                    dialogShown = true;
                    final String headerName = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_SITE");
                    final String alertMessage =
                            Utils.constuctNotExistTitle(getActivity(), headerName);
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE,
                                    getString("MOBILEASSET_PPC_NOT_NEW_SITE"), alertMessage);
                        }
                    });

                    locationPinView.clearField();
                    locationPinView.setEnable(false);
                }
            } else {
                String siteId = DBHandler.getInstance().
                        getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
                Log.d(TAG, "asset site =" + siteId);
                sitePinView.setTag(R.id.db_value, siteId);
                locationPinView.setEnable(true);
            }
            return siteFound;

        }
        if (locationPinView != null) {
            locationPinView.clearField();
            locationPinView.setEnable(false);
        }
        return true;
    }

    /**
     * Users who may add locations get a yes/no dialog to create one, and others get an error
     * dialog. Focus moves to the location field straight away, while the dialog appears later.
     */
    private void showNewLocationAlert() {
        if (!dialogShown) {
            dialogShown = true;
            if (Model.getInstance().getUserPrivileges().canAddNewLocation()) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_LOCATION,
                                getString("MOBILEASSET_PPC_NEW_LOCATION_TITLE"),
                                getString("MOBILEASSET_PPC_NEW_LOCATION"), 3);
                    }
                });
            } else {
                final String headerName = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_LOC");
                final String alertMessage =
                        Utils.constuctNotExistTitle(getActivity(), headerName);
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_LOCATION_NOT_EXIST,
                                getString("MOBILEASSET_PPC_NOT_NEW_LOCATION"), alertMessage);
                    }
                });
            }
            Utils.requestFocus(locationPinView);
        }
    }

    /**
     * Runs only when both site and location have text, and looks the location up by the site's id
     * tag plus the trimmed code. For example, site tag "12" and text " A1 " query site_id "12" and
     * location_code "A1". A match stores the location id in both the tag and the asset.
     */
    private boolean checkLocation() {
        if (sitePinView != null && !sitePinView.getValue().equals("") && locationPinView != null && !locationPinView.getValue().equals("")) {
            boolean locationFound = DBHandler.getInstance().
                    doesExist("locations", new String[]{"site_id", "location_code"},
                            new String[]{sitePinView.getTag(R.id.db_value).toString(), locationPinView.getValue().trim()});
            Logger.debug(TAG, "Location found: " + locationFound);
            // When a dialog is already pending it returns false without showing another, so
            // validation still fails.
            if (!locationFound) {
                if (dialogShown) {
                    Logger.debug(TAG, "Location dialog is already showing");
                    return locationFound;
                }        
                Model.getInstance().getUserPrivileges();
                if(!sitePinView.getValue().equals(""))
                     showNewLocationAlert();
            } else {
                String[] result = null;
                String[] fieldValues = new String[]{sitePinView.getTag(R.id.db_value).toString(), locationPinView.getValue().trim()};
                result = DBHandler.getInstance().
                        getDisplayValues("locations", new String[]{"site_id", "location_code"}, fieldValues, new String[]{"location_id"});

                Log.d(TAG, "asset location = " + result[0]);
                locationPinView.setTag(R.id.db_value, result[0]);
                assetUpdaterCompliant.getAssetData().getAsset().setLocationId(result[0]);
            }

            return locationFound;

        }
        return true;
    }

    /**
     * Same privilege split as the location alert, using department dialogs. It does not move
     * focus, and it does nothing when a dialog is pending.
     */
    private void showNewDepartmentAlert() {
        if (!dialogShown) {
            dialogShown = true;
            if (Model.getInstance().getUserPrivileges().canAddNewDepartment()) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_DEPARTMENT,
                                getString("MOBILEASSET_PPC_NEW_DEPARTMENT_TITLE"),
                                getString("MOBILEASSET_PPC_INVALID_DEPARTMENT_CREATE"), 3);
                    }
                });
            } else {
                final String headerName = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_DEPARTMENT");
                final String alertMessage =
                        Utils.constuctNotExistTitle(getActivity(), headerName);
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_DEPARTMENT_NOT_EXIST,
                                getString("MOBILEASSET_PPC_NOT_NEW_DEPARTMENT"), alertMessage);
                    }
                });
            }
        }
    }

    /**
     * Returns true for empty text or a known department code, storing the department id in the tag
     * for a known one. An unknown code offers the new-department dialog and returns false even
     * when that dialog is held back.
     */
    private boolean checkDepartment() {
        if (departmentPinView != null && !departmentPinView.getValue().equals("")) {
            boolean found = DBHandler.getInstance().
                    doesExist("departments", "department_code", departmentPinView.getValue().trim());

            Logger.debug(TAG, "Department found: " + found);

            if (!found) {
                showNewDepartmentAlert();
            } else {
                String departmentId = DBHandler.getInstance().
                        getDisplayValue("departments", "department_code", departmentPinView.getValue(), "department_id");
                Log.d(TAG, "asset location =" + departmentId);
                departmentPinView.setTag(R.id.db_value, departmentId);
            }
            return found;
        }
        return true;
    }

    /**
     * Rebuilds the form from the current asset. Every field is cleared first, then each visible
     * view gets the asset's non-empty value. Id tags are restored, and only then are the text
     * listeners attached. Location is enabled only when the asset has a site name.
     */
    @Override
    public void fillData() {
        assetTagPinView.clearField();
        descriptionPinView.clearField();
        assetTypePinView.clearField();
        sitePinView.clearField();
        locationPinView.clearField();
        serialNumberPinView.clearField();
        departmentPinView.clearField();
        conditionPinView.clearField();

        Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
        if(!TextUtils.isEmpty(asset.getSiteName()))
        	locationPinView.setEnable(true);
        else
        	locationPinView.setEnable(false);
        PinView[] views = {assetTagPinView, descriptionPinView, assetTypePinView, sitePinView, locationPinView,
                serialNumberPinView, departmentPinView, conditionPinView};
        String[] keys = {"asset_tag", "asset_description", "item_number", "site_name",
                "location_code", "serial_number", "department", "conditional_desc"};
        // The three arrays line up by index. Site name, location code and condition description
        // are read through getMetaValue, and the other keys through getValue.
        boolean isMetas[] = {false, false, false, true, true, false, false, true};
        for (int i = 0; i < keys.length; i++) {
            setValueIfVissible(views[i], keys[i], isMetas[i]);
        }
        // Seeding assetTypeValue makes onPinViewTextChanged treat the restored item number as
        // already seen, so it does not run the item lookup and auto-populate dialog for it again.
        if(!TextUtils.isEmpty(asset.getItemNumber())){
            assetTypeValue = asset.getItemNumber();
        }

        assetTypePinView.setTag(R.id.db_value, asset.getItemId());
        sitePinView.setTag(R.id.db_value, asset.getSiteId());
        locationPinView.setTag(R.id.db_value, asset.getLocationId());
        departmentPinView.setTag(R.id.db_value, asset.getDepartmentId());
        assetTypePinView.setPinTextChangeListener(this);
        assetTagPinView.setPinTextChangeListener(this);
        assetTypePinView.setPinTextChangeListener(this);
        descriptionPinView.setPinTextChangeListener(this);
        sitePinView.setPinTextChangeListener(this);
        locationPinView.setPinTextChangeListener(this);
        departmentPinView.setPinTextChangeListener(this);
        serialNumberPinView.setPinTextChangeListener(this);

        // The spinner position indexes conditionsList directly, which works because the entries
        // were built from that list in the same order.
        conditionPinView.setSpinnerListener(new SpinnerPinView.SpinnerItemSelectionListener() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position,long id) {
                Condition condition = conditionsList.get(position);
                conditionId = condition.getConditionId();
            }
        });
    }

    /**
     * The field order here matches getFieldAccesses, so each view pairs with the access at the
     * same index.
     */
    @Override
    public View[] getAccessRequiredFields() {
        return new View[]{assetTagPinView, descriptionPinView, assetTypePinView, sitePinView, locationPinView,
                serialNumberPinView, departmentPinView, conditionPinView};
    }

    /**
     * Returns one access per view of getAccessRequiredFields, or null when there is no updater or
     * asset. Both the site and the location view read the "location_id" access, so they share the
     * same rule.
     */
    @Override
    public Constants.FieldAccess[] getFieldAccesses() {
        if (assetUpdaterCompliant == null) {
            return null;
        }

        Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
        if (asset == null) {
            Logger.w(TAG, "asset is null. No field access could be retrieved");
            return null;
        }

        Constants.FieldAccess fieldAccesses[];
        String fieldNames[];
        fieldNames = new String[] {"asset_tag", "asset_description", "item_number",
                "location_id", "location_id", "serial_number",
                "department_id", "condition_id"};

        ArrayList<Constants.FieldAccess> fieldAccessList;
        fieldAccessList = new ArrayList<Constants.FieldAccess>();
        for (int i = 0; i < fieldNames.length; i++) {
            Constants.FieldAccess fieldAccess;
            // Each access comes from the asset, with FieldAccess.WRITE passed as the second
            // argument.
            fieldAccess = asset.getFieldAccess(fieldNames[i], Constants.FieldAccess.WRITE);

            fieldAccessList.add(fieldAccess);
        }

        fieldAccesses = new Constants.FieldAccess[fieldAccessList.size()];
        fieldAccessList.toArray(fieldAccesses);

        Logger.debug(TAG, "fieldAccesses.length = " + fieldAccesses.length
                + ", fieldAccessList.size = " + fieldAccessList.size());
        return fieldAccesses;
    }

    /**
     * Sets a view from the asset only when the view is visible and the stored value is non-empty.
     * A null value becomes "" and is skipped, so the field keeps whatever fillData's clear left in
     * it.
     */
    private void setValueIfVissible(PinView pinView, String dbKey, boolean isMeta) {
        Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
        if (asset == null) {
            Logger.w(TAG, "asset is null");
            return;
        }
        if (pinView.getVisibility() != View.VISIBLE) {
            Logger.i(TAG, "View is not visible. Ignoring value setting...");
            return;
        }
        Object osValue;
        String strValue;
        if (isMeta) {
            osValue = asset.getMetaValue(dbKey);
        } else {
            osValue = asset.getValue(dbKey);
        }
        if (osValue != null) {
            strValue = osValue.toString();
        } else {
            strValue = "";
        }
        Logger.debug(TAG, "key: " + dbKey + ", value: " + strValue);
        if (!strValue.equals("")) {
            pinView.setValue(strValue);
        }
    }

    /**
     * Copies the item's number, manufacturer, model, supplier, checkout duration, lead time, class
     * and category into the asset. Manufacturer and supplier names are looked up by id and left
     * unchanged when no record is found. The supplier name field receives the supplier number.
     */
    private void copyItemValues(int itemId) {
        Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
        Item item = DBHandler.getInstance().getItem(itemId);

        asset.setItemNumber(item.getItemNumber());
        asset.setManufacturerId(item.getManufacturerId());
        asset.setModel(item.getModelNumber());
        asset.setSupplierId(item.getSupplierId());
        asset.setCheckOutDuration(item.getCheckOutDuration());
        asset.setLeadTime(item.getLeadTime());
        asset.setDeprClass(item.getItemClass());
        asset.setCategory(item.getCategory());

        Manufacturer manufacturer = DBHandler.getInstance().
                getManufacturer(item.getManufacturerId());
        if (manufacturer != null) {
            asset.setManufacturerName(manufacturer.getManufacturerName());
        }
        Supplier supplier = DBHandler.getInstance().
                getSupplier(item.getSupplierId());
        if (supplier != null) {
            asset.setSupplierName(supplier.getSupplierNumber());
        }
    }


    /**
     * Checks only two required values, in order: asset tag, then location id. It shows the dialog
     * for the first one missing, and these dialogs do not set dialogShown.
     */
    private boolean isValidAsset(Asset asset) {
        Logger.debug(TAG, "AssetType: " + asset.getItemNumber() );
       
        if (asset.getAssetTag()== null || asset.getAssetTag().equals("")) {
            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG_EMPTY,
                getString("MOBILEASSET_PPC_EMPTY_ASSET"));
             return false;        
        }
        else if(asset.getLocationId()== null || asset.getLocationId().equals("")){
            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_LOCATION_EMPTY,
                    getString("MOBILEASSET_PPC_INVALID_LOCATION"));
             return false;        
        }
        return true;
    }

    /**
     * Focuses the asset tag and opens the soft keyboard for it.
     */
    @Override
    public void focusPrimaryField() {
        requestFocus(assetTagPinView);
        Utils.showSoftKeyboard(getActivity(), assetTagPinView.getWindowToken());
    }

    /**
     * Before a lookup opens, the asset tag and every other lookup field are checked in a fixed
     * order, skipping the field being looked up, and the first failure cancels the lookup. It then
     * builds a LookupEvent with the fields the result fills, the field to focus next and the
     * search text, and hands it to the inherited handleLookup.
     */
    private class PinLookupClickListenerImpl implements PinView.PinLookupClickListener {
        @Override
        public void onPinLookupClick(PinView pinView) {
            EditTextPinView editTextPinView = (EditTextPinView) pinView;
            Logger.debug(TAG, "PinLookupClickListener: " + editTextPinView);
            if (editTextPinView != assetTagPinView && !isAssetTagUnique()) {
                return;
            }

            if (editTextPinView != assetTypePinView && !checkAssetType()) {
                return;
            }

            if (editTextPinView != sitePinView && !checkSite()) {
                return;
            }

            if (editTextPinView != locationPinView && !checkLocation()) {
                return;
            }

            if (editTextPinView != departmentPinView && !checkDepartment()) {
                return;
            }

            int lookupId = pinView.getId();
            LookupEvent lookupEvent = new LookupEvent();
            lookupEvent.lookupId = lookupId;

            switch (lookupId) {
                case R.id.asset_type_pin_view:
                    // An asset type lookup fills both the type and the description fields, then
                    // moves focus to the site.
                    lookupEvent.lookupFieldIds = new int[] {assetTypePinView.getId(), descriptionPinView.getId()};
                    lookupEvent.nextFieldId = sitePinView.getId();
                    lookupEvent.searchTerm = assetTypePinView.getValue();
                    break;
                case R.id.site_pin_view:
                    lookupEvent.lookupFieldIds = new int[] {sitePinView.getId()};
                    lookupEvent.nextFieldId = locationPinView.getId();
                    lookupEvent.searchTerm = sitePinView.getValue();
                    break;
                case R.id.location_pin_view: {
                    // A location lookup needs a site that exists. These alerts use an empty dialog
                    // id and bypass dialogShown, so no button handler here reacts to them.
                    if (sitePinView.getValue().equals("")) {
                        final String message = getString("MOBILEASSET_PPC_PICK_A_SITE");
                        Utils.showOkAlertDialog(getFragmentManager(), "", message);
                        return;
                    } else {
                        boolean exist = DBHandler.getInstance()
                                .doesExist("sites", "site_name", sitePinView.getValue());
                        if (!exist) {
                            Utils.showOkAlertDialog(getFragmentManager(), "",
                                    getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                            return;
                        }
                    }

                    lookupEvent.lookupFieldIds = new int[]{locationPinView.getId()};
                    lookupEvent.nextFieldId = serialNumberPinView.getId();
                    lookupEvent.searchTerm = locationPinView.getValue();
                    // With a resolved site id, the search is limited by a "site_id=?" condition
                    // bound to that id; without one, no condition is added.
                    if (sitePinView.getTag(R.id.db_value) != null && !sitePinView.getTag(R.id.db_value).equals("")) {
                        String[] whereArgs = {sitePinView.getTag(R.id.db_value).toString()};
                        String whereCondition = "site_id=?";
                        lookupEvent.whereCondition = whereCondition;
                        lookupEvent.whereArgs = whereArgs;
                    }
                }
                break;
                case R.id.department_pin_view:
                    lookupEvent.lookupFieldIds = new int[] {departmentPinView.getId()};
                    // The department is the last lookup field, so nextFieldId is -1.
                    lookupEvent.nextFieldId = -1;
                    lookupEvent.searchTerm = departmentPinView.getValue();
                    break;
                default:
                    Logger.w(TAG, "Inavlid lookup id");
                    return;
            }

            handleLookup(lookupEvent);
        }
    }

    /**
     * Bus subscriber; asset saved events are ignored.
     */
    private class EventBus {
        /**
         * Otto finds this handler by its annotation, and it is called for AssetSavedEvent posts
         * while the instance registered in onCreate stays registered.
         */
        @Subscribe
        public void onAssetSaveEvent(AssetSavedEvent assetSavedEvent) {

        }
    }

    /**
     * The callback body is empty, so pin completion causes no action through this listener.
     */
    private class OnPinCompleteListenerImpl implements PinView.OnPinCompleteListener {
        @Override
        public void onPinComplete(PinView pinView, boolean isComplete) {
        }
    }
}
