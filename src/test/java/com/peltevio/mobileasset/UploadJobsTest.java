package com.peltevio.mobileasset;

import static com.peltevio.mobileasset.AppTestSupport.alertMessage;
import static com.peltevio.mobileasset.AppTestSupport.query;
import static com.peltevio.mobileasset.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.UploadActivity;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.UploadData;
import com.peltevio.mobileasset.util.UploadFileCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Issue 13: upload, full sync, change filter, change database, automatic upload, the licence answer. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

	@Test
	public void uploadFromSettingsSendsTheChangesInChunksAndShowsTheLicenceRefusal() throws Exception {
		HomeActivity home = AppTestSupport.login("admin", "admin123", "Harbor Logistics", null);
		String assetGuid = addAssetAndCheckOut("UP-1");
		// two whole chunks: the last one must go whole too (DBUpLoader once sent it empty)
		String makerGuid = addManufacturerPaddingTo(2 * 30720);
		Activity settings = settings(home);
		List<String> before = received();

		UploadActivity upload = tap(settings, R.id.settings_upload_button);
		assertTrue(waitForAlert().startsWith("No licence is available for device"));
		byte[] sent = Files.readAllBytes(new File(upload.getFilesDir(), "wasp.xml").toPath());
		List<String> now = received();
		now.removeAll(before);
		assertEquals(1, now.size());
		assertEquals(2 * 30720, sent.length);
		assertArrayEquals(sent, Files.readAllBytes(new File(AppTestSupport.serverWorkDir(), now.get(0)).toPath()));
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
		upload = tap(settings, R.id.settings_upload_button);
		waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertEquals(before.size() + 1, received().size());
	}

	/** Settings, opened from Home's action bar. */
	static Activity settings(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.action_settings);
		return AppTestSupport.next(FixedConfigFragHolderActivity.class);
	}

	/** Taps an upload entry of Settings and returns the upload screen it opens. */
	static UploadActivity tap(Activity settings, int buttonId) {
		settings.findViewById(buttonId).performClick();
		return AppTestSupport.next(UploadActivity.class);
	}

	static String waitForAlert() {
		waitFor(() -> alertMessage() != null);
		return alertMessage();
	}

	/** Taps OK on the dialog that shows; the upload screen's result goes back to Settings. */
	static int ok(Activity settings, UploadActivity upload) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(upload::isFinishing);
		int result = shadowOf(upload).getResultCode();
		shadowOf(settings).receiveResult(upload.getIntent(), result, shadowOf(upload).getResultIntent());
		AppTestSupport.idle();
		return result;
	}

	/** wasp.xml files the stand-in received. */
	static List<String> received() {
		List<String> names = new ArrayList<>();
		for (String name : AppTestSupport.serverWorkDir().list()) {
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
