/*
 * Runs the add/edit asset screen: a ViewPager of tab fragments whose fields are gathered into one
 * shared AssetData and written to the local database. Clicks on the save and summary buttons
 * arrive as bus events on the inner EventBus subscriber. It validates every live tab, collects
 * their data, then either inserts a new asset with its pictures, custom values, history and
 * transaction rows, or compares the edit with a snapshot taken in setData and writes only the
 * changes. Scanner, camera, gallery and print results are routed back to the tab that asked for
 * them, using static tab indices that constructFragments sets in onCreate.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.association.Association;
import com.dorvidex.database.model.association.InsertAssociation;
import com.dorvidex.database.model.query.DeleteQuery;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.database.model.query.SelectQuery;
import com.dorvidex.database.model.query.UpdateQuery;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.WaspApplication;
import com.peltevio.mobileasset.adapter.SectionsPagerAdapter;
import com.peltevio.mobileasset.app.FragHolderActivity;
import com.peltevio.mobileasset.callback.OnSummarySaveClickListener;
import com.peltevio.mobileasset.eventbus.AssetSavedEvent;
import com.peltevio.mobileasset.eventbus.AssetTypeChangeEventBus;
import com.peltevio.mobileasset.eventbus.AssetUpdateCompleteEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.CameraGalleryInvokeEvent;
import com.peltevio.mobileasset.eventbus.DirtyEvent;
import com.peltevio.mobileasset.eventbus.DiscardChangesEvent;
import com.peltevio.mobileasset.eventbus.PrintProgressEvent;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.eventbus.SummarySaveClickEvent;
import com.peltevio.mobileasset.eventbus.VirtualKeyboardEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.AssetPicture;
import com.peltevio.mobileasset.model.CustomField;
import com.peltevio.mobileasset.model.CustomFieldSetting;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.DcfValue;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.print.SimplePrinterListener;
import com.peltevio.mobileasset.print.ZebraPrintHandler;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;
import com.peltevio.mobileasset.view.PagerSlidingTabStrip;
import com.peltevio.mobileasset.view.PinView;

import java.sql.SQLTransactionRollbackException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Every tab is handed this fragment as its AssetUpdaterCompliant, in both onCreate and
 * onCreateView. Through it the tabs reach the shared asset data, the operation mode, the button
 * labels and the view-state map.
 */
