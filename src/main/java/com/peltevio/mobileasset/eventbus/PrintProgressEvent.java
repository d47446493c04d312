/*
 * Carries one printInProgress flag, false unless explicitly set.
 */
package com.peltevio.mobileasset.eventbus;

public class PrintProgressEvent {
    public boolean printInProgress;
}
