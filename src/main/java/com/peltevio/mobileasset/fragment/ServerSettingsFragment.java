/*
 * Shows the stored web service URL, device name and user name read from AppPreferences in
 * read-only text views. On tablets a close button finishes the hosting activity; on other devices
 * it is hidden. The action bar title is set once the activity exists.
 */
package com.peltevio.mobileasset.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.view.DBLocalizedTextView;

public class ServerSettingsFragment extends BaseFragment implements
		View.OnClickListener {

	DBLocalizedTextView serverUrlText, deviceNameText, userNameText;

	/**
	 * Factory that attaches the given bundle as the fragment's arguments.
	 */
	public static Fragment newFragment(Bundle mBundle) {
		ServerSettingsFragment ServerSettingFragment = new ServerSettingsFragment();
		ServerSettingFragment.setArguments(mBundle);
		return ServerSettingFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_server_settings,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		serverUrlText = (DBLocalizedTextView) view
				.findViewById(R.id.server_url_text);
		deviceNameText = (DBLocalizedTextView) view
				.findViewById(R.id.device_name_text);
		userNameText = (DBLocalizedTextView) view
				.findViewById(R.id.user_name_text);

		Button close_Button = (Button) view.findViewById(R.id.close_button);
		close_Button.setText(getString("CLOSE_BUTTON"));
		close_Button.setOnClickListener(this);
		// The close button is shown only when the isTablet boolean resource is true.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			close_Button.setVisibility(View.GONE);
		}

		AppPreferences mAppPreferences = AppPreferences.getInstance();
		String serverUrl = mAppPreferences
				.getStringSharedPreference("WebServiceUrl");
		serverUrlText.setText(serverUrl);

		String deviceName = mAppPreferences
				.getStringSharedPreference("DeviceName");
		deviceNameText.setText(deviceName);

		String userName = mAppPreferences
				.getStringSharedPreference("Username");
		userNameText.setText(userName);

		// The text views are filled before the base class handles the created view.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set here because the action bar belongs to the activity, which exists by
		// this callback.
		getActivity().getActionBar().setTitle(
				getString("title_server_settings"));
	}

	@Override
	public void clearScreen() {

	}

	@Override
	public void onClick(View v) {

		// Only the close button has an action; any other view id is ignored.
		switch (v.getId()) {
		case R.id.close_button:
			getActivity().finish();
			break;

		default:
			break;
		}

	}

	@Override
	public Object getFragmentData(Object object) {
		return null;
	}
}
