/*
 * Robolectric tests for the check-out and check-in modules. In quick mode each save writes
 * straight to trans and assets. In advanced mode, saves gather assets for a summary screen whose
 * commit writes them, with an optional signature. The home and menu fields carry the login and the
 * open module from step to step. module logs in as admin only when a test has not already logged
 * in as someone else. OUT finds the trans_type 350 rows of one asset, with the asset id bound as a
 * string.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.app.SignatureActivity;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Checking assets out and in, the summary and the signature (Harbor Logistics, admin). */
@RunWith(RobolectricTestRunner.class)
public class CheckOutJobsTest extends AppTestSupport {

	private static final String OUT = "SELECT * FROM trans WHERE trans_type = 350 AND asset_id = ?";
	/**
	 * Set once per test by login; tests for other users set it before the first call to module, so
	 * module reuses it.
	 */
	private HomeActivity home;
	/**
	 * Replaced each time module opens a module.
	 */
	private MenuActivity menu;

	/**
	 * Quick mode, item 0: with checkOutUser, 1 and E-100 pick an employee, while 0 and C-1001 pick
	 * a customer. Each save sets the asset's holder, writes its trans row and adds an
	 * asset_availability row with na_reason_id 1.
	 */
	@Test
	public void quickCheckOutToAnEmployeeAndToACustomer() {
		module(Constants.MENU_CHECKOUT, false);
		chooseItem(0);
		checkOutUser(menu, 1, "E-100");
		checkOut("HL-0001");
		checkOutUser(menu, 0, "C-1001");
		checkOut("HL-0006");
		assertEquals("1", query(OUT, "1").get(0).get("employee_id"));
		assertEquals("1", query(OUT, "6").get(0).get("customer_id"));
		assertEquals("1", query("SELECT * FROM assets WHERE asset_id = 1").get(0).get("employee_id"));
		assertEquals("1", query("SELECT * FROM assets WHERE asset_id = 6").get(0).get("customer_id"));
		assertEquals(1, query("SELECT * FROM asset_availability WHERE asset_id = 1 AND employee_id = 1 AND na_reason_id = 1").size());
		assertEquals(1, query("SELECT * FROM asset_availability WHERE asset_id = 6 AND customer_id = 1 AND na_reason_id = 1").size());
	}

	@Test
	public void aScannedTagIsCheckedOut() {
		module(Constants.MENU_CHECKOUT, false);
		chooseItem(0);
		checkOutUser(menu, 1, "E-100");
		scanInto(menu, R.id.asset_tag_editText, "HL-0001"); // focus moves on to Save, which checks it out
		assertEquals("1", query(OUT, "1").get(0).get("employee_id"));
	}

	@Test
	public void advancedCheckOutOfTwoAssetsCommitsFromTheSummary() {
		module(Constants.MENU_CHECKOUT, false);
		chooseItem(1);
		checkOutUser(menu, 1, "E-101");
		checkOut("HL-0001");
		checkOut("HL-0006");
		assertEquals(0, query(OUT, "1").size());
		assertEquals("2", ((TextView) menu.findViewById(R.id.asset_count_textVuiew)).getText().toString());
		tap(R.id.summary_button);
		FragHolderActivity summary = next(FragHolderActivity.class);
		ListView list = summary.findViewById(R.id.assst_checkout_listView2);
		assertEquals(2, list.getCount());
		summary.findViewById(R.id.commit_button).performClick();
		idle(300);
		assertTrue(summary.isFinishing());
		String due = (String) query(OUT, "1").get(0).get("due_date");
		assertNotNull(due);
		assertEquals(due, query("SELECT * FROM asset_availability WHERE asset_id = 1 AND employee_id = 2").get(0).get("end_date"));
		assertEquals("2", query(OUT, "6").get(0).get("employee_id"));
		assertNull(query(OUT, "6").get(0).get("signature_id"));
		handResult(menu, summary);
		assertEquals(0, Model.getInstance().getAssetList().size());
	}

