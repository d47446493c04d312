/*
 * Shows grant items in the row_grant_item layout, caching its three text views in a ViewHolder
 * kept in the row's tag, so they are looked up only on inflate. updateListView swaps the whole
 * list and refreshes at once. Each GrantItem's selection is shown through the row's activated
 * state.
 */
package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.GrantItem;

import java.util.ArrayList;

/**
 * One row per location holding a grant's assets: site, location and asset count. The selected row
 * shows activated.
 */
public class GrantItemListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GrantItem> grantItemList;

	public GrantItemListAdapter(Context context, ArrayList<GrantItem> grantItemList) {
		this.context = context;
		this.grantItemList = grantItemList;
	}

	/**
	 * Shows the given list from now on; it is kept, not copied.
	 */
	public void updateListView(ArrayList<GrantItem> grantItemList) {
		this.grantItemList = grantItemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return grantItemList == null ? 0 : grantItemList.size();
	}

	@Override
	public GrantItem getItem(int position) {
		return grantItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_grant_item, parent, false);
			holder = new ViewHolder();
			holder.siteTextView = convertView.findViewById(R.id.grant_item_site_textview);
			holder.locationTextView = convertView.findViewById(R.id.grant_item_location_textview);
			holder.countTextView = convertView.findViewById(R.id.grant_item_count_textview);
			convertView.setTag(holder);
		}
		GrantItem item = getItem(position);
		holder.siteTextView.setText(item.getSiteName());
		holder.locationTextView.setText(item.getLocationCode());
		// The int is turned into text first, because passing it straight to setText would be taken
		// as a string resource id.
		holder.countTextView.setText(String.valueOf(item.getCount()));
		// Set on every bind, true or false, because a recycled row would otherwise keep the
		// activated state of the item it showed before.
		convertView.setActivated(item.isSelected());
		return convertView;
	}

	private class ViewHolder {
		TextView siteTextView, locationTextView, countTextView;
	}
}
