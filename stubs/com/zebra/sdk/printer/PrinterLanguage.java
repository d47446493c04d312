/*
 * Stand-in for the Zebra printer SDK's printer language type (the device SDK is not available).
 * The app only asks for and compares against ZPL.
 */
package com.zebra.sdk.printer;

public enum PrinterLanguage {
	ZPL
}
