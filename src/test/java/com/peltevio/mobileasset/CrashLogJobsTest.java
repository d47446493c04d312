/*
 * Tests for the crash list, the log viewer and the mail screen reached from Settings. crash throws
 * on the main looper and passes the exception to the main thread's uncaught-exception handler, so
 * the logger records a crash file. sent unpacks the chooser intent the mail screen starts and
 * checks each attached file through the FileProvider. logText and text gather the text a viewer
 * shows.
 */
package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.logger.LoggerManager;
import com.dorvidex.logger.model.CrashDetail;
import com.dorvidex.logger.util.LoggerPreference;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.app.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Crashes recorded and listed, the log viewer, e-mailing the log and crash files (from Settings). */
@RunWith(RobolectricTestRunner.class)
public class CrashLogJobsTest extends AppTestSupport {

	@Test
	public void aCrashOnTheMainThreadIsListedAndItsTextShows() {
		HomeActivity home = login("clerk", "clerk123");
		crash(new IllegalStateException("boom on the main thread"));
		Activity crashes = settings(home, R.id.settings_crash_list_button);
		ListView list = crashes.findViewById(R.id.crash_listview);
		int last = list.getCount() - 1;
		assertEquals("java.lang.IllegalStateException", text(list.getAdapter().getView(last, null, list)));
		clickItem(list, last);
		String report = logText(next(FixedConfigFragHolderActivity.class));
		assertTrue(report, report.contains("java.lang.IllegalStateException: boom on the main thread"));
	}

	@Test
	public void theLogViewerShowsTheLogSinceTheStart() {
		HomeActivity home = login("clerk", "clerk123");
		String log = logText(settings(home, R.id.settings_log_button));
		// the file starts anew at each start: its first entry is the device's details
		assertTrue(log, log.matches("(?s)[-0-9]+ [:,0-9]+ - \\[INFO::Logger\\] - DeviceInfo:\n\\[\nisRootedDevice=.*"));
		// Entries follow the pattern "<date> <time> - [LEVEL::Tag] - message".
		assertTrue(log, log.contains(" - [INFO::LoginFragment] - changeDatabaseRequest = true\n"));
		assertTrue(log, log.contains(" - [DEBUG::DBDownloader] - http response code: 200\n"));
	}

	@Test
	public void theTickedLogAndCrashFilesAreSharedInOneMail() throws Exception {
		HomeActivity home = login("clerk", "clerk123");
		crash(new IllegalArgumentException("first"));
		crash(new UnsupportedOperationException("second"));
		Activity crashes = settings(home, R.id.settings_crash_list_button);
		// The action_refresh menu item opens the mail screen.
		shadowOf(crashes).clickMenuItem(R.id.action_refresh);
		Activity email = next(FixedConfigFragHolderActivity.class);
		View send = email.findViewById(R.id.send_button);
		send.performClick();
		assertNull(shadowOf(email).getNextStartedActivity());
		assertFalse(send.isEnabled());
		((CheckBox) email.findViewById(R.id.log_checkBox)).setChecked(true);
		((CheckBox) email.findViewById(R.id.crashList_checkbox)).setChecked(true);
		send.performClick();
		ArrayList<CrashDetail> recorded = LoggerPreference.getInstance(email).getCrashList();
		// The last two recorded crashes are the two thrown above, in order.
		String first = recorded.get(recorded.size() - 2).getFileName();
		String second = recorded.get(recorded.size() - 1).getFileName();
		assertEquals(Arrays.asList(LoggerManager.getLogFileName(email), first, second), sent(email));

		// from one crash's text, crashes ticked: only that crash goes
		ListView list = crashes.findViewById(R.id.crash_listview);
		// count - 2 is the row of the crash named first.
		clickItem(list, list.getCount() - 2);
		Activity viewer = next(FixedConfigFragHolderActivity.class);
		logText(viewer);
		shadowOf(viewer).clickMenuItem(R.id.action_refresh);
		email = next(FixedConfigFragHolderActivity.class);
		((CheckBox) email.findViewById(R.id.crashList_checkbox)).setChecked(true);
		email.findViewById(R.id.send_button).performClick();
		assertEquals(Arrays.asList(first), sent(email));
	}

	/** The files of the one mail the app hands to the chooser: checks the intent and looks each file up through the FileProvider. */
	static List<String> sent(Activity activity) throws Exception {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		List<String> names = new ArrayList<>();
		for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			assertEquals("com.peltevio.mobileasset.provider", uri.getAuthority());
			String name = uri.getLastPathSegment();
			// Display name and size must match the file of that name in getFilesDir.
			try (Cursor shared = activity.getContentResolver().query(uri, null, null, null, null)) {
				assertTrue(shared.moveToFirst());
				assertEquals(name, shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
				assertEquals(new File(activity.getFilesDir(), name).length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
			}
			names.add(name);
		}
		return names;
	}

	/** An exception leaves a task of the main thread: Android hands it to the thread's uncaught-exception handler. */
	static void crash(RuntimeException exception) {
		new Handler(Looper.getMainLooper()).post(() -> {
			throw exception;
		});
		try {
			// The posted task throws, and the exception comes out of idle here. The catch passes
			// it to the handler, as Android would for a main-thread crash.
			idle();
		} catch (RuntimeException e) {
			Thread main = Thread.currentThread();
			main.getUncaughtExceptionHandler().uncaughtException(main, e);
		}
		try {
			Thread.sleep(2); // a crash file is named by its millisecond
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The text the log viewer shows once it has read its file. */
	static String logText(Activity viewer) {
		// Polls until the viewer shows text, since it fills in after reading.
		waitFor(() -> !text(viewer.findViewById(R.id.content_frame)).isEmpty());
		return text(viewer.findViewById(R.id.content_frame));
	}

	static String text(View view) {
		// Joins the text of every TextView beneath the view, depth first. Views of other kinds add
		// nothing, so a layout with two labels "A" and "B" gives "AB".
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
