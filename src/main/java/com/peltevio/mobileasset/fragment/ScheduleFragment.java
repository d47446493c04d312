/*
 * Shows a schedule entry's asset tag, schedule, date and instructions in four text fields filled
 * from the fragment's argument bundle. onViewCreated binds the fields, and onActivityCreated,
 * which runs after it, fills them only on first creation so recreated fields keep their restored
 * state. The options menu drops the reset item.
 */
package com.peltevio.mobileasset.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peltevio.mobileasset.R;

/**
 * Fragment class for Schedule module destination fragment.
 *
 */
public class ScheduleFragment extends BaseFragment {

	private EditText assetTagEtext;
	private EditText scheduleEtext;
	private EditText scheduleDateEtext;
	private EditText instructions;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called for this fragment, and the reset
        // item would stay in the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// The fields are bound here because onActivityCreated runs later and writes into them.
    	assetTagEtext = (EditText) view.findViewById(R.id.asset_tag_etext);
    	scheduleEtext = (EditText) view.findViewById(R.id.schedule_etext);
    	scheduleDateEtext = (EditText) view.findViewById(R.id.schedule_date_etext);
    	instructions = (EditText) view.findViewById(R.id.instructions_etext);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isSavedStateNotAvailable = savedInstanceState == null;
        // On a fresh start the argument values are copied in. On recreation this step is skipped,
        // so text the user has changed is not overwritten by the original arguments.
        if (isSavedStateNotAvailable) {
            Bundle bundle    = getArguments();
            assetTagEtext.setText(bundle.getString("assetTag"));
            scheduleEtext.setText(bundle.getString("schedule"));
            scheduleDateEtext.setText(bundle.getString("scheduleDate"));
            instructions.setText(bundle.getString("instructions"));
            
        }
    }

    @Override
    public void clearScreen() {
    	
    }

    @Override
    public Object getFragmentData(Object object) {
    	
        // This screen contributes no form data, so callers always receive null.
        return null;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
        // removeItem does nothing when no item has this id, so the call is harmless if no reset
        // item was added.
        menu.removeItem(R.id.reset_menu);
        
        super.onCreateOptionsMenu(menu, inflater);
    }

}
