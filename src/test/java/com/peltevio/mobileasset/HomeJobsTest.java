/*
 * Drives the Home, module and settings screens under Robolectric and checks what each one shows
 * and starts. Each test logs a seeded user in through the inherited helpers. It then taps list
 * rows, drawer entries, buttons and action-bar items. It reads back the fragment class in a
 * container, the drawer's checked position, or the next started intent's class and extras. The
 * private helpers at the end turn those views into plain values for the asserts. The timer test
 * reaches the monitor service's private Runnable fields by reflection and runs them at once.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.peltevio.mobileasset.app.DatabaseMonitorService;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LoginActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.SearchActivity;
import com.peltevio.mobileasset.app.UploadActivity;
import com.peltevio.mobileasset.model.MenuListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home, the module screen with its navigation drawer, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestSupport {

	@Test
	public void homeListsTheModulesThePrivilegesAllow() {
		// The expected lists are compared with assertEquals on lists, so the order of the modules
		// counts as well as which ones show.
		HomeActivity home = login("clerk", "clerk123", "Harbor Logistics", null);
		// clerk: move, checkout, checkin, audit; audit brings grant audit as linking is on
		assertEquals(Arrays.asList("Move", "Check Out", "Check In", "Audit", "Grant Audit"), names(home));
		// admin on the same device (offline login): every module
		LoginActivity login = startApp();
		type(login, R.id.userName_editText, "admin");
		type(login, R.id.password_editText, "admin123");
		// The click starts Home, and next picks up that new activity so its list can be read.
		login.findViewById(R.id.login_button).performClick();
		// Admin sees nine modules. Other tests open modules by this position: for admin, 0 is Add
		// Asset, 2 is Move and 8 is Maintenance.
		assertEquals(Arrays.asList("Add Asset", "Edit Asset", "Move", "Check Out", "Check In", "Dispose", "Audit",
				"Grant Audit", "Maintenance"), names(next(HomeActivity.class)));
	}

	@Test
	public void tapOpensTheModuleWithItsDrawerEntryChecked() {
		HomeActivity home = login("clerk", "clerk123", "Harbor Logistics", null);
		// Position 0 is Move for the clerk, whose list starts with Move, while the same position
		// opens Add Asset for admin.
		MenuActivity menu = openModule(home, 0, false);
		assertEquals("MoveFragment", shown(menu, R.id.content_frame));
		// The drawer's checked entry follows the opened module; here both positions are 0.
		assertEquals(0, ((ListView) menu.findViewById(R.id.left_drawer)).getCheckedItemPosition());
	}

	@Test
	public void drawerSwitchesModulesAndAsksBeforeDiscardingChanges() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		MenuActivity menu = openModule(home, 0, false);
		// the add-asset screen focuses its first field 1 s after it opens
		idle(1100);
		ListView drawer = menu.findViewById(R.id.left_drawer);
		// These are the drawer's first eight entries for admin, in drawer order; Maintenance, the
		// ninth, is not visited.
		String[] screens = { "AddAssetFragment", "SearchAssetFragment", "MoveFragment", "CheckOutFragment",
				"CheckInFragment", "DisposeFragment", "AuditFragment", "GrantAuditFragment" };
		// The loop walks from the last entry back to the first, so it ends on Add Asset, the
		// screen the steps below change. No switch here prompts, since nothing has been edited
		// yet.
		for (int i = screens.length - 1; i >= 0; i--) {
			clickItem(drawer, i);
			assertEquals(screens[i], shown(menu, R.id.content_frame));
			assertEquals(i, drawer.getCheckedItemPosition());
		}
		// a change on the add-asset screen (Type tab)
		ViewPager pager = menu.findViewById(R.id.pager);
		// Waits past the add-asset screen's 1 s focus step again, as the drawer has just reopened
		// that screen.
		idle(1100);
		// getCount() - 1 selects the pager's last tab.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle(300);
		// Setting a value is an unsaved change, so the next drawer tap asks before leaving.
		pin(menu, R.id.asset_type_model_pin_view).setValue("X-200");
		idle();
		clickItem(drawer, 2);
		assertEquals("Discard the changes you made?", alertMessage());
		// No keeps the screen: Add Asset stays, and the drawer's check returns to 0 rather than
		// staying on the tapped entry 2.
		answerAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("AddAssetFragment", shown(menu, R.id.content_frame));
		assertEquals(0, drawer.getCheckedItemPosition());
		clickItem(drawer, 2);
		// Yes drops the change, so Move at position 2 opens and is checked.
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals("MoveFragment", shown(menu, R.id.content_frame));
		assertEquals(2, drawer.getCheckedItemPosition());
	}

	@Test
	public void settingsOpensEachEntryAndAboutShows() {
		HomeActivity home = login("clerk", "clerk123", "Harbor Logistics", null);
		// Settings opens in the fragment-holder activity, with SettingsFragment in its content
		// frame.
		FixedConfigFragHolderActivity settings = (FixedConfigFragHolderActivity) settings(home);
		assertEquals("SettingsFragment", shown(settings, R.id.content_frame));
		assertEquals("Settings", settings.getActionBar().getTitle());
		// Each of these four buttons starts the upload screen. In this order they send
		// uploadAction 1 to 4, e.g. full sync sends 2, the same value the timer test expects from
		// the sync prompt.
		int[] uploads = { R.id.settings_upload_button, R.id.settings_full_sync_button,
				R.id.settings_change_filter_button, R.id.settings_change_database_button };
		for (int i = 0; i < uploads.length; i++) {
			settings.findViewById(uploads[i]).performClick();
			// started drains the looper and pops the next started activity, so each click's intent
			// is read before the next click.
			assertEquals(i + 1, started(UploadActivity.class).getIntExtra("uploadAction", 0));
		}
		int[] entries = { R.id.settings_server_settings_button, R.id.settings_printer_settings_button,
				R.id.settings_log_button, R.id.settings_crash_list_button, R.id.settings_about_button };
		String[] screens = { "ServerSettingsFragment", "PrinterSettingsFragment", "LogViewerFragment",
				"CrashListFragment", "AboutFragment" };
		String[] titles = { "Server Settings", "Printer Settings", "View Log", "Crash List", "About" };
		// After the loop this holds the last screen opened, About, for the text check below.
		FixedConfigFragHolderActivity screen = null;
		for (int i = 0; i < entries.length; i++) {
			settings.findViewById(entries[i]).performClick();
			// Each entry starts a new holder activity; next returns it so its fragment and title
			// can be read.
			screen = next(FixedConfigFragHolderActivity.class);
			assertEquals(screens[i], shown(screen, R.id.content_frame));
			assertEquals(titles[i], screen.getActionBar().getTitle());
		}
		View about = screen.findViewById(R.id.content_frame);
		// Goes two levels into About's content frame to its first text view and checks that it
		// shows the app name.
		assertEquals("Mobile Asset", ((TextView) ((ViewGroup) ((ViewGroup) about).getChildAt(0)).getChildAt(0)).getText().toString());
		// the module screen's action bar: search and settings
		MenuActivity menu = openModule(home, 0, false);
		// clickMenuItem fires the option as if it were tapped; the search item only has to start
		// the search screen.
		shadowOf(menu).clickMenuItem(R.id.action_search);
		started(SearchActivity.class);
		shadowOf(menu).clickMenuItem(R.id.action_settings);
		assertEquals(1, started(FixedConfigFragHolderActivity.class).getIntExtra("framentId", 0));
	}

	@Test
	public void promptsComeWhenTheirTimeIsUpAndStartTheUploadScreen() throws Exception {
		HomeActivity home = login("clerk", "clerk123", "Harbor Logistics", null);
		// Home starts the monitor; its timers (parms: 30 and 240 minutes) are run here at once
		DatabaseMonitorService monitor = Robolectric.buildService(DatabaseMonitorService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
		// The upload check runs first, while no change is pending, so it marks nothing. The
		// full-sync check then marks a sync as due.
		runTimer(monitor, "uploadMonitorTask");
		runTimer(monitor, "fullSyncMonitorTask");
		// full sync is due: the prompt comes with the next module; yes starts the upload screen with 2
		MenuActivity menu = openModule(home, 0, false);
		assertEquals("It is time for a full sync with the server. Sync now?", alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, started(UploadActivity.class).getIntExtra("uploadAction", 0));
		// nothing was pending when the upload timer ran: a move brings no prompt
		move(menu, "HL-0001", "WH-B2");
		assertNull(alertMessage());
		// with the move pending, the upload timer's next run brings the prompt after the next move
		runTimer(monitor, "uploadMonitorTask");
		move(menu, "HL-0002", "WH-A1");
		// Both moves are still unsent; sync_status 1 marks a pending row, the same value new
		// lookup rows carry.
		assertEquals(2, query("SELECT * FROM trans WHERE sync_status = 1").size());
		assertEquals("There are changes on this device that have not been uploaded. Upload them now?", alertMessage());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		// Upload action 1 is the same value the settings upload button sends.
		assertEquals(1, started(UploadActivity.class).getIntExtra("uploadAction", 0));
	}

	/**
	 * The qualifiers give a large landscape screen, so the module screen uses its two-pane layout
	 * with content_left and content_right.
	 */
	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletShowsCheckOutWithItsSummaryBesideIt() {
		HomeActivity home = login("clerk", "clerk123", "Harbor Logistics", null);
		// Position 1 is Check Out in the clerk's list.
		MenuActivity menu = openModule(home, 1, false);
		assertEquals("CheckOutFragment", shown(menu, R.id.content_left));
		assertEquals("CheckoutSummaryFragment", shown(menu, R.id.content_right));
		// The summary pane takes a layout weight of 0.3 beside the module pane.
		assertEquals(0.3f, weight(menu, R.id.content_right), 0.001f);
		clickItem((ListView) menu.findViewById(R.id.left_drawer), 0);
		assertEquals("MoveFragment", shown(menu, R.id.content_left));
		// Move has no summary, so the right pane is emptied and its weight set to 0, leaving the
		// width to the left pane.
		assertNull(shown(menu, R.id.content_right));
		assertEquals(0f, weight(menu, R.id.content_right), 0.001f);
	}

	/**
	 * Collects each row's MenuListItem name in list order, over every adapter row.
	 */
	private static List<String> names(HomeActivity home) {
		ListView list = home.findViewById(R.id.home_listview);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((MenuListItem) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/**
	 * Returns the simple class name of the fragment in the container, or null if there is none, so
	 * the asserts compare plain strings.
	 */
	private static String shown(androidx.fragment.app.FragmentActivity activity, int container) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
		return fragment == null ? null : fragment.getClass().getSimpleName();
	}

	private static float weight(Activity activity, int id) {
		return ((LinearLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).weight;
	}

	/**
	 * Drains the main looper first so intents sent from posted work are recorded, then pops the
	 * oldest unread started activity and checks its class. If nothing was started, the null intent
	 * throws.
	 */
	private static Intent started(Class<?> type) {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Reads the private Runnable field by name and runs it on the test thread, in place of any
	 * timer.
	 */
	private static void runTimer(DatabaseMonitorService monitor, String task) throws Exception {
		java.lang.reflect.Field field = DatabaseMonitorService.class.getDeclaredField(task);
		field.setAccessible(true);
		((Runnable) field.get(monitor)).run();
	}

	/**
	 * Fills the move form's site, location and tag, then submits it and drains the looper. The
	 * site is always Main Warehouse, so only the tag and location vary.
	 */
	private static void move(MenuActivity menu, String tag, String location) {
		pin(menu, R.id.to_site_pin_view).setValue("Main Warehouse");
		pin(menu, R.id.to_location_pin_view).setValue(location);
		pin(menu, R.id.asset_tag_pin_view).setValue(tag);
		menu.findViewById(R.id.move_button).performClick();
		idle();
	}
}
