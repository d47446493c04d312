/*
 * Hosts one of several screens in a single content frame, chosen by an integer extra on the
 * launching intent, and sets the action bar title to match. It also bridges barcode scanning. A
 * scan click records which field had focus in a ScanEvent kept on the Model singleton, then
 * launches the ZBar scanner. When the scanner returns, the scanned text and that stored event are
 * posted together on the bus as a ScanResultEvent. On first launch the fragment is created; on
 * recreation the restored fragment and the saved title are picked back up instead. For the
 * checkout summary screen, finishing hands back the fragment's selection map and result code.
 */
package com.peltevio.mobileasset.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.fragment.AboutFragment;
import com.peltevio.mobileasset.fragment.AssetDetailFragment;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.CheckoutSummaryFragment;
import com.peltevio.mobileasset.fragment.CrashListFragment;
import com.peltevio.mobileasset.fragment.DeviceListFragment;
import com.peltevio.mobileasset.fragment.EmailContentFragment;
import com.peltevio.mobileasset.fragment.LogViewerFragment;
import com.peltevio.mobileasset.fragment.MultiSelectListFragment;
import com.peltevio.mobileasset.fragment.PictureFragment;
import com.peltevio.mobileasset.fragment.PrinterSettingsFragment;
import com.peltevio.mobileasset.fragment.ScheduleFragment;
import com.peltevio.mobileasset.fragment.SearchFragment;
import com.peltevio.mobileasset.fragment.ServerSettingsFragment;
import com.peltevio.mobileasset.fragment.SettingsFragment;
import com.peltevio.mobileasset.fragment.SignatureFragment;
import com.peltevio.mobileasset.fragment.SummaryFragment;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.KeyboardDetectorLayout;
import com.peltevio.mobileasset.view.PinView;

