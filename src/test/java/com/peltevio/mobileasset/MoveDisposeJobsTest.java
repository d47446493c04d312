/*
 * Drives the Move and Dispose modules as the Harbor Logistics admin and checks the rows they leave
 * in assets, asset_edit_history and trans. A move writes a type 250 trans row with the target in
 * location_id and the former location in other_location_id. A dispose deletes the asset rows and
 * writes a type 150 row with the reason. Turning off a parent's transact-as-whole flag, which is
 * asked for when a linked child is moved or disposed of, writes a type 999 row. Each test starts
 * with open; drawer switches module inside the same MenuActivity, and each alert is answered
 * before the next step.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.SpinnerPinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Moving an asset (Menu module 3) and disposing of one (module 6), Harbor Logistics data. */
@RunWith(RobolectricTestRunner.class)
public class MoveDisposeJobsTest extends AppTestSupport {

	/**
	 * Both positions are one less than the module numbers in the class comment.
	 */
	static final int MOVE_POSITION = 2, DISPOSE_POSITION = 5;

	@Test
	public void moveWritesTheNewLocationItsHistoryAndATrans250() {
		MenuActivity menu = open(MOVE_POSITION);
		// The to site is filled before any tag is typed.
		assertEquals("Harbor Yard", pin(menu, R.id.to_site_pin_view).getValue()); // parms.to_site_id
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0001");
		// Typing the tag fills the from site and from location from the asset's record.
		assertEquals("Main Warehouse", pin(menu, R.id.from_site_pin_view).getValue());
		assertEquals("WH-A1", pin(menu, R.id.from_location_pin_view).getValue());
		pin(menu, R.id.to_location_pin_view).setValue("YARD-01");
		tap(menu, R.id.move_button);

		// YARD-01 is location 3; the asset row and its edit history both take it.
		assertEquals("3", value("SELECT location_id FROM assets WHERE asset_id = 1"));
		assertEquals("3", value("SELECT location_id FROM asset_edit_history WHERE asset_id = 1"));
		Map<String, Object> trans = query("SELECT * FROM trans WHERE trans_type = 250").get(0);
		assertEquals("1", trans.get("asset_id"));
		assertEquals("3", trans.get("location_id"));
		// other_location_id holds 1, the location shown as from (WH-A1).
		assertEquals("1", trans.get("other_location_id"));
		assertEquals("", pin(menu, R.id.asset_tag_pin_view).getValue());
	}

	@Test
	public void moveRefusesUnknownTagAsksOnSameLocationAndOffersANewLocation() {
		MenuActivity menu = open(MOVE_POSITION);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-9999");
		pin(menu, R.id.to_location_pin_view).setValue("YARD-01");
		tap(menu, R.id.move_button);
		// An unknown tag ends the move with an alert.
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_ASSET_NOT_EXIST"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);

		// already there: asked first; No leaves it, Yes records the move
		pin(menu, R.id.to_site_pin_view).setValue("Main Warehouse");
		pin(menu, R.id.to_location_pin_view).setValue("WH-B2");
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0002");
		tap(menu, R.id.move_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_ALREADY_IN_SAME_LOCATION"), alertMessage());
		// No writes nothing. Tapping Move again asks again, and Yes writes a move whose location
		// and other location are both 2.
		answerAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, query("SELECT * FROM trans WHERE trans_type = 250").size());
		tap(menu, R.id.move_button);
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", value("SELECT other_location_id FROM trans WHERE trans_type = 250 AND location_id = 2"));

		// a location the site does not have: this user may add it, and the asset moves there
		pin(menu, R.id.to_site_pin_view).setValue("Harbor Yard");
		pin(menu, R.id.to_location_pin_view).setValue("YARD-02");
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0006");
		tap(menu, R.id.move_button);
		// The site has no YARD-02, so Yes opens the new-location form.
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_NEW_LOCATION"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		NewLookupActivity newLocation = next(NewLookupActivity.class);
		idle(600); // the new-location form moves its cursor 500 ms after it shows
		newLocation.findViewById(R.id.new_location_save_btn).performClick();
		// Save, then handResult passes the form's result back to Move.
		handResult(menu, newLocation);
		// The new row is found by site 2 and its code, and the second tap moves HL-0006 to its id.
		String id = value("SELECT location_id FROM locations WHERE site_id = 2 AND location_code = 'YARD-02'");
		tap(menu, R.id.move_button);
		assertEquals(id, value("SELECT location_id FROM assets WHERE asset_id = 6"));
	}

	@Test
	public void aScannedLocationThenTagMovesTheAsset() {
		MenuActivity menu = open(MOVE_POSITION);
		// scanInto fills the to location as a scan would, and the pin view shows the scanned code.
		scanInto(menu, R.id.to_location_editText, "YARD-01");
		assertEquals("YARD-01", pin(menu, R.id.to_location_pin_view).getValue());
		scanInto(menu, R.id.asset_tag_editText, "HL-0001"); // focus moves on to Move, which moves it
		// Asset 1 went to location 3 (YARD-01) with no tap on Move.
		assertEquals("3", value("SELECT location_id FROM trans WHERE trans_type = 250 AND asset_id = 1"));
	}

