/*
 * Holds the data for one entry of a navigation drawer menu: its id, name and icons, plus the row
 * background, icon background, text colors and text size used to draw it. Id, name, icon and
 * active icon belong to each instance. The other look settings are static and shared by every
 * DrawerItem.
 */
package com.peltevio.mobileasset.model;

import com.peltevio.mobileasset.R;

public class DrawerItem implements MenuListItem {

	private int id;
	private String Name;
	private int iconDrawableId;
	/**
	 * These static resource ids start out as the drawer colors and the arrow background taken from
	 * R.
	 */
	private static int activeRowBackgroundId = R.color.drawer_bg_active;
	private static int activeIconBackgroundId = R.drawable.img_bg_home_arrow;
	private int activeIconDrawableId;
	private static int normalRowBackgroundId = R.color.drawer_bg;

	private static int textColor = R.color.white;
	private static int activeTextColor = R.color.yellow;

	/**
	 * A plain number, not a resource id like the color and drawable fields.
	 */
	private static int textSize = 16;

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
	public void setActiveRowBackgroundId(int activeRowBackgroundId) {
		// Assigns a static field, so the new background applies to every DrawerItem, not only this
		// one; the same holds for each setter that writes a static field.
		this.activeRowBackgroundId = activeRowBackgroundId;
	}

	@Override
	public int getActiveIconBackgroundId() {
		return activeIconBackgroundId;
	}

	@Override
	public void setActiveIconBackgroundId(int activeIconBackgroundId) {
		this.activeIconBackgroundId = activeIconBackgroundId;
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
		this.normalRowBackgroundId = normalRowBackgroundId;
	}

	@Override
	public int getTextColor() {
		return textColor;
	}

	@Override
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public int getActiveTextColor() {
		return activeTextColor;
	}

	@Override
	public void setActiveTextColor(int activeTextColor) {
		this.activeTextColor = activeTextColor;
	}

	@Override
	public int getTextSize() {
		return textSize;
	}

	@Override
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	
}
