package com.peltevio.mobileasset.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.util.UploadRunner;
import com.peltevio.mobileasset.util.Utils;

/**
 * Settings list. Upload, full sync, change filter and change database start UploadActivity with
 * that action; the other entries open their screen in FixedConfigFragHolderActivity.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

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
			Utils.startUploadActivity(getActivity(), UploadRunner.UPLOAD);
		} else if (id == R.id.settings_full_sync_button) {
			Utils.startUploadActivity(getActivity(), UploadRunner.FULL_SYNC);
		} else if (id == R.id.settings_change_filter_button) {
			Utils.startUploadActivity(getActivity(), UploadRunner.CHANGE_FILTER);
		} else if (id == R.id.settings_change_database_button) {
			Utils.startUploadActivity(getActivity(), UploadRunner.CHANGE_DATABASE);
		} else if (id == R.id.settings_server_settings_button) {
			startFragHolder(9, getString("title_server_settings"));
		} else if (id == R.id.settings_printer_settings_button) {
			startFragHolder(14, getString("settings_printer_settings"));
		} else if (id == R.id.settings_log_button) {
			startFragHolder(11, getString("settings_view_log"));
		} else if (id == R.id.settings_crash_list_button) {
			startFragHolder(12, getString("VIEW_CRASH_LIST"));
		} else if (id == R.id.settings_about_button) {
			startFragHolder(2, getString("MOBILEASSET_PPC_MAIN_MENU_ABOUT"));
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
