/*
 * Contract for a menu row: id, name and icon, plus the resources and text style for the normal and
 * active states. Implementations decide whether a setter changes only that item or every item;
 * HomeItem, for example, keeps most style values static.
 */
package com.peltevio.mobileasset.model;

public interface MenuListItem {	
	public int getId();
	
	public void setId(int id);
	
	public String getName();
	
	public void setName(String name);
	
	public int getIconDrawableId();
	
	public void setIconDrawableId(int iconDrawableId);
	
	public int getActiveRowBackgroundId();
	
	public void setActiveRowBackgroundId(int rowBackgroundId);
	
	public int getActiveIconBackgroundId();
	
	public void setActiveIconBackgroundId(int iconBackgroundId);
	
	public int getActiveIconDrawableId();
	
	public void setActiveIconDrawableId(int activeIconDrawableId);
	
	public int getNormalRowBackgroundId();
	
	public void setNormalRowBackgroundId(int normalRowBackgroundId);
	
	public int getTextColor();
	
	public void setTextColor(int textColor);
	
	public int getActiveTextColor();
	
	public void setActiveTextColor(int activeTextColor);
	
	public int getTextSize();
	
	public void setTextSize(int textSize);
}
