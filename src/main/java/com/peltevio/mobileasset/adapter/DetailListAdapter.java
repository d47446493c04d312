/*
 * Turns a flat list of DetailItems into two kinds of rows. The kind is chosen for each position by
 * comparing the item's value with Constants.SECTION_HEADER: header rows use the section header
 * layout and show the field, and detail rows use the label and value layout. Declaring two view
 * types makes the list hand getView only recycled views of the matching layout.
 */
package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.DetailItem;
import com.peltevio.mobileasset.util.Constants;

import java.util.ArrayList;

/**
 * Label and value rows of an asset's detail. A row whose value is "Section_Header" is a section
 * header that shows its label.
 */
public class DetailListAdapter extends BaseAdapter {

	private static final int TYPE_DETAIL = 0;
	private static final int TYPE_HEADER = 1;

	private ArrayList<DetailItem> detailList;
	private LayoutInflater inflater;

	public DetailListAdapter(Context context, ArrayList<DetailItem> detailList) {
		this.detailList = detailList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of TYPE_ values, which run from 0 upward, because the list uses
		// each type as an index into its recycle pools.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// equals is called on the constant, so a null value gives TYPE_DETAIL (0) instead of
		// failing; only the header marker gives TYPE_HEADER (1).
		return Constants.SECTION_HEADER.equals(detailList.get(position).getDetailValue()) ? TYPE_HEADER : TYPE_DETAIL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailItem item = detailList.get(position);
		if (getItemViewType(position) == TYPE_HEADER) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.section_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.section_header_title_text)).setText(item.getDetailField());
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_detail_list, parent, false);
			}
			((TextView) convertView.findViewById(R.id.detail_label_text)).setText(item.getDetailField());
			// The value may be null, which shows an empty value.
			((TextView) convertView.findViewById(R.id.detail_value_text)).setText(item.getDetailValue());
		}
		return convertView;
	}
}
