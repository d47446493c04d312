/*
 * Checks whether an asset's parent is accessible and, when it is not, queues an error dialog on
 * the activity passed to the constructor. getDialogIds returns the two ids that
 * handlePositiveAction and handleNegativeAction recognise. checkAsset(String) looks the asset up
 * by tag and hands it to checkAsset(Asset), which does the real check.
 */
package com.peltevio.mobileasset.fragment;

import android.content.DialogInterface;

import com.dorvidex.database.DBHelper;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.util.Utils;

public class AssetValidator {

	private static final String DLG_PARENT_NOT_ACCESSIBLE = "dlg_parent_not_accessible";
	private static final String DLG_CHILD_NOT_ACCESSIBLE = "dlg_child_not_accessible";
	
	private BaseFragmentActivity baseFragmentActivity;
	
	public AssetValidator(BaseFragmentActivity baseFragmentActivity){
		this.baseFragmentActivity= baseFragmentActivity;
	}
	
	public String[] getDialogIds() {
		return new String[] { DLG_PARENT_NOT_ACCESSIBLE, DLG_CHILD_NOT_ACCESSIBLE};
	}
	
	/**
	 * Returning true only marks the button press as handled for either of this class's dialog ids;
	 * the dialog argument is not used, and other ids return false.
	 */
	public boolean handlePositiveAction(String mDialogId, DialogInterface dialog) {
		if (DLG_PARENT_NOT_ACCESSIBLE.equals(mDialogId) || DLG_CHILD_NOT_ACCESSIBLE.equals(mDialogId)) {
			return true;
		}
		return false;
	}
	
	public boolean handleNegativeAction(String mDialogId, DialogInterface dialog) {
		return (DLG_PARENT_NOT_ACCESSIBLE.equals(mDialogId) || DLG_CHILD_NOT_ACCESSIBLE.equals(mDialogId));
	}
	
	//check whether the parent asset is accessible
	public boolean checkAsset(String assetTag){
		// checkAsset(Asset) calls methods on this result with no null check, so the tag must match
		// a stored asset.
		Asset asset = DBHandler.getInstance().getAsset(assetTag);
		return checkAsset(asset);
	}
	
	//check whether the parent asset is accessible
	public boolean checkAsset(Asset asset){
		// The parent tag is stored on the passed asset as a side effect, so the caller sees it
		// whether the check passes or fails.
		String parentTag = Utils.getParentAssetTag(asset.getParentId(), new DBHelper());
		asset.setParentAssetTag(parentTag);
		int parentAccessibleFlag = DBHandler.getInstance().isAssetAccessible(asset.getParentId());
		
		// Only flag values 1 and 2 count as accessible; any other value queues the dialog and
		// returns false.
		if((parentAccessibleFlag != 2) && (parentAccessibleFlag != 1)){
			
			// Title and message are read now and captured as finals so the runnable can use them
			// when it runs.
			final String title= baseFragmentActivity.getString("MOBILEASSET_PPC_ERROR");
			final String message = baseFragmentActivity.getString("FAIL_ASSET_LINKING_PARENT_TURN_OFF_TRANSACT_WHOLE");
			baseFragmentActivity.showDelayedDialog(new Runnable() {
				@Override
				public void run() {
					Utils.showOkAlertDialog(baseFragmentActivity.getSupportFragmentManager(), DLG_PARENT_NOT_ACCESSIBLE, message, title);
				}
			});
			return false;
		}
		return true;
	}
}
