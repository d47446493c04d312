/*
 * Fills the views of a data-entry form from lookups and barcode scans, and checks that required
 * fields are filled in before the form is used. A subclass calls one of the handleLookup methods,
 * which stores the LookupEvent, describes the query in a Lookup object and starts LookupActivity
 * with this fragment's id as "Initiator". The answer comes back over the Otto bus as a
 * LookupResultEvent, and handleLookupResult copies it into the views listed in the stored event,
 * using lookupColumns for what is shown and valueColumns for a hidden database value. Scan results
 * take the same bus path. The pending event and column arrays are saved and restored with the
 * instance state so a result can still be applied after the fragment is recreated.
 */
package com.peltevio.mobileasset.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.LookupActivity;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Lookup;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Privileges;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFEditTextView;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;

import java.util.ArrayList;

/**
 * Abstract base for form screens; subclasses supply the fields to check through
 * getValidatorCompliants and trigger lookups with the event that names the target views.
 */
public abstract class FormFragment extends BaseFragment {

	private static final String TAG = "FormFragment";
	/**
	 * Tag of the "field is blank" dialog; it is passed to showOkAlertDialog, matched in
	 * handlePositiveAction and reported by getDialogIds so this fragment receives its button
	 * callback.
	 */
	private static final String DLG_FIELD_EMPTY = "dlg_field_empty";
	
	/**
	 * Bundle keys under which onSaveInstanceState stores the lookup state that onCreate reads
	 * back.
	 */
	private static final String KEY_LOOKUP_COLUMNS = "lookupColumns";
	private static final String KEY_VALUE_COLUMNS = "valueColumns";
	private static final String KEY_FIELD_VALUES = "fieldValues";
	private static final String KEY_LOOKUP_EVENT = "lookupEvent";
	
	/**
	 * View id of the required field that last failed the blank check in validateFields; -1 means
	 * none has been recorded, and handlePositiveAction focuses this view when the dialog is
	 * confirmed.
	 */
	private int emptyFieldId = -1;
	/**
	 * Keys into the lookup result row for the text to show, index-aligned with
	 * lookupEvent.lookupFieldIds: lookupColumns[i] is written into the view with
	 * lookupFieldIds[i].
	 */
	private String[] lookupColumns;
	/**
	 * Keys into the lookup result row whose values are stored as the R.id.db_value tag of the same
	 * views, again by index.
	 */
	private String[] valueColumns;
	/**
	 * Saved and restored with the instance state alongside the column arrays.
	 */
	private String[] fieldValues;
	
	/**
	 * The lookup request most recently started; result handling reads lookupFieldIds from it, so
	 * it has to be set by a handleLookup method or restored before a result arrives.
	 */
	private LookupEvent lookupEvent;
	
	/**
	 * Fields to validate; subclasses override this.
	 */
	public ValidatorCompliant[] getValidatorCompliants() {
		return null;
	}
	
	/**
	 * Event bus.
	 */
	private EventBus eventBus = new EventBus();
	
	private class EventBus {
		
		@Subscribe
		public void onScanResultEvent(ScanResultEvent event) {
			Logger.v(TAG, "onScanResultEvent()");
			
			// Every registered form receives every result event, so each handler drops events
			// whose initiator is not this fragment's id, the same id sent as the "Initiator"
			// extra.
			if (!FormFragment.this.getFragmentId().equals(event.initiator)) {
				return;
			}
			
			Logger.debug(TAG, "Scan result event received [" + event + "]");
			
			handleScanResult(event);
		}
		
