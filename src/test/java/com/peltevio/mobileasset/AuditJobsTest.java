/*
 * Robolectric tests that drive the Audit and Grant Audit modules through their screens and then
 * read the database rows the audits leave behind. Each test opens a module through open, which
 * finds it by name in the home list and waits for the screen's time field to fill. It then sets
 * the site, location or grant pins and works on the NewLookupActivity that the find or start
 * button opens. The tags and rows helpers turn list adapters into bracketed strings, so whole
 * lists can be compared in one assertion.
 */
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
import android.widget.EditText;
import android.widget.ListView;

import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LookupActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.GrantItem;
import com.peltevio.mobileasset.model.HomeItem;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.view.EditTextPinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Audit assets at a location (module Audit), and grant (funding) audit (module Grant Audit). */
@RunWith(RobolectricTestRunner.class)
public class AuditJobsTest extends AppTestSupport {

	/**
	 * Sets the audit moment to 20 January 2025 09:30, so the WH-A1 list holds only assets not
	 * audited since then. HL-0001 is ticked and audited in place. HL-0002, from another location,
	 * is typed, confirmed and audited. A fresh find then lists HL-0006 alone.
	 */
	@Test
	public void auditListsAssetsNotAuditedSinceAndAuditsTickedTypedAndMovedOnes() {
		MenuActivity menu = open("admin", "admin123", "Audit", R.id.auditTime_editText);
		assertEquals("Main Warehouse", find(menu.findViewById(R.id.site_pin_view), EditText.class).getText().toString());
		// Month 0 is January, because DatePicker counts months from 0. The intent extra checked
		// below shows the moment as yyyy-MM-dd HH:mm:ss with the seconds at zero.
		pick(menu, R.id.auditDate_editText, R.id.auditTime_editText, 2025, 0, 20, 9, 30);
		pin(menu, R.id.location_pin_view).setValue("WH-A1");
		menu.findViewById(R.id.findasset_button).performClick();
		NewLookupActivity find = next(NewLookupActivity.class);
		assertEquals("2025-01-20 09:30:00", find.getIntent().getStringExtra("last_audit_date"));
		ListView list = find.findViewById(R.id.asset_listview);
		assertEquals("[HL-0001, HL-0006]", tags(list));

		// The checkbox is reached through a view the adapter builds for row 0, which is HL-0001,
		// rather than through a laid-out child of the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).performClick();
		find.findViewById(R.id.audit_button).performClick();
		// Lets the posted audit work run before the list and the tables are read.
		idle();
		assertEquals("[HL-0006]", tags(list));
		// The audited asset keeps location 1, gets audit_ind 1 and the picked moment as
		// last_audit_date. Its trans_type 550 row names location 1 as both location and other
		// location.
		assertEquals("1 1 2025-01-20 09:30:00", value("SELECT location_id, audit_ind, last_audit_date FROM assets WHERE asset_id = 1"));
		assertEquals("1 1 1", value("SELECT location_id, other_location_id, other_id FROM trans WHERE trans_type = 550 AND asset_id = 1"));

		// HL-0002 is at WH-B2: moved here first when the user agrees, then audited
		pin(find, R.id.asset_tag_pin_view).setValue("HL-0002");
		find.findViewById(R.id.audit_button).performClick();
		idle();
		// The alert comes up because HL-0002's location differs from the one being audited.
		// Answering positive accepts it.
		assertEquals(menu.getString(R.string.AUDIT_DIFFERENT_LOC), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		// The asset now shows location 1. Its trans_type 250 row keeps the old location 2 as
		// other_location_id, and a trans_type 550 row is written as well.
		assertEquals("1 1 2025-01-20 09:30:00", value("SELECT location_id, audit_ind, last_audit_date FROM assets WHERE asset_id = 2"));
		assertEquals("1 2", value("SELECT location_id, other_location_id FROM trans WHERE trans_type = 250 AND asset_id = 2"));
		assertEquals("1 1", value("SELECT location_id, customer_id FROM trans WHERE trans_type = 550 AND asset_id = 2"));

		// audited since then: no longer listed
		find.finish();
		// Closing the find screen and opening it again reruns the list query, so both assets
		// audited at the picked moment drop out.
		idle();
		menu.findViewById(R.id.findasset_button).performClick();
		assertEquals("[HL-0006]", tags((ListView) next(NewLookupActivity.class).findViewById(R.id.asset_listview)));
	}

	/**
	 * A tag delivered by a scan into the tag edit text becomes the value of the tag pin view.
	 */
	@Test
	public void aTagScannedOnTheFindAssetScreenLandsInTheTagField() {
		MenuActivity menu = open("admin", "admin123", "Audit", R.id.auditTime_editText);
		pin(menu, R.id.location_pin_view).setValue("WH-A1");
		menu.findViewById(R.id.findasset_button).performClick();
		NewLookupActivity find = next(NewLookupActivity.class);
		scanInto(find, R.id.asset_tag_editText, "HL-0006");
		assertEquals("HL-0006", pin(find, R.id.asset_tag_pin_view).getValue());
	}

	/**
	 * Choosing a grant fills one row per site and location, with an asset count on each. Start
	 * stays disabled until a row is picked. Starting writes a grant_audit row whose audit_date
	 * equals the last_audit_date extra. Only the grant's assets can be audited, and the time
	 * lookup reopens earlier audits.
	 */
	@Test
	public void grantAuditListsLocationsStartsAnAuditAndLooksUpEarlierAudits() {
		MenuActivity menu = open("admin", "admin123", "Grant Audit", R.id.time_editText);
		pin(menu, R.id.grant_name_pin_view).setValue("City Safety Grant 2024");
		ListView rows = menu.findViewById(R.id.grant_item_listView);
		// Each entry reads site/location/count, as built by rows.
		assertEquals("[Main Warehouse/WH-A1/1, Main Warehouse/WH-B2/1]", rows(rows));
		View start = menu.findViewById(R.id.startAudit_button);
		assertFalse(start.isEnabled());
		clickItem(rows, 0);
		// Switching to a grant with no rows leaves start disabled even though a row was picked a
		// moment before, so the grant is set again and a row re-picked.
		pin(menu, R.id.grant_name_pin_view).setValue("No Such Grant"); // no rows, nothing to start
		assertFalse(start.isEnabled());
		pin(menu, R.id.grant_name_pin_view).setValue("City Safety Grant 2024");
		clickItem(rows, 0);
		start.performClick();
		NewLookupActivity find = next(NewLookupActivity.class);
		String auditDate = find.getIntent().getStringExtra("last_audit_date");
		// The intent's date ties the new grant_audit row, with sync_status 1, to this audit.
		assertEquals(1, query("SELECT * FROM grant_audit WHERE grant_id = 1 AND audit_date = ? AND sync_status = 1", auditDate).size());
		ListView list = find.findViewById(R.id.asset_listview);
		assertEquals("[HL-0001]", tags(list));

		// HL-0006 is on the other grant: refused
		EditTextPinView tag = pin(find, R.id.asset_tag_pin_view);
		tag.setValue("HL-0006");
		// Auditing HL-0006 is refused with ASSET_NOT_ON_GRANT, and the alert is dismissed.
		find.findViewById(R.id.audit_button).performClick();
		idle();
		assertEquals(menu.getString(R.string.ASSET_NOT_ON_GRANT), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);

		// the tag lookup lists the grant's assets; its search narrows them by tag or description, any case
		LookupActivity lookup = lookup(find, R.id.asset_tag_pin_view);
		ListView assets = lookup.findViewById(R.id.lookup_listview);
		assertEquals("[HL-0001, HL-0002]", tags(assets));
		// Upper-case "LAPTOP" leaves only HL-0001. Clicking it sends the tag back into the tag
		// pin's edit text.
		type(lookup, R.id.lookup_search_edittext, "LAPTOP");
		assertEquals("[HL-0001]", tags(assets));
		clickItem(assets, 0);
		assertEquals("HL-0001", find(tag, EditText.class).getText().toString());
		find.findViewById(R.id.audit_button).performClick();
		idle();
		// The grant audit empties the list, writes a trans_type 551 row for asset 1 at location 1
		// and sets the asset's audit_ind.
		assertEquals("[]", tags(list));
		assertEquals("1 1", value("SELECT asset_id, location_id FROM trans WHERE trans_type = 551"));
		assertEquals("1", value("SELECT audit_ind FROM assets WHERE asset_id = 1"));
		find.finish();
		idle();

		// the time lookup lists the grant's audits; picking one sets date and time and rebuilds the rows
		menu.findViewById(R.id.audit_time_lookup).performClick();
		LookupActivity times = next(LookupActivity.class);
		ListView dates = times.findViewById(R.id.lookup_listview);
		// The lookup fills its adapter later, so the test polls until one is set.
		waitFor(() -> dates.getAdapter() != null);
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < dates.getCount(); i++) {
			// Only LookupListData items are collected; items of any other type are skipped. Field1
			// holds each audit's date.
			if (dates.getItemAtPosition(i) instanceof LookupListData) {
				listed.add(((LookupListData) dates.getItemAtPosition(i)).getField1());
			}
		}
		// The earlier audit at 2024-12-31 00:00:00 comes first, then the one started above.
		assertEquals("[2024-12-31 00:00:00, " + auditDate + "]", listed.toString());
		clickItem(dates, 0);
		// A finishing lookup shows that the pick was handed back to the menu.
		waitFor(() -> times.isFinishing());
		assertEquals("12:00 AM", find(menu.findViewById(R.id.time_editText), EditText.class).getText().toString());
		// Picking the earlier audit gives midnight, shown as 12:00 AM, and the list for that audit
		// is empty.
		assertEquals("[]", rows(rows));
	}

