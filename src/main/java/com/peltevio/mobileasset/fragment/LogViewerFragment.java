/*
 * Shows the application log in a scrolling text view and lets the user send log and crash files by
 * email. The log is read on a background task: loadLogs runs a Runnable under the
 * TASK_LOGS_LOADING id, and the Runnable stores the text in logString. When the matching
 * TaskCompletionEvent arrives on the shared bus, the inner subscriber copies that text into
 * logText. The "exceptionData" argument decides whether the whole log or one crash's log is read.
 * It is also forwarded when the refresh item opens the email screen. Dialog answers choose which
 * files the email carries.
 */
package com.peltevio.mobileasset.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvidex.logger.LoggerManager;
import com.dorvidex.logger.model.CrashDetail;
import com.dorvidex.logger.util.LoggerPreference;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.FixedConfigFragHolderActivity;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.TaskCompletionEvent;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogViewerFragment extends BaseFragment {

    private static final String TAG = LogViewerFragment.class.getSimpleName();
    /**
     * Task id shared by loadLogs and the subscriber, so completion events of other tasks are
     * ignored here.
     */
    private static final String TASK_LOGS_LOADING = "logs_loading";
    private TextView logText;
    /**
     * Only holds text between the background read and the completion event, which clears it after
     * display.
     */
    private String logString;
    /**
     * Both dialog ids are returned by getDialogIds, and the positive and negative handlers
     * dispatch on them.
     */
    private static final String DLG_ATTACH_LOG = "attachApplicationLog";

    private static final String DLG_ATTACH_CRASH_LIST = "attachCrashList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the log_viewer menu to show.
        setHasOptionsMenu(true);
        // The subscriber is a separate inner object, registered here and unregistered in
        // onDestroy, so the bus stops delivering events to a destroyed fragment.
        eventBus = new EventBus();
        BusProvider.getBusInstance().register(eventBus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Built in code instead of inflated; wrapping the TextView in a ScrollView lets long logs
        // scroll.
        final ScrollView root = new ScrollView(getActivity());
        logText = new TextView(getActivity());
        root.addView(logText);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // loadLogs reads getArguments(), so the fragment must be created with an arguments Bundle,
        // even one without "exceptionData".
        loadLogs();
        super.onActivityCreated(savedInstanceState);
    }

    private void loadLogs() {
        // A null crash detail reads the general log; a non-null one reads the log tied to that
        // crash.
        final CrashDetail exception = (CrashDetail) getArguments()
                .getSerializable("exceptionData");
        if (exception == null) {
            getTaskFragment().executeTask(new Runnable() {

                @Override
                public void run() {
                    // The "error_log" preference defaults to false, so while it is unset the full
                    // log is read instead of the error log.
                    if (AppPreferences
                            .getInstance()
                            .getBooleanSharedPreference(
                                    "error_log", false)) {
                        logString = LoggerManager.readErrorLogs(getActivity());
                    } else {

                        logString = LoggerManager.readLogs(getActivity());
                    }
                }
            }, TASK_LOGS_LOADING, true, true);
        } else {
            getTaskFragment().executeTask(new Runnable() {

                @Override
                public void run() {
                    logString = LoggerManager.readLogs(getActivity(), exception);
                }
            }, TASK_LOGS_LOADING, true, true);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.log_viewer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item opens the holder activity instead of reloading in place. It passes
        // emailAttachment 2 plus the crash detail when one was given, otherwise emailAttachment 0.
        if (item.getItemId() == R.id.action_refresh) {

            final CrashDetail exception = (CrashDetail) getArguments()
                    .getSerializable("exceptionData");

            final Intent intent = new Intent(getActivity(),
                    FixedConfigFragHolderActivity.class);
            if (exception != null) {
                intent.putExtra("emailAttachment", 2);
                intent.putExtra("exceptionData", exception);
            } else
                intent.putExtra("emailAttachment", 0);
            intent.putExtra("framentId", 13);
            intent.putExtra("title",
                    getString(R.string.MOBILEASSET_LOG_EMAIL_TITLE));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String[] getDialogIds() {
        final String[] id = {DLG_ATTACH_CRASH_LIST, DLG_ATTACH_LOG};
        return id;
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        // A positive answer sends with the extra files, a negative one without; the crash-list
        // dialog uses sendEmail and the log dialog uses sendCurrentExceptionEmail.
        if (DLG_ATTACH_CRASH_LIST.equals(dialogId)) {
            sendEmail(true);
        } else if (DLG_ATTACH_LOG.equals(dialogId)) {
            sendCurrentExceptionEmail(true);
        }
        super.handlePositiveAction(dialogId, dialog);
    }

    /**
     * The list holds the crash's file when a crash detail was given, then the application log when
     * attachment is true. With neither, the email goes out with an empty stream list.
     */
    private void sendCurrentExceptionEmail(boolean attachment) {

        final ArrayList<String> filenames = new ArrayList<String>();
        final CrashDetail exception = (CrashDetail) getArguments()
                .getSerializable("exceptionData");
        if (exception != null) {
            filenames.add(exception.getFileName());
        }
        if (attachment) {
            filenames.add(LoggerManager.getLogFileName(getActivity()));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE,
                Uri.parse("mailto:"));
        intent.setType("message/rfc822");

        final ApplicationInfo app = getActivity().getApplicationInfo();
        final String applicationName = (String) getActivity()
                .getPackageManager().getApplicationLabel(app);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.EMAIL)});

        // The subject ends with the send time: date, time to the second and numeric zone offset.
        final SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss Z");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.email_subject) + " " + sdf.format(new Date()));

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                Utils.getUriList(getActivity(), filenames));
        // If no installed app can handle the chooser's intent, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        try {
            startActivity(Intent.createChooser(intent,
                    "Choose an email client from..."));
        } catch (final ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email client installed.",
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void handleNegativeAction(String dialogId, DialogInterface dialog) {
        if (DLG_ATTACH_CRASH_LIST.equals(dialogId)) {
            sendEmail(false);
        } else if (DLG_ATTACH_LOG.equals(dialogId)) {
            sendCurrentExceptionEmail(false);
        }
        super.handleNegativeAction(dialogId, dialog);
    }

    /**
     * The application log is always the first attachment. With attachFile set, each recorded
     * crash's file follows in list order; a null or empty crash list adds nothing.
     */
    private void sendEmail(boolean attachFile) {

        final ArrayList<String> filenames = new ArrayList<String>();
        filenames.add(LoggerManager.getLogFileName(getActivity()));
        if (attachFile) {
            final ArrayList<CrashDetail> crashList = LoggerPreference
                    .getInstance(getActivity()).getCrashList();
            if (crashList != null && crashList.size() > 0) {
                for (int i = 0; i < crashList.size(); i++) {
                    filenames.add(crashList.get(i).getFileName());
                }
            }
        }
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE,
                Uri.parse("mailto:"));
        intent.setType("message/rfc822");

        final ApplicationInfo app = getActivity().getApplicationInfo();
        final String applicationName = (String) getActivity()
                .getPackageManager().getApplicationLabel(app);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.EMAIL)});

        final SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss Z");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.email_subject) + " " + sdf.format(new Date()));

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                Utils.getUriList(getActivity(), filenames));
        try {
            startActivity(Intent.createChooser(intent,
                    "Choose an email client from..."));
        } catch (final ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email client installed.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getBusInstance().unregister(eventBus);
        super.onDestroy();
    }

    private EventBus eventBus;

    private class EventBus {
        @Subscribe
        public void onTaskCompletionEvent(TaskCompletionEvent event) {
            // Events for other task ids return early, so only the log load updates the view.
            if (!TASK_LOGS_LOADING.equals(event.taskId)) {
                return;
            }
            Logger.debug(TAG, "onTaskCompletionEvent()");
            logText.setText(logString);
            // Clearing the field drops the possibly large log string once the TextView holds it.
            logString = null;
        }
    }

    @Override
    public Object getFragmentData(Object object) {
        // The fragment exposes no data, and clearScreen leaves the view unchanged.
        return null;
    }

    @Override
    public void clearScreen() {
    }
}
