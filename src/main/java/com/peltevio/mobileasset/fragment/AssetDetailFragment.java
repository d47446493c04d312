package com.peltevio.mobileasset.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.DetailListAdapter;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.CustomField;
import com.peltevio.mobileasset.model.CustomFieldSetting;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.DcfValue;
import com.peltevio.mobileasset.model.DetailItem;
import com.peltevio.mobileasset.model.Duration;
import com.peltevio.mobileasset.model.Item;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.model.Supplier;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that displays the asset details
 * like- asset tag, description, item number,
 * custom fields etc.
 * 
 */
public class AssetDetailFragment extends BaseFragment {

	/**
	 * Resource-string keys for the asset field labels. init() reads entries 0 to 6 by index, so
	 * reordering this array changes which label goes with which value.
	 */
	private static final String TAG = AssetDetailFragment.class
			.getSimpleName();
	private static final String[] fieldDetails = { "asset_tag_10201",
			"item_number_10201", "desc_10201", "site_name_10201",
			"location_10201", "serial_number_10201", "department_10201",
			"condition_10202" };

	/** ListView to display the asset details */
	private ListView assetDetailListView;

	/** List to store the table details */
	private ArrayList<DetailItem> detailList = new ArrayList<DetailItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_asset_detail, null);
		assetDetailListView = (ListView) v.findViewById(R.id.assetDeatilList);
		// init() appends to detailList, which is a field, so it is cleared first to hold one set
		// of rows.
		detailList.clear();
		init();
		return v;
	}

	/**
	 * Initialize the lable and values for ASSET FIELDS and CUSTOM FIELDS.
	 */
	private void init() {
		// Without arguments no rows are added and no adapter is set, so the list stays empty.
		if (getArguments() != null) {
			int detailAssetId = getArguments().getInt("AssetDetailId");
			Logger.debug(TAG, "Asset id=" + detailAssetId);
			Asset asset = DBHandler.getInstance().getAsset(detailAssetId);

			// Header rows carry the literal "Section_Header" as their value instead of a field
			// value.
			addDetail(getString("ASSET_LOOKUP_TITLE"), "Section_Header");
			addDetail(getString(fieldDetails[0]), asset.getAssetTag());
			addDetail(getString(fieldDetails[1]), asset.getItemNumber());
			addDetail(getString(fieldDetails[2]), asset.getAssetDescription());

			// The location id is stored as a string and parsed here; a non-numeric id throws
			// NumberFormatException. The site and location rows are added only when both the id
			// and its Location record exist; otherwise they are left out rather than shown blank.
			if (asset.getLocationId() != null) {
				Location locationVo = DBHandler.getInstance().getLocation(
						Integer.parseInt(asset.getLocationId()));
				if (locationVo != null) {
					Site siteVo = DBHandler.getInstance().getSite(
							locationVo.getSiteId());
					addDetail(getString(fieldDetails[3]), siteVo.getSiteName());
					addDetail(getString(fieldDetails[4]),
							locationVo.getLocationCode());
				}
			}

			addDetail(getString(fieldDetails[5]), asset.getSerialNumber());
			addDetail(getString(fieldDetails[6]), asset.getDepartment());

			// The condition id is converted to a string to look up its description in the
			// condition table.
			int conditionId = asset.getConditionId();
			String condition = DBHandler
					.getInstance()
					.getDisplayValue("condition", "condition_id",
							String.valueOf(conditionId), "description");
			addDetail(getString("condition"), condition);

			// Data will be displayed in the grouped form
			addDetail(getString("ASSET_LOOKUP_HEADER_TYPE_FIELDS"),
					"Section_Header");
			// The item id is also a string; a null or empty one (an asset with no asset type) gives
			// item id 0, which matches no item, so class and category are left out.
			int itemId = TextUtils.isEmpty(asset.getItemId()) ? 0 : Integer.parseInt(asset.getItemId());
			Item item = DBHandler.getInstance().getItem(itemId);
			if (item != null) {
				addDetail(getString("class_name_10202"), item.getItemClass());
				addDetail(getString("category_10202"), item.getCategory());
			}
			Manufacturer manufacturer = DBHandler.getInstance()
					.getManufacturer(asset.getManufacturerId());
			// The manufacturer row, like the supplier row below, is left out when no record
			// matches.
			if (manufacturer != null) {
				addDetail(getString("manufacturer_10202"),
						manufacturer.getManufacturerName());
			}
			addDetail(getString("model_10202"), asset.getModel());

			Supplier supplier = DBHandler.getInstance().getSupplier(
					asset.getSupplierId());
			if (supplier != null) {
				addDetail(getString("supplier_number_10202"),
						supplier.getSupplierNumber());
			}
			// Both durations are stored in minutes. A value of zero shows the label with an empty
			// value.
			displayCOLength(asset.getCheckOutDuration());
			displayLeadTime(asset.getLeadTime());

			// Data will be displayed in the grouped form
			addDetail(getString("ASSET_LOOKUP_HEADER_CUSTOM_FIELDS"),
					"Section_Header");
			// The item id is set on the shared Model before the specific dynamic fields are built;
			// those fields are read back in the loop further down.
			Model.getInstance().setItemId(itemId);
			Model.getInstance().constructSpecificDynamicCustomFields();

			// Construction of static custom fields
			Model.getInstance().constructStaticCustomFields();
			List<CustomField> staticCustomFields = Model.getInstance()
					.getStaticCustomFields();
			CustomFieldSetting customFieldSetting = null;
			for (CustomField customField : staticCustomFields) {
				customFieldSetting = customField.getCustomFieldSetting();
				Logger.debug(TAG, "FieldName: " + customFieldSetting.getLabel());

				// A field with no stored value keeps whatever value constructStaticCustomFields
				// gave it. Fields whose names contain "usrdefdate" are formatted as dates.
				if (asset.getValue(customFieldSetting.getFieldName()) != null) {
					if (customFieldSetting.getFieldName().contains("usrdefdate")) {
						customField.setValue(Utils.formatDate(getActivity(),
								asset.getValue(customFieldSetting.getFieldName())
										.toString()));
					} else {
						customField.setValue(asset.getValue(
								customFieldSetting.getFieldName()).toString());
					}
				}
				Logger.debug(TAG, "Static Value: " + customField.getValue());
				addDetail(customFieldSetting.getLabel(),
						customField.getValue());
			}

			// Construction of dynamic custom fields
			addDetail(getString("ASSET_LOOKUP_HEADER_DYNAMIC_FIELDS"),
					"Section_Header");
			DcfValue dcfValue = null;
			// One DBHelper is shared by every dynamic field lookup in the loop.
			DBHelper dbHelper = new DBHelper();
			for (CustomField customField : Model.getInstance()
					.getSpecificDynamicCustomFields()) {
				customFieldSetting = customField.getCustomFieldSetting();
				Logger.debug(TAG, "FieldName: " + customFieldSetting.getLabel());
				dcfValue = Utils.getDcfValue(asset.getAssetId(),
						customFieldSetting.getDcfId(), dbHelper);

				// Data type 3 is read as a date, 2 as a number and 1 as text. Any other type
				// leaves the field's value unchanged.
				if (customFieldSetting.getDataType() == 3) {
					customField.setValue(Utils.formatDate(getActivity(),
							dcfValue.getDcfDateValue()));
				} else if (customFieldSetting.getDataType() == 2) {
					customField.setValue(dcfValue.getDcfNumberValue());
				} else if (customFieldSetting.getDataType() == 1) {
					customField.setValue(dcfValue.getDcfTextValue());
				}
				Logger.debug(TAG, "DCF Value: " + customField.getValue());
				addDetail(customFieldSetting.getLabel(),
						customField.getValue());
			}
			// The adapter is set only once, after every row has been added.
			DetailListAdapter assetRegistrationListAdapter = new DetailListAdapter(
					getActivity(), detailList);
			assetDetailListView.setAdapter(assetRegistrationListAdapter);
		}

	}

	/**
	 * Method used to add details into the detail list.
	 * 
	 * @param detailField Lable of the details
	 * @param detailValue Value of the table details
	 */
	private void addDetail(String detailField, String detailValue) {
		// Rows are appended in call order, and that order is the display order.
		DetailItem item = new DetailItem();
		item.setDetailField(detailField);
		item.setDetailValue(detailValue);
		detailList.add(item);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.lookup_menu, menu);
	}

	@Override
	public Object getFragmentData(Object data) {
		return null;
	}

	@Override
	public void clearScreen() {
	}

	/**
	 * Method used to convert minutes into the days:hours:minutes format and
	 * add it to the detail list as the checkout duration
	 * 
	 * @param minutes	Duration in minutes 
	 */
	private void displayCOLength(int minutes) {
		// Builds "days hours minutes" and leaves out zero parts. The singular word is used only
		// for exactly 1. Example: days=2, hours=1, minutes=0 gives "2 <DAYS> 1 <HOUR> ", including
		// the trailing space.
		String str = "";
		if (minutes == 0) {
			addDetail(getString("checkout_duration_10202"), str);
			return;
		}
		Duration duration = Utils.getDurationInDays(minutes);
		int days = duration.days;
		int hours = duration.hours;
		int minutez = duration.minutes;

		if (days != 0) {
			if (days > 1)
				str = str + days + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_DAYS") + " ";
			else
				str = str + days + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_DAY") + " ";
		}
		if (hours != 0) {
			if (hours > 1)
				str = str + hours + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_HOURS") + " ";
			else
				str = str + hours + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_HOUR") + " ";
		}
		if (minutez != 0) {
			if (minutez > 1)
				str = str + minutez + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_MINUTES") + " ";
			else
				str = str + minutez + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_MINUTE") + " ";
		}
		addDetail(getString("checkout_duration_10201"), str);

	}

	/**
	 * Method used to add the lead time to the detail list
	 * 
	 * @param minutes	Duration of the lead time in minutes
	 */
	private void displayLeadTime(int minutes) {
		// Same formatting as displayCOLength, but under the lead-time label.
		String str = "";
		if (minutes == 0) {
			addDetail(getString("lead_time_10202"), str);
			return;
		}
		Duration duration = Utils.getDurationInDays(minutes);
		int days = duration.days;
		int hours = duration.hours;
		int minutez = duration.minutes;

		if (days != 0) {
			if (days > 1)
				str = str + days + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_DAYS") + " ";
			else
				str = str + days + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_DAY") + " ";
		}
		if (hours != 0) {
			if (hours > 1)
				str = str + hours + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_HOURS") + " ";
			else
				str = str + hours + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_HOUR") + " ";
		}
		if (minutez != 0) {
			if (minutez > 1)
				str = str + minutez + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_MINUTES") + " ";
			else
				str = str + minutez + " "
						+ getString("MOBILEASSET_PPC_LOOKUP_MINUTE") + " ";
		}
		addDetail(getString("lead_time_10201"), str);

	}

}
