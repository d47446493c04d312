package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LookupActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.GrantItem;
import com.peltevio.mobileasset.model.HomeItem;
import com.peltevio.mobileasset.model.LookupListData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue 10: audit assets at a location (module Audit), and grant (funding) audit (module Grant Audit). */
@RunWith(RobolectricTestRunner.class)
public class AuditJobsTest {

	@Test
	public void auditListsAssetsNotAuditedSinceAndAuditsTickedTypedAndMovedOnes() {
		MenuActivity menu = open("admin", "admin123", "Audit", R.id.auditTime_editText);
		assertEquals("Main Warehouse", editText(menu.findViewById(R.id.site_pin_view)).getText().toString());
		pick(menu, R.id.auditDate_editText, R.id.auditTime_editText, 2025, 0, 20, 9, 30);
		typeIn(menu.findViewById(R.id.location_pin_view), "WH-A1");
		menu.findViewById(R.id.findasset_button).performClick();
		NewLookupActivity find = AppTestSupport.next(NewLookupActivity.class);
		assertEquals("2025-01-20 09:30:00", find.getIntent().getStringExtra("last_audit_date"));
		ListView list = (ListView) find.findViewById(R.id.asset_listview);
		assertEquals("[HL-0001, HL-0006]", tags(list));

		list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).performClick();
		find.findViewById(R.id.audit_button).performClick();
		AppTestSupport.idle();
		assertEquals("[HL-0006]", tags(list));
		assertEquals("1 1 2025-01-20 09:30:00", row("SELECT location_id, audit_ind, last_audit_date FROM assets WHERE asset_id = 1"));
		assertEquals("1 1 1", row("SELECT location_id, other_location_id, other_id FROM trans WHERE trans_type = 550 AND asset_id = 1"));

		// HL-0002 is at WH-B2: moved here first when the user agrees, then audited
		typeIn(find.findViewById(R.id.asset_tag_pin_view), "HL-0002");
		find.findViewById(R.id.audit_button).performClick();
		AppTestSupport.idle();
		assertEquals(menu.getString(R.string.AUDIT_DIFFERENT_LOC), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 1 2025-01-20 09:30:00", row("SELECT location_id, audit_ind, last_audit_date FROM assets WHERE asset_id = 2"));
		assertEquals("1 2", row("SELECT location_id, other_location_id FROM trans WHERE trans_type = 250 AND asset_id = 2"));
		assertEquals("1 1", row("SELECT location_id, customer_id FROM trans WHERE trans_type = 550 AND asset_id = 2"));

		// audited since then: no longer listed
		find.finish();
		AppTestSupport.idle();
		menu.findViewById(R.id.findasset_button).performClick();
		assertEquals("[HL-0006]", tags((ListView) AppTestSupport.next(NewLookupActivity.class).findViewById(R.id.asset_listview)));
	}

