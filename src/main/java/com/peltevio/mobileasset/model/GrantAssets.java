/*
 * Links one grant to one asset by storing both ids as ints in the inherited field map under
 * grant_id and asset_id.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class GrantAssets extends CoreObject {
	public static final String TABLE_NAME = "grant_assets";

	public final static String GRANT_ID = "grant_id";
	public final static String ASSET_ID = "asset_id";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}

	public void setGrantId(int grantId) {
		setValue(GRANT_ID, grantId);
	}

	/**
	 * Returns 0 if the grant id was never set.
	 */
	public int getGrantId() {
		return getIntValue(GRANT_ID);
	}

	public void setAssetId(int assetId) {
		setValue(ASSET_ID, assetId);
	}

	public int getAssetId() {
		return getIntValue(ASSET_ID);
	}

}
