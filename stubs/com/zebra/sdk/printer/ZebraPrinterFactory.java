/*
 * Stand-in for the Zebra printer SDK's printer factory (the device SDK is not available).
 * Gives a printer for a connection that is open, in the language the caller asks for.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

	private ZebraPrinterFactory() {
	}

	public static ZebraPrinter getInstance(PrinterLanguage language, Connection connection)
			throws ConnectionException {
		if (connection == null || !connection.isConnected()) {
			throw new ConnectionException("Connection is not open", null);
		}
		return new ZebraPrinter(language);
	}
}
