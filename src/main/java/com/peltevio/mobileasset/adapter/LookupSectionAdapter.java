package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps a list adapter and puts a header row before its first item and before each item whose
 * section title differs from the previous item's. Header rows cannot be tapped.
 */
public class LookupSectionAdapter<T> extends BaseAdapter {

	private ListAdapter linkedAdapter;
	private LayoutInflater inflater;
	private int headerLayoutId;
	private int headerTextViewId;
	/** Per row: the section title for a header row, null for an item row. */
	private ArrayList<String> rowTitles = new ArrayList<String>();
	/** Per row: the item's position in the linked adapter, -1 for a header row. */
	private ArrayList<Integer> rowItemPositions = new ArrayList<Integer>();

	public LookupSectionAdapter(Context context, ListAdapter linkedAdapter, int headerLayoutId,
			int headerTextViewId, Sectionizer sectionizer) {
		this.linkedAdapter = linkedAdapter;
		this.inflater = LayoutInflater.from(context);
		this.headerLayoutId = headerLayoutId;
		this.headerTextViewId = headerTextViewId;

		String previousTitle = null;
		int count = linkedAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The sectionizer is given the item's index in the linked adapter.
			String title = sectionizer.getSectionTitleForItem(i);
			if (i == 0 || !TextUtils.equals(title, previousTitle)) {
				rowTitles.add(title);
				rowItemPositions.add(-1);
			}
			rowTitles.add(null);
			rowItemPositions.add(i);
			previousTitle = title;
		}
	}

	private boolean isHeader(int position) {
		return rowItemPositions.get(position) == -1;
	}

	@Override
	public int getCount() {
		return rowItemPositions.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		if (isHeader(position)) {
			return null;
		}
		return (T) linkedAdapter.getItem(rowItemPositions.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The linked adapter's types, then one more for the headers.
		return linkedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return linkedAdapter.getViewTypeCount();
		}
		return linkedAdapter.getItemViewType(rowItemPositions.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position) && linkedAdapter.isEnabled(rowItemPositions.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeader(position)) {
			if (convertView == null) {
				convertView = inflater.inflate(headerLayoutId, parent, false);
			}
			((TextView) convertView.findViewById(headerTextViewId)).setText(rowTitles.get(position));
			return convertView;
		}
		return linkedAdapter.getView(rowItemPositions.get(position), convertView, parent);
	}

	public interface Sectionizer {
		/**
		 * @param instance the item's position in the linked adapter, as an Integer
		 * @return the title of the section the item belongs to
		 */
		String getSectionTitleForItem(Object instance);
	}
}
