/*
 * Runs a maintenance entry form for one asset. The user picks an asset tag, a schedule, a
 * condition, completion and date, notes, and optional pictures. Submit validates the tag and
 * notes, then writes a note, a maintenance transaction and each picture inside one database
 * transaction; on success it clears the form and starts an upload and sync check. Form values live
 * in maintData, which survives view and fragment recreation through onDestroyView and the
 * saved-state bundle. The picture list lives in a holder kept in the FragmentUtils singleton, and
 * the inner EventBus refreshes the picture count when a picture event arrives.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.eventbus.AssetPictureUpdatedEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.eventbus.PictureUpdateEvent;
import com.peltevio.mobileasset.eventbus.VirtualKeyboardEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.AssetPicture;
import com.peltevio.mobileasset.model.Condition;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.MaintData;
import com.peltevio.mobileasset.model.MaintenanceType;
import com.peltevio.mobileasset.model.Note;
import com.peltevio.mobileasset.model.Schedule;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.CheckBoxPinView;
import com.peltevio.mobileasset.view.DatePickerPinView;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;
import com.peltevio.mobileasset.view.SpinnerPinView;

import java.sql.SQLTransactionRollbackException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Acts as its own listener for buttons, pin lookups, asset tag text changes and focus changes, so
 * each callback below checks which view fired.
 */
