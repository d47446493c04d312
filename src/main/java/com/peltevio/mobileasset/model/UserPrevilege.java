/*
 * Pairs a user id with a security code in plain fields; both accessors are private, so only this
 * class can reach them.
 */
package com.peltevio.mobileasset.model;

public class UserPrevilege {

	private int    userId;
	private String securityCode;
	
	private int getUserId() {
		return userId;
	}
	private void setUserId(int userId) {
		this.userId = userId;
	}
	private String getSecurityCode() {
		return securityCode;
	}
	private void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	
}
