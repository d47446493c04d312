package com.peltevio.mobileasset.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.util.Logger;

import java.lang.reflect.Method;

/**
 * Hosts a single fragment in a window sized from dp extras, dimmed behind, and optionally lets
 * outside touches pass through.
 */
public class DialogActivity extends FragmentActivity {

	public static final String EXTRA_DIALOG_FRAGMENT 	 = "dialog_fragment";
	public static final String EXTRA_DIALOG_HEIGHT 		 = "dialog_height";
	public static final String EXTRA_DIALOG_WIDTH  		 = "dialog_width";
	public static final String EXTRA_DIALOG_EXTRAS 		 = "dialog_extras";
	public static final String EXTRA_DIALOG_CANCEL_OUTSIDE_TOUCH = "dialog_cancel_outside_touch";
	
	/**
	 * Default size in dp, converted to pixels in onCreate. At densityDpi 320 the 500 x 550 default
	 * becomes 1000 x 1100 px.
	 */
	public static final int DIALOG_HEIGHT = 550;
	public static final int DIALOG_WIDTH  = 500;
	public static final int DIALOG_HEIGHT_7INCH     = 480;
	public static final int DIALOG_WIDTH_7INCH      = 430;
	
	private static final String TAG = DialogActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.content_frame);
        setContentView(frameLayout);
		// The launching intent must carry extras that name the fragment class.
		Bundle extras = getIntent().getExtras();
		
		int dialogWidth  = extras.getInt(EXTRA_DIALOG_WIDTH, DIALOG_WIDTH);
		int dialogHeight = extras.getInt(EXTRA_DIALOG_HEIGHT, DIALOG_HEIGHT);
		
		Window window = getWindow();
		window.setLayout((int)convertDpToPixel(dialogWidth, this), (int)convertDpToPixel(dialogHeight, this));
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		boolean closeOnTouchOutside = extras.getBoolean(EXTRA_DIALOG_CANCEL_OUTSIDE_TOUCH, true);
		// When outside touches are not to close the dialog, touches outside the window reach what
		// lies behind. This activity then only receives ACTION_OUTSIDE.
		if (!closeOnTouchOutside) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
	    params.alpha = 1.0f;
	    // Dims what lies behind to half. This takes effect because FLAG_DIM_BEHIND is set above.
	    params.dimAmount = 0.5f;
	    window.setAttributes((WindowManager.LayoutParams) params); 
	    
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    Fragment fragment = getFragment(extras);
	    // Without a fragment there is nothing to show, so the window closes.
	    if (fragment == null) {
	    	finish();
	    	return;
	    }
	    fragmentTransaction.replace(R.id.content_frame, fragment);
	    fragmentTransaction.commit();
	}
	
	/**
	 * Loads the named class and calls its static newFragment(Bundle) with the nested extras. Any
	 * failure is logged and null is returned, and onCreate then finishes.
	 */
	private Fragment getFragment(Bundle extras) {
		String className = extras.getString(EXTRA_DIALOG_FRAGMENT);
		Fragment frag = null;
		try {
			Class<?> fragClass = Class.forName(className);
			Method m = fragClass.getMethod("newFragment", Bundle.class);
			frag = (Fragment) m.invoke(null, extras.getBundle(EXTRA_DIALOG_EXTRAS));
		} catch (Exception e) {
		    Logger.w(TAG, "Couldn't initiate fragment", e);
		}
		return frag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Outside touches are consumed here and never reach the default activity handling.
	    if(MotionEvent.ACTION_OUTSIDE == event.getAction()) {
	    	return true;
	    }
		return super.onTouchEvent(event);
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, 
	 * depending on device density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. 
	 * Which we need to convert into pixels
	 * @param context Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // 160 dpi is the baseline, so at 480 dpi 10 dp gives 30 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @param context Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
}
