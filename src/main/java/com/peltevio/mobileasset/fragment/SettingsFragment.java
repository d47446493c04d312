package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.database.DatabaseManager;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.DatabaseListActivity;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.app.LoginActivity;
import com.peltevio.mobileasset.app.UploadActivity;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.FilterChangedEvent;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.UploadRunner;
import com.peltevio.mobileasset.util.Utils;
import com.squareup.otto.Subscribe;

/**
 * Settings list. Upload, full sync, change filter and change database start UploadActivity with
 * that action; the other entries open their screen in FixedConfigFragHolderActivity.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	private EventBus eventBus = new EventBus();

	private static final int[] ENTRY_IDS = { R.id.settings_upload_button,
			R.id.settings_full_sync_button, R.id.settings_change_filter_button,
			R.id.settings_change_database_button, R.id.settings_server_settings_button,
			R.id.settings_printer_settings_button, R.id.settings_log_button,
			R.id.settings_crash_list_button, R.id.settings_about_button };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		for (int id : ENTRY_IDS) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.settings_upload_button) {
			startUploadActivity(UploadRunner.UPLOAD);
		} else if (id == R.id.settings_full_sync_button) {
			startUploadActivity(UploadRunner.FULL_SYNC);
		} else if (id == R.id.settings_change_filter_button) {
			startUploadActivity(UploadRunner.CHANGE_FILTER);
		} else if (id == R.id.settings_change_database_button) {
			startUploadActivity(UploadRunner.CHANGE_DATABASE);
		} else if (id == R.id.settings_server_settings_button) {
			startFragHolder(Constants.FRAGMENT_SERVER_SETTINGS, getString("title_server_settings"));
		} else if (id == R.id.settings_printer_settings_button) {
			startFragHolder(Constants.FRAGMENT_PRINTER_SETTINGS, getString("settings_printer_settings"));
		} else if (id == R.id.settings_log_button) {
			startFragHolder(Constants.FRAGMENT_VIEW_LOGGER, getString("settings_view_log"));
		} else if (id == R.id.settings_crash_list_button) {
			startFragHolder(Constants.FRAGMENT_CRASH_LIST, getString("VIEW_CRASH_LIST"));
		} else if (id == R.id.settings_about_button) {
			startFragHolder(Constants.FRAGMENT_ABOUT, getString("MOBILEASSET_PPC_MAIN_MENU_ABOUT"));
		}
	}

	/**
	 * As Utils.startUploadActivity (the action is also the request code), but for this fragment's
	 * result.
	 */
	private void startUploadActivity(int action) {
		Intent intent = new Intent(getActivity(), UploadActivity.class);
		intent.putExtra("uploadAction", action);
		startActivityForResult(intent, action);
	}

	/**
	 * Change filter goes on with the filter list the upload screen fetched: the pick downloads
	 * that filter's database (filterIniator 2), then FilterChangedEvent comes. Change database goes
	 * on with the full login once nothing is left to upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UploadRunner.CHANGE_FILTER && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), DatabaseListActivity.class);
			intent.putExtras(data);
			intent.putExtra("FragmentType", "FilterListFragment");
			intent.putExtra("filterIniator", Constants.FILTER_INITIATOR_SETTINGS);
			startActivity(intent);
		} else if (requestCode == UploadRunner.CHANGE_DATABASE && !Utils.checkDataForUpload()) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("changeDatabase", true);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getBusInstance().register(eventBus);
	}

	@Override
	public void onDestroy() {
		BusProvider.getBusInstance().unregister(eventBus);
		super.onDestroy();
	}

	private class EventBus {
		/**
		 * The new filter's database was downloaded over the open one: reopen it, as after a full
		 * sync.
		 */
		@Subscribe
		public void onFilterChanged(FilterChangedEvent event) {
			DatabaseManager.getInstance().init(AppPreferences.getInstance().getStringSharedPreference("DatabasePath"));
			AppPreferences.getInstance().setIntSharedPreferences("asset_id", -1);
		}
	}

	/**
	 * The holder reads the title (and, for the log, its arguments) from the extras, so they are
	 * always given.
	 */
	private void startFragHolder(int fragmentId, String title) {
		Intent intent = new Intent(getActivity(), FixedConfigFragHolderActivity.class);
		intent.putExtra("framentId", fragmentId);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void clearScreen() {
	}

	@Override
	public Object getFragmentData(Object object) {
		return null;
	}
}
