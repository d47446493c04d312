/*
 * Places an item at a position within a DCF, storing the DCF id, the item id and the position as
 * ints in the inherited field map.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class DcfItem extends CoreObject{
	public static final String TABLE_NAME = "DCF_item";

	public static final String DCF_ID = "DCF_id";
	public static final String ITEM_ID = "item_id";
	public static final String POSITION = "position";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}

	public int getDcf_id(){
		return getIntValue(DCF_ID);
	}
	public int getItem_id(){
		return getIntValue(ITEM_ID);
	}
	/**
	 * An unset position reads as 0, the same as an explicit 0.
	 */
	public int getPosition(){
		return getIntValue(POSITION);
	}

	public void setDcf_id(int DCF_id) {
		setValue(DCF_ID,DCF_id);
	}
	public void setItem_id(int item_id) {
		setValue(ITEM_ID,item_id);
	}
	public void setPosition(int position) {
		setValue(POSITION,position);
	}
}
