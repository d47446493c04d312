package com.peltevio.mobileasset.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvidex.database.DatabaseManager;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.AppQuitEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.PinLoginFieldsEvent;
import com.peltevio.mobileasset.fragment.HomeFragment;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;

public class HomeActivity extends BaseFragmentActivity {

    private EventBus eventBus;
    private static final String TAG = HomeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "On create");
        // Without home list items the screen cannot be built, so this instance closes and the app
        // restarts. Returning early leaves eventBus null.
        if(Model.getInstance().getHomeListItems() == null) {
            finish();
            Utils.restartApplication(HomeActivity.this);
            return;
        }
        AppPreferences.getInstance().init(getApplicationContext());
        PinStorage.getInstance().init(getApplicationContext());
        // AppPreferences must be initialised first, because the database path is read from it.
        DatabaseManager.getInstance().init(AppPreferences.getInstance().getStringSharedPreference("DatabasePath"));
        AppPreferences.getInstance().setBooleanSharedPreference("no_available_license", true);
		setContentView(R.layout.activity_home);
        eventBus = new EventBus();
        BusProvider.getBusInstance().register(eventBus);
        BusProvider.getBusInstance().post(new PinLoginFieldsEvent());
        // Other activities subscribed to the quit event finish themselves.
        // This activity ignores the event because it is the initiator.
        AppQuitEvent ev = new AppQuitEvent();
        ev.initiator = TAG;
        BusProvider.getBusInstance().post(ev);
        updateAutoUpload();
		HomeFragment homeFragment = new HomeFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    fragmentTransaction.replace(R.id.content_frame, homeFragment);
	    fragmentTransaction.commit();
	    Utils.startDatabaseMonitorService(this);
        // Shown after a 200 ms delay, so it runs once onCreate has returned.
        if(AppPreferences.getInstance().getBooleanSharedPreference("uploadPrompt", false)) {
            Handler handler = getHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUploadPrompt();
                }
            }, 200);

        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuActivity.onActionBarItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the quit dialog instead of closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			showAppQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "On Activity result");
        // Only an OK result for request 100 closes this screen.
        if((requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
            finish();
        }
        // A module chosen on an asset's detail screen (reached from search) opens in MenuActivity.
        if((requestCode == MenuActivity.REQUEST_SEARCH) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            Intent menuIntent = new Intent(this, MenuActivity.class);
            menuIntent.putExtras(data);
            startActivity(menuIntent);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "On destroy");
        // Null when onCreate returned early for a restart.
        if(eventBus != null) {
            BusProvider.getBusInstance().unregister(eventBus);
        }
        super.onDestroy();
    }

    private void updateAutoUpload() {
        // An unset AppFirstTime counts as true. AutoUpload is therefore switched on only on the
        // first run, and later changes are left alone.
        boolean appFirstTime = AppPreferences.getInstance().getBooleanSharedPreference("AppFirstTime", true);
        if(appFirstTime == true) {
            AppPreferences.getInstance().setBooleanSharedPreference("AutoUpload", true);
            AppPreferences.getInstance().setBooleanSharedPreference("AppFirstTime", false);
        }
    }

    private class EventBus {
        @Subscribe
        public void onAppQuitEvent(AppQuitEvent ev) {
            // Ignores the quit event this activity posted itself during onCreate.
            if(TAG.equals(ev.initiator)) {
                return;
            }
            finish();
        }
    }
}
