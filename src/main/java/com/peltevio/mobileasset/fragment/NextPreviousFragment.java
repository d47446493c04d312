/*
 * Base form that adds a keyboard accessory bar with previous, next and barcode buttons. Previous
 * and next move focus backward or forward through the fragment's views, search again when the view
 * they reach is disabled, and then move the cursor to the end. The barcode button records the
 * focused field (or its PinView or DCFView parent) and that field's next-down id in a ScanEvent,
 * then starts the ZBar scanner. onActivityResult posts the scan text on the shared Otto bus as a
 * ScanResultEvent tagged with this fragment's id. A bus subscriber shows the bar and hides
 * hideView while the soft keyboard is up, and does the reverse when it goes down.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.FocusFinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.ScanResultEvent;
import com.peltevio.mobileasset.eventbus.VirtualKeyboardEvent;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.PinView;

public class NextPreviousFragment extends FormFragment {

    private static final String TAG = null;

    private LinearLayout keyboardAccessoryLayout;
    private ImageView barcodeImageView;
    /**
     * Holds the pending scan's target from the barcode tap until the scanner result is posted, and
     * is cleared after that.
     */
    private ScanEvent scanEvent;
    /**
     * Optional view that a subclass can set; it is shown and hidden opposite to the accessory bar.
     */
    protected View hideView;

    protected View rootView;

    private EventBus eventBus = new EventBus();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getBusInstance().register(eventBus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is never assigned in this class, so a subclass must set it before this method
        // runs.
        keyboardAccessoryLayout = (LinearLayout) rootView.findViewById(R.id.keyboard_accessory_layout);
        ImageView previousImageView = (ImageView) rootView.findViewById(R.id.previous_imageView);
        OnClickListenerImpl onClickListenerImpl = new OnClickListenerImpl();
        // The null checks let a layout leave out any of the three buttons.
        if (previousImageView != null) {
            previousImageView.setOnClickListener(onClickListenerImpl);
        }

        ImageView nextImageView = (ImageView) rootView.findViewById(R.id.next_imageView);
        if (nextImageView != null) {
            nextImageView.setOnClickListener(onClickListenerImpl);
        }
        barcodeImageView = (ImageView) rootView.findViewById(R.id.barcode_imageView);
        if(barcodeImageView != null) {
            barcodeImageView.setOnClickListener(onClickListenerImpl);
        }

        return rootView;
    }

    private void findNextFocus() {
        View rootView = getView();
        View focusableView = getActivity().getCurrentFocus();
        FocusFinder focusFinder = FocusFinder.getInstance();
        // The search starts from the activity's currently focused view and stays within the
        // fragment's root, which is cast to ViewGroup.
        View nextView = focusFinder.findNextFocus((ViewGroup) rootView, focusableView, View.FOCUS_FORWARD);
        Logger.debug(TAG, "nextView: " + nextView);
        if (nextView != null) {
            nextView.requestFocus();
            // If the view that was found is disabled, the search runs again from the currently
            // focused view; it stops once an enabled view is found or none is left.
            if(!nextView.isEnabled()) {
                findNextFocus();
            }
        }
    }

    private void findPreviousFocus() {
        View rootView = getView();
        View focusableView = getActivity().getCurrentFocus();
        FocusFinder focusFinder = FocusFinder.getInstance();
        // The same findNextFocus call serves both directions; only FOCUS_BACKWARD differs.
        View previousView = focusFinder.findNextFocus((ViewGroup) rootView, focusableView, View.FOCUS_BACKWARD);
        Logger.debug(TAG, "previousView: " + previousView);
        if (previousView != null) {
            previousView.requestFocus();
            if(!previousView.isEnabled()) {
                findPreviousFocus();
            }
        }
    }

    private class OnClickListenerImpl implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.previous_imageView) {
                Log.d(TAG, "Previous image clicked");
                findPreviousFocus();
                Utils.moveCursorToEnd(getActivity());
            } else if (id == R.id.next_imageView) {
                Log.d(TAG, "next image clicked");
                findNextFocus();
                Utils.moveCursorToEnd(getActivity());
            } else if (id == R.id.barcode_imageView) {
                // Hide the soft keyboard before scanning
                Utils.closeSoftKeyboard(getActivity(), barcodeImageView.getWindowToken());
                scanEvent = new ScanEvent();
                View focusableView = getActivity().getCurrentFocus();
                // Without a focused view there is no target, so the scanner is not started, yet
                // scanEvent has already been replaced with an empty one.
                if (focusableView == null) {
                    return;
                }

                // If the parent is a PinView or DCFView, the scan targets the parent's id
                ViewParent pinView = focusableView.getParent();
                if(pinView != null && pinView instanceof PinView || pinView instanceof DCFView) {
                    int fieldId = ((View) pinView).getId();
                    Logger.debug(TAG, "parentId: " + fieldId);
                    scanEvent.fieldId = fieldId;
                } else {
                    scanEvent.fieldId = focusableView.getId();
                }

                // getNextFocusDownId gives View.NO_ID when the layout sets no next-down view.
                scanEvent.nextFieldId = focusableView.getNextFocusDownId();
                Intent scanIntent = new Intent(getActivity(), ZBarScannerActivity.class);
                startActivityForResult(scanIntent, Constants.REQCODE_ZBAR_SCANNER);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(TAG, "onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Cancelled scans and other request codes are ignored, and scanEvent is left as it was.
        if (Constants.REQCODE_ZBAR_SCANNER == requestCode && resultCode == Activity.RESULT_OK) {
            String contents = data.getStringExtra("SCAN_RESULT");
            Logger.debug(TAG, "scan result: " + contents);
            ScanResultEvent scanResultEvent = new ScanResultEvent();
            // Tagging with getFragmentId lets subscribers tell which fragment started the scan.
            scanResultEvent.initiator = getFragmentId();
            scanResultEvent.result = contents;
            scanResultEvent.scanEvent = scanEvent;
            BusProvider.getBusInstance().post(scanResultEvent);
            // Cleared after posting, so a later result that arrives without a new barcode tap
            // would carry a null scanEvent.
            scanEvent = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscriber stays registered while the fragment is stopped; it is removed only here.
        BusProvider.getBusInstance().unregister(eventBus);
    }

    @Override
    public void clearScreen() {

    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }


    private class EventBus {
        @Subscribe
        public void onKepboardPopUp(VirtualKeyboardEvent virtualKeyboardEvent) {
            Log.d(TAG, "Add asset fragment - Visible " + virtualKeyboardEvent.visible);
            //After keyboard was popped up
            if (virtualKeyboardEvent.visible) {
                // Keyboard up: the accessory bar is shown and hideView, if set, is hidden.
                keyboardAccessoryLayout.setVisibility(View.VISIBLE);
                if (hideView != null) {
                    hideView.setVisibility(View.GONE);
                }
            } else {
                // Keyboard down: the accessory bar is hidden and hideView, if set, is shown again.
                keyboardAccessoryLayout.setVisibility(View.GONE);
                if (hideView != null) {
                    hideView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