public class BaseFragHolderActivity extends BaseFragmentActivity
        implements KeyboardDetectorLayout.OnScanClickListener {

    private static final String TAG = BaseFragHolderActivity.class.getSimpleName();
    /**
     * Current action bar title. It is saved in onSaveInstanceState because a recreated activity
     * does not run loadFragment again.
     */
    private String title = null;
    /**
     * Screen selector read from the "framentId" extra. It defaults to -1, which matches no case
     * and loads nothing.
     */
    private int fragmentId = -1;
    /**
     * Flag from the "Signature" extra. It is forwarded only to the two summary screens.
     */
    private boolean signature;
    /**
     * The fragment now in the content frame. Result routing, scan initiator ids and the checkout
     * result all read it.
     */
    private BaseFragment baseFragment = null;
    /**
     * Used only for its window token when closing the soft keyboard before a scan.
     */
    private ImageView barcodeImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        final ActionBar actionBar = getActionBar();
        fragmentId = getIntent().getIntExtra("framentId", -1);
        signature = getIntent().getBooleanExtra("Signature", false);
        // Only a fresh start builds the fragment. After recreation the fragment manager has
        // already restored the old one, so loading again would stack a duplicate.
        if (savedInstanceState == null) {
            loadFragment(fragmentId);
        }
        final boolean savedOne = savedInstanceState != null;
        if (savedOne) {
            title = savedInstanceState.getString("title");
            actionBar.setTitle(title);
            // Re-links the field to the restored fragment. Without this, baseFragment stays null
            // and onScanClick and finish would dereference null.
            baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(
                    R.id.content_frame);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        barcodeImageView = (ImageView) findViewById(R.id.barcode_imageView);
        final KeyboardDetectorLayout layout = (KeyboardDetectorLayout) findViewById(R.id.keyboard_detector_layout);
        // Lets the keyboard detector layout call onScanClick when its scan control is pressed.
        layout.setScanClickListener(this);
    }

    private void loadFragment(final int givenId) {
        Bundle arguments = null;
        // Arguments arrive in two ways. Cases 3 and 5 build and set their own bundle and leave
        // arguments null. The other cases fill arguments, which is applied after the switch.
        switch (givenId) {
            case 0:
                baseFragment = new SummaryFragment();
                // Copies the extras into a new bundle so that adding Signature does not change the
                // intent's own extras. Case 15 does the same.
                arguments = new Bundle(getIntent().getExtras());
                arguments.putBoolean("Signature", signature);
                // Titles come either from a key passed to getString or from the caller's "title"
                // extra, depending on the case.
                title = getString("SUMMARY_BUTTON");
                break;

            case 1:
                baseFragment = new SettingsFragment();
                title = getString("MOBILEASSET_PPC_MAIN_SETTINGS");
                break;

            case 2:
                baseFragment = new AboutFragment();
                title = getString("MOBILEASSET_PPC_MAIN_MENU_ABOUT");
                break;

            case 3:
                baseFragment = new SignatureFragment();
                title = getString("signature");
                final Bundle bundle = new Bundle();
                // Forwards the caller's selected position. It falls back to -1 when absent.
                bundle.putInt("SelectedPosition", getIntent().getIntExtra("SelectedPosition", -1));

                baseFragment.setArguments(bundle);
                break;

            case 4:
                baseFragment = new SearchFragment();
                title = getString("MOBILEASSET_PPC_SEARCH_TITLE_ASSET");
                break;

            case 5:
                baseFragment = new AssetDetailFragment();
                final Bundle mBundle = new Bundle();
                mBundle.putInt("AssetDetailId", getIntent().getIntExtra("AssetDetailId", 0));
                baseFragment.setArguments(mBundle);
                title = getString("ASSET_LOOKUP_TITLE");
                break;

            case 6:
                baseFragment = new ScheduleFragment();
                arguments = getIntent().getExtras();
                title = getString("MOBILEASSET_PPC_SCHEDULE");
                break;

            case 7:
                baseFragment = new MultiSelectListFragment();
                arguments = getIntent().getExtras();
                // Cases 6 to 14 hand the intent's extras bundle straight to the fragment. Those
                // that read "title" from it assume the caller supplied extras.
                title = getIntent().getExtras().getString("title");
                break;

            case 8:
                baseFragment = new PictureFragment();
                // Keeps the picture fragment instance across configuration changes, so its state
                // survives while another activity is in front.
                baseFragment.setRetainInstance(true);
                arguments = getIntent().getExtras();
                title = getIntent().getExtras().getString("title");
                break;

            case 9:
                baseFragment = (BaseFragment) ServerSettingsFragment.newFragment(null);
                arguments = getIntent().getExtras();
                title = getIntent().getExtras().getString("title");
                break;

            case 10:
                baseFragment = (BaseFragment) DeviceListFragment.newFragment(null);
                arguments = getIntent().getExtras();
                title = getIntent().getExtras().getString("title");
                break;

            case 11:
                baseFragment = new LogViewerFragment();
                arguments = getIntent().getExtras();
                title = getIntent().getExtras().getString("title");
                break;

            case 12:
                baseFragment = new CrashListFragment();
                arguments = getIntent().getExtras();
                title = getString("VIEW_CRASH_LIST");
                break;

            case 13:
                baseFragment = new EmailContentFragment();
                arguments = getIntent().getExtras();
                title = getIntent().getExtras().getString("title");
                break;

            case 14:
                baseFragment = new PrinterSettingsFragment();
                arguments = getIntent().getExtras();
                title = getIntent().getExtras().getString("title");
                break;

            case 15:
                baseFragment = new CheckoutSummaryFragment();
                arguments = new Bundle(getIntent().getExtras());
                arguments.putBoolean("Signature", signature);
                title = getString("SUMMARY_BUTTON");
                break;
        }
        // Runs even when no case matched, in which case the title is set to null.
        getActionBar().setTitle(title);
        // An unmatched id leaves baseFragment null, so no transaction is made and the frame stays
        // empty.
        if (baseFragment != null) {
            if (arguments != null) {
                baseFragment.setArguments(arguments);
            }
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, baseFragment);
            transaction.commit();
        }
    }

    @Override
    public void finish() {
        // Only the checkout summary screen returns data. The cast relies on baseFragment being
        // that fragment, which onCreate guarantees both on first load and after restore.
        if (fragmentId == 15) {
            final Intent data = new Intent();
            final CheckoutSummaryFragment baseFragment = (CheckoutSummaryFragment) this.baseFragment;
            data.putExtra("assetSelectionMap", baseFragment.getAssetSelectionMap());
            setResult(baseFragment.getResultCode(), data);
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false means the options menu is not shown for any hosted screen.
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stored before calling super, so that it is part of the saved state.
        outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        Logger.debug(TAG, "onActivityResult(): requestCode = " + requestCode +
                ", resultCode = " + resultCode + ", data = " + data);
        // A picture screen receives every result unfiltered, so scanner results are not turned
        // into events while it is shown.
        if (baseFragment instanceof PictureFragment) {
            baseFragment.onActivityResult(requestCode, resultCode, data);
        } else if (Constants.REQCODE_ZBAR_SCANNER == requestCode && Activity.RESULT_OK == resultCode) {
            // Only an OK result from the ZBar request gets here, so data is present for this case.
            final String scanResult = data.getStringExtra("SCAN_RESULT");
            Logger.debug(TAG, "scan result: " + scanResult);
            final ScanResultEvent scanResultEvent = new ScanResultEvent();
            // This is the event stored by onScanClick before launching the scanner. It supplies
            // the initiator and the target field ids.
            final ScanEvent scanEvent = Model.getInstance().getScanEvent();
            scanResultEvent.initiator = scanEvent.scanInitiator;
            scanResultEvent.result = scanResult;
            scanResultEvent.scanEvent = scanEvent;
            BusProvider.getBusInstance().post(scanResultEvent);
            // Cleared after posting so that a later result cannot pair with a stale event.
            Model.getInstance().setScanEvent(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScanClick() {
        // Hides the keyboard before the scanner opens, so the keyboard does not hold focus or
        // block the view.
        Utils.closeSoftKeyboard(this, barcodeImageView.getWindowToken());
        final ScanEvent scanEvent = new ScanEvent();
        final View focusedView = getCurrentFocus();
        // With nothing focused, no field can receive the scan, so the scanner is not started.
        if (null != focusedView) {
            int id = -1;
            ViewGroup parent = (ViewGroup) focusedView.getParent();
            // Focus inside a PinView or DCFView sits on a child view. The compound view's id is
            // used instead, so subscribers see the whole field.
            if (null != parent && (parent instanceof PinView || parent instanceof DCFView)) {
                id = parent.getId();
                Logger.debug(TAG, "parentId: " + id);
                scanEvent.fieldId = id;
            } else {
                scanEvent.fieldId = focusedView.getId();
            }
            // Lets the receiver move focus to the next field after filling in the scan.
            scanEvent.nextFieldId = focusedView.getNextFocusDownId();
            // Tags the scan with the hosting fragment's id, so the result can be routed back to
            // the screen that started it.
            scanEvent.scanInitiator = baseFragment.getFragmentId();
            // Kept on the Model singleton rather than in the intent, so onActivityResult can
            // retrieve it when the scanner returns.
            Model.getInstance().setScanEvent(scanEvent);
            final Intent intent = new Intent(this, ZBarScannerActivity.class);
            startActivityForResult(intent, Constants.REQCODE_ZBAR_SCANNER);
        }
    }
}
