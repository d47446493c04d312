/*
 * Runs database select requests one at a time on a single background thread and hands each result
 * back on the UI thread. execute queues a request under the queue's monitor and notifies the
 * worker, starting the thread on the first call. The worker waits while the queue is empty, then
 * polls one request, runs it through DBHelper.selectRecords, wraps the rows in a DatabaseResponse
 * and posts it to the listener through the Activity's runOnUiThread. cancel interrupts the worker,
 * which ends its loop.
 */
package com.peltevio.mobileasset.util;

import android.app.Activity;
import android.content.Context;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.SelectQuery;
import com.peltevio.mobileasset.callback.DBFetchCompleteListener;
import com.peltevio.mobileasset.request.DatabaseRequest;
import com.peltevio.mobileasset.response.DatabaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Manages the db search queue
 */

public class DBFetcher {

    private static final String TAG = "DBFetcher";
    private DBFetchCompleteListener fetchCompleteListener;
    private Context context;
    private SearchQueue searchQueue = new SearchQueue();
    private DBFetcherThread dbFetcherThread = new DBFetcherThread();
    private DBHelper dbHelper = new DBHelper();

    private class SearchQueue {
        private Queue<DatabaseRequest> lookupSearchQueue = new LinkedBlockingQueue<>();

        /**
         * Removes every queued entry equal to request. i advances only once contains fails, so the
         * loop keeps removing until no copy is left.
         */
        public void clean(DatabaseRequest request) {
            for (int i = 0; i < lookupSearchQueue.size(); ) {
                if (lookupSearchQueue.contains(request)) {
                    lookupSearchQueue.remove(request);
                } else {
                    i++;
                }
            }
        }

        public void clear() {
            lookupSearchQueue.clear();
        }
    }

    /**
     * context must be an Activity, because results are posted back through a cast to Activity.
     */
    public DBFetcher(Context context, DBFetchCompleteListener fetchCompleteListener) {
        this.context = context;
        this.fetchCompleteListener = fetchCompleteListener;
        dbFetcherThread.setPriority(Thread.MAX_PRIORITY);
    }

    public void execute(DatabaseRequest request) {
        synchronized (searchQueue.lookupSearchQueue) {
            searchQueue.lookupSearchQueue.add(request);
            // Wakes the worker if it is waiting on this queue.
            searchQueue.lookupSearchQueue.notifyAll();
        }
        // A Thread can be started only once, so the worker starts on the first request and is not
        // started again after cancel ends it.
        if (dbFetcherThread.getState() == Thread.State.NEW) {
            dbFetcherThread.start();
        }
    }

    public void cancel() {
        dbFetcherThread.interrupt();
    }

    private class DBFetcherThread extends Thread {

        @Override
        public void run() {
            do {
                Logger.debug(TAG, "DBFetcherThread running");
                synchronized (searchQueue.lookupSearchQueue) {
                    if (searchQueue.lookupSearchQueue.size() == 0) {
                        try {
                            // Waits on the same object that execute notifies, releasing the lock
                            // so that execute can add a request.
                            searchQueue.lookupSearchQueue.wait();
                        } catch (InterruptedException e) {
                            Logger.debug(TAG, "wait interrupt for photosQueue");
                            // Restores the interrupt flag so the loop condition sees it and the
                            // thread exits.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // Checks the queue again after waking, because wait can return with nothing
                // queued.
                if (searchQueue.lookupSearchQueue.size() != 0) {
                    DatabaseRequest request;
                    synchronized (searchQueue.lookupSearchQueue) {
                        request = searchQueue.lookupSearchQueue.poll();
                    }
                    // Runs outside the lock, so execute can keep queuing during the select. The
                    // request's query must be a SelectQuery, or the cast fails.
                    ArrayList<HashMap<String, Object>> result = dbHelper.selectRecords((SelectQuery) request.getQuery());
                    final DatabaseResponse databaseResponse = new DatabaseResponse();
                    databaseResponse.setIdentifier(request.getIdentifier());
                    databaseResponse.setRecords(result);
                    databaseResponse.setQuery((SelectQuery) request.getQuery());

                    if (fetchCompleteListener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                fetchCompleteListener.onDbFetchComplete(databaseResponse);
                            }
                        });

                    }
                }
            } while (!Thread.interrupted());
        }
    }

}
