package com.peltevio.mobileasset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.app.DatabaseListActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LoginActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.UploadActivity;
import com.peltevio.mobileasset.app.UploadService;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.UploadData;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.UploadFileCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Upload, full sync, change filter, change database, automatic upload, the licence answer. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends AppTestSupport {

	@Test
	public void uploadFromSettingsSendsTheChangesInChunksAndShowsTheLicenceRefusal() throws Exception {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		String assetGuid = addAssetAndCheckOut("UP-1");
		// two whole chunks: the last one must go whole too (DBUpLoader once sent it empty)
		String makerGuid = addManufacturerPaddingTo(2 * 30720);
		Activity settings = settings(home);
		List<String> before = received();

		UploadActivity upload = upload(settings, R.id.settings_upload_button);
		assertTrue(waitForAlert().startsWith("No licence is available for device"));
		byte[] sent = Files.readAllBytes(new File(upload.getFilesDir(), "wasp.xml").toPath());
		List<String> now = received();
		now.removeAll(before);
		assertEquals(1, now.size());
		assertEquals(2 * 30720, sent.length);
		assertArrayEquals(sent, Files.readAllBytes(new File(serverWorkDir(), now.get(0)).toPath()));
		String xml = new String(sent, "UTF-8");
		int id = Integer.parseInt((String) query("SELECT asset_id FROM assets WHERE asset_tag = ?", "UP-1").get(0).get("asset_id"));
		assertTrue(xml.contains("<asset_tag>UP-1</asset_tag>"));
		assertTrue(xml.contains("<trans_type>350</trans_type>"));
		assertTrue(xml.contains("<assets><mapping><id>" + id + "</id><guid>" + assetGuid + "</guid></mapping></assets>"));
		assertTrue(xml.contains("<manufacturers><mapping><id>-1</id><guid>" + makerGuid + "</guid></mapping></manufacturers>"));
		assertEquals("3", query("SELECT sync_status FROM manufacturers WHERE guid = ?", makerGuid).get(0).get("sync_status"));
		assertEquals(2, query("SELECT * FROM trans WHERE asset_id = ? AND sync_status = 3", "" + id).size());
		assertEquals(Activity.RESULT_CANCELED, ok(settings, upload));

		// nothing left to upload: the screen ends at once, nothing is sent
		upload = upload(settings, R.id.settings_upload_button);
		waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertEquals(before.size() + 1, received().size());
	}

	@Test
	public void fullSyncAndChangeFilterUploadFirstThenGoOnAfterTheServersAnswer() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", "All Sites");
		addAssetAndCheckOut("FS-1");
		Activity settings = settings(home);
		int uploads = received().size();
		// the changes go first; the licence refusal ends the full sync there
		UploadActivity sync = upload(settings, R.id.settings_full_sync_button);
		assertTrue(waitForAlert().startsWith("No licence is available for device"));
		assertEquals(uploads + 1, received().size());
		assertEquals(Activity.RESULT_CANCELED, ok(settings, sync));
		assertEquals(1, query("SELECT * FROM assets WHERE asset_tag = ?", "FS-1").size());

		// nothing left to upload: the filter's database is downloaded again and replaces the device's
		assertEquals(Activity.RESULT_OK, result(settings, upload(settings, R.id.settings_full_sync_button)));
		assertEquals(0, query("SELECT * FROM assets WHERE asset_tag = ?", "FS-1").size());
		int all = query("SELECT * FROM assets").size();

		// change filter: the filter list, then the picked filter's database
		assertEquals(Activity.RESULT_OK, result(settings, upload(settings, R.id.settings_change_filter_button)));
		DatabaseListActivity list = next(DatabaseListActivity.class);
		ListView filters = list.findViewById(R.id.filter_listview);
		assertEquals("Main Warehouse", filters.getItemAtPosition(1));
		clickItem(filters, 1);
		list.findViewById(R.id.download_button).performClick();
		waitFor(() -> list.isFinishing() && query("SELECT * FROM assets").size() < all);
		assertEquals("Main Warehouse", AppPreferences.getInstance().getStringSharedPreference("SelectedFilter"));
		assertEquals(0, query("SELECT * FROM assets a, locations l WHERE a.location_id = l.location_id AND l.site_id <> 1").size());
	}

	@Test
	public void changeDatabaseUploadsFirstThenOpensTheFullLogin() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		String guid = addAssetAndCheckOut("CD-1");
		Activity settings = settings(home);
		UploadActivity change = upload(settings, R.id.settings_change_database_button);
		assertTrue(waitForAlert().startsWith("No licence is available for device"));
		ok(settings, change);
		assertEquals("3", query("SELECT sync_status FROM asset_edit_history WHERE guid = ?", guid).get(0).get("sync_status"));
		LoginActivity login = next(LoginActivity.class);
		assertTrue(login.findViewById(R.id.serverUrl_editText).isShown());
	}

	@Test
	public void automaticUploadOnADrawerTapRecordsItsResultAndTheRefusalAsksForTheFullLoginNextStart() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		MenuActivity menu = openModule(home, 2, false);
		String guid = addAssetAndCheckOut("AU-1");
		int uploads = received().size();
		runUploadService(menu, 3);
		assertEquals(2, AppPreferences.getInstance().getIntSharedPreferences("AUTO_UPLOAD_RESULT", -1));
		assertEquals("3", query("SELECT sync_status FROM asset_edit_history WHERE guid = ?", guid).get(0).get("sync_status"));
		assertEquals(uploads + 1, received().size());
		assertTrue(waitForAlert().startsWith("No licence is available for device"));
		assertFalse(AppPreferences.getInstance().getBooleanSharedPreference("no_available_license", true));

		LoginActivity login = startApp();
		assertTrue(login.findViewById(R.id.serverUrl_editText).isShown());
	}

	@Test
	public void failedAutomaticUploadLeavesTheChangesPendingAndPromptsForAnUpload() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		MenuActivity menu = openModule(home, 2, false);
		String guid = addAssetAndCheckOut("NO-1");
		// the server cannot be reached
		AppPreferences.getInstance().setStringSharedPreference("WebServiceUrl", "localhost:1");
		runUploadService(menu, 3);
		assertEquals(3, AppPreferences.getInstance().getIntSharedPreferences("AUTO_UPLOAD_RESULT", -1));
		assertEquals("1", query("SELECT sync_status FROM asset_edit_history WHERE guid = ?", guid).get(0).get("sync_status"));
		// the prompt timer has fired: the next drawer tap asks for an upload
		AppPreferences.getInstance().setBooleanSharedPreference("uploadPrompt", true);
		clickItem((ListView) menu.findViewById(R.id.left_drawer), 5);
		assertEquals(menu.getString(R.string.message_upload_prompt), waitForAlert());
	}

	/** Taps a drawer entry of the module screen and runs the UploadService it starts. */
	static void runUploadService(MenuActivity menu, int position) {
		clickItem((ListView) menu.findViewById(R.id.left_drawer), position);
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(UploadService.class.getName()));
		Robolectric.buildIntentService(UploadService.class, started).create().handleIntent();
		idle();
	}

	/** Taps an upload entry of Settings and returns the upload screen it opens. */
	static UploadActivity upload(Activity settings, int buttonId) {
		settings.findViewById(buttonId).performClick();
		return next(UploadActivity.class);
	}

	/** Taps OK on the dialog that shows, then hands the upload screen's result to Settings. */
	static int ok(Activity settings, UploadActivity upload) {
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		return result(settings, upload);
	}

	/** Waits for the upload screen to end and hands its result to Settings as Android does. */
	static int result(Activity settings, UploadActivity upload) {
		waitFor(upload::isFinishing);
		handResult(settings, upload);
		return shadowOf(upload).getResultCode();
	}

	/** wasp.xml files the stand-in received. */
	static List<String> received() {
		List<String> names = new ArrayList<>();
		for (String name : serverWorkDir().list()) {
			if (name.endsWith("wasp.xml")) {
				names.add(name);
			}
		}
		return names;
	}

	/** A new asset (asset, history, trans 999, as the add-asset screen writes them) and its check-out (trans 350). */
	static String addAssetAndCheckOut(String tag) {
		DBHandler db = DBHandler.getInstance();
		Asset asset = new Asset();
		asset.setAssetId(db.getMinId("assets", "asset_id") - 1);
		asset.setAssetTag(tag);
		asset.setLocationId("1");
		asset.setGuid(UUID.randomUUID().toString());
		asset.setSyncStatus(1);
		int transaction = db.getMaxId(AssetEditHistory.TABLE_NAME, AssetEditHistory.TRANSACRTION_ID) + 1;
		assertTrue(db.insertAsset(asset));
		assertTrue(db.insertAssetEditHistory(asset, transaction, new DBHelper()));
		assertTrue(db.insertTransaction(asset, transaction, 999, new DBHelper()));
		assertTrue(db.insertTransaction(asset, transaction + 1, 350, new DBHelper()));
		return asset.getGuid();
	}

	/** A new manufacturer whose name makes wasp.xml (as UploadFileCreator writes it) this many bytes. */
	static String addManufacturerPaddingTo(int size) {
		Manufacturer maker = new Manufacturer();
		maker.setManufacturerId(DBHandler.getInstance().getMinId("manufacturers", "manufacturer_id") - 1);
		maker.setGuid(UUID.randomUUID().toString());
		maker.setSyncStatus(1);
		maker.setManufacturerName("m");
		UploadData data = Model.getInstance().getUploadData();
		data.setManufacturerList(new ArrayList<>(Arrays.asList(maker)));
		new UploadFileCreator(RuntimeEnvironment.getApplication(), data).constructUploadFile();
		long length = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wasp.xml").length();
		char[] name = new char[(int) (size - length + 1)];
		Arrays.fill(name, 'm');
		maker.setManufacturerName(new String(name));
		assertTrue(DBHandler.getInstance().insertManufacturer(maker));
		return maker.getGuid();
	}
}