		@Subscribe
		public void onLookupResultEvent(LookupResultEvent event) {
			Logger.v(TAG, "onLookupResultEvent()");
			
			if (!FormFragment.this.getFragmentId().equals(event.initiator)) {
				return;
			}
			
			// For a regular lookup, the lookup id, target field ids and next field id are copied
			// from the stored request onto the result before it is applied.
			if (!event.customLookup) {
				event.lookupId = lookupEvent.lookupId;
				event.lookupFieldIds = lookupEvent.lookupFieldIds;
				event.nextFieldId = lookupEvent.nextFieldId;
			
				handleLookupResult(event);
			} else {
				// Custom lookups carry a single lookupValue, which goes into the first target
				// field only.
				View rootView = getView();
				if (rootView == null) {
					return;
				}
				
				View view = rootView.findViewById(lookupEvent.lookupFieldIds[0]);
				Logger.debug(TAG, "view: " + view);
				Logger.debug(TAG, "view id: " + view.getId());
				
				// Field views take the value through setFieldValue, pin views through setValue;
				// the two edit-text kinds also get setSelection.
				if (view instanceof DCFView) {
					((DCFView) view).setFieldValue(event.lookupValue);
					
					if (view instanceof DCFEditTextView) {
						((DCFEditTextView) view).setSelection();
					}
				} else if (view instanceof EditTextPinView){
					EditTextPinView assetTag = (EditTextPinView) view;
					assetTag.setValue(event.lookupValue);
			        assetTag.setSelection();
			    }
				
				focusNextView(view);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, so results can arrive while the view does
		// not exist; every handler therefore checks getView() for null before touching views.
		BusProvider.getBusInstance().register(eventBus);
		
		// Restores the pending lookup so a result delivered after recreation is still mapped to
		// the right fields and columns.
		if (savedInstanceState != null) {
			lookupColumns = savedInstanceState.getStringArray(KEY_LOOKUP_COLUMNS);
			valueColumns = savedInstanceState.getStringArray(KEY_VALUE_COLUMNS);
			fieldValues = savedInstanceState.getStringArray(KEY_FIELD_VALUES);
			lookupEvent = (LookupEvent) savedInstanceState.getSerializable(KEY_LOOKUP_EVENT);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArray(KEY_LOOKUP_COLUMNS, lookupColumns);
		outState.putStringArray(KEY_VALUE_COLUMNS, valueColumns);
		outState.putStringArray(KEY_FIELD_VALUES, fieldValues);
		// Stored with putSerializable, so LookupEvent and everything it references must be
		// Serializable.
		outState.putSerializable(KEY_LOOKUP_EVENT, lookupEvent);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Finds the target view by scanEvent.fieldId inside this fragment's layout; nothing happens if
	 * the layout is gone or holds no such view.
	 */
	public void handleScanResult(ScanResultEvent event) {
		ScanEvent scanEvent = event.scanEvent;
		String scannedResult = event.result;
		
		Logger.debug(TAG, "scannedResult: " + scannedResult);
		Logger.debug(TAG, "fieldId: " + scanEvent.fieldId);
		
		View rootView = getView();
		if (rootView == null) {
			return;
		}
		final View scanView = rootView.findViewById(scanEvent.fieldId);
		Logger.debug(TAG, "scanView: " + scanView);
		
		if ((scanView != null)) {
			setScannedResult(scannedResult, scanView);
		}
	}
	
	private void setScannedResult(final String scannedResult, final View scanView) {
		
		// A Handler made with no arguments uses the calling thread's Looper, so this has to run on
		// a thread that has one; the value is written 300 ms after the call, and focus then moves
		// on from the scanned view.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// PinView is tested before DCFView, so a view that is both gets setValue; any view
				// that is neither is cast to TextView.
				if (scanView instanceof PinView) {
					((PinView)scanView).setValue(scannedResult);
				} else if (scanView instanceof DCFView) {
					((DCFView)scanView).setFieldValue(scannedResult);
				} else {
					((TextView)scanView).setText(scannedResult);
				}
				
				View view = FormFragment.this.getView();
				if (view != null) {
					FragmentUtils.getInstance().findNextFocus(view, scanView);
				}
			}
		}, 300L);
	}
	
	/**
	 * Uses the fields returned by getValidatorCompliants; the base version returns null, so a
	 * subclass calling this must override it with a non-null array.
	 */
	public boolean validateFields() {
		return validateFields(getValidatorCompliants());
	}
	
