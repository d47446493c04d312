/*
 * Callback that hands over the search query text each time it changes.
 */
package com.peltevio.mobileasset.callback;

public interface OnSearchQueryChangedListener {
    void onSearchQueryChanged(String query);
}
