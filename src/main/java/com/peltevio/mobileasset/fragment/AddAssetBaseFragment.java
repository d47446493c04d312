/*
 * Base for the asset add and edit form fragments: it runs a bar with summary and save buttons,
 * applies per-field access rules and fills the form after a short delay. onCreate registers an
 * inner Otto subscriber with the shared bus and onDestroy unregisters it. That subscriber shows or
 * hides the button bar on keyboard events and enables or disables the summary button on
 * print-progress events. setButtonVisibility reads the model's asset list and the injected
 * assetUpdaterCompliant to set visibility, labels, action tags and enabled state, and runs again
 * on every configuration change. The delayed fill reads assetUpdaterCompliant without a null
 * check, so setAssetUpdaterCompliant has to be called before the view is created.
 */
package com.peltevio.mobileasset.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.callback.OnSummarySaveClickListener;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.PrintProgressEvent;
import com.peltevio.mobileasset.eventbus.VirtualKeyboardEvent;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.PinView;

public abstract class AddAssetBaseFragment extends FormFragment {

	private static final String TAG = AddAssetBaseFragment.class.getSimpleName();
	protected boolean tabChanged;
	protected AssetUpdaterCompliant assetUpdaterCompliant;
	private AddAssetBaseFragment.EventBus eventBus = new AddAssetBaseFragment.EventBus();
	public abstract boolean validateScreen(int index);
	/**
	 * One listener serves both buttons; each button carries its action in the R.id.view_action tag
	 * set below.
	 */
	private OnSummarySaveClickListener buttonClickListener = new OnSummarySaveClickListener();
	protected LinearLayout buttonsLayout;
	protected Button summaryBtn;
	protected Button saveBtn;
	private int assetId;

	public AddAssetBaseFragment() {
		super();
	 }

	public boolean isTabChanged() {
		return tabChanged;
	}

	public void setTabChanged(boolean tabChanged) {
		this.tabChanged = tabChanged;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getBusInstance().register(eventBus);
	}

