/*
 * Drives the Maintenance module through Robolectric as the Harbor Logistics admin and checks what
 * each submit leaves in the database. A test opens the module with openFor, fills the form through
 * pin views, spinners, the date picker and the notes lookup, and taps Submit. It then reads the
 * rows back with query and value. The type 600 trans row ties the rest together: its maint_note_id
 * names the note row, and its guid is the trans_guid of a saved picture. realSpinnerSelection runs
 * before each test, and spinner and openFor idle after each change so the form can react before
 * the next step.
 */
package com.peltevio.mobileasset;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Recording maintenance (Menu module 9) with its schedule, notes and pictures, Harbor Logistics data. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobsTest extends AppTestSupport {

	/**
	 * Home's module list counts from zero here, so module 9 of the class comment sits at position
	 * 8.
	 */
	static final int MAINTENANCE_POSITION = 8;

	/** Spinners report a selection after layout, as on a device (Robolectric's default reports it at once, even on an empty list). */
	@Before
	public void realSpinnerSelection() {
		// Nothing here clears the property, so it stays set for any later test run in the same
		// JVM.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Fills every field of the form for HL-0003 and submits, then checks the note row and the type
	 * 600 trans row linked to it.
	 */
	@Test
	public void submitWritesTheNoteAndATrans600ForTheAsset() {
		MenuActivity menu = openFor("HL-0003");
		assertEquals("Yard forklift", pin(menu, R.id.asset_description_pin_view).getValue());
		// Position 0 is the unscheduled entry, so position 1 is the asset's first schedule, stored
		// as schedule_id 1.
		spinner(menu, R.id.schedule_spinner_pin_view, 1);
		find(menu.findViewById(R.id.completed_chbx_pinview), CheckBox.class).performClick();
		EditText date = find(menu.findViewById(R.id.completed_on_date_picker), EditText.class);
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 5 is June; that is why trans_date must start with
		// 2025-06-20.
		picker.updateDate(2025, 5, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Spinner position and stored id differ: position 2 is saved as condition_id 3.
		spinner(menu, R.id.condition_spinner_pin_view, 2);
		pin(menu, R.id.notes_pin_view).setValue("Chains greased");
		pickNote(menu, "Inspection");
		// The picked maintenance type goes on a new line after the typed text, as name ---
		// description.
		assertEquals("Chains greased\nInspection --- Visual and safety inspection", pin(menu, R.id.notes_pin_view).getValue());
		tap(menu, R.id.submit_button);

		Map<String, Object> note = query("SELECT * FROM notes WHERE table_name = 'asset_transactions'").get(0);
		assertEquals("Chains greased\nInspection --- Visual and safety inspection", note.get("note_text"));
		Map<String, Object> trans = query("SELECT * FROM trans WHERE trans_type = 600").get(0);
		assertEquals("3", trans.get("asset_id"));
		assertEquals(note.get("note_id"), trans.get("maint_note_id"));
		assertEquals("1", trans.get("schedule_id"));
		assertEquals("3", trans.get("condition_id")); // Fair
		assertEquals("1", trans.get("maint_complete"));
		assertTrue(trans.get("trans_date").toString().startsWith("2025-06-20 "));
		// A successful submit clears the tag for the next asset.
		assertEquals("", pin(menu, R.id.asset_tag_pin_view).getValue());
	}

	/**
	 * The lookup on the schedule spinner opens the chosen schedule in its own screen, filled from
	 * the tag and the schedule row.
	 */
	@Test
	public void scheduleButtonShowsTheChosenScheduleWithItsDateAndInstructions() {
		MenuActivity menu = openFor("HL-0003");
		spinner(menu, R.id.schedule_spinner_pin_view, 1);
		tapLookup(menu, R.id.schedule_spinner_pin_view);
		FragHolderActivity schedule = next(FragHolderActivity.class);
		assertEquals("HL-0003", text(schedule, R.id.asset_tag_etext));
		assertEquals("Quarterly forklift inspection", text(schedule, R.id.schedule_etext));
		assertEquals("2025-06-30 09:00:00", text(schedule, R.id.schedule_date_etext));
		assertEquals("Check forks and mast chains", text(schedule, R.id.instructions_etext));
	}

	@Test
	public void aPictureTakenForTheMaintenanceIsSavedWithIt() {
		MenuActivity menu = openFor("HL-0002");
		pin(menu, R.id.notes_pin_view).setValue("Battery swapped");
		// On a phone the picture screen opens as a separate FragHolderActivity, so takePicture
		// runs there.
		tap(menu, R.id.picture_button);
		takePicture(next(FragHolderActivity.class));
		// The form shows the picture count before submit; after the submit the count is hidden.
		assertEquals("1", text(menu, R.id.picture_count_text));
		tap(menu, R.id.submit_button);

		Map<String, Object> picture = query("SELECT * FROM asset_picture WHERE form_type = 'maint'").get(0);
		assertEquals("2", picture.get("asset_id"));
		// The picture is tied to the maintenance through the trans row's guid, not its id.
		assertEquals(value("SELECT guid FROM trans WHERE trans_type = 600"), picture.get("trans_guid"));
		assertTrue(((byte[]) picture.get("picture")).length > 0);
		assertEquals(View.GONE, menu.findViewById(R.id.picture_count_text).getVisibility());
	}

	@Test
	public void submitRefusesEmptyTagUnknownTagAndEmptyNotesAndRecordsUnscheduledWork() {
		MenuActivity menu = openFor("");
		tap(menu, R.id.submit_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_EMPTY_ASSET"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-9999");
		pin(menu, R.id.notes_pin_view).setValue("Checked");
		tap(menu, R.id.submit_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_ASSET"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0001");
		// The notes are cleared so that, with a known tag, only the notes check can fail.
		pin(menu, R.id.notes_pin_view).setValue("");
		tap(menu, R.id.submit_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_MAINTENANCE_LBL_FIELDREQ_NOTE"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, query("SELECT * FROM trans WHERE trans_type = 600").size());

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

	/** Opens Maintenance as admin (every privilege, Harbor Logistics) and types the asset tag. */
	static MenuActivity openFor(String tag) {
		MenuActivity menu = openModule(login("admin", "admin123", "Harbor Logistics", "All Sites"), MAINTENANCE_POSITION, false);
		pin(menu, R.id.asset_tag_pin_view).setValue(tag);
		// Lets the form look up the typed tag before the caller reads the fields it fills.
		idle(100);
		return menu;
	}

	/** Picks the maintenance type of this name in the notes lookup (LookupActivity, multi-select). */
	static void pickNote(MenuActivity menu, String name) {
		LookupActivity lookup = lookup(menu, R.id.notes_pin_view);
		ListView list = lookup.findViewById(R.id.lookup_listview);
		// The loop below leaves the last row out of the match; waiting for more than one row makes
		// sure at least one row is compared.
		waitFor(() -> list.getCount() > 1);
		for (int i = 0; i < list.getCount() - 1; i++) {
			// Every matching row is clicked, so duplicate names would all be selected.
			if (name.equals(((LookupListData) list.getItemAtPosition(i)).getField1())) {
				clickItem(list, i);
			}
		}
		lookup.findViewById(R.id.save_btn).performClick();
		// Passes the lookup's result back to the form, where the note text is appended.
		handResult(menu, lookup);
	}

	/** Takes a picture on the picture screen shown in this activity (the camera answers) and taps Save. */
	static void takePicture(Activity host) {
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(host, R.id.take_picture_button);
		chooseItem(1); // camera
		// The camera never runs: its request is read back and answered with a 40 by 30 bitmap in
		// the data extra.
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// Save is tapped only once the pager shows the image.
		waitFor(() -> host.findViewById(R.id.image_view_pager).getVisibility() == View.VISIBLE);
		tap(host, R.id.save_btn);
	}

	/**
	 * Sets the selection on the wrapped spinner, then idles so the form reacts before the next
	 * step.
	 */
	static void spinner(Activity activity, int id, int position) {
		((SpinnerPinView) activity.findViewById(id)).setSelection(position);
		idle(100);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
