/*
 * Read-only view of a user-to-site row in the CoreObject store: the getters read user_id and
 * site_id as ints, and no setters are declared.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class UserSite extends CoreObject {

	public static final String TABLE_NAME         = "user_site";
	
	public static final String USER_ID = "user_id";
	public static final String SITE_ID = "site_id";
	
	public int getUserId() {
		return getIntValue(USER_ID);
	}
	public int getSiteId() {
		return getIntValue(SITE_ID);
	}
	
	public Set<String> getKeyNames() {
		return null;
	}
}
