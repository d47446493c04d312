/*
 * Shows an asset form page of custom fields in two holders, static and dynamic, building one
 * DCFView per CustomField and copying entered values back into those same CustomField objects.
 * fillData loads the field lists from the Model singleton, builds both holders and links the text
 * views into one up/down focus chain through previousDcfView. An asset type change event swaps the
 * dynamic holder between the global and the item-specific fields. Lookup clicks query the local
 * database for candidate values and pass a LookupEvent on. Validation first copies screen values
 * into the lists, then rejects non-editable fields whose value is not a listed custom value.
 */
package com.peltevio.mobileasset.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.SelectQuery;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.callback.LookUpETFocusChangListener;
import com.peltevio.mobileasset.eventbus.AssetTypeChangeEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.DirtyEvent;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.VirtualKeyboardEvent;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.CustomField;
import com.peltevio.mobileasset.model.CustomFieldSetting;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFDatePickerView;
import com.peltevio.mobileasset.view.DCFEditTextView;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.PinView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the click listener for each field's lookup button and as the text change listener for
 * every text and date view it builds.
 */
public class CustomFragment extends AddAssetBaseFragment
        implements DCFView.DCFLookupClickListener, DCFEditTextView.PinTextChangeListener, DCFDatePickerView.OnDateTextChangeListener {

    private static final String TAG = "CustomFragment";
    private View rootView;
    private LinearLayout dynamicCustomViewHolder;
    private LinearLayout staticCustomViewHolder;
    private LinearLayout buttonsLayout;

    /**
     * One generated id per field position, kept between rebuilds so the views at each position get
     * the same ids when the field count is unchanged.
     */
    private int[] dynamicDCFViewIds;
    private int[] dynamicEditTextIds;
    private int[] staticDCFViewIds;
    private int[] staticEditTextIds;
    private TextView staticFieldsTitle;
    private TextView dynamicFieldsTitle;
    /**
     * Last text view added to either holder; it is shared by both build methods, so the focus
     * chain runs on from the static text views into the dynamic ones.
     */
    private DCFView previousDcfView = null;

    private EditText testEditText;
    private EditText isbnEditText;
    private DBHelper dbHelper = new DBHelper();
    /**
     * Fields shown in the dynamic holder when the model item id is 0; filled once by fillData and
     * used as the store for values typed while they are on screen.
     */
    private ArrayList<CustomField> globalCustomFields = new ArrayList<CustomField>();
    private ArrayList<CustomField> dynamicCustomFields = new ArrayList<CustomField>();
    private ArrayList<CustomField> staticCustomFields = new ArrayList<CustomField>();
    /**
     * These three lists are refilled by the lookup queries and handed to LookupEvent as they are,
     * so each new query clears what an earlier event received.
     */
    private ArrayList<String> assetLookupList = new ArrayList<String>();
    private ArrayList<String> dcfValueList = new ArrayList<String>();
    private ArrayList<String> customValueList = new ArrayList<String>();
    /**
     * Inner subscriber registered on the shared bus instead of this fragment; it lives from
     * onCreate to onDestroy.
     */
    private EventBus eventBus = new EventBus();
    /**
     * Id of the text view above the one being built in the dynamic holder; it starts at -1, which
     * a view with no text view before it receives.
     */
    private int nextFocusUpId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registration must match the unregister call in onDestroy, or the bus keeps a reference
        // to this fragment's subscriber.
        BusProvider.getBusInstance().register(eventBus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Takes the lists held by the shared AssetData, so a recreated view shows the same
        // CustomField objects and the values saved into them earlier.
        if(assetUpdaterCompliant != null) {
            AssetData assetData = assetUpdaterCompliant.getAssetData();
            staticCustomFields = assetData.getStaticCustomFields();
            dynamicCustomFields = assetData.getDynamicCustomFields();
        }
        rootView = inflater.inflate(R.layout.fragment_add_asset_custom, container,
                false);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.summary_save_layout);
        testEditText = (EditText) rootView.findViewById(R.id.custom_test_editText);
        isbnEditText = (EditText) rootView.findViewById(R.id.custom_isbn_editText);

        dynamicCustomViewHolder = (LinearLayout) rootView.findViewById(R.id.dynamic_custom_field_layout);
        staticCustomViewHolder = (LinearLayout) rootView.findViewById(R.id.static_custom_field_layout);

        staticFieldsTitle = (TextView) rootView.findViewById(R.id.custom_static_field_title_text);
        dynamicFieldsTitle = (TextView) rootView.findViewById(R.id.custom_dynamic_field_title_text);

        // Both views get their own listener instance.
        testEditText.setOnFocusChangeListener(new LookUpETFocusChangListener());
        isbnEditText.setOnFocusChangeListener(new LookUpETFocusChangListener());

        // The save buttons are shown or hidden for the current orientation, and again in
        // onConfigurationChanged when it changes.
        int oritentation = getActivity().getResources().getConfiguration().orientation;
        setButtonVisibility(oritentation);

        rootView.setBackgroundColor(Color.WHITE);
        buttonsLayout.setBackgroundColor(Color.WHITE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears whatever view holds focus in the activity so that no field starts out focused
        // when the page appears.
        if(getActivity() != null && getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    @Subscribe
    public void onKepboardPopUp(VirtualKeyboardEvent event){
        Log.d(TAG, "BaseFragment visibility" + event.visible);
        // Shows the buttons layout while the event reports the keyboard as visible and removes it
        // from the layout otherwise.
        if(event.visible) {
            buttonsLayout.setVisibility(View.VISIBLE);
        }else{
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        int oritentation = config.orientation;
        setButtonVisibility(oritentation);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        BusProvider.getBusInstance().unregister(eventBus);
    }

    @Override
    public Object getFragmentData(Object extra) {
        // Called for its side effect only: the on-screen values are copied into the static and
        // dynamic CustomField lists, and the result is always null.
        saveStaticCustomFields();
        saveDynamicCustomFields();
        return null;
    }

    @Override
    public View[] getAccessRequiredFields() {
        return null;
    }

    @Override
    public Constants.FieldAccess[] getFieldAccesses() {
        return null;
    }

    @Override
    public PinView[] getPinnableFields() {
        return null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public String getFragmentId() {
        return CustomFragment.TAG;
    }

    /**
     * Rebuilds the dynamic holder from the given list, one view per field in list order, so that
     * child i always belongs to field i as the save methods expect.
     */
    private void constructDynamicFields(ArrayList<CustomField> customFieldList) {

        dynamicCustomViewHolder.removeAllViews();
        boolean allPinEnabled = true;
        // pinning is disabled for asset operation 2
        if (assetUpdaterCompliant.getAssetOperation() == 2) {
            allPinEnabled = false;
        } else {
            allPinEnabled = true;
        }
        boolean restore = false;
        // Ids are reused only when arrays from an earlier build exist and match the new field
        // count; for example, 3 stored ids and 3 fields reuse them, while 3 stored ids and 4
        // fields make new arrays of fresh ids.
        if (dynamicEditTextIds != null && dynamicEditTextIds.length != 0) {
            restore = true;
        }

        if (restore == false || dynamicEditTextIds.length != customFieldList.size()) {
            restore = false;
            dynamicEditTextIds = new int[customFieldList.size()];
            dynamicDCFViewIds = new int[customFieldList.size()];
        }
        DCFView dcfView = null;
        for (int i = 0; i < customFieldList.size(); i++) {
            dcfView = null;
            CustomField customField = customFieldList.get(i);
            int dataType = customField.getCustomFieldSetting().getDataType();
            int editTextId, dcfId;
            if (restore) {
                editTextId = dynamicEditTextIds[i];
                dcfId = dynamicDCFViewIds[i];
            } else {
                editTextId = Utils.generateViewId();
                Logger.debug(TAG, "Edit Text Id = " + editTextId);
                dynamicEditTextIds[i] = editTextId;
                dcfId = Utils.generateViewId();
                Logger.debug(TAG, "DCF View Id = " + dcfId);
                dynamicDCFViewIds[i] = dcfId;
            }
            // data types: 1 = text, 2 = number, 3 = date; any other type gets a text view, so the
            // views stay one per field
            switch (dataType) {
                case 2:
                case 1:
                default:
                    dcfView = new DCFEditTextView(getActivity(), customField);
                    // Links the previous text view down to this view's id and remembers the
                    // previous id as this view's up target; date pickers are skipped and stay out
                    // of the chain.
                    if (previousDcfView != null) {
                        nextFocusUpId = previousDcfView.getId();
                        previousDcfView.setNextFocusDownId(dcfId);
                    }
                    // Text fields allow 100 characters; number fields and any unknown type, which
                    // also reach this branch, allow 23.
                    if (dataType == 1) {
                        ((DCFEditTextView) dcfView).setMaxLength(100);
                    } else {
                        ((DCFEditTextView) dcfView).setMaxLength(23);
                    }
                    dcfView.setNextFocusUpId(nextFocusUpId);
                    previousDcfView = dcfView;
                    ((DCFEditTextView)dcfView).setPinTextChangeListener(this);
                    break;
                case 3:
                    dcfView = new DCFDatePickerView(getActivity(), customField);
                    ((DCFDatePickerView) dcfView).setDateTextChangeListener(this);
                    break;
            }

            // Pinning is turned off after the view is built, so it applies to both text and date
            // views.
            if (!allPinEnabled) {
                dcfView.setPinningEnabled(false);
            }
            // The view id is set here from the reused or generated value, after the previous view
            // was already linked down to this same id.
            dcfView.setId(dcfId);
            dcfView.setValueFieldId(editTextId);
            // A null or empty value leaves the new view as it was built, so no blank text is
            // written into it.
            if (customField.getValue() != null && !customField.getValue().equals("")) {
                dcfView.setFieldValue(customField.getValue());
            }
            dcfView.setDcfLookupClickListener(this);
            dynamicCustomViewHolder.addView(dcfView);
        }
        // Logged once after the loop, when both id arrays are complete.
        Logger.debug(TAG, "Dynamic DCF View Ids: " + Arrays.toString(dynamicDCFViewIds));
        Logger.debug(TAG, "Dynamic DCF EditTextView Ids: " + Arrays.toString(dynamicEditTextIds));
    }

    /**
     * Builds the static holder from staticCustomFields in list order, choosing the view kind by
     * field name instead of by data type.
     */
    private void constructStaticFields() {
        staticCustomViewHolder.removeAllViews();
        boolean allPinEnabled = true;
        // pinning is disabled for asset operation 2
        if (assetUpdaterCompliant.getAssetOperation() == 2) {
            allPinEnabled = false;
        } else {
            allPinEnabled = true;
        }
        boolean restore = false;
        if (staticEditTextIds != null && staticEditTextIds.length != 0) {
            restore = true;
        }
        // Same reuse rule as the dynamic build: stored ids are used only when their count equals
        // the number of static fields.
        if (restore == false || staticEditTextIds.length != staticCustomFields.size()) {
            restore = false;
            staticEditTextIds = new int[staticCustomFields.size()];
            staticDCFViewIds = new int[staticCustomFields.size()];
        }
        DCFView dcfView = null;
        // Local up target, reset to -1 on each build, unlike the nextFocusUpId field used by the
        // dynamic build.
        int currentId = -1;
        for (int i = 0; i < staticCustomFields.size(); i++) {
            dcfView = null;
            CustomField customField = staticCustomFields.get(i);
            CustomFieldSetting customFieldSetting = customField.getCustomFieldSetting();
            int dataType = customFieldSetting.getDataType();
            String fieldName = customFieldSetting.getFieldName();
            Logger.debug(TAG, "label: " + fieldName);
            int editTextId, dcfId;
            if (restore) {
                editTextId = staticEditTextIds[i];
                dcfId = staticDCFViewIds[i];
            } else {
                editTextId = Utils.generateViewId();
                staticEditTextIds[i] = editTextId;
                dcfId = Utils.generateViewId();
                staticDCFViewIds[i] = dcfId;
            }
            // A field name containing "usrdefdate" gets a date picker, and one containing
            // "usrdefnumber" gets a text view limited to 22 characters; every other name gets a
            // text view limited to 100.
            if (fieldName.contains("usrdefdate")) {
                dcfView = new DCFDatePickerView(getActivity(), customField);
                ((DCFDatePickerView) dcfView).setDateTextChangeListener(this);

            } else {
                dcfView = new DCFEditTextView(getActivity(), customField);
                if (fieldName.contains("usrdefnumber"))
                    ((DCFEditTextView) dcfView).setMaxLength(22);
                else {
                    ((DCFEditTextView) dcfView).setMaxLength(100);
                }
                // Links the previous text view down to this one, and this one up to the previous;
                // the first text view with no earlier view gets -1 as its up target.
                if (previousDcfView != null) {
                    currentId = previousDcfView.getId();
                    previousDcfView.setNextFocusDownId(dcfId);
                }
                dcfView.setNextFocusUpId(currentId);
                previousDcfView = dcfView;
                ((DCFEditTextView)dcfView).setPinTextChangeListener(this);
            }
            // The value is set before the id is assigned, unlike in the dynamic build, where it is
            // set after.
            if (customField.getValue() != null && !customField.getValue().equals("")) {
                dcfView.setFieldValue(customField.getValue());
            }
            if (!allPinEnabled) {
                dcfView.setPinningEnabled(false);
            }
            dcfView.setId(dcfId);
            dcfView.setValueFieldId(editTextId);
            dcfView.setDcfLookupClickListener(this);
            staticCustomViewHolder.addView(dcfView);
            // These logs run on every pass of the loop, so the arrays are printed after each view
            // is added.
            Logger.debug(TAG, "Static DCF View Ids: " + Arrays.toString(staticDCFViewIds));
            Logger.debug(TAG, "Static DCF EditTextView Ids: " + Arrays.toString(staticEditTextIds));
        }


    }

    private class EventBus {

        @Subscribe
        public void onAssetTypeChangeEvent(AssetTypeChangeEvent event) {
            Logger.debug(TAG, "Custom fragment onAssetTypeChangeEvent: " + event.itemId);
            // A nonzero item id means a specific item is chosen and its own dynamic fields are
            // shown; zero falls back to the global fields.
            if (Model.getInstance().getItemId() != 0) {
                // When the dynamic holder is still showing global fields, their on-screen values
                // are saved into globalCustomFields before the holder is rebuilt, so switching
                // back later shows them again.
                if (dynamicCustomFields == null || globalCustomFields.containsAll(dynamicCustomFields)) {
                    saveGlobalCustomFields();
                }
                Model.getInstance().constructSpecificDynamicCustomFields();
                dynamicCustomFields = Model.getInstance().getSpecificDynamicCustomFields();
                 // The new list is also stored in AssetData so that onCreateView and other pages
                 // see the same list the holder now shows.
                 assetUpdaterCompliant.getAssetData().setDynamicCustomFields(dynamicCustomFields);
                constructDynamicFields(dynamicCustomFields);
            } else {
                 // The global list object itself becomes the dynamic list, so values saved later
                 // through saveDynamicCustomFields land in globalCustomFields.
                 dynamicCustomFields = globalCustomFields;
                 assetUpdaterCompliant.getAssetData().setDynamicCustomFields(dynamicCustomFields);
                 constructDynamicFields(globalCustomFields);
            }
        }
    }

    /**
     * Copies each dynamic view's value into the global field at the same position; when the counts
     * differ nothing is copied.
     */
    private void saveGlobalCustomFields() {
        int childCount = dynamicCustomViewHolder.getChildCount();
        if (globalCustomFields.size() == childCount) {
            for (int i = 0; i < childCount; i++) {
                DCFView dcfView = (DCFView) dynamicCustomViewHolder.getChildAt(i);
                globalCustomFields.get(i).setValue(dcfView.getFieldValue());
            }
        }

    }

    /**
     * Copies the dynamic views' values into dynamicCustomFields by position; any mismatch between
     * child count and list size skips the whole copy without notice.
     */
    private void saveDynamicCustomFields() {
        int childCount = dynamicCustomViewHolder.getChildCount();
        Logger.debug (TAG, "dcf childCount: " + childCount);
        Logger.debug (TAG, "dynamicCustomFields.size: " + dynamicCustomFields.size());
        if (dynamicCustomFields.size() == childCount) {
            for (int i = 0; i < childCount; i++) {
                DCFView dcfView = (DCFView) dynamicCustomViewHolder.getChildAt(i);
                Logger.debug (TAG, "dcfView value: " + dcfView.getFieldValue());
                dynamicCustomFields.get(i).setValue(dcfView.getFieldValue());
            }
        }

    }

    /**
     * called to save static custom fields on the screen
     */
    private void saveStaticCustomFields() {
        int childCount = staticCustomViewHolder.getChildCount();
        Logger.debug (TAG, "sdf childCount: " + childCount);
        Logger.debug (TAG, "staticCustomFields.size: " + staticCustomFields.size());
        // Same positional copy as the dynamic save; it relies on constructStaticFields having
        // added one view per field in list order.
        if (staticCustomFields.size() == childCount) {
            for (int i = 0; i < childCount; i++) {
                DCFView dcfView = (DCFView) staticCustomViewHolder.getChildAt(i);
                Logger.debug (TAG, "scfView value: " + dcfView.getFieldValue());
                staticCustomFields.get(i).setValue(dcfView.getFieldValue());
            }
        }
    }

    @Override
    public void clearScreen() {
        // Clears every view and every stored value, then rebuilds the field lists in the Model and
        // hands the new ones to AssetData.
        updateSummaryBadgeCount();
        int childCount = staticCustomViewHolder.getChildCount();
        // Each view is cleared and its field's value set to null only when the counts match;
        // otherwise the holder is left as it is.
        if (staticCustomFields.size() == childCount) {
            for (int i = 0; i < childCount; i++) {
                DCFView dcfView = (DCFView) staticCustomViewHolder.getChildAt(i);
                if (dcfView != null) {
                    dcfView.clearField();
                }
                staticCustomFields.get(i).setValue(null);
            }
        }
        int dynamicChildCount = dynamicCustomViewHolder.getChildCount();
        Log.e(TAG, "dynamicChildCount: " + dynamicChildCount);
        if (dynamicCustomFields.size() == dynamicChildCount) {
            for (int i = 0; i < dynamicChildCount; i++) {
                DCFView dcfView = (DCFView) dynamicCustomViewHolder.getChildAt(i);
                if (dcfView != null) {
                    dcfView.clearField();
                }
                dynamicCustomFields.get(i).setValue(null);
            }
        }
        // All three lists are rebuilt in the Model; the fragment's own list fields are not
        // reassigned here and still refer to the lists it held before.
        Model.getInstance().constructGlobalDynamicCustomFields();
        Model.getInstance().constructSpecificDynamicCustomFields();
        Model.getInstance().constructStaticCustomFields();

        assetUpdaterCompliant.getAssetData().setDynamicCustomFields(Model.getInstance().getSpecificDynamicCustomFields());
        assetUpdaterCompliant.getAssetData().setStaticCustomFields(Model.getInstance().getStaticCustomFields());
    }

    /**
     * Builds the candidate lists for one field's lookup, focuses that field and hands the event on
     * together with whether the field is static.
     */
    @Override
    public void onDcfLookupClickListener(CustomField customField, DCFView DCFView) {
        LookupEvent lookupEvent = new LookupEvent();
        CustomFieldSetting customFieldSetting = customField.getCustomFieldSetting();
        Logger.debug (TAG, "CustomField UserEditable: " + customFieldSetting.getUserEditable());
        // A non-editable field offers no user values, only the predefined custom values gathered
        // below; an editable one offers earlier values from the assets table when it has no DCF
        // id, or from the DCF value table otherwise.
        if (customFieldSetting.getUserEditable() == 0) {
            lookupEvent.userValues = new ArrayList<>();
        } else {
            if (customFieldSetting.getDcfId() == 0) {
                getLookupValuesFromAsset(customFieldSetting);
                lookupEvent.userValues = assetLookupList;
            }
            else {
                getLookupValuesFromDCFValue(customFieldSetting);
                lookupEvent.userValues = dcfValueList;
            }
        }
        // Custom values are gathered for every field, whatever branch was taken above.
        getLookupValuesFromCustomValues(customFieldSetting);
        lookupEvent.databaseValues = customValueList;
        lookupEvent.lookupId = DCFView.getId();
        // The lookup fills only this one field, and its down link gives the field that takes focus
        // next.
        lookupEvent.lookupFieldIds = new int[]{DCFView.getId()};
        lookupEvent.nextFieldId = DCFView.getNextFocusDownId();
        lookupEvent.searchTerm = DCFView.getFieldValue();
        DCFView.requestFocus();
        // Only text views take a selection; date pickers are just focused.
        if (DCFView instanceof DCFEditTextView) {
           ((DCFEditTextView)DCFView).setSelection();
        }
        Logger.debug (TAG, "SeachTerm: " + DCFView.getFieldValue());
        Logger.debug (TAG, "NextFocusIdUp: " + DCFView.getNextFocusUpId());
        Logger.debug (TAG, "NextFocusIdDown: " + DCFView.getNextFocusDownId());
        handleLookupForDcf(lookupEvent, customField.isStatic());
    }

    /**
     * Collects the distinct non-empty values already stored in the assets table column whose name
     * is the field name.
     */
    private void getLookupValuesFromAsset(CustomFieldSetting customFieldSetting) {
        assetLookupList.clear();
        String columnName = customFieldSetting.getFieldName();
        SelectQuery selectQuery = new SelectQuery();
        selectQuery.setDistinct(true);
        selectQuery.setColumns(new String[]{columnName});
        selectQuery.setTableName("assets");
        // The column name is joined into the SQL text, while the compared value is passed as a
        // bound argument.
        String whereQuery = columnName + "!=?";
        String[] values = new String[]{""};

        selectQuery.setSelection(whereQuery);
        selectQuery.setSelectionArgs(values);
        for (HashMap<String, Object> row : dbHelper.selectRecords(selectQuery)) {
            String res = (String) row.get(columnName);
            if (res != null) {
                // A date column is reformatted in place inside the row map, which is why the list
                // reads the value back from the row rather than using res.
                if(columnName.contains("usrdefdate")) {
                    formatDate(columnName, res, row);
                }
                assetLookupList.add((String) row.get(columnName));
            }
            Logger.debug(TAG, "AssetValue: " + res);
        }
    }

    /**
     * Collects distinct non-empty values for one DCF id, reading the column that fits the data
     * type: 1 text, 2 number, 3 date, and text for any other type.
     */
    private void getLookupValuesFromDCFValue(CustomFieldSetting customFieldSetting) {
        dcfValueList.clear();
        int dataType = customFieldSetting.getDataType();
        String columnName = null;
        switch (dataType) {
            case 1:
                columnName = "DCF_text_value";
                break;
            case 2:
                columnName = "DCF_number_value";
                break;
            case 3:
                columnName = "DCF_date_value";
                break;
            default:
                columnName = "DCF_text_value";
                break;
        }
        String selectionString = "DCF_id=? and " + columnName + "!=?";
        // The DCF id is passed as its string form, for example 12 becomes "12", next to the empty
        // string for the not-empty test.
        String[] selectionArgs = new String[]{customFieldSetting.getDcfId() + "",""};
        SelectQuery selectQuery = new SelectQuery();
        selectQuery.setDistinct(true);
        selectQuery.setColumns(new String[]{columnName});
        selectQuery.setTableName("DCF_value");
        selectQuery.setSelection(selectionString);
        selectQuery.setSelectionArgs(selectionArgs);
        for (HashMap<String, Object> row : dbHelper.selectRecords(selectQuery)) {
            String res = (String) row.get(columnName);
            if (res != null) {
                if (columnName.equals("DCF_date_value")) {
                    formatDate(columnName, res, row);
                }
                dcfValueList.add((String) row.get(columnName));
            }
            Logger.debug (TAG, "DcfValue: " + res);
        }
    }

    /**
     * Collects the predefined values for a field: by field name when its DCF id is 0, otherwise by
     * the DCF id as the form id.
     */
    private void getLookupValuesFromCustomValues(CustomFieldSetting customFieldSetting) {
        customValueList.clear();
        String selectionString;
        String[] selectionArgs;
        String columnName = "custom_value";
        if (customFieldSetting.getDcfId() == 0) {
            selectionString = "custom_field=?";
            selectionArgs = new String[]{customFieldSetting.getFieldName()};
        } else {
            selectionString = "form_id=?";
            selectionArgs = new String[]{customFieldSetting.getDcfId() + ""};
        }
        SelectQuery selectQuery = new SelectQuery();
        selectQuery.setDistinct(true);
        selectQuery.setTableName("custom_values");
        selectQuery.setColumns(new String[]{columnName});
        selectQuery.setSelection(selectionString);
        selectQuery.setSelectionArgs(selectionArgs);
        // The column name is quoted because order is an SQL keyword; the list keeps that stored
        // order.
        selectQuery.setOrderBy("\"order\"");
        for (HashMap<String, Object> row : dbHelper.selectRecords(selectQuery)) {
            String res = (String) row.get(columnName);
            if (res != null)
                customValueList.add((String) row.get(columnName));
            Logger.debug (TAG, "CustomValue: " + res);
        }
    }

    /**
     * Rewrites one date value in the row into the device's date format; when parsing fails the row
     * keeps the raw string.
     */
    private void formatDate(String columnName, String value, HashMap<String, Object> row) {

        SimpleDateFormat formatter;
        // A value containing a dash is read as year-month-day, anything else as month/day/year.
        if (value.contains("-")) {
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            formatter = new SimpleDateFormat("MM/dd/yyyy");
        }
        String systemDateFormat = Settings.System.getString(getActivity().getContentResolver(), Settings.System.DATE_FORMAT);
        DateFormat systemFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        Date date = null;
        try {
            date = formatter.parse(value);
            // With no date format setting, the locale's default date format is used; otherwise the
            // setting is used with dashes turned into slashes, so a pattern such as dd-MM-yyyy
            // becomes dd/MM/yyyy.
            if (systemDateFormat == null || systemDateFormat.isEmpty()) {
                row.put(columnName, systemFormat.format(date));
            } else {
                systemDateFormat = systemDateFormat.replace("-", "/");
                formatter = new SimpleDateFormat(systemDateFormat);
                row.put(columnName, formatter.format(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        // Values are saved before the views go away so a rebuilt view can show them again.
        saveDynamicCustomFields();
        saveStaticCustomFields();
        // An empty dynamic list means the holder was showing global fields, whose values are saved
        // into the global list instead.
        if (dynamicCustomFields == null || dynamicCustomFields.size() == 0) {
            saveGlobalCustomFields();
        }
        super.onDestroyView();

    }

    @Override
    public boolean validateScreen(final int nextFragmentId) {
        boolean ret = false;
        // Copies the on-screen values into the lists first, so validation checks what is typed now
        // and not older values.
        getFragmentData(null);

        // Dynamic fields are checked before static ones, and only the first failure is reported.
        ret = validDynamicCustomFields();
        if (!ret) {
            return ret;
        }
        ret = validStaticCustomFields();
        if (!ret) {
            return ret;
        }
        return true;
    }

    @Override
    public void fillData() {
        // The global and static lists are loaded from the Model only when empty, so values already
        // kept in them survive calls to fillData.
        if (globalCustomFields == null || globalCustomFields.size() == 0) {
            Model.getInstance().constructGlobalDynamicCustomFields();
            globalCustomFields = Model.getInstance().getGlobalDynamicCustomFields();
        }
        if (staticCustomFields == null || staticCustomFields.size() == 0) {
            Model.getInstance().constructStaticCustomFields();
            staticCustomFields = Model.getInstance().getStaticCustomFields();
            assetUpdaterCompliant.getAssetData().setStaticCustomFields(staticCustomFields);
        }
        // Static views are built first, so the focus chain runs from the static fields into the
        // dynamic ones.
        constructStaticFields();
        Logger.debug (TAG, "ItemId: " + Model.getInstance().getItemId());
        if (Model.getInstance().getItemId() != 0) {
            // An empty dynamic list is replaced with the item's specific fields, which are also
            // stored in AssetData.
            if (dynamicCustomFields == null || dynamicCustomFields.size() == 0) {
                Model.getInstance().constructSpecificDynamicCustomFields();
                dynamicCustomFields = Model.getInstance().getSpecificDynamicCustomFields();
                assetUpdaterCompliant.getAssetData().setDynamicCustomFields(dynamicCustomFields);
            }
            constructDynamicFields(dynamicCustomFields);
        } else {
            constructDynamicFields(globalCustomFields);
        }

        // Text watchers are attached only after both holders are filled, so the new views are
        // included.
        addTextWatchersForEditField((ViewGroup)getView());
    }

    /**
     * Returns false on the first non-editable dynamic field whose trimmed non-empty value is not
     * among its predefined custom values, after scheduling an alert named by the field name.
     */
    private boolean validDynamicCustomFields() {
        if (dynamicCustomFields != null) {
            for (CustomField customField : dynamicCustomFields) {
                CustomFieldSetting customFieldSetting = customField.getCustomFieldSetting();
                Logger.debug(TAG, "dynamic: settings required = " + customFieldSetting.getRequired());
                if (customFieldSetting.getUserEditable() == 0) {
                    Logger.debug(TAG, "dynamic: custom default value = " + customField.getDefaultValue() + ", custom value = " + customField.getValue());
                    if (customField.getValue() != null && !customField.getValue().equals("")) {
                        // This refills customValueList, the same list an earlier lookup event
                        // received.
                        getLookupValuesFromCustomValues(customFieldSetting);
                        String enteredText = customField.getValue();
                        if (!customValueList.contains(enteredText.trim())) {
                            final String title = Utils.constuctFieldBlankTitle(getActivity(), customFieldSetting.getFieldName());
                            final String message = Utils.constuctFieldBlankMessage(getActivity(), customFieldSetting.getFieldName());
                            showDelayedDialog(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showOkAlertDialog(getFragmentManager(), "", message, title);
                                }
                            });
                            return false;
                        }
                    }
                }
            }
        }
        return true;

    }

    /**
     * Same check as validDynamicCustomFields, but the alert uses the field's label instead of its
     * field name.
     */
    private boolean validStaticCustomFields() {
        if (staticCustomFields != null) {
            for (CustomField customField : staticCustomFields) {
                CustomFieldSetting customFieldSetting = customField.getCustomFieldSetting();
                Logger.debug (TAG, "static: settings user editable = " + customFieldSetting.getUserEditable());
                if (customFieldSetting.getUserEditable() == 0) {
                    Logger.debug (TAG, "static: custom label = " + customFieldSetting.getLabel() + ", custom value = " + customField.getValue());
                    // An empty or null value passes, so only a filled non-editable field must
                    // match a listed value.
                    if (customField.getValue() != null && !customField.getValue().equals("")) {
                        getLookupValuesFromCustomValues(customFieldSetting);
                        String enteredText = customField.getValue();
                        if (!customValueList.contains(enteredText.trim())) {
                            final String title = Utils.constuctFieldBlankTitle(getActivity(), customFieldSetting.getLabel());
                            final String message = Utils.constuctFieldBlankMessage(getActivity(), customFieldSetting.getLabel());
                            showDelayedDialog(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showOkAlertDialog(getFragmentManager(), "", message, title);
                                }
                            });
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Every text change in any text view posts a DirtyEvent on the shared bus; the changed text is
     * not used.
     */
    @Override
    public void onPinViewTextChanged(DCFEditTextView dcfEditTextView, String text) {
        BusProvider.getBusInstance().post(new DirtyEvent());
    }

    /**
     * Date changes post the same DirtyEvent as text changes.
     */
    @Override
    public void onDateTextChanged(DCFDatePickerView dcfDatePickerView, String text) {
        BusProvider.getBusInstance().post(new DirtyEvent());
    }

}