	@Test
	public void grantAuditListsLocationsStartsAnAuditAndLooksUpEarlierAudits() {
		MenuActivity menu = open("admin", "admin123", "Grant Audit", R.id.time_editText);
		typeIn(menu.findViewById(R.id.grant_name_pin_view), "City Safety Grant 2024");
		ListView rows = (ListView) menu.findViewById(R.id.grant_item_listView);
		assertEquals("[Main Warehouse/WH-A1/1, Main Warehouse/WH-B2/1]", rows(rows));
		View start = menu.findViewById(R.id.startAudit_button);
		assertFalse(start.isEnabled());
		AppTestSupport.clickItem(rows, 0);
		start.performClick();
		NewLookupActivity find = AppTestSupport.next(NewLookupActivity.class);
		String auditDate = find.getIntent().getStringExtra("last_audit_date");
		assertEquals(1, AppTestSupport.query("SELECT * FROM grant_audit WHERE grant_id = 1 AND audit_date = ? AND sync_status = 1", auditDate).size());
		ListView list = (ListView) find.findViewById(R.id.asset_listview);
		assertEquals("[HL-0001]", tags(list));

		// HL-0006 is on the other grant: refused
		View tag = find.findViewById(R.id.asset_tag_pin_view);
		typeIn(tag, "HL-0006");
		find.findViewById(R.id.audit_button).performClick();
		AppTestSupport.idle();
		assertEquals(menu.getString(R.string.ASSET_NOT_ON_GRANT), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);

		// the tag lookup lists the grant's assets
		lookupIcon(tag).performClick();
		ListView assets = (ListView) AppTestSupport.next(LookupActivity.class).findViewById(R.id.lookup_listview);
		assertEquals("[HL-0001, HL-0002]", tags(assets));
		AppTestSupport.clickItem(assets, 0);
		assertEquals("HL-0001", editText(tag).getText().toString());
		find.findViewById(R.id.audit_button).performClick();
		AppTestSupport.idle();
		assertEquals("[]", tags(list));
		assertEquals("1 1", row("SELECT asset_id, location_id FROM trans WHERE trans_type = 551"));
		assertEquals("1", row("SELECT audit_ind FROM assets WHERE asset_id = 1"));
		find.finish();
		AppTestSupport.idle();

		// the time lookup lists the grant's audits; picking one sets date and time and rebuilds the rows
		menu.findViewById(R.id.audit_time_lookup).performClick();
		LookupActivity times = AppTestSupport.next(LookupActivity.class);
		ListView dates = (ListView) times.findViewById(R.id.lookup_listview);
		AppTestSupport.waitFor(() -> dates.getAdapter() != null);
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < dates.getCount(); i++) {
			if (dates.getItemAtPosition(i) instanceof LookupListData) {
				listed.add(((LookupListData) dates.getItemAtPosition(i)).getField1());
			}
		}
		assertEquals("[2024-12-31 00:00:00, " + auditDate + "]", listed.toString());
		AppTestSupport.clickItem(dates, 0);
		AppTestSupport.waitFor(() -> times.isFinishing());
		assertEquals("12:00 AM", editText(menu.findViewById(R.id.time_editText)).getText().toString());
		assertEquals("[]", rows(rows));
	}

	@Test
	public void auditRefusesAnUnknownSiteAndOffersANewLocation() {
		MenuActivity menu = open("admin", "admin123", "Audit", R.id.auditTime_editText);
		typeIn(menu.findViewById(R.id.site_pin_view), "Nowhere");
		assertFalse(editText(menu.findViewById(R.id.location_pin_view)).isEnabled());
		menu.findViewById(R.id.findasset_button).performClick();
		AppTestSupport.waitFor(() -> AppTestSupport.alertMessage() != null);
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_SITE_NOTEXISTS), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(menu).getNextStartedActivity());

		typeIn(menu.findViewById(R.id.site_pin_view), "Harbor Yard");
		typeIn(menu.findViewById(R.id.location_pin_view), "YARD-99");
		menu.findViewById(R.id.findasset_button).performClick();
		AppTestSupport.waitFor(() -> AppTestSupport.alertMessage() != null);
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_NEW_LOCATION), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		NewLookupActivity add = AppTestSupport.next(NewLookupActivity.class);
		assertEquals("YARD-99", ((EditText) add.findViewById(R.id.new_location_code_edittext)).getText().toString());
		add.findViewById(R.id.new_location_save_btn).performClick();
		shadowOf(menu).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		AppTestSupport.idle();
		assertEquals("-1 1", row("SELECT location_id, sync_status FROM locations WHERE location_code = 'YARD-99' AND site_id = 2"));
		assertEquals("YARD-99", editText(menu.findViewById(R.id.location_pin_view)).getText().toString());
		menu.findViewById(R.id.findasset_button).performClick();
		assertEquals("-1", AppTestSupport.next(NewLookupActivity.class).getIntent().getStringExtra("location_id"));
	}

	@Test
	public void auditRefusesAnUnknownLocationToAUserWhoMayNotAddOne() {
		MenuActivity menu = open("clerk", "clerk123", "Audit", R.id.auditTime_editText);
		typeIn(menu.findViewById(R.id.location_pin_view), "WH-Z9");
		menu.findViewById(R.id.findasset_button).performClick();
		AppTestSupport.waitFor(() -> AppTestSupport.alertMessage() != null);
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_NOT_NEW_LOCATION), AppTestSupport.alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(0, AppTestSupport.query("SELECT * FROM locations WHERE location_code = 'WH-Z9'").size());
	}

	@Test
	public void aParentTransactedAsWholeIsAuditedWithItsChildAndTheChildNotAlone() {
		MenuActivity menu = open("admin", "admin123", "Audit", R.id.auditTime_editText);
		typeIn(menu.findViewById(R.id.site_pin_view), "Downtown Office");
		typeIn(menu.findViewById(R.id.location_pin_view), "OFFICE-3F");
		menu.findViewById(R.id.findasset_button).performClick();
		NewLookupActivity find = AppTestSupport.next(NewLookupActivity.class);
		ListView list = (ListView) find.findViewById(R.id.asset_listview);
		assertEquals("[HL-0004, HL-0005]", tags(list));
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox).performClick();
		AppTestSupport.idle();
		assertEquals(menu.getString(R.string.AUDIT_INVALID_TRANSACT_AS_WHOLE), AppTestSupport.alertMessage());
		assertFalse(((Asset) list.getItemAtPosition(1)).isSelected());
		answer(DialogInterface.BUTTON_POSITIVE);

		list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).performClick();
		find.findViewById(R.id.audit_button).performClick();
		AppTestSupport.idle();
		assertEquals("[]", tags(list));
		assertEquals("4,5", row("SELECT group_concat(asset_id) FROM trans WHERE trans_type = 550 AND location_id = 4"));
		assertEquals("1,1", row("SELECT group_concat(audit_ind) FROM assets WHERE asset_id IN (4, 5)"));
	}

	@After
	public void closeScreens() {
		AppTestSupport.closeAll();
	}

	/** Logs in (Harbor Logistics, all sites), opens the module of that name and waits for its date and time. */
	private static MenuActivity open(String user, String password, String module, int timeId) {
		HomeActivity home = AppTestSupport.login(user, password, "Harbor Logistics", "All Sites");
		ListView list = (ListView) home.findViewById(R.id.home_listview);
		int position = 0;
		while (!module.equals(((HomeItem) list.getItemAtPosition(position)).getName())) {
			position++;
		}
		MenuActivity menu = AppTestSupport.openModule(home, position, false);
		AppTestSupport.waitFor(() -> editText(menu.findViewById(timeId)).length() > 0);
		return menu;
	}

	/** Sets date and time through their pickers (month from 0). */
	private static void pick(Activity activity, int dateId, int timeId, int year, int month, int day, int hour, int minute) {
		activity.findViewById(dateId).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.getDatePicker().updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		activity.findViewById(timeId).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppTestSupport.idle();
	}

	/** Types into the edit text of a pin view one key at a time. */
	private static void typeIn(View pinView, String text) {
		EditText field = editText(pinView);
		field.setText("");
		for (char c : text.toCharArray()) {
			field.getText().append(c);
		}
		AppTestSupport.idle();
	}

	private static EditText editText(View view) {
		return (EditText) find(view, EditText.class);
	}

	private static View lookupIcon(View pinView) {
		return find(pinView, ImageView.class);
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String tags(ListView list) {
		List<String> tags = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			tags.add(((Asset) list.getAdapter().getItem(i)).getAssetTag());
		}
		return tags.toString();
	}

	private static String rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			GrantItem item = (GrantItem) list.getItemAtPosition(i);
			rows.add(item.getSiteName() + "/" + item.getLocationCode() + "/" + item.getCount());
		}
		return rows.toString();
	}

	/** The values of the query's single row, joined by spaces. */
	private static String row(String sql) {
		List<Map<String, Object>> rows = AppTestSupport.query(sql);
		assertEquals(sql, 1, rows.size());
		List<String> values = new ArrayList<>();
		for (String column : sql.substring(7, sql.indexOf(" FROM ")).split(", ")) {
			values.add(String.valueOf(rows.get(0).get(column)));
		}
		return String.join(" ", values);
	}
}
