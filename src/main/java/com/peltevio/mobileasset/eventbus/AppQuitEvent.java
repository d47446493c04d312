/*
 * Data holder with a single public initiator string, null by default.
 */
package com.peltevio.mobileasset.eventbus;

public class AppQuitEvent {
    public String initiator;
}