	/**
	 * On a tablet in portrait the whole bar is hidden; otherwise it is shown and the badge shows
	 * the asset count, for example "3" for three assets. Without an updater the method returns
	 * after the badge step and leaves the buttons unconfigured. It also assigns buttonsLayout,
	 * which the badge update and the keyboard subscriber rely on.
	 */
	protected void setButtonVisibility(int orientation) {
		buttonsLayout = (LinearLayout) getRootView().findViewById(R.id.summary_save_layout);
		TextView summaryCountBadge = (TextView) buttonsLayout.findViewById(R.id.asset_count_textVuiew);

		if (orientation != Configuration.ORIENTATION_LANDSCAPE && Utils.isTabletDevice(getActivity())) {
			buttonsLayout.setVisibility(View.GONE);
			if(summaryCountBadge != null)
				summaryCountBadge.setVisibility(View.GONE);
		} else {
			buttonsLayout.setVisibility(View.VISIBLE);
			if(Model.getInstance().getAssetList() != null && Model.getInstance().getAssetList().size() > 0) {
				if(summaryCountBadge != null) {
					summaryCountBadge.setText("" + Model.getInstance().getAssetList().size());
					summaryCountBadge.setVisibility(View.VISIBLE);
				}
			} else if(summaryCountBadge != null) {
				summaryCountBadge.setVisibility(View.GONE);
			}
		}

		if(assetUpdaterCompliant==null)
			return;

		ViewGroup summaryBtnHolder = (ViewGroup) buttonsLayout.findViewById(R.id.summary_btn_holder_layout);
		// The tablet resource flag together with operation 1 hides the summary holder, so the
		// summary setup below is skipped.
		if(getResources().getBoolean(R.bool.isTablet)&&assetUpdaterCompliant.getAssetOperation()==1) {
			summaryBtnHolder.setVisibility(View.GONE);
		}

		if(summaryBtnHolder.getVisibility() == View.VISIBLE) {
			summaryBtn = (Button) buttonsLayout.findViewById(R.id.summary_button);
			summaryBtn.setText(getString("SUMMARY_BUTTON"));
			summaryBtn.setOnClickListener(buttonClickListener);
			// Replaces the localized default text set two lines above with the updater's label.
			summaryBtn.setText(assetUpdaterCompliant.getAssetDetailActionString());
			summaryBtn.setTag(R.id.view_action, assetUpdaterCompliant.getAssetDetailAction());

			// For the print action the button follows the print state. The count check below runs
			// afterwards and keeps the button disabled while printing is in progress.
			if(assetUpdaterCompliant.getAssetDetailAction() == Constants.ASSET_DETAIL_ACTION_PRINT) {
				if(Model.getInstance().isPrintingInProgress()){
					summaryBtn.setEnabled(false);
				}else{
					summaryBtn.setEnabled(true);
				}
			}

			// With assets present, the button is enabled unless it is a print action while
			// printing runs. For example, print action, printing, two assets gives disabled; a
			// non-print action gives enabled. With no assets, only operation 1 disables it; other
			// cases keep the state set above.
			if(Model.getInstance().getAssetList() != null && Model.getInstance().getAssetList().size() > 0) {
				if(summaryCountBadge != null) {
					summaryCountBadge.setText("" + Model.getInstance().getAssetList().size());
					summaryCountBadge.setVisibility(View.VISIBLE);
				}
				if(summaryBtn != null) {
					summaryBtn.setEnabled(!(assetUpdaterCompliant.getAssetDetailAction() == Constants.ASSET_DETAIL_ACTION_PRINT
							&& Model.getInstance().isPrintingInProgress()));
				}
			} else {
				if(summaryCountBadge != null) {
					summaryCountBadge.setVisibility(View.GONE);
				}

				if(summaryBtn != null && assetUpdaterCompliant.getAssetOperation() == 1) {
					summaryBtn.setEnabled(false);
				}
			}
		}

		// The save button is configured whenever an updater is present, whether or not the summary
		// holder is visible.
		saveBtn = (Button) buttonsLayout.findViewById(R.id.save_button);
		saveBtn.setText(getString("SAVE_BUTTON"));
		saveBtn.setOnClickListener(buttonClickListener);
		saveBtn.setText(assetUpdaterCompliant.getAssetActionString());
		saveBtn.setTag(R.id.view_action, assetUpdaterCompliant.getAssetAction());

		FocusChangeListener focusChangeListener = new FocusChangeListener();
		if(summaryBtn != null) {
			summaryBtn.setOnFocusChangeListener(focusChangeListener);
		}
		saveBtn.setOnFocusChangeListener(focusChangeListener);
	}

	/**
	 * Updates the summary counter badge with the current asset count.
	 */

	protected void updateSummaryBadgeCount()
	{
		// Only shows or updates the badge and never hides it when the list is empty. It needs
		// buttonsLayout from an earlier setButtonVisibility call.
		if (Model.getInstance().getAssetList() != null && Model.getInstance().getAssetList().size() > 0) {
			TextView summaryCountBadge = (TextView) buttonsLayout.findViewById(R.id.asset_count_textVuiew);
			if(summaryCountBadge != null) {
				summaryCountBadge.setVisibility(View.VISIBLE);
				summaryCountBadge.setText("" + Model.getInstance().getAssetList().size());
			}
		}
	}

	/**
	 * When the save button gains focus it is clicked. When the summary button gains focus, focus
	 * is sent to save, and if save takes it this same listener then clicks save.
	 */
	private class FocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(!hasFocus) {
				return;
			}

