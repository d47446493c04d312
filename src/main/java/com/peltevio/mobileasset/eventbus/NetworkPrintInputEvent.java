/*
 * Holds id, ipAddress and port as strings, plus a cancelled flag.
 */
package com.peltevio.mobileasset.eventbus;

public class NetworkPrintInputEvent {
    public String id;
    public String ipAddress;
    public String port;
    public boolean cancelled;
}