	@Test
	public void signatureIsDrawnResetDismissedAndSavedForTheSessionsRows() {
		module(Constants.MENU_CHECKOUT, false);
		chooseItem(1);
		checkOutUser(menu, 0, "C-1002");
		checkOut("HL-0003");
		tap(R.id.summary_button);
		FragHolderActivity summary = next(FragHolderActivity.class);
		((CheckBox) summary.findViewById(R.id.signature_checkBox)).setChecked(true);
		summary.findViewById(R.id.commit_button).performClick();
		idle(100);
		SignatureActivity sign = next(SignatureActivity.class);
		idle(300);
		View save = sign.findViewById(R.id.signature_save_button);
		assertFalse(save.isEnabled());
		draw(sign);
		assertTrue(save.isEnabled());
		sign.findViewById(R.id.signature_reset_button).performClick();
		assertFalse(save.isEnabled());
		sign.findViewById(R.id.signature_dismiss_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
		handResult(summary, sign);
		assertEquals(0, query(OUT, "3").size());
		assertFalse(summary.isFinishing());

		summary.findViewById(R.id.commit_button).performClick();
		idle(100);
		sign = next(SignatureActivity.class);
		idle(300);
		draw(sign);
		sign.findViewById(R.id.signature_save_button).performClick();
		idle(100);
		List<Map<String, Object>> signatures = query("SELECT * FROM signature");
		assertEquals(1, signatures.size());
		assertTrue(((byte[]) signatures.get(0).get("signature")).length > 0);
		handResult(summary, sign);
		assertEquals(signatures.get(0).get("signature_id"), query(OUT, "3").get(0).get("signature_id"));
		handResult(menu, summary);
	}

	@Test
	public void quickAndAdvancedCheckInWriteTheirRowsAndMoveTheAsset() {
		module(Constants.MENU_CHECKIN, false);
		chooseItem(0);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0002");
		tap(R.id.save_button);
		assertEquals("2", query("SELECT * FROM trans WHERE trans_type = 300 AND asset_id = 2").get(0).get("location_id"));
		assertEquals(0, query("SELECT * FROM asset_availability WHERE asset_id = 2").size());

		menu.finish();
		// A long press asks for the mode again, so advanced can be chosen this time.
		module(Constants.MENU_CHECKIN, true);
		chooseItem(1);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0001");
		pin(menu, R.id.location_pin_view).setValue("WH-B2");
		tap(R.id.save_button);
		assertEquals(0, query("SELECT * FROM trans WHERE asset_id = 1").size());
		tap(R.id.summary_button);
		FragHolderActivity summary = next(FragHolderActivity.class);
		summary.findViewById(R.id.commit_button).performClick();
		idle(300);
		assertEquals("2", query("SELECT * FROM trans WHERE trans_type = 300 AND asset_id = 1").get(0).get("location_id"));
		assertEquals("1", query("SELECT * FROM trans WHERE trans_type = 250 AND asset_id = 1").get(0).get("other_location_id"));
		assertEquals("2", query("SELECT * FROM assets WHERE asset_id = 1").get(0).get("location_id"));
		handResult(menu, summary);
		assertEquals(0, Model.getInstance().getAssetList().size());
	}

	@Test
	public void quickOrAdvancedIsAskedOnALongPressAndRemembered() {
		module(Constants.MENU_CHECKOUT, false);
		assertEquals("[Quick Check Out, Advanced Check Out]", alertMessage());
		chooseItem(1);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
		menu.finish();
		module(Constants.MENU_CHECKOUT, false);
		assertNull(alertMessage());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
		menu.finish();
		module(Constants.MENU_CHECKOUT, true);
		assertEquals("[Quick Check Out, Advanced Check Out]", alertMessage());
		chooseItem(0);
		assertEquals(View.GONE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
		menu.finish();
		module(Constants.MENU_CHECKOUT, false);
		assertNull(alertMessage());
		assertEquals(View.GONE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
	}

	@Test
	public void checkOutOffersANewEmployeeAndAsksBeforeTakingAnAssetFromSomeoneElse() {
		module(Constants.MENU_CHECKOUT, false);
		chooseItem(0);
		checkOutUser(menu, 1, "E-200");
		checkOut("HL-0001");
		assertEquals(0, query(OUT, "1").size());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		NewLookupActivity create = next(NewLookupActivity.class);
		// Gives the new employee screen time to prefill the number typed before.
		idle(600);
		assertEquals("E-200", ((EditText) create.findViewById(R.id.new_employee_number_edittext)).getText().toString());
		type(create, R.id.new_employee_firstname_edittext, "Dana");
		type(create, R.id.new_employee_lastname_edittext, "Holt");
		create.findViewById(R.id.new_employee_save_btn).performClick();
		handResult(menu, create);
		tap(R.id.save_button);
		assertEquals("-1", query(OUT, "1").get(0).get("employee_id"));

		checkOutUser(menu, 1, "E-101");
		checkOut("HL-0001");
		String asked = alertMessage();
		assertTrue(asked, asked.contains("HL-0001"));
		answerAlert(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, query(OUT, "1").size());
		tap(R.id.save_button);
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, query(OUT + " AND employee_id = 2", "1").size());
	}

	@Test
	public void withoutSignaturesTheSummaryShowsWhereEachAssetIsAndCommitsTheTickedOnes() {
		home = login("tech", "tech123", null, null);
		module(Constants.MENU_CHECKOUT, false);
		chooseItem(1);
		checkOutUser(menu, 1, "N-02");
		checkOut("NR-100");
		checkOut("NR-101");
		tap(R.id.summary_button);
		FragHolderActivity summary = next(FragHolderActivity.class);
		ListView list = summary.findViewById(R.id.assst_checkout_listView2);
		assertEquals("North River Hospital, RADIOLOGY", ((TextView) list.getChildAt(1).findViewById(R.id.summary_site_textView)).getText().toString());
		CheckBox signature = summary.findViewById(R.id.signature_checkBox);
		assertFalse(signature.isChecked() || signature.isEnabled());
		View commit = summary.findViewById(R.id.commit_button);
		list.getChildAt(0).findViewById(R.id.summary_checkBox).performClick();
		list.getChildAt(1).findViewById(R.id.summary_checkBox).performClick();
		assertFalse(commit.isEnabled());
		list.getChildAt(1).findViewById(R.id.summary_checkBox).performClick();
		commit.performClick();
		idle(300);
		assertEquals(0, query(OUT, "1").size());
		assertEquals(1, query(OUT, "2").size());
		assertEquals(0, query("SELECT * FROM asset_availability").size());
		handResult(menu, summary);
	}

	@Test
	public void aUserWhoMayNotAddLocationsIsToldSoAndLaterFaultsAreStillReported() {
		home = login("clerk", "clerk123", null, "Main Warehouse");
		module(Constants.MENU_CHECKIN, false);
		chooseItem(1);
		wrongLocationThenWrongTag();
		menu.finish();
		module(Constants.MENU_CHECKOUT, false);
		chooseItem(1);
		checkOutUser(menu, 1, "E-100");
		wrongLocationThenWrongTag();
	}

	private void wrongLocationThenWrongTag() {
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0006");
		pin(menu, R.id.location_pin_view).setValue("DOCK-9");
		// DOCK-9 is unknown and this user may not add locations.
		tap(R.id.save_button);
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_NOT_NEW_LOCATION), alertMessage());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0099");
		// The location pin still holds DOCK-9 here, yet the expected alert is the unknown-tag one.
		tap(R.id.save_button);
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_ASSET_NOT_EXIST), alertMessage());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
	}

	private void module(int id, boolean longClick) {
		// Logs in as admin only if the test has no login yet.
		if (home == null) {
			home = login("admin", "admin123", "Harbor Logistics", "All Sites");
		}
		menu = openModule(home, modulePosition(id), longClick);
	}

	private void checkOut(String tag) {
		// In quick mode this writes the row at once. In advanced mode it only adds the asset to
		// the session.
		pin(menu, R.id.asset_tag_pin_view).setValue(tag);
		tap(R.id.save_button);
	}

	private static void draw(Activity sign) {
		// Down, move and up make one stroke across the pad, which is what enables the save button.
		View pad = sign.findViewById(R.id.signatureView);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 30, 0));
	}

	private void tap(int id) {
		tap(menu, id);
	}
}
