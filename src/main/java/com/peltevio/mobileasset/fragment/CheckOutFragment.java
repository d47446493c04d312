/*
 * Runs an asset check-out form: a customer or employee number is checked against the local tables,
 * and an asset tag fills in the description, site and location. A confirmed check-out updates
 * assets and writes trans and availability rows inside one DBHelper transaction.
 * quickOrAdvancedChoice picks the mode: 0 writes trans rows at once and ends the session, while 1
 * records each asset in assetSelectionMap for the summary screen. Enabling goes through helpers
 * that record enableState, which onCreateView replays, and onDestroyView saves values into
 * checkOutData for fillData to restore. Dialog answers return through handlePositiveAction,
 * handleNegativeAction and handleChoice, and dialogShown keeps validation dialogs from stacking.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.app.NewLookupActivity;
import com.peltevio.mobileasset.app.SignatureActivity;
import com.peltevio.mobileasset.callback.OnPickerTimeSetListener;
import com.peltevio.mobileasset.eventbus.AssetListClearEvent;
import com.peltevio.mobileasset.eventbus.AssetSavedEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.DiscardChangesEvent;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.eventbus.RemoveFragmentEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.eventbus.SignatureEvent;
import com.peltevio.mobileasset.model.AdvancedCheckoutInfo;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetAvailability;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.CheckOutData;
import com.peltevio.mobileasset.model.Customer;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Employee;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Reservation;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PinStorage;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DateTimePickerPinView;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;
import com.peltevio.mobileasset.view.SpinnerPinView;

import java.io.Serializable;
import java.sql.SQLTransactionRollbackException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Listens to its own views for clicks, pin lookups, checkout type spinner picks, pin field text
 * changes and focus changes. Each listener leads into the validation and check-out chain below, so
 * most methods read field values straight from the views instead of taking them as arguments.
 */
