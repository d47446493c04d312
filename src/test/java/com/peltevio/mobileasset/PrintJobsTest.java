/*
 * Checks the printer settings screen, and checks that labels and receipts reach a printer as
 * command text from ^XA to ^XZ. The network printer is a loopback ServerSocket: printer saves its
 * port in the settings, and its accept thread queues the text of each connection once the app
 * closes it. The Bluetooth printer is a shadow device whose RFCOMM socket sink is drained on a
 * daemon thread. Writes end on other threads, so the tests wait for both the printing-complete
 * toast (done) and the bytes before asserting.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.mobileasset.app.DeviceListActivity;
import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Printer settings, labels and receipts on the network printer, the Bluetooth printer list. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest extends AppTestSupport {

	@Test
	public void printerSettingsSaveAddressAndPortAndRefuseBadInput() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", "All Sites");
		Activity settings = settings(home, R.id.settings_printer_settings_button);
		// Each row holds an address, a port and the expected toast key: an empty address, an empty
		// port, an address with three parts, and a host name.
		String[][] refused = { { "", "9100", "toast_ip_address_empty" }, { "10.0.0.7", "", "toast_port_empty" },
				{ "10.0.0", "9100", "toast_invalid_ip" }, { "printer.local", "9100", "toast_invalid_ip" } };
		for (String[] input : refused) {
			savePrinter(settings, input[0], input[1]);
			assertEquals(Utils.getString(settings, input[2]), ShadowToast.getTextOfLatestToast());
			// A refused save leaves the screen open.
			assertFalse(settings.isFinishing());
		}
		// None of the refused saves stored anything.
		assertEquals("", AppPreferences.getInstance().getStringSharedPreference("ip_address"));
		savePrinter(settings, " 10.0.0.7 ", "6101");
		// A valid save closes the screen.
		assertTrue(settings.isFinishing());
		assertEquals("10.0.0.7", AppPreferences.getInstance().getStringSharedPreference("ip_address"));
		assertEquals("6101", AppPreferences.getInstance().getStringSharedPreference("port_number"));
		// Reopened, the screen shows the stored address.
		settings = settings(home, R.id.settings_printer_settings_button);
		assertEquals("10.0.0.7", ((EditText) settings.findViewById(R.id.printer_settings_ip_address_edittext)).getText().toString());
	}

	@Test
	public void labelAndCheckOutReceiptPrintOnTheNetworkPrinterOfTheSettings() throws Exception {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", "All Sites");
		MenuActivity menu = editAsset(home, "HL-0001");
		menu.findViewById(R.id.summary_button).performClick();
		// Item 1 of the print choice is the network printer; item 0 is Bluetooth (see
		// bluetoothList).
		chooseItem(1);
		// No address is stored yet, so the app shows an alert instead of connecting.
		assertEquals(Utils.getString(menu, "MOBILEASSET_ANDROID_NO_PRINTER_CONFIGURED_ERROR"), waitForAlert());
		answerAlert(DialogInterface.BUTTON_POSITIVE);

		// From here on the settings point at the local test printer.
		BlockingQueue<String> printed = printer(home);
		menu.findViewById(R.id.summary_button).performClick();
		chooseItem(1);
		// the done toast comes before the printer's connection closes and its bytes are in
		waitFor(() -> done(home) && !printed.isEmpty());
		// The label holds the description as text and the tag as a barcode.
		assertEquals("^XA^FO30,30^A0N,28,28^FDLaptop for the warehouse office^FS^FO30,70^BY2^BCN,80,Y,N,N^FDHL-0001^FS^XZ", printed.poll());

		// a receipt after an advanced check-out to an employee, committed with Print ticked
		String receipt = commitAndPrint(home, printed, Constants.MENU_CHECKOUT, "E-101", "HL-0001");
		// The due date is read back from the check-out row, so the test does not depend on how the
		// app sets it.
		assertEquals("^XA^FO20,20^A0N,28,28^FDHarbor Logistics - Check Out^FS^FO20,55^A0N,22,22^FD"
				+ new SimpleDateFormat("MM/dd/yyyy").format(new Date()) + "^FS^LH0,90"
				+ "^FX *** START EACH ASSET *** ^FS^FO20,0^A0N,22,22^FDHL-0001  Laptop for the warehouse office  SN SN-LAP-001  due "
				+ due("1") + "^FS^FX *** IF EMPLOYEE *** ^FS^FO40,20^A0N,20,20^FDEmployee E-101 Ben Okafor^FS^XZ", receipt);
	}

	@Test
	public void receiptsForACustomerRepeatTheAssetBlockAndCheckInHasItsOwn() throws Exception {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", "All Sites");
		BlockingQueue<String> printed = printer(home);
		String header = "^XA^FO20,20^A0N,28,28^FDHarbor Logistics - Check %s^FS^FO20,55^A0N,22,22^FD"
				+ new SimpleDateFormat("MM/dd/yyyy").format(new Date()) + "^FS^LH0,90";
		// Each asset block sits 40 below the one before: HL-0003 at 0 with its customer line at
		// 20, then HL-0006 at 40 and 60.
		String line = "^FX *** START EACH ASSET *** ^FS^FO20,%d^A0N,22,22^FD%s  due %s^FS^FX *** IF CUSTOMER *** ^FS"
				+ "^FO40,%d^A0N,20,20^FDCustomer C-1002 Pier 9 Events^FS";
		String receipt = commitAndPrint(home, printed, Constants.MENU_CHECKOUT, "C-1002", "HL-0003", "HL-0006");
		assertEquals(String.format(header, "Out") + String.format(line, 0, "HL-0003  Yard forklift  SN SN-FRK-003", due("3"), 20)
				+ String.format(line, 40, "HL-0006  Spare cordless drill  SN SN-DRL-006", due("6"), 60) + "^XZ", receipt);

		// Check-in to YARD-01 prints only the tag and description for each asset, with no due date
		// or customer block.
		receipt = commitAndPrint(home, printed, Constants.MENU_CHECKIN, null, "HL-0003");
		assertEquals(String.format(header, "In") + "^FX *** START EACH ASSET *** ^FS^FO20,0^A0N,22,22^FDHL-0003  Yard forklift^FS^XZ", receipt);
	}

	/**
	 * Advanced check-out (module 4, to this customer or employee) or check-in (5, to YARD-01) of these
	 * assets, committed from the summary with Print ticked on the network printer: the receipt printed.
	 */
	static String commitAndPrint(HomeActivity home, BlockingQueue<String> printed, int module, String user, String... tags) {
		// Opens a new MenuActivity for the module on each call, under the same login.
		MenuActivity menu = openModule(home, modulePosition(module), false);
		chooseItem(1); // advanced
		if (user != null) {
			// A user starting with C picks user type 0 (customer); any other user picks type 1
			// (employee).
			checkOutUser(menu, user.startsWith("C") ? 0 : 1, user);
		}
		for (String tag : tags) {
			pin(menu, R.id.asset_tag_pin_view).setValue(tag);
			if (user == null) {
				// Check-in needs a target location for each tag.
				pin(menu, R.id.location_pin_view).setValue("YARD-01");
			}
			tap(menu, R.id.save_button);
		}
		menu.findViewById(R.id.summary_button).performClick();
		Activity summary = next(FragHolderActivity.class);
		((CheckBox) summary.findViewById(R.id.print_checkBox)).setChecked(true);
		summary.findViewById(R.id.commit_button).performClick();
		// Picks the network printer, as in the label test.
		chooseItem(1);
		// the receipt printed and its done toast shown, the summary closes and hands its result back: the session ends
		waitFor(() -> !printed.isEmpty() && done(summary) && summary.isFinishing());
		handResult(menu, summary);
		// By now the queue holds the receipt, so poll returns it rather than null.
		return printed.poll();
	}

	/**
	 * Reads the due date of the check-out row (type 350, sync_status 1) for this asset; get(0)
	 * fails if there is none.
	 */
	static String due(String assetId) {
		return (String) query("SELECT due_date FROM trans WHERE trans_type = 350 AND sync_status = 1 AND asset_id = ?",
				assetId).get(0).get("due_date");
	}

	@Test
	public void bluetoothListShowsPairedAndFoundPrintersAndPrintsOnTheOneTapped() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothDevice paired = device("00:11:22:33:44:01", "ZQ520 Dock", BluetoothDevice.BOND_BONDED);
		BluetoothDevice found = device("00:11:22:33:44:02", "ZQ320 Belt", BluetoothDevice.BOND_NONE);
		// Only the first device is bonded, so it alone shows in the paired list before any scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(paired)));
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", "All Sites");
		MenuActivity menu = editAsset(home, "HL-0002");
		DeviceListActivity list = bluetoothList(menu);
		ListView pairedList = list.findViewById(R.id.paired_device_list);
		assertEquals(1, pairedList.getCount());
		View row = pairedList.getAdapter().getView(0, null, pairedList);
		assertEquals("ZQ520 Dock 00:11:22:33:44:01", ((TextView) row.findViewById(R.id.device_name_textview)).getText() + " "
				+ ((TextView) row.findViewById(R.id.device_address_textview)).getText());

		shadowOf(list).clickMenuItem(R.id.bluetooth_scan_menu);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// The paired device and the second report of the found one are both left out, so the new
		// list ends with one row.
		for (BluetoothDevice d : Arrays.asList(paired, found, found)) {
			list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		idle(100);
		ListView newList = list.findViewById(R.id.new_device_list);
		assertEquals(1, newList.getCount());

		// the printer's end of the Bluetooth socket, read while the app writes
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The shadow socket's sink yields what the app writes to the device.
		InputStream sink = shadowOf(found.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		Thread reader = new Thread(() -> {
			try {
				// Reads until the stream ends or fails, so the bytes collected are all that the
				// app sent.
				for (int b; (b = sink.read()) != -1; ) {
					printed.write(b);
				}
			} catch (Exception e) {
				// the app closed the connection
			}
		});
		// A daemon thread cannot keep the JVM alive if the stream never ends.
		reader.setDaemon(true);
		reader.start();
		clickItem(newList, 0);
		// The list hands the tapped device back as selectedDevice.
		assertEquals(found, shadowOf(list).getResultIntent().getParcelableExtra("selectedDevice"));
		handResult(menu, list);
		// the reader thread may still be reading when the done toast shows: the label is in at its end (^XZ)
		waitFor(() -> done(home) && printed.toString().endsWith("^XZ"));
		assertEquals("^XA^FO30,30^A0N,28,28^FDCordless drill, bay B^FS^FO30,70^BY2^BCN,80,Y,N,N^FDHL-0002^FS^XZ", printed.toString("UTF-8"));
	}

	@Test
	public void aLabelWhoseConnectionDropsIsNotReportedAsPrinted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice paired = device("00:11:22:33:44:01", "ZQ520 Dock", BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(paired)));
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", "All Sites");
		MenuActivity menu = editAsset(home, "HL-0002");
		DeviceListActivity list = bluetoothList(menu);
		shadowOf(paired.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink().close(); // the printer's end is gone
		clickItem(list.findViewById(R.id.paired_device_list), 0);
		handResult(menu, list);
		// No event marks the failure, so the test idles for two seconds and then checks that no
		// done toast appeared.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
			idle();
		}
		assertFalse(done(home));
	}

	/** Taps the summary button of the asset on screen and picks Bluetooth: the printer list. */
	static DeviceListActivity bluetoothList(MenuActivity menu) {
		menu.findViewById(R.id.summary_button).performClick();
		// Item 0 of the print choice is Bluetooth; the idle gives the list time to fill.
		chooseItem(0);
		DeviceListActivity list = next(DeviceListActivity.class);
		idle(1000);
		return list;
	}

	static BluetoothDevice device(String address, String name, int bondState) {
		// Builds a shadow device with this address, name and bond state; no real radio is used.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		return device;
	}

	/** A network printer on this machine: each connection's bytes, as text, once it closes. */
	static BlockingQueue<String> printer(HomeActivity home) throws Exception {
		// Port 0 lets the system pick a free port, and only loopback connections reach it.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					// Connections are served one at a time, and transferTo returns only when the
					// app closes its side, so each queued string is a whole job.
					try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						in.transferTo(bytes);
						received.add(bytes.toString("UTF-8"));
					}
				}
			} catch (Exception e) {
				// closed
			}
		});
		accept.setDaemon(true);
		accept.start();
		// Points the app at this server through the saved settings.
		savePrinter(settings(home, R.id.settings_printer_settings_button), "127.0.0.1", String.valueOf(server.getLocalPort()));
		return received;
	}

	static void savePrinter(Activity settings, String address, String port) {
		type(settings, R.id.printer_settings_ip_address_edittext, address);
		type(settings, R.id.printer_settings_port_number_edittext, port);
		settings.findViewById(R.id.printer_settings_save_btn).performClick();
		// Idles so the toast, and any finish of the screen, are in place before the caller checks
		// them.
		idle();
	}

	static boolean done(Activity activity) {
		// Compares only the latest toast, so a later toast with other text makes this false.
		return Utils.getString(activity, "toast_printing_complete").equals(ShadowToast.getTextOfLatestToast());
	}
}
