/*
 * Fills the shared lookup row layout with plain strings: the first field shows the value at that
 * position, and every other part of the row is hidden when the row is first inflated. Recycled
 * rows keep that hidden state, so each bind only resets the text.
 */
package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.mobileasset.R;

import java.util.ArrayList;

/**
 * One lookup row per value, showing only the value in the first field of the lookup row.
 */
public class CustomLookupListAdapter extends BaseAdapter {

	private ArrayList<String> values;
	private LayoutInflater inflater;

	public CustomLookupListAdapter(ArrayList<String> values, Context context) {
		this.values = values;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null. It is held by reference, so values added to it show after
		// notifyDataSetChanged.
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow a value when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lookup_list_item, parent, false);
			// The row has no caption, second or third field and no check box here.
			convertView.findViewById(R.id.lookup_list_item_caption1).setVisibility(View.GONE);
			convertView.findViewById(R.id.lookup_list_item_caption2).setVisibility(View.GONE);
			convertView.findViewById(R.id.lookup_list_item_caption3).setVisibility(View.GONE);
			convertView.findViewById(R.id.lookup_list_item_field2).setVisibility(View.GONE);
			convertView.findViewById(R.id.lookup_list_item_field3).setVisibility(View.GONE);
			convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
		}
		TextView valueText = convertView.findViewById(R.id.lookup_list_item_field1);
		valueText.setText(values.get(position));
		return convertView;
	}
}