	@Test
	public void auditRefusesAnUnknownSiteAndOffersANewLocation() {
		MenuActivity menu = open("admin", "admin123", "Audit", R.id.auditTime_editText);
		pin(menu, R.id.site_pin_view).setValue("Nowhere");
		assertFalse(find(menu.findViewById(R.id.location_pin_view), EditText.class).isEnabled());
		menu.findViewById(R.id.findasset_button).performClick();
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_SITE_NOTEXISTS), waitForAlert());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(menu).getNextStartedActivity());

		pin(menu, R.id.site_pin_view).setValue("Harbor Yard");
		pin(menu, R.id.location_pin_view).setValue("YARD-99");
		menu.findViewById(R.id.findasset_button).performClick();
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_NEW_LOCATION), waitForAlert());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		NewLookupActivity add = next(NewLookupActivity.class);
		assertEquals("YARD-99", ((EditText) add.findViewById(R.id.new_location_code_edittext)).getText().toString());
		add.findViewById(R.id.new_location_save_btn).performClick();
		// Hands the add screen's result to the menu, which then shows the new code in its location
		// pin.
		handResult(menu, add);
		// The location created here is stored at site 2 with location_id -1 and sync_status 1.
		// That same -1 is what the next find passes on.
		assertEquals("-1 1", value("SELECT location_id, sync_status FROM locations WHERE location_code = 'YARD-99' AND site_id = 2"));
		assertEquals("YARD-99", find(menu.findViewById(R.id.location_pin_view), EditText.class).getText().toString());
		menu.findViewById(R.id.findasset_button).performClick();
		assertEquals("-1", next(NewLookupActivity.class).getIntent().getStringExtra("location_id"));
	}

	@Test
	public void auditRefusesAnUnknownLocationToAUserWhoMayNotAddOne() {
		MenuActivity menu = open("clerk", "clerk123", "Audit", R.id.auditTime_editText);
		pin(menu, R.id.location_pin_view).setValue("WH-Z9");
		menu.findViewById(R.id.findasset_button).performClick();
		assertEquals(menu.getString(R.string.MOBILEASSET_PPC_NOT_NEW_LOCATION), waitForAlert());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(0, query("SELECT * FROM locations WHERE location_code = 'WH-Z9'").size());
	}

	@Test
	public void aParentTransactedAsWholeIsAuditedWithItsChildAndTheChildNotAlone() {
		MenuActivity menu = open("admin", "admin123", "Audit", R.id.auditTime_editText);
		pin(menu, R.id.site_pin_view).setValue("Downtown Office");
		pin(menu, R.id.location_pin_view).setValue("OFFICE-3F");
		menu.findViewById(R.id.findasset_button).performClick();
		NewLookupActivity find = next(NewLookupActivity.class);
		ListView list = find.findViewById(R.id.asset_listview);
		assertEquals("[HL-0004, HL-0005]", tags(list));
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox).performClick();
		idle();
		assertEquals(menu.getString(R.string.AUDIT_INVALID_TRANSACT_AS_WHOLE), alertMessage());
		assertFalse(((Asset) list.getItemAtPosition(1)).isSelected());
		answerAlert(DialogInterface.BUTTON_POSITIVE);

		list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).performClick();
		find.findViewById(R.id.audit_button).performClick();
		idle();
		assertEquals("[]", tags(list));
		assertEquals("4,5", value("SELECT group_concat(asset_id) FROM trans WHERE trans_type = 550 AND location_id = 4"));
		assertEquals("1,1", value("SELECT group_concat(audit_ind) FROM assets WHERE asset_id IN (4, 5)"));
	}

	/** Logs in (Harbor Logistics, all sites), opens the module of that name and waits for its date and time. */
	private static MenuActivity open(String user, String password, String module, int timeId) {
		// Logs in with a fixed company and all sites, then works on the home module list.
		HomeActivity home = login(user, password, "Harbor Logistics", "All Sites");
		ListView list = home.findViewById(R.id.home_listview);
		int position = 0;
		// The loop has no bound, so the module name must be in the list.
		while (!module.equals(((HomeItem) list.getItemAtPosition(position)).getName())) {
			position++;
		}
		// false opens the module with a plain click, not a long press.
		MenuActivity menu = openModule(home, position, false);
		// A non-empty time field shows that the screen has set its starting date and time.
		waitFor(() -> find(menu.findViewById(timeId), EditText.class).length() > 0);
		return menu;
	}

	/** Sets date and time through their pickers (month from 0). */
	private static void pick(Activity activity, int dateId, int timeId, int year, int month, int day, int hour, int minute) {
		activity.findViewById(dateId).performClick();
		// Right after each field's click, the newest dialog is that field's picker. Its positive
		// button applies the value.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.getDatePicker().updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		activity.findViewById(timeId).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String tags(ListView list) {
		// Reads the adapter rather than the visible children, so rows off screen count too. A
		// missing adapter gives "[]", and two assets give for example "[HL-0001, HL-0006]".
		List<String> tags = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			tags.add(((Asset) list.getAdapter().getItem(i)).getAssetTag());
		}
		return tags.toString();
	}

	private static String rows(ListView list) {
		// Every list item must be a GrantItem; any other type fails the cast.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			GrantItem item = (GrantItem) list.getItemAtPosition(i);
			rows.add(item.getSiteName() + "/" + item.getLocationCode() + "/" + item.getCount());
		}
		return rows.toString();
	}
}
