/*
 * Collects an audit site, location and date/time, checks them against the local database and then
 * opens NewLookupActivity to list assets for that location, passing the chosen moment as
 * last_audit_date. onCreate caches the user's permitted site ids and whether the user can see all
 * sites, so that later site checks can use them. onCreateView wires the views and fills the
 * default site, and 200 ms after onViewCreated the fields are either restored from the auditData
 * snapshot taken in onDestroyView or set to the current date and time. The chosen site's id is
 * kept as the site view's R.id.db_value tag, which location checks and lookups read. Date and time
 * pickers update mYear through mMinute and raise a future-date warning, and location picks come
 * back through onActivityResult with request code 10.
 */
package com.peltevio.mobileasset.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.AuditData;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.CustomDatePickerDialog;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment registers itself as click, lookup, text-change and focus listener on several views,
 * so each callback tells its source apart by comparing view ids.
 */
public class AuditFragment extends FormFragment implements View.OnClickListener,
		PinView.PinLookupClickListener, EditTextPinView.PinTextChangeListener,
		EditTextPinView.EditTextFocusChangeListener, View.OnFocusChangeListener {
	private static final String TAG = AuditFragment.class.getSimpleName();
	private static final String DIALOG_SITE = "Dialog_Site";
	private static final String DIALOG_LOCATION = "Dialog_Location";
	/**
	 * Compared with Utils.getDeviceTimeFormat; when it matches, times are shown and parsed with an
	 * AM/PM suffix.
	 */
	private static final int TIME_FORMAT_12HOURS = 12;
	private static final String DIALOG_EMPTY_SITE = "Dialog_Empty_Site";
	private static final String DIALOG_INVALID_LOCATION = "Dialog_Invalid_Location";
	private static final String DIALOG_INVALID_TIME = "Dialog_Invalid_Time";
	private EditText dateEditText;
	private EditText timeEditText;
	private Button findAssetButton;
	private EditTextPinView sitePinView;
	private EditTextPinView locationPinView;
	private ImageView auditTimeLookup;
	/**
	 * mYear, mMonth, mDay, mhour and mMinute hold the currently chosen audit moment, with mMonth
	 * zero-based as in Calendar.MONTH; they seed the pickers and are read by checkFutureDateTime.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhour;
	private int mMinute;
	/**
	 * Stays null until onDestroyView first runs; because the instance is retained, the snapshot
	 * outlives the destroyed view and fillData uses it in the next one.
	 */
	private AuditData auditData;
	/**
	 * Both values are passed to doesSiteExist so that the site checks take the user's site access
	 * into account.
	 */
	private boolean userHasAllSiteAccess;
	private ArrayList<Integer> userSiteIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as auditData and userSiteIds across activity
		// recreation while the views themselves are rebuilt.
		setRetainInstance(true);
		DBHandler dbHandler = DBHandler.getInstance();
		userSiteIds = dbHandler.getUserSiteIds();
		userHasAllSiteAccess = dbHandler.hasUserAllSiteAccess(userSiteIds);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// fill the fields shortly after the view has been created
		Handler handler = new Handler();
		// Because this runs after onCreateView, values restored by fillData replace the default
		// site written there by setDefaultSite.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fillData();
			}
		}, 200);
	}
	
	/**
	 * setting data to fields from preserved values
	 */
	public void fillData(){
		// On first creation only the date and time are filled, and the site keeps whatever
		// setDefaultSite put there; a pinned view is never overwritten by the snapshot.
		if (auditData != null) {
			if (auditData.getSiteName() != null && !sitePinView.isPinned()){
				sitePinView.setValue(auditData.getSiteName());
				
			}
			// Date and time are restored even when they were saved empty, for example after
			// clearScreen.
			dateEditText.setText(auditData.getAuditDate());
			timeEditText.setText(auditData.getAuditTime());
			if ( auditData.getLocationCode() != null && !locationPinView.isPinned()) {
				locationPinView.setValue(auditData.getLocationCode());

			}
		}else{
			setAuditDate();
		}
		
	}
	
	/**Setting the current date and time in the device format
	 */
	private void setAuditDate() {
		// Builds a d/M/yyyy string from the calendar fields, parses it with dd/MM/yyyy and
		// reformats it with the device pattern, so day 5 of Calendar.MONTH 2 becomes "5/3/" plus
		// the year before being shown in device order.
		Calendar c = Calendar.getInstance();
		Logger.w(TAG,"setAuditDate");
		String dateEditFinalText = "";
		if(c != null){
			Logger.w(TAG,"c != null");
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mhour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			// updateTime also writes the current time into timeEditText, so both fields are filled
			// together.
			updateTime(mhour, mMinute);
		// Calendar.MONTH is zero-based, hence the +1 before parsing with MM.
		String dateString = mDay + "/" + (mMonth+1) + "/" + mYear; 
		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
		String devicePattern = Utils.getDeviceDatePattern(getActivity());
		Logger.w(TAG,"devicePattern "+devicePattern);
		SimpleDateFormat devicedateformat = new SimpleDateFormat(devicePattern);
		// If the parse fails, d keeps the current instant from new Date(), so the field still
		// shows today.
		Date d = new Date();
		try {
			Logger.w(TAG,"date "+dateString);
			d = s.parse(dateString);
			Logger.w(TAG,"d "+d.toString());
		} catch (ParseException e) {
			Logger.w(TAG,"Exception parsing date");
		}
		try{
			Logger.w(TAG,"Creating finaldate");
			dateEditFinalText = devicedateformat.format(d);
			Logger.w(TAG,"finalDate " +dateEditFinalText);
		}catch(Exception e){
			Logger.w(TAG,"Exception parsing final date");
		}
		try{
			Logger.w(TAG,"setting dateEditFinalText");
			// Failures at each step are only logged; if formatting failed, the field is set to the
			// empty string.
			dateEditText.setText(dateEditFinalText);
		}catch(Exception e){
			Logger.w(TAG,"Exception dateEditText.setText(finalDate)");
		}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.fragment_audit, container, false);
		sitePinView = (EditTextPinView) view.findViewById(R.id.site_pin_view);
		locationPinView = (EditTextPinView) view
				.findViewById(R.id.location_pin_view);
		findAssetButton = (Button) view.findViewById(R.id.findasset_button);
		dateEditText = (EditText) view.findViewById(R.id.auditDate_editText);
		timeEditText = (EditText) view.findViewById(R.id.auditTime_editText);
		auditTimeLookup = (ImageView) view.findViewById(R.id.audit_time_lookup);
		// The time lookup icon is hidden, so the time is chosen only by tapping timeEditText.
		auditTimeLookup.setVisibility(View.GONE);

		findAssetButton.setOnClickListener(this);
		findAssetButton.setOnFocusChangeListener(this);
		locationPinView.setPinLookupClickListener(this);
		sitePinView.setPinLookupClickListener(this);
		// Only the site view reports text changes; the location view is checked on focus changes
		// and by the lookups.
		sitePinView.setPinTextChangeListener(this);
		sitePinView.setEditTextFocusChangeListener(this);
		locationPinView.setEditTextFocusChangeListener(this);

		dateEditText.setOnClickListener(this);
		timeEditText.setOnClickListener(this);
		
		setDefaultSite();

		return view;
	}

	/**
	 * Set default Site
	 * 
	 */
	private void setDefaultSite() {
		// The default site id is resolved to a name and applied only when that name is non-empty
		// and the site view is not pinned; the id is stored as a string, matching what checkSite
		// and onPinViewTextChanged store.
		int defaultSiteId = Model.getInstance().getParams().getDefaultSiteId();
		String defaultSiteName = DBHandler.getInstance().getSiteName(
				defaultSiteId);
		if (defaultSiteName != null && !defaultSiteName.equals("")
				&& !sitePinView.isPinned()) {
			sitePinView.setValue(defaultSiteName);
			sitePinView.setTag(R.id.db_value, String.valueOf(defaultSiteId));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};
	
	@Override
	public String[] getDialogIds() {
		// DIALOG_FUTURE_DATE_ERROR is among these ids, and its positive action clears
		// dialogShowing.
		return new String[] { DIALOG_LOCATION, DIALOG_INVALID_TIME, DIALOG_FUTURE_DATE_ERROR };
	}

	@Override
	public void handlePositiveAction(String dialogTag, DialogInterface dialog) {
		if (dialogTag.equals(DIALOG_LOCATION)) {
			handleDialogActionForLocation(DialogInterface.BUTTON_POSITIVE);
		} else if (dialogTag.equals(DIALOG_FUTURE_DATE_ERROR)) {
			// Clearing the flag lets checkFutureDateTime show the warning again on a later pick.
			dialogShowing = false;
		}
	}

	/**
	 * Focus moves to the location view with the cursor at the end before the location lookup
	 * starts, and only the positive button starts it.
	 */
	private void handleDialogActionForLocation(int which) {
		locationPinView.requestFocus();
		Utils.moveCursorToEnd(getActivity());
		if (which == DialogInterface.BUTTON_POSITIVE) {
			startNewLookupActivity("locations");
		}
	}

	/**
	 * Builds the extras NewLookupActivity reads; SiteId is added only when the site tag holds an
	 * id, and LocationCode carries the current text as the search value.
	 */
	private void startNewLookupActivity(String lookupType) {
		Intent intent = new Intent(getActivity(), NewLookupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("LookupType", lookupType);
		if (lookupType.equals("locations")) {
			Log.d(TAG, "site=" + sitePinView.getValue());
			if (sitePinView.getTag(R.id.db_value) != null) {
				bundle.putString("SiteId", sitePinView
						.getTag(R.id.db_value).toString());
			}
			bundle.putString("LocationCode",
					locationPinView.getValue());
		}
		intent.putExtras(bundle);
		// Request code 10 is also used by validateAndFindAssets, and onActivityResult tells the
		// results apart by the returned LookupType.
		startActivityForResult(intent, 10);
	}

	@Override
	public void clearScreen() {
		EditTextPinView[] viewsArray = { sitePinView, locationPinView };

		// Both pin views are re-enabled so that location is editable again even after an unknown
		// site disabled it; mYear and the other date fields are left as they were.
		for (EditTextPinView pinView : viewsArray) {
			pinView.setEnable(true);
			pinView.clearField();
			pinView.setEnable(true);
		}
		dateEditText.setText("");
		timeEditText.setText("");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findasset_button: {
			validateAndFindAssets();
			break;
		}
		case R.id.auditDate_editText: {
			// With an empty field the picker opens on today; otherwise the shown text is parsed
			// with the device pattern, and on a parse error the previous mYear, mMonth and mDay
			// remain.
			final Calendar c = Calendar.getInstance();
			if(dateEditText.getText().toString().trim().equals("")){
			if (c != null) {
				mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
			}
	}else{
		//get the date in the text view 
		String date = dateEditText.getText().toString().trim();
		String devicePattern = Utils
				.getDeviceDatePattern(getActivity());
		SimpleDateFormat s = new SimpleDateFormat(devicePattern);
		Logger.debug(TAG, "Date = " + date);
		try {
			c.setTime(s.parse(date));
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
			CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(
					getActivity(), new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int dayOfMonth) {
							// The picked date goes through dd/MM/yyyy into the device pattern, the
							// same route as setAuditDate, so both produce the same text format.
							SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
							String date = dayOfMonth + "/" + (month+1) + "/" + year; 
							mYear = year;
							mMonth = month;
							mDay = dayOfMonth;
							try {
								Date d = s.parse(date);
								String devicePattern = Utils
										.getDeviceDatePattern(getActivity());
								SimpleDateFormat s1 = new SimpleDateFormat(devicePattern);
								String finalDate = s1.format(d);
								//date is assigned that Edit text to display entered date
								dateEditText.setText(finalDate);
								// The future check combines the new date with the time last held
								// in mhour and mMinute.
								checkFutureDateTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}, mYear, mMonth, mDay);
			// Cancel only dismisses; the date field and the m-fields are unchanged.
			datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString("CANCEL_BUTTON"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_NEGATIVE) {
								dialog.dismiss();
							}
						}
					});
			datePickerDialog.show();
			break;
		}
		case R.id.auditTime_editText: {
			final Calendar c = Calendar.getInstance();
			if(timeEditText.getText().toString().trim().equals("")){
			if (c != null) {
				mhour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
			}
		}else{
	//get the time in the text view 
	String time = timeEditText.getText().toString().trim();
	String devicePattern;
	// The parse pattern mirrors updateTime's output: "h:mm a" also accepts its zero-padded hour
	// such as "03:07 PM", and "HH:mm" accepts "15:07".
	if(Utils.getDeviceTimeFormat(getActivity()) == TIME_FORMAT_12HOURS) {
		devicePattern = "h:mm a";
	}else{
		devicePattern = "HH:mm";
	}
	SimpleDateFormat s = new SimpleDateFormat(devicePattern);
	try {
		// Only the hour and minute are read back; the date part of c is replaced by the parse and
		// ignored.
		c.setTime(s.parse(time));
		mhour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	} catch (ParseException e) {
		e.printStackTrace();
	}
}
			// With is24HourView false the picker always shows a 12-hour clock, while the text
			// field follows the device setting through updateTime.
			TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener(){

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// ignoreTimeSet is set by the cancel button, so a time callback that arrives
					// after cancelling leaves the field and the m-fields untouched.
					if (!ignoreTimeSet) {
						mhour = hourOfDay;
						mMinute = minute;
						updateTime(hourOfDay, minute);
						checkFutureDateTime();
					}
					
				}
			}, mhour, mMinute, false);
			
			timePickerDialog
					.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString("CANCEL_BUTTON"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_NEGATIVE) {
										ignoreTimeSet = true;
										dialog.dismiss();
									}
								}
							});

			// The dialog cannot be cancelled by back or outside taps, so it closes only through
			// its buttons; the flag is reset before each show so a later confirm works again.
			timePickerDialog.setCancelable(false);
			ignoreTimeSet = false;
			timePickerDialog.show();
			break;
		}
		}
	}

	/**
	 * With the add-location privilege a yes/no dialog is shown whose positive answer reaches
	 * handleDialogActionForLocation and opens the locations lookup; without it an OK alert says
	 * the location does not exist. Focus returns to the location view in both cases.
	 */
	private void showNewLocationAlert() {
		if (Model.getInstance().getUserPrivileges().canAddNewLocation()) {
			showDelayedDialog(new Runnable() {
				@Override
				public void run() {
					Utils.showYesNoAlertDialog(getActivity(),
							getFragmentManager(), DIALOG_LOCATION,
							getString("MOBILEASSET_PPC_NEW_LOCATION_TITLE"),
							getString("MOBILEASSET_PPC_NEW_LOCATION"),
							3);
				}
			});

		} else {
			final String location = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_LOC");
			final String alertErrorMsg = Utils.constuctNotExistTitle(
					getActivity(), location);
			showDelayedDialog(new Runnable() {
				@Override
				public void run() {
					Utils.showOkAlertDialog(getFragmentManager(),
							DIALOG_LOCATION_NOT_EXIST,
							getString("MOBILEASSET_PPC_NOT_NEW_LOCATION"),
							alertErrorMsg);
				}
			});
		}
		Utils.requestFocus(locationPinView);
	}

	@Override
	public void onPinViewTextChanged(EditTextPinView pinView, String text) {
		// Resetting dialogShown lets checkSite warn again for the new text; empty or blank text
		// changes nothing else.
		if (pinView.getId() == R.id.site_pin_view) {
			dialogShown = false;
			if (text != null && !text.trim().equals("")) {
				boolean found = DBHandler.getInstance().doesSiteExist(
						sitePinView.getValue(), userSiteIds,
						userHasAllSiteAccess);
				Logger.debug(TAG, "found: " + found);
				if (found) {
					locationPinView.setEnable(true);
					// The site id for the tag is fetched by the raw text, while existence was
					// checked using sitePinView.getValue().
					Site site = DBHandler.getInstance().getSite(text);
					sitePinView.setTag(R.id.db_value,
							Integer.toString(site.getSiteId()));
				} else {
					// An unpinned location is blanked first; clearField is called either way, and
					// clearing the site tag makes checkLocation skip its check.
					boolean isLocationPinViewHasData = locationPinView
							.isPinned();
					if (!isLocationPinViewHasData) {
						locationPinView.setValue("");
					}
					locationPinView.clearField();
					locationPinView.setEnable(false);
					sitePinView.setTag(R.id.db_value, null);
				}
			}
		}
	}

	@Override
	public void onPinLookupClick(PinView pinView) {
		// A site lookup names the location view as nextFieldId; a location lookup needs a
		// non-empty site that exists by name and is limited to the tagged site_id when one is set.
		// handleLookup receives the finished event.
		int pinViewId = ((EditTextPinView) pinView).getId();
		LookupEvent lookupEvent = new LookupEvent();
		lookupEvent.lookupId = pinViewId;

		switch (pinViewId) {
		case R.id.site_pin_view: {
			int[] fieldIds = { sitePinView.getId() };
			lookupEvent.lookupFieldIds = fieldIds;
			lookupEvent.nextFieldId = locationPinView.getId();
			lookupEvent.searchTerm = sitePinView.getValue();
			break;
		}
		case R.id.location_pin_view: {
			// An empty site stops the lookup with a "pick a site" alert.
			if (sitePinView.getValue().equals("")) {
				showDelayedDialog(new Runnable() {
					@Override
					public void run() {
						Utils.showOkAlertDialog(getFragmentManager(),
								DIALOG_SITE,
								getString("MOBILEASSET_PPC_PICK_A_SITE"));
					}
				});
				return;
			}

			if (!DBHandler.getInstance().doesExist("sites",
					"site_name",
					sitePinView.getValue())) {
				showDelayedDialog(new Runnable() {
					@Override
					public void run() {
						Utils.showOkAlertDialog(getFragmentManager(), "",
								getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
					}
				});

				return;

			}
			int[] fieldIds = { locationPinView.getId() };
			lookupEvent.lookupFieldIds = fieldIds;
			// The location lookup sets nextFieldId to -1, unlike the site lookup, which points at
			// the location view.
			lookupEvent.nextFieldId = -1;
			lookupEvent.searchTerm = locationPinView.getValue();
			if (sitePinView.getTag(R.id.db_value) != null
					&& !sitePinView.getTag(R.id.db_value).equals("")) {
				String[] whereArgs = { sitePinView.getTag(R.id.db_value)
						.toString() };
				lookupEvent.whereCondition = "site_id=?";
				lookupEvent.whereArgs = whereArgs;
			}
			break;
		}
		default:
			return;
		}
		handleLookup(lookupEvent);
	}

	/**
	 * Checks the name only against the sites table, not against the user's site list that
	 * checkSite uses; an empty name fails with DIALOG_EMPTY_SITE and focus returns to the site
	 * view.
	 */
	private boolean isValidSite() {
		boolean isValid = true;
		String siteName = sitePinView.getValue().trim();
		if (!siteName.equals("")) {
			isValid = DBHandler.getInstance().doesExist("sites", "site_name",
					sitePinView.getValue().trim());

			if (!isValid) {
				showDelayedDialog(new Runnable() {
					@Override
					public void run() {
						Utils.showOkAlertDialog(getFragmentManager(),
								DIALOG_SITE,
								getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
					}
				});
				Utils.requestFocus(sitePinView);
			}
		} else {
			isValid = false;
			showDelayedDialog(new Runnable() {
				@Override
				public void run() {
					Utils.showOkAlertDialog(getFragmentManager(),
							DIALOG_EMPTY_SITE,
							getString("MOBILEASSET_PPC_SITE_BLANK"));
				}
			});
			Utils.requestFocus(sitePinView);
		}

		return isValid;
	}

	/**
	 * Resolves the site id from the site name, then requires the (site_id, location_code) pair to
	 * exist; a missing pair opens the new-location prompt, and an empty code fails with
	 * DIALOG_INVALID_LOCATION.
	 */
	private boolean isValidLocation() {
		boolean isValid = true;
		String locationCode = locationPinView.getValue().trim();
		if (!locationCode.equals("")) {
			String siteName = sitePinView.getValue();
			String siteId = DBHandler.getInstance().getDisplayValue("sites",
					"site_name", siteName, "site_id");
			String[] fieldList = { "site_id", "location_code" };
			String[] conditionList = { siteId,
					locationPinView.getValue().trim() };
			isValid = DBHandler.getInstance().doesExist("locations", fieldList,
					conditionList);
			if (!isValid) {
				showNewLocationAlert();
			}
		} else {
			isValid = false;
			showDelayedDialog(new Runnable() {
				@Override
				public void run() {
					Utils.showOkAlertDialog(getFragmentManager(),
							DIALOG_INVALID_LOCATION,
							getString("MOBILEASSET_PPC_INVALID_LOCATION"));
				}
			});
			Utils.requestFocus(locationPinView);
		}

		return isValid;
	}

	/**
	 * Only checks that both fields are non-empty; the future-date rule is applied by the pickers,
	 * not here.
	 */
	private boolean validDateAndTime() {
		boolean isValid = true;
		if (dateEditText.getText().toString().trim().equals("")
				|| timeEditText.getText().toString().trim().equals("")) {
			isValid = false;
			showDelayedDialog(new Runnable() {
				@Override
				public void run() {
					Utils.showOkAlertDialog(getFragmentManager(),
							DIALOG_INVALID_TIME,
							getString("MOBILEASSET_PPC_INVALID_DATETIME_SELECTION"));
				}
			});
		}
		return isValid;
	}

	/**
	 * Joins the two fields as "date time" and converts them from the device date-time format to
	 * the database format used as last_audit_date.
	 */
	private String getAuditDateTime() {
		String dbDateTime = null;
		String dateTime = dateEditText.getText().toString().trim() + " "
				+ timeEditText.getText().toString().trim();
		dbDateTime = Utils.parseDateTimeToDBFormat(dateTime, Utils.getDateTimeFormat(getActivity()));
		return dbDateTime;
	}

	/**
	 * Checks run in the order site, location, date/time and stop at the first failure, so one tap
	 * shows at most one of these alerts.
	 */
	private void validateAndFindAssets() {

		if (!isValidSite()) {
			return;
		}
		if (!isValidLocation()) {
			return;
		}
		if (!validDateAndTime()) {
			return;
		}
		Intent intent = new Intent(getActivity(), NewLookupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("LookupType", "assets");
		// The site and location ids are looked up again from the current text rather than taken
		// from the view tags.
		String siteId = DBHandler.getInstance().getDisplayValue("sites",
				"site_name", sitePinView.getValue(), "site_id");
		String locationId = DBHandler.getInstance().getLocationId(siteId,
				locationPinView.getValue().trim());
		bundle.putString("location_id",
				locationId);
		bundle.putString("location_code", locationPinView.getValue());
		bundle.putString("last_audit_date", getAuditDateTime());
		bundle.putBoolean("Grant", false);
		intent.putExtras(bundle);
		startActivityForResult(intent, 10);
	}

	@Override
	public Object getFragmentData(Object i) {
		return null;
	}

	@Override
	public void onDestroyView() {
		// The values are copied before super.onDestroyView so the views can still be read;
		// fillData restores them into the next view of the retained fragment.
		auditData = new AuditData();
		auditData.setLocationCode(locationPinView.getValue());
		auditData.setSiteName(sitePinView.getValue());
		auditData.setAuditDate(dateEditText.getText().toString().trim());
		auditData.setAuditTime(timeEditText.getText().toString().trim());
		super.onDestroyView();
	};

	/**
	 * In 12-hour mode the hour is shifted and suffixed: 0 becomes "12 AM", 9 stays "09 AM", 12
	 * stays "12 PM", and 15 becomes "03 PM", so 15:07 is shown as "03:07 PM". Otherwise timeSet
	 * stays null and the text is "15:07".
	 */
	private void updateTime(int hours, int mins) {
		Logger.debug(TAG, "hours: " + hours);
		Logger.debug(TAG, "mins: " + mins);
		String timeSet = null;
		if (Utils.getDeviceTimeFormat(getActivity()) == TIME_FORMAT_12HOURS) {
			timeSet = "PM";
			if (hours > 11) {
				if (hours > 12) {
					hours = hours - 12;
				}
			} else {
				timeSet = "AM";
			}
			if (timeSet.equals("AM") && hours == 0) {
				hours = 12;
			}
		}
		DecimalFormat f = new DecimalFormat("00");
		String time = f.format(hours) + ":" + f.format(mins);
		if(timeSet != null) {
			timeEditText.setText(time + " "+ timeSet);
		}else {
			timeEditText.setText(time);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focus arriving on the find button, for example by keyboard navigation, starts the search
		// as a click would.
		if (hasFocus) {
				if (view == findAssetButton) {
					findAssetButton.performClick();
				}

		}

	}

	@Override
	public void onEditTextFocusChange(EditTextPinView editTextPinView,
			boolean hasFocus) {
		// Leaving the site view checks the site; entering the location view checks the site again
		// so its tag is current, and leaving it checks the location.
		switch (editTextPinView.getId()) {
		case R.id.site_pin_view: {
			if (!hasFocus) {
				checkSite();
			}
			break;
		}
		case R.id.location_pin_view: {
			if (!hasFocus) {
				checkLocation();
			} else {
				checkSite();
			}
			break;
		}

		}
	}

	@SuppressWarnings("deprecation")
	private boolean checkSite() {
		boolean found = true;
		if (!sitePinView.getValue().trim().equals("")) {
			found = DBHandler.getInstance().doesSiteExist(
					sitePinView.getValue(), userSiteIds, userHasAllSiteAccess);
			Logger.debug(TAG, "Site found: " + found);
			if (!found) {
				if (!dialogShown) {
					dialogShown = true;
					showDelayedDialog(new Runnable() {
						@Override
						public void run() {
							Utils.showOkAlertDialog(getFragmentManager(),
									DIALOG_SITE,
									getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
						}
					});
					locationPinView.clearField();
					locationPinView.setEnable(false);
					Utils.requestFocus(sitePinView);

				}
			} else {
				// The tag gets the site id as returned by getDisplayValue, which the location
				// check and lookup then use.
				String assetSite = DBHandler.getInstance().getDisplayValue(
						"sites",
						"site_name",
						sitePinView.getValue(),
						"site_id");
				Log.d(TAG, "asset site =" + assetSite);
				sitePinView.setTag(R.id.db_value, assetSite);
				locationPinView.setEnable(true);
			}
		} else {
			locationPinView.clearField();
			locationPinView.setEnable(false);
		}
		return found;
	}

	private boolean checkLocation() {
		boolean found = true;
		String location = locationPinView.getValue();
		// The check is skipped, returning true, when the location is empty or no site id is
		// tagged.
		if (!location.equals("") && sitePinView.getTag(R.id.db_value) != null) {
			// check if location already exists or not.
			found = DBHandler.getInstance().doesExist(
					"locations",
					new String[] { "site_id",
							"location_code" },
					new String[] { sitePinView.getTag(R.id.db_value).toString(),
							locationPinView.getValue() });
			Logger.debug(TAG, "Location found: " + found);
			if (!found) {
				// dialogShown is shared with the site check, so after an unknown-site alert no
				// new-location prompt follows.
				if (dialogShown) {
					Logger.debug(TAG, "Location dialog is already showing");
				} else {
					if (!sitePinView.getValue().equals("")) {
						showNewLocationAlert();
					}
				}
			} else {
				// The location id is looked up by location_code alone, without the site id used in
				// the existence check above.
				String assetLocation = DBHandler.getInstance().getDisplayValue(
						"locations",
						"location_code", // FROM
						locationPinView.getValue(), // WHERE
						"location_id"); // GET
				Log.d(TAG, "asset location =" + assetLocation);
				locationPinView.setTag(R.id.db_value, assetLocation);
			}
		}
		return found;
	}

	@Override
	protected void handleLookupResult(LookupResultEvent lookupResult) {

		// A new site result clears the location before the base class applies the result.
		if (lookupResult.lookupId == sitePinView.getId()) {
			locationPinView.clearField();
		}
		super.handleLookupResult(lookupResult);
	}

	@Override
	public void focusPrimaryField() {
		// Focus and the soft keyboard both wait 500 ms before being applied to the site view.
		requestFocus(sitePinView, 500);
		showSoftKeyBoard(sitePinView, 500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			if (resultCode == getActivity().RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					String lookupType = bundle.getString("LookupType");

					Logger.debug(TAG, "lookupType: " + lookupType);
					// Only "locations" results fill the location view and its id tag; other
					// LookupType values are ignored here.
					if (lookupType.equals("locations")) {
						Logger.debug(TAG, "Location");
						String locationCode = bundle
								.getString("LocationCode");
						String locationId = bundle
								.getString("LocationId");
						locationPinView.setValue(locationCode);
						locationPinView.setTag(R.id.db_value, locationId);
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void checkFutureDateTime() {
		Logger.e(TAG,"checkFutureDateTime called");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, mYear);
		calendar.set(Calendar.MONTH, mMonth);
		calendar.set(Calendar.DAY_OF_MONTH, mDay);
		calendar.set(Calendar.HOUR_OF_DAY, mhour);
		calendar.set(Calendar.MINUTE, mMinute);
		Date chooseDateTime = calendar.getTime();
		Logger.e(TAG,"chooseDateTime: "+chooseDateTime.getTime());
		long currentTime = System.currentTimeMillis();
		Logger.e(TAG,"currentTime: "+currentTime);
		// dialogShowing blocks further warnings until the positive action of
		// DIALOG_FUTURE_DATE_ERROR resets it.
		if(!dialogShowing && chooseDateTime.getTime() > currentTime){
			dialogShowing = true;
			showDelayedDialog(new Runnable() {
				@Override
				public void run() {
					Utils.showOkAlertDialog(getFragmentManager(),
							DIALOG_FUTURE_DATE_ERROR,
							getString("FUTURE_FUND_AUDIT_DATE_ERROR"),
							getString("FUTURE_FUND_AUDIT_DATE_ERROR_TITLE"));
				}
			});
		}
	}
	/**
	 * Set when the future-date warning is queued and cleared in handlePositiveAction.
	 */
	private boolean dialogShowing = false;
	private final static String DIALOG_FUTURE_DATE_ERROR = "FutureDateError";
	private  static final String DIALOG_LOCATION_NOT_EXIST = "location_not_exist_dialog";
	/**
	 * Set by checkSite when it shows the unknown-site alert, cleared on each site text change, and
	 * also read by checkLocation.
	 */
	private boolean dialogShown;
	/**
	 * True after the time picker's cancel button, reset to false before each show.
	 */
	private boolean ignoreTimeSet;

}
