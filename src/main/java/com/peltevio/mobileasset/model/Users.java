/*
 * Typed record for a user row in the CoreObject store: the id is read as an int, and the logon and
 * password are read by casting getValue to String.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Users extends CoreObject {

	public static final String TABLE_NAME         = "users";
	
	public static final String USER_ID            = "user_id";
	public static final String USER_LOGON         = "user_logon";
	public static final String PASSWORD            = "password";
	
	public int getUserId() {
		return getIntValue(USER_ID);
	}
	public void setUserId(int val) {
		setValue(USER_ID, val);
	}
	
	public String getUserLogon() {
		return (String)getValue(USER_LOGON);
	}
	public void setUserLogon(String val) {
		setValue(USER_LOGON, val);
	}
	
	public String getPassword() {
		return (String)getValue(PASSWORD);
	}
	public void setPassword(String val) {
		setValue(PASSWORD, val);
	}

	/**
	 * Returns null, so callers must check for null before using the result.
	 */
	public Set<String> getKeyNames() {
		return null;
	}
}
