package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.LookupFragment;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The Class LookupListAdapter.
 */
public class LookupListAdapter extends BaseAdapter {

	/** The context. */
	private Context context;
	
	/** The list data. */
	private ArrayList<LookupListData> listData;
	
	/** The inflater. */
	private LayoutInflater inflater;
	
	/** The lookup fragment. */
	private LookupFragment lookupFragment;
	
	/** The update in progress. */
	private boolean updateInProgress = false;
	
	/** The original list data. */
	private ArrayList<LookupListData> originalListData;
	
	/** The list captions. */
	private String[] listCaptions;
	
	/** The Constant LOOKUP_LIST_ITEM. */
	private static final int LOOKUP_LIST_ITEM = 0;
	
	/** The Constant LOOKUP_MORE_ITEM. */
	private static final int LOOKUP_MORE_ITEM = 1;
	
	/** The Constant TAG. */
	private static final String TAG = "LookupListAdapter";
	
	/** The total size. */
	private int totalSize = 0;
	
	/** The limit. */
	private int limit;
	
	/** The lookup list adapter compliant. */
	private LookupListAdapterCompliant lookupListAdapterCompliant;
	
	/** The Constant LIST_ITEM_TYPE_SIZE. */
	private static final int LIST_ITEM_TYPE_SIZE = 2;
	
	
	/**
	 * Instantiates a new lookup list adapter.
	 *
	 * @param context the context
	 * @param listData the list data
	 * @param lookupFragment the lookup fragment
	 * @param listCaptions the list captions
	 * @param lookupListAdapterCompliant the lookup list adapter compliant
	 */
	public LookupListAdapter(Context context, ArrayList<LookupListData> listData, LookupFragment lookupFragment, String[] listCaptions, LookupListAdapterCompliant lookupListAdapterCompliant) {
		// Keeps the caller's list and appends to it in setListData, so the caller sees the added
		// rows. Selection lives in the compliant's map keyed by primary value, so it survives rows
		// being appended.
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listData = listData;
		this.lookupFragment = lookupFragment;
		this.listCaptions = listCaptions;
		this.lookupListAdapterCompliant = lookupListAdapterCompliant;
		// An empty first page leaves totalSize at 0, so the trailing row never asks for more
		// records.
		if(listData.size() != 0) {
			/* one extra row for the "more" item */
			this.totalSize = listData.size() + 1; 
		}
		// The first page size becomes the page limit, and a later page shorter than this marks the
		// end. With an empty first page the limit is 0, so every later page counts as full.
		this.limit = listData.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// One row past the data is always the trailing "more" row, so an empty list still gives a
		// count of 1.
		if(listData != null) {
			return listData.size() + 1;
		}else {
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Positions from listData.size() on are the trailing row. It has no item, and getItem
		// returns null for it.
		if(position < listData.size()) {
			return LOOKUP_LIST_ITEM;
		}else {
			return LOOKUP_MORE_ITEM;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		if(listData!=null && position < listData.size())
			return listData.get(position);
		else 
			return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Checks if is item selected.
	 *
	 * @param position the position
	 * @return true, if is item selected
	 */
	public boolean isItemSelected(int position){
		// Precondition: position must be below listData.size(), because the trailing row has no
		// primary value.
		return isItemSelected(getPrimaryValueString(position));
	}
	
	/**
	 * Gets the primary value string.
	 *
	 * @param position the position
	 * @return the primary value string
	 */
	private String getPrimaryValueString(int position) {
		return ((LookupListData)getItem(position)).getPrimaryValueString();
	}
	
	/**
	 * Checks if is item selected.
	 *
	 * @param primaryValue the primary value
	 * @return true, if is item selected
	 */
	public boolean isItemSelected(String primaryValue){
		
		// A key missing from the map counts as unselected, and so does a key stored as false.
		HashMap<String,Boolean> itemSelectionMap = lookupListAdapterCompliant.getStringBasedItemSelectionMap();
		
		if (itemSelectionMap.containsKey(primaryValue)) 
			return itemSelectionMap.get(primaryValue);
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = this.getItemViewType(position);
		ViewHolder holder = null;
		// A recycled view always matches the position's type because getViewTypeCount reports both
		// types. The holder's fields therefore suit the branch below.
		if(convertView == null) {
			/* create view holder and inflate the layout */ 
			holder = new ViewHolder();
			if(type == LOOKUP_LIST_ITEM) {
				view = inflater.inflate(R.layout.lookup_list_item, parent, false);
				holder.field1 = (TextView) view.findViewById(R.id.lookup_list_item_field1);
				holder.field2 = (TextView) view.findViewById(R.id.lookup_list_item_field2);
				holder.field3 = (TextView) view.findViewById(R.id.lookup_list_item_field3);
				holder.caption1 = (TextView) view.findViewById(R.id.lookup_list_item_caption1);
				holder.caption2 = (TextView) view.findViewById(R.id.lookup_list_item_caption2);
				holder.caption3 = (TextView) view.findViewById(R.id.lookup_list_item_caption3);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				// List type 1 hides the checkbox. Otherwise the listener is attached once per
				// inflated view.
				if (lookupListAdapterCompliant.getListType() == 1) {
					holder.checkBox.setVisibility(View.GONE);
				}else{
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CheckBox checkBox= ((CheckBox)v);
							// The position is read from the tag, not the enclosing parameter,
							// because the view is rebound to other rows. The tag is refreshed on
							// each bind when the list type is 2.
							int position = (Integer)checkBox.getTag();
							lookupListAdapterCompliant.getStringBasedItemSelectionMap().put(getPrimaryValueString(position), checkBox.isChecked());
						}
					});
				}
			}else {
				view = inflater.inflate(R.layout.list_item_more, null);
				holder.progressParentLayout = (LinearLayout)view.findViewById(R.id.list_item_progress_layout);
				holder.progressLayout = (LinearLayout)view.findViewById(R.id.list_item_more_loading_layout);
				holder.noResultsText = (TextView)view.findViewById(R.id.list_item_no_result);
			}
			/*
			 * set the view holder as tag to the view. This can be used to get the view without inflating again 
			 * if the view is present 
			*/ 
			view.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		if(type == LOOKUP_LIST_ITEM ) {
			/* get current list data at the given position */ 
			LookupListData data = listData.get(position);
			/*Set parameters for each list item */
			holder.field1.setVisibility(View.VISIBLE);
			holder.field2.setVisibility(View.VISIBLE);
			holder.field3.setVisibility(View.VISIBLE);
			
			// setChecked does not fire the click listener, so restoring the state writes nothing
			// back to the map.
			if (lookupListAdapterCompliant.getListType() == 2) {
				holder.checkBox.setTag(position);
				holder.checkBox.setChecked(isItemSelected(position));
			}
			
			// A null or empty value hides the field. A missing or null caption hides only the
			// caption.
			if(data.getField1() != null && !data.getField1().equals("")) {
				if(listCaptions != null  && listCaptions.length > 0 && listCaptions[0] != null ) {
					holder.caption1.setText(Utils.cleanLabel(listCaptions[0]));
					holder.caption1.setVisibility(View.VISIBLE);
				}else {
					holder.caption1.setVisibility(View.GONE);
				}
				holder.field1.setText(data.getField1());
			}else {
				holder.field1.setVisibility(View.GONE);
				holder.caption1.setVisibility(View.GONE);
			}
			if(data.getField2() != null && !data.getField2().equals("")) {
				if(listCaptions != null  && listCaptions.length > 1  && listCaptions[1] != null ) {
					holder.caption2.setText(Utils.cleanLabel(listCaptions[1]));
					holder.caption2.setVisibility(View.VISIBLE);
				}else {
					holder.caption2.setVisibility(View.GONE);
				}
				holder.field2.setText(data.getField2());
			}else {
				holder.field2.setVisibility(View.GONE);
				holder.caption2.setVisibility(View.GONE);
			}
			if(data.getField3() != null &&  !data.getField3().equals("")) {
				if(listCaptions != null  && listCaptions.length > 2 && listCaptions[2] != null ) {
					holder.caption3.setText(Utils.cleanLabel(listCaptions[2]));
					holder.caption3.setVisibility(View.VISIBLE);
				}else {
					holder.caption3.setVisibility(View.GONE);
				}
				holder.field3.setText(data.getField3());
			}else {
				holder.field3.setVisibility(View.GONE);
				holder.caption3.setVisibility(View.GONE);
			}
		}else {
			// With no data at all, the progress is hidden and the no-results message shown.
			if(listData.size() == 0){
				holder.progressLayout.setVisibility(View.GONE);
				holder.noResultsText.setVisibility(View.VISIBLE);
				holder.noResultsText.setText(Utils.getString(context, "NO_RESULTS"));
			}else if(totalSize > listData.size()){
				if(!updateInProgress) {
					/* ask the fragment for the next page of records */
					getRecords();
					updateInProgress = true;
				}
			}else {
				// Every page is loaded, so the progress and the message are hidden.
				holder.progressLayout.setVisibility(View.GONE);
				holder.noResultsText.setVisibility(View.GONE);
				holder.noResultsText.setText(Utils.getString(context, "end_of_results"));
			}
		}
		return view;
	}
	
	/**
	 * Only loaded data rows are checked, and the trailing row is skipped.
	 */
	public ArrayList<Integer> getSelectedItemPositions() {
		ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
		
		int count = listData.size();
		
		for(int i = 0; i < count; i++){
			if (isItemSelected(i))
				selectedPositions.add(i);
		}
		
		return selectedPositions;
	}
	
	public ArrayList<LookupListData> getSelectedItems() {
		
		ArrayList<LookupListData> selectedData = new ArrayList<LookupListData>();
		
		int count = listData.size();
		
		for(int i = 0; i < count; i++){
			if (isItemSelected(i))
				selectedData.add(listData.get(i));
		}
		
		return selectedData;
	
	}
	
	/**
	 * Walks the whole selection map, so it can return keys of records that are not in listData.
	 */
	public ArrayList<String> getSelectedKeys() {
		
		Set<String> selectionMapKeys = lookupListAdapterCompliant.getStringBasedItemSelectionMap().keySet();
		ArrayList<String> selectedKeys = new ArrayList<String>();
		
		for(String key : selectionMapKeys){
			if (isItemSelected(key))
				selectedKeys.add(key);
		}
		
		return selectedKeys;
	
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return LIST_ITEM_TYPE_SIZE;
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {
		
		/** The caption1. */
		TextView caption1;
		
		/** The caption2. */
		TextView caption2;
		
		/** The caption3. */
		TextView caption3;
		
		/** The field1. */
		TextView field1;
		
		/** The field2. */
		TextView field2;
		
		/** The field3. */
		TextView field3;
		
		/** The check box. */
		CheckBox checkBox;
		
		/** The no results text. */
		TextView noResultsText;
		
		/** The progress layout. */
		LinearLayout progressLayout;
		
		/** The progress parent layout. */
		LinearLayout progressParentLayout;
	}

	/**
	 * Appends the list data.
	 *
	 * @param listData the list data
	 */
	public void setListData(ArrayList<LookupListData> listData) {
		// Appends to the existing rows. Observers are not notified here.
		for(LookupListData data: listData) {
			this.listData.add(data);
		}
		// A short page ends the list. With limit 20 and 40 rows loaded, a page of 7 gives
		// totalSize 47 and the trailing row stops loading. A page of 20 gives 61, so it loads
		// again.
		if(listData.size() < limit) {
			totalSize = this.listData.size();
		}else {
			totalSize = this.listData.size() + 1;
		}
		updateInProgress = false;
	}

	/**
	 * Requests the records following the ones already loaded.
	 */
	private void getRecords() {
		// The offset is the number of records already loaded.
		lookupFragment.getRecords(listData.size());
	}
}
