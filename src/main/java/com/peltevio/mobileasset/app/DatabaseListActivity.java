/*
 * Activity that shows the database list, or, when launched with FragmentType "FilterListFragment",
 * hides the list layout and starts the filter flow with the passed FilterList. Web responses are
 * sent by identifier to the matching LoginCoreActivity handlers and then always passed to the
 * superclass. A private bus subscriber closes the activity on an app-quit event and opens the home
 * screen when the task named by TASK_MODEL_INIT completes.
 */
package com.peltevio.mobileasset.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.AppQuitEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.FilterChangedEvent;
import com.peltevio.mobileasset.eventbus.TaskCompletionEvent;
import com.peltevio.mobileasset.fragment.DatabaseListFragment;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;

public class DatabaseListActivity extends LoginCoreActivity {

    private EventBus eventBus = new EventBus();
    private static final String TAG = DatabaseListActivity.class.getSimpleName();
    private String fragmentType;
    /**
     * Must equal the taskId carried by the TaskCompletionEvent that ends model start-up, otherwise
     * the home screen is never opened.
     */
    private static final String TASK_MODEL_INIT = "model_init_database_list_act";
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_list);
        // Registered before the filter branch can return early, so every path is unregistered in
        // onDestroy.
        BusProvider.getBusInstance().register(eventBus);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getExtras() != null) {
            //filter list request comes here
            fragmentType = getIntent().getExtras().getString("FragmentType");
            if (fragmentType != null && fragmentType.equals("FilterListFragment")) {
                // The serialized filter list is passed on as is to startFilterActivity; the list
                // fragment below is not added on this path.
                ArrayList filterInfoList = (ArrayList) getIntent().getExtras().getSerializable("FilterList");
                LinearLayout db_list_layout = (LinearLayout) findViewById(R.id.database_list_layout);
                if (db_list_layout != null) {
                    db_list_layout.setVisibility(View.GONE);
                }
                startFilterActivity(filterInfoList, fragmentType);
                return;
            }
        }

        DatabaseListFragment listFrg = new DatabaseListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, listFrg);
        ft.commit();

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        // Handles only the home button, and returns true for every item. In two-pane layouts, or
        // with no filter list view present, the activity finishes. With a filter list shown, it
        // finishes if it was launched for filtering; otherwise it pops one entry to return to the
        // database list.
        if (item.getItemId() == android.R.id.home) {
            // two pane layout
            if (findViewById(R.id.content_frame1) != null) {
                finish();
            }
            else {
                FragmentManager fragMgr = getSupportFragmentManager();
                if (findViewById(R.id.filter_list) != null) {
                    //if activity call form database list do finish else pop back stack to first fragment i.e, database list fragment
                    if (fragmentType != null && fragmentType.equals("FilterListFragment")) {
                        finish();
                    }
                    else {
                        fragMgr.popBackStack();
                    }
                }
                else {
                    finish();
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // hide menu
        return false;
    }

    @Override
    public void onWebRequestComplete( BaseResponse result ) {

        String name = result.getIdentifier();
        Logger.debug(TAG, "identifier: " + name);

        // The do-while(false) lets an ErrorResponse skip all dispatch through break while still
        // reaching the superclass call below.
        do {
            if (result instanceof ErrorResponse) {
                break;
            }

            if (name.equals("TestTokenConnection")) {
                handleTokenConnectionResponse(result);
            }
            else
                if (name.equals("LoginToDatabase")) {
                    handleLoginToDatabaseResponse(result);
                }
                else
                    if (name.equals("GetMobileFilter")) {
                        handleFilterResponse(result);
                    }
                    else
                        if (name.equals("RunCommand")) {
                            handleRunCommandResponse(result);
                        }
                        else
                            if (name.equals("DownloadDatabase")) {
                                handleDatabaseCompletedResponse(result);
                            }
                            else
                                if (name.equals("RunCommandCompleted")) {
                                    // iniator comes from the superclass: 1 starts model
                                    // initialisation, and 2 closes this screen and asks listeners
                                    // to reload their filters.
                                    if (iniator == 1) {
                                        initializeModel();
                                    }
                                    else
                                        if (iniator == 2) {
                                            // finish runs at once, and the FilterChangedEvent is
                                            // posted 200 ms later from the handler, so subscribers
                                            // receive it after this activity has started
                                            // finishing.
                                            getHandler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    FilterChangedEvent event = new FilterChangedEvent();
                                                    BusProvider.getBusInstance().post(event);
                                                }
                                            }, 200L);
                                            finish();
                                        }
                                }
        } while (false);

        super.onWebRequestComplete(result);
    }

    public void startTestTokenConnection( String tokenDate ) {

        // Passes this activity as the second argument so the superclass has it for the token
        // check.
        super.startTestTokenConnection(tokenDate, this);
    }

    @Override
    protected void onDestroy() {

        // Unregistered before super.onDestroy so no quit or task event reaches a destroyed
        // activity.
        BusProvider.getBusInstance().unregister(eventBus);

        super.onDestroy();
    }

    private class EventBus {

        @Subscribe
        public void onQuitEv(AppQuitEvent event) {

            finish();
        }

        @Subscribe
        public void onTaskCompleted( TaskCompletionEvent event ) {

            if (TASK_MODEL_INIT.equals(event.taskId)) {
                // Opens the home screen only for the model-init task; other task completions are
                // ignored here.
                startHomeActivity();
            }
        }
    }

}
