package com.peltevio.mobileasset;

import static com.peltevio.mobileasset.MoveDisposeJobsTest.answer;
import static com.peltevio.mobileasset.MoveDisposeJobsTest.answerResult;
import static com.peltevio.mobileasset.MoveDisposeJobsTest.idle;
import static com.peltevio.mobileasset.MoveDisposeJobsTest.pin;
import static com.peltevio.mobileasset.MoveDisposeJobsTest.rows;
import static com.peltevio.mobileasset.MoveDisposeJobsTest.tap;
import static com.peltevio.mobileasset.MoveDisposeJobsTest.tapLookup;
import static com.peltevio.mobileasset.MoveDisposeJobsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.app.LookupActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.SpinnerPinView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Issue 11: recording maintenance (Menu module 9) with its schedule, notes and pictures, Harbor Logistics data. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobsTest {

	static final int MAINTENANCE = 8;

	/** Spinners report a selection after layout, as on a device (Robolectric's default reports it at once, even on an empty list). */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void submitWritesTheNoteAndATrans600ForTheAsset() {
		MenuActivity menu = openFor("HL-0003");
		assertEquals("Yard forklift", pin(menu, R.id.asset_description_pin_view).getValue());
		spinner(menu, R.id.schedule_spinner_pin_view, 1);
		child(menu.findViewById(R.id.completed_chbx_pinview), CheckBox.class).performClick();
		EditText date = child(menu.findViewById(R.id.completed_on_date_picker), EditText.class);
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 5, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		spinner(menu, R.id.condition_spinner_pin_view, 2);
		pin(menu, R.id.notes_pin_view).setValue("Chains greased");
		pickNote(menu, "Inspection");
		assertEquals("Chains greased\nInspection --- Visual and safety inspection", pin(menu, R.id.notes_pin_view).getValue());
		tap(menu, R.id.submit_button);

		Map<String, Object> note = rows("SELECT * FROM notes WHERE table_name = 'asset_transactions'").get(0);
		assertEquals("Chains greased\nInspection --- Visual and safety inspection", note.get("note_text"));
		Map<String, Object> trans = rows("SELECT * FROM trans WHERE trans_type = 600").get(0);
		assertEquals("3", trans.get("asset_id"));
		assertEquals(note.get("note_id"), trans.get("maint_note_id"));
		assertEquals("1", trans.get("schedule_id"));
		assertEquals("3", trans.get("condition_id")); // Fair
		assertEquals("1", trans.get("maint_complete"));
		assertTrue(trans.get("trans_date").toString().startsWith("2025-06-20 "));
		assertEquals("", pin(menu, R.id.asset_tag_pin_view).getValue());
	}

	@Test
	public void scheduleButtonShowsTheChosenScheduleWithItsDateAndInstructions() {
		MenuActivity menu = openFor("HL-0003");
		spinner(menu, R.id.schedule_spinner_pin_view, 1);
		tapLookup((ViewGroup) menu.findViewById(R.id.schedule_spinner_pin_view));
		FragHolderActivity schedule = AppTestSupport.next(FragHolderActivity.class);
		assertEquals("HL-0003", text(schedule, R.id.asset_tag_etext));
		assertEquals("Quarterly forklift inspection", text(schedule, R.id.schedule_etext));
		assertEquals("2025-06-30 09:00:00", text(schedule, R.id.schedule_date_etext));
		assertEquals("Check forks and mast chains", text(schedule, R.id.instructions_etext));
	}

	@Test
	public void aPictureTakenForTheMaintenanceIsSavedWithIt() {
		MenuActivity menu = openFor("HL-0002");
		pin(menu, R.id.notes_pin_view).setValue("Battery swapped");
		tap(menu, R.id.picture_button);
		takePicture(AppTestSupport.next(FragHolderActivity.class));
		assertEquals("1", text(menu, R.id.picture_count_text));
		tap(menu, R.id.submit_button);

		Map<String, Object> picture = rows("SELECT * FROM asset_picture WHERE form_type = 'maint'").get(0);
		assertEquals("2", picture.get("asset_id"));
		assertEquals(value("SELECT guid FROM trans WHERE trans_type = 600"), picture.get("trans_guid"));
		assertTrue(((byte[]) picture.get("picture")).length > 0);
		assertEquals(View.GONE, menu.findViewById(R.id.picture_count_text).getVisibility());
	}

	@Test
	public void submitRefusesEmptyTagUnknownTagAndEmptyNotesAndRecordsUnscheduledWork() {
		MenuActivity menu = openFor("");
		tap(menu, R.id.submit_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_EMPTY_ASSET"), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-9999");
		pin(menu, R.id.notes_pin_view).setValue("Checked");
		tap(menu, R.id.submit_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_ASSET"), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0001");
		pin(menu, R.id.notes_pin_view).setValue("");
		tap(menu, R.id.submit_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_NOTE"), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows("SELECT * FROM trans WHERE trans_type = 600").size());

		// HL-0001 has no schedule: only the unscheduled entry, recorded as schedule -1
		assertEquals(1, ((SpinnerPinView) menu.findViewById(R.id.schedule_spinner_pin_view)).getSpinnerAdapter().getCount());
		pin(menu, R.id.notes_pin_view).setValue("Checked");
		tap(menu, R.id.submit_button);
		assertEquals("-1", value("SELECT schedule_id FROM trans WHERE trans_type = 600 AND asset_id = 1"));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void onATabletThePictureOpensBesideTheFormAndIsSavedWithIt() {
		MenuActivity menu = openFor("HL-0002");
		tap(menu, R.id.picture_button);
		takePicture(menu);
		menu.onBackPressed();
		idle(300);
		assertEquals("1", text(menu, R.id.picture_count_text));
		pin(menu, R.id.notes_pin_view).setValue("Battery swapped");
		tap(menu, R.id.submit_button);
		assertEquals(value("SELECT guid FROM trans WHERE trans_type = 600 AND asset_id = 2"),
				value("SELECT trans_guid FROM asset_picture WHERE form_type = 'maint' AND asset_id = 2"));
	}

	/** Opens Maintenance as admin and types the asset tag. */
	static MenuActivity openFor(String tag) {
		MenuActivity menu = MoveDisposeJobsTest.open(MAINTENANCE);
		pin(menu, R.id.asset_tag_pin_view).setValue(tag);
		idle(100);
		return menu;
	}

	/** Picks the maintenance type of this name in the notes lookup (LookupActivity, multi-select). */
	static void pickNote(MenuActivity menu, String name) {
		tapLookup(pin(menu, R.id.notes_pin_view));
		LookupActivity lookup = AppTestSupport.next(LookupActivity.class);
		ListView list = lookup.findViewById(R.id.lookup_listview);
		AppTestSupport.waitFor(() -> list.getCount() > 1);
		for (int i = 0; i < list.getCount() - 1; i++) {
			if (name.equals(((LookupListData) list.getItemAtPosition(i)).getField1())) {
				AppTestSupport.clickItem(list, i);
			}
		}
		lookup.findViewById(R.id.save_btn).performClick();
		answerResult(menu, lookup);
	}

	/** Takes a picture on the picture screen shown in this activity (the camera answers) and taps Save. */
	static void takePicture(Activity host) {
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(host, R.id.take_picture_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // camera
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		AppTestSupport.waitFor(() -> host.findViewById(R.id.image_view_pager).getVisibility() == View.VISIBLE);
		tap(host, R.id.save_btn);
	}

	static void spinner(Activity activity, int id, int position) {
		((SpinnerPinView) activity.findViewById(id)).setSelection(position);
		idle(100);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static <T extends View> T child(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof ViewGroup && child((ViewGroup) v, type) != null) {
				return child((ViewGroup) v, type);
			}
		}
		return null;
	}
}
