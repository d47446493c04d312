/*
 * Lists the companies passed in the host activity's CompanyList extra and, on selection, has
 * DatabaseListActivity test a connection for that company. startTestTokenConnection marks the row
 * as checked and stores the company and a new token in the activity's fields. It then calls the
 * activity with that token. When the activity layout contains content_frame1, the list is restyled
 * and row 0 is selected at once without a tap.
 */
package com.peltevio.mobileasset.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.DatabaseListAdapter;
import com.peltevio.mobileasset.app.DatabaseListActivity;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.model.Company;

import java.util.ArrayList;
import java.util.UUID;

public class DatabaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private static final String TAG = DatabaseListFragment.class.getSimpleName();
    ListView dbListView;
    DatabaseListActivity databaseListActivity;
    WebRequestCompleteListener requestCompleteListener;
    View rootView;
    private ArrayList<Company> companyList;
    private DatabaseListAdapter listAdapter;
    int old = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_database_list,
                null);
        dbListView = (ListView) rootView.findViewById(R.id.database_listview);
        dbListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a DatabaseListActivity that also implements WebRequestCompleteListener,
        // or these casts throw.
        databaseListActivity = (DatabaseListActivity) getActivity();
        requestCompleteListener = (WebRequestCompleteListener) getActivity();

        // Without extras, companyList stays null and the adapter is built with null.
        if (getActivity().getIntent().getExtras() != null) {
            companyList = (ArrayList<Company>) getActivity().getIntent()
                    .getExtras().getSerializable("CompanyList");
        }

        listAdapter = new DatabaseListAdapter(getActivity(), companyList);
        dbListView.setAdapter(listAdapter);
        if (databaseListActivity.findViewById(R.id.content_frame1) != null) {
            TextView tv = (TextView) rootView
                    .findViewById(R.id.new_customer_number_textview);
            tv.setTextColor(Color.WHITE);
            rootView.setBackgroundColor(Color.GRAY);
            // Selects the first row right away, by the same path a tap on row 0 takes.
            startTestTokenConnection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        startTestTokenConnection(pos);
    }

    private void startTestTokenConnection(int pos) {
        dbListView.setItemChecked(pos, true);
        databaseListActivity.selectedCompany = (Company) listAdapter
                .getItem(pos);
        // A random UUID string is 36 characters with four hyphens; removing them leaves a
        // 32-character hex token, new on every selection.
        databaseListActivity.connectionToken = UUID.randomUUID().toString();
        databaseListActivity.connectionToken = databaseListActivity.connectionToken
                .replace("-", "");
        // The token is both stored on the activity and passed to it as the argument.
        databaseListActivity
                .startTestTokenConnection(databaseListActivity.connectionToken);
    }

    @Override
    public void clearScreen() {
       
    }

    @Override
    public Object getFragmentData(Object formFragment) {
       
        return null;
    }

}
