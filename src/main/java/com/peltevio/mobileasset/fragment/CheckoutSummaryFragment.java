/*
 * Shows the assets picked for check-out or check-in and commits them to the local database.
 * onCreate reads summaryType and any saved or passed selection map, and init, run on every resume,
 * binds a SummaryListAdapter that calls back into getItemSelectionMap and
 * onItemCheckedItemChanged. The commit button either commits at once or opens SignatureActivity
 * first, in which case onActivityResult commits; each selected asset is written in its own
 * database transaction covering its ancestors, its trans row and any cascaded children. Afterwards
 * the fragment offers printing through ZebraPrintHandler or navigates back. Selection state lives
 * in the static selectedAssets map, which is refreshed from the left pane's CheckOutFragment or
 * CheckInFragment.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.InsertQuery;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.SummaryListAdapter;
import com.peltevio.mobileasset.adapter.SummaryListAdapterCompliant;
import com.peltevio.mobileasset.app.SignatureActivity;
import com.peltevio.mobileasset.eventbus.AssetListClearEvent;
import com.peltevio.mobileasset.eventbus.AssetSavedEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.SignatureEvent;
import com.peltevio.mobileasset.model.AdvancedCheckoutInfo;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetAvailability;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.Customer;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Employee;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.print.CheckinReceiptInfo;
import com.peltevio.mobileasset.print.CheckoutPDA;
import com.peltevio.mobileasset.print.CheckoutReceiptInfo;
import com.peltevio.mobileasset.print.SimplePrinterListener;
import com.peltevio.mobileasset.print.ZebraPrintHandler;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.zebra.sdk.printer.PrinterLanguage;

import java.sql.SQLTransactionRollbackException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CheckoutSummaryFragment extends BaseFragment implements
        View.OnClickListener, SummaryListAdapterCompliant,
        SummaryListAdapter.ItemCheckedChangeListener {

    private static final String TAG = "CheckoutSummaryFragment";

    /**
     * Bundle key used both for the selection map that the arguments may carry in and for saving
     * selectedAssets across recreation.
     */
    public static final String STATE_ASSET_SELECTION_MAP = "assetSelectionMap";

    /**
     * Bundle key for itemSelectionMap in the saved state; it is read back only in onCreate.
     */
    public static final String STATE_ITEM_SELECTION_MAP = "itemSelectionMap";

    private static final String DIALOG_SIGNATURE_ASK = "Dialog_Signature_Ask";

    private static final String DIALOG_SIGNATURE_YES = "Dialog_Signature_Yes";

    /**
     * This is on check-in failed
     */
    private static final String DIALOG_CHECKIN_FAILED = "Dialog_Check_In_Failed";

    private CheckBox signature_checkbox;

    private CheckBox print_checkbox;

    private Button commit_button;

    private ListView assetListView;
    /**
     * Subscriber object for the shared bus. onCreate registers it and onDestroy unregisters it, so
     * its handlers run only between those two calls.
     */
    private EventBus eventBus = new EventBus();
    /**
     * Also registered on the bus in onCreate. It is offered every activity result that reaches the
     * end of onActivityResult, and printLabels gives it a listener before each job.
     */
    ZebraPrintHandler zebraPrintHandler;
    /**
     * Set by checkOutAsset, checkInAsset and after each commit from the require-signature
     * parameter. HandleSignature and onSignedEvent open the signature screen only while it is true
     * and clear it afterwards, so one request opens the screen at most once.
     */
    boolean showSig = false;
    /**
     * Set to -3 after a check-out or -4 after a check-in by navigateBack, but only when there is
     * no left pane and the activity is about to finish.
     */
    private int resultCode = -1;
    /**
     * Holds 3456 until onActivityResult reads a "Signature" extra. After a signed commit, any
     * other value is written onto every guid in the model's guid list and then set back to 3456.
     */
    private int signatureId = 3456;
    /**
     * Comes from the arguments. 4 makes the commit button check out and the print step send
     * checkout receipts, 5 does the same for check-in, and 1 prints labels for the adapter's
     * selected items.
     */
    private int summaryType;
    /**
     * Reversed copy of the model's asset list, rebuilt by each init. It holds the same Asset
     * references as the model list, because addAll copies references.
     */
    private ArrayList<Asset> summaryList;
    private View rootView;
    /**
     * Derived in onCreateView from the require-signature parameter. YES and NO lock the checkbox,
     * and ASK leaves it to the user and lets init enable it.
     */
    private SigStat signature;
    /**
     * Static, so every instance of this fragment in the process shares it. Keys are asset tags,
     * and each value's checkout flag marks an asset to commit. Several methods replace it with the
     * left pane's map whenever that pane holds a CheckOutFragment or CheckInFragment.
     */
    private static HashMap<String, AdvancedCheckoutInfo> selectedAssets;
    /**
     * Maps a position in getItemList() to its checked state. getItemSelectionMap fills it, and
     * getAssetSelectionMap copies it into the checkout flags of selectedAssets.
     */
    HashMap<Integer, Boolean> itemSelectionMap;
    /**
     * When set, its okRunnableTask is posted to the handler after a successful signature result.
     */
    private SignatureEvent signEvent;
    /**
     * Stored by clearData and handed to SignatureActivity as "SelectedPosition".
     */
    private int drawerPosition;

    private boolean dialogShown;

    /**
     * This is on check-in failed
     */
    protected static final String DLG_CHECKIN_FAIL = "CheckinFail";

    private static final int REQCODE_PRINTER = 1;

    /**
     * The only id returned by getDialogIds, so handleChoice sees the user's answer to the
     * print-option dialog under this id.
     */
    private static final String DLG_PRINT_OPTION = "dlg_print_option";

    /**
     * printLabels disables the print checkbox and schedules this task 5000 ms later. It removes
     * any pending copy first, so a second print within the delay restarts the 5 seconds instead of
     * queuing two re-enables.
     */
    private Runnable printEnablingTask = new Runnable() {
        @Override
        public void run() {
            print_checkbox.setEnabled(true);
        }
    };

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two bus registrations here pair with the unregistrations in onDestroy; registering
        // twice without destroying in between would subscribe the same objects again.
        super.onCreate(savedInstanceState);
        zebraPrintHandler = new ZebraPrintHandler(this);
        BusProvider.getBusInstance().register(eventBus);
        BusProvider.getBusInstance().register(zebraPrintHandler);
        // Arguments must be set before onCreate. A missing "summaryType" reads as 0, which matches
        // none of the commit or print branches.
        summaryType = getArguments().getInt("summaryType");
        // Saved state wins over the arguments. With neither, selectedAssets keeps whatever static
        // value it already had, which may come from an earlier instance or be null.
        if (savedInstanceState != null) {
            itemSelectionMap = (HashMap<Integer, Boolean>) savedInstanceState
                    .get(STATE_ITEM_SELECTION_MAP);
            selectedAssets = (HashMap<String, AdvancedCheckoutInfo>) savedInstanceState
                    .get(STATE_ASSET_SELECTION_MAP);
        } else if (getArguments().containsKey(STATE_ASSET_SELECTION_MAP)) {
            selectedAssets = (HashMap<String, AdvancedCheckoutInfo>) getArguments()
                    .get(STATE_ASSET_SELECTION_MAP);
            itemSelectionMap = new HashMap<Integer, Boolean>();
        } else {
            itemSelectionMap = new HashMap<Integer, Boolean>();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_checkout_summary, null);
        assetListView = (ListView) rootView
                .findViewById(R.id.assst_checkout_listView2);
        signature_checkbox = (CheckBox) rootView
                .findViewById(R.id.signature_checkBox);
        signature_checkbox.setOnClickListener(this);
        print_checkbox = (CheckBox) rootView.findViewById(R.id.print_checkBox);
        print_checkbox.setText(getString("PRINT_BUTTON"));
        print_checkbox.setOnClickListener(this);
        commit_button = (Button) rootView.findViewById(R.id.commit_button);
        commit_button.setOnClickListener(this);
        commit_button.setText(getString("COMMIT_BUTTON"));
        // Compared in lower case: "yes" checks and locks the checkbox, "no" clears and locks it,
        // and any other value gives SigStat.ASK. The checkbox is only read later, at commit time.
        String sigCheckStr = Model.getInstance().getParams()
                .getRequireSignature().toLowerCase();
        if (sigCheckStr.toLowerCase().equals("yes")) {
            signature_checkbox.setChecked(true);
            signature_checkbox.setEnabled(false);
            signature_checkbox.setFocusable(false);
            signature = SigStat.YES;
        } else if (sigCheckStr.toLowerCase().equals("no")) {
            signature_checkbox.setChecked(false);
            signature_checkbox.setEnabled(false);
            signature_checkbox.setFocusable(false);
            signature = SigStat.NO;
        } else {
            signature = SigStat.ASK;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here means the list and button states follow the model each time the fragment
        // comes back into view.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both maps are HashMaps, which are Serializable. selectedAssets is saved even though it
        // is static, so a recreated process can restore it.
        outState.putSerializable(STATE_ITEM_SELECTION_MAP, itemSelectionMap);
        outState.putSerializable(STATE_ASSET_SELECTION_MAP, selectedAssets);
        outState.putInt("summaryType", summaryType);
        super.onSaveInstanceState(outState);
    }

    /*
     * Fills the parent on tablets and hides this fragment while the left
     * fragment is in quick mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getResources().getBoolean(R.bool.isTablet)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        // The hide runs as a separate transaction on the activity's fragment manager. A left pane
        // of any other type, or a choice other than 0, leaves this fragment visible.
        final int contentLeft = R.id.content_left;
        Fragment leftFragment = getFragmentManager().findFragmentById(
                contentLeft);
        if (leftFragment != null) {
            if (leftFragment instanceof CheckOutFragment) {
                if (((CheckOutFragment) leftFragment).getQuickOrAdvancedChoice() == 0) {

                    getActivity()
                            .getSupportFragmentManager().beginTransaction()
                            .hide(this).commit();
                }
            } else if (leftFragment instanceof CheckInFragment) {
                if (((CheckInFragment) leftFragment).getQuickOrAdvancedChoice() == 0) {
                    getActivity()
                            .getSupportFragmentManager().beginTransaction()
                            .hide(this).commit();
                }
            }
        }
    }


    @Override
    public String getFragmentId() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must mirror the registrations in onCreate; otherwise the bus keeps references to this
        // fragment's subscriber objects after it is destroyed.
        BusProvider.getBusInstance().unregister(eventBus);
        BusProvider.getBusInstance().unregister(zebraPrintHandler);
    }

    /**
     * Rebuilds summaryList, binds a fresh adapter that reads its data back through this fragment,
     * and sets the checkbox and button states.
     */
    private void init() {
        summaryList = new ArrayList<Asset>();
        summaryList.addAll(Model.getInstance().getAssetList());
        Logger.debug(TAG, "summarList.size: " + summaryList.size());
        // The reversal fixes the mapping that onItemCheckedItemChanged undoes: summaryList index i
        // is model position size - 1 - i.
        Collections.reverse(summaryList);
        SummaryListAdapter adapter = new SummaryListAdapter(getActivity(),
                this, summaryType);
        adapter.setItemCheckedChangeListener(this);
        assetListView.setAdapter(adapter);
        // With at least one asset, print is enabled and signature is enabled only under ASK, so
        // locked YES or NO states stay locked. With none, both are disabled.
        if (summaryList.size() > 0) {
            if (signature == SigStat.ASK) {
                signature_checkbox.setEnabled(true);
            }
            print_checkbox.setEnabled(true);
        } else {
            print_checkbox.setEnabled(false);
            signature_checkbox.setEnabled(false);
        }

        updateCommitButton();
    }

    /**
     * Opens the signature screen only when showSig is set and clears the flag either way. The
     * commit then happens in onActivityResult under REQCODE_SIGNATURE, not here.
     */
    private void HandleSignature() {
        if (showSig) {
            Intent signIntent = new Intent(getActivity(),
                    SignatureActivity.class);
            signIntent.putExtra("framentId", 3);
            signIntent.putExtra("SelectedPosition",
                    drawerPosition);
            startActivityForResult(signIntent, Constants.REQCODE_SIGNATURE);

        }
        showSig = false;
    }

    @Override
    public String[] getDialogIds() {
        return new String[]{DLG_PRINT_OPTION};
    }

    /**
     * The first entry of the print_options array (index 0) passes true to printLabels as useRfid.
     * The base class's handleChoice runs after either branch.
     */
    @Override
    public void handleChoice(String dialogId, int which,
                             DialogInterface dlg) {
        if (DLG_PRINT_OPTION.equals(dialogId)) {
            dlg.dismiss();
            printLabels(which == 0);
        } else {
            // Any other dialog choice leaves the screen; after a print choice, the end of the printing does.
            navigateBack();
        }
        super.handleChoice(dialogId, which, dlg);
    }

    @Override
    public void onClick(View v) {
        // Only the commit button acts here. The two checkboxes register this listener too but do
        // nothing on click; their checked state is read when committing. A summaryType other than
        // 4 or 5 makes commit do nothing.
        switch (v.getId()) {

            case R.id.commit_button:
                if (summaryType == 4) {
                    checkOutAsset();
                } else if (summaryType == 5) {
                    checkInAsset();
                }
                break;

        }
    }

    @Override
    public void clearScreen() {
    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    /**
     * Shows a single-choice dialog under DLG_PRINT_OPTION with the first option preselected. The
     * answer comes back through handleChoice to printLabels.
     */
    private void handlePrint() {
        String[] options = getResources().getStringArray(R.array.print_options);
        String title = getString("title_print_option");
        Utils.showSingleChoiceAlert(getFragmentManager(), DLG_PRINT_OPTION,
                title, options, 0);
    }

    /**
     * Builds one check-in receipt entry per selected asset, holding its tag and description. Once
     * any method has pulled the map from the left pane (getSelectedAssets true), every later call
     * pulls it again. Until then, a non-null map from the arguments or saved state is used as it
     * stands.
     */
    private ArrayList<CheckinReceiptInfo> getCheckinReceiptInfoList() {
        ArrayList<CheckinReceiptInfo> list = new ArrayList<CheckinReceiptInfo>();
        if (selectedAssets == null || getSelectedAssets) {
            final int contentLeft = R.id.content_left;
            Fragment leftFragment = getFragmentManager().findFragmentById(
                    contentLeft);
            if (leftFragment instanceof CheckOutFragment) {
                selectedAssets = ((CheckOutFragment) leftFragment)
                        .getAssetSelectionMap();
            } else if (leftFragment instanceof CheckInFragment) {
                selectedAssets = ((CheckInFragment) leftFragment)
                        .getAssetSelectionMap();
            }
            getSelectedAssets = true;
        }
        // Entries come in HashMap iteration order, not list order, and entries whose checkout flag
        // is false are skipped.
        for (Map.Entry<String, AdvancedCheckoutInfo> entry : selectedAssets
                .entrySet()) {
            if (!entry.getValue().checkout) {
                continue;
            }
            Asset asset = DBHandler.getInstance().getAssetByTag(entry.getKey());
            CheckinReceiptInfo info = new CheckinReceiptInfo();
            info.setAssetTag(asset.getAssetTag());
            info.setAssetDescription(asset.getAssetDescription());
            list.add(info);
        }
        return list;
    }

    /**
     * Wraps the checkout receipt entries in a CheckoutPDA and passes it to print under the job
     * name "Checkout Receipt".
     */
    private void printCheckoutRecipts() {
        ArrayList<CheckoutReceiptInfo> infos = getCheckoutReceiptInfoList();
        CheckoutPDA pda = new CheckoutPDA(getActivity(), infos);
        print("Checkout Receipt", pda);
    }

    /**
     * Get checkout receipt information list
     *
     * @return Send back the checkout receipt information list
     */
    private ArrayList<CheckoutReceiptInfo> getCheckoutReceiptInfoList() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        ArrayList<CheckoutReceiptInfo> list = new ArrayList<CheckoutReceiptInfo>();

        // Same refresh rule as the check-in receipt list: the map is pulled from the left pane
        // when it is null or when it has been pulled before.
        if (selectedAssets == null || getSelectedAssets) {
            final int contentLeft = R.id.content_left;
            Fragment leftFragment = getFragmentManager().findFragmentById(
                    contentLeft);
            if (leftFragment instanceof CheckOutFragment) {
                selectedAssets = ((CheckOutFragment) leftFragment)
                        .getAssetSelectionMap();
            } else if (leftFragment instanceof CheckInFragment) {
                selectedAssets = ((CheckInFragment) leftFragment)
                        .getAssetSelectionMap();
            }
            getSelectedAssets = true;
        }

        DBHandler dbHandler = DBHandler.getInstance();
        for (Map.Entry<String, AdvancedCheckoutInfo> entry : selectedAssets
                .entrySet()) {
            if (!entry.getValue().checkout) {
                continue;
            }
            Asset asset = DBHandler.getInstance().getAssetByTag(entry.getKey());
            // Tags that no longer resolve to an asset are dropped from the receipt, not reported.
            if (asset == null) {
                continue;
            }
            CheckoutReceiptInfo info = new CheckoutReceiptInfo();

            info.setAssetTag(asset.getAssetTag());
            info.setSerialNo(asset.getSerialNumber());
            info.setAssetDescription(asset.getAssetDescription());

            int customerId = asset.getCustomerId();
            int employeeId = asset.getEmployeeId();
            String customerNumber = null;
            String customerName = null;
            String employeeNumber = null;
            String employeeName = null;

            // A non-zero customerId fills only the customer fields and leaves the employee fields
            // null; otherwise the employee is looked up. For the name, first "A" with last "B"
            // gives "A B", first null with last "B" gives " B", and first "A" with last null gives
            // "A".
            if (customerId != 0) {
                Customer assetCustomer = dbHandler.getCustomer(customerId);
                customerNumber = assetCustomer.getCustomerNumber();
                customerName = assetCustomer.getCustomerName();
            } else {
                Employee assetCustomer = dbHandler.getEmployee(employeeId);
                employeeNumber = assetCustomer.getEmployeeNumber();
                String firstName = assetCustomer.getFirstName();
                String lastName = assetCustomer.getLastName();
                if (firstName == null) {
                    firstName = "";
                }
                employeeName = firstName
                        + (lastName == null ? "" : " " + lastName);
            }
            info.setCustomerNumber(customerNumber);
            info.setCustomerName(customerName);
            info.setEmployeeNumber(employeeNumber);
            info.setEmployeeName(employeeName);

            String dueDateType = asset.getCheckoutTypeValue();

            // The due date comes from the selection entry's options, not from the stored asset.
            info.setDueDate(entry.getValue().dueDateTime);
            list.add(info);
        }
        return list;
    }

    private void print(String jobName, PrintDocumentAdapter adapter) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);
    }

    /**
     * Completion, cancellation and error all end in navigateBack, so the screen is left however
     * the job ends. For a summaryType other than 1, 4 or 5 the switch starts no job. The checkbox
     * is disabled first, so repeated taps cannot start overlapping jobs during the 5 s window.
     */
    private void printLabels(boolean useRfid) {
        print_checkbox.setEnabled(false);
        getHandler().removeCallbacks(printEnablingTask);
        getHandler().postDelayed(printEnablingTask, 5000);
        zebraPrintHandler.setPrinterListener(new SimplePrinterListener() {
            @Override
            public void onPrintingCompleted() {
                navigateBack();
            }

            @Override
            public void onCancelled() {
                onPrintingCompleted();
            }

            @Override
            public void onError(int errorMsgCode) {
                onPrintingCompleted();
            }
        });
        switch (summaryType) {
            case 4:
                ArrayList<CheckoutReceiptInfo> infos = getCheckoutReceiptInfoList();
                zebraPrintHandler.printCheckoutRecipts(infos, useRfid);
                break;
            case 5:
                ArrayList<CheckinReceiptInfo> checkinReceiptInfoList = getCheckinReceiptInfoList();
                zebraPrintHandler.printCheckinRecipts(checkinReceiptInfoList,
                        useRfid);
                break;
            case 1:
                SummaryListAdapter adapter = (SummaryListAdapter) assetListView
                        .getAdapter();
                // Label printing takes the adapter's selected items, not the selectedAssets map
                // that the receipt paths use.
                ArrayList<Asset> list = adapter.getSelectedItems();
                zebraPrintHandler.printLabels(list, useRfid);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the signature request, RESULT_OK posts signEvent, keeps 3456 unless the "Signature"
        // extra is present, and commits by type. RESULT_CANCELED returns at once, so nothing is
        // committed and neither the print handler nor the base class sees the result. Any other
        // code skips the commit but still reaches the print-or-leave step.
        if (requestCode == Constants.REQCODE_SIGNATURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (signEvent != null) {
                    getHandler().post(signEvent.okRunnableTask);
                }

                if (data != null) {
                    signatureId = data.getIntExtra("Signature", 3456);
                }

                if (summaryType == 4) {
                    performCheckout();
                } else if (summaryType == 5) {
                    performCheckIn();
                }
                // Here the sync check runs only if either prompt preference is set. On the path
                // without a signature, the commit methods call checkForUploadAndFullSync directly.
                if (checkUploadAndFullSyncPrompt())
                    checkForUploadAndFullSync();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            // With a signature required, performCheckout and performCheckIn leave printing or
            // leaving to this step, so it must follow the commit.
            if (print_checkbox.isChecked()) {
                handlePrint();
            } else {
                navigateBack();
            }
        }

        // Results that are not signature results, and signature results that reach this point, go
        // to the print handler first; the base class gets them only if the handler does not
        // consume them.
        boolean handled = zebraPrintHandler != null ? zebraPrintHandler
                .onActivityResult(requestCode, resultCode, data) : false;
        if (handled) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * With no left pane, a check-out or check-in finishes the activity after setting resultCode,
     * and any other type does nothing. With a left pane, that fragment is reset, the position map
     * is replaced, and AssetSavedEvent(1) is posted, which this fragment's own onAssetSaved
     * answers by re-running init.
     */
    private void navigateBack() {
        final int contentLeft = R.id.content_left;
        Fragment leftFragment = getFragmentManager().findFragmentById(
                contentLeft);
        if (leftFragment == null) {
            if (summaryType == 4) {
                setResultCode(-3);
                getActivity().finish();
            } else if (summaryType == 5) {
                setResultCode(-4);
                getActivity().finish();
            }
        } else {
            if (leftFragment instanceof CheckOutFragment) {
                ((CheckOutFragment) leftFragment).resetValues();
            } else if (leftFragment instanceof CheckInFragment) {
                ((CheckInFragment) leftFragment).resetValues();
            }
            itemSelectionMap = new HashMap<Integer, Boolean>();
            BusProvider.getBusInstance().post(
                    new AssetSavedEvent(1));
        }
    }

    public void clearData(int position) {
        drawerPosition = position;
    }

    /**
     * Returns null unless the printer language is ZPL. Otherwise it returns one string per
     * selected adapter item, formatting the "Asset Tag" template with the description as the first
     * argument and the tag as the second.
     */
    private String[] getPrintTexts(PrinterLanguage printerLanguage) {
        if (printerLanguage == null) {
            Logger.w(TAG, "printerLanguage is null");
            return null;
        } else if (printerLanguage != PrinterLanguage.ZPL) {
            Logger.w(TAG, "printerLanguage is not ZPL");
            return null;
        }

        String[] printTexts = null;
        SummaryListAdapter adapter = (SummaryListAdapter) assetListView
                .getAdapter();
        ArrayList<Asset> list = adapter.getSelectedItems();
        printTexts = new String[list.size()];
        for (int i = 0; i < printTexts.length; i++) {
            Asset item = list.get(i);
            printTexts[i] = String
                    .format(DBHandler.getInstance().getPrintTemplateString(
                            "Asset Tag"), item
                            .getAssetDescription(), item.getAssetTag());
        }
        Logger.debug(TAG, "printTexts = " + Arrays.toString(printTexts));
        return printTexts;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Called by the adapter for checkbox states, with positions indexing getItemList() in model
     * order. The map is rebuilt when it is empty or its size differs from selectedAssets: a tag
     * found in selectedAssets takes that entry's checkout flag, and any other tag is marked true.
     * Example: three assets where only tags X (checkout false) and Y (true) are selected give
     * three entries: X false, Y true, the third true.
     */
    @Override
    public HashMap<Integer, Boolean> getItemSelectionMap() {
        ArrayList<Asset> list = getItemList();
        final int contentLeft = R.id.content_left;
        Fragment leftFragment = getFragmentManager().findFragmentById(
                contentLeft);
        if (leftFragment != null) {
            if (leftFragment instanceof CheckOutFragment) {
                selectedAssets = ((CheckOutFragment) leftFragment)
                        .getAssetSelectionMap();
            } else if (leftFragment instanceof CheckInFragment) {
                selectedAssets = ((CheckInFragment) leftFragment)
                        .getAssetSelectionMap();
            }
            getSelectedAssets = true;
        }

        // If selectedAssets has fewer entries than the list, the two sizes never match after a
        // rebuild, so every call rebuilds from the checkout flags.
        if (selectedAssets != null
                && (itemSelectionMap.size() == 0
                || selectedAssets.size() != itemSelectionMap.size())) {
            for (int i = 0; i < list.size(); i++) {
                if (selectedAssets.containsKey(list.get(i).getAssetTag())) {
                    boolean checkedOut = selectedAssets.get(
                            list.get(i).getAssetTag()).checkout;
                    itemSelectionMap.put(i, checkedOut);
                } else {
                    itemSelectionMap.put(i, true);
                }
            }
        }

        return itemSelectionMap;
    }

    /**
     * Becomes true once a left-pane map has been pulled. From then on, the receipt builders pull
     * again on every call instead of reusing the stored map.
     */
    boolean getSelectedAssets = false;

    /**
     * Pulls the left pane's map into selectedAssets when a matching pane exists and returns
     * selectedAssets, possibly null.
     */
    private HashMap<String, AdvancedCheckoutInfo> getSelectedAssets() {
        final int contentLeft = R.id.content_left;
        Fragment leftFragment = getFragmentManager().findFragmentById(
                contentLeft);
        if (leftFragment != null) {
            if (leftFragment instanceof CheckOutFragment) {
                selectedAssets = ((CheckOutFragment) leftFragment)
                        .getAssetSelectionMap();
            } else if (leftFragment instanceof CheckInFragment) {
                selectedAssets = ((CheckInFragment) leftFragment)
                        .getAssetSelectionMap();
            }
            getSelectedAssets = true;
        }
        return selectedAssets;
    }

    /**
     * Writes each position's checked state into the checkout flag of the entry for that position's
     * tag, changing the returned map's entries in place. Every key of itemSelectionMap must be a
     * valid index into getItemList(), or list.get throws.
     */
    public HashMap<String, AdvancedCheckoutInfo> getAssetSelectionMap() {
        ArrayList<Asset> list = getItemList();

        HashMap<String, AdvancedCheckoutInfo> selectionMap = getSelectedAssets();

        if (itemSelectionMap != null && selectionMap != null) {
            for (Map.Entry<Integer, Boolean> entry : itemSelectionMap.entrySet()) {
                // Positions whose tag has no entry in the selection map are skipped.
                AdvancedCheckoutInfo advnacedInfo = selectionMap.get(list.get(
                        entry.getKey()).getAssetTag());
                if (advnacedInfo != null) {
                    advnacedInfo.checkout = entry.getValue();
                }
            }
        }
        return selectionMap;
    }

    @Override
    public ArrayList<Asset> getItemList() {
        return Model.getInstance().getAssetList();
    }

    @Override
    public boolean isAssetHidden() {
        // True for YES and ASK, false only when the parameter locks the signature off.
        return signature == SigStat.YES || signature == SigStat.ASK;
    }

    enum SigStat {
        YES, NO, ASK
    }

    /**
     * Bus handlers for this fragment; they touch its fields directly, so they rely on the
     * registration window set by onCreate and onDestroy.
     */
    private class EventBus {
        @Subscribe
        public void onAssetListClearEvent(AssetListClearEvent event) {
            // Clearing the positions makes the next getItemSelectionMap call rebuild them from
            // selectedAssets.
            if (itemSelectionMap != null) {
                itemSelectionMap.clear();
            }
        }

        @Subscribe
        public void onSignedEvent(SignatureEvent event) {
            // Same launch as HandleSignature, driven by a SignatureEvent on the bus; the flag is
            // cleared whether or not the screen opened.
            if (showSig) {
                Intent signIntent = new Intent(getActivity(),
                        SignatureActivity.class);
                signIntent.putExtra("framentId", 3);
                signIntent.putExtra("SelectedPosition",
                        drawerPosition);
                startActivityForResult(signIntent, Constants.REQCODE_SIGNATURE);

            }
            showSig = false;
        }

        @Subscribe
        public void onAssetSaved(AssetSavedEvent event) {
            // Only events with checkoutType 1, such as the one navigateBack posts, rebuild the
            // list.
            if (event.checkoutType == 1) {
                init();
            }
        }
    }

    /**
     * Converts an adapter position into the reversed summaryList index. Example: with 4 assets,
     * position 0 maps to index 3. Because summaryList shares Asset references with the model, the
     * selection also changes the model's Asset.
     */
    @Override
    public void onItemCheckedItemChanged(int position, boolean isChecked) {
        // position indexes getItemList(); summaryList is its reversed copy.
        summaryList.get(summaryList.size() - 1 - position).setSelected(isChecked);
        updateCommitButton();
    }

    /**
     * Enabled as soon as any entry's checkout flag is true, after getAssetSelectionMap has copied
     * the checkbox states in. A map with every flag false disables the button even when assets are
     * listed. With no map at all, any non-empty summary list enables it.
     */
    private void updateCommitButton() {
        boolean visible = false;
        HashMap<String, AdvancedCheckoutInfo> map = getAssetSelectionMap();
        if (map != null) {
            for (Map.Entry<String, AdvancedCheckoutInfo> entry : map
                    .entrySet()) {
                if (entry.getValue().checkout) {
                    visible = true;
                    break;
                }
            }
        } else if (summaryList != null && summaryList.size() > 0) {
            visible = true;
        }
        if (visible) {
            commit_button.setEnabled(true);
        } else {
            commit_button.setEnabled(false);
        }
    }

    private boolean checkUploadAndFullSyncPrompt() {
        // True if either the "uploadPrompt" or the "fullSyncPrompt" preference is set; both
        // default to false.
        return AppPreferences.getInstance().getBooleanSharedPreference(
                "uploadPrompt", false)
                || AppPreferences.getInstance().getBooleanSharedPreference(
                "fullSyncPrompt", false);
    }

    //check out specific function for signature
    private void checkOutAsset() {
        // "yes" always requires a signature, "ask" requires one only when the checkbox is checked,
        // and any other value commits immediately. With a signature, the commit waits for
        // onActivityResult.
        String sigCheckStr = Model.getInstance().getParams()
                .getRequireSignature().toLowerCase();
        showSig = false;
        if (sigCheckStr.toLowerCase().equals("yes")) {
            showSig = true;
        } else if (sigCheckStr.toLowerCase().equals("ask")) {
            if (signature_checkbox.isChecked()) {
                showSig = true;
            }
        }
        if (!showSig) {
            performCheckout();
        } else {
            HandleSignature();
        }
    }

    /**
     * Commits every selected asset, each in its own DBHelper transaction. A failure shows a dialog
     * and moves on to the next asset. Afterwards it clears the signed flag, posts AssetSavedEvent,
     * and either finishes the flow or stamps the signature onto the recorded guids.
     */
    private void performCheckout() {

        // One transaction date is shared by every trans row written in this commit.
        String date = DBHandler.getInstance().getTransactionDate();
        // The local name hides the static field, but it refers to the same map that
        // getAssetSelectionMap returns after syncing the checkbox states.
        HashMap<String, AdvancedCheckoutInfo> selectedAssets = getAssetSelectionMap();
        int maxTransactionId = 0;
        if (selectedAssets != null) {

            for (Map.Entry<String, AdvancedCheckoutInfo> assetEntry : getAssetSelectionMap()
                    .entrySet()) {
                if (!assetEntry.getValue().checkout) {
                    continue;
                }
                Asset asset = DBHandler.getInstance().getAssetByTag(
                        assetEntry.getKey());
                AdvancedCheckoutInfo assetAdvanceInfo = assetEntry.getValue();
                String assetTag = asset.getAssetTag();
                ArrayList<String> allChildTags = new ArrayList<String>();
                Boolean transcationAsWhole = asset.getTransactAsWhole()
                        .equals("T") ? true : false;


                //get max transaction id to be shared among all updates and transactions
                maxTransactionId = DBHandler.getInstance().getMaxId(
                        AssetEditHistory.TABLE_NAME,
                        AssetEditHistory.TRANSACRTION_ID);
                int transactionId = maxTransactionId + 1;

                DBHelper helper = new DBHelper();
                DBHandler dbHandler = DBHandler.getInstance();
                boolean success = false;
                Logger.d(TAG, "Checkout Asset");

                // Each failed step throws SQLTransactionRollbackException, which skips
                // setTransactionSuccessful. endTransaction and the flag reset run in finally on
                // every path, including when a different exception propagates.
                try {
                    helper.setMultipleTransaction(true);
                    helper.beginTransaction();

                    // Traverse the whole tree upwards from the selected
                    // asset, update the parent, create edit history and trans table.
                    int parentID = asset.getParentId();
                    Asset parentAsset = DBHandler.getInstance().getAsset(parentID);
                    while (parentAsset != null) {
                        if (!selectedAssets.containsKey(parentAsset.getAssetTag())) {
                            Logger.debug(TAG, "Transact as whole="
                                    + parentAsset.getTransactAsWhole());

                            success = dbHandler.updateTransactAsWhole(parentID, "F", helper);
                            if (!success) {
                                throw new SQLTransactionRollbackException("Parent asset updated failed");
                            }

                            parentAsset.setTransactAsWhole("F");
                            success = dbHandler.insertAssetEditHistory(
                                    parentAsset, transactionId, helper);

                            if (!success) {
                                throw new SQLTransactionRollbackException("Parent asset history insert failed");
                            }

                            success = dbHandler.insertTransaction(parentAsset, transactionId, Constants.TRANSACTION_TYPE_SAVE_ASSET, helper);
                            if (!success) {
                                throw new SQLTransactionRollbackException("Parent transaction failed");
                            }

                            transactionId++;
                        }
                        parentID = parentAsset.getParentId();
                        parentAsset = DBHandler.getInstance().getAsset(parentID);
                    }

                    // The asset takes its new owner from the selection options; the result of
                    // updateAsset is not checked.
                    asset.setCustomerId(assetAdvanceInfo.customerId);
                    asset.setEmployeeId(assetAdvanceInfo.employeeId);

                    dbHandler.updateAsset(asset, helper);
                    success = insertTransaction(asset, transactionId,
                            Constants.TRANSACTION_TYPE_CHECKOUT_ASSET, helper,
                            assetAdvanceInfo.employeeId,
                            assetAdvanceInfo.customerId, date,
                            assetEntry.getValue());

                    if (!success) {
                        throw new SQLTransactionRollbackException("Checkout transaction insert failed");
                    }

                    // now check if reservation is on
                    if (Model.getInstance().getParams().getReservationOn() == 1) {
                        success = insertAssetAvailability(asset);
                        if (!success) {
                            throw new SQLTransactionRollbackException("Insert to asset availability table failed");
                        }
                    }

                    // now check if asset has children
                    Logger.debug(TAG, "AssetTag: " + assetTag);
                    // Children follow only when the asset's transact-as-whole value is "T". Each
                    // child gets the same owner, the same transaction id and options, a checkout
                    // trans row, and an availability row whatever the reservation setting is.
                    allChildTags = Utils.getAllChildTags(assetTag, allChildTags);
                    if (allChildTags.size() > 0 && transcationAsWhole) {
                        for (int i = 0; i < allChildTags.size(); i++) {
                            Asset childAsset = DBHandler.getInstance()
                                    .getAssetByTag(allChildTags.get(i));

                            childAsset.setCustomerId(assetAdvanceInfo.customerId);
                            childAsset.setEmployeeId(assetAdvanceInfo.employeeId);

                            dbHandler.updateAsset(childAsset, helper);
                            success = insertTransaction(
                                    childAsset,
                                    transactionId,
                                    Constants.TRANSACTION_TYPE_CHECKOUT_ASSET,
                                    helper,
                                    assetAdvanceInfo.employeeId,
                                    assetAdvanceInfo.customerId,
                                    date,
                                    assetEntry.getValue());
                            boolean assetAvailabilitySuccess = insertAssetAvailability(childAsset);
                            if (!success || !assetAvailabilitySuccess) {
                                throw new SQLTransactionRollbackException("Checkout transaction insert failed for child asset");
                            }

                        }
                    }

                    helper.setTransactionSuccessful();

                } catch (SQLTransactionRollbackException e) {
                    Logger.e(TAG, e.getMessage());
                    e.printStackTrace();
                    success = false;
                } finally {
                    helper.endTransaction();
                    helper.setMultipleTransaction(false);
                }

                // The dialog is raised once for each failed asset, through showDelayedDialog, and
                // the loop goes on with the next asset.
                if (!success) {
                    showDelayedDialog(new Runnable() {

                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(
                                    getFragmentManager(),
                                    "Dialog_Check_Out_Failed",
                                    getString("MOBILEASSET_PPC_CHECKOUTASSET_FAIL"));
                        }
                    });
                }
            }
            // Runs whether or not any asset failed, so listeners refresh after every commit
            // attempt.
            Model.getInstance().setSigned(false);
            BusProvider.getBusInstance().post(new AssetSavedEvent());

            // With no signature needed, the sync check runs, then the print dialog (unchecking the
            // print box) or navigateBack. With a signature, this method only stamps the received
            // signatureId onto every guid in the model's list and resets it; onActivityResult then
            // decides between printing and leaving.
            String sigCheckStr = Model.getInstance().getParams()
                    .getRequireSignature().toLowerCase();
            showSig = false;
            if (sigCheckStr.toLowerCase().equals("yes")) {
                showSig = true;
            } else if (sigCheckStr.toLowerCase().equals("ask")) {
                if (signature_checkbox.isChecked()) {
                    showSig = true;
                }
            }
            if (!showSig) {
                checkForUploadAndFullSync();

                if (print_checkbox.isChecked()) {
                    handlePrint();
                    print_checkbox.setChecked(false);
                } else {
                    navigateBack();
                }
            } else {
                if (signatureId != 3456) {
                    int guidListSize = Model.getInstance().getGuidsList()
                            .size();
                    for (int i = 0; i < guidListSize; i++) {
                        Logger.debug(TAG, "guid size=" + guidListSize);
                        Logger.debug(
                                TAG,
                                "guid="
                                        + Model.getInstance().getGuidsList()
                                        .get(i));
                        DBHandler.getInstance().updateTrans(
                                (String) Model.getInstance().getGuidsList().get(i),
                                signatureId);
                    }
                    signatureId = 3456;
                }
            }
        }
    }

    /**
     * Inserts a check-out entry into the trans table, first moving the asset
     * when its location changes and its parent is not already there.
     *
     * @return whether the entries were inserted
     */

    private boolean insertTransaction(Asset asset, int maxTransactionId,
                                      int transactionType, DBHelper helper, int employeeId, int customerId, String date, AdvancedCheckoutInfo assetAdvancedCheckoutInfo) {
        // Worked example: the asset is at "7" and the target is "9". If the parent is at "9",
        // nothing moves and the trans row gets no location. If the parent is at "3", a move row
        // from 7 to 9 is written, and the trans row gets location 9 and other location 9.
        boolean success = false;
        // insert entry in trans table

        Trans trans = new Trans();
        trans.setAssetId(asset.getAssetId());
        trans.setTransDate(date);
        trans.setTransType(transactionType);

        // The options must carry a non-null location, and stored locations must parse as integers,
        // or equals and parseInt throw.
        String toLocation = assetAdvancedCheckoutInfo.locationId;
        if (toLocation.equals(asset.getLocationId())) {
            trans.setLocationId(Integer.parseInt(asset.getLocationId()));
        } else {
            boolean bChangeLocation = true;

            //First check if the parent asset can go this location
            //If yes we should not change the location
            //Else the asset as well as the parent should be moved
            int parentId = asset.getParentId();
            // A parent id of 0 or less means there is no parent to check, so a location change
            // always moves the asset.
            if (parentId > 0) {
                try {
                    Asset parentAsset = DBHandler.getInstance().getAsset(parentId);

                    if (parentAsset != null) {
                        String parentToLocation = parentAsset.getLocationId();
                        if (toLocation.equals(parentToLocation)) {
                            //Parent and child are in same location
                            //Don't change the location of the asset
                            bChangeLocation = false;
                        }
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "Exception while get parrent asset. Parent asset id= " + parentId + " " + ex.getMessage());
                }

            }

            // The previous location must be read before updateLocationInAsset and setLocationId
            // replace it; an asset with no location moves from location 0.
            if (bChangeLocation) {
                // An asset with no location moves from location 0.
                int previousLocation = asset.getLocationId() != null
                        ? Integer.parseInt(asset.getLocationId()) : 0;
                DBHandler.getInstance().updateLocationInAsset(toLocation,
                        asset.getAssetId());
                int otherId = 1;
                asset.setLocationId(toLocation);
                success = DBHandler.getInstance().insertTransactionForMove(
                        asset, maxTransactionId,
                        Constants.TRANSACTION_TYPE_MOVE_ASSET, previousLocation,
                        helper, otherId);
                if (!success) {
                    return success;
                }

                // At this point the asset's location is already the target, so both location
                // fields of the trans row equal the target.
                trans.setOtherLocationId(Integer.parseInt(asset
                        .getLocationId()));
                trans.setLocationId(Integer.parseInt(toLocation));
            }
        }

        trans.setEmployeeId(employeeId);
        trans.setCustomerId(customerId);
        trans.setUserId(DBHandler.getInstance().getUserId());
        trans.setDueDate(assetAdvancedCheckoutInfo.dueDateTime);
        // The guid is stored as the model's current guid for insertAssetAvailability and appended
        // to the guid list for signature stamping.
        String guid = UUID.randomUUID().toString();
        trans.setGuid(guid);
        Model.getInstance().setGuid(guid);
        Model.getInstance().getGuidsList().add(guid);
        trans.setSyncStatus(1);
        trans.setOtherId("" + asset.getAssetId());
        // The reservation id is copied only when it is positive; otherwise the Trans default is
        // kept.
        if (assetAdvancedCheckoutInfo.ReservationId > 0) {
            trans.setReservationId(assetAdvancedCheckoutInfo.ReservationId);
        }

        InsertQuery query = new InsertQuery();
        query.setTableName("trans");
        query.setValuesHash(trans.getDictionary());
        // The method's result is this insert's outcome; the move row's outcome matters only when
        // it fails, and then it returns early.
        success = helper.insertRecord(query);

        // Read back by guid only for the debug log.
        Trans transInfo = DBHandler.getInstance().getTrans(guid);
        Logger.debug(TAG, "trans details = " + (transInfo != null ? transInfo.getDictionary() : null));
        Logger.debug(TAG, "trans success = " + success);


        // Here we need to check if the success is true , else we should log it
        if (!success) {
            Logger.e(TAG, "Transaction: " + trans.getDictionary());
        }
        return success;
    }

    /**
     * Reads the trans row through the model's current guid and, if it exists, inserts an
     * availability record through a DBHelper it creates itself. The record's start date is the
     * current transaction date, its end date is the trans due date, its owner comes from the trans
     * row, and its reason id is 1. With no trans row it inserts nothing and returns false, which
     * makes performCheckout abandon that asset.
     */
    private boolean insertAssetAvailability(Asset asset) {
        boolean success;
        DBHelper helper = new DBHelper();
        AssetAvailability assetAvailable = new AssetAvailability();

        // get minimum asset availability id and decrement it by one to get the
        // next id
        int assetAvailbleId = DBHandler.getInstance().getMinId(
                "asset_availability", "rec_id") - 1;
        String guid = Model.getInstance().getGuid();
        Trans transInfo = DBHandler.getInstance().getTrans(guid);

        assetAvailable.setRecordId(assetAvailbleId);
        assetAvailable.setAssetId(asset.getAssetId());
        assetAvailable.setStartDate(DBHandler.getInstance()
                .getTransactionDate());

        if (transInfo != null) {
            assetAvailable.setEndDate(transInfo.getDueDate());
            assetAvailable.setCustomerId(transInfo.getCustomerId());
            assetAvailable.setEmployeeId(transInfo.getEmployeeId());
            assetAvailable.setNaReasonId(1);

            InsertQuery queryAssetAvalble = new InsertQuery();
            queryAssetAvalble.setTableName("asset_availability");
            queryAssetAvalble.setValuesHash(assetAvailable.getDictionary());
            success = helper.insertRecord(queryAssetAvalble);
        } else {
            success = false;
        }
        return success;
    }

    //Check in specific signature
    private void checkInAsset() {
        // Same signature rule as checkOutAsset: "yes" always, "ask" only when the checkbox is
        // checked, and otherwise commit immediately.
        String sigCheckStr = Model.getInstance().getParams()
                .getRequireSignature().toLowerCase();
        showSig = false;
        if (sigCheckStr.toLowerCase().equals("yes")) {
            showSig = true;
        } else if (sigCheckStr.toLowerCase().equals("ask")) {
            if (signature_checkbox.isChecked()) {
                showSig = true;
            }
        }
        if (!showSig) {
            performCheckIn();
        } else {
            HandleSignature();
        }
    }

    /**
     * Mirrors performCheckout for check-in, with these differences: only the direct parent is
     * examined, and only when its transact-as-whole value is "T" and it is not selected. Trans
     * rows come from checkInInsertTransaction. Availability records of type 1 are deleted for the
     * asset and each cascaded child instead of being added.
     */
    private void performCheckIn() {

        String date = DBHandler.getInstance().getTransactionDate();
        HashMap<String, AdvancedCheckoutInfo> selectedAssets = getAssetSelectionMap();
        int maxTransactionId = 0;
        if (selectedAssets != null) {
            for (Map.Entry<String, AdvancedCheckoutInfo> assetEntry : selectedAssets
                    .entrySet()) {
                if (!assetEntry.getValue().checkout) {
                    continue;
                }
                Asset asset = DBHandler.getInstance().getAssetByTag(
                        assetEntry.getKey());

                int parentId = asset.getParentId();
                String assetTag = asset.getAssetTag();
                ArrayList<String> allChildTags = new ArrayList<String>();
                boolean transcationAsWhole = asset.getTransactAsWhole()
                        .equals("T") ? true : false;

                //get max transaction id to be shared among all updates and transactions
                maxTransactionId = DBHandler.getInstance().getMaxId(
                        AssetEditHistory.TABLE_NAME,
                        AssetEditHistory.TRANSACRTION_ID);
                int transactionId = maxTransactionId + 1;
                boolean success = false;
                DBHelper helper = new DBHelper();
                Logger.d(TAG, "Checkin Asset");

                DBHandler dbHandler = DBHandler.getInstance();

                try {
                    helper.setMultipleTransaction(true);
                    helper.beginTransaction();

                    Asset parentAsset = DBHandler.getInstance().getAsset(
                            parentId);
                    // The three parent writes match check-out, and each consumes one id. Example:
                    // a maximum of 10 gives the parent 11 and the asset 12.
                    if (parentAsset != null
                            && parentAsset.getTransactAsWhole().equals(
                            "T")
                            && !selectedAssets.containsKey(parentAsset
                            .getAssetTag())) {
                        Logger.debug(TAG, "Transact as whole="
                                + parentAsset.getTransactAsWhole());
                        success = dbHandler.updateTransactAsWhole(parentId, "F", helper);
                        if (!success) {
                            throw new SQLTransactionRollbackException("Parent asset updated failed");
                        }

                        parentAsset.setTransactAsWhole("F");
                        success = dbHandler.insertAssetEditHistory(parentAsset, transactionId, helper);

                        if (!success) {
                            throw new SQLTransactionRollbackException("Parent asset edit history insert failed");
                        }

                        success = dbHandler.insertTransaction(parentAsset, transactionId, Constants.TRANSACTION_TYPE_SAVE_ASSET, helper);
                        if (!success) {
                            throw new SQLTransactionRollbackException("Parent transaction failed");
                        }

                        transactionId++;
                    }

                    success = checkInInsertTransaction(asset, transactionId,
                            Constants.TRANSACTION_TYPE_CHECKIN_ASSET, helper, assetEntry.getValue());
                    if (!success) {
                        throw new SQLTransactionRollbackException("Insert to trans table failed");
                    }

                    // now check if asset has reservations
                    if (DBHandler.getInstance().isAssetAvailable(
                            asset.getAssetId(), 1)) {
                        DBHandler.getInstance().deleteAssetAvailability(
                                asset.getAssetId(), 1);
                    }

                    // now check if asset has children
                    allChildTags = Utils.getAllChildTags(assetTag, allChildTags);
                    // Children follow only when the asset's transact-as-whole value is "T", and
                    // each uses the same transaction id and options as the asset.
                    if (allChildTags.size() > 0 && transcationAsWhole) {
                        for (int i = 0; i < allChildTags.size(); i++) {
                            Asset childAsset = DBHandler.getInstance()
                                    .getAssetByTag(allChildTags.get(i));

                            success = checkInInsertTransaction(childAsset,
                                    transactionId, Constants.TRANSACTION_TYPE_CHECKIN_ASSET, helper, assetEntry.getValue());
                            if (!success) {
                                throw new SQLTransactionRollbackException("Transaction insert failed for child asset");
                            }

                            // now check if asset has reservations
                            if (DBHandler.getInstance().isAssetAvailable(
                                    childAsset.getAssetId(), 1)) {
                                DBHandler.getInstance()
                                        .deleteAssetAvailability(
                                                childAsset.getAssetId(), 1);
                            }

                        }
                    }

                    helper.setTransactionSuccessful();
                } catch (SQLTransactionRollbackException e) {
                    Logger.e(TAG, e.getMessage());
                    e.printStackTrace();
                    success = false;
                } finally {
                    helper.endTransaction();
                    helper.setMultipleTransaction(false);
                }

                if (!success) {
                    showDelayedDialog(new Runnable() {

                        @Override
                        public void run() {
                            Utils.showOkAlertDialog(
                                    getFragmentManager(),
                                    DIALOG_CHECKIN_FAILED,
                                    getString("MOBILEASSET_PPC_CHECKINASSET_FAIL"));
                        }
                    });

                }
            }

            String sigCheckStr = Model.getInstance().getParams()
                    .getRequireSignature().toLowerCase();
            showSig = false;
            if (sigCheckStr.toLowerCase().equals("yes")) {
                showSig = true;
            } else if (sigCheckStr.toLowerCase().equals("ask")) {
                if (signature_checkbox.isChecked()) {
                    showSig = true;
                }
            }
            // The signed flag is cleared and the event posted whether or not any asset failed, as
            // in check-out.
            Model.getInstance().setSigned(false);
            BusProvider.getBusInstance().post(new AssetSavedEvent());

            // As in check-out, without a signature this method prints or leaves itself; with one,
            // it only stamps the guids and leaves the next step to onActivityResult.
            if (!showSig) {
                checkForUploadAndFullSync();

                if (print_checkbox.isChecked()) {
                    handlePrint();
                    print_checkbox.setChecked(false);
                } else {
                    navigateBack();
                }
            } else {
                if (signatureId != 3456) {
                    int guidListSize = Model.getInstance().getGuidsList()
                            .size();
                    for (int i = 0; i < guidListSize; i++) {
                        Logger.debug(TAG, "guid size=" + guidListSize);
                        Logger.debug(
                                TAG,
                                "guid="
                                        + Model.getInstance().getGuidsList()
                                        .get(i));
                        DBHandler.getInstance().updateTrans(
                                (String) Model.getInstance().getGuidsList().get(i),
                                signatureId);
                    }
                    signatureId = 3456;
                }
            }
        }
    }

    /**
     * Unlike check-out, it reads a fresh transaction date for each row and sets no employee,
     * customer, due date or reservation. It also only appends the guid to the model's list without
     * making it the current guid.
     */
    private boolean checkInInsertTransaction(Asset asset, int maxTransactionId,
                                             int transactionType, DBHelper helper, AdvancedCheckoutInfo advancedInfo) {
        boolean success = false;
        String date = DBHandler.getInstance().getTransactionDate();
        // insert entry in trans table

        Trans trans = new Trans();
        trans.setAssetId(asset.getAssetId());
        trans.setTransDate(date);
        trans.setTransType(transactionType);

        // The target location is found in two steps: the options' site name is turned into a
        // site_id from the "sites" table, and that id plus the options' location give the location
        // id.
        String siteId = DBHandler.getInstance().getDisplayValue("sites", "site_name", advancedInfo.siteId, "site_id");
        String toLocation = DBHandler.getInstance().getLocationId(siteId, advancedInfo.locationId);

        // There is no parent check here: any difference from the stored location moves the asset,
        // writes a move row, and sets both location fields to the target.
        if (toLocation.equals(asset.getLocationId())) {
            trans.setLocationId(Integer.parseInt(asset.getLocationId()));
        } else {
            int previousLocation = asset.getLocationId() != null
                    ? Integer.parseInt(asset.getLocationId()) : 0;
            DBHandler.getInstance().updateLocationInAsset(toLocation,
                    asset.getAssetId());
            int otherId = 1;
            asset.setLocationId(toLocation);
            success = DBHandler.getInstance().insertTransactionForMove(
                    asset, maxTransactionId,
                    Constants.TRANSACTION_TYPE_MOVE_ASSET, previousLocation,
                    helper, otherId);
            if (!success) {
                return success;
            }

            trans.setOtherLocationId(Integer.parseInt(asset
                    .getLocationId()));
            trans.setLocationId(Integer.parseInt(toLocation));
        }

        trans.setUserId(DBHandler.getInstance().getUserId());

        String guid = UUID.randomUUID().toString();
        trans.setGuid(guid);
        Logger.debug(TAG, "guid=" + guid);
        Model.getInstance().getGuidsList().add(guid);
        trans.setSyncStatus(1);
        trans.setOtherId("" + asset.getAssetId());

        InsertQuery query = new InsertQuery();
        query.setTableName("trans");
        query.setValuesHash(trans.getDictionary());
        // The method's result is the insert's outcome; the read-back by guid below only feeds the
        // debug log.
        success = helper.insertRecord(query);

        Trans transInfo = DBHandler.getInstance().getTrans(guid);
        Log.d(TAG, "trans details = " + (transInfo != null ? transInfo.getDictionary() : null));

        // Here we need to check if the success is true , else we should log it
        if (!success) {
            Logger.e(TAG, "Transaction: " + trans.getDictionary());
        }
        return success;
    }
}
