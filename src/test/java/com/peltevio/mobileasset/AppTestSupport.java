package com.peltevio.mobileasset;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.app.DatabaseListActivity;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.LoginActivity;
import com.peltevio.mobileasset.app.LookupActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.SplashActivity;
import com.peltevio.mobileasset.model.Company;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.view.EditTextPinView;

import org.junit.After;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared test support: the asset server stand-in (one process per JVM), the app's start and full
 * login as a user goes through them, opening a module, what a user does on its screens, waiting
 * while the app works, and reading the app's open database. The test classes extend it for its
 * clean-up after each test.
 */
public abstract class AppTestSupport {

	public static final long TIMEOUT_MS = 60000;
	private static final List<ActivityController<?>> controllers = new ArrayList<>();
	private static int devices;

	/** After each test: closes its screens and resets what a fresh install lacks (the Model singleton, the spinner property). */
	@After
	public void closeScreens() {
		closeAll();
		ReflectionHelpers.setStaticField(Model.class, "instance", null);
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** URL of the stand-in server as typed in the login form (localhost:port); started once per JVM. */
	public static synchronized String serverUrl() {
		// A system property, since each Robolectric sandbox loads this class anew.
		if (System.getProperty("assetserver.url") == null) {
			try {
				File work = Files.createTempDirectory("assetserver").toFile();
				final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
						System.getProperty("java.class.path"), "assetserver.Main", "0", "stubs/data", work.getPath())
						.redirectErrorStream(true).start();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					server.destroy();
					for (File f : work.listFiles()) {
						f.delete();
					}
					work.delete();
				}));
				final BlockingQueue<String> port = new ArrayBlockingQueue<>(1);
				Thread reader = new Thread(() -> {
					try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
						for (String line; (line = in.readLine()) != null; ) {
							if (line.startsWith("listening on http://localhost:")) {
								port.offer(line.substring(line.lastIndexOf(':') + 1).trim());
							}
						}
					} catch (Exception e) {
						// the server has stopped
					}
				});
				reader.setDaemon(true);
				reader.start();
				String p = port.poll(60, TimeUnit.SECONDS);
				if (p == null) {
					throw new IllegalStateException("asset server stand-in did not start");
				}
				System.setProperty("assetserver.work", work.getPath());
				System.setProperty("assetserver.url", "localhost:" + p);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return System.getProperty("assetserver.url");
	}

	/** The stand-in's work folder (built databases, received uploads such as wasp.xml). */
	public static File serverWorkDir() {
		serverUrl();
		return new File(System.getProperty("assetserver.work"));
	}

	/** A device name no other device holds yet (the device id differs from test to test). */
	public static String newDeviceName() {
		return "Device-" + (++devices) + "-" + System.nanoTime() % 100000;
	}

	/** Starts the app as the launcher does (SplashActivity) and returns the login screen it opens. */
	public static LoginActivity startApp() {
		closeAll();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), SplashActivity.class.getName());
		start(SplashActivity.class, launcher);
		return next(LoginActivity.class);
	}

	/** login(user, password, null, null): a new device name, the first company and filter when asked. */
	public static HomeActivity login(String user, String password) {
		return login(user, password, null, null);
	}

	/**
	 * Logs in from the app's start: Splash, login form, (company pick, filter pick: the one named, or
	 * the first when null), Home. A test's first start is a fresh install (full login, download); a
	 * later start in the same test finds the database and takes the quick offline login.
	 */
	public static HomeActivity login(String user, String password, String company, String filter) {
		LoginActivity login = startApp();
		fillLogin(login, serverUrl(), newDeviceName(), user, password);
		return finishLogin(login, company, filter);
	}

	/** Types into the fields of the login form that show (URL and device name only on the full form), taps login. */
	public static void fillLogin(Activity login, String url, String deviceName, String user, String password) {
		if (shown(login.findViewById(R.id.serverUrl_editText))) {
			type(login, R.id.serverUrl_editText, url);
			type(login, R.id.deviceName_editText, deviceName);
		}
		type(login, R.id.userName_editText, user);
		type(login, R.id.password_editText, password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** After the login button: picks company and filter when asked (null: the first) until Home shows. */
	public static HomeActivity finishLogin(Activity screen, String company, String filter) {
		boolean filterPicked = false;
		while (true) {
			final Activity current = screen;
			final boolean picked = filterPicked;
			final Intent[] started = new Intent[1];
			waitFor(() -> {
				failOnAlert();
				started[0] = shadowOf(app()).getNextStartedActivity();
				return started[0] != null || !picked && shown(current.findViewById(R.id.filter_listview));
			});
			if (started[0] == null) {
				ListView filters = current.findViewById(R.id.filter_listview);
				clickItem(filters, filter == null ? 0 : position(filters, filter));
				current.findViewById(R.id.download_button).performClick();
				filterPicked = true;
			} else if (started[0].getComponent().getClassName().equals(HomeActivity.class.getName())) {
				return start(HomeActivity.class, started[0]);
			} else {
				screen = start(DatabaseListActivity.class, started[0]);
				filterPicked = false;
				ListView companies = screen.findViewById(R.id.database_listview);
				if (shown(companies)) {
					int pos = 0;
					for (int i = 0; company != null && i < companies.getCount(); i++) {
						if (company.equals(((Company) companies.getItemAtPosition(i)).getCompanyName())) {
							pos = i;
						}
					}
					clickItem(companies, pos);
				}
			}
		}
	}

	/** Opens module of Home's list at this position as HomeFragment does (tap, or long click); lets its form wire up. */
	public static MenuActivity openModule(HomeActivity home, int position, boolean longClick) {
		ListView list = home.findViewById(R.id.home_listview);
		if (longClick) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		} else {
			clickItem(list, position);
		}
		MenuActivity menu = next(MenuActivity.class);
		idle(600);
		return menu;
	}

	/** Home's position of the module with this id (Model's drawer list, as the user's privileges make it). */
	public static int modulePosition(int moduleId) {
		int position = 0;
		while (Model.getInstance().getDrawerListItems().get(position).getId() != moduleId) {
			position++;
		}
		return position;
	}

	/** Opens Edit Asset (module 2) and the asset with this tag, as its search screen's tag and Enter do. */
	public static MenuActivity editAsset(HomeActivity home, String assetTag) {
		MenuActivity menu = openModule(home, modulePosition(Constants.MENU_EDIT), false);
		EditText tag = find(menu.findViewById(R.id.asset_tag_pin_view), EditText.class);
		type(tag, assetTag);
		enter(tag);
		idle(700);
		return menu;
	}

	/** On the check-out screen: picks the user type with the arrow (0 customer, 1 employee), types the number, goes on to the tag. */
	public static void checkOutUser(Activity menu, int type, String number) {
		tap(menu, R.id.checkout_user_type_image);
		chooseItem(type);
		type(menu, R.id.user_type_edittext, number);
		find(menu.findViewById(R.id.asset_tag_pin_view), EditText.class).requestFocus();
		idle(600);
	}

	/** Settings, opened from the action bar of Home. */
	public static Activity settings(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.action_settings);
		return next(FixedConfigFragHolderActivity.class);
	}

	/** Opens Settings, then its entry with this button id. */
	public static Activity settings(HomeActivity home, int entry) {
		settings(home).findViewById(entry).performClick();
		return next(FixedConfigFragHolderActivity.class);
	}

	/**
	 * Answers the scanner the app just started (ZBarScannerActivity stand-in): types the code, taps
	 * OK, and hands the result back to the activity that asked.
	 */
	public static void scan(Activity from, String code) {
		ZBarScannerActivity scanner = next(ZBarScannerActivity.class);
		EditText field = (EditText) ((ViewGroup) ((ViewGroup) scanner
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		field.setText(code);
		((ViewGroup) field.getParent()).getChildAt(1).performClick();
		handResult(from, scanner);
	}

	/**
	 * Taps into the field with this id, taps the scan icon of the screen's keyboard bar (its last
	 * child; camera allowed) and scans the code, which lands in the field 300 ms later.
	 */
	public static void scanInto(Activity activity, int editTextId, String code) {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		focus(activity, editTextId);
		ViewGroup layout = activity.findViewById(R.id.keyboard_detector_layout);
		layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.barcode_imageView).performClick();
		scan(activity, code);
		idle(400);
	}

	/** Hands the result of a finished screen back to the one that started it, as Android does. */
	public static void handResult(Activity to, Activity finished) {
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle(300);
	}

	/** Waits until the app starts an activity of this class, and starts it from that intent as Android does. */
	public static <T extends Activity> T next(Class<T> type) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return start(type, found[0]);
	}

	/** Creates, starts and resumes the activity from this intent (ActivityController.setup). */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		controllers.add(controller);
		controller.setup();
		idle();
		return controller.get();
	}

	/** Taps into the view with this id: it takes the focus (Robolectric's getCurrentFocus included). */
	public static View focus(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		view.requestFocus();
		shadowOf(activity).setCurrentFocus(view);
		return view;
	}

	/** Taps into the EditText with this id and types text, one key at a time (its input filters apply). */
	public static void type(Activity activity, int editTextId, String text) {
		type((EditText) focus(activity, editTextId), text);
	}

	/** Taps into this field and types text, one key at a time (its input filters apply). */
	public static void type(EditText field, String text) {
		field.requestFocus();
		field.setText("");
		for (char c : text.toCharArray()) {
			field.getText().append(c);
		}
	}

	/** Presses Enter in this field (key down and up). */
	public static void enter(EditText field) {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle(300);
	}

	/** The pin view (labelled form field) with this id. */
	public static EditTextPinView pin(Activity activity, int pinViewId) {
		return (EditTextPinView) activity.findViewById(pinViewId);
	}

	/** Taps the view with this id; lets the app's delayed reactions (alerts 200 ms later, forms up to 500 ms) run. */
	public static void tap(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle(600);
	}

	/** Taps the lookup icon of the pin view with this id. */
	public static void tapLookup(Activity activity, int pinViewId) {
		find(activity.findViewById(pinViewId), ImageView.class).performClick();
		idle();
	}

	/** Taps the lookup icon of the pin view with this id and returns the lookup screen it opens. */
	public static LookupActivity lookup(Activity activity, int pinViewId) {
		tapLookup(activity, pinViewId);
		return next(LookupActivity.class);
	}

	/** The first view of this type in the view or below it (depth first), or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a list row as a user does. */
	public static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/** Lets this many ms of app time pass, 50 ms at a time (as idle()). */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			idle();
		}
	}

	/** Runs what is due on the main looper and lets 50 ms of app time pass; destroys finished screens. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (ActivityController<?> c : new ArrayList<>(controllers)) {
			if (c.get().isFinishing()) {
				controllers.remove(c);
				c.pause().stop().destroy();
			}
		}
	}

	/** Idles the main looper while the app's background threads work, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, TIMEOUT_MS);
	}

	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Presses the back key as a user does (key down and up through the activity). */
	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Waits until an alert dialog shows and returns its message. */
	public static String waitForAlert() {
		waitFor(() -> alertMessage() != null);
		return alertMessage();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE...) of the alert dialog that shows (waits for it). */
	public static void answerAlert(int which) {
		waitForAlert();
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(300);
	}

	/** Taps this item of the list dialog that shows (waits for it). */
	public static void chooseItem(int item) {
		waitForAlert();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(300);
	}

	/** The message of the alert dialog that shows now (its items if it has none; progress dialogs aside), or null. */
	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
			return null;
		}
		CharSequence message = shadowOf(dialog).getMessage();
		if (message != null && message.length() > 0 || dialog.getListView() == null) {
			return message == null ? "" : message.toString();
		}
		return Arrays.toString(shadowOf(dialog).getItems());
	}

	/** Rows of a query on the database the app has open (DBHelper), column name to value. */
	public static List<Map<String, Object>> query(String sql, String... args) {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Cursor c = new DBHelper().executeRawQuery(sql, args)) {
			while (c.moveToNext()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i) : c.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The values of the query's one row, in column order, joined by spaces (fails unless one row). */
	public static String value(String sql, String... args) {
		List<Map<String, Object>> rows = query(sql, args);
		Assert.assertEquals(sql, 1, rows.size());
		List<String> values = new ArrayList<>();
		for (Object v : rows.get(0).values()) {
			values.add(String.valueOf(v));
		}
		return String.join(" ", values);
	}

	/** Runs SQL on the database the app has open (rows a test needs beyond the stand-in's data). */
	public static void exec(String sql, Object... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				AppPreferences.getInstance().getStringSharedPreference("DatabasePath"), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	private static void failOnAlert() {
		String message = alertMessage();
		if (message != null) {
			throw new AssertionError("login stopped with: " + message);
		}
	}

	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	private static boolean shown(View view) {
		return view != null && view.isShown();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Destroys the screens a test left open, so their event subscribers leave the app's bus (closeScreens
	 * calls it after each test: once the next test has begun, destroying them may fail).
	 */
	public static void closeAll() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop();
			} catch (RuntimeException e) {
				// its receiver went with the previous test's application
			}
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// already gone with the previous test's application
			}
		}
		controllers.clear();
	}
}
