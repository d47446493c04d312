/*
 * Shows a form for choosing a grant plus an audit date and time, and lists the locations that hold
 * the grant's assets, with an asset count for each. Typing or looking up a grant stores its id in
 * the pin view's tag, and changing the date or time rebuilds the list through displayList. Picking
 * one row enables the start button, which records a grant audit row if none exists and opens the
 * asset lookup screen. Because the instance is retained, onDestroyView saves the fields into
 * grantAuditData and fillData restores them when the view is rebuilt.
 */
package com.peltevio.mobileasset.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.GrantItemListAdapter;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.GrantAudit;
import com.peltevio.mobileasset.model.GrantAuditData;
import com.peltevio.mobileasset.model.GrantItem;
import com.peltevio.mobileasset.model.Grants;
import com.peltevio.mobileasset.model.Model;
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
import java.util.Locale;

/**
 * Acts as the click, focus, pin lookup and pin text listener for its own views. The date fields
 * mYear to mMinute hold the last picked or loaded values and are shared by both pickers and by
 * checkFutureDateTime.
 */
public class GrantAuditFragment extends FormFragment implements View.OnClickListener,
		PinView.PinLookupClickListener, EditTextPinView.PinTextChangeListener, OnClearData, View.OnFocusChangeListener {
	private static final String DIALOG_FUTURE_DATE_ERROR = "FutureDateError";
	private static final int TIME_FORMAT_12HOURS = 12;
	private EditTextPinView grantNamePinView;
	private EditText dateEditText, timeEditText;
	private ImageView auditTimeLookup;
	private Button startAuditBtn;
	private ListView grantItemListView;
	private GrantItemListAdapter grantItemListAdapter;
	private ArrayList<GrantItem> grantItemList = new ArrayList<>();
	private GrantAuditData grantAuditData;
	/**
	 * Only written inside the loop of grantStartAudit, where it holds the current row's selection
	 * state.
	 */
	private boolean isSelected;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhour;
	private int mMinute;
	/**
	 * Set by the time picker's cancel button so that the next onTimeSet call leaves the field
	 * unchanged; it is cleared again after each onTimeSet and before each show.
	 */
	private boolean ignoreTimeSet;
	/**
	 * Blocks a second future-date alert while one is open; handlePositiveAction clears it.
	 */
	private boolean dialogShowing = false;
	private static final String TAG = "GrantAuditFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so grantAuditData, across activity recreation. That lets the
		// snapshot made in onDestroyView reach fillData when the new view is built.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_grant_audit, container, false);
		grantNamePinView = (EditTextPinView) rootView.findViewById(R.id.grant_name_pin_view);
		dateEditText = (EditText) rootView.findViewById(R.id.date_editText);
		timeEditText = (EditText) rootView.findViewById(R.id.time_editText);
		startAuditBtn = (Button) rootView.findViewById(R.id.startAudit_button);
		auditTimeLookup = (ImageView) rootView.findViewById(R.id.audit_time_lookup);
		grantItemListView = (ListView) rootView.findViewById(R.id.grant_item_listView);
		grantNamePinView.setPinLookupClickListener(this);
		grantNamePinView.setPinTextChangeListener(this);
		startAuditBtn.setOnClickListener(this);
		auditTimeLookup.setOnClickListener(this);
		dateEditText.setOnClickListener(this);
		timeEditText.setOnClickListener(this);
		grantItemListAdapter = new GrantItemListAdapter(getActivity(), grantItemList);
		// The list sits inside a scrolling parent. Asking the parent not to intercept lets the
		// list scroll by itself, and returning false still passes the touch on to item clicks.
		grantItemListView.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		grantItemListView.setAdapter(grantItemListAdapter);
		grantItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startAuditBtn.setEnabled(true);
				GrantItem currentItem = grantItemList.get(position);
				int i;
				for (i = 0; i < grantItemList.size(); i++) {
					if (i != position) {
						grantItemList.get(i).setSelected(false);
						grantItemListAdapter.notifyDataSetChanged();
					} else {
						currentItem.setSelected(true);
						grantItemListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Stays disabled until a row is tapped or a restored row is already selected.
		startAuditBtn.setEnabled(false);
		startAuditBtn.setOnFocusChangeListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list each time the fragment resumes. It does nothing until a grant id is in
		// the pin view's tag and the grant name is not blank.
		displayList();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs fillData 200 ms after the view is created rather than at once, so it acts on a view
		// that has settled.
		android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				fillData();
			}
		}, 200);
	}

	private void fillData() {
		// Non-null only after onDestroyView has run on a retained instance. In that case the saved
		// date, time and rows are restored, and the start button is re-enabled if any restored row
		// is selected. Otherwise the fields start at the current date and time.
		if (grantAuditData != null) {
			dateEditText.setText(grantAuditData.getDate());
			timeEditText.setText(grantAuditData.getTime());
			grantItemList = grantAuditData.getGrantItemList();
			grantItemListAdapter.updateListView(grantItemList);
			for (GrantItem item : grantItemList) {
				if (item.isSelected()) {
					startAuditBtn.setEnabled(true);
				}
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			setAuditDate(calendar);
		}
	}

	@Override
	public void clearScreen() {
		grantNamePinView.clearField();
		dateEditText.setText("");
		timeEditText.setText("");
		grantItemList.clear();
		startAuditBtn.setEnabled(false);
	}

	@Override
	public Object getFragmentData(Object options) {
		return null;
	}

	@Override
	public void onDestroyView() {
		// Saves the visible state before the views go away, so fillData can put it back when the
		// view is created again.
		grantAuditData = new GrantAuditData();
		grantAuditData.setDate(dateEditText.getText().toString().trim());
		grantAuditData.setTime(timeEditText.getText().toString().trim());
		grantAuditData.setGrantItemList(grantItemList);
		super.onDestroyView();
	}

	/**
	 * Fills both the date and time fields from a calendar. The date is first built as
	 * day/month/year, with one added because Calendar.MONTH counts from zero. It is then parsed
	 * with dd/MM/yyyy and formatted in the device's date pattern. If parsing fails, the date field
	 * is left as it was.
	 */
	private void setAuditDate(Calendar calendar) {
		if (calendar != null) {
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			mhour = calendar.get(Calendar.HOUR_OF_DAY);
			mMinute = calendar.get(Calendar.MINUTE);
			updateTime(mhour, mMinute);
			String selectedDate = mDay + "/" + (mMonth + 1) + "/" + mYear;
			SimpleDateFormat sdfUs = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat sdfDevice = new SimpleDateFormat(Utils.getDeviceDatePattern(getActivity()));
			try {
				java.util.Date selectedUsDate = sdfUs.parse(selectedDate);
				String deviceDateString = sdfDevice.format(selectedUsDate);
				dateEditText.setText(deviceDateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes a time in the device's time format. With the 12-hour format, 13:05 becomes 01:05 PM,
	 * 12:30 stays 12:30 PM, and 0:15 becomes 12:15 AM. Otherwise the result is the two-digit
	 * 24-hour form such as 13:05.
	 */
	private void updateTime(int hours, int mins) {
		Logger.debug(TAG, "hours: " + hours);
		Logger.debug(TAG, "mins: " + mins);

		String timeSet = null;
		int incomingTimeFormat = Utils.getDeviceTimeFormat(getActivity());
		if (incomingTimeFormat == TIME_FORMAT_12HOURS) {
			timeSet = "PM";
			if (hours > 11) {
				// setting AM or PM
				if (hours > TIME_FORMAT_12HOURS)
					hours -= TIME_FORMAT_12HOURS;
			} else {
				timeSet = "AM";
			}
			if (timeSet.equals("AM") && hours == 0) {
				hours = TIME_FORMAT_12HOURS;
			}
		}
		DecimalFormat df = new DecimalFormat("00");
		String time = df.format(hours) + ":" + df.format(mins);

		if (timeSet != null) {
			timeEditText.setText(time + " " + timeSet);
		} else {
			timeEditText.setText(time);
		}
	}

	@Override
	public void onPinLookupClick(PinView view) {
		int pinViewResId = ((EditTextPinView) view).getId();
		LookupEvent lookupEvent = new LookupEvent();
		lookupEvent.lookupId = pinViewResId;
		// Only the grant field gets search fields and a search term. Any other pin view sends the
		// event with just its id.
		if (pinViewResId == R.id.grant_name_pin_view) {
			lookupEvent.lookupFieldIds = new int[]{grantNamePinView.getId()};
			lookupEvent.nextFieldId = -1;
			lookupEvent.searchTerm = grantNamePinView.getValue();
		}
		handleLookup(lookupEvent);
	}

	@Override
	protected void handleLookupResult(LookupResultEvent event) {
		int pinViewResId = event.lookupId;
		switch (pinViewResId) {
			case R.id.grant_name_pin_view:
				Grants grants = new Grants();
				grants.setDictionary(event.lookupResult);
				grantNamePinView.setTag(grants.getGrantId());
				break;
			case R.id.audit_time_lookup:
				GrantAudit grantAudit = new GrantAudit();
				grantAudit.setDictionary(event.lookupResult);
				try {
					// Audit dates come back as yyyy-MM-dd HH:mm:ss. They are parsed with the US
					// locale so the result does not depend on the device locale. On a parse error
					// the fields and list stay as they were.
					Date lastAuditDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(grantAudit.getAuditDate());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(lastAuditDate);
					setAuditDate(calendar);
					// Rebuilds the rows only when the typed grant name matches a stored grant.
					// Otherwise an empty list is shown for the new time.
					boolean grantExist = DBHandler.getInstance().doesExist("grants", "name", grantNamePinView.getValue());
					if (grantExist) {
						displayList();
					} else {
						grantItemListAdapter.updateListView(new ArrayList<GrantItem>());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
		}
		super.handleLookupResult(event);
	}

	/**
	 * Builds one row per distinct location of the grant's assets as of the chosen date and time.
	 * The asset ids are joined into a comma list and queried twice: once for every asset's
	 * location and once for the distinct locations. Each row's count is how often its location
	 * appears in the full list, so locations 4, 4 and 7 give rows counting 2 and 1. The location
	 * "0" is skipped.
	 */
	private void displayList() {
		ArrayList<Integer> assetIds;
		ArrayList<String> list, distinctLocationList;
		assetIds = new ArrayList<>();
		list = new ArrayList<>();
		String date = getAuditDateTime();
		if (grantNamePinView.getTag() != null && !grantNamePinView.getValue().equals("")) {
			list = new ArrayList<>();
			assetIds = DBHandler.getInstance().getAssetIdList(Integer.parseInt(grantNamePinView.getTag().toString()));
			String ids = TextUtils.join(", ", assetIds);
			list = DBHandler.getInstance().getLocationIdByAssetIds(ids, date, false);
			distinctLocationList = DBHandler.getInstance().getLocationIdByAssetIds(ids, date, true);
			GrantItem item;
			// A fresh list replaces the old one, so earlier selections are dropped, which is why
			// the start button is disabled again below.
			grantItemList = new ArrayList<>();
			for (String distinctLocation : distinctLocationList) {
				if (!distinctLocation.equals("0")) {
					String locationCode = DBHandler.getInstance().getLocationCode(distinctLocation);
					String siteName = DBHandler.getInstance().getSiteNameByLocation(distinctLocation);
					item = new GrantItem();
					item.setLocationCode(locationCode);
					item.setSiteName(siteName);
					int counter = 0;
					for (String finalLocation : list) {
						if (finalLocation.equals(distinctLocation)) {
							counter++;
							item.setCount(counter);

						}
					}
					if (!grantItemList.contains(item)) {
						grantItemList.add(item);
					}

				}
			}
			grantItemListAdapter.updateListView(grantItemList);
			startAuditBtn.setEnabled(false);

		}
	}

	/**
	 * Joins the visible date and time, then converts them from the device's date and time format
	 * into the database format used by the location and asset queries.
	 */
	private String getAuditDateTime() {
		return Utils.parseDateTimeToDBFormat(dateEditText.getText().toString().trim() + " "
						+ timeEditText.getText().toString().trim(),
				Utils.getDateTimeFormat(getActivity()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.startAudit_button:
				grantStartAudit();
				break;

			case R.id.date_editText:
				final Calendar calendar = Calendar.getInstance();
				// Starts the date picker at today when the field is empty. Otherwise it parses the
				// field with the device pattern; if that fails, the values from the last pick are
				// kept.
				if (dateEditText.getText().toString().trim().equals("")) {
					if (calendar != null) {
						mYear = calendar.get(Calendar.YEAR);
						mMonth = calendar.get(Calendar.MONTH);
						mDay = calendar.get(Calendar.DAY_OF_MONTH);
					}
				} else {
					String givenDateString = dateEditText.getText().toString().trim();
					String deviceDatePattern = Utils.getDeviceDatePattern(getActivity());
					SimpleDateFormat sdf = new SimpleDateFormat(deviceDatePattern);
					Logger.debug(TAG, "Date = " + givenDateString);
					try {
						calendar.setTime(sdf.parse(givenDateString));
						mYear = calendar.get(Calendar.YEAR);
						mMonth = calendar.get(Calendar.MONTH);
						mDay = calendar.get(Calendar.DAY_OF_MONTH);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Turns the picked date back into device format the same way setAuditDate
						// does. It then warns if the date is in the future and refreshes the rows
						// for the new date.
						String dateString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						try {
							java.util.Date givenDate = sdf.parse(dateString);
							SimpleDateFormat deviceDate = new SimpleDateFormat(Utils.getDeviceDatePattern(getActivity()));
							String deviceDateString = deviceDate.format(givenDate);
							dateEditText.setText(deviceDateString);
							checkFutureDateTime();
							boolean grantExist = DBHandler.getInstance().doesExist("grants", "name", grantNamePinView.getValue());
							if (grantExist) {
								displayList();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				}, mYear, mMonth, mDay);
				datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString("CANCEL_BUTTON"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
						}
					}
				});
				datePickerDialog.show();
				break;

			case R.id.time_editText:
				final Calendar times = Calendar.getInstance();
				if (timeEditText.getText().toString().trim().equals("")) {
					if (times != null) {
						mhour = times.get(Calendar.HOUR_OF_DAY);
						mMinute = times.get(Calendar.MINUTE);

					}
				} else {
					String timeText = timeEditText.getText().toString().trim();
					String timeFormat = " ";
					// Reads the field back with the same pattern updateTime used to write it, h:mm
					// a or HH:mm, so the picker opens at the shown time.
					if (Utils.getDeviceTimeFormat(getActivity()) == TIME_FORMAT_12HOURS) {
						timeFormat = "h:mm a";
					} else {
						timeFormat = "HH:mm";
					}
					SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTime(sdf.parse(timeText));
						mhour = cal.get(Calendar.HOUR_OF_DAY);
						mMinute = cal.get(Calendar.MINUTE);

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Skips the update after a cancel, then clears the flag so the next real
						// pick is applied.
						if (!ignoreTimeSet) {
							updateTime(hourOfDay, minute);
							mhour = hourOfDay;
							mMinute = minute;
							checkFutureDateTime();
							boolean grantExist = DBHandler.getInstance().doesExist("grants", "name", grantNamePinView.getValue());
							if (grantExist) {
								displayList();
							}
						}
						ignoreTimeSet = false;
					}
				}, mhour, mMinute, false);
				timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString("CANCEL_BUTTON"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							ignoreTimeSet = true;
							dialog.dismiss();

						}
					}
				});
				// Not cancelable, so the picker can only close through its buttons, and a cancel
				// always sets ignoreTimeSet.
				timePickerDialog.setCancelable(false);
				ignoreTimeSet = false;
				timePickerDialog.show();
				break;
			case R.id.audit_time_lookup:
				LookupEvent lookupEvent = new LookupEvent();
				// Asks for past audits filtered by grant_id. With no grant in the tag, the
				// argument array is empty.
				lookupEvent.lookupFieldIds = new int[0];
				lookupEvent.lookupId = auditTimeLookup.getId();
				lookupEvent.nextFieldId = -1;
				Object selectedGrantId = grantNamePinView.getTag();
				String whereCondition = "grant_id=?";
				String[] whereArgs = selectedGrantId != null ? new String[]{selectedGrantId.toString()} : new String[0];
				lookupEvent.whereCondition = whereCondition;
				lookupEvent.whereArgs = whereArgs;
				handleLookup(lookupEvent);
				break;
		}
	}

	@Override
	public void onPinViewTextChanged(EditTextPinView view, String text) {
		if (view.getId() == R.id.grant_name_pin_view) {
			// Checks each edit against stored grant names. A match stores its grant_id in the tag
			// and rebuilds the rows. Anything else clears the tag, the rows and the start button.
			boolean grantExist = DBHandler.getInstance().doesExist("grants", "name", text.trim());
			if (grantExist) {
				String key = DBHandler.getInstance().getDisplayValue("grants", "name", grantNamePinView.getValue(), "grant_id");
				grantNamePinView.setTag(key);
				displayList();
			} else {
				grantNamePinView.setTag(null);
				grantItemList = new ArrayList<>();
				grantItemListAdapter.updateListView(grantItemList);
				startAuditBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Uses the selected row to find the site id and then the location id, and takes the audit
	 * timestamp from the date and time fields. The row is deselected and the button disabled so
	 * the same click cannot start twice. Assets for the grant at that location and time are stored
	 * in the shared Model list, and the lookup screen is started with request code 10 and the
	 * location, date and grant id in its extras.
	 */
	private void grantStartAudit() {
		ArrayList<Asset> assets = new ArrayList<>();
		Intent intent = new Intent(getActivity(), NewLookupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("LookupType", "assets");
		GrantItem item;
		String location = null;
		String siteName;
		String lastAuditDate = null;
		String locationId = null;
		String siteID;
		for (int i = 0; i < grantItemList.size(); i++) {
			isSelected = grantItemList.get(i).isSelected();
			if (isSelected) {
				item = grantItemList.get(i);
				location = item.getLocationCode();
				siteName = item.getSiteName();
				siteID = DBHandler.getInstance().getDisplayValue("sites", "site_name", siteName, "site_id");
				locationId = DBHandler.getInstance().getLocationId(siteID, location);
				lastAuditDate = getAuditDateTime();
				grantItemList.get(i).setSelected(false);
				grantItemListAdapter.notifyDataSetChanged();
				startAuditBtn.setEnabled(false);
			}
		}
		String grantId = DBHandler.getInstance().getDisplayValue("grants", "name", grantNamePinView.getValue(), "grant_id");
		//now insert the grant audit in grant_audit table
		validateAndInsertGrant(grantId, lastAuditDate);
		// Reads the grant id from the tag, so a grant must have been matched or looked up before
		// the audit starts.
		ArrayList<Integer> listOfAssetId = DBHandler.getInstance().getAssetIdList(Integer.parseInt(grantNamePinView.getTag().toString()));
		String ids = TextUtils.join(", ", listOfAssetId);
		assets = DBHandler.getInstance().getAssetForGrants(ids, lastAuditDate, locationId);
		Model.getInstance().setGrantAssetList(assets);
		bundle.putString("location_id", locationId);
		bundle.putString("location_code", location);
		bundle.putString("last_audit_date", lastAuditDate);
		bundle.putBoolean("Grant", true);
		bundle.putInt("GrantID", Integer.parseInt(grantId));

		intent.putExtras(bundle);
		startActivityForResult(intent, 10);
	}

	/*
	 * Check whether grant exist or not and then insert the grant audit in grant_audit
	 * */
	private void validateAndInsertGrant(String grantId, String date) {

		// Inserts a new audit with sync status 1 only when the lookup for this grant and date
		// returns zero or less. Repeated starts for the same date therefore do not add duplicate
		// rows.
		int grantAudit = DBHandler.getInstance().getGrantAudit(grantId, date);
		if (grantAudit <= 0) {
			GrantAudit audit = new GrantAudit();
			audit.setGrantId(Integer.parseInt(grantId));
			audit.setAuditDate(date);
			audit.setSyncStatus(1);
			DBHandler.getInstance().insertGrantAudit(audit);
		} else {
			return;
		}
	}

	@Override
	public void clearData(int noun) {
		// Empties the shared asset list that grantStartAudit filled for the lookup screen.
		Model.getInstance().getGrantAssetList().clear();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus on the start button counts as pressing it.
		if (hasFocus) {
			if (v == startAuditBtn) {
				startAuditBtn.performClick();
			}
		}
	}

	@Override
	public void focusPrimaryField() {
		requestFocus(grantNamePinView, 500);
		showSoftKeyBoard(grantNamePinView, (long) 500);
	}

	/**
	 * Builds a timestamp from the stored date and time fields; seconds come from the current time.
	 * If it is later than now and no alert is already open, a delayed OK alert is shown.
	 */
	private void checkFutureDateTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DAY_OF_MONTH, mDay);
		cal.set(Calendar.HOUR_OF_DAY, mhour);
		cal.set(Calendar.MINUTE, mMinute);
		Date date = cal.getTime();
		Logger.e(TAG, "chooseDateTime: " + date.getTime());
		Logger.e(TAG, "currentTime: " + System.currentTimeMillis());
		if (!dialogShowing) {
			if (date.getTime() > System.currentTimeMillis()) {
				dialogShowing = true;
				showDelayedDialog(new Runnable() {
					@Override
					public void run() {
						Utils.showOkAlertDialog(getFragmentManager(), DIALOG_FUTURE_DATE_ERROR, getString("FUTURE_FUND_AUDIT_DATE_ERROR"), getString("FUTURE_FUND_AUDIT_DATE_ERROR_TITLE"));
					}
				});
			}
		}
	}

	@Override
	public void handlePositiveAction(String dialogTag, DialogInterface target) {
		super.handlePositiveAction(dialogTag, target);
		// Pressing OK on the future-date alert allows the next future pick to warn again.
		if (dialogTag.equals(DIALOG_FUTURE_DATE_ERROR)) {
			dialogShowing = false;
		}
	}

	@Override
	public String[] getDialogIds() {
		// Registers the future-date alert tag so the base form routes its button presses back to
		// handlePositiveAction.
		return new String[]{DIALOG_FUTURE_DATE_ERROR};
	}
}
