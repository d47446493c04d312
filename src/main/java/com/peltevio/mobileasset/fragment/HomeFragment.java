/*
 * Shows the home menu list taken from the shared Model. A tap or long press opens MenuActivity
 * with the row position and a flag that tells which kind of press it was. A private Otto
 * subscriber, registered when the view is created and unregistered when it is destroyed, rebuilds
 * the list after a full sync event.
 */
package com.peltevio.mobileasset.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.MenuListAdapter;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.FullSyncEvent;
import com.peltevio.mobileasset.model.Model;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    ListView mHomeListView;
    private MenuListAdapter adapter;

    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, null);

        ArrayList item = Model.getInstance().getHomeListItems();
        // The adapter made here is replaced at once by SetHomeListView, which builds a new one
        // from the same Model items.
        if (adapter == null) {
            adapter = new MenuListAdapter<>(getActivity(), item);
        }
        // A new subscriber object is registered for each view. onDestroyView unregisters it, so
        // events stop reaching a destroyed view.
        eventBus = new EventBus();
        BusProvider.getBusInstance().register(eventBus);
        mHomeListView = (ListView) view.findViewById(R.id.home_listview);
        mHomeListView.setOnItemClickListener(this);
        mHomeListView.setOnItemLongClickListener(this);
        SetHomeListView();
        mHomeListView.setAdapter(adapter);
        return view;
    }

    /**
     * Recreates the adapter from the current Model items. It skips the update when the fragment
     * has no activity, such as when a sync event arrives after the fragment is detached.
     */
    private void SetHomeListView() {
        ArrayList item = Model.getInstance().getHomeListItems();
        FragmentActivity homeActivity = this.getActivity();
        if (homeActivity != null) {
            adapter = new MenuListAdapter<>(homeActivity, item);
            mHomeListView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        handleClick(false, position);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        handleClick(true, position);
        // Returning true consumes the long press, so no plain click follows it.
        return true;
    }

    private void handleClick(boolean longClicked, int position) {

        Intent menuIntent = new Intent(getActivity(), MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("MenuPostion", position); // Home List Position
        bundle.putBoolean("LONG_CLICK", longClicked); // Long Click handled
        menuIntent.putExtras(bundle);
        startActivity(menuIntent);

    }

    @Override
    public void onDestroyView() {
        if (eventBus != null) {
            // Setting the field to null after unregistering keeps a second onDestroyView from
            // unregistering the same object again.
            BusProvider.getBusInstance().unregister(eventBus);
            eventBus = null;
        }
        super.onDestroyView();
    }

    private static final String TAG = "HomeFragment";

    @Override
    public String getFragmentId() {
        return TAG;
    }

    @Override
    public void clearScreen() {

    }

    @Override
    public Object getFragmentData(Object options) {
        return null;
    }

    public EventBus eventBus;

    /**
     * Otto delivers a FullSyncEvent here, and the handler reloads the menu list so it shows the
     * data after the sync.
     */
    private class EventBus {
        @Subscribe
        public void onFullSyncEvent(FullSyncEvent event) {
            SetHomeListView();
        }
    }
}
