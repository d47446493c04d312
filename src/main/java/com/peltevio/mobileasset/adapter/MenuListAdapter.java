/*
 * Binds a list of menu items to rows that show a name and an icon. Each row's text color, icon,
 * icon background and row background switch to the item's active resources when the row is
 * pressed, focused, selected or activated. getView recycles rows through a ViewHolder kept in the
 * view tag. On every bind it asks four private builders for a fresh ColorStateList or
 * StateListDrawable made from the item's resource ids. The adapter keeps a reference to the
 * caller's item list and reads it at bind time.
 */
package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.MenuListItem;

import java.util.ArrayList;

/**
 * The Class MenuListAdapter.
 *
 * @param <T>
 *            the generic type
 */
public class MenuListAdapter<T extends MenuListItem> extends BaseAdapter {

	/** The context. */
	private Context context;

	/** The menu item list. */
	private ArrayList<T> menuItemList;

	/** The inflater. */
	private LayoutInflater inflater;

	/** The home. */
	private boolean home;
	
	private static final int typeCount = 2;

	/** The Constant TAG. */
	private static final String TAG = "MenuListAdapter";

	/**
	 * Instantiates a new menu list adapter.
	 *
	 * @param context
	 *            the context
	 * @param menuItemList
	 *            the menu item list
	 */
	public MenuListAdapter(Context context, ArrayList<T> menuItemList) {
		// The list is stored by reference, so changes the caller makes to it show on the next bind
		// after the adapter is notified.
		this.context = context;
		this.menuItemList = menuItemList;
		this.inflater = LayoutInflater.from(this.context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list gives an empty menu instead of failing.
		if (menuItemList == null) {
			return 0;
		} else {
			return menuItemList.size();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public T getItem(int position) {

		return menuItemList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {

		// The row id comes from the item itself, not from its position.
		return getItem(position).getId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		// A recycled row already carries the ViewHolder stored in its tag, so the child view
		// lookups are skipped.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			// Inflating against the parent with attachToRoot false gives the row layout params
			// from the parent without adding the row to it.
			view = this.inflater.inflate(R.layout.menu_list_item, parent, false);
			holder = new ViewHolder();
			holder.menuItem = (TextView) view.findViewById(R.id.menu_item_textView);
			holder.menuIcon = (ImageView) view.findViewById(R.id.menu_icon_imageView);
			holder.menuIconLayout = (LinearLayout) view.findViewById(R.id.menu_icon_layout);

			view.setTag(holder);
		}
		if (home)
			holder.menuItem.setTextColor(Color.BLACK);

		// Every attribute is rebound on each call because a recycled row still shows the previous
		// item's values.
		T currentItem = menuItemList.get(position);
		holder.menuItem.setText(currentItem.getName());
		holder.menuItem.setTextColor(getTextColor(currentItem));
		holder.menuIcon.setImageDrawable(getIcon(currentItem));
		// Text size is applied in scaled pixels, so it follows the user's font-size setting.
		holder.menuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentItem.getTextSize());

		holder.menuIconLayout.setBackgroundDrawable(getIconBackground(currentItem));
		view.setBackgroundDrawable(getListItemBackground(currentItem));

		return view;
	}

	/**
	 * Gets the list item background.
	 *
	 * @param currentItem
	 *            the current item
	 * @return the list item background
	 */
	private Drawable getListItemBackground(T currentItem) {
		// Any of the four interaction states picks the active drawable. The empty state set is
		// added last because a StateListDrawable uses the first entry that matches, and an empty
		// set matches every state.
		StateListDrawable background = new StateListDrawable();
		Resources resource = context.getResources();
		Drawable normalBackground = resource.getDrawable(currentItem.getNormalRowBackgroundId());
		Drawable activeBackground = resource.getDrawable(currentItem.getActiveRowBackgroundId());

		background.addState(new int[] { android.R.attr.state_pressed }, activeBackground);
		background.addState(new int[] { android.R.attr.state_focused }, activeBackground);
		background.addState(new int[] { android.R.attr.state_selected }, activeBackground);
		background.addState(new int[] { android.R.attr.state_activated }, activeBackground);
		background.addState(new int[] {}, normalBackground);

		return background;
	}

	/**
	 * Gets the icon background.
	 *
	 * @param currentItem
	 *            the current item
	 * @return the icon background
	 */
	private Drawable getIconBackground(T currentItem) {
		StateListDrawable background = new StateListDrawable();
		Resources resource = context.getResources();
		// An id of -1 means the item has no active icon background. In that case only the null
		// default below is added, so the icon area has no background in any state.
		if(currentItem.getActiveIconBackgroundId()!=-1) {
		 Drawable activeIconBackground = resource.getDrawable(currentItem.getActiveIconBackgroundId());
		background.addState(new int[] { android.R.attr.state_pressed }, activeIconBackground);
		background.addState(new int[] { android.R.attr.state_focused }, activeIconBackground);
		background.addState(new int[] { android.R.attr.state_selected }, activeIconBackground);
		background.addState(new int[] { android.R.attr.state_activated }, activeIconBackground);
		
	}
		// Default entry with no drawable, so outside the four states nothing is drawn behind the
		// icon.
		background.addState(new int[] {}, null);

		return background;
	}

	/**
	 * Gets the icon.
	 *
	 * @param currentItem
	 *            the current item
	 * @return the icon
	 */
	private Drawable getIcon(T currentItem) {
		// Same ordering as the row background: the active icon for pressed, focused, selected or
		// activated, and the normal icon otherwise.
		StateListDrawable iconSelector = new StateListDrawable();
		Resources resource = context.getResources();
		Drawable normalIcon = resource.getDrawable(currentItem.getIconDrawableId());
		Drawable activeIcon = resource.getDrawable(currentItem.getActiveIconDrawableId());

		iconSelector.addState(new int[] { android.R.attr.state_pressed }, activeIcon);
		iconSelector.addState(new int[] { android.R.attr.state_focused }, activeIcon);
		iconSelector.addState(new int[] { android.R.attr.state_selected }, activeIcon);
		iconSelector.addState(new int[] { android.R.attr.state_activated }, activeIcon);
		iconSelector.addState(new int[] {}, normalIcon);

		return iconSelector;
	}

	/**
	 * Gets the text color.
	 *
	 * @param currentItem
	 *            the current item
	 * @return the text color
	 */
	private ColorStateList getTextColor(T currentItem) {

		// ColorStateList takes the first state set that matches, so the catch-all empty set must
		// stay last. The color array lines up index by index with these sets.
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_selected },
				new int[] { android.R.attr.state_activated }, new int[] {} };

		Resources resource = context.getResources();
		int i = resource.getColor(currentItem.getActiveTextColor());
		int j = resource.getColor(currentItem.getTextColor());
		// Example: for a pressed row the first set matches and color[0], the active color i, is
		// used. A row in none of the four states falls through to the empty set and gets j.
		int[] color = new int[] { i, i, i, i, j };

		ColorStateList colorStateList = new ColorStateList(states, color);

		return colorStateList;
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {

		/**
		 * Child views of one row, found once when the row is inflated.
		 */
		TextView	menuItem;
		ImageView	menuIcon;
		LinearLayout	menuIconLayout;

	}

	@Override
	public int getViewTypeCount() {
		return typeCount;
	}

}
