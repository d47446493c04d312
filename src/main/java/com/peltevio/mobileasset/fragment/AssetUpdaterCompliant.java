package com.peltevio.mobileasset.fragment;

import com.peltevio.mobileasset.model.AssetData;

/**
 * Implemented by screens that drive an asset update. It supplies the action codes with their
 * display strings, the asset's original tag and the data to apply.
 */
public interface AssetUpdaterCompliant {

	/**
	 * returns the required Asset action.
	 */
	public int getAssetAction();
	
	/**
	 * returns the asset action string.
	 */
	public String getAssetActionString();
	
	/**
	 * returns the required Asset detail action
	 */
	public int getAssetDetailAction();
	
	/**
	 * returns the asset detail action string.
	 */
	public String getAssetDetailActionString();
	
	/**
	 * return the original asset tag.
	 */
	public String getOriginalAssetTag();
	
	/**
	 * return the asset action data.
	 */
	public AssetData getAssetData();
	
	/**
	 * returns the asset operation
	 */
	public int getAssetOperation();
	
}
