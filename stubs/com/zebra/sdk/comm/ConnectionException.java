/*
 * Stand-in for the Zebra printer SDK's connection exception (the device SDK is not available).
 * Written from what the app's PrintHelper catches: a checked exception for a failed open, write or
 * close of a printer connection.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
