/*
 * Pairs a result string with a ScanEvent and an initiator; toString nests the ScanEvent's own
 * toString.
 */
package com.peltevio.mobileasset.eventbus;

public class ScanResultEvent {

    public String result;
    public ScanEvent scanEvent;
    public String initiator;

    @Override
    public String toString() {
        return "ScanResultEvent [initiator=" + initiator + ", result=" + result + ", scanEvent=" + scanEvent + "]";
    }

}
