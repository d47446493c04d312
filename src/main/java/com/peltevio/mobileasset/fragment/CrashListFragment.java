/*
 * Shows the crash records kept by LoggerPreference in a list and lets the user open one or email
 * the crash files. onCreateView loads the stored list into the crashList field, logs each crash
 * file's contents through read, and gives the same list to CrashListAdapter. That shared order
 * lets onItemClick use the row position to pick the CrashDetail it hands to
 * FixedConfigFragHolderActivity. The attach-log dialog's two buttons both end in sendEmail, which
 * reloads the list and mails every crash file, adding the log file only on the positive button.
 */
package com.peltevio.mobileasset.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvidex.logger.LoggerManager;
import com.dorvidex.logger.model.CrashDetail;
import com.dorvidex.logger.util.LoggerPreference;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.CrashListAdapter;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CrashListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = CrashListFragment.class.getSimpleName();
    private static final String DLG_ATTACH_LOG = "attachCrashList";
    /**
     * Filled in onCreateView and shared with the adapter, so a row position in onItemClick indexes
     * the same order; it is null when nothing is stored.
     */
    private ArrayList<CrashDetail> crashList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the log_viewer menu does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.debug(TAG,
                "List size=" + LoggerPreference.getInstance(getActivity()).getCrashList() + "");
        View view = inflater.inflate(R.layout.fragment_crash_list, null);
        ListView listview = (ListView) view.findViewById(R.id.crash_listview);
        crashList = LoggerPreference.getInstance(getActivity()).getCrashList();
        listview.setOnItemClickListener(this);

        // A null or empty list skips the per-file logging, but the adapter below still receives
        // that same list.
        if (crashList != null && crashList.size() > 0) {
            for (int i = 0; i < crashList.size(); i++) {
                CrashDetail crashdetail = crashList.get(i);
                Logger.debug(TAG, "Crash name=" + crashdetail.getExceptionName());
                // Only logs the file's contents; nothing read here is kept or shown.
                read(crashdetail.getFileName());
            }
        }
        listview.setAdapter(new CrashListAdapter(getActivity(), crashList));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.log_viewer, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.action_refresh:
            // Opens the holder activity with the email-attachment extra and the log email title
            // instead of reloading the list in place.
            Intent intent = new Intent(getActivity(), FixedConfigFragHolderActivity.class);
            intent.putExtra("emailAttachment", 1);
            intent.putExtra("framentId", 13);
            intent.putExtra("title", getString("MOBILEASSET_LOG_EMAIL_TITLE"));
            startActivity(intent);

            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public String[] getDialogIds() {
        return new String[] { DLG_ATTACH_LOG };
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        if (DLG_ATTACH_LOG.equals(dialogId)) {
            // The positive answer mails the crash files plus the main log file; the negative
            // handler below mails the crash files only.
            sendEmail(true);
        }
        super.handlePositiveAction(dialogId, dialog);
    }

    @Override
    public void handleNegativeAction(String dialogId, DialogInterface dialog) {
        if (DLG_ATTACH_LOG.equals(dialogId)) {
            sendEmail(false);
        }
        super.handleNegativeAction(dialogId, dialog);
    }

    /**
     * Reads the app-private file one byte at a time, turning each byte into one char, and logs the
     * result. Any exception, such as a missing file, is caught and ignored, so the loop in
     * onCreateView moves on to the next entry.
     */
    public void read(String fileName) {
        FileInputStream fin = null;
        try {
            fin = getActivity().openFileInput(fileName);
            int c;
            String temp = "";
            while ((c = fin.read()) != -1) {
                temp = temp + Character.toString((char) c);
            }
            Logger.debug(TAG, "string=" + temp);
        } catch (Exception e) {
        } finally {
            // fin stays null when openFileInput failed, so close is tried only on a stream that
            // was opened; a failing close is ignored too.
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int res, long id) {
        Intent intent = new Intent(getActivity(), FixedConfigFragHolderActivity.class);
        intent.putExtra("framentId", 11);
        // res is the clicked row position, used directly as the index into crashList.
        intent.putExtra("exceptionData", crashList.get(res));
        intent.putExtra("title", getString("crash_log"));
        startActivity(intent);
    }

    private void sendEmail(boolean sendLog) {
        ArrayList<String> fileNames = new ArrayList<String>();
        // This local list is read fresh from LoggerPreference and hides the field, so the email
        // covers what is stored now.
        ArrayList<CrashDetail> crashList = LoggerPreference.getInstance(getActivity())
                .getCrashList();
        if (crashList != null && crashList.size() > 0) {
            for (int i = 0; i < crashList.size(); i++) {
                fileNames.add(crashList.get(i).getFileName());
            }
        }

        if (sendLog) {
            fileNames.add(LoggerManager.getLogFileName(getActivity()));
        }
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE,
                Uri.parse("mailto:"));
        // setType clears the mailto data set by the constructor, so the chooser matches apps by
        // the rfc822 type.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { getString("EMAIL") });
        SimpleDateFormat svdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        String date = svdf.format(new Date());

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString("email_subject") + " "
                + date);
        // Utils.getUriList turns the collected file names into the stream URIs attached to the
        // message.
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                Utils.getUriList(getActivity(), fileNames));

        try {
            startActivity(Intent.createChooser(emailIntent, "Choose an email client from..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No email client installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Required by BaseFragment; this screen has no input to clear.
     */
    @Override
    public void clearScreen() {

    }

    @Override
    public Object getFragmentData(Object formFragment) {

        return null;
    }

}
