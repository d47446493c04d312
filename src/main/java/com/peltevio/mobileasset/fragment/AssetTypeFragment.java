/*
 * Drives the asset-type step of adding an asset: depreciation class, category, manufacturer,
 * model, supplier, checkout length and lead time, shown in pin views backed by the shared Asset.
 * onCreateView finds the views, sets editability from a parameter, and later on the main thread
 * init() fills the fields from the asset, first restoring cached values for pinned fields. Otto
 * AssetTypeChangeEvents repopulate the fields from the database. saveAssetTypeDetails copies the
 * fields back into the asset and refreshes that cache; it runs on getFragmentData and
 * onDestroyView. Unknown manufacturers or suppliers lead to dialogs that insert a manufacturer
 * locally or open a supplier lookup, whose result returns through onActivityResult with request
 * code 11.
 */
package com.peltevio.mobileasset.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.eventbus.AssetTypeChangeEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.DirtyEvent;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Duration;
import com.peltevio.mobileasset.model.Item;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Supplier;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;
import com.peltevio.mobileasset.view.TimeLengthPinView;

import java.util.UUID;

/**
 * Implements both text-change listeners so that fillData can register this fragment on every pin
 * view; any edit then posts a DirtyEvent.
 */
public class AssetTypeFragment extends AddAssetBaseFragment implements EditTextPinView.PinTextChangeListener, TimeLengthPinView.TimeTextChangeListener {

	private static final String TAG = "AssetTypeFragment";

	/**
	 * Dialog tags returned by getDialogIds and matched in handlePositiveAction and
	 * handleNegativeAction to tell which dialog was answered.
	 */
	private static final String DLG_NEW_MANUFACTURER = "new_manufacturer_dialog";
	private static final String DLG_NEW_VENDOR = "new_vendor_dialog";
	private static final String DLG_MANUFACTURER_NOT_EXIST = "manufacturer_not_exist_dialog";
	private static final String DLG_VENDOR_NOT_EXIST = "vendor_not_exist_dialog";

	/**
	 * Result of saveAssetTypeDetails. Both callers in this class discard it.
	 */
	enum SaveProblems {
		None, NULLAsset, CheckoutAndLeadTimes
	}

	/**
	 * Fields switched by configureEditText. Depreciation class and category are left out because
	 * onCreateView always makes them read-only.
	 */
	private static final int[] editTextFields = new int[] {
			R.id.asset_type_manufacturer_pin_view,
			R.id.asset_type_model_pin_view,
			R.id.asset_type_vendor_pin_view,
			R.id.check_out_length_pinView,
			R.id.lead_time_pinView
	};

	private View rootView;

	private EditTextPinView deprClassPinView;
	private EditTextPinView categoryPinView;
	private EditTextPinView manufacturerPinView;
	private EditTextPinView modelPinView;
	private EditTextPinView vendorPinView;
	private TimeLengthPinView checkoutLengthPinView;
	private TimeLengthPinView leadTimePinView;

	/**
	 * Shared asset from assetUpdaterCompliant. When there is no compliant it stays null: init is
	 * never scheduled and saves return NULLAsset.
	 */
	private Asset asset;
	/**
	 * Separate Otto subscriber object, registered in onCreate and unregistered in onDestroy.
	 */
	private EventBus eventBus = new EventBus();
	private boolean editable = false;

