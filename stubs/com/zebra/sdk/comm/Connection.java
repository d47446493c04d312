/*
 * Stand-in for the Zebra printer SDK's connection interface (the device SDK is not available).
 * Only what the app's PrintHelper calls: open, write raw bytes, close, and whether it is open.
 */
package com.zebra.sdk.comm;

public interface Connection {

	void open() throws ConnectionException;

	void close() throws ConnectionException;

	void write(byte[] data) throws ConnectionException;

	boolean isConnected();
}
