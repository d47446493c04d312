/*
 * Lets the user pick the app log, crash reports or both, and hands them to an email app as
 * attachments. The send button is enabled only while at least one box is checked, and onClick
 * checks the same rule again. Crash attachments come from a single CrashDetail passed in the
 * arguments when "emailAttachment" is 2, otherwise from every crash stored in LoggerPreference.
 * The message goes out through a chooser, and a toast appears if no app can take it.
 */
package com.peltevio.mobileasset.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dorvidex.logger.LoggerManager;
import com.dorvidex.logger.model.CrashDetail;
import com.dorvidex.logger.util.LoggerPreference;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EmailContentFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox logCheckBox;

    private CheckBox crashListCheckBox;

    private Button sendButton;;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_content, null);
        logCheckBox = (CheckBox) view.findViewById(R.id.log_checkBox);
        crashListCheckBox = (CheckBox) view.findViewById(R.id.crashList_checkbox);
        logCheckBox.setOnCheckedChangeListener(this);
        crashListCheckBox.setOnCheckedChangeListener(this);
        sendButton = (Button) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        // The button starts disabled and is switched on only by onCheckedChanged.
        sendButton.setEnabled(false);
        return view;
    }

    @Override
    public void clearScreen() {

    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView == sendButton) {
            if (logCheckBox.isChecked() || crashListCheckBox.isChecked()) {
                sendEmail();
            }
        }
    }

    // Create Email
    private void sendEmail() {
        // Collects file names of the attachments. The log file is added first, followed by any
        // crash files.
        ArrayList<String> filenames = new ArrayList<String>();
        if (logCheckBox.isChecked()) {
            filenames.add(LoggerManager.getLogFileName(getActivity()));
        }
        if (crashListCheckBox.isChecked()) {
            // Reads the fragment arguments, so they must be set whenever the crash box can be
            // checked. Any "emailAttachment" value other than 2 attaches the whole stored crash
            // list.
            if (getArguments().getInt("emailAttachment") == 2) {
                CrashDetail crashDetail = (CrashDetail) getArguments().getSerializable(
                        "exceptionData");
                if (crashDetail != null) {
                    filenames.add(crashDetail.getFileName());
                }
            } else {
                ArrayList<CrashDetail> crasList = LoggerPreference.getInstance(getActivity())
                        .getCrashList();
                // A null or empty crash list adds nothing, so the email may carry only the log
                // file or no attachment.
                if (crasList != null && crasList.size() > 0) {
                    for (int i = 0; i < crasList.size(); i++) {
                        filenames.add(crasList.get(i).getFileName());
                    }
                }
            }

        }
        Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE,
                Uri.parse("mailto:"));
        email.setType("message/rfc822");
        String appName = (String) getActivity().getPackageManager().getApplicationLabel(
                getActivity().getApplicationInfo());

        // set the email address to send to
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {
                getString("EMAIL")
        });

        // The subject is the "email_subject" string plus a timestamp in yyyy-MM-dd HH:mm:ss form,
        // using the device's default locale and time zone.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        email.putExtra(Intent.EXTRA_SUBJECT,
                getString("email_subject") + " " + s.format(new Date()));

        // Utils.getUriList turns the collected file names into the URI list sent as EXTRA_STREAM.
        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                Utils.getUriList(getActivity(), filenames));

        try {
            // the user can choose the email client
            startActivity(Intent.createChooser(email, "Choose an email client from..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email client installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The enabled state is recomputed from both boxes rather than from the one that changed, so
     * unchecking one box keeps sending enabled while the other is still checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        if(logCheckBox.isChecked()||crashListCheckBox.isChecked()){
            sendButton.setEnabled(true);
        }
        else{
            sendButton.setEnabled(false);
        } 

    }

}