public class CheckOutFragment extends FormFragment implements View.OnClickListener, PinView.PinLookupClickListener,
        SpinnerPinView.SpinnerItemSelectionListener, EditTextPinView.EditTextFocusChangeListener,
        EditTextPinView.PinTextChangeListener, View.OnFocusChangeListener, OnClearData {
    /**
     * Holds the Otto subscriber methods. An instance is registered in onCreate and unregistered in
     * onDestroy, so bus events reach this fragment only between those two calls.
     */
    private class EventBus {

        @Subscribe
        public void onScanEvent(ScanResultEvent event) {
            // Arms auto check-out. The next non-empty asset tag handled by onPinViewTextChanged
            // calls validateAndCheckOut when location, site, reservation and checkout type are all
            // pinned, and the flag is cleared after that tag either way.
            checkoutIfAllPinned = true;
        }

        @Subscribe
        public void onDiscardChanges(DiscardChangesEvent event) {
            // Kept so that the DLG_DISCARD_CHANGE positive answer can post the event's
            // okRunnableTask after resetting the session.
            discardChangesEvent = event;
            // With no assets in the selection map there is nothing to discard, so only
            // clearData(-1) runs and no confirmation is asked; otherwise the yes/no dialog
            // decides.
            if (getAssetSelectionMap().size() < 1) {
                clearData(-1);
            } else {
                Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(),
                        DLG_DISCARD_CHANGE, null,
                        getString("MOBILEASSET_PPC_DISCARD_CHANGE"),
                        3);
            }
        }
    }

    private static final String                  TAG                             = "CheckOutFragment";
    /**
     * Dialog tags. handlePositiveAction and handleNegativeAction compare against these strings to
     * tell which dialog answered, and the AssetValidator is asked first, so a tag must not match
     * one the validator claims.
     */
    private static final String                  DIALOG_ASSET_TAG                = "Dialog_Asset_Tag";
    private static final String                  DIALOG_SITE                     = "Dialog_Site";
    private static final String                  DIALOG_LOCATION                 = "Dialog_Location";
    private static final String                  DIALOG_NEW_CUSTOMER             = "Dialog_New_Customer";
    private static final String                  DIALOG_NEW_EMPLOYEE             = "Dialog_New_Employee";
    private static final String                  DIALOG_PARENT_TRANSACT_AS_WHOLE = "Dialog_Transact_As_Whole";
    private static final String                  DIALOG_ALREADY_CHECKOUT         = "Dialog_Already_Checkout";
    private static final String                  DIALOG_INVALID_CUSTOMER         = "Dialog_Invalid_Customer";
    private static final String                  DIALOG_INVALID_EMPLOYEE         = "Dialog_Invalid_Employee";
    private static final String                  DIALOG_EMPTY_SITE               = "Dialog_Empty_Site";
    private static final String                  DIALOG_INVALID_TIME             = "Dialog_Invalid_Time";
    private static final String                  DIALOG_INVALID_LOCATION         = "Dialog_Invalid_Location";
    private static final String                  DIALOG_SIGNATURE_ASK            = "Dialog_Signature_Ask";
    private static final String                  DIALOG_SIGNATURE_YES            = "Dialog_Signature_Yes";
    private static final String                  DIALOG_CUSTOMER_NOT_EXIST       = "customer_not_exist_dialog";
    private static final String                  DIALOG_EMPLOYEE_NOT_EXIST       = "employee_not_exist_dialog";
    private static final String                  DIALOG_USER_TYPE                = "Dialog_User_Type";
    private static final String                  DLG_DISCARD_CHANGE              = "dlg_discard_changes";
    private static final String                  DIALOG_CHECKOUT_TYPE            = "Dialog_Checkout_Type";
    private static final String                  DIALOG_LOCATION_NOT_EXIST       = "location_not_exist_dialog";
    /**
     * PinStorage keys for the pinned user field. The first holds the trimmed user number; the
     * derived key, CheckoutUserTypeStatus, holds the pinned flag that isUserTypePinned reads, so a
     * pinned user survives fragment recreation.
     */
    private static String                        CHECKOUT_USER_TYPE              = "CheckoutUserType";
    private static String                        CHECKOUT_USER_TYPE_STATUS       = CHECKOUT_USER_TYPE + "Status";
    private Button                               checkOutBtn;
    private ViewGroup                            summaryButtonHolder;
    private EditTextPinView                      assetTagPinView, sitePinView;
    private EditTextPinView                      assetDescriptionPinView, locationPinView;
    private ArrayList<String>                    reservationNumbers;
    private SpinnerPinView                       reservationSpinnerView,  checkOutTypeSpinnerView;
    private LinearLayout                         buttonsLayout, dueDateLinearLayout;
    private EditText                             userTypeEditText;
    /**
     * Last accepted due date parts. Both picker callbacks first overwrite them with the current
     * time, so after a rejected pick they hold now, and updateTime then shows that time.
     */
    private int                                  mhour, mMinute, mDay, mMonth, mYear;
    /**
     * Checkout durations are in minutes and updateCheckoutType multiplies them by this value, so a
     * 90-minute duration adds 5,400,000 ms to the current time.
     */
    static final long                            ONE_MINUTE_IN_MILLIS            = 60000L;
    private Button                               summaryBtn;
    private ArrayList<Reservation>               reservations;
    private DateTimePickerPinView                dueDatePinView;
    private ArrayList<String>                    childTags;
    private boolean                              isTransactAsWhole;
    /**
     * 0 means customer and 1 means employee. Every lookup, validation and id resolution branches
     * on this value, and onCreateView restores it from the CheckoutCustOrEmp preference.
     */
    private int                                  userTypePosition                = 0;
    private CheckOutData                         checkOutData;
    private SignatureEvent                       signEvent;
    private DBHelper                             dbHelper;
    private boolean                              enableAdvancedFeatures          = true;
    /**
     * Check-out mode: 0 is quick and 1 is advanced, set by handleCheckoutTypeChoice. It is -15
     * until a mode is chosen and -1 after a confirmed discard. Both of those values make
     * resetValues skip its two refocus branches and leave success false in checkOutAsset, which
     * then shows its failure notice.
     */
    private int                                  quickOrAdvancedChoice           = -15;
    public DiscardChangesEvent                   discardChangesEvent;
    private TextView                             assetCountTextView;
    private int                                  drawerPosition;
    /**
     * Advanced-mode selections keyed by asset tag. checkOutAsset adds one entry per asset and per
     * child, and onActivityResult may replace the map with one returned by the summary screen.
     * Entries with checkout false are left out of the badge count and out of the same-session
     * duplicate check.
     */
    private HashMap<String,  AdvancedCheckoutInfo> assetSelectionMap;
    private TextView                             userTypeTextView;
    private ArrayList<Integer>                   userSiteIds;
    private boolean                              userHasAllSiteAccess;
    private TextView                             noDueDateTextView;
    private boolean                              noDueDateVisible;
    /**
     * Shared guard against stacked validation dialogs. Many failing checks show a dialog only
     * while this is false and then set it. The positive or negative handler for that dialog clears
     * it, so the check can warn again.
     */
    private boolean                              dialogShown                     = false;
    /**
     * Database ids cached by mTextEditWatcher when the typed number exists. They narrow
     * reservations to an asset and identify the current user in validateCheckout's conflict test.
     * A typed number that does not exist leaves the previously cached id in place.
     */
    private String                               typeCustId;
    private String                               typeEmpId;
    /**
     * Label for the no-due-date row. Later code decides that a check-out has no due date from the
     * visibility of dueDateLinearLayout, not from this text.
     */
    private String                               NO_DUE_DATE_VALUE               = "No Due Date";
    private ImageView                            userTypeImage;
    private ImageView                            userTypeLookupImage;
    private ArrayList<String>                    userTypeList                    = new ArrayList<String>();
    /**
     * Zero-pads time parts, so 7 becomes 07 and updateTime(9, 5) shows 09:05 in 24-hour mode.
     */
    private DecimalFormat                        formatter                       = new DecimalFormat("00");
    private int                                  parentId;
    /**
     * User type and number recorded while the session asset list is empty. Once assets are queued,
     * validateSignature compares the current user against them to detect a change of user.
     */
    private int                                  lastUsedUserType                = 0;
    private String                               lastUsedUser                    = "";
    private int                                  assetId;
    private boolean                              uploadSigPromptShown            = false;
    private EventBus                             eventBus;
    /**
     * Checkout type spinner index. 0 uses the asset's default duration. 1 hides both due date
     * views and stores the spinner label as the asset's checkout type value. 2 lets the user pick
     * a due date.
     */
    private int                                  currentCheckoutTypePosition     = 0;
    private ArrayList<String>                    checkOutTypeList;
    /**
     * Static, so one flag is shared by every instance. EnableAll with clearData sets it false; the
     * next onViewCreated then skips fillData once and sets the flag back to true.
     */
    public static boolean						 fillData						=true;
    boolean                                      checkoutIfAllPinned             = false;
    /**
     * Labels for the quick/advanced choice dialog. The chosen index is passed straight to
     * handleCheckoutTypeChoice, so index 0 must be quick and 1 advanced.
     */
    private String[]	checkoutTypeOptions = new String[2];
    private AssetValidator assetValidator;
    /**
     * Runs a database lookup on every edit of the user field. When the trimmed text matches an
     * existing employee or customer number for the current type, it caches that id and reloads the
     * reservation spinner with every reservation of that user. fillData detaches it while
     * restoring text.
     */
    private final TextWatcher mTextEditWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (userTypePosition == 1) {
                boolean employeeExists = DBHandler.getInstance().doesExist("employees",
                        new String[] {
                            "employee_number"
                        }, new String[] {
                            userTypeEditText.getText().toString().trim()
                        });
                if (employeeExists) {
                    typeEmpId = DBHandler.getInstance().getDisplayValue("employees",
                            "employee_number",
                            userTypeEditText.getText().toString().trim(),
                            "employee_id");
                    getReservationIdForEmp(typeEmpId);
                }

            } else {
                boolean custExists = DBHandler.getInstance().doesExist("customers",
                        new String[] {
                            "customer_number"
                        }, new String[] {
                            userTypeEditText.getText().toString().trim()
                        });
                if (custExists) {
                    typeCustId = DBHandler.getInstance().getDisplayValue("customers",
                            "customer_number",
                            userTypeEditText.getText().toString().trim(),
                            "customer_id");
                    getReservationIdsForCust(typeCustId);
                }
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Merges the chosen hour and minute with the date currently shown in the picker view. A result
     * earlier than now warns once and resets the shown time to the current time. For example, at
     * 14:30 with today's date shown, picking 13:00 shows the warning and leaves 14:30 in the
     * field.
     */
    private OnPickerTimeSetListener timePickerListener = new OnPickerTimeSetListener() {

        @Override
        public void onPickerTimeSet(TimePicker view, int hour, int min) {
            Calendar c = Calendar.getInstance();
            mMinute = c.get(Calendar.MINUTE);
            mhour = c.get(Calendar.HOUR_OF_DAY);
            Date systemDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat(Utils.getDeviceDatePattern(getActivity()));
            try {
                // Parsed with the device date pattern, the same pattern onDateSet uses to write
                // the date value. On a ParseException the trace is printed and the shown time
                // stays as it was.
                systemDate = sdf.parse(dueDatePinView.getDateValue());
                Calendar myDate = Calendar.getInstance();
                myDate.setTime(systemDate);
                myDate.set(Calendar.HOUR_OF_DAY, hour);
                myDate.set(Calendar.MINUTE, min);
                // Positive when now is later than the chosen moment, meaning the pick lies in the
                // past.
                if (c.getTime().compareTo(myDate.getTime()) > 0) {
                    if (!dialogShown) {
                        dialogShown = true;
                        Utils.showAlertDialog(
                                getFragmentManager(),
                                DIALOG_INVALID_TIME,
                                null,
                                getString("MOBILEASSET_PPC_INVALID_DATETIME_SELECTION_PAST_DUE"),
                                2);
                    }
                    updateTime(mhour, mMinute);
                } else {
                    updateTime(hour, min);
                    mhour = hour;
                    mMinute = min;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            mMinute = c.get(Calendar.MINUTE);
            mhour = c.get(Calendar.HOUR_OF_DAY);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mMonth = c.get(Calendar.MONTH);
            mYear = c.get(Calendar.YEAR);
            SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy");
            // Calendar months start at 0, hence the +1 in both strings.
            String currentdate = mDay + "/" + (mMonth + 1) + "/" + mYear;
            String strDate = day + "/" + (month + 1) + "/" + year;
            Date date = null;
            try {
                date = mdformat.parse(strDate);
                Date currentDate = mdformat.parse(currentdate);
                if (currentDate.compareTo(date) > 0) {
                    if (!dialogShown) {
                        dialogShown = true;
                        Utils.showAlertDialog(
                                getFragmentManager(),
                                DIALOG_INVALID_TIME,
                                null,
                                getString("MOBILEASSET_PPC_INVALID_DATETIME_SELECTION_PAST_DUE"),
                                2);
                    }
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(Utils.getDeviceDatePattern(getActivity()));
                    // Written in the device date pattern so that the time listener can parse it
                    // back with the same pattern.
                    String strdate = sdf.format(date);
                    dueDatePinView.setDateValue(strdate);
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // mhour and mMinute still hold the current time here, so every date pick, accepted or
            // not, also resets the shown time to now.
            int h =mhour;
            int m= mMinute;
            updateTime(h,m);
        }
    };

    /**
     * Created lazily because the field starts null and onActivityResult may replace it, so callers
     * read it through this getter.
     */
    public HashMap<String,  AdvancedCheckoutInfo> getAssetSelectionMap() {
        if (assetSelectionMap == null) {
            assetSelectionMap = new HashMap<>();
        }
        return assetSelectionMap;
    }

    public int getQuickOrAdvancedChoice() {
        return quickOrAdvancedChoice;
    }

    /**
     * Records which enable helper ran last (EnableAll, disableUserTypeStay, onlyEnableUserType or
     * AssetUserOnly). onCreateView uses it to rebuild the same field states on the freshly
     * inflated views of this retained fragment.
     */
    enum EnableState {
        UserTypeOnly,
        AllButUserType,
        All,
        AssetUserOnly,
        None
    }

    EnableState enableState = EnableState.None;

    /**
     * Disabling always applies. Enabling applies only when enableAdvancedFeatures is true, so in
     * quick mode, where AssetUserOnly clears that flag, later enable calls cannot unlock the
     * field. The three helpers below follow the same rule for site, due date and checkout type.
     */
    private void trySetLocationEnabled(boolean enable) {
        // Don't override this if it is disabled in the basic mode
        if (!enable || enableAdvancedFeatures) {
            if (!enable)
                locationPinView.disableField();                  
            else{
            	locationPinView.enableField();
            }
        }
    }

    private void trySetSiteEnabled(boolean enable) {
        // Don't override this if it is disabled in the basic mode
        if (!enable || enableAdvancedFeatures) {
            if (!enable)
                sitePinView.disableField();
            else{
            	sitePinView.enableField();
            }
            
        }
    }

    private void trySetDueDateEnabled(boolean enable) {
        // Don't override this if it is disabled in the basic mode
        if (!enable || enableAdvancedFeatures) {
            if (!enable)
            	dueDatePinView.disableField();
            else{
            	dueDatePinView.enableField();
            }
        }
    }

    private void trySetcheckOutTypeSpinnerView(boolean enable) {
        // Don't override this if it is disabled in the basic mode
        if (!enable || enableAdvancedFeatures) {
            if (!enable)
            	checkOutTypeSpinnerView.disableField();
            else{
            	checkOutTypeSpinnerView.enableField();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes. Fields such as assetSelectionMap and checkOutData
        // persist while views are recreated, and onCreate, with its bus registration, runs once
        // per instance.
        setRetainInstance(true);

        eventBus = new EventBus();
        BusProvider.getBusInstance().register(eventBus);
        // Starts the fragment with a fresh signature state, matching what resetValues does at the
        // end of a session.
        Utils.initializeSignature();
        DBHandler handler = DBHandler.getInstance();
        // Site access is read once here and reused by every asset and site existence check, so a
        // change of access is seen only by a new instance.
        userSiteIds = handler.getUserSiteIds();
        userHasAllSiteAccess = handler.hasUserAllSiteAccess(userSiteIds);
        initCheckoutType();
    }

    /**
     * Index 0 is quick and 1 is advanced, the values handleCheckoutTypeChoice expects.
     */
    private void initCheckoutType() {
        String quickCheckout = getString("quick_checkout_10205");
        String advancedCheckout = getString("advanced_checkout_10205");
        checkoutTypeOptions[0] = quickCheckout;
        checkoutTypeOptions[1] = advancedCheckout;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// After 200 ms one of two things happens. Either fillData restores the saved form, or,
		// when a clear asked for the restore to be skipped, the flag is re-armed and the user
		// field listeners that fillData would otherwise attach are attached here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fillData) {
					fillData();
				} else {
					fillData = true;
					userTypeEditText.setOnFocusChangeListener(CheckOutFragment.this);
					userTypeEditText.addTextChangedListener(mTextEditWatcher);
				}
			}
		}, 200);
	}

	@Override
    public void onAttach(Activity activity) {
        // Built before super.onAttach. The cast throws ClassCastException unless the host activity
        // extends BaseFragmentActivity.
        assetValidator = new AssetValidator((BaseFragmentActivity) activity);
        super.onAttach(activity);
    }

    public void fillData() {
        // An AssetDetailId argument other than 0 prefills the asset tag. An id with no matching
        // asset leaves the tag unchanged.
        if (getArguments() != null) {
            assetId = getArguments().getInt("AssetDetailId");
            if (assetId != 0) {
                Asset asset = DBHandler.getInstance().getAsset(assetId);
                if(asset != null){
                	assetTagPinView.setValue(asset.getAssetTag());
                }                
            }
        }

        // The listeners are detached so that restoring the saved number does not run the watcher's
        // database lookups mid-restore. They are attached again at the end.
        userTypeEditText.setOnFocusChangeListener(null);
		userTypeEditText.removeTextChangedListener(mTextEditWatcher);

        if (checkOutData != null) {
            assetTagPinView.setValue(checkOutData.getAssetTag());
            assetDescriptionPinView.setValue(checkOutData.getDescription());
            userTypeEditText.setText(checkOutData.getUserId());
            
            // Pinned site, due date and location keep their current values instead of the
            // snapshot's.
            if (!sitePinView.isPinned())
                sitePinView.setValue((checkOutData.getSiteName()));
            
            if (!dueDatePinView.isPinned()) {
                dueDatePinView.setDateValue(checkOutData.getDueDate());
                dueDatePinView.setTimeValue(checkOutData.getDueTime());
            }
            if (!locationPinView.isPinned()) {
            	locationPinView.setValue(checkOutData.getLocationCode());
            }
            // Checkout type 1 hides both due date views. Otherwise noDueDateVisible, saved in
            // onDestroyView, chooses between the No Due Date label and the picker.
            if (currentCheckoutTypePosition != 1) {
                if (noDueDateVisible) {
                    dueDateLinearLayout.setVisibility(View.VISIBLE);
                    dueDatePinView.setVisibility(View.GONE);
                    noDueDateTextView.setText(NO_DUE_DATE_VALUE);
                } else {
                    dueDateLinearLayout.setVisibility(View.GONE);
                    dueDatePinView.setVisibility(View.VISIBLE);
                }
            } else {
                dueDateLinearLayout.setVisibility(View.GONE);
                dueDatePinView.setVisibility(View.GONE);
            }
        }
        userTypeEditText.setOnFocusChangeListener(this);
		userTypeEditText.addTextChangedListener(mTextEditWatcher);
    }

    /**
     * Offers to create the missing location when the user may add locations; otherwise it shows a
     * not-exist notice. Both are queued through showDelayedDialog and suppressed while dialogShown
     * is set, and the location dialog handlers clear that flag again.
     */
    private void showNewLocationAlert() {
        if (dialogShown == false) {
            dialogShown = true;
            if (Model.getInstance().getUserPrivileges().canAddNewLocation()) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_LOCATION, getString("MOBILEASSET_PPC_NEW_LOCATION_TITLE"), getString("MOBILEASSET_PPC_NEW_LOCATION"),
                                3);
                    }
                });
            } else {
            	String locationName = getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_LOC");
            	final String msg = Utils.constuctNotExistTitle(getActivity(), locationName);
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        // cannot add a location
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_LOCATION_NOT_EXIST, getString("MOBILEASSET_PPC_NOT_NEW_LOCATION"), msg);
                    }
                });
                
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // The lists are rebuilt on every view creation because the retained fragment outlives its
        // views. userTypeList is kept and filled only once.
        checkOutTypeList = new ArrayList<String>();
        reservationNumbers = new ArrayList<String>();

        View rootView = inflater.inflate(R.layout.fragment_check_out, container, false);

        dueDatePinView = (DateTimePickerPinView) rootView.findViewById(R.id.dueDate_pinView);
        dueDatePinView.setTimePickerListener(timePickerListener);
        dueDatePinView.setDatePickerListener(datePickerListener);
        noDueDateTextView = (TextView) rootView.findViewById(R.id.noDueDate_textView);
        userTypeTextView = (TextView) rootView.findViewById(R.id.checkout_usertype_textview);
        userTypeImage = (ImageView) rootView.findViewById(R.id.checkout_user_type_image);
        checkOutBtn = (Button) rootView.findViewById(R.id.save_button);
        assetTagPinView = (EditTextPinView) rootView.findViewById(R.id.asset_tag_pin_view);
        assetDescriptionPinView = (EditTextPinView) rootView.findViewById(R.id.asset_description_pin_view);
        sitePinView = (EditTextPinView) rootView.findViewById(R.id.site_pin_view);
        locationPinView = (EditTextPinView) rootView.findViewById(R.id.location_pin_view);
        checkOutTypeSpinnerView = (SpinnerPinView) rootView.findViewById(R.id.check_out_type_spinner_pin_view);
        userTypeLookupImage = (ImageView) rootView.findViewById(R.id.user_type_lookup_img);
        userTypeLookupImage.setOnClickListener(this);
        userTypeEditText = (EditText) rootView.findViewById(R.id.user_type_edittext);
        dueDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.due_date_layout);
        reservationSpinnerView = (SpinnerPinView) rootView.findViewById(R.id.reservation_spinner_pin_view);

        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.summary_check_out_layout);
        summaryButtonHolder = (ViewGroup) buttonsLayout.findViewById(R.id.summary_btn_holder_layout);
        // On tablets the summary button area stays hidden; handleCheckoutTypeChoice and EnableAll
        // repeat this check later.
        if (getResources().getBoolean(R.bool.isTablet))
            summaryButtonHolder.setVisibility(View.GONE);
        summaryBtn = (Button) buttonsLayout.findViewById(R.id.summary_button);
        summaryBtn.setText(getString("FINISH_BUTTON"));
        assetCountTextView = (TextView) buttonsLayout.findViewById(R.id.asset_count_textVuiew);
        checkOutBtn.setOnFocusChangeListener(this);
        summaryBtn.setOnFocusChangeListener(this);
        
        // Restores the last chosen user type. -1 (never chosen) or any other value keeps the
        // current userTypePosition.
        int position = AppPreferences.getInstance().getIntSharedPreferences("CheckoutCustOrEmp", -1);
        if (position == 0)
            userTypePosition = 0;
        else if (position == 1)
            userTypePosition = 1;

        userTypeTextView.setOnClickListener(this);
        userTypeImage.setOnClickListener(this);
        if (userTypeList.size() == 0) {
            userTypeList.add(getString("customer_10205"));
            userTypeList.add(getString("employee_10205"));
        }

        // Spinner labels come from the checkout_types array, and each entry is used as a key for
        // getString. The order of the array sets the positions that updateCheckoutType handles.
        for (String checkoutTypes : getResources().getStringArray(R.array.checkout_types)) {
            checkOutTypeList.add(getString(checkoutTypes));
        }
        Logger.debug(TAG, "Position= " + userTypePosition);
        if (userTypePosition == 0)
            userTypeTextView.setText(getString("customer_10205"));
        else
            userTypeTextView.setText(getString("employee_10205"));
        checkOutBtn.setText(getString("check_out_10200"));
        
        checkOutBtn.setOnClickListener(this);
        
        assetTagPinView.setPinLookupClickListener(this);
        sitePinView.setPinLookupClickListener(this);
        locationPinView.setPinLookupClickListener(this);

        assetTagPinView.setPinTextChangeListener(this);
        sitePinView.setPinTextChangeListener(this);
        
        userTypeTextView.setOnClickListener(this);
        userTypeEditText.setOnFocusChangeListener(this);

        checkOutTypeSpinnerView.setSpinnerListener(this);       
        assetTagPinView.setEditTextFocusChangeListener(this);
        sitePinView.setEditTextFocusChangeListener(this);
        locationPinView.setEditTextFocusChangeListener(this);
        
        // The description is display-only and is filled from the asset found for the tag.
        assetDescriptionPinView.disableFieldAndEdit();
        
		// Location stays locked until a valid site is entered.
		trySetLocationEnabled(false);

        // Starts in the no-due-date state. updateCheckoutType switches to the picker when the
        // asset has a default duration or when the custom type is picked.
        dueDatePinView.setVisibility(View.GONE);
        dueDateLinearLayout.setVisibility(View.VISIBLE);
        checkOutTypeSpinnerView.setEntries(checkOutTypeList);
        checkOutTypeSpinnerView.setSelection(currentCheckoutTypePosition);
        dbHelper = new DBHelper();
		userTypeEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		assetTagPinView.setImeOption(EditorInfo.IME_ACTION_NEXT);
		sitePinView.setImeOption(EditorInfo.IME_ACTION_NEXT);
		locationPinView.setImeOption(EditorInfo.IME_ACTION_NEXT);
		
        // The pinned flag lives in PinStorage, so a user pinned in an earlier session stays locked
        // here.
        if (isUserTypePinned()) {
            disableUserType();
        } else {
            enableUserType();
        }
        // Replays the state the last enable helper recorded, since the new views come up with
        // their layout defaults.
        switch (enableState) {
            case All:
                EnableAll(false, false);
                break;
            case AssetUserOnly:
                AssetUserOnly();
                break;
            case AllButUserType:
                EnableAll(false, false);
                disableUserTypeStay();
                break;
            case UserTypeOnly:
                onlyEnableUserType();
                break;
            case None:
                break;
        }
        // LONG_CLICK forces the quick/advanced dialog even when a choice is saved. It is reset in
        // the arguments so that a later recreation does not force the dialog again.
        boolean longPress = false;
        String requireSignature;
        Bundle bundle = getArguments();
        if (bundle != null) {
            longPress = bundle.getBoolean("LONG_CLICK", false);
            // The signature requirement is read only when arguments exist; without arguments it
            // counts as ask.
            requireSignature = Model.getInstance().getParams().getRequireSignature().toLowerCase();
            bundle.putBoolean("LONG_CLICK", false);
        } else
            requireSignature = "ask";
        // only show if there is no saved data
        if (checkOutData == null || checkOutData.initQuickAdvanced) {
            if (requireSignature.toLowerCase().equals("no") || requireSignature.toLowerCase().equals("ask"))
                showCheckoutTypeDialog(longPress);
            else {
                handleCheckoutTypeChoice(1);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSummaryCount();
    }

    /**
     * Runs only when the summary button area is visible. The badge shows how many selection map
     * entries are still marked for check-out, while the button is enabled by the size of the
     * session asset list.
     */
    private void updateSummaryCount() {
        if (summaryButtonHolder.getVisibility() == View.VISIBLE) {
            summaryBtn.setOnClickListener(this);
            if (Model.getInstance().getAssetList().size() > 0) {
                if (assetCountTextView != null) {
                    assetCountTextView.setText("" + AssetsToCheckoutCount());
                    assetCountTextView.setVisibility(View.VISIBLE);
                }
                if (summaryBtn != null) {
                    summaryBtn.setEnabled(true);
                }
            } else {
                if (assetCountTextView != null) {

                    assetCountTextView.setVisibility(View.GONE);
                }
                summaryBtn.setEnabled(false);
            }
        }
    }

    /**
     * Counts only entries with checkout set. For example, three entries with one set to false give
     * 2.
     */
    private int AssetsToCheckoutCount() {
        int x = 0;
        for (Map.Entry<String,  AdvancedCheckoutInfo> m : getAssetSelectionMap().entrySet()) {
            AdvancedCheckoutInfo ci = m.getValue();
            if (ci.checkout)
                x++;
        }
        return x;
    }

    /**
     * Formats a 24-hour hour and minute for the due time field. With a 12-hour device format, 0
     * becomes 12 AM, 12 stays 12 PM and 18 becomes 06 PM, so updateTime(18, 5) shows 06:05 PM.
     * Otherwise it shows 18:05.
     */
    private void updateTime(int hours, int mins) {
        Logger.debug(TAG, "hours: " + hours);
        Logger.debug(TAG, "mins: " + mins);
        String timeSet = null;
        if (Utils.getDeviceTimeFormat(getActivity()) == 12) {
            if (hours > 11) {
                // If the time is 12 PM also set the time of PM
                timeSet = "PM";
                if (hours > 12)
                    hours -= 12;
            } else {
                timeSet = "AM";
            }

            if (timeSet.equals("AM") && hours == 0) {
                hours = 12;
            }
        }
        String hoursString = formatter.format(hours);
        String minutesString = formatter.format(mins);

        String aTime = new StringBuilder().append(hoursString).append(':')
                .append(minutesString).toString();
        if (timeSet != null) {
            aTime += " " + timeSet;
        }
        dueDatePinView.setTimeValue(aTime);
    }

    /**
     * Resets the form for the next asset while keeping pinned values. The user number and
     * reservations survive when the user is pinned, and a pinned site, location, checkout type or
     * due date keeps its value.
     */
    @Override
    public void clearScreen() {
        EditTextPinView[] components =
                { assetTagPinView, sitePinView, locationPinView };
        if (!isUserTypePinned()) {
            userTypeEditText.setText("");
            userTypeEditText.setTag(R.id.db_value, null);
            // Reservations restart with one blank entry at index 0, which means no reservation;
            // this is the same layout the reservation loaders build.
            reservationNumbers.clear();
            reservationNumbers.add(0, " ");
            if (reservations != null) {
                reservations.clear();
            }
        }
        for (int i = 0; i < components.length; i++) {
            EditTextPinView aComp = components[i];
            // Site and location are re-enabled through the trySet helpers, so in quick mode they
            // stay locked. The asset tag is always enabled and cleared.
            if (aComp == sitePinView || aComp == locationPinView) {
                if (aComp == sitePinView && !sitePinView.isPinned()) {
                    // If they are not pinned, then we should reset them.
					trySetSiteEnabled(true);
                    sitePinView.clearField();
					trySetSiteEnabled(true);
                } else if (aComp == locationPinView && !locationPinView.isPinned()) {
                    // If they are not pinned, then we should reset them.
					trySetLocationEnabled(true);
                    locationPinView.clearField();
					trySetLocationEnabled(true);
                }
            } else {
                aComp.setEnable(true);
                aComp.clearField();
                aComp.setEnable(true);
            }
        }
        // An unpinned checkout type goes back to position 0, and the due date pin is dropped with
        // it.
        if (!checkOutTypeSpinnerView.isPinned()) {
            dueDatePinView.setPinStatus(false);
            currentCheckoutTypePosition = 0;
            checkOutTypeSpinnerView.setSelection(currentCheckoutTypePosition);
        }
        assetDescriptionPinView.clearField();
        assetDescriptionPinView.setValue("");

        reservationSpinnerView.setSelection(0);
        checkOutTypeSpinnerView.clearFocus();
        if (!dueDatePinView.isPinned()) {
            dueDatePinView.setVisibility(View.GONE);
            dueDateLinearLayout.setVisibility(View.VISIBLE);
            dueDatePinView.setDefaultDate();
            dueDatePinView.setDefaultTime();
        }
        // Recomputes the due date views for the current type. With the tag cleared, type 0 yields
        // the No Due Date label.
        updateCheckoutType(currentCheckoutTypePosition);
        // When the user field is locked, whether pinned or after an advanced check-out, focus
        // moves to the asset tag after 500 ms.
        if (!userTypeEditText.isEnabled()) {
            requestFocus(assetTagPinView, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // An event is created for every click but filled only for the lookup icon. handleLookup
        // receives it after every branch.
        LookupEvent event = new LookupEvent();
        switch (v.getId()) {
            case R.id.checkout_usertype_textview: {
                updateUserTypePin();
            }
            break;
            case R.id.save_button: {
                validateAndCheckOut();
            }
            break;
            case R.id.summary_button:
                doSummaryClick();
                break;
            case R.id.user_type_lookup_img: {
                userTypeEditText.setSelection(userTypeEditText.getText().toString().length());
                event.lookupId = v.getId();
                event.lookupFieldIds = new int[] {
                        userTypeEditText.getId()
                };
                event.nextFieldId = -1;
                if (userTypePosition == 1) {
                    // The user type index travels as the lookup's where condition: 1 for employees
                    // and 0 for customers.
                    event.whereCondition = "1";
                } else {
                    event.whereCondition = "0";
                }
                event.searchTerm = userTypeEditText.getText().toString().trim();
            }
            break;
            case R.id.checkout_user_type_image:
                showSortDialog();
                break;
        }

        handleLookup(event);
    }

    /**
     * Returns the dialog tags that this fragment and its validator answer for. The superclass's
     * list is put in front when it is not null.
     */
    @Override
    public String[] getDialogIds() {
        String[] ownDialogs = {
                DIALOG_ASSET_TAG,
                DIALOG_SITE,
                DIALOG_LOCATION,
                DIALOG_NEW_CUSTOMER,
                DIALOG_NEW_EMPLOYEE,
                DIALOG_PARENT_TRANSACT_AS_WHOLE,
                DIALOG_ALREADY_CHECKOUT,
                DIALOG_SIGNATURE_ASK,
                DIALOG_USER_TYPE,
                DIALOG_SIGNATURE_YES,
                DIALOG_INVALID_CUSTOMER,
                DIALOG_INVALID_EMPLOYEE,
                DIALOG_INVALID_TIME,
                DIALOG_CUSTOMER_NOT_EXIST,
                DIALOG_EMPLOYEE_NOT_EXIST,
                DIALOG_CHECKOUT_TYPE,
                DIALOG_LOCATION_NOT_EXIST,
                DLG_DISCARD_CHANGE
        };
        
        ownDialogs = Utils.append(this.assetValidator.getDialogIds(), ownDialogs);
	    	    
        String[] superIds = super.getDialogIds();
        String[] ids = ownDialogs;
        if(superIds != null){
           ids = Utils.append(superIds, ownDialogs);
        }
        return ids;
    }

    /**
     * Returns true only for a non-empty tag that exists within the user's site access. An empty or
     * unknown tag queues a notice unless another dialog is pending.
     */
    private boolean checkAssetTag() {
        if (!assetTagPinView.getValue().equals("")) {
            if (DBHandler.getInstance().doesAssetExist(assetTagPinView.getValue(), userSiteIds, userHasAllSiteAccess)) {
                return true;
            } else {
                if (!dialogShown) {
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG, getString("MOBILEASSET_PPC_ASSET_NOT_EXIST"));
                        }
                    });
                    dialogShown = true;
                }
            }
        } else {
            if (!dialogShown) {
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_ASSET_TAG, getString("MOBILEASSET_PPC_EMPTY_ASSET"));
                    }
                });
                dialogShown = true;
            }
        }

        return false;
    }

    /**
     * Passes the user's site ids and all-site flag along with the name, so the answer depends on
     * the user's access as well as on the name. checkOutAsset reuses it for each child asset's
     * site.
     */
    private boolean checkSite(String siteName) {
        // make sure the pinned or entered site exists
        if (DBHandler.getInstance().doesSiteExist(siteName, userSiteIds, userHasAllSiteAccess)) {
            return true;
        }

        return false;
    }

    /**
     * A blank site counts as valid but clears and locks location. A known site stores its id as
     * the view's db_value tag and unlocks location. An unknown site returns false and, when no
     * dialog is pending, warns and then clears and locks location.
     */
    private boolean checkSitePinViewValue() {
        if (!sitePinView.getValue().equals("")) {
            boolean found = checkSite(sitePinView.getValue());
            Logger.debug(TAG, "Site found: " + found);
            if (!found) {
                if (!dialogShown) {
                    dialogShown = true;
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE, getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                        }
                    });
					locationPinView.clearField();
					trySetLocationEnabled(false);
                }
            } else {
                String siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
                Log.d(TAG, "asset site =" + siteId);
                sitePinView.setTag(R.id.db_value, siteId);
                trySetLocationEnabled(true);
            }
            return found;
        } else {
            // text is blank
			locationPinView.clearField();
            trySetLocationEnabled(false);
            return true;
        }
    }

    /**
     * A blank location passes. Otherwise the code must exist under the site currently entered,
     * since the match uses site id and location code together. A hit stores the location id tag; a
     * miss offers creation unless a dialog is pending or the site is blank.
     */
    private boolean checkLocation() {
        boolean found = true;
        if (!locationPinView.getValue().equals("")) {
            Site selectedSite = DBHandler.getInstance().getSite(sitePinView.getValue());
            found = DBHandler.getInstance().doesExist("locations", new String[] {
                    "site_id", "location_code"
            }, new String[] {
                    "" + selectedSite.getSiteId(), locationPinView.getValue()
            });
            Logger.debug(TAG, "Location found: " + found);
            if (!found) {
                if (dialogShown) {
                    Logger.debug(TAG, "Location dialog is already showing");
                    return found;
                }
                if (!sitePinView.getValue().equals("")) {
                    // location not found so offer to create a new one
                    showNewLocationAlert();
                }
            } else {
                String locationId = DBHandler.getInstance().getLocationId("" + selectedSite.getSiteId(), locationPinView.getValue());
                Log.d(TAG, "asset location =" + locationId);
                locationPinView.setTag(R.id.db_value, locationId);
            }
        }

        return found;
    }

    /**
     * Unlike checkEmployee, an empty field passes here and no dialogShown guard applies.
     * validateAndCheckOut calls it only after ruling out an empty field.
     */
    private boolean isValidEmployee() {
        boolean found = true;

        if (!TextUtils.isEmpty(userTypeEditText.getText().toString().trim())) {
            found = DBHandler.getInstance().doesExist("employees", "employee_number", userTypeEditText.getText().toString().trim());

            if (!found) {
                Logger.debug(TAG, "employee not found");
                showNewEmployeeAlert();   
            }
        } 
        return found;
    }

    /**
     * Shows a creation offer when the user may add employees and a notice otherwise; either way
     * the cursor moves to the end of the number. Both go through the child fragment manager rather
     * than getFragmentManager.
     */
    private void showNewEmployeeAlert() {
        if (Model.getInstance().getUserPrivileges().canAddNewEmployee()) {
            Utils.showYesNoAlertDialog(getActivity(), this.getChildFragmentManager(), DIALOG_NEW_EMPLOYEE, null,
                    getString("MOBILEASSET_PPC_EMPLOYEE_CREATE"), 3);
        } else {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getChildFragmentManager(), DIALOG_EMPLOYEE_NOT_EXIST, getString("MOBILEASSET_PPC_NOT_NEW_EMPLOYEE"), null);
                }
            });
           
        }
        userTypeEditText.setSelection(userTypeEditText.getText().toString().length());
    }

    /**
     * Customer counterpart of isValidEmployee. An empty field passes, and a missing number leads
     * to showNewCustomerAlert without checking dialogShown.
     */
    private boolean isValidCustomer() {
        boolean found = true;
        if (!TextUtils.isEmpty(userTypeEditText.getText().toString().trim())) {
            found = DBHandler.getInstance().doesExist("customers", "customer_number", userTypeEditText.getText().toString().trim());
            if (!found) {
                Logger.debug(TAG, "customer not found");
                showNewCustomerAlert();
            }
        } 
        return found;
        
    }

    /**
     * Customer counterpart of showNewEmployeeAlert, based on the add-customer privilege.
     */
    private void showNewCustomerAlert() {
        if (Model.getInstance().getUserPrivileges().canAddNewCustomer()) {
            Utils.showYesNoAlertDialog(getActivity(), this.getChildFragmentManager(), DIALOG_NEW_CUSTOMER, null,
                    getString("MOBILEASSET_PPC_CUSTOMER_CREATE"), 3);
        } else {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getChildFragmentManager(), DIALOG_CUSTOMER_NOT_EXIST, getString("MOBILEASSET_PPC_NOT_NEW_CUSTOMER"), null);
                }
            });
        }

        userTypeEditText.setSelection(userTypeEditText.getText().toString().length());
    }

    /**
     * Dismisses first, then lets the AssetValidator claim its own dialogs. A true return means the
     * validator handled the answer, and nothing here runs.
     */
    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialog) {
        dialog.dismiss();

        if(assetValidator.handlePositiveAction(dialogId, dialog)){
        	return;
        }
        
        if (dialogId.equals(DIALOG_NEW_EMPLOYEE)) {
            dialogShown = false;
            handleDialogActionForUser(DialogInterface.BUTTON_POSITIVE, 1);
        } else if (dialogId.equals(DIALOG_NEW_CUSTOMER)) {
            dialogShown = false;
            handleDialogActionForUser(DialogInterface.BUTTON_POSITIVE, 0);
        } else if (dialogId.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_POSITIVE);
        } else if (dialogId.equals(DIALOG_PARENT_TRANSACT_AS_WHOLE)) {
            // The parent transacts as a whole. After confirmation the validator checks the asset
            // again before check-out, and checkOutAsset then clears the flag on every ancestor.
            if (assetValidator.checkAsset(assetTagPinView.getValue().trim())) {
                checkOutAsset();
            }
        } else if (dialogId.equals(DIALOG_SIGNATURE_ASK) || dialogId.equals(DIALOG_SIGNATURE_YES)) {

            // Opens signature capture. The result returns to onActivityResult under
            // REQCODE_SIGNATURE, where the stored SignatureEvent's ok task runs.
            dialogShown = false;
            Intent intent = new Intent(getActivity(), SignatureActivity.class);
            intent.putExtra("framentId", 3);
            intent.putExtra("SelectedPosition", drawerPosition);
            startActivityForResult(intent, Constants.REQCODE_SIGNATURE);
        } else if (dialogId.equals(DIALOG_ALREADY_CHECKOUT)) {
            // Going ahead despite an availability conflict resumes the chain at the parent check,
            // skipping the validations already passed.
            validateParentDetails();
        } else if (dialogId.equals(DIALOG_SITE) || dialogId.equals(DIALOG_LOCATION) || dialogId.equals(DIALOG_ASSET_TAG)
                || dialogId.equals(DIALOG_INVALID_CUSTOMER) || dialogId.equals(DIALOG_INVALID_EMPLOYEE)
                || dialogId.equals(DIALOG_INVALID_TIME) || dialogId.equals(DIALOG_CUSTOMER_NOT_EXIST)
                || dialogId.equals(DIALOG_EMPLOYEE_NOT_EXIST) || dialogId.equals(DIALOG_LOCATION_NOT_EXIST)) {

            // Notices only need their guard released so the same check can warn again.
            dialogShown = false;

        } else if (DLG_DISCARD_CHANGE.equals(dialogId) && discardChangesEvent != null) {
            // Setting -1 before resetValues makes it skip both refocus branches; the discard
            // event's own task then decides what follows.
            quickOrAdvancedChoice = -1;
            resetValues();
            clearData(-1);
            getHandler().post(discardChangesEvent.okRunnableTask);
        }
    }

    /**
     * Any answer releases the guard and moves the cursor to the end. Only a positive answer opens
     * the creation screen, with action 1 meaning employees and anything else customers.
     */
    private void handleDialogActionForUser(int whichButton, int action) {
        dialogShown = false;
        Utils.moveCursorToEnd(getActivity());
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            // 1 = employees, otherwise customers
            if (action == 1) {
                startNewLookupActivity("employees");
            } else {
                startNewLookupActivity("customers");
            }
        }
    }

    /**
     * Opens the creation screen prefilled with what was typed. Request code 10 routes the result
     * to onActivityResult, which writes the new number or location back. For locations the site id
     * comes from the db_value tag set by the site checks and is omitted when no tag is set.
     */
    private void startNewLookupActivity(String tableName) {
        Intent lookupIntent = new Intent(getActivity(), NewLookupActivity.class);

        Bundle b = new Bundle();
        b.putString("LookupType", tableName);
        if(tableName.equals("employees")){
        	b.putString("EmployeeNumber",userTypeEditText.getText().toString().trim());
        }else if(tableName.equals("customers")){
        	b.putString("CustomerNumber",userTypeEditText.getText().toString().trim());
        }else if (tableName.equals("locations")){
        	Log.d(TAG, "site=" + sitePinView.getValue());
        	if(sitePinView.getTag(R.id.db_value)!=null){
        		b.putString("SiteId",sitePinView.getTag(R.id.db_value).toString());
        	}
        	b.putString("LocationCode",locationPinView.getValue());
        }        

        lookupIntent.putExtras(b);
        startActivityForResult(lookupIntent, 10);
    }

    /**
     * Refusing the signature resets the session and posts the event's cancel task, but only when a
     * SignatureEvent with a cancel task is stored. Declining creation releases the guard so the
     * warning can return. Every answer not claimed by the validator reaches the superclass.
     */
    @Override
    public void handleNegativeAction(String dialogId, DialogInterface dialog) {
        if(assetValidator.handleNegativeAction(dialogId, dialog)){
        	return;
        }
        
        if (dialogId.equals(DIALOG_LOCATION)) {
            handleDialogActionForLocation(DialogInterface.BUTTON_NEGATIVE);
        } else if (dialogId.equals(DIALOG_SIGNATURE_ASK)) {
            if (signEvent != null && signEvent.cancelRunnableTask != null) {
                resetValues();
                getHandler().post(signEvent.cancelRunnableTask);
            }
        } else if (dialogId.equals(DIALOG_NEW_EMPLOYEE)) {
            // reset these so the warning comes up again if the value is still invalid
            dialogShown = false;
        } else if (dialogId.equals(DIALOG_NEW_CUSTOMER)) {
            // reset these so the warning comes up again if the value is still invalid
            dialogShown = false;
        }
        super.handleNegativeAction(dialogId, dialog);
    }

    /**
     * Releases the guard for either answer. Only the positive answer opens location creation with
     * the current site id and code.
     */
    private void handleDialogActionForLocation(int whichButton) {
        Utils.moveCursorToEnd(getActivity());
        dialogShown = false;
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            startNewLookupActivity("locations");
        }

    }

    /**
     * Empty text returns false here without a dialog. A known number stores its employee_id in the
     * user field's db_value tag, and an unknown one offers creation when no dialog is pending.
     */
    private boolean checkEmployee() {
        boolean found = false;
        if (!TextUtils.isEmpty(userTypeEditText.getText().toString().trim())) {
            found = DBHandler.getInstance().doesExist("employees", new String[] {
                    "employee_number",
            }, new String[] {
                    userTypeEditText.getText().toString().trim()
            });
            

            Logger.debug(TAG, "Employee found: " + found);
            
            if (!found) {
                Log.d(TAG, "userDialogShowing=" + dialogShown);
                if (!dialogShown) {
                    dialogShown = true;
                    showNewEmployeeAlert();
                }
            } else {
                String employeeId = DBHandler.getInstance().getDisplayValue("employees", "employee_number",userTypeEditText.getText().toString().trim(), "employee_id");
                Log.d(TAG, "asset location =" + employeeId);
                userTypeEditText.setTag(R.id.db_value, employeeId);
                
            }
           
        }
        return found;
    }

    /**
     * Customer counterpart of checkEmployee, storing customer_id in the same tag.
     */
    private boolean checkCustomer() {
        boolean found = false;
        if (!TextUtils.isEmpty(userTypeEditText.getText().toString().trim())) {
            found = DBHandler.getInstance().doesExist("customers", new String[] {
                    "customer_number",
            }, new String[] {
                    userTypeEditText.getText().toString().trim()
            });
            Logger.debug(TAG, "Customer found: " + found);
            if (!found) {
                Log.d(TAG, "userDialogShowing=" + dialogShown);
                if (!dialogShown) {
                    dialogShown = true;
                    showNewCustomerAlert();
                }
            } else {
                String customerId = DBHandler.getInstance().getDisplayValue("customers", "customer_number",userTypeEditText.getText().toString().trim(), "customer_id");
                Log.d(TAG, "asset location =" + customerId);
                userTypeEditText.setTag(R.id.db_value, customerId);
               
            }
        } 
        return found;
    }

    /**
     * Validates fields as focus leaves them. Entering location runs the site check first, so
     * location's locked state and the site id tag match the current site before location is
     * edited.
     */
    @Override
    public void onEditTextFocusChange(EditTextPinView pinView, boolean focus) {
        switch (pinView.getId()) {
            case R.id.asset_tag_pin_view:
                if (!focus && !TextUtils.isEmpty(pinView.getValue())) {
                    checkAssetTag();
                }
                break;

            case R.id.site_pin_view:
                if (!focus) {
                    checkSitePinViewValue();
                }
                break;

            case R.id.location_pin_view:
                if (!focus) {
                    checkLocation();
                } else {
                    checkSitePinViewValue();
                }
                break;
        }
    };

    @Override
    public Object getFragmentData(Object data) {
        return null;
    };

    /**
     * Shows the customer/employee choice with the current type checked. The answer arrives in
     * handleChoice under DIALOG_USER_TYPE.
     */
    private void showSortDialog() {
        String[] list = new String[userTypeList.size()];
        for (int i = 0; i < userTypeList.size(); i++) {
            list[i] = userTypeList.get(i);

        }
        Utils.showSingleChoiceAlert(getChildFragmentManager(), DIALOG_USER_TYPE, null, list, userTypePosition);
    }



    /**
     * Reuses the mode saved under CheckoutType unless this is a long press or nothing is saved yet
     * (-1). In those cases the choice dialog is shown with the current mode checked.
     */
    public void showCheckoutTypeDialog(boolean isLongPress) {
        int lastCheckType = AppPreferences.getInstance().getIntSharedPreferences("CheckoutType", -1);
        if (isLongPress || lastCheckType == -1) {
            Utils.showSingleChoiceAlert(getChildFragmentManager(), DIALOG_CHECKOUT_TYPE, null, checkoutTypeOptions,
                    quickOrAdvancedChoice);
        } else {
            handleCheckoutTypeChoice(lastCheckType);
        }
    }

    /**
     * Dismisses after the superclass has seen the choice, then routes by dialog tag.
     */
    @Override
    public void handleChoice(String dialogId, int which, DialogInterface dialog) {
        super.handleChoice(dialogId, which, dialog);
        dialog.dismiss();
        if (dialogId.equals(DIALOG_USER_TYPE)) {
            handleUserTypeChoice(dialogId, which, dialog);
        } else if (dialogId.equals(DIALOG_CHECKOUT_TYPE)) {
            handleCheckoutTypeChoice(which);
        }
    }

    /**
     * Changes the type and persists it for the next view creation. The typed number and the cached
     * ids are left untouched, so a number entered for the old type stays until it is edited.
     */
    private void handleUserTypeChoice(String dialogId, int which, DialogInterface dialog) {
        userTypePosition = which;
        if (which == 0) {
            userTypeTextView.setText(getString("customer_10205"));
        } else if (which == 1) {
            userTypeTextView.setText(getString("employee_10205"));
        }
        AppPreferences.getInstance().setIntSharedPreferences("CheckoutCustOrEmp", userTypePosition);
    }

    /**
     * Drops the pins and values of asset tag, site, location, reservation and checkout type so a
     * new mode starts clean. The user field and due date are untouched, and nothing happens before
     * the views exist.
     */
    private void UnpinAndClear() {
        if (assetTagPinView != null && sitePinView != null && locationPinView != null && reservationSpinnerView != null && checkOutTypeSpinnerView != null) {
            assetTagPinView.disablePin();
            assetTagPinView.enableField();
            assetTagPinView.clearField();

            sitePinView.disablePin();
            sitePinView.enableField();
            sitePinView.clearField();

            locationPinView.disablePin();
            locationPinView.enableField();
            locationPinView.clearField();

            reservationSpinnerView.disablePin();
            reservationSpinnerView.enableField();
            reservationSpinnerView.clearField();

            checkOutTypeSpinnerView.disablePin();
            checkOutTypeSpinnerView.enableField();
            checkOutTypeSpinnerView.clearField();
        }
    }

    /**
     * Advanced (1) enables advanced features and locks everything but the user field, showing the
     * summary button only on phones without a right pane. Any other value is saved as quick and
     * limits the form to user and asset tag. RemoveFragmentEvent carries 1 for advanced and 0
     * otherwise.
     */
    private void handleCheckoutTypeChoice(int which) {
        quickOrAdvancedChoice = which;
        UnpinAndClear();
        if (quickOrAdvancedChoice == 1) {
            enableAdvancedFeatures = true;
            onlyEnableUserType();
            AppPreferences.getInstance().setIntSharedPreferences("CheckoutType", 1);
            if (getFragmentManager().findFragmentById(R.id.content_right) == null && !getResources().getBoolean(R.bool.isTablet)) {
                summaryButtonHolder.setVisibility(View.VISIBLE);
            } else {
                summaryButtonHolder.setVisibility(View.GONE);
            }
            BusProvider.getBusInstance().post(new RemoveFragmentEvent(1));
        } else {
            AppPreferences.getInstance().setIntSharedPreferences("CheckoutType", 0);
            AssetUserOnly();
            BusProvider.getBusInstance().post(new RemoveFragmentEvent(0));
        }
    }

    /**
     * Removes whatever fragment occupies content_right, using the activity's support fragment
     * manager.
     */
    private void RemoveSumaryFrag() {
        Fragment f = getFragmentManager().findFragmentById(R.id.content_right);
        if (f != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(f)
                    .commit();
        }
    }

    /**
     * Enables the whole form for advanced entry, while a pinned site, location or checkout type
     * stays disabled; enabling goes through the trySet helpers. clearData also clears the screen
     * and makes the next onViewCreated skip its restore. setSelectedUser focuses the user field.
     */
    private void EnableAll(boolean clearData, boolean setSelectedUser) {
        enableState = EnableState.All;

        if (this.checkOutData != null && this.checkOutData.userTypeEnabled)
            enableUserType();
        assetDescriptionPinView.disableFieldAndEdit();
        if (sitePinView.isPinned()) {
            sitePinView.disableField();
        } else {
			trySetSiteEnabled(true);
        }
        assetTagPinView.enableField();
        if (locationPinView.isPinned()) {
            locationPinView.disableField();
        } else {
			trySetLocationEnabled(true);
        }
        reservationSpinnerView.enableField();
        if (checkOutTypeSpinnerView.isPinned()) {
            checkOutTypeSpinnerView.disableField();
        }
        else {
			trySetcheckOutTypeSpinnerView(true);
        }
        reservationSpinnerView.setVisibility(View.VISIBLE);

        if (getFragmentManager().findFragmentById(R.id.content_right) == null && !getResources().getBoolean(R.bool.isTablet)) {
            summaryButtonHolder.setVisibility(View.VISIBLE);
        } else {
            summaryButtonHolder.setVisibility(View.GONE);
        }

        checkOutBtn.setEnabled(true);
        if (clearData) {
			fillData = false;
            enableUserType();
            clearScreen();
        }
        if (setSelectedUser) {
            Utils.requestFocus(userTypeEditText);
        }
    }

    /**
     * Locks the user field after an advanced check-out so later assets go to the same user.
     * disableUserType writes the pinned flag and the number to PinStorage, so isUserTypePinned
     * reports true afterwards.
     */
    private void disableUserTypeStay() {
        enableState = EnableState.AllButUserType;
        disableUserType();
        userTypeTextView.setTypeface(null, Typeface.NORMAL);
        userTypeTextView.setTextColor(getResources().getColor(R.color.bg_grey));
        userTypeTextView.setEnabled(false);
        userTypeTextView.setFocusable(false);
        userTypeTextView.setFocusableInTouchMode(false);
        
    }

    /**
     * First step of advanced mode. The user field is emptied and focused after 500 ms, and the
     * other fields are disabled until handleUserTypeEntered finds a valid user and
     * enableAllIfAdvanced opens them.
     */
    private void onlyEnableUserType() {
        enableState = EnableState.UserTypeOnly;
        enableUserType();

        // Clear the user field and keep the other fields disabled until a user is entered
        userTypeEditText.setText("");
        requestFocus(userTypeEditText, 500);
        assetTagPinView.disabledAndFocusable(userTypeEditText);
        locationPinView.disabledAndFocusable(userTypeEditText);
        sitePinView.disabledAndFocusable(userTypeEditText);
        reservationSpinnerView.disableFieldAndSpinner();
        dueDatePinView.disableFieldAndEdit();
        checkOutTypeSpinnerView.disableFieldAndSpinner();
    }

    /**
     * Quick mode: only the user field and asset tag stay usable. Clearing enableAdvancedFeatures
     * makes the trySet helpers ignore later enable requests for site, location, due date and
     * checkout type.
     */
    private void AssetUserOnly() {
        enableState = EnableState.AssetUserOnly;
        enableUserType();
        assetTagPinView.enableField();
        reservationSpinnerView.setVisibility(View.INVISIBLE);
        summaryButtonHolder.setVisibility(View.GONE);

        enableAdvancedFeatures = false;

        locationPinView.disableFieldAndEdit();
        sitePinView.disableFieldAndEdit();
        dueDatePinView.disableFieldAndEdit();
        checkOutTypeSpinnerView.disableFieldAndSpinner();
    }

    /**
     * Builds the lookup for the tapped pin field. An asset tag lookup fills tag, description, site
     * and location. A location lookup needs a site that exists and is filtered to that site's id,
     * and a site lookup fills only the site. Nothing is looked up while checkRequiredSignature
     * blocks.
     */
    @Override
    public void onPinLookupClick(PinView pinView) {
        int id = ((EditTextPinView) pinView).getId();
        LookupEvent event = new LookupEvent();
        event.lookupId = id;
        switch (id) {
            case R.id.asset_tag_pin_view:
                event.lookupFieldIds = new int[] {
                        assetTagPinView.getId(), assetDescriptionPinView.getId(), sitePinView.getId(), locationPinView.getId()
                };
                event.nextFieldId = -1;
                event.searchTerm = assetTagPinView.getValue();
                break;
            case R.id.location_pin_view:
                // A blank or unknown site stops the location lookup with a notice; the
                // unknown-site notice is shown with an empty dialog tag.
                if (sitePinView.getValue().equals("")) {
                    final String pickSiteMessage = getString("MOBILEASSET_PPC_PICK_A_SITE");
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE, pickSiteMessage);
                        }
                    });
                    return;
                } else if (!DBHandler.getInstance().doesExist("sites", "site_name", sitePinView.getValue())) {
                    // if site name does not exist
                    final String siteMissingMessage = getString("MOBILEASSET_PPC_SITE_NOTEXISTS");
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), "", siteMissingMessage);
                        }
                    });
                    return;
                } else {
                    // select from locations where site = selected site
                    event.lookupFieldIds = new int[] {
                            locationPinView.getId()
                    };
                    event.nextFieldId = -1;
                    event.searchTerm = locationPinView.getValue();
                    Site componentSite = DBHandler.getInstance().getSite(sitePinView.getValue());
                    if (componentSite != null) {
                        String toSiteId = componentSite.getSiteId() + "";
                        String[] whereArgs = {
                            toSiteId
                        };
                        event.whereCondition = "site_id=?";
                        event.whereArgs = whereArgs;
                        Logger.debug(TAG, "toSiteId: " + whereArgs[0]);
                    }
                }
                break;
            case R.id.site_pin_view:
                // select from sites
                event.lookupFieldIds = new int[] {
                        sitePinView.getId()
                };
                event.nextFieldId = -1;
                event.searchTerm = sitePinView.getValue();
                break;
            default:
                return;
        }
        if (checkRequiredSignature()) {
            return;
        }
        handleLookup(event);
    }

    /**
     * Derives the site from the asset's location row, and pinned fields keep their values. An
     * asset without a location id, or with one that has no location row, blanks the unpinned site
     * and location instead.
     */
    private void updateValues(Asset asset) {
        if (asset.getLocationId() != null) {
            int id = Integer.parseInt(asset.getLocationId());
            Location l = DBHandler.getInstance().getLocation(id);
            if (l != null) {
                id = l.getSiteId();
                Site s = DBHandler.getInstance().getSite(id);

                if (!sitePinView.isPinned() && s != null) {
                    sitePinView.setValue(s.getSiteName());
                }
                if (!locationPinView.isPinned()) {
                    locationPinView.setValue(l.getLocationCode());
                }
                return;
            }
        }
        // Reset them to be blank
        if (!sitePinView.isPinned()) {
            sitePinView.setValue("");
        }
        if (!locationPinView.isPinned()) {
            locationPinView.setValue("");
        }
    }

    @Override
    protected void handleLookupResult(LookupResultEvent result) {
        int id = result.lookupId;
        switch (id) {
            case R.id.user_type_lookup_img:
                // The result row is read as an employee or a customer according to the current
                // type, and its number is written to the field. It is then validated as if typed,
                // and focus moves on to the asset tag.
                HashMap<String,  Object> hashMap = result.lookupResult;
                Employee selectedEmployee;
                Customer selectedCustomer;
                String number;
                if (userTypePosition == 1) {
                    selectedEmployee = new Employee();
                    selectedEmployee.setDictionary(hashMap);
                    number = selectedEmployee.getEmployeeNumber();
                    userTypeEditText.setText(number);
                } else {
                    selectedCustomer = new Customer();
                    selectedCustomer.setDictionary(hashMap);
                    number = selectedCustomer.getCustomerNumber();
                    userTypeEditText.setText(number);
                }
                handleUserTypeEntered();
                Utils.requestFocus(assetTagPinView);
                break;
            case R.id.site_pin_view:
                // A newly looked-up site invalidates any location typed for the previous one.
                locationPinView.clearField();
                break;
            case R.id.asset_tag_pin_view:
                // The tag is read from asset_tag, falling back to the table-qualified key when
                // that key is absent.
                String tag = (String) result.lookupResult.get("asset_tag");
                if (tag == null) {
                    tag = (String) result.lookupResult.get("assets.asset_tag");
                }
                Asset asset = DBHandler.getInstance().getAsset(tag);
                if (asset != null) {
                    updateValues(asset);
                }

                break;
        }
        super.handleLookupResult(result);
        // The due date is recomputed only after the superclass has processed the result, so it
        // reads the asset tag as it stands after that call.
        if (id == R.id.asset_tag_pin_view) {
            updateCheckoutType(currentCheckoutTypePosition);
        }
    }

    @Override
    public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The checkout type spinner is the only spinner registered with this listener, so position
		// is a checkout type index.
		currentCheckoutTypePosition = position;
		updateCheckoutType(currentCheckoutTypePosition);
    }

    /**
     * Sets the due date views for a checkout type. Type 0 with a non-zero default duration in
     * minutes shows a locked due date of now plus that duration; for example, 120 at 09:15 gives
     * 11:15. A zero duration or no asset shows No Due Date. Type 1 hides both views, and type 2
     * shows a picker that is editable unless pinned.
     */
    private void updateCheckoutType(int position) {
        Asset ac = null;

        int defaultLength = 0;
        if (!TextUtils.isEmpty(assetTagPinView.getValue())) {
            ac = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
            if (ac != null) {
                defaultLength = ac.getCheckOutDuration();
            }
        }
        switch (position) {
            case 0:// Asset default
                // with an asset checkout duration the due date is computed and cannot be modified
                Logger.debug(TAG, "user checkout length called");
                // Type 0 due dates cannot be pinned; only type 2 turns pinning back on.
                dueDatePinView.setPinningEnabled(false);
				trySetDueDateEnabled(true);
                if (defaultLength != 0) {
                    if (position == 0)
						trySetDueDateEnabled(false);
                    dueDatePinView.setVisibility(View.VISIBLE);
                    dueDateLinearLayout.setVisibility(View.GONE);
                    long time = Calendar.getInstance().getTimeInMillis();
                    Date date = new Date(time + defaultLength * ONE_MINUTE_IN_MILLIS);
                    SimpleDateFormat sdf = new SimpleDateFormat(Utils.getDeviceDatePattern(getActivity()));
                    dueDatePinView.setDateValue(sdf.format(date));
                    // The time follows the device's 12/24-hour setting, matching updateTime's
                    // output.
                    if (Utils.getDeviceTimeFormat(getActivity()) == 12) {
                        sdf = new SimpleDateFormat("h:mm a");
                        dueDatePinView.setTimeValue(sdf.format(date));
                    } else {
                        sdf = new SimpleDateFormat("HH:mm");
                        dueDatePinView.setTimeValue(sdf.format(date));
                    }
                } else {
                    Logger.debug(TAG, "No_due_date");
                    dueDatePinView.setVisibility(View.GONE);
                    dueDateLinearLayout.setVisibility(View.VISIBLE);
                    noDueDateTextView.setText(NO_DUE_DATE_VALUE);
                
                }
                break;
            case 1:
                dueDatePinView.setVisibility(View.GONE);
                dueDateLinearLayout.setVisibility(View.GONE);
                break;
            case 2:// Custom Duration
                if (!dueDatePinView.isPinned())
					trySetDueDateEnabled(true);
                dueDatePinView.setPinningEnabled(true);
                dueDateLinearLayout.setVisibility(View.GONE);
                dueDatePinView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reacts to typed or restored text. A known asset tag fills description, site and location,
     * narrows reservations to this asset for the cached user id, recomputes the due date and may
     * trigger auto check-out. An unknown tag clears description, site and location. A known site
     * unlocks location unless it is pinned and stores the site id.
     */
    @Override
    public void onPinViewTextChanged(EditTextPinView pinView, String text) {
        int id = pinView.getId();
        switch (id) {
            case R.id.asset_tag_pin_view:
                if (text != null && !text.trim().equals("")) {
                    // To see if the asset exists or not
                    boolean found = DBHandler.getInstance().doesAssetExist(assetTagPinView.getValue(), userSiteIds, userHasAllSiteAccess);

                    // Without a cached id for the current type, the reservation list keeps
                    // whatever it held before.
                    if (found) {
                        Asset asset = DBHandler.getInstance().getAsset(text.trim());
                        if (asset != null) {
                            updateValues(asset);
                            assetId = asset.getAssetId();
                            assetDescriptionPinView.setValue(asset.getAssetDescription());
                            // Reservations are narrowed to this asset for the cached id of the
                            // current user type.
                            if (userTypePosition == 1 && typeEmpId != null) {
                                int EmpId = Integer.parseInt(typeEmpId);

                                reservations = DBHandler.getInstance().getResIdForEmpAndAssetId(dbHelper, EmpId, assetId);
                                reservationNumbers.clear();
                                reservationNumbers.add(0, " ");
                                for (Reservation atr : reservations) {
                                    reservationNumbers.add(atr.getReservationNumber());
                                }
                                reservationSpinnerView.setEntries(reservationNumbers);
                            }
                            if (userTypePosition != 1 && typeCustId != null) {
                                int CustId = Integer.parseInt(typeCustId);
                                reservations = DBHandler.getInstance().getResIdForCustandAssetId(dbHelper, CustId, assetId);
                                reservationNumbers.clear();
                                reservationNumbers.add(0, " ");
                                for (Reservation atr : reservations) {
                                    reservationNumbers.add(atr.getReservationNumber());
                                }
                                reservationSpinnerView.setEntries(reservationNumbers);
                            }
                            updateCheckoutType(currentCheckoutTypePosition);
                            // Auto check-out after a scan happens only when all four of these are
                            // pinned, so the scan alone completes the check-out.
                            if (checkoutIfAllPinned && locationPinView.isPinned() && sitePinView.isPinned()
                                    && reservationSpinnerView.isPinned() && checkOutTypeSpinnerView.isPinned()) {
                                validateAndCheckOut();
                            }
                        }
                    } else {
                        assetDescriptionPinView.clearField();
                        sitePinView.clearField();
                        locationPinView.clearField();

                    }
                    checkoutIfAllPinned = false;
                }
                break;
            case R.id.site_pin_view:
                if (text != null && !text.trim().equals("")) {
                    // An unknown site clears and locks location and drops the site id tag, so a
                    // later location creation gets no SiteId.
                    boolean found = DBHandler.getInstance().doesSiteExist(sitePinView.getValue(), userSiteIds, userHasAllSiteAccess);
                    Logger.debug(TAG, "found: " + found);
                    if (found) {
                        if (!locationPinView.isPinned())
							trySetLocationEnabled(true);
                        Site site = DBHandler.getInstance().getSite(text.trim());
                        sitePinView.setTag(R.id.db_value, Integer.toString(site.getSiteId()));
                    } else {
                        // if site does not exist
                        locationPinView.clearField();
						trySetLocationEnabled(false);
                        sitePinView.setTag(R.id.db_value, null);
                    }
                }
                break;
        }

    };

    /**
     * When the check-out button gains focus it acts as a click, so moving focus onto it starts a
     * check-out. The user field is validated both when it gains and when it loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == checkOutBtn) {
            if (hasFocus) {
                checkOutBtn.performClick();
            }
            return;
        } else if (v == summaryBtn) {
            return;
        } else if (v == userTypeEditText) {
            handleUserTypeEntered();
        }
    }

    /**
     * Validates the user for the current type. A valid user opens the form in advanced mode, and
     * an invalid one takes focus back. With assets already in the session, a valid user goes
     * through validateSignature, which asks for a signature when the user changed; with an empty
     * session the user is remembered instead.
     */
    private void handleUserTypeEntered() {
        boolean isValid;
        if (userTypePosition == 1) {
            isValid = checkEmployee();
        } else {
            isValid = checkCustomer();
        }
        if(isValid){
	    	enableAllIfAdvanced();
        }else{
        	Utils.requestFocus(userTypeEditText);
        }

        
        String lastUser = lastUsedUser;
        String currentUser = userTypeEditText.getText().toString();
        Logger.debug(TAG, "lastUsedUserType: " + lastUsedUserType);
        Logger.debug(TAG, "userTypePosition : " + userTypePosition);
        Logger.debug(TAG, "currentUser: " + currentUser);
        Logger.debug(TAG, "lastUsedUser: " + lastUser);
        Logger.debug(TAG, "isSigned: " + Model.getInstance().isSigned());
        Logger.debug(TAG, "AssetSize: " + Model.getInstance().getAssetList().size());

        if (!TextUtils.isEmpty(userTypeEditText.getText().toString()) && isValid) {
            if (Model.getInstance().getAssetList().size() == 0) {
                lastUsedUserType = userTypePosition;
                lastUsedUser = userTypeEditText.getText().toString();
            } else {
                validateSignature();
            }
        }
    }



    /**
     * Rebuilds the spinner from all reservations of the employee. Index 0 stays blank, so spinner
     * position n maps to reservations.get(n - 1). typeEmpId must be numeric, or parseInt throws.
     */
    public void getReservationIdForEmp(String typeEmpId) {
        int EmpId = Integer.parseInt(typeEmpId);
        reservations = DBHandler.getInstance().getReservationIdsForEmp(dbHelper, EmpId);
        reservationNumbers.clear();
        reservationNumbers.add(0, " ");
        for (Reservation atr : reservations) {
            reservationNumbers.add(atr.getReservationNumber());
        }
        reservationSpinnerView.setEntries(reservationNumbers);
    }

    /**
     * Customer counterpart of getReservationIdForEmp, with the same blank first entry.
     */
    public void getReservationIdsForCust(String typeEmpId) {
        int CustId = Integer.parseInt(typeEmpId);
        reservations = DBHandler.getInstance().getReservationIdsForCust(dbHelper, CustId);
        reservationNumbers.clear();
        reservationNumbers.add(0, " ");
        for (Reservation atr : reservations) {
            reservationNumbers.add(atr.getReservationNumber());
        }
        reservationSpinnerView.setEntries(reservationNumbers);
    }

    /**
     * Entry point of a check-out. The signature gate runs first, then the user field must be
     * non-empty for the current type, then the user must exist, and only then are the asset
     * details checked.
     */
    private void validateAndCheckOut() {
        if (checkRequiredSignature()) {
            return;
        }
        if (userTypePosition == 1) {
            if (TextUtils.isEmpty(userTypeEditText.getText().toString().trim())) {
                if (!dialogShown) {
                    dialogShown = true;
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_INVALID_EMPLOYEE, getString("MOBILEASSET_PPC_INVALID_EMPLOYEE"));
                        }
                    });
                }
            } else if (isValidEmployee()) {
                validateAssetDetails();
            }
        } else {
            if (TextUtils.isEmpty(userTypeEditText.getText().toString().trim())) {
                if (!dialogShown) {
                    dialogShown = true;
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(getFragmentManager(), DIALOG_INVALID_CUSTOMER, getString("MOBILEASSET_PPC_INVALID_CUSTOMER"));
                        }
                    });
                }
            } else if (isValidCustomer()) {
                validateAssetDetails();
            }
        }
    }

    /**
     * Short-circuits in order, each check showing its own notice: asset tag, site, location, not
     * already in this session, and no availability conflict. Only then are parent rules checked.
     * validateCheckout comes after checkAssetTag because it dereferences the asset found by tag.
     */
    private void validateAssetDetails() {
        if (checkAssetTag() && isValidSite() && isValidLocation() && !isCheckedOutInSameSession() && validateCheckout()) {
            validateParentDetails();
        }
    }

    /**
     * Also reached from the availability conflict confirmation. It refreshes assetId and checks
     * the parent only when the tag still resolves to an asset.
     */
    private void validateParentDetails() {
        Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
        if (asset != null)
            assetId = asset.getAssetId();
        if (asset != null) {
            parentId = asset.getParentId();
            validateParentTransaction(parentId);
        }
    }

    /**
     * Site existence here ignores the user's site access, and the notices are queued without the
     * dialogShown guard. A blank site blocks the check-out.
     */
    private boolean isValidSite() {
        if (!sitePinView.getValue().equals("")) {
            if (!DBHandler.getInstance().doesExist("sites", "site_name", sitePinView.getValue())) {
                // if site name does not exist
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE, getString("MOBILEASSET_PPC_SITE_NOTEXISTS"));
                    }
                });

                return false;
            }
        } else {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_EMPTY_SITE, getString("MOBILEASSET_PPC_SITE_BLANK"));
                }
            });

            return false;
        }

        return true;
    }

    /**
     * Requires a location code that exists under the entered site's id. A missing code may offer
     * creation, and a blank one blocks with a notice.
     */
    private boolean isValidLocation() {
        if (!locationPinView.getValue().equals("")) {
            String siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
            boolean found = DBHandler.getInstance().doesExist("locations", new String[] {
                    "site_id", "location_code"
            }, new String[] {
                    siteId, locationPinView.getValue()
            });
            if (!found) {
                if (!sitePinView.getValue().equals("")) {
                    // location not found so offer to create a new one
                    showNewLocationAlert();
                }
                return false;
            }
        } else {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), DIALOG_INVALID_LOCATION, getString("MOBILEASSET_PPC_INVALID_LOCATION"));
                }
            });

            return false;
        }
        return true;
    }

    /**
     * A parent set to transact as a whole (T) needs confirmation first. A parent id of 0, a
     * missing parent or a parent with any other value goes straight to checkOutAsset.
     */
    private void validateParentTransaction(int parentId) {
        Logger.debug(TAG, "Parent id=" + parentId);
        if (parentId != 0) {
            Asset parentAsset = DBHandler.getInstance().getAsset(parentId);
            if (parentAsset != null) {
                Logger.debug(TAG, "Transact as whole=" + parentAsset.getTransactAsWhole());
                if (parentAsset.getTransactAsWhole().equals("T")) {
                    showDelayedDialog(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_PARENT_TRANSACT_AS_WHOLE, null,
                                    getString("ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE"), 3);
                        }
                    });
                } else {
                    checkOutAsset();
                }
            } else {
                checkOutAsset();
            }
        } else {
            checkOutAsset();
        }
    }

    /**
     * Looks for availability rows of this asset that overlap the span from one minute before now
     * to the due date. Without a due date, the end is the fixed far-future sentinel that
     * insertAssetAvailability also uses. Any overlapping row for a different customer or employee
     * than the cached id shows the conflict dialog and blocks; rows of the same user do not.
     */
    private boolean validateCheckout() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat(Utils.getDeviceDatePattern(getActivity()));
        ArrayList<AssetAvailability> assetAvailDetails = new ArrayList<AssetAvailability>();

        // Subtract 1 min from the current time
        Date date = new Date(System.currentTimeMillis() - ONE_MINUTE_IN_MILLIS);
        String toDate = sdf.format(date);
        String toDateDisplay = sdf1.format(date);
        String dueDateTime;
        Asset asset = null;
        if (!TextUtils.isEmpty(assetTagPinView.getValue())) {
            asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
            assetId = asset.getAssetId();
        }
        String dueDate;
        // A visible no-due-date row means no due date. In every other case, including type 1 where
        // both views are hidden, the picker's date and time are used.
        if (dueDateLinearLayout.getVisibility() == View.VISIBLE) {
            dueDateTime = "2099-01-01 00:00:00";
            try {
                Date fakeDate = sdf.parse(dueDateTime);
                dueDate = sdf1.format(fakeDate);
            } catch (ParseException e) {
                dueDate = null;

                e.printStackTrace();
            }
        } else {
            dueDate = dueDatePinView.getDateValue() + " " + dueDatePinView.getTimeValue();
            dueDateTime = Utils.parseDateTimeToDBFormat(dueDate, Utils.getDateTimeFormat(getActivity()));
        }
        assetAvailDetails = DBHandler.getInstance()
                .getAssetAvailDetails(String.valueOf(assetId), dueDateTime, toDate);
        // Placeholders {0}, {1} and {2} take the tag, the start of the window and the due date, in
        // display format.
        String outPut = getString("MOBILEASSET_PPC_CHECKOUT_CONFLICT");
        outPut = outPut.replace("{0}", asset.getAssetTag());
        outPut = outPut.replace("{1}", toDateDisplay);
        outPut = outPut.replace("{2}", dueDate);
        if (assetAvailDetails != null) {
            for (AssetAvailability asr : assetAvailDetails) {
                if (userTypePosition == 0) {
                    if (!asr.getDictionary().get("customer_id").toString().equals(typeCustId)) {
                        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_ALREADY_CHECKOUT, null, outPut,
                                3);
                        return false;

                    }
                } else {
                    if (!asr.getDictionary().get("employee_id").toString().equals(typeEmpId)) {
                        Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DIALOG_ALREADY_CHECKOUT, null, outPut,
                                3);
                        return false;
                    }
                }

            }
        }
        return true;

    }

    /**
     * Rejects an asset already in the session list, matched by tag, unless its selection map entry
     * exists and is marked not to check out.
     */
    private boolean isCheckedOutInSameSession() {
        boolean found = false;
        Asset selectedAsset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());

        for (Asset asset : Model.getInstance().getAssetList()) {
            if (asset.getAssetTag().equals(selectedAsset.getAssetTag())) {
                if (getAssetSelectionMap().containsKey(asset.getAssetTag())
                        && !getAssetSelectionMap().get(asset.getAssetTag()).checkout) {
                    found = false;
                    continue; // We ignore it
                }
                found = true;
            }
        }

        if (found) {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), "", getString("MOBILEASSET_PPC_ASSET_ALREADY_CHECK_OUT"));
                }
            });

        }

        return found;
    }

    /**
     * Writes the check-out. A transact-as-whole asset with children first needs site access to
     * each child's site; otherwise nothing is written. Inside one DBHelper transaction, every
     * ancestor has transact-as-whole cleared, with a history row and a save transaction. The
     * asset, and each child when transacting as a whole, then gets the user ids; advanced mode
     * records selection map entries and quick mode writes checkout and availability rows.
     */
    private void checkOutAsset() {
        Asset asset = DBHandler.getInstance().getAssetByTag(assetTagPinView.getValue());
        String assetTag = asset.getAssetTag();
        childTags = new ArrayList<String>();


        int employeeId = 0;
        int customerId = 0;
        boolean hasSiteAccess = true;
        if(asset.getTransactAsWhole().equals("T")){
            isTransactAsWhole = true;
        }else{
            isTransactAsWhole = false;
        }

        // Child tags are collected here for the site check and collected again inside the
        // transaction.
        childTags = Utils.getAllChildTags(assetTag, childTags);

        if (childTags.size() > 0 && isTransactAsWhole) {
            for (int i = 0; i < childTags.size(); i++) {
                Asset childAsset = DBHandler.getInstance().getAssetByTag(childTags.get(i));
                String siteName = DBHandler.getInstance().getSiteNameByLocation(childAsset.getLocationId());

                if (!checkSite(siteName)) {
                    hasSiteAccess = false;
                    break;
                }
            }
        }
        if (!hasSiteAccess) {
            if (!dialogShown) {
                dialogShown = true;
                showDelayedDialog(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(getFragmentManager(), DIALOG_SITE, getString("MOBILEASSET_PPC_SITE_NOTEXISTS_CHILDREN"));
                    }
                });

            }
            return;  // a child's site is not accessible, so nothing is checked out
        }
        // Transaction ids continue from the highest id in the asset edit history. Each ancestor
        // takes one and the check-out uses the next, so with a maximum of 40 and two ancestors
        // they get 41 and 42 and the check-out gets 43.
        int maxHistory = DBHandler.getInstance().getMaxId(AssetEditHistory.TABLE_NAME, AssetEditHistory.TRANSACRTION_ID);
        int transactionId = 1 + maxHistory;
        DBHandler dbHandler = DBHandler.getInstance();

        Logger.d(TAG, "Checkout Asset");
        boolean success = false;

        DBHelper db = new DBHelper();
        AdvancedCheckoutInfo aci = new AdvancedCheckoutInfo();
        try {
            db.setMultipleTransaction(true);
            db.beginTransaction();

            parentId = asset.getParentId();

            // Turn off transact as whole on every ancestor
            Asset parent = DBHandler.getInstance().getAsset(parentId);
            // Walks up the parent chain until getAsset returns null. Any failed write throws,
            // which skips setTransactionSuccessful, and the catch then reports failure.
            while (parent != null) {
                Logger.debug(TAG, "Transact as whole=" + parent.getTransactAsWhole());

                if (!DBHandler.getInstance().updateTransactAsWhole(parentId, "F", db))
                    throw new SQLTransactionRollbackException("Parent asset updated failed");

                parent.setTransactAsWhole("F");
                if (!DBHandler.getInstance().insertAssetEditHistory(parent, transactionId, db))
                    throw new SQLTransactionRollbackException("Parent asset history insert failed");

                if (!DBHandler.getInstance().insertTransaction(parent, transactionId, Constants.TRANSACTION_TYPE_SAVE_ASSET, db))
                    throw new SQLTransactionRollbackException("Parent transaction failed");

                ++transactionId;

                parentId = parent.getParentId();

                parent = DBHandler.getInstance().getAsset(parentId);

            }

            if (userTypePosition == 1) {
                employeeId = findEmployeeId();
            } else {
                customerId = findCustomerId();
            }

            asset.setCustomerId(customerId);
            asset.setEmployeeId(employeeId);
            if (quickOrAdvancedChoice == 1) {
                getAssetSelectionMap().containsKey(asset.getAssetTag());
                aci = new AdvancedCheckoutInfo();
                aci.customerId = customerId;
                aci.employeeId = employeeId;
                aci.checkout = true;
                aci.siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
                aci.locationId = DBHandler.getInstance().getLocationId(aci.siteId, locationPinView.getValue());

                if (dueDateLinearLayout.getVisibility() == View.GONE) {
                    aci.dueDateTime = Utils.parseDateTimeToDBFormat(dueDatePinView.getDateValue() + " " + dueDatePinView.getTimeValue(),
                            Utils.getDateTimeFormat(getActivity()));
                } else {
                    aci.dueDateTime = "";
                }
                int reservationSpinnerPosition = reservationSpinnerView.getSpinnerSelection();
                Logger.debug(TAG, "reservationSpinnerPosition : " + reservationSpinnerPosition);
                // Spinner position 0 is the blank entry, so position n selects reservations.get(n
                // - 1).
                if (reservationSpinnerPosition > 0) {
                    reservationSpinnerPosition--;
                    if (reservations != null && reservations.size() > reservationSpinnerPosition)
                        aci.ReservationId = Integer.parseInt(reservations.get(reservationSpinnerPosition).getReservationId());
                }

                getAssetSelectionMap().put(asset.getAssetTag(), aci);
                success = true;
            }
            // The asset row is updated in both modes; only quick mode follows it with a checkout
            // trans.
            dbHandler.updateAsset(asset, db);

            if(quickOrAdvancedChoice == 0){
                success = insertTransaction(asset, transactionId, Constants.TRANSACTION_TYPE_CHECKOUT_ASSET, db,employeeId,customerId);
                if(!success)
                    throw new SQLTransactionRollbackException("Checkout transaction insert failed");
            }

            // Availability is written only with reservations enabled and in quick mode. It must
            // follow insertTransaction, which stores the GUID that insertAssetAvailability uses to
            // read the trans back.
            if (Model.getInstance().getParams().getReservationOn() == 1) {
                if(quickOrAdvancedChoice  == 0){
                    if (!insertAssetAvailability(asset))
                        throw new SQLTransactionRollbackException("Insert to asset availability table failed");
                }
            }

            Logger.debug(TAG, "AssetTag: " + assetTag);
            childTags = Utils.getAllChildTags(assetTag, childTags);
            // Children share the parent's user, site, location, due date, reservation and
            // transaction id.
            if (childTags.size() > 0 && isTransactAsWhole) {
                for (int i = 0; i < childTags.size(); i++) {
                    Asset childAsset = DBHandler.getInstance().getAssetByTag(childTags.get(i));
                    childAsset.setCustomerId(customerId);
                    childAsset.setEmployeeId(employeeId);

                    if (quickOrAdvancedChoice == 1) {
                        aci = new AdvancedCheckoutInfo();
                        aci.customerId = customerId;
                        aci.employeeId = employeeId;
                        aci.checkout = true;
                        aci.siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
                        aci.locationId = DBHandler.getInstance().getLocationId(aci.siteId, locationPinView.getValue());

                        if (dueDateLinearLayout.getVisibility() == View.GONE) {
                            aci.dueDateTime = Utils.parseDateTimeToDBFormat(dueDatePinView.getDateValue() + " " + dueDatePinView.getTimeValue(),
                                    Utils.getDateTimeFormat(getActivity()));
                        } else {
                            aci.dueDateTime = "";
                        }
                        int reservationSpinnerPosition = reservationSpinnerView.getSpinnerSelection();
                        Logger.debug(TAG, "reservationSpinnerPosition : " + reservationSpinnerPosition);
                        if (reservationSpinnerPosition > 0) {
                            reservationSpinnerPosition--;
                            if (reservations != null && reservations.size() > reservationSpinnerPosition)
                                aci.ReservationId = Integer.parseInt(reservations.get(reservationSpinnerPosition).getReservationId());
                        }

                        getAssetSelectionMap().put(childAsset.getAssetTag(), aci);
                        success = true;
                    }
                    dbHandler.updateAsset(childAsset, db);
                    if(quickOrAdvancedChoice == 0){
                        success = insertTransaction(childAsset, transactionId, Constants.TRANSACTION_TYPE_CHECKOUT_ASSET, db,employeeId,customerId);
                        // For children, the availability row is written whatever the reservation
                        // setting.
                        boolean assetAvailInsertSuccess = insertAssetAvailability(childAsset);
                        if (!success || !assetAvailInsertSuccess)
                            throw new SQLTransactionRollbackException("Checkout transaction insert failed for child asset");
                    }

                }
            }

            // Reached only when no write threw. endTransaction in finally runs either way, and
            // multiple-transaction mode is switched off again.
            db.setTransactionSuccessful();
        } catch (SQLTransactionRollbackException stre) {
            Logger.e(TAG, stre.getMessage());
            stre.printStackTrace();
            success = false;
        } finally {
            db.endTransaction();
            db.setMultipleTransaction(false);
        }
        if (!success) {
            showDelayedDialog(new Runnable() {
                @Override
                public void run() {
                    Utils.showOkAlertDialog(getFragmentManager(), "Dialog_Check_Out_Failed", getString("MOBILEASSET_PPC_CHECKOUTASSET_FAIL"));
                }
            });
        } else {

            // The stored checkout type value is the due date in database format, or, for type 1,
            // the type's spinner label.
            String dueDateTime = Utils.parseDateTimeToDBFormat(dueDatePinView.getDateValue() + " " + dueDatePinView.getTimeValue(),
                    Utils.getDateTimeFormat(getActivity()));
            String selectedCheckoutType = dueDateTime;
            if (currentCheckoutTypePosition == 1)
                selectedCheckoutType = checkOutTypeList.get(currentCheckoutTypePosition);

            Logger.debug(TAG, "checkoutTypeValue: " + selectedCheckoutType);
            asset.setCheckoutTypeValue(selectedCheckoutType);
            if (!Model.getInstance().getAssetList().contains(asset))
                Model.getInstance().getAssetList().add(asset);
            // Any signature requirement other than no marks the session unsigned once an asset is
            // added.
            if (!Model.getInstance().getParams().getRequireSignature().toLowerCase().toLowerCase().equals("no")) {
                Model.getInstance().setSigned(false);
            }

            if (childTags.size() > 0 && isTransactAsWhole) {
                for (int i = 0; i < childTags.size(); i++) {
                    Asset childAsset = DBHandler.getInstance().getAssetByTag(childTags.get(i));
                    childAsset.setCheckoutTypeValue(selectedCheckoutType);
                    if (!Model.getInstance().getAssetList().contains(childAsset))
                        Model.getInstance().getAssetList().add(childAsset);
                }

            }

            if (quickOrAdvancedChoice == 1) {
                disableUserTypeStay();
            }

            updateSummaryCount();

            BusProvider.getBusInstance().post(new AssetSavedEvent(quickOrAdvancedChoice));
            clearScreen();

            // Quick mode ends the session at once: it runs checkForUploadAndFullSync, and
            // resetValues then empties the session list and the selection map.
            if (quickOrAdvancedChoice == 0) {
                checkForUploadAndFullSync();
                resetValues();
            }
        }
    }

    /**
     * Writes a checkout transaction with a quantity of 1.
     */
    private boolean insertTransaction(Asset localAsset, int transactionId, int transType, DBHelper db,int employeeId, int customerId) {
        return insertTransaction(localAsset, transactionId, transType, db,employeeId,customerId, 1);
    }

    /**
     * Builds and inserts one trans row for the asset. When the form's location differs from the
     * asset's, the asset is moved and a move transaction is written under the same transaction id,
     * unless the asset has a parent already at the form's location; a failed move insert returns
     * false. The row gets a new random GUID, the due date when one is shown, and the selected
     * reservation.
     */
    private boolean insertTransaction(Asset localAsset, int transactionId, int transType, DBHelper db,int employeeId, int customerId, int quantity) {
        String transactionDate = DBHandler.getInstance().getTransactionDate();
        Trans trans = new Trans();
        trans.setAssetId(localAsset.getAssetId());
        trans.setTransDate(transactionDate);
        trans.setTransType(transType);
        // Find location id based on site name and location, if they differ, set it to new location id and update the asset
        String siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", sitePinView.getValue(), "site_id");
        String locationId = DBHandler.getInstance().getLocationId(siteId, locationPinView.getValue());
        if (!locationId.equals(localAsset.getLocationId())) {

            int parentId = localAsset.getParentId();
            boolean updateLocationInAsset = true;
            // A child whose parent is already at the target location is not moved. If reading the
            // parent throws, the exception is logged and the asset is moved.
            if (parentId > 0) {
                try {
                    Asset parent = DBHandler.getInstance().getAsset(parentId);
                    if (parent != null) {
                        updateLocationInAsset = !locationId.equals(parent.getLocationId());
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception while get parrent asset. Parent asset id= " + parentId + " " +e.getMessage());
                }
            }
            // update the asset location if it doesn't match the parent, or if the parent could not be read
            if (updateLocationInAsset) {
                int locationCodeFrom = localAsset.getLocationId() != null
                        ? Integer.parseInt(localAsset.getLocationId()) : 0;
                DBHandler.getInstance().updateLocationInAsset(locationId, localAsset.getAssetId());
                localAsset.setLocationId(locationId);
                // Create transaction for move
                boolean transactionInserted = DBHandler.getInstance().insertTransactionForMove(localAsset, transactionId, Constants.TRANSACTION_TYPE_MOVE_ASSET, locationCodeFrom, db, 1);

                if (transactionInserted) {
                    trans.setOtherLocationId(Integer.parseInt(localAsset.getLocationId()));
                    trans.setLocationId(Integer.parseInt(locationId));
                } else {
                    return false;
                }
            }
        } else {
            trans.setLocationId(Integer.parseInt(localAsset.getLocationId()));
        }

        trans.setEmployeeId(employeeId);
        trans.setCustomerId(customerId);
        
        trans.setUserId(DBHandler.getInstance().getUserId());
        // The due date is set only when the no-due-date row is hidden; otherwise it is an empty
        // string.
        if (dueDateLinearLayout.getVisibility() == View.GONE) {
            trans.setDueDate(Utils.parseDateTimeToDBFormat(dueDatePinView.getDateValue() + " " + dueDatePinView.getTimeValue(),
                    Utils.getDateTimeFormat(getActivity())));
        } else {
            trans.setDueDate("");
        }

        // The GUID is also the key insertAssetAvailability uses to read this row back, and it is
        // appended to the session's GUID list.
        String guid = UUID.randomUUID().toString();
        trans.setGuid(guid);
        Model.getInstance().setGuid(guid);
        Model.getInstance().getGuidsList().add(guid);
        trans.setSyncStatus(1);
        trans.setOtherId(localAsset.getAssetId() + "");
        int reservationSpinnerPosition = reservationSpinnerView.getSpinnerSelection();
        Logger.debug(TAG, "reservationSpinnerPosition : " + reservationSpinnerPosition);
        if (reservationSpinnerPosition > 0) {
            reservationSpinnerPosition--;
            if (reservations != null && reservations.size() > reservationSpinnerPosition)
                trans.setReservationId(Integer.parseInt(reservations.get(reservationSpinnerPosition).getReservationId()));
        }

        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setTableName("trans");
        insertQuery.setValuesHash(trans.getDictionary());
        boolean success = db.insertRecord(insertQuery);
        Trans tran = DBHandler.getInstance().getTrans(guid);
        Logger.debug(TAG, "trans details = " + (tran != null ? tran.getDictionary() : null));
        Logger.debug(TAG, "trans success = " + success);
        if (!success) {
            Logger.e(TAG, "Transaction: " + trans.getDictionary());
        }
        return success;
    }

    /**
     * Returns 0 when the typed number is not an employee; 0 is also what checkOutAsset leaves in
     * the column of the other user type.
     */
    private int findEmployeeId() {
        boolean found = false;
        int employeeId = 0;
        found = DBHandler.getInstance().doesExist("employees", new String[] {
                "employee_number",
        }, new String[] {
                userTypeEditText.getText().toString().trim()
        });
        if (found) {
            String id = DBHandler.getInstance().getDisplayValue("employees", "employee_number",userTypeEditText.getText().toString().trim(), "employee_id");
            employeeId = Integer.parseInt(id);
        }
        return employeeId;

    }

    /**
     * Customer counterpart of findEmployeeId, returning 0 when not found.
     */
    private int findCustomerId() {
        boolean found = false;
        int customerId = 0;
        found = DBHandler.getInstance().doesExist("customers", new String[] {
                "customer_number",
        }, new String[] {
                userTypeEditText.getText().toString().trim()
        });


        if (found) {
            String id = DBHandler.getInstance().getDisplayValue("customers", "customer_number",userTypeEditText.getText().toString().trim(), "customer_id");
            customerId = Integer.parseInt(id);
        }
        return customerId;

    }

    /**
     * Adds a not-available row for the asset. It runs from the transaction date to the due date of
     * the trans just saved, or to the far-future sentinel when no due date is shown. Its rec_id is
     * one below the current minimum, so 3 gives 2. It is written through a new DBHelper rather
     * than the caller's, and returns false when the saved trans cannot be found by the model's
     * GUID.
     */
    private boolean insertAssetAvailability(Asset localAsset) {

        DBHelper db = new DBHelper();
        AssetAvailability assAva = new AssetAvailability();
        int minId = DBHandler.getInstance().getMinId("asset_availability", "rec_id");
        int recId = minId - 1;
        String guid = Model.getInstance().getGuid();
        Trans savedTrans = DBHandler.getInstance().getTrans(guid);
        assAva.setRecordId(recId);
        assAva.setAssetId(localAsset.getAssetId());
        assAva.setStartDate(DBHandler.getInstance().getTransactionDate());
        if (savedTrans != null) {
            if (dueDateLinearLayout.getVisibility() == View.VISIBLE) {
                assAva.setEndDate("2099-01-01 00:00:00");

            } else {

                assAva.setEndDate(savedTrans.getDueDate());
            }
            assAva.setCustomerId(savedTrans.getCustomerId());
            assAva.setEmployeeId(savedTrans.getEmployeeId());
            assAva.setNaReasonId(1);

            InsertQuery insertQuery = new InsertQuery();
            insertQuery.setTableName("asset_availability");
            insertQuery.setValuesHash(assAva.getDictionary());

            boolean success = db.insertRecord(insertQuery);
            return success;
        }

        return false;

    }


    /**
     * Opens the summary screen with the selection map as an extra. Request code 4 brings back
     * either a reset code or an edited map, both handled in onActivityResult.
     */
    public void doSummaryClick() {
        Intent intent = new Intent(getActivity(), FragHolderActivity.class);
        intent.putExtra("framentId", 15);
        intent.putExtra("summaryType", 4);
        intent.putExtra("assetSelectionMap", getAssetSelectionMap());
        intent.putExtra("Signature", true);
        startActivityForResult(intent, 4);

    };

    /**
     * Only records the drawer position, which handlePositiveAction later passes to
     * SignatureActivity.
     */
    @Override
    public void clearData(int position) {
        drawerPosition = position;

    }

    /**
     * Snapshots the form before the views are destroyed, since the retained instance outlives
     * them; fillData restores from this snapshot. initQuickAdvanced is cleared so the next
     * onCreateView does not ask for the mode again, and noDueDateVisible keeps the due date view
     * choice.
     */
    @Override
    public void onDestroyView() {
        checkOutData = new CheckOutData();

        checkOutData.setAssetTag(assetTagPinView.getValue());
        checkOutData.setDescription(assetDescriptionPinView.getValue());
        checkOutData.setLocationCode(locationPinView.getValue());
        checkOutData.setSiteName(sitePinView.getValue());
        checkOutData.setUserId(userTypeEditText.getText().toString());
        checkOutData.setDueDate(dueDatePinView.getDateValue());
        checkOutData.setDueTime(dueDatePinView.getTimeValue());
        checkOutData.setUserTypeEnabled(userTypeEditText.isEnabled());
        checkOutData.initQuickAdvanced = false;
        if (dueDateLinearLayout.getVisibility() == View.VISIBLE) {
            noDueDateVisible = true;
        } else {
            noDueDateVisible = false;
        }

        super.onDestroyView();
    }

    /**
     * Tapping the label toggles the user pin: a free field gets pinned and locked, and a pinned
     * one is released.
     */
    private void updateUserTypePin() {
        if (!isUserTypePinned()) {
            disableUserType();
        } else {
            enableUserType();
        }
    }

    /**
     * Pinning saves the trimmed number and the status flag in PinStorage, then shows the label in
     * bold and hides both user icons.
     */
    private void disableUserType() {

        PinStorage.getInstance().setStringSharedPreference(CHECKOUT_USER_TYPE, userTypeEditText.getText().toString().trim());
        PinStorage.getInstance().setBooleanSharedPreference(CHECKOUT_USER_TYPE_STATUS, true);
        userTypeTextView.setTypeface(null, Typeface.BOLD);
        userTypeEditText.setEnabled(false);
        userTypeLookupImage.setVisibility(View.INVISIBLE);
        userTypeImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Unpinning empties the stored number and status, and makes the label, field and icons usable
     * again.
     */
    private void enableUserType() {
        PinStorage.getInstance().setStringSharedPreference(CHECKOUT_USER_TYPE, "");
        PinStorage.getInstance().setBooleanSharedPreference(CHECKOUT_USER_TYPE_STATUS, false);
        userTypeTextView.setTypeface(null, Typeface.NORMAL);
        userTypeTextView.setTextColor(getResources().getColor(R.color.black));
        userTypeEditText.setEnabled(true);
        userTypeLookupImage.setVisibility(View.VISIBLE);
        userTypeImage.setVisibility(View.VISIBLE);
        userTypeTextView.setFocusable(true);
        userTypeTextView.setFocusableInTouchMode(true);

    }

    /**
     * Read from PinStorage, so it reflects pins written by any instance.
     */
    public boolean isUserTypePinned() {
        return PinStorage.getInstance().getBooleanSharedPreference(CHECKOUT_USER_TYPE_STATUS, false);
    }

    /**
     * Ends the check-out session: signature state, session assets, GUIDs and selections are
     * cleared, and AssetListClearEvent is posted. Advanced mode then locks the form to the user
     * field again; quick mode just focuses that field.
     */
    public void resetValues() {
        Utils.initializeSignature();
        Model.getInstance().setSignatureSaved(false);
        Model.getInstance().getAssetList().clear();
        Model.getInstance().getGuidsList().clear();
        getAssetSelectionMap().clear();
        BusProvider.getBusInstance().post(new AssetListClearEvent());
        

        if (quickOrAdvancedChoice == 1) {
            onlyEnableUserType();
        } else if (quickOrAdvancedChoice == 0)
            Utils.requestFocus(userTypeEditText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult: resultCode: " + resultCode);
        // Signature capture succeeded. The session is reset and the stored event's ok task is
        // posted. Upload or full sync handling follows when a prompt preference is set and
        // uploadSigPromptShown is true.
        if (requestCode == Constants.REQCODE_SIGNATURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (signEvent != null) {
                    resetValues();
                    getHandler().post(signEvent.okRunnableTask);
                }

                Logger.debug(TAG, "uploadSigPromptShown: " + uploadSigPromptShown);
                if (checkUploadAndFullSyncPrompt() && uploadSigPromptShown) {
                    checkForUploadAndFullSync();
                    uploadSigPromptShown = false;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled signature leads to that handling only when the requirement is ask;
                // the prompt flag is cleared either way.
                String requireSign = Model.getInstance().getParams().getRequireSignature();
                Logger.debug(TAG, "requireSignature: " + requireSign);
                if ((requireSign.toLowerCase().equals("ask")) && checkUploadAndFullSyncPrompt() && uploadSigPromptShown) {
                    checkForUploadAndFullSync();
                }
                uploadSigPromptShown = false;
            }

        } else if (requestCode == 10) {
            // Result of the creation screen: the new location's code and id, or the new customer
            // or employee number, are written back. Setting the user text fires mTextEditWatcher,
            // which caches the new id.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    String lookupType = b.getString("LookupType");
                    Logger.debug(TAG, "lookupType: " + lookupType);
                    if (lookupType.equals("locations")) {
                        Logger.debug(TAG, "Location");
                        String locationCode = b.getString("LocationCode");
                        String locationId = b.getString("LocationId");
                        locationPinView.setValue(locationCode);
                        locationPinView.setTag(R.id.db_value, locationId);
                    } else if (lookupType.equals("customers")) {
                        Logger.debug(TAG, "Customer");
                        String customerNumber = b.getString("CustomerNumber");
                        b.getString("CustomerId");
                        userTypeEditText.setText(customerNumber);
						userTypeEditText.setSelection(customerNumber.length());
                    } else if (lookupType.equals("employees")) {
                        Logger.debug(TAG, "Customer");
                        String employeeNumber = b.getString("EmployeeNumber");
                        b.getString("CustomerId");
                        userTypeEditText.setText(employeeNumber);
						userTypeEditText.setSelection(employeeNumber.length());
                    }
                }
            }
        } else if (requestCode == 4) {
            // Summary screen: result code -3 drops the snapshot, resets the session and empties
            // the user field. Otherwise, a returned selection map replaces the current one.
            if (resultCode == -3) {
                checkOutData = null;

                resetValues();
                userTypeEditText.setText("");
            } else if (data != null) {
                Bundle b = data.getExtras();
                if (b.containsKey("assetSelectionMap")) {
                    Serializable s = b.getSerializable("assetSelectionMap");
                if (s instanceof HashMap)
                    assetSelectionMap = (HashMap<String,  AdvancedCheckoutInfo>) s;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        BusProvider.getBusInstance().unregister(eventBus);
        super.onDestroy();
    }

    /**
     * Returns true when the caller must stop. The user is validated first, and an invalid user
     * blocks. With an empty field the check returns false without a dialog, so this also blocks. A
     * valid user with assets already queued passes only if validateSignature finds no user change
     * that needs a signature.
     */
    private boolean checkRequiredSignature() {
        int assetCount = Model.getInstance().getAssetList().size();
        boolean isValidUsr = false;
        if (userTypePosition == 1) {
            isValidUsr = checkEmployee();
        } else {
            isValidUsr = checkCustomer();
        }

        if(assetCount > 0 && isValidUsr && !TextUtils.isEmpty(userTypeEditText.getText().toString())){
            return validateSignature();
        }
        return !isValidUsr;
        
    }

    /**
     * Posts a SignatureEvent and returns true when signatures are not turned off and either the
     * user type or a remembered non-empty number differs from the current one. For example, a
     * remembered customer C100 with C200 now typed asks for a signature. The stored event's ok or
     * cancel task runs after the signature result.
     */
    private boolean validateSignature() {
        String lastUser = lastUsedUser;
        String currentUser = userTypeEditText.getText().toString();
        if (  (lastUsedUserType != userTypePosition || ( !lastUser.equals("") && !lastUser.equals(currentUser) ) )
                && !Model.getInstance().getParams().getRequireSignature().toLowerCase().equals("no")) {
            signEvent = new SignatureEvent();

            BusProvider.getBusInstance().post(signEvent);
            userTypeEditText.setSelection(userTypeEditText.getText().toString().length());
            return true;
        }
        else
        	return false;
    }

    /**
     * True when either the upload prompt or the full sync prompt preference is set.
     */
    private boolean checkUploadAndFullSyncPrompt() {
        return ( AppPreferences.getInstance().getBooleanSharedPreference("uploadPrompt", false) ||
                AppPreferences.getInstance().getBooleanSharedPreference("fullSyncPrompt", false) );
    }

    /**
     * Quick mode keeps its user-and-asset layout, so only advanced mode opens the rest of the
     * form.
     */
    private void enableAllIfAdvanced() {
        // Ensure we want to consider enabling based on the mode being selected
        if (quickOrAdvancedChoice  == 1) {
            EnableAll(false, false);
            sitePinView.clearFocus();
        }
    }

	@Override
	public void focusPrimaryField() {

	}



}