	/**
	 * Returns false at the first required field whose validator fails.
	 * Without a validator, it returns false at the first field that is empty after trimming.
	 */
	public boolean validateFields(ValidatorCompliant[] compliants) {
		// Checks fields in array order and stops at the first failure, so at most one blank-field
		// dialog is shown per call; fields that are not required are skipped.
		for (int i = 0; i < compliants.length; i++) {
			ValidatorCompliant compliant = compliants[i];

			if (compliant.isRequired()) {
				Validator validator = compliant.getValidator();

				// A field with its own Validator is judged only by it; the blank check and dialog
				// below apply only to fields without one.
				if (validator != null) {
					if (!validator.validate(compliant)) {
						return false;
					}
				} else {
					Object value = compliant.getValue();
					
					// Non-string values are judged by toString, and whitespace does not count as
					// content: "  " trims to "" and fails, while an Integer 0 becomes "0" and
					// passes.
					String trimmedValue = value != null?value.toString().trim():null;
					
					if (TextUtils.isEmpty(trimmedValue)) {
						
						// Remembered so that confirming the dialog can put focus back on this
						// field.
						emptyFieldId = compliant.getId();
						
						final String label = compliant.getLabel();
						final String title = Utils.constuctFieldBlankTitle(getActivity(), label);
						final String message = constructRequiredFielsMessage(label);
						
						Runnable action = new Runnable() {
							@Override
							public void run() {
								Utils.showOkAlertDialog(getFragmentManager(), DLG_FIELD_EMPTY, message, title);
							}
						};
						
						// The dialog is handed to showDelayedDialog instead of being shown here,
						// and false is returned at once without waiting for it.
						showDelayedDialog(action);
						
						return false;
					}	
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Fills the label into every "{0}" of the localized template; for label "Location" each "{0}"
	 * becomes "Location".
	 */
	protected String constructRequiredFielsMessage(String label) {
		String message = getString("MOBILEASSET_PPC_ASSET_REQUIRED_FIELD_NEED_FILLED");
		return message.replace("{0}", label);
	}
	
	@Override
	public void handlePositiveAction(String dialogId, DialogInterface dialog) {
		Logger.v(TAG, "handlePositiveAction(): id = " + dialogId);
		
		boolean handled = false;
		
		// Only the blank-field dialog is handled here; any other id goes to the parent class.
		if (DLG_FIELD_EMPTY.equals(dialogId)) {
			handled = true;
			
			Logger.debug(TAG, "emptyFieldId = " + emptyFieldId);
			
			if (emptyFieldId != -1) {
				View rootView = getView();
				if (rootView == null) {
					return;
				}
				
				// Searched from the window's root view, not just this fragment's layout.
				View emptyField = rootView.getRootView().findViewById(emptyFieldId);
				Logger.debug(TAG, "emptyField = " + emptyField);
				
				if (emptyField != null) {
					emptyField.requestFocus();
				}
			}
		}
		
		if (!handled) {
			super.handlePositiveAction(dialogId, dialog);		
		}
	}
	
	@Override
	public String[] getDialogIds() {
		// Adds the blank-field dialog to the parent's dialog ids when the parent returns any,
		// otherwise returns it alone.
		String[] dialogIds = new String[]{DLG_FIELD_EMPTY};
		String[] parentDialogIds = super.getDialogIds();
		
		if (parentDialogIds != null) {
			dialogIds = Utils.append(parentDialogIds, dialogIds);
		}
		
		return dialogIds;
	}
	
	/**
	 * Stores the event first, then chooses the table, listed fields, captions, filters and create
	 * permission from event.lookupId, and sets lookupColumns and valueColumns to match. An unknown
	 * id only logs a warning and returns, leaving the new event stored and the earlier column
	 * arrays unchanged.
	 */
	public void handleLookup(LookupEvent event) {
		lookupEvent = event;
		
		Lookup lookup = new Lookup();		
		
		String searchTerm = event.searchTerm;
		lookup.setSearchTerm(searchTerm);
		
		Intent intent = new Intent(getActivity(), LookupActivity.class);

		// Only the notes lookup changes these; every other case uses startActivity and gets its
		// answer back over the bus.
		int reqCode = 0;
		boolean startForResult = false;
		Privileges privileges = Model.getInstance().getUserPrivileges();
		
		String lookupTitle = null;
		DBHandler dbHandler = DBHandler.getInstance();
		
		switch (event.lookupId) {
		
		case R.id.asset_tag_pin_view:
		case R.id.linking_add_child_imageview:
			
			ArrayList<Integer> siteIds = dbHandler.getUserSiteIds();
			
			boolean hasAllSiteAccess = dbHandler.hasUserAllSiteAccess(siteIds);
			
			// Users with access to all sites search the assets table directly; otherwise assets
			// are joined with locations and limited to the user's sites, so column names carry the
			// table prefix and result keys use the same prefixed names.
			if (hasAllSiteAccess) {
				lookup.setTableName("assets");
				lookup.setListFields(new String[]{"asset_tag", "serial_number", 
												  "asset_description"});
				lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ASSET_TAG"),
											getString("serial_number_10201")});
				// Two display columns: the tag goes into the first target field and the
				// description into the second, if the event lists one.
				lookupColumns = new String[]{"asset_tag", "asset_description"};
				valueColumns = new String[]{"asset_id"};
			} else {
				lookup.setTableName("assets,locations");
				lookup.setListFields(new String[]{"assets.asset_tag", 
												  "assets.serial_number", 
						"assets.asset_description"});
				lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ASSET_TAG"),
											getString("serial_number_10201")});
				lookupColumns = new String[]{"assets.asset_tag", "assets.asset_description"};
				valueColumns = new String[]{"assets.asset_id"};
				
				String sites = siteIds.toString();
				// The list's toString gives e.g. "[3, 7, 12]"; cutting the brackets and spaces
				// gives "3,7,12" for the IN clause. An empty list gives "[]", then "".
				String siteIdStr = sites.substring(1, sites.length() - 1).replace(" ", "");
				Logger.debug(TAG, "siteIdStr: " + siteIdStr);
				
				lookup.setWhereCondition("assets.location_id=locations.location_id AND locations.site_id IN (" + siteIdStr + ")");
				lookup.setDistinct(true);
				lookup.setRequiredColumns(new String[]{"assets.asset_id",
													   "assets.asset_tag",
													   "assets.asset_description"});
				
			}
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_ASSET");
			
			break;
			
		case R.id.new_asset_type_manufacturer_lookup_image:
		case R.id.asset_type_manufacturer_pin_view:
			
			lookup.setTableName("manufacturers");
			lookup.setListFields(new String[]{"manufacturer_name"});
			lookupColumns = new String[]{"manufacturer_name"};
			valueColumns = new String[]{"manufacturer_id"};
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_MFG");
			
			break;
			
		case R.id.new_asset_type_vendor_lookup_image:
		case R.id.asset_type_vendor_pin_view:
			
			lookup.setTableName("suppliers");
			lookup.setListFields(new String[]{"supplier_number", "supplier_name"});
			lookup.setCreatePermission(privileges.canAddNewVendor());
			lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_VENDOR_NO")});
			lookupColumns = new String[]{"supplier_number", "supplier_name"};
			valueColumns = new String[]{"supplier_id"};
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_VENDOR");
			
			break;
			
		case R.id.location_pin_view:
		case R.id.to_location_pin_view:
			
			lookup.setTableName("locations");
			lookup.setListFields(new String[]{"location_code"});
			// The location filter and its arguments come from the caller's event, not from this
			// method.
			lookup.setWhereCondition(event.whereCondition);
			lookup.setWhereArgs(event.whereArgs);
			lookup.setCreatePermission(privileges.canAddNewLocation());
			lookup.setPrimaryFields(new String[]{"location_id"});
			lookupColumns = new String[]{"location_code"};
			valueColumns = new String[]{"location_id"};
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_LOCATION");
			
			break;
			
		case R.id.site_pin_view:
		case R.id.to_site_pin_view:
			
			ArrayList<Integer> siteIds1 = dbHandler.getUserSiteIds();
			
			boolean hasAllAccess1 = DBHandler.getInstance().hasUserAllSiteAccess(siteIds1);
			
			if (hasAllAccess1) {
				lookup.setTableName("sites");
				lookup.setListFields(new String[]{"site_name"});
				lookupColumns = new String[]{"site_name"};
				valueColumns = new String[]{"site_id"};
			} else {
				// For users without all-site access, sites are joined with user_site, and the
				// placeholder is bound to the current user id through the where arguments.
				String whereCondition = "user_site.user_id=? AND user_site.site_id=sites.site_id";
				
				lookup.setTableName("sites,user_site");
				lookup.setListFields(new String[]{"sites.site_name"});
				Logger.debug(TAG, "site whereCondition: " + whereCondition);
				lookup.setWhereCondition(whereCondition);
				lookup.setWhereArgs(new String[]{Integer.toString(DBHandler.getInstance().getUserId())});
				lookup.setRequiredColumns(new String[]{"sites.site_id",
						 							   "sites.site_name"});
				lookupColumns = new String[]{"sites.site_name"};
				valueColumns = new String[]{"sites.site_id"};
			}
			
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_SITE");
			
			break;
			
		case R.id.audit_time_lookup:
						
			lookup.setTableName("grant_audit");
			lookup.setListFields(new String[]{"audit_date"});
			lookup.setWhereCondition(event.whereCondition);
			lookup.setWhereArgs(event.whereArgs);
			lookupColumns = new String[]{"audit_date"};
			valueColumns = new String[]{"grant_id"};
			lookupTitle = getString("MOBILEASSET_PPC_AUDIT_START_TIME_TITLE");
			
			break;
			
		case R.id.asset_type_pin_view:
			
			lookup.setTableName("items");
			lookup.setListFields(new String[]{"item_number", "item_description"});
			lookup.setCreatePermission(privileges.canAddNewAssetType());
			lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ITEM_ID")});
			lookupColumns = new String[]{"item_number", "item_description"};
			valueColumns = new String[]{"item_id"};
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_ITEM");
			
			break;
			
		case R.id.action_search:
			
			lookup.setTableName("assets");
			lookup.setListFields(new String[]{"asset_tag", "asset_description"});
			lookupColumns = new String[]{"asset_tag", "asset_description"};
			// Unlike the other asset lookups, the hidden value is the tag itself, and the lookup
			// has no title.
			valueColumns = new String[]{"asset_tag"};
			
			lookupTitle = null;
			
			break;
			
		case R.id.parent_asset_pin_view:
			
			ArrayList<Integer> siteIds2 = dbHandler.getUserSiteIds();
			
			boolean hasAllSiteAccess2 = dbHandler.hasUserAllSiteAccess(siteIds2);
			
			if (hasAllSiteAccess2) {
				lookup.setTableName("assets");
				lookup.setListFields(new String[]{"asset_tag", "serial_number", 
												  "asset_description"});
				lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ASSET_TAG"),
											getString("serial_number_10201")});
				lookupColumns = new String[]{"asset_tag"};
				valueColumns = new String[]{"asset_id"};
			} else {
				lookup.setTableName("assets,locations");
				lookup.setListFields(new String[]{"assets.asset_tag", 
												  "assets.serial_number", 
												  "assets.asset_description"});
				lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ASSET_TAG"),
											getString("serial_number_10201")});
				lookupColumns = new String[]{"assets.asset_tag"};
				valueColumns = new String[]{"assets.asset_id"};
				
