package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 4: logging in and downloading the database through the asset server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Test
	public void fullLoginDownloadsTheDatabaseAndShowsHome() {
		HomeActivity home = AppTestSupport.login("tech", "tech123");
		assertTrue(AppPreferences.getInstance().getStringSharedPreference("DatabasePath").endsWith("app_databases/WaspMobileAsset.db"));
		assertEquals(1, AppTestSupport.query("SELECT * FROM users WHERE user_logon = ?", "tech").size());
		// tech holds every job privilege: all nine modules
		assertEquals(9, ((ListView) home.findViewById(R.id.home_listview)).getCount());
	}
}
