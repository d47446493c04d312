/*
 * Dialog that asks for a printer IP address and port and reports the outcome as a
 * NetworkPrintInputEvent on the event bus. Each event is tagged with the "framentId" argument so
 * the requesting screen can recognise its reply. OK checks, in order, a non-empty address, a
 * non-empty port and an IP pattern match, showing a toast and keeping the dialog open on the first
 * failure. Cancel posts an event with cancelled set. Both paths dismiss the dialog, and any
 * dismissal pops the fragment back stack.
 */
package com.peltevio.mobileasset.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.NetworkPrintInputEvent;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

public class NetworkPrintInputDialog extends AlertDialogFragment implements View.OnClickListener {
	private static final String TAG = "NetworkPrintInputDialog";
	private EditText ipAddressEtext;
	private EditText portEtext;
	private Button okBtn;
	private Button cancelBtn;
	/**
	 * Copied from the "framentId" argument and echoed in every event this dialog posts.
	 */
	String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle;
		bundle = getArguments();
		id = bundle.getString("framentId");
		// Retained across configuration changes. It is also not cancelable, so back or outside
		// touches cannot close it without posting an event.
		setRetainInstance(true);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(Utils.getString(getActivity(), "title_network_print"));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.network_print_input, null);
		ipAddressEtext = (EditText) view.findViewById(R.id.ip_address_etext);
		portEtext = (EditText) view.findViewById(R.id.port_etext);
		okBtn = (Button) view.findViewById(R.id.ok_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		okBtn.setOnClickListener(NetworkPrintInputDialog.this);
		cancelBtn.setOnClickListener(NetworkPrintInputDialog.this);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		// Keeps the soft keyboard visible so the address can be typed at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.v(TAG, "onDismiss()");
				// Runs on every dismissal, after OK as well as after Cancel.
				getFragmentManager().popBackStack();
			}
		});
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v == okBtn) {
			String ipAddress = ipAddressEtext.getText().toString().trim();
			if (TextUtils.isEmpty(ipAddress)) {
				Utils.displayToast(getActivity(), Utils.getString(getActivity(), "toast_ip_address_empty"));
				return;
			}
			String port = portEtext.getText().toString().trim();
			if (TextUtils.isEmpty(port)) {
				Utils.displayToast(getActivity(), Utils.getString(getActivity(), "toast_port_empty"));
				return;
			}
			// Only the address is pattern-checked; the port is sent as the trimmed text without
			// numeric parsing.
			if (!Patterns.IP_ADDRESS.matcher(ipAddress).matches()) {
				Utils.displayToast(getActivity(), Utils.getString(getActivity(), "toast_invalid_ip"));
				return;
			}
			NetworkPrintInputEvent networkPrintInputEvent = new NetworkPrintInputEvent();
			networkPrintInputEvent.cancelled = false;
			networkPrintInputEvent.id = id;
			networkPrintInputEvent.ipAddress = ipAddress;
			networkPrintInputEvent.port = port;
			BusProvider.getBusInstance().post(networkPrintInputEvent);
			dismiss();
		} else if (v == cancelBtn) {
			// A cancelled event carries only the id; ipAddress and port are not set.
			NetworkPrintInputEvent networkPrintInputEvent = new NetworkPrintInputEvent();
			networkPrintInputEvent.cancelled = true;
			networkPrintInputEvent.id = id;
			BusProvider.getBusInstance().post(networkPrintInputEvent);
			dismiss();
		}
	}
}
