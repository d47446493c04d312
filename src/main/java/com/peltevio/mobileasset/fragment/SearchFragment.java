/*
 * Shows a searchable, paged list of assets and opens the detail screen for a tapped row. On view
 * creation it loads the user's site ids, configures the shared Lookup (with a site join and filter
 * when access is restricted), and asks DBFetcher for the first page. Each change of the search
 * text rebuilds the query from offset 0. Results come back through onDbFetchComplete and are
 * routed by the request identifier: list data fills the adapter, and selection data starts
 * AssetDetailActivity. The fetcher, adapter and lookup are fields shared by all of these steps.
 */
package com.peltevio.mobileasset.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorvidex.database.model.query.SelectQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.LookupListAdapter;
import com.peltevio.mobileasset.adapter.LookupListAdapterCompliant;
import com.peltevio.mobileasset.app.AssetDetailActivity;
import com.peltevio.mobileasset.app.SearchActivity;
import com.peltevio.mobileasset.callback.DBFetchCompleteListener;
import com.peltevio.mobileasset.callback.OnSearchQueryChangedListener;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Lookup;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.request.DatabaseRequest;
import com.peltevio.mobileasset.response.DatabaseResponse;
import com.peltevio.mobileasset.util.DBFetcher;
import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SearchFragment extends LookupFragment implements
		DBFetchCompleteListener, OnSearchQueryChangedListener,
		LookupListAdapterCompliant {

	private static final String TAG = "SearchFragment";
	private static final String IDENTIFIER_LIST_DATA = "ListData";
	private static final String IDENTIFIER_LIST_SELECTION_DATA = "ListSelectionData";
	private static final int DEFAULT_LIMIT = 20;

	private LookupListAdapter listAdapter;

	private ProgressDialog progressDialog;
	private DBFetcher dbFetcher;
	private ListView assetListView;

	/**
	 * Offset of the last list query built by getSelectQuery; used when a response carries no query
	 * to read the offset from.
	 */
	private int lookupOffset;
	private Handler handler;
	private String initiator;

	/**
	 * Current search box text; empty or whitespace-only text lists every row allowed by the site
	 * filter.
	 */
	private String searchText = "";
	Lookup lookup = new Lookup();
	MenuItem searchMenuItem;
	SearchView searchView;
	ArrayList<Integer> userSiteIds = new ArrayList<Integer>();
	/**
	 * Only ever set to true, in setUserSiteIds; when true, handleLookup adds no site filter.
	 */
	private boolean hasAllSiteAccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The instance is kept across activity recreation, so fields such as dbFetcher,
		// listAdapter and lookup survive while onCreateView runs again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container,
				false);
		// On a re-run of onCreateView the existing fetcher was created for the previous activity,
		// so it is cancelled before a new one is built for the current one.
		if (dbFetcher != null) {
			dbFetcher.cancel();
		}
		dbFetcher = new DBFetcher(getActivity(), this);

		assetListView=(ListView)rootView.findViewById(R.id.search_asset_listview);
		assetListView.setOnItemClickListener(new OnItemClickListenerImpl());

		// The dialog cannot be dismissed by the user; it stays up until HandleDatabaseResponse or
		// onDestroyView dismisses it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString("progress_loading"));
		progressDialog.setCancelable(false);
		progressDialog.show();

		LookupEvent event = new LookupEvent();
		event.lookupId = R.id.action_search;
		event.searchTerm = "";
		// Site ids must be loaded before handleLookup, which decides the join and filter from
		// them.
		setUserSiteIds();
		handleLookup(event);
		((SearchActivity) getActivity()).setQueryChangedListener(this);

		assetListView.setOnItemClickListener(new OnItemClickListenerImpl());

		return rootView;
	}

	private void setUserSiteIds() {
		userSiteIds = DBHandler.getInstance().getUserSiteIds();
		// a site id of 0 grants access to all sites
		for (int i = 0; i < userSiteIds.size(); i++) {
			if (userSiteIds.get(i) == 0) {
				hasAllSiteAccess = true;
				break;
			}
		}

	}

	@Override
	public void handleLookup(LookupEvent event) {
		lookup.setSearchTerm(event.searchTerm);
		lookup.setTableName("assets");
		lookup.setListFields(new String[] { "asset_tag", "serial_number", "asset_description" });
		lookup.setFieldCaptions(new String[]{getString("MOBILEASSET_PPC_SEARCH_COLUMNHEADER_ASSET_TAG"),
				getString("serial_number_10201")});
		// Example: ids [3, 7] give toString "[3, 7]" of length 6; substring(1, 5) is "3, 7", and
		// removing spaces gives "3,7", so the filter becomes "locations.site_id IN (3,7)". The
		// list fields are then qualified with the assets table for the join.
		if (!hasAllSiteAccess && userSiteIds.size() > 0) {
			int i = userSiteIds.toString().length();
			// strip the list brackets and spaces to get a comma separated id list
			String replaceStr = userSiteIds.toString()
					.substring(1, i - 1).replace(" ", "");

			lookup.setTableName("assets,locations");
			lookup.setListFields(new String[] {
					"assets.asset_tag",
					"assets.serial_number",
					"assets.asset_description" });

			Logger.debug(TAG, "siteIdStr: " + replaceStr);
			String whereCondition = "assets.location_id=locations.location_id"
					+ " AND locations.site_id"
					+ " IN (" + replaceStr + ")";

			lookup.setWhereCondition(whereCondition);
			Logger.debug(TAG, "where Condition in handleLookup: "
					+ whereCondition);
		}
		getRecords(0);
	}

	@Override
	public void getRecords(int offset) {
		Logger.debug(TAG, "getRecords");
		DatabaseRequest databaseRequest = new DatabaseRequest();
		databaseRequest.setIdentifier(IDENTIFIER_LIST_DATA);
		databaseRequest.setQuery(getSelectQuery(offset));
		// The fetcher's queue runs the requests in order; cancel() would end its worker for good.
		dbFetcher.execute(databaseRequest);

	}

	@Override
	public void clearScreen() {

	}

	/**
	 * Builds the list query: the lookup's table and list fields plus any primary fields, a page
	 * size, the offset, and a selection that depends on whether a search term is present.
	 */
	private SelectQuery getSelectQuery(int offset) {
		lookupOffset = offset;
		SelectQuery query = new SelectQuery();
		query.setTableName(lookup.getTableName());
		// get the list of fields that are to be shown as a list
		String[] columns = lookup.getListFields();

		// get the primary fields
		String[] primaryFields = lookup.getPrimaryFields();
		// Rows are ordered by the first list field, so successive offsets page through one stable
		// order.
		query.setOrderBy(columns[0]);
		if (primaryFields != null) {
			// merge the list fields and primary fields
			int existingColCount = columns.length;
			columns = Arrays.copyOf(columns, columns.length
					+ primaryFields.length);

			for (int i = existingColCount; i < columns.length; i++) {
				columns[i] = primaryFields[i - existingColCount];
			}
		}
		query.setColumns(columns);
		// A limit of 0 means none was set, so pages hold DEFAULT_LIMIT (20) rows.
		if (lookup.getLimit() == 0) {
			query.setLimit(DEFAULT_LIMIT);
		} else {
			query.setLimit(lookup.getLimit());
		}
		query.setOffset(offset);
		query.setDistinct(lookup.isDistinct());

		String[] whereCondition = lookup.getListFields();

		// update the whereCondition if there was a search performed
		if (!searchText.trim().equals("")) {
			// show records that matches the searchTerm
			String where = "(" + whereCondition[0] + " LIKE ?";
			if (whereCondition.length > 1) {
				for (int i = 1; i < whereCondition.length; i++) {
					where = where + " or " + whereCondition[i] + " LIKE ?";
				}
			}
			where = where + ")";
			int i = 0, j = 0;
			String[] whereArgs = null;
			if (lookup.getWhereArgs() != null)
				whereArgs = new String[whereCondition.length
						+ lookup.getWhereArgs().length];
			else
				whereArgs = new String[whereCondition.length];

			// Every slot first gets the pattern; when the lookup has its own condition, the slots
			// after the LIKE arguments are overwritten with the lookup's arguments, keeping them
			// in the same order as the placeholders.
			for (i = 0; i < whereArgs.length; i++) {
				whereArgs[i] = "%" + searchText.trim() + "%";
			}

			// append additional filter conditions if any
			if (lookup.getWhereCondition() != null
					&& !lookup.getWhereCondition().equals("")) {
				where = where + " AND " + lookup.getWhereCondition();
				for (i = whereCondition.length; i < whereArgs.length; i++) {
					whereArgs[i] = lookup.getWhereArgs()[j];
					j++;
				}
			}
			Logger.debug(TAG, "Where condition in search=" + where);
			query.setSelection(where);
			query.setSelectionArgs(whereArgs);

		} else {
			// show all records
			if (!TextUtils.isEmpty(lookup.getWhereCondition())) {
				query.setSelection(lookup.getWhereCondition());
				query.setSelectionArgs(lookup.getWhereArgs());
			}
		}
		return query;
	}

	@Override
	public void onDbFetchComplete(DatabaseResponse dbResponse) {
		HandleDatabaseResponse(dbResponse);
	}

	private void HandleDatabaseResponse(DatabaseResponse dbResponse) {
		Logger.v(TAG, "onDbFetchComplete");
		SelectQuery query = dbResponse.getQuery();
		// Prefers the offset echoed back on the response's query and falls back to the last one
		// recorded.
		int offset = lookupOffset;
		if (query != null) {
			offset = query.getOffset();
		}
		progressDialog.dismiss();

		if (dbResponse.getIdentifier().equals(IDENTIFIER_LIST_DATA)) {
			ArrayList<HashMap<String, Object>> records = dbResponse.getRecords();
			Logger.debug(TAG, "onDbFetchComplete");
			for (HashMap<String, Object> hashMap : records)
				Logger.debug(TAG, "Records" + hashMap);
			// Grouped as (adapter exists and offset is nonzero) or no activity: later pages only
			// replace the adapter data. A first page with an activity attached, which is what
			// every new search requests, builds a fresh adapter. With no activity and no adapter,
			// nothing is shown.
			if (listAdapter != null && offset != 0 || getActivity() == null) {
				if (listAdapter != null) {
					listAdapter.setListData(getListData(records));
				}
			} else {
				listAdapter = new LookupListAdapter(getActivity(),
						getListData(records), SearchFragment.this,
						lookup.getFieldCaptions(),this);
				assetListView.setAdapter(listAdapter);
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if (dbResponse.getIdentifier().equals(
				IDENTIFIER_LIST_SELECTION_DATA)) {
			ArrayList<HashMap<String, Object>> records = dbResponse
					.getRecords();
			// Only the first matching record is used; its asset id is passed to the detail screen.
			if (records.size() > 0 && getActivity() != null) {

				Asset asset = new Asset();
				asset.setDictionary(records.get(0));
				Logger.debug(TAG, "Asset id:" + asset.getAssetId());
				Intent intent = new Intent(getActivity(),
						AssetDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra("framentId", 5);
				intent.putExtra("AssetDetailId", asset.getAssetId());
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onSearchQueryChanged(String newText) {
		// Every text change restarts at the first page with a freshly built query.
		searchText = newText;
		getRecords(0);
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			LookupListData listData = (LookupListData) listAdapter.getItem(position);
			if (listData != null) {
				getSelectedListData(listData);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The dialog was created for this view's activity, so it is dismissed before the view goes
		// away.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cancelling ends the fetcher's worker, so it is done only when the fragment itself is
		// destroyed.
		if (dbFetcher != null) {
			dbFetcher.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Copies up to the first three list fields of each record into Field1 to Field3 as strings,
	 * reading each value by its list-field name.
	 */
	private ArrayList<LookupListData> getListData(
			ArrayList<HashMap<String, Object>> records) {
		ArrayList<LookupListData> listItem = new ArrayList<LookupListData>();
		String[] columns = lookup.getListFields();
		for (HashMap<String, Object> record : records) {
			LookupListData listData = new LookupListData();
			listData.setField1(record.get(columns[0]).toString());
			if (columns.length > 1) {
				listData.setField2(record.get(columns[1]).toString());
			}
			if (columns.length > 2) {
				listData.setField3(record.get(columns[2]).toString());
			}

			listItem.add(listData);
		}
		return listItem;
	}

	/**
	 * Finds the tapped row again by requiring each shown field to equal its displayed value in the
	 * assets table. The result returns through onDbFetchComplete under the selection identifier.
	 */
	private void getSelectedListData(LookupListData listData) {
		DatabaseRequest databaseRequest = new DatabaseRequest();
		databaseRequest.setIdentifier(IDENTIFIER_LIST_SELECTION_DATA);
		String[] columns = lookup.getListFields();
		String where = null;
		String[] whereArgs = new String[columns.length];

		Logger.debug(TAG, "no of whereCondition: " + whereArgs.length);
		Logger.debug(TAG, "no of columns=: " + columns.length);
		// to get selected details
		where = columns[0] + "=?";
		whereArgs[0] = listData.getField1();
		if (columns.length > 1) {
			where = where + " and " + columns[1] + "=?";
			whereArgs[1] = listData.getField2();
		}
		if (columns.length > 2) {
			where = where + " and " + columns[2] + "=?";
			whereArgs[2] = listData.getField3();
		}

		Logger.debug(TAG, "whereCondition: " + where);
		Logger.debug(TAG, "tableName: assets");
		SelectQuery query = new SelectQuery();
		query.setTableName("assets");
		query.setSelection(where);
		query.setSelectionArgs(whereArgs);
		databaseRequest.setQuery(query);
		dbFetcher.execute(databaseRequest);

	}

	@Override
	public Object getFragmentData(Object object) {
		return null;
	}

	@Override
	public int getListType() {
		return 1;
	}
}