public class MaintenanceFragment extends FormFragment implements View.OnClickListener,
		PinView.PinLookupClickListener, EditTextPinView.PinTextChangeListener,
		EditTextPinView.EditTextFocusChangeListener , View.OnFocusChangeListener {
	private static final String TAG = MaintenanceFragment.class.getSimpleName();
	private static final String KEY_MAINT_DATA = "maint_data";
	private static final String KEY_SCHEDULE_POSITION = "schedulePosition";
	private static final String NOTES_SEPARATOR = "---";
	private static final String KEY_CONDITION_POSITION = "conditionPosition";
	private static final String DLG_ASSET_TAG_EMPTY = "asset_tag_empty_dialog";
	private static final String DLG_INVALID_ASSET_TAG = "invalid_asset_tag_dialog";
	private static final String DLG_NOTE_EMPTY = "note_empty_dialog";
	/**
	 * Filled in onViewCreated in the same order as the condition spinner entries, so a spinner
	 * position indexes this list directly at submit.
	 */
	static ArrayList<Condition> conditionsList;
	

	private static final int REQCODE_NOTES_LOOKUP = 1;
	private EditTextPinView assetTagPinView;
	private EditTextPinView assetDescriptionPinView;
	private SpinnerPinView schedulePinView;
	private CheckBoxPinView completedPinView;
	private EditTextPinView notesPinView;
	private SpinnerPinView conditionPinView;
	private Button pictureBtn, submitBtn;
	private DatePickerPinView completedOnPinView;
	/**
	 * Index into the schedule spinner; after an asset is set, 0 is the unscheduled entry and later
	 * positions map to maintData's schedule ids shifted by one.
	 */
	private int schedulePosition;
	private int conditionPosition;

	private TextView pictureCountText;
	private EventBus eventBus;
	MaintData maintData;
	/**
	 * Its AssetData holds the pending pictures; the same instance is stored in FragmentUtils, so
	 * the list is cleared in place rather than replaced.
	 */
	private MaintPictureAssetUpdaterCompliant pictureAssetUpdaterCompliant;
	private ArrayList<Integer> userSiteIds;
	private boolean userHasAllSiteAccess;

	class EventBus {
		@Subscribe
		public void onKeyboardPopup(VirtualKeyboardEvent ev) {

		}

		@Subscribe
		public void onAssetPictureUpdatedEvent(AssetPictureUpdatedEvent event) {
			updatePictureCount();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is non-null only when the system recreates the fragment, and then the
		// else branch restores maintData and both spinner positions from the bundle written in
		// onSaveInstanceState.
		setRetainInstance(true);
		boolean loadState = (savedInstanceState != null);
		eventBus = new EventBus();
		// Paired with the unregister call in onDestroy, so events reach this fragment only between
		// those two calls.
		BusProvider.getBusInstance().register(eventBus);

		DBHandler dbHandler = DBHandler.getInstance();
		userSiteIds = dbHandler.getUserSiteIds();
		userHasAllSiteAccess = dbHandler.hasUserAllSiteAccess(userSiteIds);

		if (!loadState) {
			maintData = new MaintData();
			pictureAssetUpdaterCompliant = new MaintPictureAssetUpdaterCompliant();
			FragmentUtils.getInstance().setMaintPictureUpdaterCompliant(
					pictureAssetUpdaterCompliant);
		} else {
			maintData =  (MaintData) savedInstanceState
					.getSerializable(KEY_MAINT_DATA);
			schedulePosition = savedInstanceState.getInt(KEY_SCHEDULE_POSITION);
			conditionPosition = savedInstanceState.getInt(KEY_CONDITION_POSITION);

			// The picture holder is not in the bundle; it is taken back from FragmentUtils, and a
			// fresh empty one is created and stored if none is there.
			pictureAssetUpdaterCompliant = (MaintPictureAssetUpdaterCompliant) FragmentUtils
					.getInstance().getMaintPictureUpdaterCompliant();
			if (maintData == null) {
				maintData = new MaintData();
			}
			if (pictureAssetUpdaterCompliant == null) {
				pictureAssetUpdaterCompliant = new MaintPictureAssetUpdaterCompliant();
				FragmentUtils.getInstance().setMaintPictureUpdaterCompliant(
						pictureAssetUpdaterCompliant);
			}
		}
	}

	@Override
	public String[] getDialogIds() {
		return new String[] { DLG_ASSET_TAG_EMPTY, DLG_INVALID_ASSET_TAG,
				DLG_NOTE_EMPTY };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_maintenance, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		assetTagPinView = (EditTextPinView) view
				.findViewById(R.id.asset_tag_pin_view);
		assetDescriptionPinView = (EditTextPinView) view
				.findViewById(R.id.asset_description_pin_view);
		schedulePinView = (SpinnerPinView) view
				.findViewById(R.id.schedule_spinner_pin_view);
		completedPinView = (CheckBoxPinView) view
				.findViewById(R.id.completed_chbx_pinview);
		completedOnPinView = (DatePickerPinView) view
				.findViewById(R.id.completed_on_date_picker);
		conditionPinView = (SpinnerPinView) view
				.findViewById(R.id.condition_spinner_pin_view);
		notesPinView = (EditTextPinView) view.findViewById(R.id.notes_pin_view);
		pictureBtn = (Button) view.findViewById(R.id.picture_button);
		submitBtn = (Button) view.findViewById(R.id.submit_button);
		pictureCountText = (TextView) view.findViewById(R.id.picture_count_text);

		// Only these three fields have lookup buttons wired up; onPinLookupClick dispatches on
		// their view ids.
		PinView[] pinViews = new PinView[] { assetTagPinView, schedulePinView,
				notesPinView };
		for (int i = 0; i < pinViews.length; i++) {
			pinViews[i].setPinLookupClickListener(this);
		}

		// Leaving the asset tag field runs onEditTextFocusChange, which validates the tag and
		// fills the asset fields.
		assetTagPinView.setEditTextFocusChangeListener(this);
		conditionsList = DBHandler.getInstance().getConditions();
		ArrayList<String> list = new ArrayList<String>();
		// Descriptions are added in list order, which keeps spinner position i matched to
		// conditionsList.get(i).
		for(int i = 0;i<conditionsList.size();i++)
		{
			list.add(conditionsList.get(i).getConditinDescription());
		}
		conditionPinView.setEntries(list);
		conditionPinView
				.setSpinnerListener(new SpinnerPinView.SpinnerItemSelectionListener() {
					@Override
					public void onSpinnerItemSelected(
							AdapterView<?> parent, View view, int position, long id) {
						conditionPosition = position;
					}
				});
		schedulePinView.setEntries(maintData.getMaintDescriptions());
		schedulePinView
				.setSpinnerListener(new SpinnerPinView.SpinnerItemSelectionListener() {
					@Override
					public void onSpinnerItemSelected(
							AdapterView<?> parent, View view, int position, long id) {
						// Position 0 is the unscheduled maintenance entry,
						// which has no schedule id
						schedulePosition = position;
						maintData.setSchedule(schedulePinView
								.getSpinnerAdapter().getItem(position)
								.toString());
						// scheduleIds has no entry for the unscheduled row, so position p uses
						// index p - 1; for example position 2 picks scheduleIds.get(1).
						if (position != 0) {
							maintData.setScheduleId(maintData
									.getScheduleIds().get(position - 1));
						} else {
							maintData.setScheduleId(-1);
						}

					}
				});
		assetDescriptionPinView.setEnable(false);
		Logger.debug(TAG, "schedule position=" + schedulePosition);
		// Reapplies the restored selections, which are 0 on a fresh form.
		conditionPinView.setSelection(conditionPosition);
		schedulePinView.setSelection(schedulePosition);
		submitBtn.setOnClickListener(this);
		pictureBtn.setOnClickListener(this);
		submitBtn.setOnFocusChangeListener(this);
		pictureBtn.setOnFocusChangeListener(this);
		updatePictureCount();
		
		// The asset tag and description from maintData are written 200 ms later, after the rest of
		// this setup has run.
		getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				fillData();
			}
		},200);
		
		// A non-zero "AssetDetailId" argument preloads that asset and moves focus to the schedule
		// field; the return skips super.onViewCreated whenever the id is non-zero, even if no
		// asset is found.
		if (getArguments() != null) {
			int assetId = getArguments().getInt("AssetDetailId");
			if (assetId != 0) {
				Asset asset = DBHandler.getInstance().getAsset(assetId);
				if (asset != null) {
					setAssetDataAndUpdateFields(asset);
					super.setFocusPrimaryField(false);
					schedulePinView.requestFocus();
				}
				return;
			}
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void fillData() {
		// The text listener is detached while the saved tag is written, so onPinViewTextChanged
		// does not rerun the asset lookup for a value set in code.
		assetTagPinView.setPinTextChangeListener(null);
		assetTagPinView.setValue(maintData.getAssetTag());
		assetDescriptionPinView.setValue(maintData.getAssetDescritption());
		assetTagPinView.setPinTextChangeListener(this);
	}
	
	@Override
	public void onDestroyView() {
		// Copies the on-screen values into maintData before the views go, so the next
		// onViewCreated and onSaveInstanceState see them.
		maintData.setAssetTag(assetTagPinView.getValue());
		maintData.setAssetDescritption(assetDescriptionPinView.getValue());
		maintData.setCompletedOn(completedOnPinView.getDate());
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_MAINT_DATA, maintData);
		outState.putInt(KEY_SCHEDULE_POSITION, schedulePosition);
		outState.putInt(KEY_CONDITION_POSITION, conditionPosition);
	}

	@Override
	public void clearScreen() {
		// The shared picture list is emptied in place so the holder in FragmentUtils sees the same
		// cleared list; the schedule spinner is refilled from the new MaintData's descriptions.
		maintData = new MaintData();
		pictureAssetUpdaterCompliant.assetData.getAssetPictures().clear();
		PinView[] pinViews = new PinView[] { assetTagPinView,
				assetDescriptionPinView, completedPinView, conditionPinView,
				notesPinView };
		for (int i = 0; i < pinViews.length; i++) {
			pinViews[i].clearField();
		}
		schedulePinView.setEntries(maintData.getMaintDescriptions());
		schedulePosition = 0;
		// A pinned completed-on date keeps its value across submissions; otherwise it returns to
		// its default.
		if (!completedOnPinView.isPinned()) {
			completedOnPinView.setDefaultValue();
		}
		updatePictureCount();
		assetTagPinView.requestFocus();
	}

	@Override
	public void handlePositiveAction(String dialogId, DialogInterface dialog) {
		// Each dialog's OK returns focus to the field that failed validation.
		if (DLG_ASSET_TAG_EMPTY.equals(dialogId)) {
			assetTagPinView.requestFocus();
		} else if (DLG_INVALID_ASSET_TAG.equals(dialogId)) {
			assetTagPinView.requestFocus();
		} else if (DLG_NOTE_EMPTY.equals(dialogId)) {
			notesPinView.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		Logger.debug("click", "working");
		if (v == pictureBtn) {
			Utils.closeSoftKeyboard(getActivity(), pictureBtn.getWindowToken());
			
			// Leave the asset tag field without triggering its validation
			assetTagPinView.setEditTextFocusChangeListener(null);
			assetTagPinView.clearFocus();
			assetTagPinView.setEditTextFocusChangeListener(this);
			
			// On tablets the picture screen is reached through a PictureUpdateEvent on the bus
			// after 200 ms; on phones FragHolderActivity is started with framentId 8 and formType
			// "maint".
			if (getResources().getBoolean(R.bool.isTablet)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						BusProvider.getBusInstance().post(
								new PictureUpdateEvent());
					}
				}, 200);
			} else {
				Intent intent = new Intent(getActivity(),
						FragHolderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("framentId", 8);
				bundle.putString(
						"title",
						getString("MOBILEASSET_PPC_EDITASSET_PICTURE"));
				bundle.putString("formType", "maint");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v == submitBtn) {
			// Checks run in order: empty tag, tag not found among the user's sites, empty notes;
			// only the first failure shows a dialog, and any failure stops the submit.
			boolean valid = true;
			if (TextUtils.isEmpty(assetTagPinView.getValue())) {
				valid = false;
				final String message = getString("MOBILEASSET_PPC_EMPTY_ASSET");
				showDelayedDialog(new Runnable() {
					@Override
					public void run() {
						Utils.showOkAlertDialog(
								getFragmentManager(),
								DLG_ASSET_TAG_EMPTY,
								message);
					}
				});
			} else if (!isAssetTagValid()) {
				valid = false;
				displayInvalidAssetDialog();
			} else if (TextUtils.isEmpty(notesPinView.getValue())) {
				valid = false;
				final String message = getString("MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_NOTE");
				showDelayedDialog(new Runnable() {
					@Override
					public void run() {
						Utils.showOkAlertDialog(
								getFragmentManager(),
								DLG_NOTE_EMPTY,
								message);
					}
				});
			}

			if (!valid) {
				return;
			}
			// The picked date is shifted by the current hour, minute and second, converted through
			// Utils.getDurationInSeconds and scaled by 1000 to milliseconds.
			Calendar minCal = Calendar.getInstance();
			int hour = minCal.get(Calendar.HOUR_OF_DAY);
			int min = minCal.get(Calendar.MINUTE);
			int sec = minCal.get(Calendar.SECOND);
			long millisec = Utils.getDurationInSeconds(hour, min, sec) * 1000;
			maintData.setCompletedOn(completedOnPinView.getDate() + millisec);
			// The checkbox value is read as a string and counts as completed only when it equals
			// "true".
			boolean isComplted = completedPinView.getValue().equals("true");
			if (isComplted) {
				maintData.setCompleted(true);
			} else {
				maintData.setCompleted(false);
			}
			DBHandler dbHnadler = DBHandler.getInstance();
			DBHelper dbHelper = new DBHelper();
			boolean transactionStatus = false;
			ArrayList<AssetPicture> pictureList = pictureAssetUpdaterCompliant.assetData
					.getAssetPictures();
			Logger.d(TAG, "Maintenance Asset");
			try {
				
				// The note, maintenance transaction and pictures share one transaction; each
				// failure throws SQLTransactionRollbackException, which skips
				// setTransactionSuccessful, so endTransaction in finally closes it without marking
				// it successful.
				dbHelper.setMultipleTransaction(true);
				dbHelper.beginTransaction();
				Note note = dbHnadler.getNoteInstance(notesPinView.getValue(),
						"asset_transactions");
				transactionStatus = dbHnadler.insertNote(note, dbHelper);
				if (!transactionStatus) {
					Logger.w(TAG, "Note insertion failed");
					throw new SQLTransactionRollbackException(
							"Note insertion failed");
				} else {
					
					// The condition is read from the spinner at submit, not from the listener's
					// last value, and indexes conditionsList in the order the entries were built.
					conditionPosition = conditionPinView.getSpinnerSelection();
					Condition cond = conditionsList.get(conditionPosition);
					maintData.setConditionId(cond.getConditionId());
					maintData.setConditionalDesc(cond.getConditinDescription());
					// The note must be inserted first, because the maintenance row stores its
					// generated note id.
					maintData.setNoteId(note.getNoteId());
					// One random GUID ties the maintenance transaction to each picture inserted
					// below.
					String transGuid = UUID.randomUUID().toString();
					transactionStatus = dbHnadler.insertMaintTransaction(
							maintData, dbHelper, transGuid);
					
					if (!transactionStatus) {
						Logger.w(TAG, "Maint transaction insertion failed");
						throw new SQLTransactionRollbackException(
								"Maint transaction insertion failed");
					} else {
						int size = pictureList.size();
						// Set to true before the loop so that submitting with no pictures still
						// counts as success.
						transactionStatus = true;
						for (int i = 0; i < size; i++) {
							AssetPicture assetPicture = pictureList.get(i);
							assetPicture.setAssetId(maintData.getAssetId());
							assetPicture.setTransGuid(transGuid);
							transactionStatus = dbHnadler.insertAssetPicture(
									assetPicture, dbHelper);
							Logger.debug(TAG, "formType="
									+ assetPicture.getFormType());
							if (!transactionStatus) {
								Logger.w(TAG, "Asset picture insertion failed");
								throw new SQLTransactionRollbackException(
										"Asset picture insertion failed");
							}
						}
						dbHelper.setTransactionSuccessful();
					}
				}
			} catch (SQLTransactionRollbackException e) {
				Logger.e(TAG, e.getMessage());
				Logger.w(TAG, "", e);
			} finally {
				dbHelper.endTransaction();
				dbHelper.setMultipleTransaction(false);
			}
			// transactionStatus is true only if every insert succeeded; a failed submit keeps the
			// form filled so the user can retry.
			if (transactionStatus) {
				if (transactionStatus) {
					maintData = new MaintData();
					clearScreen();

					checkForUploadAndFullSync();
				}
			}
		}
	}

	@Override
	public void onPinLookupClick(PinView pinView) {
		// Handle lookup pin view click here
		LookupEvent event = null;
		// Notes open a lookup whose result comes back through onActivityResult with
		// REQCODE_NOTES_LOOKUP; the asset tag lookup searches on the current text and fills both
		// the tag and description fields; the schedule button opens a detail screen instead of
		// posting a lookup event.
		switch (pinView.getId()) {
		case (R.id.notes_pin_view): {
			DBHandler dbHandler = DBHandler.getInstance();
			dbHandler.getMaintenanceTypes(null, null).size();
			event = new LookupEvent();
			event.lookupId = R.id.notes_pin_view;
			event.reqCode = REQCODE_NOTES_LOOKUP;
		}
			break;
		case (R.id.asset_tag_pin_view): {
			event = new LookupEvent();
			event.lookupId = R.id.asset_tag_pin_view;
			event.lookupFieldIds = new int[] { assetTagPinView.getId(),
					assetDescriptionPinView.getId() };
			event.nextFieldId = -1;
			event.searchTerm = assetTagPinView.getValue();
		}
			break;
		case (R.id.schedule_spinner_pin_view): {
			// scheduleId is 0 only when no asset is set, as updateSchedules does; the unscheduled
			// value -1 is non-zero, so the screen still opens then.
			if (maintData.getScheduleId() != 0) {
				DBHandler dbHandler = DBHandler.getInstance();
				Schedule schedule = dbHandler.getSchedule(maintData
						.getScheduleId());
				Note note = null;
				if (schedule != null) {
					// Instructions come from the first note whose note_id is the schedule's note
					// id and whose table_name is "schedule".
					ArrayList<Note> notes = dbHandler.getNotes(new String[] {
							"note_id",
							"table_name" },
							new String[] {
									Integer.toString(schedule
											.getScheduleNoteId()),
									"schedule" });
					if (notes.size() > 0) {
						note = notes.get(0);
					}
				}
				Intent intent = new Intent(getActivity(),
						FragHolderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("framentId", 6);
				bundle.putString("assetTag",
						maintData.getAssetTag());
				bundle.putString("schedule",
						maintData.getSchedule());
				if (schedule != null) {
					bundle.putString("scheduleDate",
							schedule.getScheduleDate());
				}
				if (note != null) {
					bundle.putString("instructions",
							note.getNoteText());
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
			break;

		default:
			break;
		}

		if (event != null) {
			handleLookup(event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.v(TAG, "onActivityResult(): requestCode = " + requestCode
				+ ", resultCode = " + resultCode + ", data = " + data
				+ (data != null ? ", extras = " + data.getExtras() : ""));

		switch (requestCode) {
		case REQCODE_NOTES_LOOKUP:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Each returned string is parsed as an int and queried as a maintenance_id; each
				// match adds "short description --- note text", and entries are joined by
				// newlines, for example two picks give "A --- x\nB --- y".
				ArrayList<String> selectedItemPositions = data
						.getStringArrayListExtra("selectedItemPositions");
				int size = selectedItemPositions.size();
				StringBuffer strBuff = new StringBuffer();
				DBHandler dbHandler = DBHandler.getInstance();
				for (int i = 0; i < size; i++) {
					int selectedPos = Integer
							.parseInt(selectedItemPositions.get(i));

					MaintenanceType maintType = dbHandler.getMaintenanceTypes(
							new String[] { "maintenance_id" },
							new String[] { Integer.toString(selectedPos) })
							.get(0);
					Note note = dbHandler
							.getNotes(
									new String[] {
											"note_id",
											"table_name" },
									new String[] {
											Integer.toString(maintType
													.getMaintenanceNoteId()),
											"maintenance_types" })
							.get(0);
					if (i > 0) {
						strBuff.append("\n");
					}
					strBuff.append(maintType.getMainShortDescription()
							+ " --- " + note.getNoteText());
				}
				// A leading newline is added only when the notes field already has text, so
				// appended entries start on their own line.
				if (!TextUtils.isEmpty(notesPinView.getValue())) {
					strBuff.insert(0, "\n");
				}
				notesPinView.appendValue(strBuff.toString());
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void handleLookupResult(LookupResultEvent rs) {
		super.handleLookupResult(rs);
		// After the base class fills the fields, the asset id is parsed from the string stored
		// under the R.id.db_value tag of the asset tag view, and the schedule list is rebuilt for
		// that asset.
		if (rs.lookupId == R.id.asset_tag_pin_view) {
			maintData.setAssetId(Integer.parseInt(assetTagPinView
					.getTag(R.id.db_value).toString()));
			maintData.setAssetTag(assetTagPinView.getValue());
			maintData.setAssetDescritption(assetDescriptionPinView.getValue());
			updateSchedules();
		}
	}

	/**
	 * With an asset, entries become the unscheduled label followed by each schedule description,
	 * ids hold only the real schedule ids, and scheduleId is -1; without an asset both lists are
	 * empty and scheduleId is 0. For example schedules 11 and 12 give three entries and ids [11,
	 * 12].
	 */
	private void updateSchedules() {
		ArrayList<String> scheduleList = new ArrayList<String>();
		ArrayList<Integer> scheduleListId = new ArrayList<Integer>();
		int assetId = maintData.getAssetId();
		if (assetId != 0) {
			DBHandler dbHandler = DBHandler.getInstance();
			ArrayList<Schedule> schedules = dbHandler.getSchedules(
					new String[] { "asset_id" },
					new String[] { Integer.toString(assetId) });
			for (int i = 0; i < schedules.size(); i++) {
				Schedule schedule = schedules.get(i);
				scheduleList.add(schedule.getMaintDescription());
				scheduleListId.add(schedule.getScheduleId());
			}
			scheduleList.add(0,
					getString("UNSCHEDULED_MAINTENANCE"));
			maintData.setScheduleId(-1);
		} else {
			maintData.setScheduleId(0);
		}
		maintData.setScheduleIds(scheduleListId);
		// The schedule name is set to the first entry, the unscheduled label, only when the list
		// is not empty.
		if (scheduleList.size() > 0) {
			maintData.setSchedule(scheduleList.get(0));
		}
		maintData.setMaintDescriptions(scheduleList);
		schedulePinView.setEntries(scheduleList);
		schedulePosition = 0;
	}

	@Override
	public void onPinViewTextChanged(EditTextPinView pinView, String newText) {
		Logger.debug(TAG, "XXX : On pin text changed");
		if (newText != null) {
			if (newText.trim().equals(""))
				return;
			DBHandler dbHandler = DBHandler.getInstance();
			if (dbHandler.doesAssetExist(assetTagPinView.getValue(),
					userSiteIds, userHasAllSiteAccess)) {
				Asset asset = dbHandler.getAsset(newText.trim());
				if (asset != null) {
					setAssetDataAndUpdateFields(asset);
				}
			} else {
				maintData.setAssetId(0);
				maintData.setAssetTag("");
				maintData.setAssetDescritption("");
				updateAssetFields();
			}
		}
	}

	/**
	 * The count label is shown only when at least one picture is pending.
	 */
	private void updatePictureCount() {
		int pictureCount = pictureAssetUpdaterCompliant.assetData
				.getAssetPictures().size();
		if (pictureCount > 0) {
			pictureCountText.setVisibility(View.VISIBLE);
			pictureCountText.setText(Integer.toString(pictureCount));
		} else {
			pictureCountText.setVisibility(View.GONE);
		}
	}

	private void setAssetData(Asset asset) {
		maintData.setAssetId(asset.getAssetId());
		maintData.setAssetTag(asset.getAssetTag());
		maintData.setAssetDescritption(asset.getAssetDescription());
	}

	private void updateAssetFields() {
		assetDescriptionPinView.setValue(maintData.getAssetDescritption());
		updateSchedules();
	}

	/**
	 * The data is set first because updateAssetFields reads the description and asset id back from
	 * maintData.
	 */
	private void setAssetDataAndUpdateFields(Asset asset) {
		setAssetData(asset);
		updateAssetFields();
	}

	@Override
	public void onDestroy() {
		BusProvider.getBusInstance().unregister(eventBus);
		super.onDestroy();
	}

	/**
	 * Of the AssetUpdaterCompliant methods, only getAssetData returns state; the others return 0
	 * or null.
	 */
	static class MaintPictureAssetUpdaterCompliant implements
			AssetUpdaterCompliant {
		AssetData assetData = new AssetData();

		@Override
		public int getAssetAction() {
			return 0;
		}

		@Override
		public String getAssetActionString() {
			return null;
		}

		@Override
		public AssetData getAssetData() {
			return assetData;
		}

		@Override
		public int getAssetDetailAction() {
			return 0;
		}

		@Override
		public String getAssetDetailActionString() {
			return null;
		}

		@Override
		public int getAssetOperation() {
			return 0;
		}

		@Override
		public String getOriginalAssetTag() {
			return null;
		}

	}

	/**
	 * The tag is trimmed first; an empty tag is invalid, and otherwise the result depends on
	 * whether the asset exists for the user's sites or all-site access.
	 */
	private boolean isAssetTagValid() {
		String assetTag = assetTagPinView.getValue().trim();
		if (!TextUtils.isEmpty(assetTag)) {
			DBHandler dbHandler = DBHandler.getInstance();
			return dbHandler.doesAssetExist(assetTag, userSiteIds,
					userHasAllSiteAccess);
		}
		return false;
	}

	private void displayInvalidAssetDialog() {
		final String message = getString("MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_ASSET");
		showDelayedDialog(new Runnable() {
			@Override
			public void run() {
				Utils.showOkAlertDialog(
						getFragmentManager(),
						DLG_INVALID_ASSET_TAG, message);
			}
		});
	}

	/**
	 * On leaving the asset tag field, a non-empty tag that fails validation shows the
	 * invalid-asset dialog; otherwise the asset is looked up by the field value and loaded if
	 * found.
	 */
	@Override
	public void onEditTextFocusChange(EditTextPinView pinView,
			boolean hasFocus) {
		if (pinView.getId() == R.id.asset_tag_pin_view) {
			if (!hasFocus) {
				if (!TextUtils.isEmpty(assetTagPinView.getValue())) {
					if (!isAssetTagValid()) {
						displayInvalidAssetDialog();
					} else {
						Asset asset = DBHandler.getInstance().getAsset(
								assetTagPinView.getValue());
						if (asset != null) {
							setAssetDataAndUpdateFields(asset);
						}
					}
				} else {
					Asset asset = DBHandler.getInstance().getAsset(
							assetTagPinView.getValue());
					if (asset != null) {
						setAssetDataAndUpdateFields(asset);
					}
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus reaching the submit button performs a click. Focus reaching the picture button is
		// passed to submit, which, if it takes focus, then clicks through the first branch.
		if (hasFocus) {
			if (v == submitBtn) {
				submitBtn.performClick();
			}  else if (v == pictureBtn) {
				submitBtn.requestFocus();
			}
		} 
	}

	@Override
	public void focusPrimaryField() {
		// Both the focus and the soft keyboard are requested with a 500 ms delay.
		requestFocus(assetTagPinView, 500L);
		showSoftKeyBoard(assetTagPinView, 500L);
	}

	@Override
	public Object getFragmentData(Object requestData) {
		return null;
	}
}
