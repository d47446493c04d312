/*
 * Shows a searchable list of lookup values in two sections, with the Lookup's database values
 * first and its user values after, and returns the picked value over the event bus. onCreate takes
 * the Lookup from saved state or from the arguments. getRecords rebuilds the filtered lists, the
 * flat lookupListData and a new sectioned adapter each time it runs. The search text watcher, the
 * cancel button and the initial view setup each trigger it. On a click, getActualPosition turns
 * the adapter position into an index in lookupListData, the value is posted as a
 * LookupResultEvent, and the activity finishes.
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
import com.peltevio.mobileasset.adapter.CustomLookupListAdapter;
import com.peltevio.mobileasset.adapter.LookupSectionAdapter;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Lookup;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DBLocalizedButton;

import java.util.ArrayList;

public class CustomLookupFragment extends FormFragment {
    private static final String TAG = CustomLookupFragment.class.getSimpleName();
    private String initiator;
    private View rootView;
    private ImageView cancelBtn;
    private EditText searchEditText;
    private ListView lookupListView;
    private Lookup lookup;
    /**
     * Unfiltered values from the Lookup; getRecords copies from these into the list fields and
     * never changes them.
     */
    private ArrayList<String> databaseValues;
    private ArrayList<String> userValues;

    private ArrayList<Integer> sectionPosition = new ArrayList<Integer>();
    private ArrayList<String> listDatabaseValues = new ArrayList<String>();
    private ArrayList<String> listUserValues = new ArrayList<String>();

    /**
     * Database matches followed by user matches; both the sectionizer and getActualPosition depend
     * on this order.
     */
    private ArrayList<String> lookupListData = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate called");

        Bundle bundle = null;
        // Saved state takes priority over the arguments, so after a restart the Lookup written in
        // onSaveInstanceState is used.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getArguments();
        }
        if (bundle != null) {
            lookup = (Lookup) bundle.getSerializable("Lookup");
            // onCreateView and getRecords read lookup and these lists, so the bundle must carry a
            // Lookup under this key.
            databaseValues = lookup.getDatabaseValues();
            userValues = lookup.getUserValues();

            Logger.debug(TAG, "searchTerm: " + lookup.getSearchTerm());
            Logger.debug(TAG, "Received databaseValues: " + databaseValues.size());
            Logger.debug(TAG, "Received userValues: " + userValues.size());
            initiator = bundle.getString("Initiator");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_lookup, null);

        searchEditText = (EditText) rootView.findViewById(R.id.lookup_search_edittext);
        cancelBtn = (ImageView) rootView.findViewById(R.id.lookup_cancel_btn);
        lookupListView = (ListView) rootView.findViewById(R.id.lookup_listview);

        cancelBtn.setOnClickListener(new OnClickListenerImpl());
        lookupListView.setOnItemClickListener(new OnItemClickListenerImpl());
        // The watcher is attached before the setText call below, so setting the initial search
        // term fires onTextChanged and fills the list through getRecords. Only the empty-term
        // branch has to call getRecords itself.
        searchEditText.addTextChangedListener(new SearchTextWatcher());

        if (lookup.getSearchTerm() != null && !lookup.getSearchTerm().equals("")) {
            searchEditText.setText(lookup.getSearchTerm());
            // Utils.moveCursorToEnd runs 500 ms later, after the text has been set.
            searchEditText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Utils.moveCursorToEnd(getActivity());
                }
            }, 500);

        } else {
            getRecords(null);
        }

        DBLocalizedButton saveBtn = (DBLocalizedButton) rootView.findViewById(R.id.save_btn);
        // The layout may lack a save button; when one exists it is hidden, since a pick here
        // closes the screen.
        if (saveBtn != null) {
            saveBtn.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that onCreate reads back.
        outState.putSerializable("Lookup", lookup);
        outState.putString("Initiator", initiator);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void clearScreen() {

    }

    @Override
    public Object getFragmentData(Object formFragment) {

        return null;
    }

    @Override
    public String getFragmentId() {

        return TAG;
    }

    private void getRecords(String searchTerm) {
        Logger.debug(TAG, "searchTerm: " + searchTerm);
        listDatabaseValues.clear();
        listUserValues.clear();

        lookupListData.clear();

        // Matching is a case-sensitive substring test with String.contains; a null or empty term
        // copies every value.
        if (searchTerm != null && !searchTerm.equals("")) {

            for (String str : databaseValues) {
                if (str.contains(searchTerm)) {
                    listDatabaseValues.add(str);
                }
            }
            for (String str : userValues) {
                if (str.contains(searchTerm)) {
                    listUserValues.add(str);
                }
            }
        } else {
            for (String str : databaseValues) {
                listDatabaseValues.add(str);
            }
            for (String str : userValues) {
                listUserValues.add(str);
            }
        }
        lookupListData.addAll(listDatabaseValues);
        lookupListData.addAll(listUserValues);

        Logger.debug(TAG, "databaseValues: " + listDatabaseValues.size());
        Logger.debug(TAG, "userValues: " + listUserValues.size());
        Logger.debug(TAG, "lookupListData: " + lookupListData.size());
        // A new adapter pair is built on every call, so each keystroke replaces the whole list.
        CustomLookupListAdapter lookupAdapter = new CustomLookupListAdapter(lookupListData,
                getActivity());

        LookupSectionAdapter<String> lookupSectionAdapter = new LookupSectionAdapter<String>(
                getActivity(), lookupAdapter, R.layout.section_header, R.id.section_header_title_text,
                new LookupSectionizer());
        lookupListView.setAdapter(lookupSectionAdapter);
        createSectionPostion();
    }

    private class LookupSectionizer implements LookupSectionAdapter.Sectionizer {
        @Override
        public String getSectionTitleForItem(Object instance) {
            String sec = "";
            // The cast needs the item to be its Integer index in lookupListData. With 3 database
            // and 2 user values, indices 0 to 2 get the first title and indices 3 and 4 get the
            // second.
            if ((Integer) instance < listDatabaseValues.size()) {
                sec = getString("CUSTOM_LOOKUP_TITLE1");

            } else {
                sec = getString("CUSTOM_LOOKUP_TITLE2");

            }
            return sec;
        }
    }

    private void createSectionPostion() {
        // Adds two entries per call and never clears. The first call starts from an empty list,
        // adding 0 and then 0 plus the user value count, so 2 user values give [0, 2].
        for (int i = 0; i < 2; i++) {
            if (sectionPosition.size() == 0) {
                sectionPosition.add(0);
            } else {
                int size = listUserValues.size();

                int endPosition = sectionPosition.get(sectionPosition.size() - 1);

                sectionPosition.add(endPosition + size);
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            getRecords(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == cancelBtn) {
                // Clearing the text also fires the watcher, which reloads the full list before the
                // explicit call below.
                searchEditText.setText("");
                getRecords(null);
            }
        }

    }

    // Maps a list position to an index in lookupListData by skipping the section headers.
    private int getActualPosition(int position) {
        int dbValueSize = listDatabaseValues.size();
        // The extra one counts the user section's header row.
        int userValueSize = listUserValues.size() + 1;
        Logger.debug(TAG, "dbValueSize: " + dbValueSize);
        Logger.debug(TAG, "userValueSize: " + userValueSize);
        // Take 3 database and 2 user values. Row 0 is the first header, and rows 1 to 3 map to 0
        // to 2. Row 4 is the second header, and rows 5 and 6 fall into the next branch, where they
        // map to 3 and 4.
        if (position <= dbValueSize) {
            position = position - 1;
        } else if (position <= dbValueSize + userValueSize) {
            // With no database values there is no first section, so only one header row comes
            // before the user values.
            if (dbValueSize != 0) {
                position = position - 2;
            } else {
                position = position - 1;
            }
        }
        Logger.debug(TAG, "position: " + position);
        return position;
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug(TAG, "position: " + position);
            Logger.debug(TAG, "actualPosition: " + getActualPosition(position));
            // getActualPosition is called a second time here; it only logs and computes, so both
            // calls give the same index.
            String selectedItem = lookupListData.get(getActualPosition(position));

            Logger.debug(TAG, "selectedItem: " + selectedItem);
            LookupResultEvent event = new LookupResultEvent();
            event.lookupValue = selectedItem;
            event.customLookup = true;
            event.initiator = initiator;
            BusProvider.getBusInstance().post(event);
            // The screen closes right after posting, so the selection is returned only through the
            // bus.
            getActivity().finish();
        }

    }

}
