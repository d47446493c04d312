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
import android.view.ViewGroup;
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
import com.peltevio.mobileasset.view.EditTextPinView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Issue 8: checking assets out and in, the summary and the signature (Harbor Logistics, admin). */
@RunWith(RobolectricTestRunner.class)
public class CheckOutJobsTest {

	private static final String OUT = "SELECT * FROM trans WHERE trans_type = 350 AND asset_id = ?";
	private HomeActivity home;
	private MenuActivity menu;

	/** Closes this test's screens while its application lives, so their fragments leave the app's bus. */
	@After
	public void closeScreens() {
		AppTestSupport.closeAll();
	}

	@Test
	public void quickCheckOutToAnEmployeeAndToACustomer() {
		module(4, false);
		choose(0);
		user(1, "E-100");
		checkOut("HL-0001");
		user(0, "C-1001");
		checkOut("HL-0006");
		assertEquals("1", rows(OUT, "1").get(0).get("employee_id"));
		assertEquals("1", rows(OUT, "6").get(0).get("customer_id"));
		assertEquals("1", rows("SELECT * FROM assets WHERE asset_id = 1").get(0).get("employee_id"));
		assertEquals("1", rows("SELECT * FROM assets WHERE asset_id = 6").get(0).get("customer_id"));
		assertEquals(1, rows("SELECT * FROM asset_availability WHERE asset_id = 1 AND employee_id = 1 AND na_reason_id = 1").size());
		assertEquals(1, rows("SELECT * FROM asset_availability WHERE asset_id = 6 AND customer_id = 1 AND na_reason_id = 1").size());
	}

	@Test
	public void advancedCheckOutOfTwoAssetsCommitsFromTheSummary() {
		module(4, false);
		choose(1);
		user(1, "E-101");
		checkOut("HL-0001");
		checkOut("HL-0006");
		assertEquals(0, rows(OUT, "1").size());
		assertEquals("2", ((TextView) menu.findViewById(R.id.asset_count_textVuiew)).getText().toString());
		tap(R.id.summary_button);
		FragHolderActivity summary = AppTestSupport.next(FragHolderActivity.class);
		ListView list = (ListView) summary.findViewById(R.id.assst_checkout_listView2);
		assertEquals(2, list.getCount());
		summary.findViewById(R.id.commit_button).performClick();
		idle(300);
		assertTrue(summary.isFinishing());
		String due = (String) rows(OUT, "1").get(0).get("due_date");
		assertNotNull(due);
		assertEquals(due, rows("SELECT * FROM asset_availability WHERE asset_id = 1 AND employee_id = 2").get(0).get("end_date"));
		assertEquals("2", rows(OUT, "6").get(0).get("employee_id"));
		assertNull(rows(OUT, "6").get(0).get("signature_id"));
		back(menu, summary);
		assertEquals(0, Model.getInstance().getAssetList().size());
	}

