package com.peltevio.mobileasset.callback;

/**
 *
 * Provides db cancellation interface
 *
 */
public interface DatabaseCancelListener {

    /**
     *
     * Interface to implement the database cancellation action.
     *
     */
    void onDatabaseCancel();

}
