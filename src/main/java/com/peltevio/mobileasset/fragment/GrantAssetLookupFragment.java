/*
 * Shows a searchable list of the assets that belong to one grant, and reports the asset the user
 * taps. onCreate reads the lookup, the grant id and the initiator from saved state or arguments,
 * then loads each of the grant's assets from DBHandler into lookupList. onCreateView wires the
 * views and fills the list. Each text change filters lookupList into displayedList and sets a new
 * adapter. A tap posts a LookupResultEvent on the bus and finishes the activity.
 */
package com.peltevio.mobileasset.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.AssetListAdapter;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Lookup;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.view.DBLocalizedButton;

import java.util.ArrayList;
import java.util.List;

/**
 * GrantAssetLookupFragment class is used to display list of asset in ListView.
 */

public class GrantAssetLookupFragment extends FormFragment {

    private static final String TAG = "GrantAssetLookupFragment";
    private Lookup lookup;
    private View rootView;
    private EditText searchEditText;
    private ImageView cancelBtn;
    private ListView lookupListView;
    /**
     * Every asset of the grant, filled in onCreate; searching reads it but never changes it.
     */
    private ArrayList<Asset> lookupList = new ArrayList<Asset>();
    // Assets currently shown in the list view, after search filtering
    private ArrayList<Asset> displayedList = new ArrayList<Asset>();
    private String initiator;
    /**
     * Starts at 0 and is passed as the default to getInt, so a bundle without "GrantId" leaves it
     * at 0.
     */
    private int grantId;

    @Override
    public Object getFragmentData(Object initiator) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate called");
        // Saved state wins over arguments; since onSaveInstanceState copies the arguments into it,
        // both hold the same keys after recreation.
        Bundle bundle=null;
        if(savedInstanceState!=null){
            bundle=savedInstanceState;
        }else{
            bundle=getArguments();
        }
        if (bundle != null) {
            lookup = (Lookup) bundle.getSerializable("Lookup");
            grantId=bundle.getInt("GrantId",grantId);
            // Ids for which getAsset returns null are skipped, so lookupList can be shorter than
            // the id list.
            ArrayList<Integer> assetIdList=DBHandler.getInstance().getAssetIdList(grantId);
            for(int index=0;index<assetIdList.size();index++){
                Asset asset= DBHandler.getInstance().getAsset(assetIdList.get(index));
                if(asset!=null){
                    lookupList.add(asset);
                }
            }
            initiator = bundle.getString("Initiator");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying the arguments lets a recreated fragment find Lookup, GrantId and Initiator in
        // savedInstanceState.
        if (getArguments() != null) {
            outState.putAll(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lookup, null);
        searchEditText = (EditText) rootView.findViewById(R.id.lookup_search_edittext);
        cancelBtn = (ImageView) rootView.findViewById(R.id.lookup_cancel_btn);
        lookupListView = (ListView) rootView.findViewById(R.id.lookup_listview);
        cancelBtn.setOnClickListener(new OnClickListenerImpl());
        lookupListView.setOnItemClickListener(new OnItemClickListenerImpl());
        // Relies on onCreate having read a Lookup from the bundle.
        if (lookup.getSearchTerm() != null && !lookup.getSearchTerm().equals("")) {
            searchEditText.setText(lookup.getSearchTerm());
        }
        // The watcher is attached after the preset search term is written, so writing that term
        // does not run a search. The list below starts filtered by the field's text.
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        // The button is hidden only when the layout contains it.
        DBLocalizedButton saveBtn = (DBLocalizedButton) rootView.findViewById(R.id.save_btn);
        if (saveBtn != null) {
            saveBtn.setVisibility(View.GONE);
        }
        getRecords(searchEditText.getText().toString());
        return rootView;
    }

    private void getRecords(String searchTerm) {
        Logger.debug(TAG, "searchTerm: " + searchTerm);
        List<Asset> list = new ArrayList<>();
        // Matching is a case-insensitive substring test on tag or description: the term "PUMP"
        // keeps an asset described as "Water pump". A null or empty term keeps every asset.
        if(searchTerm!=null && !searchTerm.equals("")) {
            for (int index = 0; index < lookupList.size(); index++) {
                Asset asset = lookupList.get(index);
                if (asset.getAssetTag().toLowerCase().contains(searchTerm.toLowerCase())
                        || asset.getAssetDescription().toLowerCase().contains(searchTerm.toLowerCase())) {
                    list.add(asset);
                }
            }
        }else{
            list.addAll(lookupList);
        }
        Logger.debug(TAG, "db list size: " + lookupList.size());
        Logger.debug(TAG, "lookup list size: " + list.size());
        // Must stay the same list the adapter shows, because onItemClick maps a row position
        // straight into it.
        displayedList = (ArrayList<Asset>) list;
        AssetListAdapter adapter = new AssetListAdapter(getActivity(),(ArrayList<Asset>) list,false);
        lookupListView.setAdapter(adapter);
    }

    @Override
    public void clearScreen() {

    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs on every edit, including the clear done by the cancel button, so the list
            // always reflects the current text.
            getRecords(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug(TAG, "position: " + position);
            // The position refers to the filtered list, not lookupList; indexing lookupList would
            // pick the wrong asset after a search.
            Asset object = displayedList.get(position);
            String selectedItem = object.getAssetTag();
            Logger.debug(TAG, "selectedItem: " + selectedItem);

            LookupResultEvent event = new LookupResultEvent();
            event.lookupValue = selectedItem;
            event.customLookup = true;
            // Returns the initiator read from the bundle, along with the selected tag.
            event.initiator = initiator;
            BusProvider.getBusInstance().post(event);
            // The event is posted before the host activity is closed.
            getActivity().finish();
        }
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == cancelBtn) {
                // Clearing the field fires the text watcher, which searches with "" and restores
                // the full list.
                searchEditText.setText("");
            }
        }
    }
}
