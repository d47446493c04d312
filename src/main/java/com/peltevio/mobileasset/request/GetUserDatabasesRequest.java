package com.peltevio.mobileasset.request;

/**
 * POJO class for holding GetUserDatabases request details. The sample database is never asked
 * for.
 */
public class GetUserDatabasesRequest extends BaseRequest {
	private String username;
	private String password;
	private boolean useSampleDB = false;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isUseSampleDB() {
		return useSampleDB;
	}
}
