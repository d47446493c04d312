/*
 * Shows a searchable, paged list of rows from the table described by a Lookup object, and returns
 * either one chosen row or a set of checked keys. The initial load, each search keystroke and a
 * return from another activity all call getRecords, which builds a SelectQuery in getSelectQuery
 * and runs it through DBFetcher. Results come back in onDbFetchComplete under one of two
 * identifiers. When listType is 2, taps toggle entries in stringBasedItemSelectionMap; otherwise a
 * tap runs a second query matching the row, posts the first result on the event bus and finishes
 * the activity. The save button, hidden when listType is 1, returns the adapter's selected keys as
 * an activity result.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvidex.database.model.query.SelectQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.LookupListAdapter;
import com.peltevio.mobileasset.adapter.LookupListAdapterCompliant;
import com.peltevio.mobileasset.callback.DBFetchCompleteListener;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Lookup;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.request.DatabaseRequest;
import com.peltevio.mobileasset.response.DatabaseResponse;
import com.peltevio.mobileasset.util.DBFetcher;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DBLocalizedButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LookupFragment extends FormFragment implements
		DBFetchCompleteListener, LookupListAdapterCompliant,
		View.OnClickListener {
	private static final String TAG = "LookupFragment";
	private static final String KEY_ITEM_SELECTION_MAP = "itemSelectionMap";
	private static final String KEY_STRING_BASED_ITEM_SELECTION_MAP = "stringBasedItemSelectionMap";
	/**
	 * Request identifiers let onDbFetchComplete tell a list page result from a single-row
	 * selection result, since both arrive through the same callback.
	 */
	private static final String IDENTIFIER_LIST_DATA = "ListData";
	private static final String IDENTIFIER_LIST_SELECTION_DATA = "ListSelectionData";
	/**
	 * Page size used when the Lookup's limit is 0.
	 */
	private static final int DEFAULT_LIMIT = 20;
	private View rootView;
	private Lookup lookup;
	private EditText searchEditText;
	private ImageView cancelBtn;
	private String initiator;
	private Handler handler;

	private ListView lookupListView;
	private LookupListAdapter listAdapter;
	private DBFetcher dbFetcher;
	/**
	 * Written by getSelectQuery on every query. A non-zero value with an existing adapter makes
	 * onDbFetchComplete hand the rows to that adapter instead of building a new one.
	 */
	private int lookupOffset;
	/**
	 * Defaults to 1 when absent. 1 hides the save button, 2 turns taps into check toggles, and any
	 * value other than 2 makes a tap fetch and return that row.
	 */
	private int listType;
	private HashMap<Integer, Boolean> itemSelectionMap;
	/**
	 * Keyed by the row's primary value string; onItemClick toggles entries here when listType is
	 * 2.
	 */
	private HashMap<String, Boolean> stringBasedItemSelectionMap;
	DBLocalizedButton saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle;
		// Saved state wins over the arguments. onSaveInstanceState writes Lookup, Initiator and
		// listTypes under the same keys as the arguments, so the block below reads either bundle
		// the same way.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
			itemSelectionMap = (HashMap<Integer, Boolean>) bundle
					.getSerializable(KEY_ITEM_SELECTION_MAP);
			stringBasedItemSelectionMap = (HashMap<String, Boolean>) bundle
					.getSerializable(KEY_STRING_BASED_ITEM_SELECTION_MAP);
		} else {
			bundle = getArguments();
			itemSelectionMap = new HashMap<Integer, Boolean>();
			stringBasedItemSelectionMap = new HashMap<String, Boolean>();
		}

		if (bundle != null) {
			lookup = (Lookup) (bundle.getSerializable("Lookup"));
			initiator = bundle.getString("Initiator");
			listType = bundle.getInt("listTypes", 1);
		}
		// Created on the thread that runs onCreate, and later used to post the lookup result event
		// from there.
		handler = new Handler();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInsatnceState) {
		rootView = inflater.inflate(R.layout.fragment_lookup, null);
		searchEditText = (EditText) rootView
				.findViewById(R.id.lookup_search_edittext);
		cancelBtn = (ImageView) rootView.findViewById(R.id.lookup_cancel_btn);
		lookupListView = (ListView) rootView.findViewById(R.id.lookup_listview);
		searchEditText.addTextChangedListener(new SearchTextWatcher());
		cancelBtn.setOnClickListener(new OnClickListenerImpl());
		lookupListView.setOnItemClickListener(new OnItemClickListenerImpl());

		// The fetcher must exist before the search text is set below, because setting text fires
		// the watcher, which calls getRecords.
		dbFetcher = new DBFetcher(getActivity(), this);

		// With a preset search term, setText triggers SearchTextWatcher and so the first fetch;
		// only an empty term needs the explicit getRecords(0).
		if (lookup.getSearchTerm() != null
				&& !lookup.getSearchTerm().equals("")) {
			searchEditText.setText(lookup.getSearchTerm());
			// The cursor move is delayed 500 ms so it runs after the view has been laid out with
			// the preset text.
			searchEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					Utils.moveCursorToEnd(getActivity());
				}
			}, 500);
		} else {
			getRecords(0);
		}

		saveButton = (DBLocalizedButton) rootView.findViewById(R.id.save_btn);
		if (listType == 1){
			saveButton.setVisibility(View.GONE);
		}
		else{
			saveButton.setOnClickListener(this);
		}
		return rootView;
	}

	private class OnItemClickListenerImpl implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A key that is not yet in the map counts as unchecked, so the first tap on a row
			// stores true and the second stores false.
			if (listType == 2){
				LookupListData listData = (LookupListData)listAdapter .getItem(position);
				String primaryValueAsString = listData.getPrimaryValueString();
				boolean checked = getStringBasedItemSelectionMap().containsKey(primaryValueAsString)? getStringBasedItemSelectionMap().get(primaryValueAsString):false;
				getStringBasedItemSelectionMap().put(primaryValueAsString, !checked);
				listAdapter.notifyDataSetChanged();
			}
			else{
				LookupListData item = (LookupListData) listAdapter
						.getItem(position);
				// A null item is ignored; otherwise the row is resolved to a full record through a
				// selection query.
				if (item != null) {
					getSelectedListData(item);
				}
			}

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug(TAG, "onSaveInstanceState");
		// Same keys as the fragment arguments, so onCreate restores from either source with one
		// code path.
		outState.putSerializable("Lookup", lookup);
		outState.putString("Initiator", initiator);
		outState.putInt("listTypes", listType);
		outState.putSerializable(KEY_ITEM_SELECTION_MAP, itemSelectionMap);
		outState.putSerializable(KEY_STRING_BASED_ITEM_SELECTION_MAP, stringBasedItemSelectionMap);
		super.onSaveInstanceState(outState);
	}

	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Every keystroke restarts from offset 0, which makes onDbFetchComplete build a fresh
			// adapter.
			getRecords(0);
		}

	}

	private class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == cancelBtn) {
				// Clearing only non-empty text avoids a text change event and a needless refetch.
				if (!searchEditText.getText().toString().equals("")) {
					searchEditText.setText("");
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDbFetchComplete(DatabaseResponse databaseResponse) {

		if (databaseResponse.getIdentifier().equals(IDENTIFIER_LIST_DATA)) {
			ArrayList<HashMap<String, Object>> records = (ArrayList<HashMap<String, Object>>) databaseResponse
					.getRecords();

			for (HashMap<String, Object> row : records) {
				Logger.debug(TAG, "Records" + row);
			}

			// Offset 0 (a new search) always builds a new adapter. The detached check below drops
			// results that arrive after the fragment has left its activity.
			if (listAdapter != null && lookupOffset != 0) {
				listAdapter.setListData(getListData(records));
			} else {
				Activity activity = getActivity();
				if(activity == null){
					return;
				}
				listAdapter = new LookupListAdapter(activity, getListData(records), this, lookup.getFieldCaptions(), this);
				lookupListView.setAdapter(listAdapter);
			}
			// In multi-select mode the Integer-keyed map is cleared on each list result, while the
			// string-keyed map that taps use is kept, so checks survive a new search.
			if (listType == 2){
				itemSelectionMap.clear() ;
			}
			listAdapter.notifyDataSetChanged();
		}

		else if (databaseResponse.getIdentifier().equals(
				IDENTIFIER_LIST_SELECTION_DATA)) {
			ArrayList<HashMap<String, Object>> records = (ArrayList<HashMap<String, Object>>) databaseResponse
					.getRecords();

			final LookupResultEvent resultEvent = new LookupResultEvent();
			// Only the first matching row is reported, even if the equality query returns several.
			resultEvent.lookupResult = records.get(0);

			Logger.debug(TAG, "lookupResult = " + resultEvent.lookupResult);
			resultEvent.initiator = initiator;

			// The event is posted through the handler rather than directly, so subscribers receive
			// it after this callback has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					BusProvider.getBusInstance().post(resultEvent);
				}
			});

			Activity activity = getActivity();
			if (activity != null) {
				// The keyboard is closed before finishing so it does not stay on screen over the
				// previous activity.
				Utils.closeSoftKeyboard(activity, searchEditText.getWindowToken());
				activity.finish();
			}
		}
	}

	/**
	 * Columns are the list fields followed by the primary fields, ordered by the first list field.
	 * For example, list fields [name, code] and primary fields [id] give columns [name, code, id],
	 * ordered by name.
	 */
	private SelectQuery getSelectQuery(int offset) {
		lookupOffset = offset;
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setTableName(lookup.getTableName());
		String fields[] = lookup.getListFields();
		String primaryFields[] = lookup.getPrimaryFields();
		selectQuery.setOrderBy(fields[0]);
		if (primaryFields != null) {
			int count = fields.length;
			fields = Arrays.copyOf(fields, fields.length
					+ primaryFields.length);
			for (int i = count, j = 0; i < fields.length; i++, j++) {
				fields[i] = primaryFields[j];
			}
		}
		selectQuery.setColumns(fields);
		// A limit of 0 means none was configured, so DEFAULT_LIMIT (20) is used.
		if (lookup.getLimit() == 0) {
			selectQuery.setLimit(DEFAULT_LIMIT);
		} else {
			selectQuery.setLimit(lookup.getLimit());
		}
		selectQuery.setOffset(offset);
		selectQuery.setDistinct(lookup.isDistinct());

		String selection = null;
		String[] listFields = lookup.getListFields();
		if (!searchEditText.getText().toString().equals("")) {
			// Search matches any list field by substring, and the Lookup's own condition is ANDed
			// after it. For example, [name, code], text "ab", condition "site=?" and args ["5"]
			// give "(name LIKE ? or code LIKE ?) AND site=?" with args ["%ab%", "%ab%", "5"].
			selection = "(" + listFields[0] + " LIKE ?";
			if (listFields.length > 1) {
				for (int i = 1; i < listFields.length; i++) {
					selection += " or " + listFields[i] + " LIKE ?";
				}
			}
			selection += ")";
			int totalArgsLength = listFields.length;
			if (lookup.getWhereArgs() != null) {
				totalArgsLength += lookup.getWhereArgs().length;
			}
			String[] selectionArgs = new String[totalArgsLength];
			// Every slot first gets the search pattern; the slots after the list fields are then
			// overwritten with the where args when a condition is present.
			for (int i = 0; i < selectionArgs.length; i++) {
				selectionArgs[i] = "%" + searchEditText.getText().toString() + "%";
			}
			// if there is a where condition passed from the lookup
			if (lookup.getWhereCondition() != null
					&& !lookup.getWhereCondition().equals("")) {
				selection += (" AND " + lookup.getWhereCondition());
				for (int i = listFields.length, loopCount = 0; i < selectionArgs.length; i++, loopCount++) {
					selectionArgs[i] = lookup.getWhereArgs()[loopCount];
				}
			}
			Logger.debug(TAG, "Where condition in search=" + selection);
			selectQuery.setSelection(selection);
			selectQuery.setSelectionArgs(selectionArgs);
			// search condition ends here

		} else {
			// If search text is not given then where condition should be picked
			// from the lookup ojbect.
			// If the where condition is null or empty then it will not have any
			// effect in the query
			if (!TextUtils.isEmpty(lookup.getWhereCondition())) {
				selectQuery.setSelection(lookup.getWhereCondition());
				selectQuery.setSelectionArgs(lookup.getWhereArgs());
			}
		}
		return selectQuery;
	}

	/**
	 * Always requests list data; the response is handled by the IDENTIFIER_LIST_DATA branch of
	 * onDbFetchComplete.
	 */
	public void getRecords(int offset) {
		DatabaseRequest databaseRequest = new DatabaseRequest();
		databaseRequest.setIdentifier(IDENTIFIER_LIST_DATA);
		databaseRequest.setQuery(getSelectQuery(offset));
		dbFetcher.execute(databaseRequest);
	}

	/**
	 * Only the first three list fields are copied into field1 to field3; any further list fields
	 * are queried but not shown. Primary values are kept in the order of getPrimaryFields.
	 */
	private ArrayList<LookupListData> getListData(
			ArrayList<HashMap<String, Object>> listData) {
		ArrayList<LookupListData> arrayList = new ArrayList<LookupListData>();
		String[] listFields = lookup.getListFields();
		String[] primaryFields = lookup.getPrimaryFields();
		Logger.i(TAG, "primaryFields [" + primaryFields + "]");
		for (HashMap<String, Object> row : listData) {
			LookupListData listDataObject = new LookupListData();
			listDataObject.setField1(row.get(listFields[0]).toString());
			if (listFields.length > 1) {
				listDataObject.setField2(row.get(listFields[1]).toString());
			}
			if (listFields.length > 2) {
				listDataObject.setField3(row.get(listFields[2]).toString());
			}
			if (primaryFields != null) {
				String[] primaryFieldValues = new String[primaryFields.length];
				for (int i = 0; i < primaryFields.length; i++) {
					String value = row.get(primaryFields[i]).toString();
					Logger.debug(TAG, "Setting primary field ["
							+ primaryFields[i] + " = " + value + "]");
					primaryFieldValues[i] = value;
				}
				listDataObject.setPrimaryFieldValues(primaryFieldValues);
			}
			arrayList.add(listDataObject);
		}
		return arrayList;
	}

	/**
	 * Builds an equality query from the tapped row. For example, list fields [name, code] and
	 * primary [id] with value ["7"] give "name=? and code=? and id=?" with args [field1, field2,
	 * "7"].
	 */
	private void getSelectedListData(LookupListData lookupListData) {
		DatabaseRequest databaseRequest = new DatabaseRequest();
		databaseRequest.setIdentifier(IDENTIFIER_LIST_SELECTION_DATA);
		String[] listColumns = lookup.getListFields();
		String[] whereCondition = new String[listColumns.length];
		Logger.i(TAG, "no of whereCondition: " + whereCondition.length);
		Logger.i(TAG, "no of columns=: " + listColumns.length);
		String where = listColumns[0] + "=?";
		whereCondition[0] = lookupListData.getField1();
		if (listColumns.length > 1) {
			where = where + " and " + listColumns[1] + "=?";
			whereCondition[1] = lookupListData.getField2();
		}
		if (listColumns.length > 2) {
			where = where + " and " + listColumns[2] + "=?";
			whereCondition[2] = lookupListData.getField3();
		}
		Logger.i(TAG, "whereCondition: " + where);
		Logger.i(TAG, "tableName: " + lookup.getTableName());
		String[] primaryFields = lookup.getPrimaryFields();
		if (primaryFields != null && primaryFields.length > 0) {
			String[] primaryFieldValues = lookupListData
					.getPrimaryFieldValues();
			// If the primary field and value counts differ, a warning is logged and the query
			// matches on the displayed fields only.
			if (primaryFields.length == primaryFieldValues.length) {
				Logger.i(TAG, "primaryFields.length = "
						+ primaryFields.length
						+ ", primaryFieldValues.length = "
						+ primaryFieldValues.length);
				for (String primaryField : primaryFields) {
					where += " and " + primaryField + "=?";
				}
				int oldLength = whereCondition.length;
				int newLength = oldLength + primaryFields.length;
				Logger.debug(TAG, "oldLength = " + oldLength + ", newLength = "
						+ newLength);
				whereCondition = Arrays.copyOf(whereCondition, newLength);
				for (int i = oldLength, j = 0; i < whereCondition.length; i++, j++) {
					whereCondition[i] = primaryFieldValues[j];
				}
			} else {
				Logger.w(TAG, "primaryFields [" + primaryFields.length
						+ "] and primaryFieldValues ["
						+ primaryFieldValues.length
						+ "] are of different size");
			}
		}
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.setTableName(lookup.getTableName());
		selectQuery.setSelection(where);
		selectQuery.setSelectionArgs(whereCondition);
		String[] reuiredColumns = lookup.getRequiredColumns();
		// Columns are set only when the Lookup lists required columns; otherwise none are set on
		// the query.
		if (reuiredColumns != null && reuiredColumns.length != 0) {
			selectQuery.setColumns(reuiredColumns);
		}
		databaseRequest.setQuery(selectQuery);
		dbFetcher.execute(databaseRequest);
	}

	@Override
	public int getLayoutResId() {
		return 0;
	}

	@Override
	public String getFragmentId() {
		return TAG;
	}

	@Override
	public void clearScreen() {
	}

	@Override
	public Object getFragmentData(Object data) {
		return null;
	}

	@Override
	public ArrayList getItemList() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult called");
		// After another activity returns, the list is reloaded from offset 0 one second later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getRecords(0);
			}
		}, 1000);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getListType() {
		return listType;
	}

	@Override
	public HashMap<Integer, Boolean> getItemSelectionMap() {
		return itemSelectionMap;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onClick(View v) {
		// Selected keys are returned as strings under "selectedItemPositions" with RESULT_OK; an
		// empty selection finishes with RESULT_CANCELED.
		if (v == saveButton){
			ArrayList<String> selectedPrimaryKeys = listAdapter.getSelectedKeys();
			ArrayList<String> selectedPrimaryKeysAsString = new ArrayList<String>();
			Activity activity = getActivity();
			if (selectedPrimaryKeys.size() > 0) {
				for (int i = 0; i <selectedPrimaryKeys.size(); i++){
					selectedPrimaryKeysAsString.add(selectedPrimaryKeys.get(i));
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("selectedItemPositions", selectedPrimaryKeysAsString);
				activity.setResult(Activity.RESULT_OK, intent);
			} else {
				activity.setResult(Activity.RESULT_CANCELED);
			}
			activity.finish();
		}
	}

	@Override
	public HashMap<String, Boolean> getStringBasedItemSelectionMap() {
		return stringBasedItemSelectionMap;
	}

	@Override
	public void onDestroy() {
		// The fetcher is created only in onCreateView, so it may still be null if the view was
		// never built.
		if (dbFetcher != null) {
			dbFetcher.cancel();
		}
		super.onDestroy();
	}
}