	@Test
	public void signatureIsDrawnResetDismissedAndSavedForTheSessionsRows() {
		module(4, false);
		choose(1);
		user(0, "C-1002");
		checkOut("HL-0003");
		tap(R.id.summary_button);
		FragHolderActivity summary = AppTestSupport.next(FragHolderActivity.class);
		((CheckBox) summary.findViewById(R.id.signature_checkBox)).setChecked(true);
		summary.findViewById(R.id.commit_button).performClick();
		idle(100);
		SignatureActivity sign = AppTestSupport.next(SignatureActivity.class);
		idle(300);
		View save = sign.findViewById(R.id.signature_save_button);
		assertFalse(save.isEnabled());
		draw(sign);
		assertTrue(save.isEnabled());
		sign.findViewById(R.id.signature_reset_button).performClick();
		assertFalse(save.isEnabled());
		sign.findViewById(R.id.signature_dismiss_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
		back(summary, sign);
		assertEquals(0, rows(OUT, "3").size());
		assertFalse(summary.isFinishing());

		summary.findViewById(R.id.commit_button).performClick();
		idle(100);
		sign = AppTestSupport.next(SignatureActivity.class);
		idle(300);
		draw(sign);
		sign.findViewById(R.id.signature_save_button).performClick();
		idle(100);
		List<Map<String, Object>> signatures = rows("SELECT * FROM signature");
		assertEquals(1, signatures.size());
		assertTrue(((byte[]) signatures.get(0).get("signature")).length > 0);
		back(summary, sign);
		assertEquals(signatures.get(0).get("signature_id"), rows(OUT, "3").get(0).get("signature_id"));
		back(menu, summary);
	}

	@Test
	public void quickAndAdvancedCheckInWriteTheirRowsAndMoveTheAsset() {
		module(5, false);
		choose(0);
		((EditTextPinView) menu.findViewById(R.id.asset_tag_pin_view)).setValue("HL-0002");
		tap(R.id.save_button);
		assertEquals("2", rows("SELECT * FROM trans WHERE trans_type = 300 AND asset_id = 2").get(0).get("location_id"));
		assertEquals(0, rows("SELECT * FROM asset_availability WHERE asset_id = 2").size());

		menu.finish();
		module(5, true);
		choose(1);
		((EditTextPinView) menu.findViewById(R.id.asset_tag_pin_view)).setValue("HL-0001");
		((EditTextPinView) menu.findViewById(R.id.location_pin_view)).setValue("WH-B2");
		tap(R.id.save_button);
		assertEquals(0, rows("SELECT * FROM trans WHERE asset_id = 1").size());
		tap(R.id.summary_button);
		FragHolderActivity summary = AppTestSupport.next(FragHolderActivity.class);
		summary.findViewById(R.id.commit_button).performClick();
		idle(300);
		assertEquals("2", rows("SELECT * FROM trans WHERE trans_type = 300 AND asset_id = 1").get(0).get("location_id"));
		assertEquals("1", rows("SELECT * FROM trans WHERE trans_type = 250 AND asset_id = 1").get(0).get("other_location_id"));
		assertEquals("2", rows("SELECT * FROM assets WHERE asset_id = 1").get(0).get("location_id"));
		back(menu, summary);
		assertEquals(0, Model.getInstance().getAssetList().size());
	}

	@Test
	public void quickOrAdvancedIsAskedOnALongPressAndRemembered() {
		module(4, false);
		assertNotNull(dialog());
		choose(1);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
		menu.finish();
		module(4, false);
		assertNull(dialog());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
		menu.finish();
		module(4, true);
		assertNotNull(dialog());
		choose(0);
		assertEquals(View.GONE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
		menu.finish();
		module(4, false);
		assertNull(dialog());
		assertEquals(View.GONE, menu.findViewById(R.id.summary_btn_holder_layout).getVisibility());
	}

	@Test
	public void checkOutOffersANewEmployeeAndAsksBeforeTakingAnAssetFromSomeoneElse() {
		module(4, false);
		choose(0);
		user(1, "E-200");
		checkOut("HL-0001");
		assertEquals(0, rows(OUT, "1").size());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		NewLookupActivity create = AppTestSupport.next(NewLookupActivity.class);
		idle(600);
		assertEquals("E-200", ((EditText) create.findViewById(R.id.new_employee_number_edittext)).getText().toString());
		AppTestSupport.type(create, R.id.new_employee_firstname_edittext, "Dana");
		AppTestSupport.type(create, R.id.new_employee_lastname_edittext, "Holt");
		create.findViewById(R.id.new_employee_save_btn).performClick();
		back(menu, create);
		tap(R.id.save_button);
		assertEquals("-1", rows(OUT, "1").get(0).get("employee_id"));

		user(1, "E-101");
		checkOut("HL-0001");
		String asked = AppTestSupport.alertMessage();
		assertTrue(asked, asked.contains("HL-0001"));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals(1, rows(OUT, "1").size());
		tap(R.id.save_button);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(600);
		assertEquals(1, rows(OUT + " AND employee_id = 2", "1").size());
	}

	@Test
	public void withoutSignaturesTheSummaryShowsWhereEachAssetIsAndCommitsTheTickedOnes() {
		login("tech", "tech123", null, null);
		module(4, false);
		choose(1);
		user(1, "N-02");
		checkOut("NR-100");
		checkOut("NR-101");
		tap(R.id.summary_button);
		FragHolderActivity summary = AppTestSupport.next(FragHolderActivity.class);
		ListView list = (ListView) summary.findViewById(R.id.assst_checkout_listView2);
		assertEquals("North River Hospital, RADIOLOGY", ((TextView) list.getChildAt(1).findViewById(R.id.summary_site_textView)).getText().toString());
		CheckBox signature = (CheckBox) summary.findViewById(R.id.signature_checkBox);
		assertFalse(signature.isChecked() || signature.isEnabled());
		View commit = summary.findViewById(R.id.commit_button);
		list.getChildAt(0).findViewById(R.id.summary_checkBox).performClick();
		list.getChildAt(1).findViewById(R.id.summary_checkBox).performClick();
		assertFalse(commit.isEnabled());
		list.getChildAt(1).findViewById(R.id.summary_checkBox).performClick();
		commit.performClick();
		idle(300);
		assertEquals(0, rows(OUT, "1").size());
		assertEquals(1, rows(OUT, "2").size());
		assertEquals(0, rows("SELECT * FROM asset_availability").size());
		back(menu, summary);
	}

	@Test
	public void aUserWhoMayNotAddLocationsIsToldSoAndLaterFaultsAreStillReported() {
		login("clerk", "clerk123", null, "Main Warehouse");
		module(5, false);
		choose(1);
		wrongLocationThenWrongTag();
		menu.finish();
		module(4, false);
		choose(1);
		user(1, "E-100");
		wrongLocationThenWrongTag();
	}

	private void wrongLocationThenWrongTag() {
		((EditTextPinView) menu.findViewById(R.id.asset_tag_pin_view)).setValue("HL-0006");
		((EditTextPinView) menu.findViewById(R.id.location_pin_view)).setValue("DOCK-9");
		tap(R.id.save_button);
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_NOT_NEW_LOCATION), AppTestSupport.alertMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		((EditTextPinView) menu.findViewById(R.id.asset_tag_pin_view)).setValue("HL-0099");
		tap(R.id.save_button);
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_ASSET_NOT_EXIST), AppTestSupport.alertMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/** Logs in from the app's start; a new process starts with a new Model (Robolectric keeps statics). */
	private void login(String user, String password, String company, String filter) {
		ReflectionHelpers.setStaticField(Model.class, "instance", null);
		home = AppTestSupport.login(user, password, company, filter);
	}

	private void module(int id, boolean longClick) {
		if (home == null) {
			login("admin", "admin123", "Harbor Logistics", "All Sites");
		}
		int position = 0;
		while (Model.getInstance().getDrawerListItems().get(position).getId() != id) {
			position++;
		}
		menu = AppTestSupport.openModule(home, position, longClick);
		idle(600);
	}

	/** Picks the user type with the arrow, types the number and goes on to the asset tag. */
	private void user(int type, String number) {
		tap(R.id.checkout_user_type_image);
		choose(type);
		menu.findViewById(R.id.user_type_edittext).requestFocus();
		AppTestSupport.type(menu, R.id.user_type_edittext, number);
		edit(menu.findViewById(R.id.asset_tag_pin_view)).requestFocus();
		idle(600);
	}

	private void checkOut(String tag) {
		((EditTextPinView) menu.findViewById(R.id.asset_tag_pin_view)).setValue(tag);
		tap(R.id.save_button);
	}

	private static EditText edit(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = edit(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof EditText ? (EditText) view : null;
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private static void back(Activity to, Activity done) {
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle(300);
	}

	private static void draw(Activity sign) {
		View pad = sign.findViewById(R.id.signatureView);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 30, 0));
	}

	private void tap(int id) {
		menu.findViewById(id).performClick();
		idle(600);
	}

	/** The alert dialog that shows now, or null. */
	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(100);
	}

	private static List<Map<String, Object>> rows(String sql, String... args) {
		return AppTestSupport.query(sql, args);
	}

	private static void idle(int ms) {
		for (int i = 0; i < ms / 50; i++) {
			AppTestSupport.idle();
		}
	}
}
