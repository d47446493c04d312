/*
 * Tests the lookup screens that fill a form field from a list of values, and the forms that add
 * new lookup values. The static helpers at the top wait for the lookup list to reach a row count,
 * turn rows into their first values, flatten a view tree, read and dismiss alerts, and fetch a
 * single table row. Lookup tests open a field's lookup from a module, pick a row, then check the
 * field's value and its db_value tag. The form tests check the messages for empty or duplicate
 * keys and the new row's negative id, guid and sync_status.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LookupActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.view.DCFEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Look values up, and add new lookup values. */
@RunWith(RobolectricTestRunner.class)
public class LookupJobsTest extends AppTestSupport {

	/** The lookup's list once it holds this many rows, its last (more / no-result) row aside. */
	static ListView rows(Activity lookup, int count) {
		final ListView list = lookup.findViewById(R.id.lookup_listview);
		// The adapter can still be null before the first load, so it is tested before the count;
		// the wait holds until both are true.
		waitFor(() -> list.getAdapter() != null && list.getCount() == count + 1);
		return list;
	}

	/** The rows' first values; a custom lookup's section headers as their titles. */
	static List<String> shown(ListView list) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Builds each row's view to look for a section header title; rows with neither data
			// nor a header are left out.
			TextView header = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.section_header_title_text);
			if (row != null || header != null) {
				// LookupListData rows give field1, other items give their toString, and header
				// rows give their title text.
				values.add(row instanceof LookupListData ? ((LookupListData) row).getField1()
						: row != null ? row.toString() : header.getText().toString());
			}
		}
		return values;
	}

	static List<View> all(View view) {
		List<View> views = new ArrayList<>();
		views.add(view);
		// Recurses depth first, adding each view before its children, so the list follows layout
		// order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(all(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	/** The alert that shows now (waiting for delayed ones), dismissed once read. */
	static String alert() {
		String message = waitForAlert();
		// Dismissing the dialog after reading it leaves none open for the next step.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	static Map<String, Object> row(String table, String key, String value) {
		// The table and column names go straight into the SQL; only the value is bound as a
		// parameter.
		List<Map<String, Object>> rows = query("SELECT * FROM " + table + " WHERE " + key + " = ?", value);
		// Exactly one row must match, so a duplicate write would also fail here.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** A new lookup value's row: the next negative id, a guid and sync_status 1. */
	static void assertNewRow(Map<String, Object> row, String idColumn) {
		// Values come back as strings. -1 is the first new id, and 36 characters is the length of
		// a UUID in its dashed text form.
		assertEquals("-1", row.get(idColumn));
		assertEquals(36, row.get("guid").toString().length());
		assertEquals("1", row.get("sync_status"));
	}

	@Test
	public void lookupListsPagesNarrowsAndFillsTheField() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		// Adds 24 locations at site 2, BAY-01 to BAY-24 with ids 101 to 124. With the site's
		// YARD-01, that makes the 25 rows counted below.
		for (int i = 1; i <= 24; i++) {
			exec("INSERT INTO locations (location_id, location_code, site_id) VALUES (?, ?, 2)",
					100 + i, String.format("BAY-%02d", i));
		}
		// Position 2 is Move for admin, and its site field starts as Harbor Yard.
		MenuActivity move = openModule(home, 2, false);
		assertEquals("Harbor Yard", pin(move, R.id.to_site_pin_view).getValue());
		LookupActivity lookup = lookup(move, R.id.to_location_pin_view);
		// The first page holds 20 rows.
		ListView list = rows(lookup, 20);
		// the last row asks for the next page as it comes into view: the site's 25 locations
		list.getAdapter().getView(20, null, list);
		// After the second page, the 25th value is YARD-01, which sorts after every BAY code.
		assertEquals("YARD-01", shown(rows(lookup, 25)).get(24));
		// Typing ay-1 matches BAY-10 to BAY-19 regardless of case, so ten rows remain and BAY-12
		// is at index 2.
		type(lookup, R.id.lookup_search_edittext, "ay-1");
		list = rows(lookup, 10);
		assertEquals("BAY-12", shown(list).get(2));
		clickItem(list, 2);
		waitFor(lookup::isFinishing);
		waitFor(() -> "BAY-12".equals(pin(move, R.id.to_location_pin_view).getValue()));
		// The field keeps the picked row's id as its db_value tag, 112 for BAY-12 (100 + 12).
		assertEquals("112", move.findViewById(R.id.to_location_pin_view).getTag(R.id.db_value));
		// After a pick, focus moves on to the asset tag field.
		waitFor(() -> move.findViewById(R.id.asset_tag_pin_view).hasFocus());
	}

	@Test
	public void maintenanceNotesLookupReturnsTickedRowsOnSave() {
		// spinners report a selection after layout, as on a device (not at once on an empty list)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		// Position 8 is Maintenance for admin.
		MenuActivity maint = openModule(home, 8, false);
		LookupActivity lookup = lookup(maint, R.id.notes_pin_view);
		ListView list = rows(lookup, 3);
		assertEquals(List.of("Battery replacement", "Inspection", "Oil change"), shown(list).subList(0, 3));
		clickItem(list, 0);
		// Ticking rows 0 and 2 chooses Battery replacement and Oil change.
		clickItem(list, 2);
		lookup.findViewById(R.id.save_btn).performClick();
		handResult(maint, lookup);
		// Each ticked note becomes its name, " --- " and its text, one note per line.
		String notes = "Battery replacement --- Replace the battery pack\nOil change --- Engine oil and filter";
		assertEquals(notes, pin(maint, R.id.notes_pin_view).getValue());

		// none ticked: the lookup is cancelled and the notes stay
		lookup = lookup(maint, R.id.notes_pin_view);
		rows(lookup, 3);
		lookup.findViewById(R.id.save_btn).performClick();
		// With nothing ticked, save sets RESULT_CANCELED, so the field keeps the earlier notes.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lookup).getResultCode());
		waitFor(lookup::isFinishing);
		handResult(maint, lookup);
		assertEquals(notes, pin(maint, R.id.notes_pin_view).getValue());
	}

	@Test
	public void customFieldLookupListsDatabaseAndUserValuesAndFillsTheField() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		// An asset with Green in usrdeftext1 makes Green one of the values the field's lookup
		// lists.
		exec("INSERT INTO assets (asset_id, asset_tag, location_id, usrdeftext1) VALUES (300, 'HL-0300', 1, 'Green')");
		MenuActivity add = openModule(home, 0, false);
		// Tab 3 is where the custom fields are.
		find(add.findViewById(R.id.content_frame), ViewPager.class).setCurrentItem(3);
		final DCFEditTextView[] colour = new DCFEditTextView[1];
		waitFor(() -> {
			for (View v : all(add.findViewById(R.id.content_frame))) {
				// Matches the custom field whose first child, its label, reads Colour; the wait
				// covers the tab building its views later.
				if (v instanceof DCFEditTextView && ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString().equals("Colour")) {
					colour[0] = (DCFEditTextView) v;
				}
			}
			return colour[0] != null;
		});
		// The field's third child opens its lookup.
		colour[0].getChildAt(2).performClick();
		idle();
		LookupActivity lookup = next(LookupActivity.class);
		ListView list = lookup.findViewById(R.id.lookup_listview);
		// the field's default narrows the list at first
		assertEquals(List.of("Suggested Values", "Blue", "All Values", "Blue"), shown(list));
		// Cancel clears the narrowing, so the full lists show.
		lookup.findViewById(R.id.lookup_cancel_btn).performClick();
		List<String> all = shown(list);
		assertEquals(List.of("Suggested Values", "Blue", "Red", "Yellow", "All Values"), all.subList(0, 5));
		// The All Values part is compared after sorting, so only its contents count, Green from
		// the inserted asset among them.
		assertEquals(List.of("Blue", "Green", "Red", "Yellow"), all.subList(5, 9).stream().sorted().toList());
		// lastIndexOf picks Red from All Values rather than from Suggested Values.
		clickItem(list, all.lastIndexOf("Red"));
		waitFor(lookup::isFinishing);
		assertEquals("Red", colour[0].getFieldValue());
	}

	@Test
	public void newLocationFromTheLookupIsSavedAndListed() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		MenuActivity move = openModule(home, 2, false);
		LookupActivity lookup = lookup(move, R.id.to_location_pin_view);
		// One row: the site's only location before any is added.
		rows(lookup, 1);
		// The add item is found on the decor view, where the action bar's items live.
		lookup.getWindow().getDecorView().findViewById(R.id.action_add).performClick();
		NewLookupActivity form = next(NewLookupActivity.class);
		idle(600); // its cursor moves 500 ms after it shows
		// yard-01 differs from the existing YARD-01 only in case, and it is refused as a
		// duplicate.
		type(form, R.id.new_location_code_edittext, "yard-01");
		form.findViewById(R.id.new_location_save_btn).performClick();
		assertEquals("This location already exists at the site.", alert());
		type(form, R.id.new_location_code_edittext, "YARD-02");
		form.findViewById(R.id.new_location_save_btn).performClick();
		Map<String, Object> saved = row("locations", "location_code", "YARD-02");
		assertNewRow(saved, "location_id");
		// site_id 2 comes from the move form's site, Harbor Yard.
		assertEquals("2", saved.get("site_id"));
		assertTrue(form.isFinishing());
		handResult(lookup, form);
		// the lookup lists it a second later, and a tap puts it into the form
		ListView list = rows(lookup, 2);
		clickItem(list, shown(list).indexOf("YARD-02"));
		waitFor(() -> "YARD-02".equals(pin(move, R.id.to_location_pin_view).getValue()));
		// The new location's db_value is its negative id, -1.
		assertEquals("-1", move.findViewById(R.id.to_location_pin_view).getTag(R.id.db_value));
	}

	@Test
	public void addItemShowsOnlyForUsersWhoMayCreateTheValue() {
		HomeActivity home = login("clerk", "clerk123");
		// Position 0 is Move for the clerk; this user's lookup shows no add item.
		MenuActivity move = openModule(home, 0, false);
		LookupActivity lookup = lookup(move, R.id.to_location_pin_view);
		rows(lookup, 1);
		assertNull(lookup.getWindow().getDecorView().findViewById(R.id.action_add));
	}

	/** Opens a new-value form as the lookup's add item and the forms do. */
	static NewLookupActivity form(String type) {
		// The LookupType extra chooses which form the activity shows, using the table names the
		// test below passes.
		NewLookupActivity form = start(NewLookupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewLookupActivity.class).putExtra("LookupType", type));
		idle(600); // its cursor moves 500 ms after it shows
		return form;
	}

	/** Fills the fields in order with the values and taps save. */
	static void save(Activity form, int saveId, int[] fields, String... values) {
		// values needs at least as many entries as fields; any extra values are ignored.
		for (int i = 0; i < fields.length; i++) {
			type(form, fields[i], values[i]);
		}
		form.findViewById(saveId).performClick();
		// Draining the looper lets the save's work and any alert appear before the caller reads
		// them.
		idle();
	}

	@Test
	public void newValueFormsRefuseEmptyOrDuplicateKeysAndSaveNewRows() {
		login("admin", "admin123", "Harbor Logistics", null);
		// type, save button, fields (key first), a duplicate (other case) and a new entry, table, id column,
		// result extra of the id, message for an empty key, message for a duplicate
		Object[][] forms = {
				{"employees", R.id.new_employee_save_btn, new int[]{R.id.new_employee_number_edittext,
						R.id.new_employee_firstname_edittext, R.id.new_employee_lastname_edittext},
						new String[]{"e-100", "Dana", "Fox"}, "E-200", "employees", "employee_number", "employee_id", "EmployeeId",
						"Please enter an employee number.", "An employee with this number already exists."},
				{"departments", R.id.new_department_save_btn, new int[]{R.id.new_department_code_edittext,
						R.id.new_department_name_edittext}, new String[]{"ops", "Ops"}, "LOG", "departments",
						"department_code", "department_id", "DepartmentId",
						"Please enter a department code.", "A department with this code already exists."},
				{"suppliers", R.id.new_vendor_save_btn, new int[]{R.id.new_vendor_number_edittext, R.id.new_vendor_name_edittext},
						new String[]{"v100", "Coastal"}, "V300", "suppliers", "supplier_number", "supplier_id", "SupplierId",
						"Please enter a vendor number.", "A vendor with this number already exists."},
				{"customers", R.id.new_customer_save_btn, new int[]{R.id.new_customer_number_edittext,
						R.id.new_customer_name_edittext}, new String[]{"c-1001", "Bayside"}, "C-1003", "customers",
						"customer_number", "customer_id", "CustomerId",
						"Please enter a customer number.", "A customer with this number already exists."}};
		for (Object[] f : forms) {
			NewLookupActivity form = form((String) f[0]);
			int[] fields = (int[]) f[2];
			String[] values = (String[]) f[3];
			// An empty key comes first: only the key field is cleared, so the empty-key message
			// shows.
			save(form, (Integer) f[1], new int[]{fields[0]}, "");
			assertEquals(f[9], alert());
			// Next, all fields are typed with a key that matches an existing one in another case,
			// and the save is refused as a duplicate.
			save(form, (Integer) f[1], fields, values);
			assertEquals(f[10], alert());
			// Last, only the key changes to a new one. The other fields keep their typed values,
			// and the row saves with id -1, the first new id in that table.
			save(form, (Integer) f[1], new int[]{fields[0]}, (String) f[4]);
			assertNewRow(row((String) f[5], (String) f[6], (String) f[4]), (String) f[7]);
			assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
			// The new id is returned as a string in the result extra named for each table.
			assertEquals("-1", shadowOf(form).getResultIntent().getStringExtra((String) f[8]));
		}
		// a blank name is refused where the form asks for one
		NewLookupActivity form = form("employees");
		// Only the number is typed on a fresh form, so both name fields are blank.
		save(form, R.id.new_employee_save_btn, new int[]{R.id.new_employee_number_edittext}, "E-201");
		assertEquals("Please enter the employee first and last name.", alert());

		// maintenance type: OK only with both texts; its note is saved with it
		form = form("maintenance_types");
		View ok = form.findViewById(R.id.ok_button);
		type(form, R.id.short_name_etext, "Inspection");
		// With only the short name typed, OK stays disabled.
		assertFalse(ok.isEnabled());
		// Adding the description enables OK, and the save is refused because Inspection already
		// exists.
		save(form, R.id.ok_button, new int[]{R.id.full_desc_etext}, "Yearly check");
		assertEquals("This maintenance type already exists.", alert());
		save(form, R.id.ok_button, new int[]{R.id.short_name_etext}, "Calibration");
		Map<String, Object> type = row("maintenance_types", "maint_shortname_desc", "Calibration");
		assertNewRow(type, "maintenance_id");
		// The type links to its note through maint_note_id, and that note row holds the typed
		// description.
		Map<String, Object> note = row("notes", "note_id", type.get("maint_note_id").toString());
		assertEquals("Yearly check", note.get("note_text"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// asset type: a required, unique id; a new manufacturer is added on Yes
		form = form("items");
		int[] fields = {R.id.new_asset_type_id_edittext, R.id.new_asset_type_description_edittext,
				R.id.new_asset_type_manufacturer_edittext};
		// All three fields are typed except the id, which is left empty.
		save(form, R.id.new_asset_type_save_btn, fields, "", "Pallet jack", "Lift Co");
		assertEquals("Asset Type is required. Please fill it in.", alert());
		// forklift is refused as an existing asset type.
		save(form, R.id.new_asset_type_save_btn, new int[]{fields[0]}, "forklift");
		assertEquals("This asset type already exists.", alert());
		save(form, R.id.new_asset_type_save_btn, new int[]{fields[0]}, "JACK-1");
		// Lift Co is not a known manufacturer, so the save stops to ask about it.
		assertEquals("This manufacturer does not exist. Do you want to add it?", waitForAlert());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNewRow(row("manufacturers", "manufacturer_name", "Lift Co"), "manufacturer_id");
		// A second save with nothing retyped stores the item, linked to the new manufacturer's id
		// -1.
		save(form, R.id.new_asset_type_save_btn, new int[0]);
		Map<String, Object> item = row("items", "item_number", "JACK-1");
		assertNewRow(item, "item_id");
		assertEquals("-1", item.get("manufacturer_id"));
		assertEquals("-1", shadowOf(form).getResultIntent().getStringExtra("ItemId"));

		// an existing manufacturer and vendor typed in (any case), not picked, are stored too
		form = form("items");
		// The typed names are matched to existing rows: dalton tools to manufacturer 1 and V200 to
		// supplier 2.
		save(form, R.id.new_asset_type_save_btn, new int[]{fields[0], fields[1], fields[2], R.id.new_asset_type_vendor_edittext},
				"JACK-2", "Pallet jack", "dalton tools", "V200");
		item = row("items", "item_number", "JACK-2");
		assertEquals("1 2", item.get("manufacturer_id") + " " + item.get("supplier_id"));
	}
}
