/*
 * Activity that shows DeviceListFragment for choosing a label printer, with a title loaded once
 * and kept in the saved state across recreation.
 */
package com.peltevio.mobileasset.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.DeviceListFragment;

public class DeviceListActivity extends BaseFragmentActivity{
	
	String title;
	
  	protected void onCreate(Bundle savedInstanceState) {
  		// Must run before super.onCreate and setContentView, because window features cannot be
  		// requested after the content is set.
  		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
  	    super.onCreate(savedInstanceState);

  	    setContentView(R.layout.activity_home);
  	    
  	    boolean restored = savedInstanceState != null;
  	    if (restored) {
  	    	title = savedInstanceState.getString("title");
  	    } else {
  	    	title = getString("SELECT_A_LABEL_PRINTER");
  	    }
  	    
  	    getActionBar().setTitle(title);

  	    // On recreation the FragmentManager restores the fragment itself, so it is added only on
  	    // the first creation.
  	    if (!restored) {
  	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
  	        ft.replace(R.id.content_frame, DeviceListFragment.newFragment(null));
  	        ft.commit();
  	    }

  	}
  	
  	protected void onSaveInstanceState (Bundle outState) {
  		outState.putString("title", title);
  		super.onSaveInstanceState(outState);
  	}
  	
  	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown.
		return true;
	}
}
