/*
 * Shows a selectable list of filter names from the fragment arguments and, when the download
 * button is pressed, sends the selected filter to the host activity's startRunCommand.
 * onCreateView builds the list and button. onActivityCreated then reads the host activity (cast to
 * both DatabaseListActivity and WebRequestCompleteListener) and the argument bundle, fills the
 * adapter and preselects a row. onItemClick keeps selectedFilter in step with the checked row, and
 * onClick reads that shared field.
 */
package com.peltevio.mobileasset.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.DatabaseListActivity;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.model.MobileFilter;
import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;

public class FilterListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "FilterListFragment";

	private ArrayList<MobileFilter> filterList;
	/**
	 * Stays null when filterList is empty, because then no row is ever clicked.
	 */
	private MobileFilter selectedFilter;
	private ListView filterListView;
	DatabaseListActivity databaseListActivity;
	private Button downloadBtn;
	WebRequestCompleteListener webReqCompleteListener;
	/**
	 * Taken from the "selectedItemPosition" argument, defaulting to 0.
	 */
	private int selectedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filter_list, null);
		filterListView = (ListView) view.findViewById(R.id.filter_listview);
		// Single choice mode lets setItemChecked keep exactly one row highlighted.
		filterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		filterListView.setOnItemClickListener(this);

		downloadBtn = (Button) view.findViewById(R.id.download_button);
		downloadBtn.setText(getString("DOWNLOAD"));
		downloadBtn.setOnClickListener(this);

		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both casts need the host activity to be a DatabaseListActivity that also implements
		// WebRequestCompleteListener.
		databaseListActivity = (DatabaseListActivity) getActivity();
		webReqCompleteListener = (WebRequestCompleteListener) getActivity();

		// The bg_download_button background is set black only when the activity's layout contains
		// content_frame1.
		if (databaseListActivity.findViewById(R.id.content_frame1) != null) {
			((LinearLayout) databaseListActivity.findViewById(R.id.bg_download_button))
					.setBackgroundColor(Color.BLACK);
		}

		if (getArguments() != null) {
			Bundle bundle = getArguments();
			filterList = (ArrayList<MobileFilter>) bundle.getSerializable("FilterList");
			selectedPosition = bundle.getInt("selectedItemPosition", 0);
		}

		databaseListActivity.getActionBar().setDisplayHomeAsUpEnabled(true);

		// Row i of the adapter shows filterList.get(i)'s name, so list positions map directly to
		// filterList indexes in onItemClick.
		final String[] filterListArray = new String[filterList.size()];
		ListAdapter adapter = new ArrayAdapter<String>(databaseListActivity, R.layout.row_filter_list, filterListArray);
		for (int i = 0; i < filterList.size(); i++)
			filterListArray[i] = filterList.get(i).getFilterName();
		filterListView.setAdapter((ListAdapter) adapter);
		if (filterList.size() > 0) {
			selectedFilter = filterList.get(selectedPosition);
			// Simulates a tap on the preselected row so onItemClick sets selectedFilter and checks
			// it, e.g. selectedPosition 2 selects the third filter.
			filterListView.performItemClick(filterListView.getRootView(), selectedPosition,
					filterListView.getItemIdAtPosition(selectedPosition));

		}
		filterListView.setItemChecked(selectedPosition, true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View parent, int position, long id) {
		// The position indexes filterList because the adapter array was built in the same order.
		selectedFilter = filterList.get(position);
		filterListView.setItemChecked(position, true);
		Logger.debug(TAG, "selectedFilter: " + selectedFilter);
	}

	@Override
	public void onClick(View v) {
		if (v == downloadBtn) {
			// Passes the activity itself as the completion listener, and passes null if nothing
			// was ever selected.
			databaseListActivity.startRunCommand(selectedFilter, webReqCompleteListener);
		}
	}

	@Override
	public Object getFragmentData(Object prevValues) {
		// Supplies no data to callers of getFragmentData.
		return null;
	}

	@Override
	public void clearScreen() {
		// no impl
	}

}
