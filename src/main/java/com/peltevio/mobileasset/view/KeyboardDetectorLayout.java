/*
 * A vertical layout that infers whether the soft keyboard is showing from the height it is
 * measured with. On each qualifying measure pass it posts a VirtualKeyboardEvent on the event bus
 * and notifies the optional pop-up listener. It also shows the previous/next/barcode accessory bar
 * only while the keyboard is up and hideView is false. onFinishInflate calls init, which looks up
 * the accessory bar, so the layout must be inflated with those child ids before onMeasure runs.
 * Its context is cast to Activity for window metrics, focus lookup and permission requests.
 */
package com.peltevio.mobileasset.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.VirtualKeyboardEvent;
import com.peltevio.mobileasset.fragment.FragmentUtils;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

public class KeyboardDetectorLayout extends LinearLayout implements
        View.OnClickListener
{

    private static final String TAG = KeyboardDetectorLayout.class
            .getSimpleName();

    private ImageView previousImageView;

    private ImageView nextImageView;

    private ImageView barcodeImageView;

    private LinearLayout keyboardAccessoryLayout;

    /**
     * When true, the accessory bar stays hidden even while the keyboard is showing; keyboard
     * events are still posted.
     */
    private boolean hideView;

    private Context context;

    private OnKeyboardPopUpListener keyboardPopUpListener;

    private OnScanClickListener scanClickListener;

    public boolean isHideView()
    {
        return hideView;
    }

    public void setHideView(boolean hideView)
    {
        this.hideView = hideView;
    }

    public OnKeyboardPopUpListener getKeyboardPopUpListener()
    {
        return keyboardPopUpListener;
    }

    public void setKeyboardPopUpListener(
            OnKeyboardPopUpListener keyboardPopUpListener)
    {
        this.keyboardPopUpListener = keyboardPopUpListener;
    }

    public KeyboardDetectorLayout(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public KeyboardDetectorLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public KeyboardDetectorLayout(Context context)
    {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Expects the inflated children keyboard_accessory_layout, previous_imageView, next_imageView
     * and barcode_imageView; onFinishInflate calls this.
     */
    private void init()
    {
        keyboardAccessoryLayout = (LinearLayout) findViewById(R.id.keyboard_accessory_layout);
        previousImageView = (ImageView) keyboardAccessoryLayout
                .findViewById(R.id.previous_imageView);
        previousImageView.setOnClickListener(this);
        nextImageView = (ImageView) keyboardAccessoryLayout
                .findViewById(R.id.next_imageView);
        nextImageView.setOnClickListener(this);
        barcodeImageView = (ImageView) keyboardAccessoryLayout
                .findViewById(R.id.barcode_imageView);
        barcodeImageView.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMesaureSpec, int heightMeasureSpec)
    {

        int height = MeasureSpec.getSize(heightMeasureSpec);

        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is used as the status bar height.
        int statusBarHeight = rect.top;
        int screenHeight = activity.getWindowManager().getDefaultDisplay()
                .getHeight();

        int ori = getResources().getConfiguration().orientation;

        // Phones skip detection in landscape and when the measured height is 0; tablets are
        // checked in every case.
        if ((height > 0 && ori != Configuration.ORIENTATION_LANDSCAPE)
                || Utils.isTabletDevice(context))
        {
            // space taken by the soft keyboard (and other decorations)
            int diff = (screenHeight - statusBarHeight) - height;
            Log.d(TAG, "screenHeight=" + screenHeight);
            Log.d(TAG, "height=" + height);
            Log.d(TAG, "difference=" + diff);
            Log.d(TAG, "hide=" + hideView);
            VirtualKeyboardEvent virtualKeyboardEvent = new VirtualKeyboardEvent();
            // For example, a screenHeight of 1920, a status bar of 72 and a measured height of
            // 1000 give a diff of 848, so the keyboard counts as visible; a diff of 150 or less
            // counts as hidden.
            if (diff > 150)
            {
                virtualKeyboardEvent.visible = true;
            }
            else
            {
                virtualKeyboardEvent.visible = false;
            }
            if (diff > 150 && !hideView)
            {
                keyboardAccessoryLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                keyboardAccessoryLayout.setVisibility(View.GONE);
            }
            // Posted on every qualifying measure pass, so subscribers can receive the same
            // visibility several times in a row.
            BusProvider.getBusInstance().post(virtualKeyboardEvent);
            if (keyboardPopUpListener != null)
            {
                keyboardPopUpListener.onKepboardPopUp(virtualKeyboardEvent.visible);
            }
        }

        // The superclass always measures, whether or not detection ran.
        super.onMeasure(widthMesaureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.next_imageView)
        {
            Log.d(TAG, "next image clicked");
            findNextFocus();
            Utils.moveCursorToEnd(getContext());
        }
        else if (id == R.id.previous_imageView)
        {
            Log.d(TAG, "Previous image clicked");
            findPreviousFocus();
            Utils.moveCursorToEnd(getContext());
        }
        else if (id == R.id.barcode_imageView)
        {
            // Without camera permission the click only requests it with request code 1, and the
            // scan listener is not called for that tap.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{android.Manifest.permission.CAMERA}
                        , 1);
            }
            else
            {
                if (scanClickListener != null)
                {
                    scanClickListener.onScanClick();
                }
            }
        }
    }

    private void findNextFocus()
    {
        View rootView = getRootView();
        // Navigation starts from the activity's currently focused view, not from this layout.
        View currentFocus = ((Activity) context).getCurrentFocus();
        FragmentUtils.getInstance().findNextFocus(rootView, currentFocus);
    }

    private void findPreviousFocus()
    {
        View rootView = getRootView();
        View currentFocus = ((Activity) context).getCurrentFocus();
        FragmentUtils.getInstance().findPreviousFocus(rootView, currentFocus);
    }

    public interface OnKeyboardPopUpListener
    {
        public void onKepboardPopUp(boolean status);
    }

    public interface OnScanClickListener
    {
        public void onScanClick();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        init();
    }

    public void setScanClickListener(OnScanClickListener scanClickListener)
    {
        this.scanClickListener = scanClickListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Logger.debug(TAG, "New Configuration: "+newConfig.orientation);

        // On phones a rotation forces the bar visible in portrait and hidden in landscape; the
        // null check covers changes arriving before init has run.
        if (keyboardAccessoryLayout != null && !Utils.isTabletDevice(context))
        {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {

                keyboardAccessoryLayout.setVisibility(View.VISIBLE);

            }
            else
            {
                keyboardAccessoryLayout.setVisibility(View.GONE);
            }
        }

    }

}
