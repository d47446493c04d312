package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.mobileasset.model.Company;

import java.util.ArrayList;

/**
 * The user's databases, one single-choice row per company, showing the company name.
 */
public class DatabaseListAdapter extends BaseAdapter {

	private ArrayList<Company> companyList;
	private LayoutInflater inflater;

	public DatabaseListAdapter(Context context, ArrayList<Company> companyList) {
		this.companyList = companyList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is null when the activity was started without one.
		return companyList == null ? 0 : companyList.size();
	}

	@Override
	public Object getItem(int position) {
		return companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A checkable row, so the list's chosen row shows as checked.
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(companyList.get(position).getCompanyName());
		return convertView;
	}
}
