/*
 * Shows Bluetooth devices in a row layout that the AdapterCompliant names, and keeps no list of
 * its own: every count, item and bind asks the compliant again. A ViewHolder in each row's tag
 * caches the two text views, so they are looked up only when a row is inflated.
 */
package com.peltevio.mobileasset.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.mobileasset.R;

import java.util.ArrayList;

/**
 * One row per Bluetooth device: its name and its MAC address. The list is the compliant's own,
 * read on every call, so devices it adds show after notifyDataSetChanged.
 */
public class DeviceListAdapter extends BaseAdapter {

	private AdapterCompliant adapterCompliant;

	public DeviceListAdapter(AdapterCompliant adapterCompliant) {
		this.adapterCompliant = adapterCompliant;
	}

	public ArrayList getItemList() {
		return adapterCompliant.getItemList();
	}

	@Override
	public int getCount() {
		ArrayList itemList = getItemList();
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		// The compliant's list must hold only BluetoothDevice objects; any other element throws
		// ClassCastException at this cast.
		return (BluetoothDevice) getItemList().get(position);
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
			// The compliant's layout must contain both device text view ids, or the holder's
			// fields are null.
			convertView = LayoutInflater.from(adapterCompliant.getContext()).inflate(
					adapterCompliant.getLayoutResId(), parent, false);
			holder = new ViewHolder();
			holder.nameTextView = convertView.findViewById(R.id.device_name_textview);
			holder.addressTextView = convertView.findViewById(R.id.device_address_textview);
			convertView.setTag(holder);
		}
		BluetoothDevice device = getItem(position);
		// getName can return null, which shows as an empty name.
		holder.nameTextView.setText(device.getName());
		holder.addressTextView.setText(device.getAddress());
		return convertView;
	}

	private class ViewHolder {
		TextView nameTextView, addressTextView;
	}
}
