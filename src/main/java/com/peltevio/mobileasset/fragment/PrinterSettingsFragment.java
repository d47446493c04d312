/*
 * Lets the user view and change the printer's IP address and port number, kept in app preferences
 * under "ip_address" and "port_number". onCreateView builds the form and fills it from those keys.
 * onClick checks the trimmed input and, when every check passes, writes both values back and
 * closes the host activity.
 */
package com.peltevio.mobileasset.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Utils;

/**
 * Fragment class for printer settings configurations.
 *
 */
public class PrinterSettingsFragment extends FormFragment implements View.OnClickListener{

    private EditText ipAddressEditText;
    private EditText portNumberEditText;
    private Button saveBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_settings, null);
        ipAddressEditText = (EditText)view.findViewById(R.id.printer_settings_ip_address_edittext);
        portNumberEditText = (EditText)view.findViewById(R.id.printer_settings_port_number_edittext);
        saveBtn = (Button)view.findViewById(R.id.printer_settings_save_btn);
        saveBtn.setOnClickListener(this);
        // A missing or empty saved value leaves its field as the layout defines it, so a first run
        // shows an empty form.
        String ipAddress = AppPreferences.getInstance().getStringSharedPreference("ip_address");
        String port = AppPreferences.getInstance().getStringSharedPreference("port_number");
        if(!TextUtils.isEmpty(ipAddress)){
            ipAddressEditText.setText(ipAddress);
        }
        if(!TextUtils.isEmpty(port)){
            portNumberEditText.setText(port);
        }
        return view;
    }

    @Override
    public Object getFragmentData(Object object) {
        return null;
    }

    @Override
    public void clearScreen() {
    }

    @Override
    public void onClick(View v) {
        String ipAddress = ipAddressEditText.getText().toString().trim();
        String port = portNumberEditText.getText().toString().trim();
        // The checks run in order and only the first failure is shown: empty IP, then empty port,
        // then IP format. For example, "10.0.0" with port "9100" passes the first two checks but
        // fails the four-part address pattern. The port is checked only for being non-empty.
        if(TextUtils.isEmpty(ipAddress)){
            Utils.displayToast(getActivity(), Utils.getString(getActivity(), "toast_ip_address_empty"));
        }
        else if(TextUtils.isEmpty(port)){
            Utils.displayToast(getActivity(), Utils.getString(getActivity(), "toast_port_empty"));
        }
        else if(!Patterns.IP_ADDRESS.matcher(ipAddress).matches()){
            Utils.displayToast(getActivity(), Utils.getString(getActivity(), "toast_invalid_ip"));
        }
        else{
            // Both keys are written before finish(), so the screen closes only after a complete
            // valid pair is saved. Any failed check keeps the screen open and leaves the stored
            // values unchanged.
            AppPreferences.getInstance().setStringSharedPreference("ip_address", ipAddress);
            AppPreferences.getInstance().setStringSharedPreference("port_number", port);
            getActivity().finish();
        }
    }
}
