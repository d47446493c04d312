/*
 * Form for adding a maintenance type from a short name and a full description. One text watcher
 * serves both fields and enables OK only while both trimmed values are non-empty. OK looks the
 * short name up in maintenance_types and shows a duplicate alert if it is found. Otherwise it
 * writes a note holding the full description and a maintenance type row pointing at that note,
 * both in one DBHelper transaction. On success the hosting activity finishes with RESULT_OK.
 * Cancel just finishes, and confirming the duplicate alert sends focus back to the short name
 * field.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.MaintenanceType;
import com.peltevio.mobileasset.model.Note;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.sql.SQLTransactionRollbackException;
import java.util.UUID;

public class NewMaintenanceTypeFragment extends FormFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private static final String TAG = NewMaintenanceTypeFragment.class.getSimpleName();

    private EditText shortnameEtext;
    private EditText fulldescEtext;
    private Button okButton;
    private Button cancelButton;

    /**
     * Dialog id used both when showing the duplicate alert and when matching its positive action;
     * getDialogIds reports it to the base class.
     */
    private static final String DLG_DUPLICATE_SHORT_NAME = "dlg_duplicate_short_name";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_maintenance, container, false);
        shortnameEtext = (EditText) rootView.findViewById(R.id.short_name_etext);
        fulldescEtext = (EditText) rootView.findViewById(R.id.full_desc_etext);

        shortnameEtext.addTextChangedListener(this);
        fulldescEtext.addTextChangedListener(this);

        okButton = (Button) rootView.findViewById(R.id.ok_button);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        okButton.setOnClickListener(this);
        // OK starts disabled because both fields start empty; only onTextChanged enables it.
        okButton.setEnabled(false);
        cancelButton.setOnClickListener(this);
        // With these listeners, a button fires as soon as it gains focus (see onFocusChange).
        okButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        return rootView;
    }

    @Override
    public void clearScreen() {
    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    @Override
    public String[] getDialogIds() {
        return new String[]{DLG_DUPLICATE_SHORT_NAME};
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        // Only the duplicate dialog is handled here; any other id goes on to the superclass.
        boolean handled = false;
        if (DLG_DUPLICATE_SHORT_NAME.equals(dialogId)) {
            handled = true;
            // Focus goes back to the short name field
            shortnameEtext.requestFocus();
        } 

        if (!handled) {
            super.handlePositiveAction(dialogId, dialog);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {
            String newShortDesc = shortnameEtext.getText().toString().trim();
            // An empty value after trimming makes the click return silently, with no dialog shown.
            if (TextUtils.isEmpty(newShortDesc)) {
                return;
            }
            String newFullDesc = fulldescEtext.getText().toString().trim();
            if (TextUtils.isEmpty(newFullDesc)) {
                return;
            }

            DBHandler dbHandler = DBHandler.getInstance();
            // Only the trimmed short name is checked for duplicates, as an exact match on
            // maint_shortname_desc; full descriptions may repeat.
            boolean exists = dbHandler.doesExist("maintenance_types", new String[]{"maint_shortname_desc"}, new String[]{newShortDesc});

            if (exists) {

                final String title = getString("MOBILEASSET_PPC_ERROR_TITLE");
                final String message = getString("MOBILEASSET_PPC_MAINTENANCE_TYPE_ALREADY_EXIST");
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DLG_DUPLICATE_SHORT_NAME, message, title);
                    }
                });

            } else {
                // The note is built first so that its id can go into maint_note_id of the new row.
                Note note = dbHandler.getNoteInstance(newFullDesc, "maintenance_types");
                DBHelper dbHelper = new DBHelper();
                boolean insertSuccess = false;
                try {
                    // Multiple-transaction mode is switched on before beginTransaction so that
                    // both inserts share this DBHelper; the finally block always ends the
                    // transaction and switches the mode back off.
                    dbHelper.setMultipleTransaction(true);
                    dbHelper.beginTransaction();
                    boolean isInserted = dbHandler.insertNote(note, dbHelper);
                    if(!isInserted) {
                        // Throwing here skips setTransactionSuccessful, so the transaction is
                        // ended in finally without being marked successful.
                        throw new SQLTransactionRollbackException("Insert to notes table failed");
                    }
                    MaintenanceType newInsertObj = new MaintenanceType();
                    // The new id is one below the current table minimum; for example, a minimum of
                    // -3 gives -4 and a minimum of 5 gives 4.
                    newInsertObj.setValue("maintenance_id", dbHandler.getMinId("maintenance_types", "maintenance_id") - 1);
                    newInsertObj.setValue("maint_shortname_desc", newShortDesc);
                    newInsertObj.setValue("maint_note_id", note.getNoteId());
                    newInsertObj.setValue("date_updated", dbHandler.getTransactionDate());
                    newInsertObj.setValue("guid", UUID.randomUUID().toString());
                    newInsertObj.setValue("sync_status", 1);

                    isInserted = dbHandler.insertMaintenanceTypes(newInsertObj, dbHelper);
                    if(!isInserted) {
                        throw new SQLTransactionRollbackException("Insert to MaintenanceType table failed");
                    }

                    dbHelper.setTransactionSuccessful();
                    insertSuccess = true;
                } catch (SQLTransactionRollbackException e) {
                    // Only SQLTransactionRollbackException is caught; any other exception
                    // propagates once the finally block has run.
                    Logger.w(TAG, "", e);
                    insertSuccess = false;
                } finally {
                    dbHelper.endTransaction();
                    dbHelper.setMultipleTransaction(false);
                }
                Logger.i(TAG, "insertion success = " + insertSuccess);

                // On failure the form stays open with no message; only the log records the
                // outcome.
                if(insertSuccess) {
                    Activity activity = getActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        } else if (view == cancelButton) {
            getActivity().finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.debug(TAG, "changed string=" + s);
        // Both fields are read rather than s because one watcher serves both; text of only
        // whitespace counts as empty.
        if (TextUtils.isEmpty(shortnameEtext.getText().toString().trim()) || TextUtils.isEmpty(fulldescEtext.getText().toString().trim())) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void focusPrimaryField() {
        requestFocus(shortnameEtext, 500L);
        showSoftKeyBoard(shortnameEtext, 500L);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus counts: focusing OK submits the form just as a tap would, and
        // focusing Cancel closes it. Losing focus does nothing.
        if (hasFocus) {
            if (v == okButton) {
                okButton.performClick();
            } else if (v == cancelButton) {
                cancelButton.performClick();
            }
        }

    }
}