	@Test
	public void linkedAssetsMoveAChildAfterThePromptThenDisposeDetachesChildren() {
		MenuActivity menu = open(MOVE_POSITION);
		// HL-0005 hangs on HL-0004, which transacts as whole: the move asks to turn that off
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0005");
		pin(menu, R.id.to_location_pin_view).setValue("YARD-01");
		tap(menu, R.id.move_button);
		assertEquals(Utils.getString(menu, "ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE"), alertMessage());
		// Yes sets the parent's transact_as_whole to F, logs that as a type 999 row for the parent
		// and records the child's move.
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals("F", value("SELECT transact_as_whole FROM assets WHERE asset_id = 4"));
		assertEquals("1", value("SELECT other_id FROM trans WHERE trans_type = 999 AND asset_id = 4"));
		assertEquals("2", value("SELECT other_id FROM trans WHERE trans_type = 250 AND asset_id = 5"));
		assertEquals("3", value("SELECT location_id FROM assets WHERE asset_id = 5"));

		// the parent no longer transacts as whole: disposing of it keeps the child, unlinked
		drawer(menu, DISPOSE_POSITION);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0004");
		// Reason position 3 is stored as dispose_reason_id 3.
		reason(menu, 3);
		tap(menu, R.id.dispose_button);
		assertEquals(0, query("SELECT * FROM assets WHERE asset_id = 4").size());
		// The child's parent_id is reset to 0 in assets and in its newest edit history row, and
		// the child gets one type 999 row.
		assertEquals("0", value("SELECT parent_id FROM assets WHERE asset_id = 5"));
		assertEquals("0", value("SELECT parent_id FROM asset_edit_history WHERE asset_id = 5 ORDER BY transaction_id DESC LIMIT 1"));
		assertEquals(1, query("SELECT * FROM trans WHERE trans_type = 999 AND asset_id = 5").size());
		assertEquals("3", value("SELECT dispose_reason_id FROM trans WHERE trans_type = 150 AND asset_id = 4"));
	}

	@Test
	public void disposeWritesTrans150AndRemovesTheAssetWithTheChildrenItTransactsWith() {
		MenuActivity menu = open(DISPOSE_POSITION);
		pin(menu, R.id.asset_tag_pin_view).setValue("HL-0004");
		assertEquals("Downtown Office", pin(menu, R.id.site_pin_view).getValue());
		assertEquals("OFFICE-3F", pin(menu, R.id.location_pin_view).getValue());
		reason(menu, 2);
		tap(menu, R.id.dispose_button);

		assertEquals(0, query("SELECT * FROM assets WHERE asset_id IN (4, 5)").size());
		// There is one type 150 row per removed asset, each with the reason and location 4, and
		// other_id equals the row's own asset_id.
		List<Map<String, Object>> trans = query("SELECT * FROM trans WHERE trans_type = 150 ORDER BY asset_id");
		assertEquals(2, trans.size());
		for (Map<String, Object> row : trans) {
			assertEquals("2", row.get("dispose_reason_id"));
			assertEquals("4", row.get("location_id"));
			assertEquals(row.get("asset_id"), row.get("other_id"));
		}
		assertEquals("", pin(menu, R.id.asset_tag_pin_view).getValue());
	}

	@Test
	public void disposeRefusesEmptyTagAndNoReasonTakesAHandedInAssetAndAsksForTheParent() {
		MenuActivity menu = open(DISPOSE_POSITION);
		tap(menu, R.id.dispose_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_EMPTY_ASSET"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);

		// the asset handed in from a search (AssetDetailId) fills the tag
		shadowOf(menu).clickMenuItem(R.id.action_search);
		// The search never runs: its request is answered with asset 5 and the Dispose position,
		// under the keys the app reads.
		Intent search = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(search, Activity.RESULT_OK,
				new Intent().putExtra("AssetDetailId", 5).putExtra("MenuPostion", DISPOSE_POSITION));
		// Waits for the handed-in asset to fill the tag.
		idle(500);
		assertEquals("HL-0005", pin(menu, R.id.asset_tag_pin_view).getValue());
		tap(menu, R.id.dispose_button);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_DISPOSEASSET_INVALID_REASON"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);

		reason(menu, 1);
		tap(menu, R.id.dispose_button);
		assertEquals(Utils.getString(menu, "ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE"), alertMessage());
		// No keeps asset 5. A new tap asks again, and Yes turns off the parent's flag, logs a type
		// 999 row and disposes of the child.
		answerAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, query("SELECT * FROM assets WHERE asset_id = 5").size());
		tap(menu, R.id.dispose_button);
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, query("SELECT * FROM assets WHERE asset_id = 5").size());
		assertEquals("F", value("SELECT transact_as_whole FROM assets WHERE asset_id = 4"));
		assertEquals("F", value("SELECT transact_as_whole FROM asset_edit_history WHERE asset_id = 4"));
		assertEquals(1, query("SELECT * FROM trans WHERE trans_type = 999 AND asset_id = 4").size());
		assertEquals("1", value("SELECT dispose_reason_id FROM trans WHERE trans_type = 150 AND asset_id = 5"));
	}

	/** Logs in as admin (every privilege) to Harbor Logistics and opens Home's module at this position. */
	static MenuActivity open(int position) {
		return openModule(login("admin", "admin123", "Harbor Logistics", "All Sites"), position, false);
	}

	static void drawer(MenuActivity menu, int position) {
		// Clicks the row at this position in the left drawer and waits for the module to load.
		clickItem(menu.findViewById(R.id.left_drawer), position);
		idle(500);
	}

	/**
	 * Sets the reason by spinner position; the stored id follows the position, as 2 and 3 show in
	 * the tests above.
	 */
	static void reason(Activity activity, int position) {
		((SpinnerPinView) activity.findViewById(R.id.reason_spinner_pin_view)).setSelection(position);
		idle();
	}
}
