/*
 * Single-method callback handed a DatabaseResponse when a database fetch reports completion.
 */
package com.peltevio.mobileasset.callback;

import com.peltevio.mobileasset.response.DatabaseResponse;

public interface DBFetchCompleteListener {
	void onDbFetchComplete(DatabaseResponse response);
}