			if(view == saveBtn) {
				saveBtn.performClick();
			} else if(view == summaryBtn) {
				//moving focus back to Save Button, as soon as summary button got focus
				saveBtn.requestFocus();
			}
		}
	}


	public abstract void fillData();

	public abstract View getRootView();

	public abstract View[] getAccessRequiredFields();

	public abstract Constants.FieldAccess[] getFieldAccesses();

	public abstract PinView[] getPinnableFields();

    /**
     * Field access is applied on every view creation, including restores. The data fill runs only
     * on a fresh start, leaving restored views to keep their saved state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
		setFieldAccess();

    	if(savedInstanceState != null) {
    		Logger.i(TAG, "Instance already created. Skipping populating data...");
    		return;
    	}

    	//populate data after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Operation 2 turns off pinning on every pinnable field before the data is filled.
				if(AddAssetBaseFragment.this.assetUpdaterCompliant.getAssetOperation() == 2){
					setPinningForAll(false);
				}

				fillData();
			}
		}, 200);
    }

	/**
	 * A null array is ignored, but each element must be non-null.
	 */
	private void setPinningForAll(boolean enabled) {
		PinView[] views = getPinnableFields();
		if(views == null)
			return;

		for (int i = 0; i < views.length; i++) {
			views[i].setPinningEnabled(enabled);
		}
	}

	class EventBus {

		@Subscribe
		public void onKepboardPopUp(VirtualKeyboardEvent event){
			Log.d(TAG, "BaseFragment visibility" + event.visible);
			// On a phone the bar follows the keyboard: shown while it is visible, hidden
			// otherwise. On a tablet any keyboard event hides the bar.
			if (!Utils.isTabletDevice(AddAssetBaseFragment.this.getActivity())){
				if(event.visible){
					buttonsLayout.setVisibility(View.VISIBLE);
				}else{
					buttonsLayout.setVisibility(View.GONE);
				}
			}
			  else{
				buttonsLayout.setVisibility(View.GONE);
			}
		}

		@Subscribe
		public  void onPrintProgressEvent( PrintProgressEvent event){
			// summaryBtn stays null when the summary holder was hidden or the buttons were never
			// configured.
			if (summaryBtn == null) {
				return;
			}
			if (event.printInProgress){
				summaryBtn.setEnabled(false);
			}else{
				summaryBtn.setEnabled(true);
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		Log.d(TAG,"On Orientation change");
		setButtonVisibility(newConfig.orientation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getBusInstance().unregister(eventBus);
	}

	/**
	 * The two arrays are parallel: fields[i] takes fieldAccessPermissions[i]. If either array is
	 * null or their lengths differ, nothing is applied. Null pairs are skipped one by one.
	 */
	public void setFieldAccess() {
		View[] fields = getAccessRequiredFields();
		Constants.FieldAccess[] fieldAccessPermissions = getFieldAccesses();

		if(fields == null || fieldAccessPermissions == null) {
			Logger.w(TAG, "fields or fieldAccessPermissions are null [fields = " + fields + ", fieldAccessPermissions = " + fieldAccessPermissions + "]");
			return;
		    }

		if(fields.length != fieldAccessPermissions.length) {
			Logger.w(TAG, "fields and fieldAccessPermissions are of different size [fields.length = " + fields.length + ", fieldAccessPermissions.length = " + fieldAccessPermissions.length + "]");
			return;
		}

     for(int i = 0; i < fieldAccessPermissions.length; i++) {
			Constants.FieldAccess fieldAccess = fieldAccessPermissions[i];
			View field =  fields[i];

			if(fieldAccess == null || field == null) {
				Logger.w(TAG, "fieldAccess or field is null [fieldAccess = " + fieldAccess + ", field = " + field + "]");
				continue;
			}

			// Resets each field before applying its rule, so an earlier READ or HIDE does not
			// carry over; a field hidden before and now WRITE becomes visible and editable.
			field.setVisibility(View.VISIBLE);
			field.setEnabled(true);

			Logger.debug(TAG, "field = " + field + ", fieldAccess = " + fieldAccess);
			switch(fieldAccess) {
				case WRITE:
					field.setEnabled(true);
					break;
				case READ:
					field.setEnabled(false);
					break;
				case HIDE:
					field.setVisibility(View.GONE);
					break;
			}
		}
	}

	public void setAssetUpdaterCompliant(AssetUpdaterCompliant assetUpdaterCompliant) {
		this.assetUpdaterCompliant = assetUpdaterCompliant;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug(TAG, "onSaveInstanceState called");
		super.onSaveInstanceState(outState);
	}
}
