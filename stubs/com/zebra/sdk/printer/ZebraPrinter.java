/*
 * Stand-in for the Zebra printer SDK's printer handle (the device SDK is not available).
 * A printer reached over an open connection, speaking the language it was obtained for.
 */
package com.zebra.sdk.printer;

public class ZebraPrinter {

	private final PrinterLanguage language;

	ZebraPrinter(PrinterLanguage language) {
		this.language = language;
	}

	public PrinterLanguage getPrinterControlLanguage() {
		return language;
	}
}
