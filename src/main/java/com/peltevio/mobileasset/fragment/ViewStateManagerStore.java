/*
 * Saves and returns integer-to-string view state maps under a unique id.
 */
package com.peltevio.mobileasset.fragment;

import java.util.HashMap;

public interface ViewStateManagerStore {

	HashMap<Integer, String> getViewStateMap(String uniqueId);

	void setViewStateMap(String uniqueId, HashMap<Integer, String> viewStateMap);
}