				String sites = siteIds2.toString();
				String siteIdStr = sites.substring(1, sites.length() - 1).replace(" ", "");
				Logger.debug(TAG, "siteIdStr: " + siteIdStr);
				
				lookup.setWhereCondition("assets.location_id=locations.location_id AND locations.site_id IN (" + siteIdStr + ")");
				lookup.setDistinct(true);
				lookup.setRequiredColumns(new String[]{"assets.asset_id",
													   "assets.asset_tag"});
			}
			
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_ASSET");
			
			break;
			
		case R.id.grant_name_pin_view:
			
			lookup.setTableName("grants");
			lookup.setListFields(new String[]{"name"});
			lookupColumns = new String[]{"name"};
			valueColumns = new String[]{"grant_id"};
			lookupTitle = getString("MOBILEASSET_PPC_GRANTAUDIT_TITLE");
			
			break;
			
		case R.id.department_pin_view:
			
			lookup.setTableName("departments");
			lookup.setListFields(new String[]{"department_code", "department_name"});
			lookupColumns = new String[]{"department_code"};
			valueColumns = new String[]{"department_id"};
			lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_DEPARTMENT_CODE"), getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_DEPARTMENT_NAME")});
			lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_DEPARTMENT");
			
			break;
			
		case R.id.notes_pin_view:
			
			// The only case started for a result, with the caller's reqCode and the extra
			// "listTypes" set to 2. It does not set lookupColumns or valueColumns, so they keep
			// their earlier values.
			lookup.setTableName("maintenance_types");
			lookup.setListFields(new String[]{"maint_shortname_desc"});
			lookup.setPrimaryFields(new String[]{"maintenance_id"});
			lookup.setCreatePermission(true);
			lookupTitle = getString("MOBILEASSET_PPC_MAINTENANCE_LBL_SELECTMAINTENANCE");
			intent.putExtra("listTypes", 2);
			reqCode = event.reqCode;
			startForResult = true;
			
			break;
		case R.id.user_type_lookup_img:
			
			// whereCondition is used here as a selector: exactly "1" picks employees, any other
			// value picks customers, and it must not be null. Each branch then sets its own
			// condition, which drops rows with an empty number.
			if (event.whereCondition.equals("1")) {
				lookup.setTableName("employees");
				lookup.setCreatePermission(privileges.canAddNewEmployee());
				lookup.setListFields(new String[]{"employee_number", "first_name"});
				lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_EMP_NO"), getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_EMP_NAME")});
				String condition = "employee_number  <> \"\"";
				lookup.setWhereCondition(condition);
				lookupColumns = new String[]{"employee_number", "first_name"};
				valueColumns = new String[]{"employee_id"};
				lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_EMPLOYEE");
			
			} else {
				
				lookup.setTableName("customers");
				lookup.setListFields(new String[]{"customer_number",  "customer_name"});
				lookup.setCreatePermission(privileges.canAddNewCustomer());
				lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_CUSTOMER_NO"), getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_CUSTOMER_NAME")});
				String condition = "customer_number  <> \"\"";
				lookup.setWhereCondition(condition);
				lookupColumns = new String[]{"customer_number", "customer_name"};
				valueColumns = new String[]{"customer_id"};
				lookupTitle = getString("MOBILEASSET_PPC_SEARCH_TITLE_CUSTOMER");
			}
			
			
			break;
			
		default:
			Logger.w(TAG, "Invalid lookup id");
			return;
		}
		
		// Extras common to every case; "Initiator" is the id the bus handlers compare against.
		intent.putExtra("Lookup", lookup);
		intent.putExtra("LookupTitle", lookupTitle);
		intent.putExtra("Initiator", getFragmentId());
		
		if (startForResult) {
			startActivityForResult(intent, reqCode);
		} else {
			startActivity(intent);
		}
	}
	
	/**
	 * Builds a custom-field lookup from the event's database values, user values and search term
	 * rather than from a table. The title depends on isCustomFieldLookup, and the result returns
	 * over the bus.
	 */
	protected void handleLookupForDcf(LookupEvent event, boolean isCustomFieldLookup) {
		lookupEvent = event;
		
		Lookup lookup = new Lookup();
		
		lookup.setCustomFieldLookup(true);
		lookup.setDatabaseValues(event.databaseValues);
		lookup.setUserValues(event.userValues);
		lookup.setSearchTerm(event.searchTerm);
		
		String title = isCustomFieldLookup? getString("MOBILEASSET_PPC_SEARCH_TITLE_CUSTOM_FIELDS"):getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_DCF");
		
		Intent intent = new Intent(getActivity(), LookupActivity.class);
		intent.putExtra("Lookup", lookup);
		intent.putExtra("LookupTitle", title);
		intent.putExtra("Initiator", getFragmentId());
		startActivity(intent);
	}
	
	/**
	 * Asset lookup limited by grant: only the grant id and a flagged Lookup are passed, and the
	 * query itself is left to LookupActivity.
	 */
	protected void handleLookupForGrantAsset(LookupEvent event, int grantId) {
		lookupEvent = event;
		
		Intent intent = new Intent(getActivity(), LookupActivity.class);
		
		Lookup lookup = new Lookup();
		lookup.setGrantAssetLookup(true);
		String title = getString("MOBILEASSET_PPC_SEARCH_TITLE_ASSET");
		
		intent.putExtra("GrantId", grantId);
		intent.putExtra("Lookup", lookup);
		intent.putExtra("LookupTitle", title);
		intent.putExtra("Initiator", getFragmentId());
		
		startActivity(intent);
	}
	
	/**
	 * Unregister event bus when destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		BusProvider.getBusInstance().unregister(eventBus);
	}
	
	/**
	 * Applies the result row to the views listed in the stored request. If that list is empty,
	 * nothing is written and focus does not move.
	 */
	protected void handleLookupResult(LookupResultEvent event) {
		Logger.debug(TAG, "Lookup result event received [" + event + "]");
		
		View rootView = getView();
		
		// Set display name value.
		if (lookupEvent.lookupFieldIds.length > 0) {
			if (rootView == null) {
				return;
			}
			
			// Columns without a matching field id are dropped: an asset lookup with one field id
			// and two lookupColumns writes the tag and ignores the description. Each listed key
			// must be present in lookupResult, since its value is read with toString.
			for (int i = 0; i < lookupColumns.length; i++) {
				if (i < lookupEvent.lookupFieldIds.length) {
					Logger.debug(TAG, "Root view=" + rootView);
					Logger.debug(TAG, "lookup event=" + lookupEvent);
					
					View v = rootView.findViewById(lookupEvent.lookupFieldIds[i]);
					
					String value = event.lookupResult.get(lookupColumns[i]).toString();
					
					if (v instanceof TextView) {
						TextView textView = (TextView) v;
						
						textView.setText(value);
					} else if (v instanceof PinView) {
						PinView pinView = (PinView) v;
						
						// A pinned PinView keeps its current value and is not overwritten by the
						// lookup.
						if (!pinView.isPinned()) {
							pinView.setValue(value);
							
							if (v instanceof EditTextPinView) {
								((EditTextPinView) v).setSelection();
							}
						}
					}
				}
			}
			
			// Set hidden db value.
			for (int i = 0; i < valueColumns.length; i++) {
				// Second pass over the same views by index: valueColumns[0] goes to the view of
				// lookupFieldIds[0] as its R.id.db_value tag, which is where the saved id of the
				// chosen row ends up. Pinned pin views keep their old tag.
				if (i < lookupEvent.lookupFieldIds.length) {
					View v = rootView.findViewById(lookupEvent.lookupFieldIds[i]);
					
					String value = event.lookupResult.get(valueColumns[i]).toString();
					
					if (v instanceof PinView) {
						PinView pinView = (PinView) v;
						
						if (!pinView.isPinned()) {
							Logger.debug(TAG, "DB value " + valueColumns[i] + ":" + value);
							
							pinView.setTag(R.id.db_value, value);
						}
					} else {
						Logger.debug(TAG, "DB value " + valueColumns[i] + ":" + value);
						
						v.setTag(R.id.db_value, value);
					}
				}
			}
		
			// Focus moves on from the first target field.
			View currentView = rootView.findViewById(lookupEvent.lookupFieldIds[0]);
			
			focusNextView(currentView);
		}
	}
	
	/**
	 * Takes the root view now and, 100 ms later, finds the first lookup field in it again and asks
	 * FragmentUtils for the next field to focus. The view passed in is not used for this, and the
	 * Handler needs a Looper on the calling thread.
	 */
	private void focusNextView(View currentView) {
		final View rootView = getView();
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "currentView: " + rootView.findViewById(lookupEvent.lookupFieldIds[0]));
				// Set focus to next view.
				FragmentUtils.getInstance().findNextFocus(rootView, rootView.findViewById(lookupEvent.lookupFieldIds[0]));
			}
		}, 100);
	}
}
