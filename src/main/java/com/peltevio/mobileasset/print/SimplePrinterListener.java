/*
 * Gives empty bodies for the PrintHelper.PrinterListener callbacks, so subclasses override only
 * the events they need to react to.
 */
package com.peltevio.mobileasset.print;

import com.peltevio.mobileasset.util.PrintHelper;
import com.zebra.sdk.printer.PrinterLanguage;

public abstract class SimplePrinterListener implements PrintHelper.PrinterListener {

    public void onConnected() {}

    public void onConnect() {}

    public void onError(int errorCode) {}

    public void onPrinterReady() {}

    public void onPrinterLanguageDetermined(PrinterLanguage language) {}

    public void onDisconnect() {}

    public void onDisconnected() {}


}
