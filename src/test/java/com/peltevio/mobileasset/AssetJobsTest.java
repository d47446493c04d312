/*
 * Robolectric tests that drive the Add Asset and Edit Asset modules through AppTestSupport's
 * user-level helpers, then check the rows the app wrote to its open database with query, value and
 * exec. Every test logs in as admin to Harbor Logistics, either through module or login directly,
 * and login stores the resulting Home screen in the home field so a later pressBack and editAsset
 * can reuse it. Each test then types into pin views, moves the form's ViewPager with page, links
 * children through the lookup screen, answers picture intents, and saves. The private helpers wait
 * fixed amounts of app time with idle, or poll with waitFor, so the app's delayed and background
 * work finishes before any assertion runs.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.peltevio.mobileasset.adapter.ViewPagerAdapter;
import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LookupActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants.PictureType;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DBLocalizedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Add an asset (module 1) and edit one found on the search screen (module 2), with its
 * pictures and its linked children, on Harbor Logistics as downloaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest extends AppTestSupport {

	@Test
	public void addAssetWritesItsRecordsAndShowsInTheSummary() {
		// The argument is a position in Home's list, not a module id. The assertions below rely on
		// position 0 being the form that writes new rows to assets.
		MenuActivity menu = module(0);
		type(field(menu, R.id.asset_tag_pin_view), "HL-0100");
		// A known asset type makes the app ask whether to fill the form from it. BUTTON_POSITIVE
		// accepts, which is why description and site are asserted next without having been typed.
		type(field(menu, R.id.asset_type_pin_view), "LAPTOP-15");
		answerAlert(DialogInterface.BUTTON_POSITIVE); // fill in the fields of the asset type
		assertEquals("Laptop 15 inch", field(menu, R.id.asset_description_pin_view).getText().toString());
		assertEquals("Main Warehouse", field(menu, R.id.site_pin_view).getText().toString());
		type(field(menu, R.id.location_pin_view), "WH-B2");
		type(field(menu, R.id.serial_number_pin_view), "SN-LAP-100");
		type(field(menu, R.id.department_pin_view), "IT");
		// This picks index 1 of the condition spinner; the saved condition_id is checked as 2
		// below.
		find(menu.findViewById(R.id.condition_spinner_pin_view), Spinner.class).setSelection(1);
		// Page 1 holds the linking controls that addChild uses, and page 3 holds the custom field
		// layouts.
		page(menu, 1);
		addChild(menu, "HL-0006");
		page(menu, 3);
		type(find(menu.findViewById(R.id.dynamic_custom_field_layout), EditText.class), "32"); // RAM (GB) of this type
		type(find(menu.findViewById(R.id.static_custom_field_layout), EditText.class), "Red"); // Colour
		save(menu);

		Map<String, Object> asset = query("SELECT * FROM assets WHERE asset_tag = 'HL-0100'").get(0);
		assertEquals("-1", asset.get("asset_id"));
		// Pipe-joining ten columns lets one assertion cover them all. Red lands in usrdeftext1
		// from the static custom field, and the serial number is the one typed.
		assertEquals("1|2|KE-1500|1|10080|2|2|2|Red|SN-LAP-100", asset.get("item_id") + "|" + asset.get("manufacturer_id")
				+ "|" + asset.get("model") + "|" + asset.get("supplier_id") + "|" + asset.get("checkout_duration") + "|"
				+ asset.get("location_id") + "|" + asset.get("department_id") + "|" + asset.get("condition_id") + "|"
				+ asset.get("usrdeftext1") + "|" + asset.get("serial_number"));
		// One row is the RAM value typed on page 3. The other, DCF 1 with CC-200, was never typed,
		// so the app filled it in itself.
		assertEquals(2, query("SELECT * FROM DCF_value WHERE asset_id = -1 AND (DCF_id = 3 AND DCF_number_value = '32'"
				+ " OR DCF_id = 1 AND DCF_text_value = 'CC-200')").size());
		// The linked child now points at the unsynced new asset's id of -1.
		assertEquals("-1", query("SELECT parent_id FROM assets WHERE asset_tag = 'HL-0006'").get(0).get("parent_id"));
		// Both the new asset and the linked child (asset 6) get an edit history row.
		assertEquals(2, query("SELECT * FROM asset_edit_history WHERE asset_id IN (-1, 6)").size());
		assertEquals(2, query("SELECT * FROM trans WHERE asset_id = -1 AND trans_type = 999").size());

		// A successful save clears the form, so the same tag and location are typed again to try a
		// duplicate.
		type(field(menu, R.id.asset_tag_pin_view), "HL-0100");
		type(field(menu, R.id.location_pin_view), "WH-B2");
		save(menu);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_ASSET_ALREADY_EXIST"), alertMessage());
		assertEquals(1, query("SELECT * FROM assets WHERE asset_tag = 'HL-0100'").size());

		// Summary opens in a FragHolderActivity. Each tag is collected with a trailing space, so
		// contains("HL-0100 ") matches the whole tag and not, for example, HL-01001.
		menu.findViewById(R.id.summary_button).performClick();
		ListView summary = next(FragHolderActivity.class).findViewById(R.id.summary_listview);
		String listed = "";
		for (int i = 0; i < summary.getCount(); i++) {
			listed += ((Asset) summary.getItemAtPosition(i)).getAssetTag() + " ";
		}
		assertTrue(listed, listed.contains("HL-0100 "));
	}

	@Test
	public void aScanOnAddAssetFillsTheFocusedTag() {
		MenuActivity menu = module(0);
		// The scan goes to the focused field, so scanInto focuses the inner EditText by its id
		// rather than the pin view.
		scanInto(menu, R.id.asset_tag_editText, "HL-0200");
		assertEquals("HL-0200", field(menu, R.id.asset_tag_pin_view).getText().toString());
	}

	@Test
	public void aTagScannedOnEditAssetsFindScreenOpensTheAsset() {
		MenuActivity menu = module(1);
		scanInto(menu, R.id.asset_tag_editText, "HL-0003");
		// The scan itself opens the asset, and 700 ms lets its form load. The disabled tag below
		// shows that an existing asset was opened, not a new one.
		idle(700);
		EditText tag = field(menu, R.id.asset_tag_pin_view);
		assertEquals("HL-0003", tag.getText().toString());
		assertFalse(tag.isEnabled());
	}

	@Test
	public void saveRefusesAnEmptyRequiredFieldAndADuplicateSerialNumber() {
		MenuActivity menu = module(0);
		type(field(menu, R.id.location_pin_view), "WH-B2");
		// Saving with an empty tag fails. The message is the required-field text with {0} replaced
		// by the tag's label.
		save(menu);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_ASSET_REQUIRED_FIELD_NEED_FILLED").replace("{0}",
				Utils.getString(menu, "asset_tag_10201")), alertMessage());
		// Dismisses this alert first. Otherwise the answerAlert below would find it still showing
		// and tap it instead of the asset type's question.
		answerAlert(DialogInterface.BUTTON_POSITIVE);

		type(field(menu, R.id.asset_tag_pin_view), "HL-0102");
		type(field(menu, R.id.asset_type_pin_view), "DRILL-18V");
		// BUTTON_NEGATIVE declines filling the form from the asset type, so the form keeps only
		// what the test types.
		answerAlert(DialogInterface.BUTTON_NEGATIVE);
		type(field(menu, R.id.serial_number_pin_view), "SN-DRL-002"); // HL-0002's
		save(menu);
		assertEquals(Utils.getString(menu, "SERIAL_NUMBER_DUPLICATED"), alertMessage());
		assertEquals(0, query("SELECT * FROM assets WHERE asset_tag = 'HL-0102'").size());
	}

	@Test
	public void picturesFromCameraAndGalleryAreSavedAndAServerPictureIsDownloaded() throws Exception {
		// Granted before the module opens, so neither the camera nor the gallery path stops at a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MenuActivity menu = module(0);
		type(field(menu, R.id.asset_tag_pin_view), "HL-0101");
		type(field(menu, R.id.location_pin_view), "WH-B2");
		page(menu, 2);
		ViewPager pictures = menu.findViewById(R.id.image_view_pager);
		Intent photo = new Intent();
		// The camera's result carries a 40x30 bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE
		// returns a thumbnail when no output file is given.
		photo.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		takePicture(menu, 1, photo); // camera
		// A gallery pick returns a content Uri as the intent's data.
		takePicture(menu, 0, new Intent().setData(galleryImage(menu)));
		assertEquals(2, pictures.getAdapter().getCount());
		// The pager keeps only some pages as children. Each delete icon is tagged with its adapter
		// position, so only the icon whose tag equals getCurrentItem is tapped.
		for (int i = 0; i < pictures.getChildCount(); i++) {
			View delete = pictures.getChildAt(i).findViewById(R.id.delete_imageview);
			if (delete.getTag(R.id.view_position).equals(pictures.getCurrentItem())) {
				delete.performClick(); // the picture shown: the gallery's
			}
		}
		// Confirms the deletion; the adapter count drops from 2 to 1.
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, pictures.getAdapter().getCount());
		save(menu);
		// The one picture left, the camera's, is saved for asset -1 as a blob under a .jpg file
		// name.
		List<Map<String, Object>> rows = query("SELECT * FROM asset_picture WHERE asset_id = -1");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).get("file_name").toString().endsWith(".jpg"));
		assertEquals("asset", rows.get(0).get("form_type"));
		assertTrue(((byte[]) rows.get(0).get("picture")).length > 0);
		assertEquals("1", query("SELECT has_picture FROM assets WHERE asset_id = -1").get(0).get("has_picture"));

		// Leaves Add Asset; editAsset reuses the home that module(0) stored.
		pressBack(menu);
		menu = editAsset(home, "HL-0001");
		page(menu, 2);
		View download = menu.findViewById(R.id.picture_download_icon);
		download.performClick();
		chooseItem(0); // all pictures
		// The download icon hides once the pictures arrive. waitFor keeps idling the looper
		// meanwhile, for up to TIMEOUT_MS.
		waitFor(() -> download.getVisibility() == View.GONE);
		ViewPagerAdapter shown = (ViewPagerAdapter) ((ViewPager) menu.findViewById(R.id.image_view_pager)).getAdapter();
		assertEquals(PictureType.DOWNLOADED, shown.getItem(0).type);
		byte[] picture = (byte[]) query("SELECT picture FROM asset_picture WHERE picture_id = 1").get(0).get("picture");
		assertTrue(picture != null && picture.length > 0);
	}

	@Test
	public void editAssetFoundBySiteAndLocationUpdatesItAndItsHistory() {
		MenuActivity menu = module(1);
		// The site is typed first, so the location search that follows is limited to Harbor Yard.
		type(field(menu, R.id.site_pin_view), "Harbor Yard");
		EditText location = field(menu, R.id.location_pin_view);
		exec("INSERT INTO locations (location_id, location_code, site_id, guid, sync_status) VALUES (-1, 'WH-A1', 2, ?, 1)",
				"5d0e8a10-0001-4a00-8000-0000000000ff"); // Main Warehouse's code, added at Harbor Yard too
		type(location, "WH-A1");
		enter(location);
		ViewGroup found = menu.findViewById(R.id.asset_listview);
		// With the extra WH-A1 row added at Harbor Yard, zero results prove the site filter still
		// applies.
		assertEquals(0, found.getChildCount()); // not the assets at Main Warehouse's WH-A1
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_EDITASSET_NO_ASSETS"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		type(location, "YARD-01");
		enter(location);
		assertEquals(1, found.getChildCount());
		// Taps the only result, which opens the asset's form.
		found.getChildAt(0).performClick();
		idle(700);
		EditText tag = field(menu, R.id.asset_tag_pin_view);
		assertEquals("HL-0003", tag.getText().toString());
		assertFalse(tag.isEnabled());
		assertTrue(field(menu, R.id.location_pin_view).isEnabled());
		type(field(menu, R.id.asset_description_pin_view), "Yard forklift, bay 2");
		type(field(menu, R.id.department_pin_view), "MNT");
		save(menu);
		assertNull(alertMessage());
		// Concatenated in SQL, so one row value checks description, department id, sync status and
		// has_picture.
		assertEquals("Yard forklift, bay 2|3|1|1", query("SELECT asset_description || '|' || department_id || '|' ||"
				+ " sync_status || '|' || has_picture AS r FROM assets WHERE asset_id = 3").get(0).get("r")); // its picture stays
		assertEquals(1, query("SELECT * FROM asset_edit_history WHERE asset_id = 3 AND asset_description = ?",
				"Yard forklift, bay 2").size());
		assertEquals(1, query("SELECT * FROM trans WHERE asset_id = 3 AND trans_type = 999").size());
	}

	@Test
	public void anAssetWithoutATypeOpensInEditAssetAndSaves() {
		MenuActivity menu = module(0);
		type(field(menu, R.id.asset_tag_pin_view), "HL-0300");
		type(field(menu, R.id.location_pin_view), "WH-B2");
		// Saved with only a tag and a location, so the asset has no type.
		save(menu);
		pressBack(menu);
		menu = editAsset(home, "HL-0300");
		assertEquals("HL-0300 Main Warehouse WH-B2", field(menu, R.id.asset_tag_pin_view).getText() + " "
				+ field(menu, R.id.site_pin_view).getText() + " " + field(menu, R.id.location_pin_view).getText());
		type(field(menu, R.id.asset_description_pin_view), "Spare pallet jack");
		save(menu);
		assertEquals("Spare pallet jack", value("SELECT asset_description FROM assets WHERE asset_tag = 'HL-0300'"));

		pressBack(menu);
		// Reuses SearchJobsTest's static helpers to check the detail screen title for the new
		// asset.
		assertEquals("Asset Tag: HL-0300", SearchJobsTest.openDetail(SearchJobsTest.search(home, "HL-0300"), "HL-0300")
				.getTitle().toString());
		exec("UPDATE custom_field_setting SET data_type = 4 WHERE DCF_id = 1"); // a data type the app does not know
		menu = editAsset(home, "HL-0001"); // a laptop: its type's RAM field shows
		page(menu, 3);
		// The laptop's RAM field still reads 16, even though DCF 1 now has the unknown data type.
		assertEquals("16", find(menu.findViewById(R.id.dynamic_custom_field_layout), EditText.class).getText().toString());
	}

	@Test
	public void anEmptyParentPinnedOnLinkingDoesNotStopTheSave() {
		MenuActivity menu = module(0);
		type(field(menu, R.id.asset_tag_pin_view), "HL-0401");
		type(field(menu, R.id.location_pin_view), "WH-B2");
		page(menu, 1);
		find(menu.findViewById(R.id.parent_asset_pin_view), DBLocalizedTextView.class).performClick(); // its label pins it
		page(menu, 0);
		save(menu);
		assertEquals(1, query("SELECT * FROM assets WHERE asset_tag = 'HL-0401'").size());
		// The emptied tag field shows the save went through and reset the form.
		assertEquals("", field(menu, R.id.asset_tag_pin_view).getText().toString());
	}

	@Test
	public void fieldsFollowTheUsersEditPrivileges() {
		HomeActivity home = login();
		// Changed on the Model singleton after login but before the form opens, so the form reads
		// it when it wires up. closeScreens resets the singleton after each test.
		Model.getInstance().getUserPrivileges().setValue("edit_location", false);
		MenuActivity menu = editAsset(home, "HL-0002");
		assertFalse(field(menu, R.id.location_pin_view).isEnabled());
		assertFalse(field(menu, R.id.site_pin_view).isEnabled());
		assertTrue(field(menu, R.id.department_pin_view).isEnabled());
		assertTrue(field(menu, R.id.asset_type_pin_view).isEnabled());
	}

	@Test
	public void linkChildToParentRefusesSelfAndCircularLinks() {
		MenuActivity menu = editAsset(login(), "HL-0004"); // parent of HL-0005
		page(menu, 1);
		ViewGroup children = menu.findViewById(R.id.linking_child_asset_listview);
		// Linking an asset to itself is refused with an alert.
		addChild(menu, "HL-0004");
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_CANNOT_LINK_TO_SELF"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		addChild(menu, "HL-0006");
		// Two child rows now show: HL-0005 and the newly added HL-0006.
		assertEquals(2, children.getChildCount());
		// Making HL-0005, a child, the parent would form a cycle, so the save is refused and asset
		// 6 keeps parent 0.
		type(field(menu, R.id.parent_asset_pin_view), "HL-0005");
		save(menu);
		assertEquals(Utils.getString(menu, "MOBILEASSET_PPC_CIRCULAR_LINK"), alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", query("SELECT parent_id FROM assets WHERE asset_id = 6").get(0).get("parent_id"));

		// With the parent cleared, the same save goes through and links HL-0006 under asset 4.
		type(field(menu, R.id.parent_asset_pin_view), "");
		save(menu);
		assertEquals("4", query("SELECT parent_id FROM assets WHERE asset_id = 6").get(0).get("parent_id"));
		assertEquals(1, query("SELECT * FROM asset_edit_history WHERE asset_id = 6 AND parent_id = 4").size());
		assertEquals(2, query("SELECT * FROM trans WHERE asset_id = 4 AND trans_type = 999").size());
	}

	/**
	 * Set by login(), so a test can leave a module with pressBack and open another from the same
	 * Home.
	 */
	private HomeActivity home;

	private HomeActivity login() {
		// A null filter means the first filter is picked when the app asks.
		home = login("admin", "admin123", "Harbor Logistics", null);
		return home;
	}

	/** Opens Home's module at this position. */
	private MenuActivity module(int position) {
		return openModule(login(), position, false);
	}

	/**
	 * 500 ms of app time lets the newly shown page wire up its views.
	 */
	private static void page(Activity menu, int index) {
		((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(index);
		idle(500);
	}

	/** Taps the add-child icon and picks the asset on the lookup screen it opens. */
	private static void addChild(Activity menu, String assetTag) {
		menu.findViewById(R.id.linking_add_child_imageview).performClick();
		Activity lookup = next(LookupActivity.class);
		type((EditText) lookup.findViewById(R.id.lookup_search_edittext), assetTag);
		ListView rows = lookup.findViewById(R.id.lookup_listview);
		// An array, so the lambda can write to it; it stays -1 until a matching row appears. Rows
		// arrive after the search runs, so each waitFor round rescans, and the last match wins.
		int[] row = {-1};
		waitFor(() -> {
			for (int i = 0; i < rows.getCount(); i++) {
				Object item = rows.getItemAtPosition(i);
				if (item instanceof LookupListData && assetTag.equals(((LookupListData) item).getField1())) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		clickItem(rows, row[0]);
		waitFor(lookup::isFinishing); // after handing the asset to the screen that asked
		idle(300);
	}

	private static void save(Activity menu) {
		menu.findViewById(R.id.save_button).performClick();
		// 1000 ms lets the save finish and any resulting alert show before the caller checks
		// alertMessage.
		idle(1000);
	}

	/**
	 * Taps Take Picture, picks the source, answers the intent the app starts as that app would, and
	 * waits for the picture to show (the app reads it on a thread of its own).
	 */
	private static void takePicture(Activity menu, int source, Intent answer) {
		ViewPager pictures = menu.findViewById(R.id.image_view_pager);
		// The count is taken before the tap. Waiting for count + 1 covers the app reading the
		// picture on its own thread.
		int shown = pictures.getAdapter().getCount();
		menu.findViewById(R.id.take_picture_button).performClick();
		chooseItem(source);
		// Takes the intent the app just started for a result and checks its action matches the
		// chosen source.
		Intent asked = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(source == 1 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		// Delivers the answer to the app's onActivityResult with RESULT_OK, as the camera or
		// gallery app would.
		shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, answer);
		waitFor(() -> pictures.getAdapter().getCount() == shown + 1);
	}

	/** An image in the device's media store, as a gallery app returns it. */
	private static Uri galleryImage(Activity activity) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "dock.png");
		// The insert returns a content Uri, and its DATA column gives the file path. Writing a
		// 60x20 PNG there gives the app real image bytes when it reads the Uri.
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor c = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(0));
			file.getParentFile().mkdirs();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			Files.write(file.toPath(), png.toByteArray());
		}
		return uri;
	}

	/** The text field of a pin view. */
	private static EditText field(Activity activity, int pinViewId) {
		// The first EditText found depth first inside the pin view, or null if there is none.
		return find(activity.findViewById(pinViewId), EditText.class);
	}
}
