/*
 * Shows a list of strings as checkable rows and keeps the checked positions in the position-keyed
 * map held by the MultiSelectAdapterCompliant, so the selection outlives row recycling. getView
 * binds text and checked state from that map. A click listener on each checkbox writes the new
 * state back, using the position stored in the checkbox tag. The getSelected methods scan every
 * position and report the checked ones.
 */
package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peltevio.mobileasset.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiSelectListAdapter extends ArrayAdapter<String> {

	private MultiSelectAdapterCompliant adapterCompliant;

	public MultiSelectListAdapter(MultiSelectAdapterCompliant adapterCompliant) {
		super(adapterCompliant.getContext(), adapterCompliant.getLayoutResId(), adapterCompliant.getItemList());
		this.adapterCompliant = adapterCompliant;
	}

	public boolean isItemSelected(int position) {
		HashMap<Integer, Boolean> itemSelectionMap = adapterCompliant.getItemSelectionMap();

		// Positions that were never clicked have no entry and count as unchecked.
		if (itemSelectionMap.containsKey(position))
			return itemSelectionMap.get(position);
		else
			return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) adapterCompliant.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(adapterCompliant.getLayoutResId(), null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name_textview);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);

			// The listener is attached once per inflated row. It reads the position from the tag,
			// which every bind refreshes, so a recycled row writes to the position it currently
			// shows.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					int position = (Integer) checkBox.getTag();
					adapterCompliant.getItemSelectionMap().put(position, checkBox.isChecked());
				}
			});
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.name.setText(getItem(position));
		// setChecked does not fire the click listener, so rebinding a row never writes to the
		// selection map.
		holder.checkbox.setChecked(isItemSelected(position));
		holder.checkbox.setTag(position);

		return convertView;
	}

	public ArrayList<String> getSelectedItems() {
		HashMap<Integer, Boolean> selectionMap = adapterCompliant.getItemSelectionMap();

		List<String> itemList = adapterCompliant.getItemList();

		ArrayList<String> selectedItems = new ArrayList<String>();

		int count = getCount();

		// Indexes the compliant's item list with adapter positions, so it expects the same list
		// the adapter was built on.
		for (int i = 0; i < count; i++) {
			if (isItemSelected(i))
				selectedItems.add(itemList.get(i));
		}

		return selectedItems;
	}

	public ArrayList<Integer> getSelectedItemPositions() {
		HashMap<Integer, Boolean> selectionMap = adapterCompliant.getItemSelectionMap();

		List<String> itemList = adapterCompliant.getItemList();

		ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

		int count = getCount();

		for (int i = 0; i < count; i++) {
			if (isItemSelected(i))
				selectedPositions.add(i);
		}

		return selectedPositions;
	}

	private class ViewHolder {
		TextView	name;
		CheckBox	checkbox;
	}
}
