/*
 * Robolectric tests of the start path, driven through helpers inherited from AppTestSupport. The
 * first test sends the launcher intent through SplashActivity and follows it to the activity that
 * starts next. The others begin from a ready login screen and check input filtering, which field a
 * scan fills, and the fallback to the full form when the stored database file is gone.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.mobileasset.app.LoginActivity;
import com.peltevio.mobileasset.app.SplashActivity;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.view.EditTextPinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The app starts at SplashActivity, which hands on to the login screen. The first test
 * prints the screen that shows and its fields:
 * mvn -q -B test -Dtest=AppStartJobsTest#freshInstallShowsTheFullLoginForm
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest extends AppTestSupport {

	/**
	 * Same order as the labels array in the first test, so FIELDS[i] is checked against labels[i].
	 */
	private static final int[] FIELDS = {R.id.serverUrl_pinView, R.id.deviceName_pinView, R.id.userName_pinView, R.id.password_pinView};

	@Test
	public void freshInstallShowsTheFullLoginForm() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		start(SplashActivity.class, launcher);
		// the splash shows for a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// At 900ms, still inside the splash's second, no activity may have started yet.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		LoginActivity login = next(LoginActivity.class);
		assertTrue(login.getIntent().getBooleanExtra("changeDatabase", false));
		// By the time login shows, the splash path must already have stored a non-empty device id.
		assertFalse(AppPreferences.getInstance().getStringSharedPreference("DeviceId").isEmpty());
		System.out.println("Screen: " + login.getClass().getSimpleName());
		String[] labels = {"Server URL", "Device Name", "User Name", "Password"};
		for (int i = 0; i < FIELDS.length; i++) {
			EditTextPinView field = pin(login, FIELDS[i]);
			// Child 0 of each pin view is read as its label; endsWith lets the label carry a
			// prefix before the name.
			String label = ((TextView) field.getChildAt(0)).getText().toString();
			System.out.println("  field \"" + label + "\": \"" + field.getValue() + "\"");
			assertTrue(field.isShown());
			assertTrue(label, label.endsWith(labels[i]));
		}
		Button button = login.findViewById(R.id.login_button);
		System.out.println("  button \"" + button.getText() + "\"");
		assertEquals("Log In", button.getText().toString());
	}

	@Test
	public void userNameTakesLettersAndDigitsOnly() {
		LoginActivity login = startApp();
		// The hyphen, space and dot are dropped from "ad-min 1.", which leaves "admin1".
		type(login, R.id.userName_editText, "ad-min 1.");
		assertEquals("admin1", pin(login, R.id.userName_pinView).getValue());
	}

	@Test
	public void scanFillsTheFieldThatAsked() {
		LoginActivity login = startApp();
		// The permission is granted first, so the barcode tap does not stop at a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Focus picks the target field for the scan.
		focus(login, R.id.deviceName_editText);
		login.findViewById(R.id.barcode_imageView).performClick();
		scan(login, "Scanner-7");
		// The value does not arrive at once, so the test waits until the device-name field holds
		// it.
		waitFor(() -> "Scanner-7".equals(pin(login, R.id.deviceName_pinView).getValue()));
		// An empty server URL shows that the scan filled no other field.
		assertEquals("", pin(login, R.id.serverUrl_pinView).getValue());
	}

	@Test
	public void aMissingDatabaseLeadsToTheFullLogin() {
		login("tech", "tech123");
		// Deleting the file named by the DatabasePath preference leaves the stored login pointing
		// at nothing.
		new File(AppPreferences.getInstance().getStringSharedPreference("DatabasePath")).delete();
		assertTrue(startApp().findViewById(R.id.serverUrl_pinView).isShown());
	}
}
