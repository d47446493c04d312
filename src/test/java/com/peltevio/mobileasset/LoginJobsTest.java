/*
 * Checks the login flows end to end: full login against the server at serverUrl(), the company and
 * filter pick lists, quick offline login, the two-finger spread back to the full form, the quit
 * prompt and the empty-field messages. Full logins fill the form through fillLogin and stop on
 * DatabaseListActivity when a choice is needed. Results are read back from the shared preferences
 * through pref and from the downloaded database through query. Error paths read each alert's text
 * and then answer it, so the next attempt starts with no dialog open.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peltevio.mobileasset.app.DatabaseListActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LoginActivity;
import com.peltevio.mobileasset.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** Logging in and downloading the database through the asset server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestSupport {

	@Test
	public void fullLoginDownloadsTheDatabaseAndShowsHome() {
		// login with two arguments runs the full login through to Home.
		HomeActivity home = login("tech", "tech123");
		// Only the end of the stored path is checked, leaving out the app's data-folder prefix.
		assertTrue(pref("DatabasePath").endsWith("app_databases/WaspMobileAsset.db"));
		// The logged-in user appears exactly once in the downloaded users table.
		assertEquals(1, query("SELECT * FROM users WHERE user_logon = ?", "tech").size());
		// tech holds every job privilege: all nine modules
		assertEquals(9, ((ListView) home.findViewById(R.id.home_listview)).getCount());
	}

	@Test
	public void fullLoginErrorsShowTheirMessages() throws Exception {
		LoginActivity login = startApp();
		int closedPort;
		// Binding port 0 takes a free port, and closing the socket leaves no listener on it, so
		// connecting there is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		fillLogin(login, "localhost:" + closedPort, newDeviceName(), "tech", "tech123");
		assertEquals("Cannot connect to the service. Please check the server URL.", waitForAlert());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		// Scanner-1 is a name the server already holds; the other attempts use newDeviceName so
		// that this refusal does not occur.
		fillLogin(login, serverUrl(), "Scanner-1", "tech", "tech123");
		assertEquals("This device name is already in use. Please choose another one.", waitForAlert());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		fillLogin(login, serverUrl(), newDeviceName(), "tech", "wrong");
		assertEquals("Invalid user name or password.", waitForAlert());
		// After the failures no database path has been stored.
		assertEquals("", pref("DatabasePath"));
	}

	@Test
	public void userOfTwoCompaniesPicksOne() {
		LoginActivity login = startApp();
		fillLogin(login, serverUrl(), newDeviceName(), "admin", "admin123");
		// Admin belongs to two companies, so the login stops on the list for a pick.
		DatabaseListActivity list = next(DatabaseListActivity.class);
		ListView companies = list.findViewById(R.id.database_listview);
		assertEquals(2, companies.getCount());
		clickItem(companies, 1);
		// Finishing the login after picking row 1 downloads that company's data, which the
		// preference and the site row below confirm.
		finishLogin(list, null, null);
		assertEquals("North River Clinic", pref("SelectedCompany"));
		assertEquals(1, query("SELECT * FROM sites WHERE site_name = 'Eastside Clinic'").size());
	}

	@Test
	public void filterListDownloadsTheChosenFilter() {
		LoginActivity login = startApp();
		fillLogin(login, serverUrl(), newDeviceName(), "clerk", "clerk123");
		DatabaseListActivity list = next(DatabaseListActivity.class);
		ListView filters = list.findViewById(R.id.filter_listview);
		// The filter list only shows once it has loaded, so the test waits before counting its
		// rows.
		waitFor(filters::isShown);
		assertEquals(2, filters.getCount());
		clickItem(filters, 1);
		list.findViewById(R.id.download_button).performClick();
		next(HomeActivity.class);
		assertEquals("Main Warehouse", pref("SelectedFilter"));
		assertFalse(query("SELECT * FROM assets").isEmpty());
		// No asset sits at a location outside site 1, so only the chosen filter's assets came
		// down.
		assertTrue(query("SELECT * FROM assets JOIN locations USING (location_id) WHERE site_id <> 1").isEmpty());
	}

	@Test
	public void quickLoginChecksTheUserOffline() {
		// A first full login registers the device, so the next start shows the quick form without
		// the server URL and device name fields.
		login("tech", "tech123");
		LoginActivity login = startApp();
		assertFalse(login.findViewById(R.id.serverUrl_pinView).isShown());
		assertFalse(login.findViewById(R.id.deviceName_pinView).isShown());
		fillLogin(login, null, null, "tech", "wrong");
		assertEquals("Invalid user name or password.", waitForAlert());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		fillLogin(login, null, null, "tech", "tech123");
		next(HomeActivity.class);
	}

	@Test
	public void spreadOnQuickLoginReturnsToTheFullLogin() {
		login("tech", "tech123");
		String registered = pref("DeviceName");
		LoginActivity quick = startApp();
		View form = ((ViewGroup) quick.findViewById(R.id.content_frame)).getChildAt(0);
		// The three events make a two-finger spread at y 100. One finger goes down at x 100, a
		// second goes down at x 140 (spread 40), then the second moves to x 180 (spread 80).
		form.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
		// The shift packs pointer index 1 into the action's index bits, marking the second finger
		// as the one going down.
		form.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 40));
		form.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 80));
		LoginActivity full = next(LoginActivity.class);
		// The quick screen finishes, and a full login screen opens with the stored URL and device
		// name already filled in.
		assertTrue(quick.isFinishing());
		assertEquals(serverUrl(), pin(full, R.id.serverUrl_pinView).getValue());
		assertEquals(registered, pin(full, R.id.deviceName_pinView).getValue());
		// another device name is asked about; Yes keeps the registered one
		fillLogin(full, serverUrl(), "Other-Name", "tech", "tech123");
		assertEquals("This device was registered as " + registered + ". Use " + registered + " instead of Other-Name?", waitForAlert());
		// Yes keeps the registered name, which the stored DeviceName preference confirms after the
		// login.
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		finishLogin(full, null, null);
		assertEquals(registered, pref("DeviceName"));
	}

	@Test
	public void backAsksAndQuitCloses() {
		HomeActivity home = login("tech", "tech123");
		// Back on Home asks first; No leaves Home open, and Yes on the second try finishes it.
		pressBack(home);
		assertEquals("Do you want to quit?", waitForAlert());
		answerAlert(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		pressBack(home);
		waitForAlert();
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		LoginActivity login = startApp();
		// The login screen asks the same question on back.
		pressBack(login);
		waitForAlert();
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}

	@Test
	public void formAsksForEachMissingField() {
		LoginActivity login = startApp();
		// The checks run server URL, then device name, then user name. Each attempt fills every
		// field before the one it tests, so only that field's message shows.
		fillLogin(login, "", "", "", "");
		assertEquals("Please enter the server URL.", waitForAlert());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		fillLogin(login, serverUrl(), "", "tech", "");
		assertEquals("Please enter the device name.", waitForAlert());
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		fillLogin(login, serverUrl(), newDeviceName(), "", "tech123");
		assertEquals("Please enter the user name.", waitForAlert());
	}

	/**
	 * Builds an event whose pointers have ids 0 upward, y 100 and x = 100 + i × spread. For
	 * example, 2 pointers with spread 40 sit at x 100 and 140.
	 */
	private static MotionEvent touch(int action, int pointers, float spread) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 100 + i * spread;
			at[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, pointers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Reads a string preference through the app's preferences singleton.
	 */
	private static String pref(String key) {
		return AppPreferences.getInstance().getStringSharedPreference(key);
	}
}