	/**
	 * Snapshot taken at the end of each save. init writes these back into the asset for pinned
	 * fields, so pinned values carry over to the next asset.
	 */
	private String manufacturerName;
	private String vendorNumber;
	private String model;
	private int manufacturerId;
	private int vendorId;
	private int checkOutLength;
	private int leadTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration follows the fragment lifetime, not the view lifetime. onDestroy undoes it.
		BusProvider.getBusInstance().register(eventBus);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_add_asset_type, container, false);

		if (assetUpdaterCompliant != null) {
			// Fields are read from the asset, so this reference must be set before init runs.
			asset = assetUpdaterCompliant.getAssetData().getAsset();
		}

		// apply the current device orientation explicitly
		setButtonVisibility(getActivity().getResources().getConfiguration().orientation);

		deprClassPinView = (EditTextPinView) rootView.findViewById(R.id.asset_type_depr_class_pin_view);
		categoryPinView = (EditTextPinView) rootView.findViewById(R.id.asset_type_category_pin_view);
		manufacturerPinView = (EditTextPinView) rootView.findViewById(R.id.asset_type_manufacturer_pin_view);
		modelPinView = (EditTextPinView) rootView.findViewById(R.id.asset_type_model_pin_view);
		vendorPinView = (EditTextPinView) rootView.findViewById(R.id.asset_type_vendor_pin_view);
		checkoutLengthPinView = (TimeLengthPinView) rootView.findViewById(R.id.check_out_length_pinView);
		leadTimePinView = (TimeLengthPinView) rootView.findViewById(R.id.lead_time_pinView);
		Logger.debug(TAG, "ItemId: " + Model.getInstance().getItemId());
		// Created on the main thread here, so the posted init also runs on the main thread.
		Handler h = new Handler();

		// Only the exact parameter value 1 enables editing. Any other value leaves the fields
		// read-only.
		if (Model.getInstance().getParams().getEditAssetTypeFields() == 1) {
			editable = true;
		}

		Logger.debug(TAG, "editable: " + editable);

		// Both are always read-only because setCategoryDepreciation fills them from the item
		// record.
		deprClassPinView.setEditable(false);
		categoryPinView.setEditable(false);

		PinLookupClickListenerImpl pinLookupClickListener = new PinLookupClickListenerImpl();
		PinFocusChangeListener pinFocusChangeListener = new PinFocusChangeListener();

		// Only manufacturer and supplier have lookups and focus-loss validation.
		manufacturerPinView.setPinLookupClickListener(pinLookupClickListener);
		vendorPinView.setPinLookupClickListener(pinLookupClickListener);

		manufacturerPinView.setEditTextFocusChangeListener(pinFocusChangeListener);
		vendorPinView.setEditTextFocusChangeListener(pinFocusChangeListener);

		configureEditText(rootView, editable);

		if (asset != null) {
			// Runs init after onCreateView has returned the view. An item id that is null or empty
			// skips the category lookup; a non-numeric one would make parseInt throw.
			h.postDelayed(new Runnable() {

				@Override public void run() {
					init();
					Log.d(TAG, "item id depr :" + asset.getItemId());
					if (asset.getItemId() != null && !asset.getItemId().equals("")) {
						setCategoryDepreciation(Integer.parseInt(asset.getItemId()));
					}
				}
			}, 200);
		}

		return rootView;
	}

	@Override
	public ValidatorCompliant[] getValidatorCompliants() {
		// Stays empty while the view is not created, so only the base class compliants are
		// returned then.
		ValidatorCompliant[] ret = new ValidatorCompliant[0];
		View v = getView();
		if (v != null) {
			Logger.debug(TAG, "view created");

			ret = new ValidatorCompliant[] {
					deprClassPinView,
					categoryPinView,
					manufacturerPinView,
					modelPinView,
					vendorPinView
			};
		}

		// Base class compliants come first, followed by this screen's five pin views.
		ValidatorCompliant[] customRet = super.getValidatorCompliants();
		if (customRet != null) {
			ret = Utils.append(customRet, ret);
		}

		return ret;
	}

	/**
	 * Builds validators from asset data when the view does not exist. The four arrays are
	 * parallel: index i ties one label, value, view id and required flag, so they must keep the
	 * same order and length.
	 */
	public static ValidatorCompliant[] constructValidatorCompliants(Context context, Asset asset) {
		Logger.debug(TAG, "view not created");

		String[] labelText = new String[]{
				Utils.getString(context, "class_name_10202"),
				Utils.getString(context, "category_10202"),
				Utils.getString(context, "manufacturer_10202"),
				Utils.getString(context, "model_10202"),
				Utils.getString(context, "supplier_number_10202")
		};

		Object[] objects = new Object[]{
				asset.getDeprClass(),
				asset.getCategory(),
				asset.getManufacturerName(),
				asset.getModel(),
				asset.getSupplierName()
		};

		int[] editTextIds = new int[]{
				R.id.asset_type_depr_class_pin_view,
				R.id.asset_type_category_pin_view,
				R.id.asset_type_manufacturer_pin_view,
				R.id.asset_type_model_pin_view,
				R.id.asset_type_vendor_pin_view
		};

		boolean[] requiredFields = new boolean[]{
				Utils.checkRequired("class_name_10202"),
				Utils.checkRequired("category_10202"),
				Utils.checkRequired("manufacturer_10202"),
				Utils.checkRequired("model_10202"),
				Utils.checkRequired("supplier_number_10202")
		};

		ValidatorCompliant[] ret = new ValidatorCompliant[labelText.length];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = new BaseValidatorCompliant(labelText[i], objects[i], editTextIds[i], requiredFields[i]);
		}

		return ret;
	}

	/**
	 * Looks up each id in editTextFields. A plain EditText gets focus, click and cursor switched
	 * and turns black or grey. Pin views delegate to setEditable. An id that is not found matches
	 * no branch and is skipped.
	 */
	private void configureEditText(View view, boolean enabled) {

		for (int i = 0; i < editTextFields.length; i++) {
			View ev = view.findViewById(editTextFields[i]);

			if (ev instanceof EditText) {
				EditText e = (EditText) ev;
				e.setFocusable(enabled);
				e.setClickable(enabled);
				e.setCursorVisible(enabled);

				if (enabled) {
					e.setTextColor(Color.BLACK);
				} else {
					e.setTextColor(getResources().getColor(R.color.bg_grey));
				}
			} else if (ev instanceof EditTextPinView) {
				((EditTextPinView) ev).setEditable(enabled);
			} else if (ev instanceof TimeLengthPinView) {
				((TimeLengthPinView) ev).setEditable(enabled);
			}
		}
	}

	/**
	 * Reapplies button visibility for the new orientation, as onCreateView does for the starting
	 * one.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setButtonVisibility(newConfig.orientation);
	}

	@Override
	public String[] getDialogIds() {
		// The four local dialog tags are appended after any that the base class reports.
		String[] ret = new String[] { DLG_NEW_MANUFACTURER, DLG_NEW_VENDOR, DLG_MANUFACTURER_NOT_EXIST, DLG_VENDOR_NOT_EXIST };

		String[] customRet = super.getDialogIds();
		if (customRet != null) {
			ret = Utils.append(customRet, ret);
		}

		return ret;
	}

	@Override
	public Object getFragmentData(Object o) {
		// Called for its side effect of saving into the asset; the return value is always null.
		saveAssetTypeDetails();
		return null;
	}

	/**
	 * On focus loss only, checks manufacturer or supplier against the database. The check may show
	 * a dialog and stores the record id in the view's db_value tag.
	 */
	private class PinFocusChangeListener implements EditTextPinView.EditTextFocusChangeListener {

		@Override
		public void onEditTextFocusChange(EditTextPinView editTextPinView, boolean focus) {
			Logger.debug(TAG, "onEditTextFocusChange");
			int id = editTextPinView.getId();
			switch (id) {
				case R.id.asset_type_manufacturer_pin_view:
					if (!focus) {
						if (!isValidManufacturer()) {
							Logger.debug(TAG, "invalid manufacturer");
						}
					}
					break;
				case R.id.asset_type_vendor_pin_view:
					if (!focus) {
						if (!isValidVendor()) {
							Logger.debug(TAG, "invalid vendor");
						}
					}
					break;
			}
		}
	}

	/**
	 * Item id 0 means no item, so both fields are blanked. Otherwise category and class come from
	 * the item row, which must exist.
	 */
	private void setCategoryDepreciation(int itemId) {
		if (itemId != 0) {
			Item item = DBHandler.getInstance().getItem(itemId);
			categoryPinView.setValue(item.getCategory());
			deprClassPinView.setValue(item.getItemClass());
		} else {
			categoryPinView.setValue("");
			deprClassPinView.setValue("");
		}
	}

	/**
	 * Rereads the asset because the event may have replaced its contents. An item id of "0" clears
	 * the screen instead. Pinned views keep their current value. Only the supplier view gets its
	 * db_value tag here.
	 */
	private void populateData() {
		Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
		if (Integer.parseInt(asset.getItemId()) != 0) {
			Manufacturer manufacturer = DBHandler.getInstance().getManufacturer(asset.getManufacturerId());

			if (manufacturer != null) {
				if (!manufacturerPinView.isPinned()) {
					manufacturerPinView.setValue(manufacturer.getManufacturerName());
				}
			}

			if (!modelPinView.isPinned()) {
				modelPinView.setValue(asset.getModel());
			}

			Supplier supplier = DBHandler.getInstance().getSupplier(asset.getSupplierId());

			if (supplier != null) {
				if (!vendorPinView.isPinned()) {
					vendorPinView.setValue(supplier.getSupplierNumber());
					vendorPinView.setTag(R.id.db_value, supplier.getSupplierId());
				}
			}

			// Checkout length and lead time are stored as one number; Utils splits it into the
			// three parts each time view shows.
			Duration duration = Utils.getDurationInDays(asset.getCheckOutDuration());

			if (!checkoutLengthPinView.isPinned()) {
				checkoutLengthPinView.setDaysValue(duration.days + "");
				checkoutLengthPinView.setHoursValue(duration.hours + "");
				checkoutLengthPinView.setMinsValue(duration.minutes + "");
			}

			duration = Utils.getDurationInDays(asset.getLeadTime());

			if (!leadTimePinView.isPinned()) {
				leadTimePinView.setDaysValue(duration.days + "");
				leadTimePinView.setHoursValue(duration.hours + "");
				leadTimePinView.setMinsValue(duration.minutes + "");
			}
		} else {
			clearScreen();
		}
	}

	@Override public View getRootView() {
		return rootView;
	}

	@Override public String getFragmentId() {
		return TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getBusInstance().unregister(eventBus);
	}

	/**
	 * Reacts to an asset-type change by reading the item id from the shared asset. event.itemId is
	 * only logged.
	 */
	private class EventBus {

		@Subscribe public void onAssetTypeChangeEvent(AssetTypeChangeEvent event) {

			Logger.debug(TAG, "Custom fragment onAssetTypeChangeEvent: " + event.itemId);
			Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
			// A null or empty item id ignores the event entirely.
			if (asset.getItemId() != null && !asset.getItemId().equals("")) {
				Log.d(TAG, "event item id depr :" + asset.getItemId());
				populateData();
				setCategoryDepreciation(Integer.parseInt(asset.getItemId()));
			}
		}
	}

	/**
	 * Clears every field, then copies the pinned manufacturer, model and supplier back into the
	 * current asset so they survive the reset. Checkout and lead time are cleared without this
	 * sync.
	 */
	@Override public void clearScreen() {
		updateSummaryBadgeCount();
		Logger.debug(TAG, "clearScreen");
		deprClassPinView.clearField();

		categoryPinView.clearField();

		manufacturerPinView.clearField();

		modelPinView.clearField();

		vendorPinView.clearField();

		checkoutLengthPinView.clearField();

		leadTimePinView.clearField();

		asset = assetUpdaterCompliant.getAssetData().getAsset();

		//sync the pinned data here
		if (manufacturerPinView.isPinned()) {
			asset.setManufacturerName(manufacturerPinView.getValue());
			// The tag may hold an Integer from a database lookup or a String from
			// onActivityResult, hence toString before parseInt.
			if (manufacturerPinView.getTag(R.id.db_value) != null
					&& !manufacturerPinView.getTag(R.id.db_value).equals("")) {
				asset.setManufacturerId(Integer.parseInt(manufacturerPinView.getTag(R.id.db_value).toString()));
			}
		}

		if (modelPinView.isPinned()) {
			asset.setModel(modelPinView.getValue());
		}

		if (vendorPinView.isPinned()) {
			asset.setSupplierName(vendorPinView.getValue());

			if (vendorPinView.getTag(R.id.db_value) != null && !vendorPinView.getTag(R.id.db_value).equals("")) {
				asset.setSupplierId(Integer.parseInt(vendorPinView.getTag(R.id.db_value).toString()));
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Saves before super.onDestroyView, while the pin views still hold the user's values.
		saveAssetTypeDetails();
		super.onDestroyView();
	}

	/**
	 * Copies all field values into the asset. Ids change only when a view carries a non-empty
	 * db_value tag, so a name typed without validation keeps the old id.
	 */
	private SaveProblems saveAssetTypeDetails() {
		SaveProblems toReturn = SaveProblems.None;
		if (asset == null) {
			return SaveProblems.NULLAsset;
		}

		asset.setDeprClass(deprClassPinView.getValue());
		asset.setCategory(categoryPinView.getValue());

		asset.setSupplierName(vendorPinView.getValue());
		asset.setManufacturerName(manufacturerPinView.getValue());
		asset.setModel(modelPinView.getValue());

		Object tag = vendorPinView.getTag(R.id.db_value);

		if (tag != null && !tag.equals("")) {
			asset.setSupplierId(Integer.parseInt(tag.toString()));
		}

		tag = manufacturerPinView.getTag(R.id.db_value);

		if (tag != null && !tag.equals("")) {
			asset.setManufacturerId(Integer.parseInt(tag.toString()));
		}

		// Empty fields count as 0; an invalid number leaves it and the following values at 0
		int checkoutDays = 0, checkoutHours = 0, checkoutMins = 0;
		int leadDays = 0, leadHours = 0, leadMins = 0;
		// Example: days "2", hours "x", minutes "30" keeps checkoutDays at 2, leaves hours,
		// minutes and all lead-time parts at 0, and returns CheckoutAndLeadTimes. The 2 days are
		// still saved.
		try {
			checkoutDays = (!TextUtils.isEmpty(checkoutLengthPinView.getDaysValue()))
					? Integer.parseInt(checkoutLengthPinView.getDaysValue()) : 0;
			checkoutHours = (!TextUtils.isEmpty(checkoutLengthPinView.getHoursValue()))
					? Integer.parseInt(checkoutLengthPinView.getHoursValue()) : 0;
			checkoutMins = (!TextUtils.isEmpty(checkoutLengthPinView.getMinsValue()))
					? Integer.parseInt(checkoutLengthPinView.getMinsValue()) : 0;
			leadDays = (!TextUtils.isEmpty(leadTimePinView.getDaysValue())) ? Integer.parseInt(leadTimePinView.getDaysValue())
					: 0;
			leadHours = (!TextUtils.isEmpty(leadTimePinView.getHoursValue())) ? Integer.parseInt(leadTimePinView.getHoursValue())
					: 0;
			leadMins = (!TextUtils.isEmpty(leadTimePinView.getMinsValue())) ? Integer.parseInt(leadTimePinView.getMinsValue())
					: 0;
		} catch (NumberFormatException nfe) {
			toReturn = SaveProblems.CheckoutAndLeadTimes;
		}

		Logger.debug(TAG, "VendorId: " + asset.getSupplierId());
		Logger.debug(TAG, "ManufacturerId: " + asset.getManufacturerId());
		// Durations are saved even when parsing failed, using whatever parts were read before the
		// failure.
		int duration = Utils.getDurationInMins(checkoutDays, checkoutHours, checkoutMins);
		int leadTime = Utils.getDurationInMins(leadDays, leadHours, leadMins);
		asset.setCheckOutDuration(duration);
		asset.setLeadTime(leadTime);
		// Refreshes the snapshot that init uses for pinned fields.
		manufacturerName = asset.getManufacturerName();
		vendorNumber = asset.getSupplierName();
		model = asset.getModel();

		manufacturerId = asset.getManufacturerId();
		vendorId = asset.getSupplierId();
		checkOutLength = asset.getCheckOutDuration();
		this.leadTime = asset.getLeadTime();

		return toReturn;
	}

	/**
	 * Two phases. First, pinned fields write the cached snapshot into the asset. Then every field
	 * is blanked and refilled from the asset, so unpinned fields show only the asset's own values.
	 */
	private void init() {

		Logger.debug(TAG, "manufacturer: " + asset.getManufacturerName());
		Logger.debug(TAG, "vendor: " + asset.getSupplierName());
		Logger.debug(TAG, "model: " + asset.getModel());
		Logger.i(TAG, "manufacturer: " + manufacturerName);
		Logger.i(TAG, "vendor: " + vendorNumber);
		Logger.i(TAG, "model: " + model);

		if (vendorPinView.isPinned()) {
			asset.setSupplierName(vendorNumber);
			asset.setSupplierId(vendorId);
		}
		if (modelPinView.isPinned()) {
			asset.setModel(model);
		}
		if (manufacturerPinView.isPinned()) {
			asset.setManufacturerName(manufacturerName);
			asset.setManufacturerId(manufacturerId);
		}
		if (checkoutLengthPinView.isPinned()) {
			asset.setCheckOutDuration(checkOutLength);
		}
		if (leadTimePinView.isPinned()) {
			asset.setLeadTime(leadTime);
		}
		deprClassPinView.setValue("");
		categoryPinView.setValue("");
		manufacturerPinView.setValue("");
		modelPinView.setValue("");
		vendorPinView.setValue("");
		checkoutLengthPinView.setDaysValue("");
		checkoutLengthPinView.setHoursValue("");
		checkoutLengthPinView.setMinsValue("");
		leadTimePinView.setDaysValue("");
		leadTimePinView.setHoursValue("");
		leadTimePinView.setMinsValue("");
		if (asset.getDeprClass() != null && !TextUtils.isEmpty(asset.getDeprClass())) {
			deprClassPinView.setValue(asset.getDeprClass());
		}
		if (asset.getCategory() != null && !TextUtils.isEmpty(asset.getCategory())) {
			categoryPinView.setValue(asset.getCategory());
		}
		// Unlike the other text fields, the manufacturer name is set whenever it is non-null,
		// including when it is empty.
		if (asset.getManufacturerName() != null) {
			manufacturerPinView.setValue(asset.getManufacturerName());
		}
		if (asset.getModel() != null && !TextUtils.isEmpty(asset.getModel())) {
			modelPinView.setValue(asset.getModel());
		}
		if (asset.getSupplierName() != null && !TextUtils.isEmpty(asset.getSupplierName())) {
			vendorPinView.setValue(asset.getSupplierName());
		}

		// Durations are always written, so a zero duration shows as "0" in days, hours and
		// minutes.
		Duration duration = Utils.getDurationInDays(asset.getCheckOutDuration());
		checkoutLengthPinView.setDaysValue(duration.days + "");
		checkoutLengthPinView.setHoursValue(duration.hours + "");
		checkoutLengthPinView.setMinsValue(duration.minutes + "");

		duration = Utils.getDurationInDays(asset.getLeadTime());
		leadTimePinView.setDaysValue(duration.days + "");
		leadTimePinView.setHoursValue(duration.hours + "");
		leadTimePinView.setMinsValue(duration.minutes + "");

		// An id of 0 is treated as no database record, and then no tag is set.
		if (asset.getSupplierId() != 0) {
			vendorPinView.setTag(R.id.db_value, asset.getSupplierId());
		}
		if (asset.getManufacturerId() != 0) {
			manufacturerPinView.setTag(R.id.db_value, asset.getManufacturerId());
		}
	}

	@Override
	public boolean validateScreen(int screen) {
		Logger.v(TAG, "validateScreen()");
		if ((screen == 2)) {

			if (!validateFields() || !isValidManufacturer() || !isValidVendor()) {
				return false;
			} else {
				return true;
			}

		}

		return true;

	}

	@Override
	public void fillData() {
		EditTextPinView[] pinViews = new EditTextPinView[] { deprClassPinView, categoryPinView, manufacturerPinView, modelPinView, vendorPinView };

		for (int i = 0; i < pinViews.length; i++) {
			pinViews[i].setPinTextChangeListener(this);
		}

		checkoutLengthPinView.setTimeTextChangeListener(this);
		leadTimePinView.setTimeTextChangeListener(this);
	}

	/**
	 * These three are the fields offered for pinning.
	 */
	@Override public PinView[] getPinnableFields() {
		return new PinView[] {
				manufacturerPinView,
				vendorPinView,
				modelPinView
		};
	}

	/**
	 * Blank or whitespace-only input counts as valid. Otherwise the trimmed name is looked up. If
	 * it is missing, users allowed to add manufacturers get a yes/no prompt and others get a
	 * not-found notice, and false is returned. If it is found, its id is stored in the db_value
	 * tag.
	 */
	private boolean isValidManufacturer() {
		Logger.debug(TAG, "manufacturer: " + manufacturerPinView.getValue());
		if (!TextUtils.isEmpty(manufacturerPinView.getValue().trim())) {

			boolean valid = DBHandler.getInstance().doesExist("manufacturers", "manufacturer_name", manufacturerPinView.getValue().trim());

			if (!valid) {
				Logger.debug(TAG, "manufacturer not found");
				if (Model.getInstance().getUserPrivileges().canAddNewManufacturer()) {
					showManufacturerAlert();
				} else {
					final String lookupCaption = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_MFG");
					final String message = Utils.constuctNotExistTitle(getActivity(), lookupCaption);
					showDelayedDialog(new Runnable() {
						@Override public void run() {
							Utils.showOkAlertDialog(getFragmentManager(),
									DLG_MANUFACTURER_NOT_EXIST,
									getString("MOBILEASSET_PPC_NOT_NEW_MANUFACTURER"),
									message);

						}
					});
				}
			} else {
				Manufacturer manufacturer = DBHandler.getInstance().getManufacturerForName(manufacturerPinView.getValue()
						.trim());
				manufacturerPinView.setTag(R.id.db_value, manufacturer.getManufacturerId());
			}

			return valid;
		} else {
			return true;
		}
	}

	/**
	 * Same flow as isValidManufacturer, matched on supplier number. If a supplier is missing and
	 * the user may add one, a yes on the prompt opens the lookup activity instead of inserting
	 * directly.
	 */
	private boolean isValidVendor() {
		if (!TextUtils.isEmpty(vendorPinView.getValue().trim())) {
			boolean valid = DBHandler.getInstance().doesExist("suppliers", "supplier_number",
					vendorPinView.getValue().toString().trim());
			if (!valid) {
				Logger.debug(TAG, "vendor not found");
				if (Model.getInstance().getUserPrivileges().canAddNewVendor()) {
					showVendorAlert();
				} else {
					final String lookupCaption = getString("MOBILEASSET_PPC_NEW_SUPPLIER_TITLE");
					final String message = Utils.constuctNotExistTitle(getActivity(), lookupCaption);
					showDelayedDialog(new Runnable() {
						@Override public void run() {
							Utils.showOkAlertDialog(getFragmentManager(),
									DLG_VENDOR_NOT_EXIST,
									getString("MOBILEASSET_PPC_NOT_NEW_SUPPLIER"),
									message);
						}
					});
				}
			} else {
				Supplier supplier = DBHandler.getInstance().getSupplierForSupplierNumber(vendorPinView.getValue().trim());
				vendorPinView.setTag(R.id.db_value, supplier.getSupplierId());
			}

			return valid;
		} else {
			return true;
		}
	}

	/**
	 * Yes/no prompt tagged DLG_NEW_MANUFACTURER. The answer arrives in handlePositiveAction or
	 * handleNegativeAction.
	 */
	private void showManufacturerAlert() {
		showDelayedDialog(new Runnable() {
			@Override public void run() {
				Utils.showYesNoAlertDialog(getActivity(),
						getFragmentManager(),
						DLG_NEW_MANUFACTURER,
						getString("MOBILEASSET_PPC_NEW_MANUFACTURER_TITLE"),
						getString("MOBILEASSET_PPC_NEW_MFG"),
						3);
			}
		});
	}

	private void showVendorAlert() {
		showDelayedDialog(new Runnable() {
			@Override public void run() {
				Utils.showYesNoAlertDialog(getActivity(),
						getFragmentManager(),
						DLG_NEW_VENDOR,
						getString("MOBILEASSET_PPC_NEW_SUPPLIER_TITLE"),
						getString("MOBILEASSET_PPC_INVALID_SUPPLIER_CREATE"),
						3);
			}
		});
	}

	/**
	 * A yes on the new-manufacturer prompt inserts the typed name locally; focus leaves the field
	 * on success and returns to it on failure. A yes on the new-supplier prompt opens the lookup
	 * activity. The not-found notices return focus so the user can correct the entry. Unknown tags
	 * go to the base class.
	 */
	@Override
	public void handlePositiveAction(String dialogId, DialogInterface dialog) {

		boolean eventHandled = true;

		if (DLG_NEW_MANUFACTURER.equals(dialogId)) {
			if (insertManufacturer()) {
				manufacturerPinView.clearFocus();
			} else {
				requestFocus(manufacturerPinView);
			}
		} else if (DLG_NEW_VENDOR.equals(dialogId)) {
			vendorPinView.requestFocus();
			startNewLookupActivity("suppliers");
		} else if (DLG_MANUFACTURER_NOT_EXIST.equals(dialogId)) {
			manufacturerPinView.requestFocus();
		} else if (DLG_VENDOR_NOT_EXIST.equals(dialogId)) {
			vendorPinView.requestFocus();
		} else {
			eventHandled = false;
		}

		if (!eventHandled) {
			super.handlePositiveAction(dialogId, dialog);
		}
	}

	@Override
	public void handleNegativeAction(String dialogId, DialogInterface dialog) {
		boolean eventHandled = true;

		if (DLG_NEW_MANUFACTURER.equals(dialogId)) {
			manufacturerPinView.requestFocus();
		} else if (DLG_NEW_VENDOR.equals(dialogId)) {
			vendorPinView.requestFocus();
		} else {
			eventHandled = false;
		}

		if (!eventHandled) {
			super.handleNegativeAction(dialogId, dialog);
		}
	}

	/**
	 * The new id is one below the smallest stored id: a minimum of 5 gives 4, and a minimum of -2
	 * gives -3. The row gets sync status 1 and a random GUID. Only a successful insert stores the
	 * id in the manufacturer tag, so saveAssetTypeDetails picks it up.
	 */
	private boolean insertManufacturer() {
		Manufacturer toInsert = new Manufacturer();

		// locally created manufacturers get ids below the current minimum
		int defaultId = DBHandler.getInstance().getMinId("manufacturers", "manufacturer_id");
		int id = defaultId - 1;
		toInsert.setManufacturerId(id);
		toInsert.setManufacturerName(manufacturerPinView.getValue().trim());
		toInsert.setSyncStatus(1);
		toInsert.setGuid(UUID.randomUUID().toString());
		boolean success = DBHandler.getInstance().insertManufacturer(toInsert);

		if (success) {
			manufacturerPinView.setTag(R.id.db_value, id);
		}

		return success;
	}

	/**
	 * The supplier lookup receives the trimmed typed number. Request code 11 is the value
	 * onActivityResult checks for.
	 */
	private void startNewLookupActivity(String lookupType) {
		Intent intent = new Intent(getActivity(), NewLookupActivity.class);
		Bundle data = new Bundle();
		data.putString("LookupType", lookupType);

		if (lookupType.equals("suppliers")) {
			data.putString("SupplierNumber", vendorPinView.getValue().trim());
		}

		intent.putExtras(data);
		getActivity().startActivityForResult(intent, 11);
	}

	/**
	 * For request 11 with data, shows the returned supplier number and stores the id as a String
	 * tag; later saves parse it. Other request codes go to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.v(TAG, "onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
		if (requestCode == 11) {
			if (data != null) {
				Bundle b = data.getExtras();
				String supplierId = b.getString("SupplierId");
				String supplierNumber = b.getString("SupplierNumber");
				vendorPinView.setValue(supplierNumber);
				vendorPinView.setTag(R.id.db_value, supplierId);
				Logger.debug(TAG, "supplierNumber: " + supplierNumber);
				Logger.debug(TAG, "supplierId: " + supplierId);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds a LookupEvent from the clicked view with the trimmed text as search term. A
	 * manufacturer lookup names model as the next field; a supplier lookup names none. Other ids
	 * are logged and ignored.
	 */
	private class PinLookupClickListenerImpl implements PinView.PinLookupClickListener {

		@Override
		public void onPinLookupClick(PinView pinView) {

			int id = pinView.getId();

			LookupEvent event = new LookupEvent();
			event.lookupId = id;

			switch (id) {
				case R.id.asset_type_manufacturer_pin_view:
					event.lookupFieldIds = new int[] { manufacturerPinView.getId() };
					event.nextFieldId = modelPinView.getId();
					event.searchTerm = manufacturerPinView.getValue().trim();
					break;
				case R.id.asset_type_vendor_pin_view:
					event.lookupFieldIds = new int[] { vendorPinView.getId() };
					event.searchTerm = vendorPinView.getValue().toString().trim();
					break;
				default:
					Logger.w(TAG, "Inavlid lookup id");
					return;
			}

			handleLookup(event);
		}
	}

	@Override
	public void onPinViewTextChanged(EditTextPinView pinView, String value) {
		BusProvider.getBusInstance().post(new DirtyEvent());
	}

	/**
	 * Besides marking the asset as changed, rejects non-numeric time parts. A non-blank value that
	 * fails parseInt resets all three parts of that view to "0" and shows a notice with the
	 * "Invalid Number: {0}." phrase removed from its text. Blank or null values are accepted.
	 */
	@Override public void onTimeViewTextChanged(TimeLengthPinView timeLengthPinView, String value) {
		BusProvider.getBusInstance().post(new DirtyEvent());

		if (value != null) {
			try {
				if (!value.trim().equals("")) {
					Integer.parseInt(value);
				}
			} catch (NumberFormatException e) {
				timeLengthPinView.setDaysValue("0");
				timeLengthPinView.setMinsValue("0");
				timeLengthPinView.setHoursValue("0");
				showDelayedDialog(new Runnable() {
					@Override public void run() {
						Utils.showOkAlertDialog(getFragmentManager(), "",
								getString("MOBILEASSET_PPC_INVALID_CHECKOUT_OR_LEADTIME_NUMBER")
						.replace("Invalid Number: {0}.", ""));
					}
				});
			}
		}
	}

	/**
	 * Both access hooks return null; this screen defines no access-restricted fields.
	 */
	@Override
	public View[] getAccessRequiredFields() {

		return null;
	}

	@Override
	public Constants.FieldAccess[] getFieldAccesses() {
		return null;
	}
}