public class AddAssetFragment extends BaseFragment
        implements ViewStateManagerStore, PagerCompliant, OnClearData, KeyboardDetectorLayout.OnScanClickListener , AssetUpdaterCompliant{
    private static final String TAG = "AddAssetFragment";

    /**
     * These static tab positions are rewritten by constructFragments from the linking flag and are
     * shared by every instance of this class. With linking on, picture/custom/type are 2/3/4; with
     * it off they are 1/2/3.
     */
    private static int TAB_INDEX_PICTURE = 2;
    private static int TAB_INDEX_CUSTOM = 3;
    private static int TAB_INDEX_TYPE = 4;
    private static final int TAB_INDEX_GENERAL = 0;
    private static final int TAB_INDEX_LINKING = 1;

    /**
     * linkingOn is read from the model params in onCreate. A value of 1 adds the linking tab; 0
     * leaves out both its fragment and its title.
     */
    private View rootView;
    private int linkingOn;

    private SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    /**
     * Position of the last selected tab. The page listener updates it only after validating the
     * tab being left, so during that validation it still holds the old position.
     */
    int selectedTabPosition;

    /**
     * Only this array's length (five) is used, as the bound of the loops that ask the adapter for
     * live pages. The pages themselves come from fragmentList.
     */
    private AddAssetBaseFragment[] fragments = {new GeneralFragment(), new LinkingFragment(), new PictureFragment(), new CustomFragment(), new AssetTypeFragment()};

    private EventBus eventBus;
    private AssetData assetData;
    private Button saveBtn, summaryBtn;
    private ViewGroup summaryButtonHolder;
    /**
     * Tab fragments in pager order, built by constructFragments; getFragment hands them to the
     * adapter by position.
     */
    private ArrayList<AddAssetBaseFragment> fragmentList = new ArrayList<>();
    /**
     * View state saved per child key by the tabs through setViewStateMap and getViewStateMap.
     * Because the fragment is retained, the map survives configuration changes along with the
     * instance.
     */
    private HashMap<String, HashMap<Integer, String>> childFragmentsDataMap = new HashMap<>();

    private AssetTypeChangeEventBus assetTypeEventBus;
    private LinearLayout keyboardAccessoryLayout;
    private ImageView barcodeImageView;

    /**
     * Scan request waiting for the scanner result. onScanClick fills it, and onActivityResult
     * attaches it to the ScanResultEvent and then clears it.
     */
    private ScanEvent scanEvent;

    /**
     * Both buttons share this listener. onSummarySaveClick tells them apart by view id and reads
     * the action from the view's tag.
     */
    private OnSummarySaveClickListener buttonClickListener = new OnSummarySaveClickListener();

    /**
     * A single helper carries all writes, so the asset, history, transaction and child steps of
     * one save share the transaction begun on it.
     */
    private DBHelper dbHelper = new DBHelper();

    /**
     * Seeded from the largest edit-history transaction id at the start of each save or update,
     * then pre-incremented by insertAssetEditHistory. insertTransaction copies the current value,
     * so each trans row points at the history row inserted just before it.
     */
    private int transactionId;
    private int userId;

    private static final String DLG_SITE_EMPTY = "site_empty_dialog";
    private static final String DLG_PRINT_OPTION = "dlg_summary_print_option";
    private static final String DLG_DISCARD_CHANGE = "dlg_discard_changes";

    /**
     * Mode taken from the fragment arguments. A value of 1 means add; any other value, including 0
     * when the argument is missing, takes the update/print path.
     */
    private int assetOperation;
    /**
     * compareChildList puts this marker on children dropped from the asset, and updateAssetDetails
     * turns it into parent id 0 before writing.
     */
    private static final int REMOVE_PARENT_ID = -1;

    private TextView assetCountTextView;
    private LinearLayout buttonsLayout;

    /**
     * Actions derived from assetOperation and stored as view tags. On the save button, 1 inserts
     * and 2 updates; on the summary button, 1 opens the summary screen and 2 offers printing.
     */
    private int assetAction;
    private String assetActionString;
    private int assetDetailAction;
    private String assetDetailActionString;

    /**
     * Last discard request received. Its okRunnableTask is posted only when the user confirms the
     * discard dialog.
     */
    private DiscardChangesEvent discardChangesEvent;

    /**
     * Database snapshot of the asset being edited, loaded in setData. updateAssetDetails compares
     * the current data against it and needs it to be non-null.
     */
    private AssetData assetDataCopy;
    ZebraPrintHandler zebraPrintHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the tab list, the view-state map, the pending scan and the
        // asset data across rotation.
        setRetainInstance(true);
        eventBus = new EventBus();
        // Must be read before constructFragments, which chooses the tab set and the static indices
        // from it.
        linkingOn = Model.getInstance().getParams().getLinkingOn();
        constructFragments();

        zebraPrintHandler = new ZebraPrintHandler(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired so the bus
        // does not keep posting to a destroyed fragment.
        BusProvider.getBusInstance().register(eventBus);
        BusProvider.getBusInstance().register(zebraPrintHandler);

        // getInt returns 0 for a missing key, and initAssetActionViewData treats 0 like any other
        // non-add operation.
        assetOperation = getArguments().getInt("asset_operation");
        initAssetActionViewData();
        // Each tab calls back into this fragment for the asset data, the operation mode and the
        // button labels.
        for (AddAssetBaseFragment fragment : fragmentList) {
            fragment.setAssetUpdaterCompliant(this);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public String[] getDialogIds()
    {
        // Lists the print-option and discard dialogs, the two ids that handleChoice and
        // handlePositiveAction act on.
        String[] dialogIds = {DLG_PRINT_OPTION, DLG_DISCARD_CHANGE};
        return dialogIds;
    }

    /**
     * Labels come from string keys. For example, asset_operation 1 gives the save and summary
     * labels with action 1 on both buttons, while 2 gives the update and print labels with action
     * 2.
     */
    private void initAssetActionViewData()
    {
        if(assetOperation == 1) {
            assetAction = 1;
            assetDetailAction = 1;
            assetActionString = getString("SAVE_BUTTON");
            assetDetailActionString = getString("SUMMARY_BUTTON");
        }
        else {
            assetAction = 2;
            assetDetailAction = 2;
            assetActionString = getString("UPDATE_BUTTON");
            assetDetailActionString = getString("PRINT_BUTTON");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(TAG, "onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_add_asset, container, false);
        // Repeated here as well as in onCreate, so the tabs point at this instance again whenever
        // the view is rebuilt.
        for (AddAssetBaseFragment fragment : fragmentList) {
            fragment.setAssetUpdaterCompliant(this);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // In update mode the reset entry is removed from the menu.
        if(assetOperation == 2)
        {
            menu.removeItem(R.id.reset_menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built around this fragment, which implements PagerCompliant through
        // getFragment, getPageTitles and getPagerFragmentManager.
        sectionsPagerAdapter = new SectionsPagerAdapter(this);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);

        buttonsLayout = (LinearLayout) view.findViewById(R.id.summary_save_layout);

        summaryButtonHolder = (ViewGroup)buttonsLayout.findViewById(R.id.summary_btn_holder_layout);
        // On tablets in add mode the summary holder is hidden and the button row is forced
        // visible. summaryBtn then stays unassigned, which is why later code checks the holder's
        // visibility before touching it.
        if(getResources().getBoolean(R.bool.isTablet))
        {
            if(assetOperation == 1)
            {
                summaryButtonHolder.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
            }

        }
        FocusChangeListener listener = new FocusChangeListener();
        if(summaryButtonHolder.getVisibility() == View.VISIBLE) {
            summaryBtn = (Button) buttonsLayout.findViewById(R.id.summary_button);
            summaryBtn.setText(getString("SUMMARY_BUTTON"));
            summaryBtn.setText(assetDetailActionString);
            // onSummarySaveClick reads this tag back to choose between opening the summary and
            // offering printing.
            summaryBtn.setTag(R.id.view_action, assetDetailAction);

            // While a print is running the print button starts disabled; printEnablingTask turns
            // it back on.
            if(assetDetailAction == 2) {
                if (Model.getInstance().isPrintingInProgress()) {
                    summaryBtn.setEnabled(false);
                } else
                    summaryBtn.setEnabled(true);
            }
            summaryBtn.setOnClickListener(buttonClickListener);
            summaryBtn.setOnFocusChangeListener(listener);
        }
        assetCountTextView = (TextView) buttonsLayout.findViewById(R.id.asset_count_textVuiew);

        saveBtn = (Button) buttonsLayout.findViewById(R.id.save_button);
        saveBtn.setText(assetActionString);
        saveBtn.setTag(R.id.view_action, assetAction);

        saveBtn.setOnClickListener(buttonClickListener);
        saveBtn.setOnFocusChangeListener(listener);

        keyboardAccessoryLayout = (LinearLayout) view.findViewById(R.id.keyboard_accessory_layout);

        ImageView previousImageView = (ImageView) view.findViewById(R.id.previous_imageView);
        ImageView nextImageView = (ImageView) view.findViewById(R.id.next_imageView);
        barcodeImageView = (ImageView) view.findViewById(R.id.barcode_imageView);


        // Called after assetCountTextView has been looked up, so the count can appear on the first
        // layout.
        setButtonVisibility(getActivity().getResources().getConfiguration().orientation);

        // Converts 4dp to pixels for the current screen density.
        int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        tabs.setIndicatorColorResource(R.color.yellow);
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Validates the tab being left. selectedTabPosition still holds the old position
                // here and is only updated two lines below, so the order of these lines matters.
                validateTab(selectedTabPosition);
                Utils.closeSoftKeyboard(getActivity(), tabs.getWindowToken());
                selectedTabPosition = position;
            }
        });
    }



    /**
     * Web request identifiers this fragment listens for; onWebRequestComplete forwards all three
     * to the picture tab.
     */
    @Override
    public String[] getRequestNames() {
        return new String[]{"get_picture_request", "test_connection_token", "LoginToDatabase"};
    }

    @Override
    public void onWebRequestComplete(BaseResponse response) {
        String identifier = response.getIdentifier();
        if ("get_picture_request".equals(identifier)
                || "test_connection_token".equals(identifier)
                || "LoginToDatabase".equals(identifier)) {
            // Uses the instance from fragmentList rather than the adapter's live page. The index
            // TAB_INDEX_PICTURE has already been adjusted for the linking flag.
            PictureFragment pictureFragment = (PictureFragment) fragmentList.get(TAB_INDEX_PICTURE);
            pictureFragment.onWebRequestComplete(response);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "On Orientation change");
        // Re-applies the button-row rule for the new orientation.
        setButtonVisibility(newConfig.orientation);
    }



    /**
     * Landscape hides the whole save/summary row. Portrait shows it, plus the size of the model's
     * asset list as the count (a list of 3 assets shows "3"); a null or empty list hides the
     * count.
     */
    private void setButtonVisibility(int orientation)
    {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            buttonsLayout.setVisibility(View.GONE);
        else
        {
            buttonsLayout.setVisibility(View.VISIBLE);
            if (!(Model.getInstance().getAssetList() == null || Model.getInstance().getAssetList().size() <= 0))
            {
                if (assetCountTextView != null)
                {
                    assetCountTextView.setText("" + Model.getInstance().getAssetList().size());
                    assetCountTextView.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                if (assetCountTextView != null)
                {
                    assetCountTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each live page writes its fields into the shared assetData. Pages the adapter has not
     * created are skipped, so their parts keep whatever assetData already holds. The argument is
     * ignored, and assetData itself is returned.
     */
    @Override
    public Object getFragmentData(Object data) {
        for (int i = 0; i < fragments.length; i++) {
            BaseFragment baseFragment = (BaseFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, i);
            Logger.debug(TAG, "baseFragment: " + baseFragment);
            if (baseFragment != null) {
                baseFragment.getFragmentData(assetData);
            }
        }
        return assetData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBusInstance().unregister(eventBus);
        BusProvider.getBusInstance().unregister(zebraPrintHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(TAG, "onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // The print handler gets the first chance at every result; a request it consumes goes no
        // further.
        boolean consumed = zebraPrintHandler != null
                && zebraPrintHandler.onActivityResult(requestCode, resultCode, data);

        if (consumed) {
            return;
        }

        // For a scanner result, the event names the tab now shown as its initiator and carries the
        // field ids saved by onScanClick. scanEvent is then cleared so a later result cannot reuse
        // it.
        if (Constants.REQCODE_ZBAR_SCANNER == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String scanResult = data.getStringExtra("SCAN_RESULT"); Logger.debug(TAG,
                        "scan result: " + scanResult);
                ScanResultEvent event = new ScanResultEvent();
                event.initiator = ((BaseFragment)sectionsPagerAdapter.getActiveFragment(viewPager.getId(), selectedTabPosition)).getFragmentId();
                event.result = scanResult;
                event.scanEvent = scanEvent;
                BusProvider.getBusInstance().post(event);
                scanEvent = null;
            }

        } else if ((1 == requestCode || 2 == requestCode) && null != data) {
            // Codes 1 and 2 match the gallery and camera requests started in onCameraInvoke. Only
            // successful results that carry data reach the picture tab.
            if (Activity.RESULT_OK == resultCode) {
                PictureFragment pictureFragment = (PictureFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, TAB_INDEX_PICTURE);
                pictureFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 10) {
            // Codes 10 and 11 go to the general and asset-type tabs whatever the result code.
            GeneralFragment generalFragment = (GeneralFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, TAB_INDEX_GENERAL);
            generalFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 11) {
            AssetTypeFragment assetTypeFragment = (AssetTypeFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, TAB_INDEX_TYPE);
            assetTypeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getFragmentId() {
        return TAG;
    }

    /**
     * Returns the id of the live page at the selected position; this assumes the adapter has
     * created that page.
     */
    public String getChildFragmentId()
    {
        BaseFragment fragment = (BaseFragment) sectionsPagerAdapter.getActiveFragment(viewPager.getId(), selectedTabPosition);
        return fragment.getFragmentId();
    }

    @Override
    public void handlePositiveAction(String dialogId, DialogInterface dialogInterface) {
        // Confirming the discard clears the dirty flag and the session data before running the
        // requester's follow-up task on the handler.
        if (DLG_DISCARD_CHANGE.equals(dialogId) && discardChangesEvent != null) {
            Model.getInstance().setDirty(false);
            clearData(-1);
            getHandler().post(discardChangesEvent.okRunnableTask);
        }
        super.handlePositiveAction(dialogId, dialogInterface);
    }

    @Override
    public void handleChoice(String dialogId, int choiceId, DialogInterface dialogInterface) {
        // Choice index 0 of the print options makes chooseOne true and any other index false. The
        // dialog is dismissed before printing starts.
        if(DLG_PRINT_OPTION.equals(dialogId)) {
            boolean chooseOne = choiceId == 0 ? true : false;
            dialogInterface.dismiss();
            printLabels(chooseOne);
        }
        super.handleChoice(dialogId, choiceId, dialogInterface);
    }

    /**
     * Locks the print button and announces the print through the model flag and a
     * PrintProgressEvent, then sends the current asset as a one-item list to the print handler.
     */
    private void printLabels(boolean chooseOne)
    {
        Logger.debug(TAG, "Disabling summary button");
        summaryBtn.setEnabled(false);
        Model.getInstance().setPrintingInProgress(true);
        PrintProgressEvent event = new PrintProgressEvent();
        event.printInProgress = true;
        BusProvider.getBusInstance().post(event);
        // Removing the callback before posting again means a second print restarts the 5-second
        // window instead of stacking several re-enables.
        getHandler().removeCallbacks(printEnablingTask);
        getHandler().postDelayed(printEnablingTask, 5000);

        // The general tab is asked for its data before assetData's asset is read for the label.
        GeneralFragment generalFragment = (GeneralFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, TAB_INDEX_GENERAL);
        generalFragment.getFragmentData(null);

        ArrayList<Asset> assetList = new ArrayList<>();
        assetList.add(assetData.getAsset());
        // Errors and cancellations both funnel into onPrintingCompleted; the button is re-enabled
        // by printEnablingTask.
        zebraPrintHandler.setPrinterListener(new SimplePrinterListener(){
            @Override
            public void onPrintingCompleted() {
            }

            @Override
            public void onError(int status) {
                onPrintingCompleted();
            }

            @Override
            public void onCancelled() {
                onPrintingCompleted();
            }
        });
        zebraPrintHandler.printLabels(assetList, chooseOne);
    }

    /**
     * Runs full validation (mode 2) on every live page in order; the first failure switches to
     * that tab, unless it is already shown, and returns false. Example: the general tab is valid
     * and the picture tab invalid while general is selected, so the pager moves to the picture
     * tab.
     */
    private boolean validateTabs() {
        boolean typeTabValidated = false;
        boolean valid = true;
        int aliveFragmentPosition = -1;
        Logger.debug(TAG, "valid: " + valid);
        for (int i = 0; i < fragments.length; i++) {
            AddAssetBaseFragment addAssetBaseFragment = (AddAssetBaseFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, i);
            Logger.debug(TAG, "addAssetBaseFragment: " + addAssetBaseFragment);
            if (addAssetBaseFragment != null) {
                // Whether the type tab was live decides if its rules must be checked separately
                // after the loop.
                if(i== TAB_INDEX_TYPE) {
                    typeTabValidated = true;
                }
                valid = addAssetBaseFragment.validateScreen(2);
                Logger.debug(TAG, "for, valid: " + valid);
                if (!valid) {
                    if(i != selectedTabPosition) {
                        moveTab(i);
                    }
                    return false;
                }
                // Records that at least one page was live. With none, the fallback below is
                // skipped and valid stays true.
                aliveFragmentPosition = i;
            }
        }
        Logger.debug(TAG, "typeTabValidated: " + typeTabValidated);
        Logger.debug(TAG, "aliveFragmentPosition: " + aliveFragmentPosition);
        // The type tab was never created, so its fields are validated against the asset directly
        if(!typeTabValidated && aliveFragmentPosition != -1)
        {
            // The selected tab's fragment runs the type tab's validators, built directly from the
            // asset. On failure the pager switches to the type tab.
            AddAssetBaseFragment addAssetBaseFragment = fragmentList.get(selectedTabPosition);
            valid = addAssetBaseFragment.validateFields(AssetTypeFragment.constructValidatorCompliants(getActivity(), assetData.getAsset()));
            if(!valid)
            {
                if(selectedTabPosition != TAB_INDEX_TYPE)
                {
                    moveTab(TAB_INDEX_TYPE);
                }

            }
        }
        return valid;
    }

    private void saveAssetDetails() {
        Logger.debug(TAG, "assetData: " + assetData);
        Logger.debug(TAG, "staticFields: " + assetData.getStaticCustomFields());
        Logger.debug(TAG, "dynamicFields: " + assetData.getDynamicCustomFields());
        Logger.debug(TAG, "childAssets: " + assetData.getChildAssets());
        Logger.debug(TAG, "asset: " + assetData.getAsset());
        // The custom field rules are checked again on the collected data; a failure has already
        // moved the pager to the custom tab.
        if (!validateAsset(assetData)) {
            return;
        }
        Asset asset = assetData.getAsset();
        ArrayList<AssetPicture> assetPictures = null;
        // Local ids count down from -1: the first save uses -1 and stores -2, and the next uses
        // -2. The preference is advanced before the insert, so a failed save still uses up its id.
        int assetId = AppPreferences.getInstance().getIntSharedPreferences("asset_id",  -1);
        asset.setAssetId(assetId);
        Logger.debug(TAG, "assetId: " + assetId);
        AppPreferences.getInstance().setIntSharedPreferences("asset_id",  assetId - 1);
        assetPictures = assetData.getAssetPictures();
        // hasPicture is 1 when at least one picture is attached and 0 for a null or empty list.
        if (assetPictures == null || assetPictures.size() == 0) {
            asset.setHasPicture(0);
        } else {
            asset.setHasPicture(1);
        }
        String dateValue = "";
        ArrayList<CustomField> staticFields = assetData.getStaticCustomFields();
        if (staticFields != null) {
            // Static custom fields are stored as asset columns. Names containing usrdefdate go
            // through formatDateValue first; all others are copied as entered.
            for (CustomField field : staticFields) {
                CustomFieldSetting fieldSetting = field.getCustomFieldSetting();
                if (fieldSetting.getFieldName().contains("usrdefdate")) {
                    dateValue = formatDateValue(field.getValue());
                    asset.setValue(fieldSetting.getFieldName(), dateValue);
                } else {
                    asset.setValue(fieldSetting.getFieldName(), field.getValue());
                }
            }
        }
        // Pictures and dynamic custom values go in as associations on the asset insert, linked
        // through the asset_id field.
        ArrayList<Association> associatedTableList = new ArrayList<>();
        getAssetPictureAssociationList(assetData.getAssetPictures(), associatedTableList);
        getDcfAssociationList(assetData.getDynamicCustomFields(), associatedTableList);
        asset.setGuid(UUID.randomUUID().toString());
        // userId and transactionId must be set before the history and transaction inserts, which
        // read both.
        getUserId();
        transactionId = DBHandler.getInstance().getMaxId(AssetEditHistory.TABLE_NAME, AssetEditHistory.TRANSACRTION_ID);
        Logger.debug(TAG, "transactionId: " + transactionId);

        boolean isSaved = false;
        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setTableName("assets");
        insertQuery.setValuesHash(asset.getDictionary());
        insertQuery.setAssociationList(associatedTableList);
        Logger.d(TAG, "Add Asset");
        // All writes share one transaction. Any failed step throws, the catch skips
        // setTransactionSuccessful, and the finally block ends the transaction and resets the
        // multiple-transaction flag.
        try {
            dbHelper.setMultipleTransaction(true);
            dbHelper.beginTransaction();
            isSaved = dbHelper.insertRecord(insertQuery);
            Logger.d(TAG, "Asset inserted: " + isSaved);
            if (!isSaved) {
                Logger.e(TAG, "AssetDetails: " + asset.getDictionary());
                throw new SQLTransactionRollbackException("Asset insert failed");
            }
            isSaved = insertAssetEditHistory(asset);
            Logger.d(TAG, "Asset history inserted: " + isSaved);
            if (!isSaved) {
                throw new SQLTransactionRollbackException("Asset edit history insert failed");
            }
            isSaved = insertTransaction(asset);
            Logger.d(TAG, "Transaction inserted for add asset: " + isSaved);
            if (!isSaved) {
                throw new SQLTransactionRollbackException("Transaction insert failed for asset");
            }
            // Linked children get this asset as their parent and are updated by tag, then each
            // gets its own history row. With a max history id of 40, the asset's history is 41 and
            // its trans row refers to 41; the first child's history is 42, with trans 42.
            ArrayList<Asset> childAssets = assetData.getChildAssets();
            if (childAssets != null) {
                for (Asset childAsset : childAssets) {
                    childAsset.setParentId(asset.getAssetId());
                    UpdateQuery updateQuery = new UpdateQuery();
                    updateQuery.setTableName("assets");
                    updateQuery.setValuesHash(childAsset.getDictionary());
                    updateQuery.setWhereClause("asset_tag=?");
                    updateQuery.setWhereArgs(new String[]{childAsset.getAssetTag()});
                    isSaved = dbHelper.updateRecords(updateQuery);
                    Logger.d(TAG, "WhereCondition: " + updateQuery.getWhereClause());
                    Logger.d(TAG, "WhereArgs");
                    Utils.logStringArray(TAG, updateQuery.getWhereArgs(), 3);
                    Logger.d(TAG, "Child asset updated: " + isSaved);
                    if (!isSaved) {
                        Logger.e(TAG, "ChildAsset: " + childAsset.getDictionary());
                        throw new SQLTransactionRollbackException("Child asset update failed");
                    }
                    isSaved = insertAssetEditHistory(childAsset);
                    Logger.d(TAG, "Child edit history inserted: " + isSaved);
                    if (!isSaved) {
                        throw new SQLTransactionRollbackException("Child asset edit history insert failed");
                    }
                    // The child takes the parent's asset id just before its transaction row is
                    // written, so that row records the parent's id.
                    childAsset.setAssetId(asset.getAssetId());
                    isSaved = insertTransaction(childAsset);
                    Logger.d(TAG, "Child transaction inserted: " + isSaved);
                    if (!isSaved) {
                        throw new SQLTransactionRollbackException("Child asset transaction insert failed");
                    }
                }
            }
            dbHelper.setTransactionSuccessful();
        } catch (SQLTransactionRollbackException ex) {
            isSaved = false;
            ex.printStackTrace();
            Logger.e(TAG, ex.getMessage());
        } finally {
            dbHelper.endTransaction();
            dbHelper.setMultipleTransaction(false);
        }
        // On success the asset joins the model list, the count refreshes and the screen is reset
        // for the next entry.
        if (isSaved) {
            Logger.d(TAG, getString("message_asset_saved_success"));
            Model.getInstance().getAssetList().add(asset);
            updateSummaryCount();
            Toast.makeText(getActivity(), getString("message_asset_saved_success"), Toast.LENGTH_LONG).show();
            clearScreen();

            // The tab move, focus, dirty reset and sync check run 500 ms later, while the
            // AssetSavedEvent below is posted at once, before them.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveTab(TAB_INDEX_GENERAL);
                    GeneralFragment generalFragment = (GeneralFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, TAB_INDEX_GENERAL);
                    generalFragment.focusPrimaryField();
                    Model.getInstance().setDirty(false);
                    checkForUploadAndFullSync();
                }
            }, 500);
            BusProvider.getBusInstance().post(new AssetSavedEvent());
        } else {
            Logger.e(TAG, getString("message_asset_saved_fail"));
            Toast.makeText(getActivity(), getString("message_asset_saved_fail"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the count and the summary button each time the fragment resumes.
        super.onResume();
        updateSummaryCount();
    }

    private void updateSummaryCount()
    {

        // Applies only with the summary holder visible and the button carrying action 1. The
        // visibility test comes first because summaryBtn is never looked up while the holder is
        // hidden. A non-empty model list shows the count and enables the button; an empty one
        // hides the count and disables it.
        if(summaryButtonHolder.getVisibility() == View.VISIBLE && (int) summaryBtn.getTag(R.id.view_action) == 1) {
            summaryBtn.setOnClickListener(buttonClickListener);
            if (Model.getInstance().getAssetList().size() > 0) {

                if (assetCountTextView != null) {
                    assetCountTextView.setText("" + Model.getInstance().getAssetList().size());
                    assetCountTextView.setVisibility(View.VISIBLE);
                }
                if (summaryBtn != null) {
                    Logger.debug(TAG, "Enabling summary button - 1");
                    summaryBtn.setEnabled(true);
                }

            } else {
                if (assetCountTextView != null) {
                    assetCountTextView.setVisibility(View.GONE);
                }
                if(summaryBtn != null && assetOperation == 1) {
                    summaryBtn.setEnabled(false);
                }

            }
        }
    }

    /**
     * Builds one asset_picture association from each picture's dictionary; a null list adds
     * nothing.
     */
    private void getAssetPictureAssociationList(ArrayList<AssetPicture> assetPictures, ArrayList<Association> associations) {
        if (assetPictures != null) {
            for (int i = 0; i < assetPictures.size(); i++) {
                AssetPicture assetPicture = assetPictures.get(i);
                InsertAssociation association = new InsertAssociation();
                association.setAssociationTableName("asset_picture");
                association.setAssociationTableField("asset_id");
                association.setValueHash(assetPicture.getDictionary());
                associations.add(association);
            }
        }
    }

    /**
     * DCF value ids count down from the table's smallest id. With a minimum of -5, the first field
     * gets -6 and the next -7, so new ids stay below every existing one.
     */
    private void getDcfAssociationList(ArrayList<CustomField> dynamicCustomFields, ArrayList<Association> associations) {
        if (dynamicCustomFields != null) {
            int dcfValueId = DBHandler.getInstance().getMinId("DCF_value", "DCF_value_id");
            for (CustomField field : dynamicCustomFields) {
                InsertAssociation association = new InsertAssociation();
                association.setAssociationTableName("DCF_value");
                association.setAssociationTableField("asset_id");
                DcfValue dcfValue = getDcfValue(field, --dcfValueId);
                association.setValueHash(dcfValue.getDictionary());
                associations.add(association);
                Logger.d(TAG, "AssetDcfValue " + dcfValue.getDictionary());
            }
        }
    }

    /**
     * Uses the same id scheme as getDcfAssociationList, but returns the DcfValue objects so
     * updateAssetDetails can insert them directly.
     */
    private ArrayList<DcfValue> getDcfValueList(ArrayList<CustomField> dynamicCustomFields) {
        ArrayList<DcfValue> dcfValues = new ArrayList<>();
        if (dynamicCustomFields != null) {
            int dcfValueId = DBHandler.getInstance().getMinId("DCF_value", "DCF_value_id");
            for (CustomField field : dynamicCustomFields) {
                InsertAssociation association = new InsertAssociation();
                association.setAssociationTableName("DCF_value");
                association.setAssociationTableField("asset_id");
                DcfValue dcfValue = getDcfValue(field, --dcfValueId);
                dcfValues.add(dcfValue);
            }
        }
        return dcfValues;
    }

    /**
     * Data type 1 stores the raw value through the text setter, 2 through the number setter and 3
     * as a formatted date; any other type leaves the value unset. Record status and sync status
     * are both set to 1.
     */
    private DcfValue getDcfValue(CustomField dynamicCustomField, int dcfValueId) {
        CustomFieldSetting fieldSetting = dynamicCustomField.getCustomFieldSetting();
        DcfValue dcfValue = new DcfValue();
        dcfValue.setDcfValueId(dcfValueId);
        if (fieldSetting.getDataType() == 1) {
            dcfValue.setDcfTextValue(dynamicCustomField.getValue());
        } else if (fieldSetting.getDataType() == 2) {
            dcfValue.setDcfNumberValue(dynamicCustomField.getValue());
        } else if (fieldSetting.getDataType() == 3) {
            String dateValue = formatDateValue(dynamicCustomField.getValue());
            dcfValue.setDcfDateValue(dateValue);
        }
        dcfValue.setDcfId(fieldSetting.getDcfId());
        dcfValue.setRecordStatus(1);
        dcfValue.setSyncStatus(1);
        return dcfValue;
    }

    /**
     * Parses with the device's system date format setting, with '-' replaced by '/' (dd-MM-yyyy
     * becomes dd/MM/yyyy), or with the locale date format when that setting is empty. The result
     * is re-formatted with serverDateFormat. Empty input gives "", and a parse failure gives null.
     */
    private String formatDateValue(String value) {
        if (value == null || TextUtils.isEmpty(value)) {
            return "";
        }
        String storedDateFormat = Settings.System.getString(getActivity()
                .getContentResolver(), Settings.System.DATE_FORMAT);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa");
        Date dateValue = null;
        if (storedDateFormat != null && !storedDateFormat.isEmpty()) {
            SimpleDateFormat storedFormat = new SimpleDateFormat(storedDateFormat.replace("-", "/"));
            try {
                dateValue = storedFormat.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                dateValue = dateFormat.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String formattedDate = null;
        if (dateValue != null) {
            formattedDate = serverDateFormat.format(dateValue);
        }
        Logger.debug(TAG, "DateValue: " + formattedDate);
        return formattedDate;
    }

    /**
     * Static fields are checked before dynamic ones. Either failure moves to the custom tab, so
     * the user sees one message at a time.
     */
    private boolean validateAsset(AssetData data) {
        boolean valid = true;
        Logger.debug(TAG, "valid: " + valid);
        valid = validStaticCustomFields(data.getStaticCustomFields());
        if (!valid) {
            moveTab(TAB_INDEX_CUSTOM);
            return valid;
        }
        valid = validDynamicCustomFields(data.getDynamicCustomFields());
        if (!valid) {
            moveTab(TAB_INDEX_CUSTOM);
            return valid;
        }
        return valid;
    }

    /**
     * When the collected list is null or empty, the model's dynamic field list is rebuilt and
     * checked instead. The first required field with a null or empty value fails, queues one alert
     * that names the field by its field name, and ends the scan.
     */
    private boolean validDynamicCustomFields(ArrayList<CustomField> customFields) {
        boolean valid = true;
        if (customFields == null || customFields.size() == 0) {
            Model.getInstance().constructSpecificDynamicCustomFields();
            customFields = Model.getInstance().getSpecificDynamicCustomFields();
        }
        if (customFields != null) {
            for (CustomField field : customFields) {
                CustomFieldSetting fieldSetting = field.getCustomFieldSetting();
                Logger.debug(TAG, "dynamic: settings required = " + fieldSetting.getRequired());
                if (fieldSetting.getRequired() == 1) {
                    Logger.debug(TAG, "dynamic: custom default value = " + field.getDefaultValue() + ", custom value = " + field.getValue());
                    if (field.getValue() == null || field.getValue().equals("")) {
                        valid = false;
                        final String title = Utils.constuctFieldBlankTitle(getActivity(), fieldSetting.getFieldName());
                        final String message = Utils.constuctFieldBlankMessage(getActivity(), fieldSetting.getFieldName());

                        showDelayedDialog(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showOkAlertDialog(getFragmentManager(), "", message, title);
                            }
                        });
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Same check as for dynamic fields, but over the static fields, and the alert names the field
     * by its label.
     */
    private boolean validStaticCustomFields(ArrayList<CustomField> customFields) {
        boolean valid = true;
        if (customFields == null || customFields.size() == 0) {
            Model.getInstance().constructStaticCustomFields();
            customFields = Model.getInstance().getStaticCustomFields();
        }
        if (customFields != null) {
            for (CustomField field : customFields) {
                CustomFieldSetting fieldSetting = field.getCustomFieldSetting();
                Logger.debug(TAG, "static: settings required = " + fieldSetting.getRequired());
                if (fieldSetting.getRequired() == 1) {
                    Logger.debug(TAG, "static: custom default value = " + field.getDefaultValue() + ", custom value = " + field.getValue());
                    if (field.getValue() == null || field.getValue().equals("")) {
                        valid = false;
                        final String title = Utils.constuctFieldBlankTitle(getActivity(), fieldSetting.getLabel());
                        final String message = Utils.constuctFieldBlankMessage(getActivity(), fieldSetting.getLabel());
                        showDelayedDialog(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showOkAlertDialog(getFragmentManager(), "", message, title);
                            }
                        });
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Starts a fresh AssetData holding an empty Asset, then clears each live page; pages not yet
     * created are skipped.
     */
    @Override
    public void clearScreen() {
        assetData = new AssetData();
        Asset asset = new Asset();
        assetData.setAsset(asset);
        for (int i = 0; i < fragments.length; i++) {
            BaseFragment baseFragment = (BaseFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, i);
            Logger.debug(TAG, "baseFragment: " + baseFragment);
            if (baseFragment != null) {
                baseFragment.clearScreen();
            }
        }
    }

    private void resetValues() {
        Model.getInstance().setAssetTag(null);
        Model.getInstance().getAssetList().clear();
    }

    /**
     * The history row is the asset's dictionary without has_picture, marked for sync.
     */
    private boolean insertAssetEditHistory(Asset asset) {
        AssetEditHistory assetEditHistory = new AssetEditHistory();
        HashMap<String, Object> dictionary = asset.getDictionary();
        dictionary.remove("has_picture");
        assetEditHistory.setDictionary(dictionary);
        // Pre-increment, so the first call after seeding from getMaxId uses max + 1.
        transactionId++;
        assetEditHistory.setTransactionId(transactionId);
        assetEditHistory.setSyncStatus(1);
        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setTableName(AssetEditHistory.TABLE_NAME);
        insertQuery.setValuesHash(assetEditHistory.getDictionary());
        boolean isSaved = dbHelper.insertRecord(insertQuery);
        if (!isSaved) {
            Logger.e(TAG, "AssetEditHistory: " + assetEditHistory.getDictionary());
        }
        return isSaved;
    }

    /**
     * Builds a trans row with a new GUID, the current transaction date and the userId fetched by
     * getUserId.
     */
    private boolean insertTransaction(Asset asset) {
        String transactionDate = DBHandler.getInstance().getTransactionDate();
        Trans transaction = new Trans();
        transaction.setAssetId(asset.getAssetId());
        transaction.setTransType(Constants.TRANSACTION_TYPE_SAVE_ASSET);
        transaction.setUserId(userId);
        transaction.setGuid(UUID.randomUUID().toString());
        transaction.setTransDate(transactionDate);
        transaction.setSyncStatus(1);
        Logger.debug(TAG, "transactionId: " + transactionId);
        // otherId is the current transactionId, which ties this row to the history row inserted
        // just before it.
        transaction.setOtherId("" + transactionId);
        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setTableName("trans");
        insertQuery.setValuesHash(transaction.getDictionary());
        boolean isSaved = dbHelper.insertRecord(insertQuery);
        if (!isSaved) {
            Logger.e(TAG, "Transaction: " + transaction.getDictionary());
        }
        return isSaved;
    }

    private void getUserId() {
        userId = DBHandler.getInstance().getUserId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(TAG, "onSaveInstanceState called");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setViewStateMap(String key, HashMap<Integer, String> map) {
        // A repeated key replaces the earlier map.
        childFragmentsDataMap.put(key, map);
    }

    @Override
    public HashMap<Integer, String> getViewStateMap(String key) {
        // Returns null for a key that was never stored.
        return childFragmentsDataMap.get(key);
    }

    @Override
    public Fragment getFragment(int position) {
        // Positions index into fragmentList, which holds five tabs with linking on and four with
        // it off.
        return fragmentList.get(position);
    }

    /**
     * Title keys come from a resource array and are looked up through getString.
     */
    @Override
    public ArrayList<String> getPageTitles() {
        String[] tabTitles = getResources().getStringArray(R.array.tab_titles);
        ArrayList<String> tabLabels = new ArrayList<String>();
        for (int i = 0; i < tabTitles.length; i++) {
            Logger.debug(TAG, "From key" + getString(tabTitles[i]));
            // With linking off the second title is skipped, keeping the titles aligned with
            // fragmentList.
            if(linkingOn == 0 && i == 1) {
                continue;
            }
            tabLabels.add(getString(tabTitles[i]));
        }
        return tabLabels;
    }

    @Override
    public FragmentManager getPagerFragmentManager() {
        // The child fragment manager nests the pages under this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        return fragmentManager;
    }

    private void moveTab(int position) {
        viewPager.setCurrentItem(position, true);
    }

    /**
     * The switch happens 500 ms later, after the page change now in progress has been handled.
     * validateTab uses this to return to a page that failed.
     */
    private void moveTabWithDelay(final int position) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveTab(position);
            }
        }, 500);
    }

    @Override
    public void clearData(int resultCode) {
        // Ignores the result code; empties the model asset list, blanks the tag and resets the
        // clear-asset-type flag.
        Log.d(TAG, "clear data");
        Model.getInstance().getAssetList().clear();
        Model.getInstance().setAssetTag("");
        Model.getInstance().setClearAssetType(false);
    }

    /**
     * Runs quick validation (mode 1) on the page at selectedTabPosition after calling
     * setTabChanged(true). A failure brings the pager back to that page after 500 ms.
     */
    private void validateTab(int tabPositionToValidate) {
        AddAssetBaseFragment addAssetBaseFragment = (AddAssetBaseFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, selectedTabPosition);
        Logger.debug(TAG, "addAssetBaseFragment: " + addAssetBaseFragment);
        if (addAssetBaseFragment != null) {
            addAssetBaseFragment.setTabChanged(true);
            boolean valid = addAssetBaseFragment.validateScreen(1);
            Logger.debug(TAG, "for, valid: " + valid);
            if (!valid) {
                moveTabWithDelay(selectedTabPosition);
            }
        }
    }

    /**
     * Does nothing when no view has focus. For a PinView or DCFView parent, the
     * compound view's id is recorded, so the result targets the whole field rather than its inner
     * child.
     */
    @Override
    public void onScanClick() {
        Utils.closeSoftKeyboard(getActivity(), barcodeImageView.getWindowToken());

        // A fresh ScanEvent replaces any earlier one, even when no view has focus.
        scanEvent = new ScanEvent();
        View currentView = getActivity().getCurrentFocus();
        if (currentView == null) {
            return;
        }
        ViewParent parentView = currentView.getParent();
        if (parentView != null
                && (parentView instanceof PinView || parentView instanceof DCFView)) {
            int parentId = ((View) parentView).getId();
            Logger.debug(TAG, "parentId: " + parentId);
            scanEvent.fieldId = parentId;
        } else {
            scanEvent.fieldId = currentView.getId();
        }
        // The field's next-down focus id travels with the event and comes back in the
        // ScanResultEvent.
        scanEvent.nextFieldId = currentView.getNextFocusDownId();
        startActivityForResult(new Intent(getActivity(), ZBarScannerActivity.class), Constants.REQCODE_ZBAR_SCANNER);
    }

    /**
     * When the save button gains focus it is clicked. Focus reaching the summary button is passed
     * to the save button, which then clicks through the same rule.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener
    {

        @Override
        public void onFocusChange(View view, boolean b) {
            if(b)
            {
                if(view == saveBtn)
                    saveBtn.performClick();
                else if(view == summaryBtn)
                {
                    saveBtn.requestFocus();
                }
            }
        }
    }

    @Override
    public void setData(Object... data) {
        // data[0] must be an AssetData.
        assetData = (AssetData) data[0];
        // A snapshot is loaded by asset tag only when the tag is non-null; updateAssetDetails
        // relies on this snapshot.
        if(assetData.getAsset().getAssetTag() != null){
            assetDataCopy = Utils.getAssetData(WaspApplication.getApplicatoion(), assetData.getAsset().getAssetTag());
        }
    }

    @Override
    public int getAssetOperation() {
        return assetOperation;
    }

    @Override
    public AssetData getAssetData() {
        return assetData;
    }

    private class EventBus {
        /**
         * On phones the button row hides while the keyboard is showing and returns when it closes.
         * On tablets, or when the fragment is detached, the row is always shown.
         */
        @Subscribe
        public void onKeyboardPopUp(VirtualKeyboardEvent event) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null && !Utils.isTabletDevice(fragmentActivity)) {
                Log.d(TAG, "Add asset fragment - Visible" + event.visible);
                if (event.visible) {
                    buttonsLayout.setVisibility(View.GONE);
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The clicked view's id picks the button, and its tag picks the action set in
         * onViewCreated.
         */
        @Subscribe
        public void onSummarySaveClick(SummarySaveClickEvent event) {
            Log.d(TAG, "Add asset fragment - Visible" + event.view);
            int action = (int)event.view.getTag(R.id.view_action);

            switch (event.view.getId()) {
                case R.id.summary_button:
                    if (action == 1) {
                        Intent intent = new Intent(getActivity(), FragHolderActivity.class);
                        intent.putExtra("framentId", 0);
                        intent.putExtra("summaryType", 1);
                        startActivity(intent);
                    }
                    else if(action == 2)
                    {
                        Utils.showSingleChoiceAlert(getFragmentManager(), DLG_PRINT_OPTION, getString("title_print_option"), getResources().getStringArray(R.array.print_options), 0);
                    }
                    break;
                case R.id.save_button:
                    Logger.debug(TAG, "Save clicked");
                    // Save and update run only after every live tab validates and the tabs' data
                    // has been gathered into assetData.
                    if (validateTabs()) {
                        getFragmentData(null);
                        if(action == 1) {
                            saveAssetDetails();
                        }
                        else if(action == 2)
                        {
                            boolean updated = updateAssetDetails();
                            if(updated)
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AssetUpdateCompleteEvent event = new AssetUpdateCompleteEvent();
                                        event.updateSuccess = true;
                                        BusProvider.getBusInstance().post(event);
                                    }
                                }, 200);
                        }
                    }
                    break;
            }
        }

        /**
         * Type 1 opens the camera with request 2 and type 2 opens the image picker with request 1;
         * onActivityResult routes both codes to the picture tab. Both are started on the activity,
         * not on this fragment.
         */
        @Subscribe
        public void onCameraInvoke(CameraGalleryInvokeEvent event) {
            if (event.type == 1) {
                Intent photoChooseIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                getActivity().startActivityForResult(photoChooseIntent, 2);
            }
            else if(event.type == 2)
            {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                getActivity().startActivityForResult(photoPickerIntent, 1);
            }
        }

        /**
         * A DirtyEvent from any tab marks the model as holding unsaved changes; onDiscardChanges
         * checks that flag.
         */
        @Subscribe
        public void onDirtySet(DirtyEvent event)
        {
            Model.getInstance().setDirty(true);
        }

        /**
         * A clean state clears at once. A dirty state asks first, and the answer comes back in
         * handlePositiveAction.
         */
        @Subscribe
        public void onDiscardChanges(DiscardChangesEvent event) {
            discardChangesEvent = event;
            if (!Model.getInstance().isDirty()) {
                clearData(-1);
            } else {
                Utils.showYesNoAlertDialog(getActivity(),
                        getFragmentManager(),
                        DLG_DISCARD_CHANGE,
                        null,
                        getString("MOBILEASSET_PPC_DISCARD_CHANGE"),
                        3);
            }
        }
    }

    /**
     * Runs 5 seconds after printLabels: it re-enables the summary button, clears the model's
     * printing flag and posts that change.
     */
    private Runnable printEnablingTask = new Runnable() {
        @Override
        public void run() {
            summaryBtn.setEnabled(true);
            Model.getInstance().setPrintingInProgress(false);
            PrintProgressEvent event = new PrintProgressEvent();
            event.printInProgress = false;
            BusProvider.getBusInstance().post(event);
        }
    };

    /**
     * Validates the custom fields, reduces the snapshot's picture and child lists to what changed,
     * and copies the static fields onto the asset. It then writes everything in one transaction
     * and returns true only when every step succeeded.
     */
    private boolean updateAssetDetails() {
        Logger.debug(TAG, "assetData: " + assetData);
        Logger.debug(TAG, "staticFields: " + assetData.getStaticCustomFields());
        Logger.debug(TAG, "dynamicFields: " + assetData.getDynamicCustomFields());
        Logger.debug(TAG, "childAssets: " + assetData.getChildAssets());
        Logger.debug(TAG, "asset: " + assetData.getAsset());
        Logger.debug(TAG, "assetDataCopy: " + assetDataCopy);
        boolean isUpdated = false;
        if (!validateAsset(assetData)) {
            return isUpdated;
        }
        Asset asset = assetData.getAsset();
        ArrayList<AssetPicture> assetPictures = null;
        assetPictures = assetData.getAssetPictures();
        // Needs the snapshot loaded in setData.
        ArrayList<AssetPicture> previousAssetPictures = assetDataCopy.getAssetPictures();
        if (assetPictures == null || assetPictures.size() == 0) {
            asset.setHasPicture(0);
        } else {
            asset.setHasPicture(1);
        }
        // After these calls the snapshot lists hold only changes, and the current lists passed in
        // lose their new entries.
        comparePictures(assetPictures, previousAssetPictures);
        ArrayList<Asset> childList = assetData.getChildAssets();
        ArrayList<Asset> previousChildList = assetDataCopy.getChildAssets();
        compareChildList(childList, previousChildList);
        String dateValue = "";
        ArrayList<CustomField> staticFields = assetData.getStaticCustomFields();
        if (staticFields != null) {
            for (CustomField field : staticFields) {
                CustomFieldSetting fieldSetting = field.getCustomFieldSetting();
                if (fieldSetting.getFieldName().contains("usrdefdate")) {
                    dateValue = formatDateValue(field.getValue());
                    asset.setValue(fieldSetting.getFieldName(), dateValue);
                } else {
                    asset.setValue(fieldSetting.getFieldName(), field.getValue());
                }
            }
        }

        getUserId();
        transactionId = DBHandler.getInstance().getMaxId(AssetEditHistory.TABLE_NAME, AssetEditHistory.TRANSACRTION_ID);
        Logger.debug(TAG, "transactionId: " + transactionId);
        // The row is updated by asset_id, so the asset keeps the id it was loaded with.
        String[] whereArgs = new String[]{"" + asset.getAssetId()};
        UpdateQuery updateQuery = new UpdateQuery();
        updateQuery.setTableName("assets");
        updateQuery.setValuesHash(asset.getDictionary());
        updateQuery.setWhereClause("asset_id=?");
        updateQuery.setWhereArgs(whereArgs);
        Logger.d(TAG, "Edit Asset");
        Logger.d(TAG, "Asset Update WhereCondition: " + "asset_id=?");
        Logger.d(TAG, "Asset Update WhereArgs");
        Utils.logStringArray(TAG, whereArgs, 3);
        try {
            dbHelper.setMultipleTransaction(true);
            dbHelper.beginTransaction();
            isUpdated = dbHelper.updateRecords(updateQuery);
            Logger.d(TAG, "Asset updated: " + isUpdated);
            if (!isUpdated) {
                Logger.e(TAG, "Asset update where condition: " + "asset_id=?");
                Logger.e(TAG, "Asset update where arguments");
                Utils.logStringArray(TAG, whereArgs, 6);
                Logger.e(TAG, "Asset: " + asset.getDictionary());
                throw new SQLTransactionRollbackException("Asset update failed");
            }
            // Each changed picture, with this asset's id set, is inserted when no row has its
            // picture_id and updated otherwise.
            for (AssetPicture assetPicture : previousAssetPictures) {
                boolean success = false;
                SelectQuery selectQuery = new SelectQuery();
                selectQuery.setTableName("asset_picture");
                selectQuery.setSelection("picture_id=?");
                selectQuery.setSelectionArgs(new String[]{assetPicture.getPictureId()+""});
                ArrayList<HashMap<String, Object>> array = dbHelper.selectRecords(selectQuery);
                assetPicture.setAssetId(asset.getAssetId());
                if (array == null || array.size() == 0) {
                    InsertQuery insertQuery = new InsertQuery();
                    insertQuery.setTableName("asset_picture");
                    insertQuery.setValuesHash(assetPicture.getDictionary());
                    success = dbHelper.insertRecord(insertQuery);
                    Logger.d(TAG, "Picture inserted: " + success);
                } else {
                    UpdateQuery pictureUpdateQuery = new UpdateQuery();
                    pictureUpdateQuery.setTableName("asset_picture");
                    pictureUpdateQuery.setValuesHash(assetPicture.getDictionary());
                    pictureUpdateQuery.setWhereClause("picture_id=?");
                    pictureUpdateQuery.setWhereArgs(new String[]{assetPicture.getPictureId()+""});
                    success = dbHelper.updateRecords(pictureUpdateQuery);
                    Logger.d(TAG, "AssetPicture Update WhereCondition: " + pictureUpdateQuery.getWhereClause());
                    Logger.d(TAG, "AssetPicture Update WhereArgs");
                    Utils.logStringArray(TAG, pictureUpdateQuery.getWhereArgs(), 3);
                    Logger.d(TAG, "Picture updated: " + success);
                }
                if (!success) {
                    Logger.e(TAG, "AssetPicture: " + assetPicture.getDictionary());
                    throw new SQLTransactionRollbackException("Picture update failed, pictureId: " + assetPicture.getPictureId());
                }
            }
            // Dynamic values are replaced as a whole: every stored row for the asset is deleted
            // and the current values are reinserted with new negative ids. The delete's result
            // only goes to the log.
            boolean deletedDcfValues = deleteDcfValues(asset.getAssetId());
            Logger.debug(TAG, "deletedDcfValues: " + deletedDcfValues);
            ArrayList<DcfValue> dcfValueList = getDcfValueList(assetData.getDynamicCustomFields());
            for (DcfValue dcfValue : dcfValueList) {
                dcfValue.setAssetId(asset.getAssetId());
                InsertQuery insertQuery = new InsertQuery();
                insertQuery.setTableName("DCF_value");
                insertQuery.setValuesHash(dcfValue.getDictionary());
                boolean success = dbHelper.insertRecord(insertQuery);
                if (!success) {
                    Logger.e(TAG, "DCF: " + dcfValue.getDictionary());
                    throw new SQLTransactionRollbackException("Dcf insert failed, dcfId: " + dcfValue.getDcfId());
                }
            }

            isUpdated = insertAssetEditHistory(asset);
            Logger.d(TAG, "Asset history inserted for edit: " + isUpdated);
            if (!isUpdated) {
                throw new SQLTransactionRollbackException("Asset edit history insert failed");
            }
            isUpdated = insertTransaction(asset);
            Logger.d(TAG, "Transaction inserted for edit asset: " + isUpdated);
            if (!isUpdated) {
                throw new SQLTransactionRollbackException("Transaction insert failed for edit asset");
            }
            // For changed children, removed ones (marked -1) get parent 0 and added ones get this
            // asset. Each is updated by tag, then gets a history row and a transaction row
            // carrying the parent's id.
            if (previousChildList != null) {
                for (Asset childAsset : previousChildList) {
                    if (childAsset.getParentId() == REMOVE_PARENT_ID) {
                        childAsset.setParentId(0);
                    } else {
                        childAsset.setParentId(asset.getAssetId());
                    }
                    UpdateQuery childUpdateQuery = new UpdateQuery();
                    childUpdateQuery.setTableName("assets");
                    childUpdateQuery.setValuesHash(childAsset.getDictionary());
                    childUpdateQuery.setWhereClause("asset_tag=?");
                    childUpdateQuery.setWhereArgs(new String[]{childAsset.getAssetTag()});
                    Logger.e(TAG, "ChildAsset Update WhereCondition: " + childUpdateQuery.getWhereClause());
                    Logger.e(TAG, "ChildAsset Update WhereArgs");
                    Utils.logStringArray(TAG, childUpdateQuery.getWhereArgs(), 3);
                    isUpdated = dbHelper.updateRecords(childUpdateQuery);
                    Logger.d(TAG, "Child asset updated: " + isUpdated);
                    if (!isUpdated) {
                        Logger.e(TAG, "ChildAsset: " + childAsset.getDictionary());
                        throw new SQLTransactionRollbackException("Child update failed");
                    }
                    isUpdated = insertAssetEditHistory(childAsset);
                    Logger.d(TAG, "Child asset history inserted: " + isUpdated);
                    if (!isUpdated) {
                        throw new SQLTransactionRollbackException("Child asset edit history insert failed");
                    }
                    childAsset.setAssetId(asset.getAssetId());
                    isUpdated = insertTransaction(childAsset);
                    Logger.d(TAG, "Transaction inserted for child asset edit");
                    if (!isUpdated) {
                        throw new SQLTransactionRollbackException("Child asset transaction insert failed");
                    }
                }
            }
            dbHelper.setTransactionSuccessful();
        } catch (SQLTransactionRollbackException ex) {
            isUpdated = false;
            ex.printStackTrace();
            Logger.e(TAG, ex.getMessage());
        } finally {
            dbHelper.endTransaction();
            dbHelper.setMultipleTransaction(false);
        }
        // The toast reports the outcome; on success the dirty flag is cleared and the sync check
        // runs.
        if (!isUpdated) {
            Logger.e(TAG, getString("message_asset_update_fail"));
            Toast.makeText(getActivity(), getString("message_asset_update_fail"), Toast.LENGTH_SHORT).show();
        } else {
            Logger.d(TAG, getString("MOBILEASSET_PPC_UPDATE_SUCCESS"));
            Toast.makeText(getActivity(), getString("MOBILEASSET_PPC_UPDATE_SUCCESS"), Toast.LENGTH_SHORT).show();
            Model.getInstance().setDirty(false);
            checkForUploadAndFullSync();
        }

        return isUpdated;
    }

    /**
     * Deletes every DCF_value row whose asset_id matches.
     */
    private boolean deleteDcfValues(int assetId) {
        String[] whereArgs = new String[]{"" + assetId};
        DeleteQuery deleteQuery = new DeleteQuery();
        deleteQuery.setTableName("DCF_value");
        deleteQuery.setWhereClause("asset_id=?");
        deleteQuery.setWhereArgs(whereArgs);
        boolean isRemoved = dbHelper.deleteRecords(deleteQuery);
        Logger.debug(TAG, "DCF values deleted: " + isRemoved);
        return isRemoved;
    }

    /**
     * Matches by picture id. Example: current [1, 5] and snapshot [1, 3]. Picture 5 is new, so it
     * goes to the result and is removed from pictureList, leaving [1]. Picture 3 is missing, so it
     * is marked record status 2, its picture data cleared and sync status set to 1. The snapshot
     * list becomes [5, 3], and picture 1, unchanged, is not written.
     */
    private void comparePictures(ArrayList<AssetPicture> pictureList, ArrayList<AssetPicture> previousAssetPictures) {

        Logger.debug(TAG, "Picture Size: " + pictureList.size());
        Logger.debug(TAG, "Previous Picture Size: " + previousAssetPictures.size());
        ArrayList<AssetPicture> resultPictures = new ArrayList<>();
        ArrayList<AssetPicture> temp = new ArrayList<>();
        temp.addAll(pictureList);
        for (int i = 0; i < temp.size(); i++) {
            AssetPicture newAssetPicture = temp.get(i);
            boolean newPictureAdded = false;
            for (AssetPicture previousAssetPicture : previousAssetPictures) {
                if (newAssetPicture.getPictureId() == previousAssetPicture.getPictureId()) {
                    newPictureAdded = true;
                    break;
                }
            }
            if (!newPictureAdded) {
                Logger.debug(TAG, "New Picture: " + newAssetPicture.getPictureId());
                resultPictures.add(newAssetPicture);
                for (int j = 0; j < pictureList.size(); j++) {
                    if(pictureList.get(j).getPictureId() == newAssetPicture.getPictureId()) {
                        pictureList.remove(j);
                    }
                }
            }
        }
        for (AssetPicture previousAssetPicture : previousAssetPictures) {
            Logger.debug(TAG, "Previous Picture ID: " + previousAssetPicture.getPictureId());
            boolean pictureFound = false;

            for (int i = 0; i < pictureList.size(); i++) {
                final AssetPicture newAssetPicture = pictureList.get(i);
                if (previousAssetPicture.getPictureId() == newAssetPicture.getPictureId()) {
                    pictureFound = true;
                    break;
                }
            }
            Logger.debug(TAG, "PictureFound: " + pictureFound);
            if (!pictureFound) {
                Logger.debug(TAG, "Removed Picture: " + previousAssetPicture.getPictureId());
                previousAssetPicture.setRecordStatus(2);
                previousAssetPicture.setPicture(null);
                previousAssetPicture.setSyncStatus(1);
                resultPictures.add(previousAssetPicture);
            }
        }
        previousAssetPictures.clear();
        previousAssetPictures.addAll(resultPictures);
        for (AssetPicture assetPicture : resultPictures) {
            Logger.debug(TAG, "PictureId: " + assetPicture.getPictureId());
        }
    }

    /**
     * Matches by asset id. Example: current [A, B] and snapshot [A, C]. B is new and is dropped
     * from childList. C is marked with parent -1 and sync status 1. The snapshot list becomes [B,
     * C], and A is not written again.
     */
    private void compareChildList(ArrayList<Asset> childList, ArrayList<Asset> previousChildList) {
        ArrayList<Asset> resultAssets = new ArrayList<>();
        ArrayList<Asset> temp = new ArrayList<>();
        temp.addAll(childList);
        for (int i = 0; i < temp.size(); i++) {
            Asset newChildAsset = temp.get(i);
            boolean childAssetAdded = false;
            for (Asset previousChildAsset : previousChildList) {
                if (newChildAsset.getAssetId() == previousChildAsset.getAssetId()) {
                    childAssetAdded = true;
                    break;
                }
            }
            if (!childAssetAdded) {
                Logger.debug(TAG, "New Asset: " + newChildAsset.getAssetTag());
                resultAssets.add(newChildAsset);
                for (int j = 0; j < childList.size(); j++) {
                    if(childList.get(j).getAssetId() == newChildAsset.getAssetId()) {
                        childList.remove(j);
                    }
                }
            }
        }
        Logger.debug(TAG, "childList.size: " + childList.size());
        Logger.debug(TAG, "previousList.size: " + previousChildList.size());
        for (Asset previousChildAsset : previousChildList) {
            Logger.debug(TAG, "previousTag: " + previousChildAsset.getAssetTag());
            boolean assetFound = false;
            for (int i = 0; i < childList.size(); i++) {
                Asset childAsset = childList.get(i);
                Logger.debug(TAG, "childTag: " + childAsset.getAssetTag());
                if (previousChildAsset.getAssetId() == childAsset.getAssetId()) {
                    assetFound = true;
                    break;
                }
            }
            if (!assetFound) {
                Logger.debug(TAG, "Removed Child: " + previousChildAsset.getAssetTag());
                previousChildAsset.setParentId(REMOVE_PARENT_ID);
                previousChildAsset.setSyncStatus(1);
                resultAssets.add(previousChildAsset);
            }
        }
        for (Asset newChildAsset : resultAssets) {
            Logger.debug(TAG, "resultTag: " + newChildAsset.getAssetTag());
        }
        previousChildList.clear();
        previousChildList.addAll(resultAssets);
    }

    @Override
    public int getAssetAction() {
        return assetAction;
    }

    @Override
    public String getAssetActionString()
    {
        return assetActionString;
    }

    @Override
    public int getAssetDetailAction()
    {
        return assetDetailAction;
    }

    @Override
    public String getAssetDetailActionString()
    {
        return assetDetailActionString;
    }

    /**
     * Returns the tag as loaded from the database, or null when setData found no tag.
     */
    @Override
    public String getOriginalAssetTag() {
        if(assetDataCopy != null)
            return assetDataCopy.getAsset().getAssetTag();
        return null;
    }

    /**
     * Waits one second so the general page can be created, and does nothing if it is still
     * missing.
     */
    @Override
    public void focusPrimaryField() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GeneralFragment generalFragment = (GeneralFragment) sectionsPagerAdapter.getActiveFragment(R.id.pager, TAB_INDEX_GENERAL);
                if(generalFragment != null)
                    generalFragment.focusPrimaryField();

            }
        }, 1000);
    }

    /**
     * The order here is the pager order: general, linking when linkingOn is 1, picture, custom,
     * type. Both branches set the indices, so they are correct even if an earlier instance left
     * the shared static values shifted.
     */
    private void constructFragments()
    {
        fragmentList.add(new GeneralFragment());
        Logger.debug(TAG, "linkingOn: " + linkingOn);
        if(linkingOn == 1) {
            TAB_INDEX_PICTURE = 2;
            TAB_INDEX_CUSTOM = 3;
            TAB_INDEX_TYPE = 4;
            fragmentList.add(new LinkingFragment());
        } else {
            changeIntexForTabs();
        }
        fragmentList.add(new PictureFragment());
        fragmentList.add(new CustomFragment());
        fragmentList.add(new AssetTypeFragment());

        Logger.debug(TAG, "TAB_INDEX_GENERAL: " + TAB_INDEX_GENERAL);
        Logger.debug(TAG, "TAB_INDEX_LINKING: " + TAB_INDEX_LINKING);
        Logger.debug(TAG, "TAB_INDEX_PICTURE: " + TAB_INDEX_PICTURE);
        Logger.debug(TAG, "TAB_INDEX_CUSTOM: " + TAB_INDEX_CUSTOM);
        Logger.debug(TAG, "TAB_INDEX_TYPE: " + TAB_INDEX_TYPE);
    }

    // Without the linking tab every following tab moves one position to the left
    private void changeIntexForTabs()
    {
        TAB_INDEX_PICTURE = 1;
        TAB_INDEX_CUSTOM = 2;
        TAB_INDEX_TYPE = 3;
    }
}
