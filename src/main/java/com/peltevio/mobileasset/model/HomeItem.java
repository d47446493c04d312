/*
 * Implements MenuListItem for the home menu with plain getters and setters. Id, name, icon and
 * active icon drawable belong to each instance. Row backgrounds, text colours, text size and the
 * active icon background are static, so a setter called on one item changes them for every
 * HomeItem.
 */
package com.peltevio.mobileasset.model;

import com.peltevio.mobileasset.R;

public class HomeItem implements MenuListItem {
	
	/**
	 * Static defaults shared by all items: white for a normal row and yellow for the active one,
	 * taken from the app's R.color resources.
	 */
	private static int normalRowBackgroundId = R.color.white, activeRowBackgroundId = R.color.yellow;
	/**
	 * Starts at -1 rather than a resource id, and keeps that value until setActiveIconBackgroundId
	 * is called.
	 */
	private static int activeIconBackgroundId = -1;
	private static int textColor = android.R.color.black;
	private static int activeTextColor = android.R.color.black;
	/**
	 * Held per instance, unlike the static style fields around it; it is 0 until set.
	 */
	private int activeIconDrawableId;
	
	private int id;
	private int iconDrawableId;
	private String Name;
	/**
	 * Shared by all items; it starts at 20, and setTextSize on any instance replaces it for all of
	 * them.
	 */
	private static int textSize = 20;
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public void setName(String name) {
		Name = name;
	}

	@Override
	public int getIconDrawableId() {
		return iconDrawableId;
	}

	@Override
	public void setIconDrawableId(int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}

	@Override
	public int getActiveRowBackgroundId() {
		return activeRowBackgroundId;
	}

	@Override
	public void setActiveRowBackgroundId(int rowBackgroundId) {
		HomeItem.activeRowBackgroundId = rowBackgroundId;
	}

	@Override
	public int getActiveIconBackgroundId() {
		return activeIconBackgroundId;
	}

	@Override
	public void setActiveIconBackgroundId(int iconBackgroundId) {
		HomeItem.activeIconBackgroundId = iconBackgroundId;
	}

	@Override
	public int getActiveIconDrawableId() {
		return activeIconDrawableId;
	}

	@Override
	public void setActiveIconDrawableId(int activeIconDrawableId) {
		this.activeIconDrawableId = activeIconDrawableId;
	}

	@Override
	public int getNormalRowBackgroundId() {
		return normalRowBackgroundId;
	}

	@Override
	public void setNormalRowBackgroundId(int normalRowBackgroundId) {
		HomeItem.normalRowBackgroundId = normalRowBackgroundId;
	}

	@Override
	public int getTextColor() {
		return textColor;
	}

	@Override
	public void setTextColor(int textColor) {
		HomeItem.textColor = textColor;
	}

	@Override
	public int getActiveTextColor() {
		return activeTextColor;
	}

	@Override
	public void setActiveTextColor(int activeTextColor) {
		HomeItem.activeTextColor = activeTextColor;
	}

	@Override
	public int getTextSize() {
		return textSize;
	}

	@Override
	public void setTextSize(int textSize) {
		HomeItem.textSize = textSize;
	}
}
