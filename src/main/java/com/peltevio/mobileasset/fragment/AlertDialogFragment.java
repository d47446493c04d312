/*
 * Dialog fragment that builds an AlertDialog from a type code and sends button presses, list
 * choices or typed text to a DialogActionHandler, tagged with the caller's id string. The
 * newInstance factories set fields directly instead of arguments and mark the instance as
 * retained, so the same object and its fields survive activity recreation. Button texts and an
 * icon can be set before showing. onCreateDialog picks the buttons by type, and onClick routes a
 * press first by type and then by button. The handler comes from the hosting activity when it
 * implements the interface, or else from setDialogActionHandler. Dismissal pops the fragment
 * manager's back stack.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{

    private static final String TAG = AlertDialogFragment.class.getSimpleName();

    /**
     * Type codes read in onCreateDialog and onClick. TYPE_NO_ACTION builds a dialog with no
     * buttons.
     */
    public static final int TYPE_NO_ACTION = 1;
    public static final int TYPE_OK = 2;
    public static final int TYPE_OK_CANCEL = 3;
    public static final int TYPE_OK_CANCEL_NEUTRAL = 4;
    public static final int TYPE_SINGLE_CHOICE = 5;
    public static final int TYPE_INPUT_EDIT_TEXT = 6;

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TYPE = "type";

    private String id; //string identifier for dialogs initiated to notify/act back to correct component listening for that dialog
    private String title;
    private String message;
    private String positiveBtnText;
    private String negativeBtnText;
    private String neutralBtnText;
    private int type;
    /**
     * -1 means no icon, so the builder's icon is left unset.
     */
    private int iconResId = -1;
    /**
     * Set only for the input type and read in onClick when a button is pressed.
     */
    private EditText inputField;

    String[] choices;
    int checkedItem;

    DialogActionHandler dialogActionHandler;

    public interface DialogActionHandler {
        public void handlePositiveAction(String id, DialogInterface dialog);
        public void handleNegativeAction(String id, DialogInterface dialog);
        public void handleNeutralAction(String id, DialogInterface dialog);
        public void handleChoice(String id, int choiceIndex, DialogInterface dialog);
        public void handleInputPositiveAction(String id, String input, DialogInterface dialog);
        public void handleInputNegativeAction(String id, String input, DialogInterface dialog);
    }

    public static AlertDialogFragment newInstance(String id, String message, int type) {
        return newInstance(id, null, message, type);
    }

    /**
     * The fields live on the instance, not in arguments, so setRetainInstance is what keeps them
     * across recreation.
     */
    public static AlertDialogFragment newInstance(String id, String title, String message, int type) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.id = id;
        alertDialogFragment.title = title;
        alertDialogFragment.type = type;
        alertDialogFragment.message = message;
        alertDialogFragment.setRetainInstance(true);
        return alertDialogFragment;
    }

    /**
     * Single-choice factory: it takes a title and choices but no message, so the message stays
     * null.
     */
    public static AlertDialogFragment newInstance(String id, String title, String[] choices, int checkedItem) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.id = id;
        alertDialogFragment.title = title;
        alertDialogFragment.type = TYPE_SINGLE_CHOICE;
        alertDialogFragment.choices = choices;
        alertDialogFragment.checkedItem = checkedItem;
        alertDialogFragment.setRetainInstance(true);
        return alertDialogFragment;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity replaces the handler only if it implements the interface; otherwise a
        // handler given through the setter is kept.
        if (activity instanceof DialogActionHandler) {
            dialogActionHandler = (DialogActionHandler) activity;
        }
    }

    @Override
    public void onDestroyView() {
        // For retained instances, removing the dismiss listener stops the dialog torn down with
        // the view during a configuration change from running the back-stack pop in onDismiss.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateDialog()" + type);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (iconResId != -1) {
            builder.setIcon(iconResId);
        }

        if (!TextUtils.isEmpty(message)) {
            // Turns a literal backslash-n pair into a real line break; for example "Line1\\nLine2"
            // is shown on two lines. The field is overwritten, so later rebuilds find nothing left
            // to convert.
            message = message.replace("\\n", "\n");
        }

        builder.setTitle(title)
               .setMessage(message);

        switch (type) {
        case TYPE_NO_ACTION:
            break;

        case TYPE_OK:
            setPositiveButton(builder);
            break;

        case TYPE_OK_CANCEL:
            setPositiveButton(builder);
            setNegativeButton(builder);
            break;

        case TYPE_OK_CANCEL_NEUTRAL:
            setPositiveButton(builder);
            setNegativeButton(builder);
            setNeutralButton(builder);
            break;

        case TYPE_SINGLE_CHOICE:
            // With this as the item listener, tapping an item calls onClick with the item's index
            // as the action.
            builder.setSingleChoiceItems(choices, checkedItem, this);
            break;

        case TYPE_INPUT_EDIT_TEXT:
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without a parent because the builder attaches the view itself.
            View dialogLayout = inflater.inflate(R.layout.input_dialog, null);

            // Get the edit text needed for user input
            inputField = (EditText) dialogLayout.findViewById(R.id.input_dialog_value_edittext);
            builder.setView(dialogLayout);
            setPositiveButton(builder);
            setNegativeButton(builder);
            break;
        }

        AlertDialog dialog = builder.create();
        // Keep the soft keyboard visible while an input dialog is shown
        if (type == TYPE_INPUT_EDIT_TEXT)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Every dismissal, from a button or by cancelling, pops the fragment manager's back stack.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.v(TAG, "onDismiss()");
                getFragmentManager().popBackStack();
            }
        });

        return dialog;
    }

    public void setPositiveButtonText(String positiveBtnText) {
        this.positiveBtnText = positiveBtnText;
    }

    public void setNegativeButtonText(String negativeBtnText) {
        this.negativeBtnText = negativeBtnText;
    }

    public void setNeutralButtonText(String neutralBtnText) {
        this.neutralBtnText = neutralBtnText;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    protected void setPositiveButton(AlertDialog.Builder builder) {
        // The localized default is stored in the field, so later rebuilds of the dialog reuse it.
        if(positiveBtnText == null) {
            positiveBtnText = Utils.getString(getActivity(), "OK_BUTTON");
        }

        builder.setPositiveButton(positiveBtnText, this);
    }

    protected void setNegativeButton(AlertDialog.Builder builder) {
        if(negativeBtnText == null) {
            negativeBtnText = Utils.getString(getActivity(), "CANCEL_BUTTON");
        }

        builder.setNegativeButton(negativeBtnText, this);
    }

    protected void setNeutralButton(AlertDialog.Builder builder) {
        builder.setNeutralButton(neutralBtnText, this);
    }

    public void setDialogActionHandler(DialogActionHandler dialogActionHandler) {
        this.dialogActionHandler = dialogActionHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int action) {
        if(dialogActionHandler == null) {
            Logger.w(TAG, "dialogActionHandler is null");
            return;
        }

        if(type == TYPE_SINGLE_CHOICE) {
            dialogActionHandler.handleChoice(id, action, dialog);
            return;
        }

        if(type == TYPE_INPUT_EDIT_TEXT) {
            // The input type has no neutral button, so only positive and negative can arrive here,
            // each with the field's current text.
            switch(action) {
            case DialogInterface.BUTTON_POSITIVE:
                dialogActionHandler.handleInputPositiveAction(id, inputField.getText().toString(), dialog);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialogActionHandler.handleInputNegativeAction(id, inputField.getText().toString(), dialog);
                break;
            }
            return;
        }

        switch (action) {
        case Dialog.BUTTON_POSITIVE:
            dialogActionHandler.handlePositiveAction(id, dialog);
            break;

        case Dialog.BUTTON_NEGATIVE:
            dialogActionHandler.handleNegativeAction(id, dialog);
            break;

        case Dialog.BUTTON_NEUTRAL:
            dialogActionHandler.handleNeutralAction(id, dialog);
            break;

        // Reached by codes other than the three button constants, which are logged and otherwise
        // ignored.
        default:
            Logger.w(TAG, "Unknown action button [" + action + "]");
        }
    }
}
