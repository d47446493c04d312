/*
 * Shows each recorded crash in the platform's one-line list row, labelled with the exception class
 * name from its CrashDetail; the list is kept by reference and no crash file is read here.
 */
package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvidex.logger.model.CrashDetail;

import java.util.ArrayList;

/**
 * One row per recorded crash, showing its exception name. Row i is crashList.get(i).
 */
public class CrashListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CrashDetail> crashList;

	public CrashListAdapter(Context context, ArrayList<CrashDetail> crashList) {
		this.context = context;
		this.crashList = crashList;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so no row is asked for; getItem has no such guard and
		// relies on this.
		return crashList == null ? 0 : crashList.size();
	}

	@Override
	public CrashDetail getItem(int position) {
		return crashList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled; each bind resets just the text.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position)
				.getExceptionName());
		return convertView;
	}
}
