/*
 * Shows the strings passed under the "items" argument as a multi-select list and returns the
 * checked positions to the hosting activity. The adapter gets this fragment as its
 * MultiSelectAdapterCompliant source, which exposes itemList and itemSelectionMap. Both must
 * therefore be set in onCreate before onViewCreated builds the adapter. The audit button ends the
 * activity with the result, and the list and selection map are saved across recreation.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.MultiSelectAdapterCompliant;
import com.peltevio.mobileasset.adapter.MultiSelectListAdapter;
import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiSelectListFragment extends FormFragment implements View.OnClickListener, MultiSelectAdapterCompliant {
    private static final String TAG = "MultiSelectListFragment";
    private static final String KEY_ITEMS = "items";
    private ListView listView;
    private Button auditButton;
    private MultiSelectListAdapter multiSelectListAdapter;
    private ArrayList<String> itemList;
    private static final String KEY_ITEM_SELECTION_MAP = "itemSelectionMap";
    private HashMap<Integer, Boolean> itemSelectionMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fragmentRecreated = savedInstanceState != null;
        Logger.i(TAG, "fragmentRecreated = " + fragmentRecreated);

        // Restored state replaces the arguments; on first creation the arguments must carry
        // "items", and the selection map starts empty.
        if (fragmentRecreated) {
            itemList = savedInstanceState.getStringArrayList(KEY_ITEMS);
            itemSelectionMap = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable(KEY_ITEM_SELECTION_MAP);
        } else {
            itemList = getArguments().getStringArrayList(KEY_ITEMS);
            itemSelectionMap = new HashMap<Integer, Boolean>();
        }
        // Lets this fragment contribute lookup_menu to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInsatnceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.assst_checkout_listView);
        auditButton = (Button) view.findViewById(R.id.audit_button);
        // The adapter is built after the view exists, from the list and map that onCreate has
        // already prepared.
        multiSelectListAdapter = new MultiSelectListAdapter(this);
        listView.setAdapter(multiSelectListAdapter);
        auditButton.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        // Returns the row layout, not the fragment_list layout that onCreateView inflates.
        return R.layout.listrow;
    }

    @Override
    public void clearScreen() {
    }

    @Override
    public Object getFragmentData(Object data) {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lookup_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(KEY_ITEMS, itemList);
        outState.putSerializable(KEY_ITEM_SELECTION_MAP, itemSelectionMap);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the audit button is registered, so any click returns a result. Positions go under
     * "selectedItemPositions" with RESULT_OK, and RESULT_CANCELED is used when nothing is checked.
     */
    @Override
    public void onClick(View v) {
        ArrayList<Integer> selectedPrimaryKeys = multiSelectListAdapter.getSelectedItemPositions();
        Activity activity = getActivity();
        if (selectedPrimaryKeys.size() > 0) {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("selectedItemPositions", selectedPrimaryKeys);
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public ArrayList getItemList() {
        return itemList;
    }

    @Override
    public HashMap<Integer, Boolean> getItemSelectionMap() {
        return itemSelectionMap;
    }
}
